package com.android.base.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** A WebView set up for the app's pages: JavaScript and DOM storage on, pages fitted to the screen width. */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        setup();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setup() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lets pages with a wide layout zoom out to the screen
        // width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /** Stops loading and leaves the view tree before the WebView is destroyed. */
    @Override
    public void destroy() {
        stopLoading();
        // The parent is null once detached, so only a ViewGroup parent is asked to remove the
        // view.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        super.destroy();
    }
}
