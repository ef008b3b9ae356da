package com.ch.bubuduo.config;

import android.content.Intent;
import android.net.Uri;

import com.android.base.app.BaseApp;
import com.android.base.controller.BaseController;
import com.ch.bubuduo.browser.JsBrowserFragment;

/**
 * Routes the app's own links, "ne://&lt;route&gt;", opened from web pages or pushed to the main
 * activity: "ne://walk", "ne://task", "ne://lucky" and "ne://me" switch the home tab, and
 * "ne://web?url=&lt;http(s) url&gt;" opens a page.
 */
public class DeepLinkHandler {

    public static final String SCHEME = "ne://";

    public static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isDeepLink(String url) {
        return url != null && url.startsWith(SCHEME);
    }

    /**
     * Returns true when the link was one of the app's routes and has been handled. A "web" route
     * opens in the app's browser over page when inApp is set (and page is given), otherwise in
     * the system browser.
     */
    public static boolean handleUrl(BaseController page, String url, boolean inApp) {
        if (!isDeepLink(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // The route is the URI host. A link without a host gives null and is not handled.
        String route = uri.getHost();
        if (route == null) {
            return false;
        }
        // Routes match case-sensitively. An unknown route returns false, so the caller can treat
        // the URL as its own.
        switch (route) {
            case "walk":
                EventBusHelper.postOpenWalk();
                return true;
            case "task":
                EventBusHelper.postOpenTask();
                return true;
            case "lucky":
                EventBusHelper.postOpenLucky();
                return true;
            case "me":
                EventBusHelper.postOpenMe();
                return true;
            case "web": {
                String target = uri.getQueryParameter("url");
                // Only http(s) targets are opened, so a web route can't reach another scheme. A
                // missing url parameter is also rejected.
                if (!isWebUrl(target)) {
                    return false;
                }
                if (inApp && page != null) {
                    page.open(JsBrowserFragment.newInstance(target));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                    // NEW_TASK is required because the application context, not an activity,
                    // starts the browser.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApp.getContext().startActivity(intent);
                }
                return true;
            }
            default:
                return false;
        }
    }
}
