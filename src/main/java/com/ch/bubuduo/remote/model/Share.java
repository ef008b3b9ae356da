package com.ch.bubuduo.remote.model;

import com.android.base.helper.UrlBuilder;
import com.android.base.net.DeviceInfo;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.model.BaseVm;

public class Share extends BaseVm {
    public String channel;//渠道
    public String imgurl;

    private String shareUrl;//分享链接

    public String buildUrl() {
        return UrlBuilder.of(shareUrl).params(App.getUser().getToken(), App.getUserId(), DeviceInfo.getDeviceId(), "").build();
    }
}
