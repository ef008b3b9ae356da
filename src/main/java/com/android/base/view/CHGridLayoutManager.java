/*
 * A grid layout manager with the given span count; the two-argument GridLayoutManager constructor
 * lays it out vertically.
 */
package com.android.base.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The project's grid layout manager.
 */
public class CHGridLayoutManager extends GridLayoutManager {

    public CHGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
