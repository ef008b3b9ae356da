package com.ch.bubuduo.config;

import com.android.base.helper.UrlBuilder;
import com.android.base.net.ApiConfig;
import com.ch.bubuduo.application.App;

public class ApiUrls {

    /**
     * Adds token, device id, app version and package name as common parameters to the base URL
     * plus api path.
     */
    public static String buildApiUrl(String api) {
        return UrlBuilder.from(ApiConfig.getBaseUrl() + api).appendCommonParams(
                App.getUser().getToken(),
                App.getDeviceId(),
                ApiConfig.getAppVersion(),
                "com.ch.bubuduo").build();
    }

    /**
     * Same common parameters as buildApiUrl, but applied to the given string as-is without the
     * base URL.
     */
    public static String signParams(String params) {
        return UrlBuilder.from(params).appendCommonParams(
                App.getUser().getToken(),
                App.getDeviceId(),
                ApiConfig.getAppVersion(),
                "com.ch.bubuduo").build();
    }

}
