package com.android.base.util;

/**
 * Hears the result of a load. Each method returns true when the callback is done and should be
 * dropped, false to keep hearing later results.
 */
public abstract class LoadCallback {

    public abstract boolean onLoadSuccess();

    /**
     * By default a failure keeps the callback. Override this to drop it.
     */
    public boolean onLoadFailure() {
        return false;
    }
}
