/*
 * Builds request URLs by passing a string through UrlBuilder with the same four common parameters:
 * the stored access key, the device id, the app version and the package name. buildApiUrl first
 * prefixes the configured base URL, while signParams uses the given string as is.
 */
package com.ch.bubuduo.config;

import com.android.base.device.DeviceInfo;
import com.android.base.helper.UrlBuilder;
import com.android.base.net.NetConfig;
import com.ch.bubuduo.application.App;

public class ApiUrls {

    public static String buildApiUrl(String api) {
        return UrlBuilder.from(NetConfig.getBaseUrl() + api).appendCommonParams(
                App.getUserStore().getAccessKey(),
                DeviceInfo.deviceId,
                NetConfig.getAppVersion(),
                "com.ch.bubuduo").build();
    }

    public static String signParams(String params) {
        return UrlBuilder.from(params).appendCommonParams(
                App.getUserStore().getAccessKey(),
                DeviceInfo.deviceId,
                NetConfig.getAppVersion(),
                "com.ch.bubuduo").build();
    }

}
