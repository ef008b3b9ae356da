package com.android.base.jsbridge.origin;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The WebViewClient of a {@link BridgeWebViewNative}: installs the page-side bridge when a page has loaded. */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebViewNative webView;

    public BridgeWebViewClient(BridgeWebViewNative webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridge();
    }
}
