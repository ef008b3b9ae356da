/*
 * Tests the Me tab. It covers the guest account card and pull to refresh, and the actions of a
 * bound account: copying the invite code, the gold page, feedback, clearing the cache and logging
 * out. It also covers the invite share through WeChat, whose image holds a QR code of the invite
 * link, and the invite-code page. Server state is set up with post() and LuckyTest.gold(). click()
 * aims at the Me fragment while home is on top, and at the top controller otherwise.
 */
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

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;

import static com.ch.bubuduo.LuckyTest.gold;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: the account card, its actions and settings, the invite share, and the invite-code page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest extends AppTest {
    private MainActivity activity;
    private MeFragment me;

    @Test
    public void guestCardShowsTheAccountOnShowAndOnPull() throws Exception {
        launchHome();
        // Claimed before the tab opens, so coins must show the gold and cash its MoneyFormatter
        // form.
        int gold = gold(1);
        openMe();
        assertEquals("", text(me, R.id.nickname));
        assertEquals("每走一步都有价值", text(me, R.id.id));
        assertEquals(View.GONE, me.getView().findViewById(R.id.copy).getVisibility());
        assertEquals("" + gold, text(me, R.id.coins));
        assertEquals(MoneyFormatter.format(gold), text(me, R.id.cash));
        waitUntil("the ad", () -> me.getView().findViewById(R.id.ad_title).isShown());

        // A second claim; a pull-down drag on the swipe layout must refresh coins to the sum.
        int more = gold + gold(2);
        ViewGroup swipe = me.getView().findViewById(R.id.home_me_swipe);
        LuckyTest.drag(swipe, 100, 20, 100, swipe.getHeight() - 20);
        // Robolectric draws no frames: end the spinner's animation as the next frame would
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Child 1 of the swipe layout is the view whose animation end is forced by reflection.
        end.invoke(swipe.getChildAt(1));
        waitUntil("the refresh", () -> text(me, R.id.coins).equals("" + more));

        // A guest tapping the nickname is sent to login.
        click(R.id.nickname);
        waitUntil("login for a guest", () -> top() instanceof LoginController);
    }

    @Test
    public void actionsCopyOpenTheirPagesAndSettings() throws Exception {
        launchHome();
        // The user id is the part after "_" in the access key; for example, "k_42" gives "42".
        String id = App.getUserStore().getAccessKey().split("_")[1];
        post("bp/user/bindOrLoginByWechat", "authCode=wx" + id);
        App.getUserStore().setWxCode("wx" + id).setUserId(id); // as the WeChat login leaves it
        openMe();
        waitUntil("the name", () -> text(me, R.id.nickname).equals("微信用户" + id));
        assertEquals("邀请码: " + id, text(me, R.id.id));
        waitUntil("the avatar", () -> ((ImageView) me.getView().findViewById(R.id.avatar)).getDrawable() != null);
        click(R.id.copy);
        assertEquals(id, clipboard());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        // Tapping the avatar leaves home on top.
        click(R.id.avatar);
        assertTrue(top() instanceof HomeController);

        click(R.id.coins);
        waitUntil("the gold page", () -> top() instanceof JsBrowserFragment && top().getView() != null);
        String url = shadowOf((WebView) top().getView().findViewById(R.id.browser_js_web)).getLastLoadedUrl();
        // The gold page URL carries the current access key as its token.
        assertTrue(url.startsWith(server.getBaseUrl() + "gold.html?token=" + App.getUserStore().getAccessKey()));
        top().close();
        waitUntil("home", () -> top() instanceof HomeController);
        click(R.id.feedback);
        // Feedback copies SettingsController.feedbackContact to the clipboard.
        assertEquals(SettingsController.feedbackContact, clipboard());

        openSettings();
        // A file placed in the cache directory must be deleted by clear cache.
        File cached = new File(activity.getCacheDir(), "cached");
        assertTrue(cached.createNewFile());
        click(R.id.settings_clear_cache);
        waitUntil("the cache cleared", () -> !cached.exists());
        click(R.id.settings_back);
        waitUntil("back home", () -> top() instanceof HomeController);
        openSettings();
        // Logout opens login, which registers a new guest whose key no longer ends with the old
        // id. After skip, the card shows the guest again.
        click(R.id.settings_logout);
        LoginController login = page(LoginController.class);
        waitUntil("a new guest", () -> App.getUserStore().getAccessKey() != null);
        assertFalse(App.getUserStore().getAccessKey().endsWith("_" + id));
        login.getView().findViewById(R.id.skip).performClick();
        openMe();
        assertEquals("", text(me, R.id.nickname));
        assertEquals("每走一步都有价值", text(me, R.id.id));
    }

    @Test
    public void inviteShareSendsTheStepCardWithTheLinksQrCode() throws Exception {
        launchHome();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installs a package with that name so the share finds it; the other share button, with no
        // app installed, gives a toast.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        openMe();
        click(R.id.qq);
        waitUntil("no QQ", () -> "未安装QQ".equals(ShadowToast.getTextOfLatestToast()));

        click(R.id.wx);
        // Peeks, so waiting does not consume the started activity that the next line reads.
        waitUntil("the share", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals("com.tencent.mm/.ui.tools.ShareImgUI", intent.getComponent().flattenToShortString());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ch.bubuduo.utils.AppFileProvider", uri.getAuthority());
        Bitmap card;
        // Reads the shared image through the FileProvider URI and decodes the QR code from its
        // ARGB pixels. The link must equal buildUrl of the first invite entry from
        // walk/user/common.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            card = BitmapFactory.decodeStream(in);
        }
        int w = card.getWidth(), h = card.getHeight();
        int[] pixels = new int[w * h];
        card.getPixels(pixels, 0, w, 0, 0, w, h);
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        InviteMode invite = new Gson().fromJson(JsonParser.parseString(post("walk/user/common", ""))
                .getAsJsonObject().get("result"), InviteMode.class);
        assertEquals(invite.invite.get(0).buildUrl(), link);
    }

    @Test
    public void inviteCodeGoesToTheServerAndClosesWhenAccepted() {
        launchHome();
        activity.getNavigator().open(InviteCodeFragment.newInstance(), activity.getContainerId());
        waitUntil("the page", () -> top() instanceof InviteCodeFragment && top().getView() != null);
        EditText code = top().getView().findViewById(R.id.layout_invited_edittext);
        View clear = top().getView().findViewById(R.id.layout_invited_delete);
        // An empty submit gives a toast. Typing shows the clear button, and clearing empties the
        // field and hides the button.
        click(R.id.layout_invite_submit);
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        code.setText("1");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", code.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        // The user's own id is refused. The digits after "_" in a freshly registered key are
        // accepted, and the page closes.
        code.setText(App.getUserStore().getAccessKey().split("_")[1]);
        click(R.id.layout_invite_submit);
        waitUntil("refused", () -> "不能填写自己的邀请码".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(post("bp/user/register", "").replaceAll(".*_(\\d+)\".*", "$1"));
        click(R.id.layout_invite_submit);
        waitUntil("accepted", () -> "邀请码提交成功".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("closed", () -> top() instanceof HomeController);
    }

    private void launchHome() {
        activity = launch();
        waitUntil("home", () -> top() instanceof HomeController && App.getUserStore().getAccessKey() != null);
    }

    private void openSettings() {
        click(R.id.settings);
        waitUntil("settings", () -> top() instanceof SettingsController && top().getView() != null);
    }

    private void openMe() {
        me = openTab(3, MeFragment.class);
        waitUntil("the account", () -> text(me, R.id.coins).length() > 0);
    }

    private void click(int id) {
        (top() instanceof HomeController ? me : top()).getView().findViewById(id).performClick();
        idle(10);
    }

    private String clipboard() {
        ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
