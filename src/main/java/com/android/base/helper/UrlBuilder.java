/*
 * Appends URL-encoded query parameters to a base URL held in a StringBuilder; a null base starts
 * as empty.
 */
package com.android.base.helper;

import android.net.Uri;

/**
 * A URL with query parameters appended to it.
 */
public class UrlBuilder {

    private final StringBuilder url;

    private UrlBuilder(String url) {
        this.url = new StringBuilder(url == null ? "" : url);
    }

    public static UrlBuilder from(String url) {
        return new UrlBuilder(url);
    }

    /**
     * Appends token, deviceId, appVersion and pkg.
     */
    public UrlBuilder appendCommonParams(String token, String deviceId, String appVersion, String pkg) {
        return append("token", token)
                .append("deviceId", deviceId)
                .append("appVersion", appVersion)
                .append("pkg", pkg);
    }

    private UrlBuilder append(String name, String value) {
        // The first parameter gets '?' unless the URL already contains one, and later ones get
        // '&'. For example, a base "api/list" becomes "api/list?token=a&deviceId=b…". A null value
        // is written as an empty "name=", and others go through Uri.encode.
        url.append(url.indexOf("?") < 0 ? '?' : '&')
                .append(name)
                .append('=')
                .append(value == null ? "" : Uri.encode(value));
        return this;
    }

    public String build() {
        return url.toString();
    }
}
