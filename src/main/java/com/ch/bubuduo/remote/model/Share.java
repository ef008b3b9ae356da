/*
 * Share entry whose buildUrl appends the stored access key, user id and device id to the private
 * shareUrl through UrlBuilder, reading them at call time.
 */
package com.ch.bubuduo.remote.model;

import com.android.base.helper.UrlBuilder;
import com.android.base.device.DeviceInfo;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.model.BaseVm;

public class Share extends BaseVm {
    public String channel;//渠道
    public String imgurl;

    private String shareUrl;//分享链接

    public String buildUrl() {
        return UrlBuilder.from(shareUrl).appendCommonParams(App.getUserStore().getAccessKey(), App.getUserStore().getUserId(), DeviceInfo.deviceId, "").build();
    }
}
