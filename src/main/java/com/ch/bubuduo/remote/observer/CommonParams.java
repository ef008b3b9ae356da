/*
 * Builds the common header map that the API classes send with requests. It fills device, app and
 * channel fields once, and refreshes the access key on every call.
 */
package com.ch.bubuduo.remote.observer;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.android.base.app.BaseApp;
import com.android.base.device.DeviceInfo;
import com.android.base.util.StringUtils;
import com.ch.bubuduo.application.App;

import java.util.Map;

public class CommonParams {
    /**
     * One shared map is returned to every caller. A key set once keeps its value for the life of
     * the process.
     */
    private static Map<String, Object> params = new ArrayMap<>();

    public static Map<String, Object> getCommonParams() {
        if (!params.containsKey("deviceId"))
            params.put("deviceId", DeviceInfo.deviceId);
        if (!params.containsKey("brand"))
            params.put("brand", Build.MANUFACTURER);
        if (!params.containsKey("gps"))
            params.put("gps", "default");
        if (!params.containsKey("appVersion"))
            params.put("appVersion", "1.1.1");
        if (!params.containsKey("channel"))
            params.put("channel", DeviceInfo.channel);
        if (!params.containsKey("romVersion"))
            params.put("romVersion", "default");
        if (!params.containsKey("osVersion"))
            params.put("osVersion", Build.VERSION.RELEASE);
        if (!params.containsKey("pkg"))
            params.put("pkg", "");
        if (!params.containsKey("wechatId"))
            params.put("wechatId", BaseApp.getInstance().getWechatId());
        // The access key is re-read on each call, so it follows login and logout. A logged-in
        // user's key is added, and when the store is missing or the key is empty it is removed.
        if (App.getUserStore() != null) {
            String accessKey = App.getUserStore().getAccessKey();
            if (StringUtils.isNotEmpty(accessKey))
                params.put("accessKey", accessKey);
        }
        if (App.getUserStore() == null || StringUtils.isEmpty(App.getUserStore().getAccessKey()))
            params.remove("accessKey");
        return params;
    }
}
