/*
 * Gives every RecyclerView item a right and a bottom gap of one size, given in dp and converted to
 * pixels once in the constructor. No left or top gap is added, so the first column and the first
 * row sit flush with the edges.
 */
package com.ch.bubuduo.view.decoration;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.base.helper.ViewInflater;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public GridSpacingDecoration(int space) {
        this.space = ViewInflater.dp2px(space);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, space, space);
    }
}
