/*
 * Connects page JavaScript to one native handler. Each constructor registers a NativeInterface
 * under NATIVE_INTERFACE, and BridgeWebViewClient calls injectBridge after every page load to
 * define the page-side object. Page calls arrive off the main thread in NativeInterface.send;
 * dispatch moves them to the main thread and gives them to defaultHandler with a Response tied to
 * the page's callback id. Response.call then evaluates a script that looks up, removes and runs
 * that callback.
 */
package com.android.base.jsbridge.origin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.android.base.jsbridge.BridgeHandler;
import com.android.base.jsbridge.JsCallback;
import com.android.base.webview.BaseWebView;

import org.json.JSONObject;

/**
 * A WebView with a JavaScript bridge. The page sees {@code window.WebViewJavascriptBridge}
 * ({@code send(data, callback)} and {@code callHandler(name, data, callback)}, ready when the
 * {@code WebViewJavascriptBridgeReady} event fires), which hands the JSON message to the native
 * object {@value #NATIVE_INTERFACE}: {@code send(message, callbackId)}. The default handler runs on
 * the main thread, and its answer is passed back to the page's callback.
 */
public class BridgeWebViewNative extends BaseWebView {

    public static final String NATIVE_INTERFACE = "WebViewJavascriptBridgeNative";

    /**
     * The early return keeps a repeated injection from replacing the bridge and dropping callbacks
     * still waiting. An id such as 'cb_1_' plus the time is made only when a function is passed;
     * otherwise the empty id tells Response.call not to answer.
     */
    static final String BRIDGE_SCRIPT = "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var callbacks = {};"
            + "var uniqueId = 1;"
            + "function send(data, responseCallback) {"
            + "  var callbackId = '';"
            + "  if (typeof responseCallback === 'function') {"
            + "    callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();"
            + "    callbacks[callbackId] = responseCallback;"
            + "  }"
            + "  var message = (typeof data === 'string') ? data : JSON.stringify(data);"
            + "  window." + NATIVE_INTERFACE + ".send(message, callbackId);"
            + "}"
            + "window.WebViewJavascriptBridge = {"
            + "  init: function() {},"
            + "  registerHandler: function() {},"
            + "  send: send,"
            + "  callHandler: function(handlerName, data, responseCallback) { send(data, responseCallback); },"
            + "  _handleResponse: function(callbackId, data) {"
            + "    var callback = callbacks[callbackId];"
            + "    if (callback) { delete callbacks[callbackId]; callback(data); }"
            + "  }"
            + "};"
            + "var readyEvent = document.createEvent('Events');"
            + "readyEvent.initEvent('WebViewJavascriptBridgeReady');"
            + "readyEvent.bridge = window.WebViewJavascriptBridge;"
            + "document.dispatchEvent(readyEvent);"
            + "})();";

    /**
     * Used by runOnMain to move work from the bridge thread to the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;

    public BridgeWebViewNative(Context context) {
        super(context);
        addJavascriptInterface(new NativeInterface(), NATIVE_INTERFACE);
    }

    public BridgeWebViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new NativeInterface(), NATIVE_INTERFACE);
    }

    public BridgeWebViewNative(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addJavascriptInterface(new NativeInterface(), NATIVE_INTERFACE);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /**
     * Called by BridgeWebViewClient after each page load; the script's own guard makes repeated
     * calls harmless.
     */
    void injectBridge() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
    }

    /**
     * Runs inline when already on the main thread, so a handler that answers at once evaluates its
     * response without an extra post.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * defaultHandler is read when the runnable runs on the main thread, not when the message
     * arrives; if it is null then, the message is dropped and the page callback is never called.
     */
    private void dispatch(final String message, final String callbackId) {
        runOnMain(() -> {
            if (defaultHandler != null) {
                defaultHandler.handle(message, new Response(callbackId));
            }
        });
    }

    private class Response implements JsCallback {

        private final String callbackId;

        Response(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void call(final String data) {
            // An empty id means the page passed no callback, so there is nothing to answer.
            if (TextUtils.isEmpty(callbackId)) {
                return;
            }
            // JSONObject.quote turns both values into quoted, escaped JavaScript string literals,
            // and a null answer becomes the empty string; the leading check skips the call when
            // the current page has no bridge object.
            final String script = "window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleResponse("
                    + JSONObject.quote(callbackId) + ", " + JSONObject.quote(data == null ? "" : data) + ");";
            runOnMain(() -> evaluateJavascript(script, null));
        }
    }

    /** The object the page's JavaScript calls; its methods run on the WebView's bridge thread. */
    public class NativeInterface {

        @JavascriptInterface
        public void send(String message, String callbackId) {
            dispatch(message, callbackId);
        }
    }
}
