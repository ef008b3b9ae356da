/*
 * Carries one call from web page script (a function name, a path and a parameter map parsed from
 * JSON) and dispatches it by function name to native screens, calendar reminders, sharing, reward
 * dialogs and video ads. fromJson builds the object and getParam reads its parameters.
 * handleJsCall runs the matching branch against the hosting controller and answers the page
 * through the JsCallback where a branch reports a result. An empty or unknown function name does
 * nothing.
 */
package com.ch.bubuduo.browser.js;

import android.text.TextUtils;

import com.android.base.controller.BaseController;
import com.android.base.helper.GsonUtils;
import com.android.base.helper.LogUtils;
import com.android.base.helper.ToastUtils;
import com.android.base.jsbridge.JsCallback;
import com.android.base.net.error.ApiException;
import com.android.base.permission.PermissionCallback;
import com.android.base.permission.PermissionHelper;
import com.android.base.proguard.Keep;
import com.android.base.util.BackListener;
import com.android.base.util.StringUtils;
import com.ch.bubuduo.browser.JsBrowserFragment;
import com.ch.bubuduo.browser.NoActionBarBrowserFragment;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.config.CalendarReminder;
import com.ch.bubuduo.config.ShareHelper;
import com.ch.bubuduo.controller.home.TaskWebFragment;
import com.ch.bubuduo.controller.login.LoginController;
import com.ch.bubuduo.remote.api.TaskApi;
import com.ch.bubuduo.remote.observer.BaseObserver;
import com.ch.bubuduo.overlay.AdPresenterBuilder;
import com.ch.bubuduo.overlay.SignDialog;

import java.util.Map;

public class JsBridgeData implements Keep {

    /**
     * Filled by Gson from the JSON "params" object and left null when the JSON has no such key, a
     * case getParam handles.
     */
    private Map<String, Object> params;
    public String path;
    public String func;

    /**
     * Never returns null. A parse exception is logged and replaced by an empty instance whose func
     * is null, so handleJsCall ignores it.
     */
    public static JsBridgeData fromJson(String json) {
        JsBridgeData data;
        try {
            data = GsonUtils.getGson().fromJson(json, JsBridgeData.class);
        } catch (Exception e) {
            LogUtils.error(e.toString());
            data = new JsBridgeData();
        }
        // Empty or null data parses to null.
        return data != null ? data : new JsBridgeData();
    }


    /**
     * Returns null both when params is absent and when the key is missing. Callers cast the result
     * to String, so the page must send these values as JSON strings.
     */
    public Object getParam(String key) {
        if (params != null) {
            return params.get(key);
        }
        return null;
    }

    /**
     * Each case reads its own parameters. Only open-sign and videoAdCallback answer through
     * callback; every other branch returns nothing to the page.
     */
    public <F extends BaseController> void handleJsCall(F fragment, final JsCallback callback, JsBridgeData jsBridgeData) {
        // Returning here on a missing func also keeps the string switch below from receiving null.
        if (StringUtils.isEmpty(this.func)) {
            return;
        }

        switch (this.func) {
            // 微信登录
            case "wechatlogin": {
                final LoginController controller = LoginController.createRoot();
                fragment.open(controller);
                break;
            }
            case "open-sign": {
                String taskId = (String) getParam("taskId");
                // Once calendar permission is granted, this toggles the daily sign-in reminder. If
                // no reminder exists it is added and the page gets "true"; if one exists it is
                // deleted and the page gets "false".
                PermissionHelper.request(fragment.getHostActivity(), new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if (!CalendarReminder.hasCalendarEvent(CalendarReminder.SIGN_REMINDER_ID)) {// 未添加, 添加提醒
                            CalendarReminder.addDailyReminder();
                            callback.call("true");
                            // Only a task page reports the new reminder to the server. It reloads
                            // after success and after error alike, so the page refreshes whatever
                            // the server answers.
                            if (fragment instanceof TaskWebFragment) {
                                TaskApi.getInstance().remindSign()
                                        .subscribe(new BaseObserver<String>(null) {
                                            @Override
                                            public void onSuccess(String s) {
                                                handleResult(s);
                                            }

                                            public void handleResult(String s) {
                                                ((TaskWebFragment) fragment).reloadPage();
                                            }

                                            @Override
                                            public void handleError(ApiException e) {
                                                super.handleError(e);
                                                ((TaskWebFragment) fragment).reloadPage();
                                            }
                                        });
                            }
                        } else {
                            // 已添加, 删除提醒
                            CalendarReminder.deleteCalendarEvent(CalendarReminder.SIGN_REMINDER_ID);
                            callback.call("false");
                        }
                    }

                    @Override
                    public void onDenied(boolean has, boolean never) {
                        // When both flags are false, a toast is shown and the request is repeated
                        // with code 3002 and this same callback, so a later grant runs onGranted
                        // above. Any other denial does nothing.
                        if (!has && !never) {
                            ToastUtils.show("请在设置中打开淘新闻日历的权限后再添加日程");
                            PermissionHelper.requestWithCode(fragment.getHostActivity(), 3002, this);
                        }
                    }
                });
                break;
            }
            // 打开网页
            case "open-web": {
                String url = (String) getParam("url");
                JsBrowserFragment jsBrowserFragment = JsBrowserFragment.newInstance(url);
                fragment.open(jsBrowserFragment);
                break;
            }
            // 打开网页(不带标题栏)
            case "open-web-no-actionbar": {
                String url = (String) getParam("url");
                NoActionBarBrowserFragment jsBrowserFragment = NoActionBarBrowserFragment.newNoActionBarInstance(url);
                fragment.open(jsBrowserFragment);
                break;
            }

