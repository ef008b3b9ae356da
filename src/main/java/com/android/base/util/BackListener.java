package com.android.base.util;

/**
 * A no-argument callback: a page was left, an overlay closed, a load failed, a button was pressed.
 */
public interface BackListener {
    /**
     * RecyclerView calls this for load-more from its scroll listener.
     */
    void back();
}
