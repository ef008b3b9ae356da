package com.android.base.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;

/**
 * A GridLayoutManager that survives a layout pass run while the adapter's list changed without a
 * notification yet ("Inconsistency detected"): the pass is dropped and the next notify lays out again.
 */
public class CHGridLayoutManager extends GridLayoutManager {

    public CHGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(android.support.v7.widget.RecyclerView.Recycler recycler,
                                 android.support.v7.widget.RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("CHGridLayoutManager", e);
        }
    }
}
