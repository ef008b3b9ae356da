/*
 * Shows the login screen with a WeChat login button, agreement and privacy links and a skip
 * option. On first show it registers a guest account if no access key is stored, then fetches and
 * preloads the ad configuration. WeChat login sends an auth request through WxLoginManager, and
 * the result comes back through onResp, because initViews registers this controller with
 * WXEntryActivity and onDestroyView removes it. A valid auth code is exchanged for an access key,
 * which is saved with the code and a user id, and an event carrying the key is then posted on the
 * default EventBus. isRoot, set by the factory, decides whether leaving only closes this
 * controller or moves on to the home screen.
 */
package com.ch.bubuduo.controller.login;

import android.view.View;

import com.android.base.controller.BaseController;
import com.android.base.helper.Pref;
import com.android.base.helper.LogUtils;
import com.android.base.helper.NetworkUtils;
import com.android.base.helper.ToastUtils;
import com.android.base.net.error.ApiException;
import com.android.base.util.StringUtils;
import com.android.base.view.ColorfulButton;
import com.ch.bubuduo.R;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.browser.JsBrowserFragment;
import com.ch.bubuduo.config.ApiUrls;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.controller.home.HomeController;
import com.ch.bubuduo.remote.api.AdApi;
import com.ch.bubuduo.remote.api.UserApi;
import com.ch.bubuduo.remote.model.VmAccessKey;
import com.ch.bubuduo.remote.model.VmAdConfig;
import com.ch.bubuduo.remote.model.VmAdInfo;
import com.ch.bubuduo.remote.observer.BaseObserver;
import com.ch.bubuduo.wxapi.WXEntryActivity;
import com.ch.bubuduo.wxapi.WxLoginManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class LoginController extends BaseController implements View.OnClickListener, IWXAPIEventHandler {

    /**
     * When true, back, skip and a successful login only close this controller. Otherwise back uses
     * the host activity's double-back exit, and skip or login move on to HomeController.
     */
    private boolean isRoot;

    public static LoginController createRoot() {
        return create(true);
    }

    public static LoginController create(boolean root) {
        LoginController controller = new LoginController();
        controller.isRoot = root;
        return controller;
    }

    @Override
    public void initViews() {
        setTitleBarVisible(false);

        ColorfulButton wechatLogin = findView(R.id.wechat_login);
        View agreement = findView(R.id.agreement);
        View privacy = findView(R.id.privacy);
        View skip = findView(R.id.skip);

        wechatLogin.setOnClickListener(this);
        agreement.setOnClickListener(this);
        privacy.setOnClickListener(this);
        skip.setOnClickListener(this);

        // Makes this controller receive WeChat SDK callbacks through onResp and onReq.
        // onDestroyView removes it again, so callbacks stop once the view is gone.
        WXEntryActivity.addListener(this);
        EventTracker.trackPage("");
        // 本地没有accessKey时先以游客身份注册
        if (StringUtils.isEmpty(App.getUserStore().getAccessKey())) {
            // Guest registration also loads the ad configuration if it succeeds, so ads are only
            // fetched when there was no stored key.
            loginAsGuest();
        }

    }

    @Override
    public boolean onBackPressed() {
        if (isRoot) {
            close();
        } else {
            ((MainActivity) getHostActivity()).exitOnDoubleBack();
        }
        // Always consumes the back event, whichever branch ran.
        return true;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat_login:
                loginWithWechat();
                EventTracker.trackClick("", "");
                break;
            case R.id.agreement:
                open(JsBrowserFragment.newInstance(ApiUrls.buildApiUrl("agreement.html")));
                break;
            case R.id.privacy:
                open(JsBrowserFragment.newInstance(ApiUrls.buildApiUrl("privacy.html")));
                break;
            case R.id.skip:
                if (isRoot) {
                    close();
                } else {
                    // Opens home and closes this controller, so pressing back on home does not
                    // return to login.
                    open(HomeController.newInstance()).close();
                }
                EventTracker.trackClick("", "");
                break;
        }
    }

    private void loginWithWechat() {
        if (NetworkUtils.isConnected()) {
            // The loading view stays up until onResp hides it, whatever the outcome.
            getLoadingView().show();

            WxLoginManager.getInstance().sendLoginRequest();
        } else {
            // When offline no request is sent, so no response will ever arrive.
            ToastUtils.show("");
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Hides the loading view for every response, before its type or error code is checked.
        getLoadingView().hide();

        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            switch (authResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The code is used only if the returned state matches the constant sent with
                    // the request. A mismatched state is ignored without any message.
                    if (WxLoginManager.WX_LOGIN_STATE.equals(authResp.state)) {
                        loginWithCode(authResp.code);
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.show("");
                    break;
                default:
                    ToastUtils.show("");
            }
        }
    }

    private void loginWithCode(String code) {
        UserApi.getInstance().loginByWechat(code).subscribe(new BaseObserver<VmAccessKey>(callback) {
            @Override
            public void onSuccess(VmAccessKey vmAccessKey) {
                App.getUserStore().setWxCode(code).save();
                // Takes the second underscore-separated segment of the key as the user id, so
                // "a_42_x" gives "42". A key with no underscore makes index 1 throw
                // ArrayIndexOutOfBoundsException.
                String userId = vmAccessKey.accessKey.split("_")[1];
                App.getUserStore().setUserId(userId);
                App.getUserStore().setAccessKey(vmAccessKey.accessKey).save();
                if (isRoot) {
                    close();
                } else {
                    replace(HomeController.newInstance());
                }
                // Subscribers receive a plain string: the "login_sucess#" prefix, spelled exactly
                // this way, followed by the access key.
                EventBus.getDefault().post("login_sucess#" + vmAccessKey.accessKey);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WXEntryActivity.removeListener(this);
    }

    private void loginAsGuest() {
        UserApi.getInstance().register().subscribe(new BaseObserver<VmAccessKey>(callback) {
            @Override
            public void onSuccess(VmAccessKey t) {
                // Stores the guest key first and only then requests ads, so ads load only after
                // registration succeeds.
                App.getUserStore().setAccessKey(t.accessKey).save();
                loadAds();
            }

            @Override
            public void handleError(ApiException error) {
                // Only hands off to the base observer's error handling, so ads are not loaded.
                super.handleError(error);
            }
        });
    }

    private void loadAds() {
        AdApi.getInstance().loadAdConfig().subscribe(new BaseObserver<List<VmAdInfo>>(callback) {

            @Override
            public void onSuccess(List<VmAdInfo> vmAdInfos) {
                VmAdConfig config = new VmAdConfig();
                config.result = vmAdInfos;
                // Persists the fetched list through Pref before preloading, so the saved config
                // holds the new ads even if preloading fails.
                Pref.save(config);
                config.preload();
            }

            @Override
            public void handleError(ApiException error) {
                // A failed ad request is only logged, and any previously saved config stays in
                // place.
                LogUtils.log("");
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.login;
    }

    @Override
    public void onReq(BaseReq req) {

    }
}
