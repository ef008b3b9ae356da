package com.ch.bubuduo;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.base.controller.BaseController;
import com.android.base.helper.MoneyFormatter;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.browser.JsBrowserFragment;
import com.ch.bubuduo.controller.InviteCodeFragment;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.controller.home.HomeController;
import com.ch.bubuduo.controller.home.MeFragment;
import com.ch.bubuduo.controller.login.LoginController;
import com.ch.bubuduo.controller.settings.SettingsController;
import com.ch.bubuduo.remote.model.InviteMode;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;

import static com.ch.bubuduo.LuckyTest.post;
import static com.ch.bubuduo.LuckyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: the account card, its actions, the invite share, settings, and the invite-code page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest extends AppTest {
    private MainActivity activity;
    private MeFragment me;

    @Test
    public void guestCardShowsTheAccountOnShowAndOnPull() throws Exception {
        activity = launch();
        int gold = gold(1);
        openMe();
        assertEquals("", text(me, R.id.nickname));
        assertEquals("每走一步都有价值", text(me, R.id.id));
        assertEquals(View.GONE, me.getView().findViewById(R.id.copy).getVisibility());
        assertEquals(String.valueOf(gold), text(me, R.id.coins));
        assertEquals(MoneyFormatter.format(gold), text(me, R.id.cash));
        waitUntil("the ad", () -> me.getView().findViewById(R.id.ad_title).isShown());

        int more = gold + gold(2);
        View swipe = me.getView().findViewById(R.id.home_me_swipe);
        LuckyTest.drag(swipe, 100, 20, 100, swipe.getHeight() - 20);
        // Robolectric draws no frames, so end the spinner's animation as the next frame would
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(((ViewGroup) swipe).getChildAt(1));
        waitUntil("the refresh", () -> text(me, R.id.coins).equals(String.valueOf(more)));

        me.getView().findViewById(R.id.nickname).performClick();
        waitUntil("login for a guest", () -> top() instanceof LoginController);
    }

    @Test
    public void actionsCopyAndOpenTheirPages() {
        activity = launch();
        waitUntil("an account", () -> App.getUserStore().getAccessKey() != null);
        String id = App.getUserStore().getAccessKey().split("_")[1];
        post("bp/user/bindOrLoginByWechat", "authCode=wx" + id);
        App.getUserStore().setWxCode("wx" + id).setUserId(id);
        openMe();
        waitUntil("the name", () -> text(me, R.id.nickname).equals("微信用户" + id));
        assertEquals("邀请码: " + id, text(me, R.id.id));
        waitUntil("the avatar", () -> ((ImageView) me.getView().findViewById(R.id.avatar)).getDrawable() != null);
        click(R.id.copy);
        assertEquals(id, clipboard());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        click(R.id.avatar);
        assertTrue(top() instanceof HomeController);

        int[] ids = {R.id.coins, R.id.cash_container, R.id.invite_tip, R.id.invite, R.id.qr, R.id.earn_strategy};
        String[] pages = {"gold", "mall", "invite", "invite", "face", "help"};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            waitUntil(pages[i], () -> top() instanceof JsBrowserFragment && top().getView() != null);
            String url = shadowOf((WebView) top().getView().findViewById(R.id.browser_js_web)).getLastLoadedUrl();
            assertTrue(url, url.startsWith(server.getBaseUrl() + pages[i] + ".html?token=" + App.getUserStore().getAccessKey()));
            top().close();
            waitUntil("home", () -> top() instanceof HomeController);
        }
        click(R.id.feedback);
        assertEquals(SettingsController.feedbackContact, clipboard());
    }

    @Test
    public void settingsClearsCachesLogsOutAndGoesBack() {
        activity = launch();
        openMe();
        click(R.id.settings);
        waitUntil("settings", () -> top() instanceof SettingsController && top().getView() != null);
        BaseController settings = top();
        settings.getView().findViewById(R.id.settings_clear_cache).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        settings.getView().findViewById(R.id.settings_back).performClick();
        waitUntil("back home", () -> top() instanceof HomeController);
        click(R.id.settings);
        waitUntil("settings", () -> top() instanceof SettingsController && top().getView() != null);
        top().getView().findViewById(R.id.settings_logout).performClick();
        waitUntil("logged out", () -> top() instanceof HomeController && App.getUserStore().getAccessKey() == null);
    }

    @Test
    public void inviteShareSendsTheStepCardWithTheLinksQrCode() throws Exception {
        activity = launch();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        openMe();
        click(R.id.qq);
        waitUntil("no QQ", () -> "未安装QQ".equals(ShadowToast.getTextOfLatestToast()));

        click(R.id.wx);
        waitUntil("the share", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals("com.tencent.mm/.ui.tools.ShareImgUI", intent.getComponent().flattenToShortString());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ch.bubuduo.utils.AppFileProvider", uri.getAuthority());
        Bitmap card;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            card = BitmapFactory.decodeStream(in);
        }
        int[] pixels = new int[card.getWidth() * card.getHeight()];
        card.getPixels(pixels, 0, card.getWidth(), 0, 0, card.getWidth(), card.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(card.getWidth(), card.getHeight(), pixels)))).getText();
        InviteMode invite = new Gson().fromJson(JsonParser.parseString(post("walk/user/common", ""))
                .getAsJsonObject().get("result"), InviteMode.class);
        assertEquals(invite.invite.get(0).buildUrl(), link);
    }

    @Test
    public void inviteCodeGoesToTheServerAndClosesWhenAccepted() {
        activity = launch();
        waitUntil("home", () -> top() instanceof HomeController);
        activity.getNavigator().open(InviteCodeFragment.newInstance(), activity.getContainerId());
        waitUntil("the page", () -> top() instanceof InviteCodeFragment && top().getView() != null);
        EditText code = top().getView().findViewById(R.id.layout_invited_edittext);
        View clear = top().getView().findViewById(R.id.layout_invited_delete);
        click(R.id.layout_invite_submit);
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        code.setText("1");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", code.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        code.setText(App.getUserStore().getAccessKey().split("_")[1]);
        click(R.id.layout_invite_submit);
        waitUntil("refused", () -> "不能填写自己的邀请码".equals(ShadowToast.getTextOfLatestToast()));
        String other = post("bp/user/register", "").replaceAll(".*_(\\d+)\".*", "$1");
        code.setText(other);
        click(R.id.layout_invite_submit);
        waitUntil("accepted", () -> "邀请码提交成功".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("closed", () -> top() instanceof HomeController);
    }

    private void openMe() {
        me = LuckyTest.openTab(activity, 3, MeFragment.class);
        waitUntil("the account", () -> text(me, R.id.coins).length() > 0);
    }

    /** Claims lucky card index on the stand-in: the gold it gave. */
    private static int gold(int index) {
        waitUntil("an account", () -> App.getUserStore().getAccessKey() != null);
        return Integer.parseInt(post("walk/lucky/get/reward", "index=" + index).replaceAll(".*\"result\":(\\d+).*", "$1"));
    }

    private void click(int id) {
        (top() instanceof HomeController ? me : top()).getView().findViewById(id).performClick();
        idle(10);
    }

    private BaseController top() {
        return activity.getNavigator().getTopFragment();
    }

    private String clipboard() {
        ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
