package com.android.base.jsbridge;

/** The answer to one call a page made into the bridge. */
public interface JsCallback {

    /**
     * Null data reaches the page as an empty string. The call is dropped when the page gave no
     * callback.
     */
    void call(String data);
}
