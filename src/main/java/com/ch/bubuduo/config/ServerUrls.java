package com.ch.bubuduo.config;

import com.android.base.net.NetConfig;

/**
 * Base URLs of the app's content service; both are the one configured server.
 */
public class ServerUrls {

    public static String getApiUrl() {
        return NetConfig.getBaseUrl();
    }

    /**
     * Same server as the API; moving NetConfig's base URL moves both.
     */
    public static String getWebUrl() {
        return NetConfig.getBaseUrl();
    }
}
