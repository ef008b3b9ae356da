package com.android.base.jsbridge;

/** Handles a message a page sent through the bridge; the answer goes back through the callback. */
public interface BridgeHandler {

    /**
     * Runs on the main thread. Answering through the callback is optional and may happen later.
     */
    void handle(String data, JsCallback callback);
}
