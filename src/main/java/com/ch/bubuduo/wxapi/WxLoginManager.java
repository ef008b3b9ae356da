/*
 * Creates one WeChat API object for the app id and registers it. It sends sign-in requests for the
 * user-info scope, tagged with WX_LOGIN_STATE so the reply can be matched.
 */
package com.ch.bubuduo.wxapi;

import com.ch.bubuduo.application.App;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Asks WeChat to sign the user in; the answer comes back through WXEntryActivity with the state
 * WX_LOGIN_STATE.
 */
public class WxLoginManager {

    public static String WX_LOGIN_STATE = "bubuduo_wx_login";

    private static WxLoginManager instance;

    private final IWXAPI api;

    public static synchronized WxLoginManager getInstance() {
        if (instance == null) {
            instance = new WxLoginManager();
        }
        return instance;
    }

    private WxLoginManager() {
        String appId = App.getInstance().getWechatId();
        // The true flag turns on signature checking. Registration happens here once, as the
        // singleton runs this constructor only once.
        api = WXAPIFactory.createWXAPI(App.getInstance(), appId, true);
        api.registerApp(appId);
    }

    public void sendLoginRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = WX_LOGIN_STATE;
        api.sendReq(req);
    }
}