            case "closeCurPage": {
                if (fragment != null) {
                    fragment.close();
                }
                break;
            }
            case "callShareChannel": {
                String channel = (String) getParam("channel");
                String thumbImg = (String) getParam("imgUrl");
                String shareUrl = (String) getParam("shareUrl");
                // A null channel becomes an empty string so the switch cannot throw. Only the four
                // listed channels share; any other value is ignored.
                switch (channel != null ? channel : "") {
                    case "wechat":
                    case "moment":
                    case "qq":
                    case "qzone":
                        ShareHelper.shareStepCard(fragment, channel, thumbImg, shareUrl);
                        break;
                }
                break;
            }
            case "nativeSign": {
                // Only task pages show the sign dialog. An empty gold skips it. Otherwise gold and
                // day must both parse as integers: gold "20" and day "3" open SignDialog with 20
                // and 3, while a missing or non-numeric day throws, the exception is printed and
                // no dialog appears.
                if (fragment instanceof TaskWebFragment) {
                    String gold = (String) getParam("gold");
                    String days = (String) getParam("day");
                    if (!TextUtils.isEmpty(gold)) {
                        try {
                            new SignDialog(fragment, Integer.parseInt(gold), Integer.parseInt(days), AdInfoProvider.getDoubleAd());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
            // 加号弹窗
            case "clickSecond": {
                // A missing or non-numeric gold makes parseInt throw; the exception is caught and
                // printed, so no dialog opens.
                if (fragment instanceof TaskWebFragment) {
                    try {
                        String gold = (String) getParam("gold");
                        int integral = Integer.parseInt(gold);
                        ((TaskWebFragment) fragment).showTaskDialog(integral);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case "taskOverlayComplete": {
                if (fragment instanceof TaskWebFragment) {
                    String gold = (String) getParam("gold");
                    String doubleReward = (String) getParam("doubleReward");// 值为0 表示不双倍而直接领取奖励
                    if (!TextUtils.isEmpty(gold)) {
                        try {
                            int intgral = Integer.parseInt(gold);
                            // A doubleReward of "0" shows the plain dialog and returns at once.
                            // Any other value, including absent, shows the reward dialog with the
                            // flag true; for example gold "50" with no doubleReward calls
                            // showRewardDialog(50, true).
                            if ("0".equals(doubleReward)) {
                                ((TaskWebFragment) fragment).showDialog(fragment, intgral);
                                return;
                            }
                            ((TaskWebFragment) fragment).showRewardDialog(intgral, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
            // 广告回调
            case "videoAdCallback": {
                // Loads the double-reward ad and answers the page "success" or "error", depending
                // on which listener the builder invokes.
                AdPresenterBuilder adPresenterBuilder = new AdPresenterBuilder(fragment, AdInfoProvider.getDoubleAd(), "");
                adPresenterBuilder.setSuccessCallback(new BackListener() {
                    @Override
                    public void back() {
                        callback.call("success");
                    }
                }).setFailCallback(new BackListener() {
                    @Override
                    public void back() {
                        callback.call("error");
                    }
                });
                adPresenterBuilder.load();
                break;
            }
            case "videoAd": {
                // Loads the same ad as above but registers no listeners, so the page gets no
                // answer.
                AdPresenterBuilder adPresenterBuilder = new AdPresenterBuilder(fragment, AdInfoProvider.getDoubleAd(), "");
                adPresenterBuilder.load();
                break;
            }
        }
    }

}
