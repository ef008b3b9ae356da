/*
 * Covers the login page opened from home. It tests WeChat sign-in answered through
 * WXEntryActivity.onResp, as well as answers that are cancelled or carry a different state. It
 * also covers the agreement page, back and skip, and the expired-key dialog that leads to a new
 * guest registration. Outcomes are checked in Pref, the user store and CommonParams.
 */
package com.ch.bubuduo;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.base.helper.Pref;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.application.User;
import com.ch.bubuduo.browser.JsBrowserFragment;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.controller.home.HomeController;
import com.ch.bubuduo.controller.login.LoginController;
import com.ch.bubuduo.remote.observer.CommonParams;
import com.ch.bubuduo.wxapi.WXEntryActivity;
import com.ch.bubuduo.wxapi.WxLoginManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ShellTestBase {

    @Test
    public void wechatLoginSavesCodeAndKeyThenHomeSyncsUserInfo() {
        LoginController login = openLogin();
        login.getView().findViewById(R.id.wechat_login).performClick();
        // A loading view shows while the sign-in answer is awaited.
        assertEquals(View.VISIBLE, login.getLoadingView().getVisibility());
        // errCode 0 with the login state and a code counts as success. The code is saved, and the
        // saved key equals the store's key and ends with "_" plus the user id.
        answerFromWechat(0, WxLoginManager.WX_LOGIN_STATE, "wx-code-1");
        page(HomeController.class);
        User saved = Pref.get(User.class);
        assertEquals("wx-code-1", saved.getWxCode());
        assertEquals(App.getUserStore().getAccessKey(), saved.getAccessKey());
        assertTrue(saved.getAccessKey().endsWith("_" + saved.getUserId()));
        // The user-info sync runs later and writes a nickname built from the user id into the
        // default preferences, under the User class name.
        waitUntil("the user info saved", () -> PreferenceManager.getDefaultSharedPreferences(main.get())
                .getString(User.class.getName(), "").contains("微信用户" + saved.getUserId()));
    }

    @Test
    public void cancelledOrForeignWechatAnswersDoNotLogIn() {
        LoginController login = openLogin();
        login.getView().findViewById(R.id.wechat_login).performClick();
        int toasts = ShadowToast.shownToastCount();
        // The cancel answer, -2, gives exactly one toast and hides the loading view.
        answerFromWechat(-2, WxLoginManager.WX_LOGIN_STATE, null);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(View.GONE, login.getLoadingView().getVisibility());
        login.getView().findViewById(R.id.wechat_login).performClick();
        // A success carrying another state is ignored: login stays on top and no wxCode is stored.
        answerFromWechat(0, "another_state", "wx-code-2");
        idle(1000);
        assertSame(login, top());
        assertNull(App.getUserStore().getWxCode());
    }

    @Test
    public void agreementBackAndSkip() {
        LoginController login = openLogin();
        login.getView().findViewById(R.id.agreement).performClick();
        WebView web = page(JsBrowserFragment.class).getView().findViewById(R.id.browser_js_web);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("agreement.html"));
        // The first back leaves the agreement page; the second, on login, only shows the
        // press-again toast.
        main.get().onBackPressed();
        page(LoginController.class);
        main.get().onBackPressed();
        assertEquals("再按一次返回退出应用", toast());
        login.getView().findViewById(R.id.skip).performClick();
        page(HomeController.class);
        // Skip replaces login with home and removes the login fragment.
        assertTrue(main.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f == login));
    }

    @Test
    public void expiredKeyShowsOneDialogAndConfirmOpensLoginThatRegistersGuest() {
        HomeController home = home();
        // Opening two tabs with this key lets more than one request meet it. After an extra
        // second, exactly one expiry dialog must remain.
        App.getUserStore().setAccessKey("expired_1");
        tab(home, 1).performClick();
        tab(home, 3).performClick();
        waitUntil("the expiry dialog", () -> expiryDialogs().size() > 0);
        idle(1000);
        assertEquals(1, expiryDialogs().size());
        ViewGroup actions = expiryDialogs().get(0).findViewById(R.id.base_alert_actions_parent);
        // The second action button is the confirm. Confirming drops accessKey from the common
        // params and opens login, which registers a guest with a different key.
        TextView confirm = (TextView) actions.getChildAt(1);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        assertNull(CommonParams.getCommonParams().get("accessKey"));
        page(LoginController.class);
        waitUntil("a new guest key", () -> App.getUserStore().getAccessKey() != null);
        assertNotEquals("expired_1", App.getUserStore().getAccessKey());
        assertTrue(expiryDialogs().isEmpty());
    }

    /**
     * Expiry dialogs are found by their message text among all overlays.
     */
    private List<View> expiryDialogs() {
        return overlays().stream().filter(overlay -> find(overlay, "登录已过期，请重新登录！") != null).collect(Collectors.toList());
    }

    private LoginController openLogin() {
        home();
        MainActivity.postEvent(LoginController.create(false));
        return page(LoginController.class);
    }

    /** WeChat, a sign-in service outside the app, answers through WXEntryActivity. */
    private static void answerFromWechat(int errCode, String state, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = state;
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
    }
}
