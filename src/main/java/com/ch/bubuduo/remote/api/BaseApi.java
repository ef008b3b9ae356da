/*
 * Base for the API classes. It builds request URLs by prefixing a path with one of four configured
 * base addresses and creates Retrofit services from the shared client. Paths are appended with no
 * separator, so a path must match whether its base ends in a slash.
 */
package com.ch.bubuduo.remote.api;

import com.android.base.net.NetConfig;
import com.android.base.net.RetrofitClient;
import com.ch.bubuduo.config.ServerUrls;

public class BaseApi {

    protected static String baseUrl(String uri) {
        return NetConfig.getBaseUrl() +uri;
    }

    protected static String baseUrlAlt(String uri) {
        return NetConfig.getAltBaseUrl() +uri;
    }

    protected static String appUrl(String uri) {
        return ServerUrls.getApiUrl() + uri;
    }

    protected static String appUrlAlt(String uri) {
        return ServerUrls.getWebUrl() + uri;
    }

    <T> T createService(Class<T> clazz) {
        return RetrofitClient.getInstance().create(clazz);
    }
}
