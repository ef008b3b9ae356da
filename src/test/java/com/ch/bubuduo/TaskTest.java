/*
 * Exercises the Task tab's web page, the in-app browsers and timed reading under Robolectric. Each
 * test opens the tab and plays the page's part: it builds a JSON message with msg() and calls the
 * WebView's registered native interface off the main thread. It then reads the reply from the last
 * JavaScript evaluated on that WebView. Gold is compared before and after through the backend's
 * user message endpoint. The nested Calendar provider keeps what the app writes to the system
 * calendar so reminders can be inspected. The task page, the JS browser fragment and
 * BrowserActivity share two static helpers that check link handling.
 */
package com.ch.bubuduo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;

import com.android.base.helper.StorageHelper;
import com.android.base.jsbridge.origin.BridgeWebViewNative;
import com.bytedance.sdk.openadsdk.TTStandIn;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.browser.BrowserActivity;
import com.ch.bubuduo.browser.JsBrowserFragment;
import com.ch.bubuduo.browser.NoActionBarBrowserFragment;
import com.ch.bubuduo.config.TaskGuide;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.controller.home.HomeController;
import com.ch.bubuduo.controller.home.TaskWebFragment;
import com.ch.bubuduo.controller.login.LoginController;
import com.ch.bubuduo.controller.reward.RewardController;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.showedToast;

/** The Task tab, the calls its page makes into the JS bridge, the in-app browsers and timed reading. */
public class TaskTest extends AppTest {

    /**
     * Set by openTaskTab, which each test that reads them calls first.
     */
    MainActivity activity;
    TaskWebFragment page;
    WebView web;

    void openTaskTab() {
        activity = launch();
        // Opens the tab at index 2 and expects a TaskWebFragment there.
        page = openTab(2, TaskWebFragment.class);
        // getView() is non-null only once the tab has been shown, which openTab has done by this
        // point.
        web = page.getView().findViewById(R.id.browser_js_web);
    }

    void click(String text) {
        waitUntil(text, () -> onScreen(text) != null);
        View v = onScreen(text);
        // The text may sit in a non-clickable child, so the loop climbs to the first clickable
        // ancestor; if none is clickable, the cast of the root's parent throws.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Gives the click's handlers time to run before the caller checks their effect.
        idle(200);
    }

    /** {func, params}: params as key, value pairs. */
    static String msg(String func, String... params) {
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            // For ("open-sign", "taskId", "1") this yields
            // {"func":"open-sign","params":{"taskId":"1"}}; values are quoted but not escaped, so
            // they must hold no quotes, and an odd count of params throws on params[i + 1].
            json.append(i > 0 ? ",\"" : "\"").append(params[i]).append("\":\"").append(params[i + 1]).append('"');
        }
        return "{\"func\":\"" + func + "\",\"params\":{" + json + "}}";
    }

    /** What the page's script does: WebViewJavascriptBridge.send(message, callback), on the WebView's bridge thread. */
    static void send(WebView web, String message) {
        BridgeWebViewNative.NativeInterface bridge = (BridgeWebViewNative.NativeInterface)
                shadowOf(web).getJavascriptInterface(BridgeWebViewNative.NATIVE_INTERFACE);
        // The bridge method runs on a pool thread, as script calls do, with callback id cb_1; join
        // waits for it, and idle(100) then runs what it posted to the main thread.
        CompletableFuture.runAsync(() -> bridge.send(message, "cb_1")).join();
        idle(100);
    }

    /** The answer handed back to the page's callback, or null. */
    static String answer(WebView web) {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The reply is evaluated as _handleResponse("cb_1", "..."), and only the quoted payload is
        // kept; any other script comes back whole.
        return js == null ? null : js.replaceAll(".*_handleResponse\\(\"cb_1\", \"(.*)\"\\);", "$1");
    }

    /** The account's gold as the stand-in backend holds it. */
    static int gold() {
        // Takes the digits after "goldAmount": in the JSON reply; parseInt throws if the field is
        // absent.
        return Integer.parseInt(post("walk/user/message", "").replaceAll(".*\"goldAmount\":(\\d+).*", "$1"));
    }

    /** An .apk link: a toast and the file downloaded; another file that no app opens is left alone. */
    static void assertDownloads(WebView b) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(b).getDownloadListener().onDownloadStart(server.getBaseUrl() + "files/report.zip", "", "", "", 0);
        // While checking is on, an attempt to start an activity that nothing resolves throws, so
        // the zip link passes only if no such start is made.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // The hash code makes the name differ per WebView, so a file left by an earlier call
        // cannot satisfy the wait.
        String apk = "game" + b.hashCode() + ".apk";
        shadowOf(b).getDownloadListener().onDownloadStart(server.getBaseUrl() + "apk/" + apk, "", "", "", 0);
        File file = new File(StorageHelper.of(RuntimeEnvironment.getApplication()).getRootDir(), "download/" + apk);
        waitUntil("downloaded", file::exists);
    }

    /** A non-web link goes to another app. */
    static void assertExternalLink(WebView b) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(shadowOf(b).getWebViewClient().shouldOverrideUrlLoading(b, "market://details?id=x"));
        // true means the WebView will not load the link itself; the activity started instead must
        // carry the same URI.
        assertEquals("market://details?id=x", app.getNextStartedActivity().getDataString());
    }

    @Test
    public void taskPageLoadsReloadsAndHandlesLinks() {
        openTaskTab();
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must carry the current access key as baseKey, directly followed by a
        // notify_is_open parameter.
        assertTrue(url, url.contains("/task.html?") && url.contains("&baseKey=" + App.getUserStore().getAccessKey() + "&notify_is_open="));
        int reloads = shadowOf(web).getReloadInvocations();
        click("走走");
        click("赚钱");
        // Leaving the tab and coming back reloads the page exactly once.
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        EventBus.getDefault().post("login_sucess#k_2");
        idle(100);
        // The key after '#' in the login event becomes the new baseKey when the page is loaded
        // again.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&baseKey=k_2&"));
        assertDownloads(web);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ne://walk"));
        waitUntil("walk tab", () -> !page.isVisible());
    }

    @Test
    public void wechatLoginOpensLogin() {
        openTaskTab();
        send(web, msg("wechatlogin"));
        waitUntil("login page", () -> top() instanceof LoginController);
    }

    @Test
    public void openSignAddsThenRemovesTheReminder() {
        // Each registration creates a provider whose onCreate clears rows kept from an earlier
        // test.
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        // Both permissions are granted up front so no permission request interrupts the bridge
        // call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        openTaskTab();
        int reloads = shadowOf(web).getReloadInvocations();
        send(web, msg("open-sign", "taskId", "1"));
        assertEquals("true", answer(web));
        assertEquals("FREQ=DAILY", Calendar.rows.get("events").get(0).getAsString(CalendarContract.Events.RRULE));
        assertEquals(1, Calendar.rows.get("reminders").size());
        // The reload comes after the task, sign and reminder calls finish, so it is awaited before
        // the second call.
        waitUntil("reload after task/sign/remind", () -> shadowOf(web).getReloadInvocations() == reloads + 1);
        send(web, msg("open-sign", "taskId", "1"));
        assertEquals("false", answer(web));
        // The second open-sign turns the reminder off: the answer is false and every event row is
        // gone.
        assertTrue(Calendar.rows.get("events").isEmpty());
    }

    @Test
    public void openSignDeniedAsksAgain() {
        openTaskTab();
        // With a rationale to show, the request path differs; the denial is then fed back as the
        // result of the request activity.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR, true);
        send(web, msg("open-sign", "taskId", "1"));
        Intent denied = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_CALENDAR})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, denied);
        idle(100);
        assertTrue(showedToast("请在设置中打开淘新闻日历的权限后再添加日程"));
        // After the toast, the app starts another activity for a result with request code 3002.
        assertEquals(3002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // While permission is denied, no answer is sent back to the page.
        assertNull(answer(web));
    }

    @Test
    public void openWebNoActionBar() {
        openTaskTab();
        send(web, msg("open-web-no-actionbar", "url", "http://127.0.0.1/b.html"));
        waitUntil("browser", () -> top() instanceof NoActionBarBrowserFragment);
        View browser = top().getView();
        assertEquals("http://127.0.0.1/b.html", shadowOf((WebView) browser.findViewById(R.id.browser_js_web)).getLastLoadedUrl());
        assertNull(browser.findViewById(R.id.base_actionbar));
    }

    @Test
    public void callShareChannelReachesShareHelper() {
        openTaskTab();
        send(web, "");
        // An empty message and a share without a channel must pass without error; only the next
        // call, with channel wechat, reaches the share code.
        send(web, msg("callShareChannel", "imgUrl", "", "shareUrl", "x"));
        send(web, msg("callShareChannel", "channel", "wechat", "imgUrl", "", "shareUrl", "x"));
        // No app is installed in Robolectric's package manager, so the share ends in this toast.
        waitUntil("share toast", () -> showedToast("未安装微信"));
    }

    @Test
    public void nativeSignDoublesThroughTheRewardAd() {
        openTaskTab();
        int before = gold();
        send(web, msg("nativeSign", "gold", "15", "day", "3"));
        waitUntil("sign dialog", () -> onScreen("315") != null);
        activity.findViewById(R.id.multi_btn).performClick();
        waitUntil("doubled", () -> onScreen("翻倍成功 共获得30金币") != null);
        // The dialog reports 30 after doubling, while the account grows by 15 over the reading
        // taken before the message.
        assertEquals(before + 15, gold());
    }

    @Test
    public void taskOverlayCompleteShowsGoldOrDoubleOffer() {
        openTaskTab();
        send(web, msg("taskOverlayComplete", "gold", "40", "doubleReward", "0"));
        waitUntil("gold", () -> onScreen("恭喜获得40金币") != null);
        // doubleReward 0 shows the gold alone, with no double button.
        assertNull(activity.findViewById(R.id.multi_btn));
        send(web, msg("taskOverlayComplete", "gold", "40", "doubleReward", "1"));
        waitUntil("double offer", () -> activity.findViewById(R.id.multi_btn) != null);
        activity.findViewById(R.id.multi_btn).performClick();
        // doubleReward 1 adds the button, and doubling 40 reports 80.
        waitUntil("doubled", () -> onScreen("翻倍成功 共获得80金币") != null);
    }

    @Test
    public void videoAdAnswersSuccessOrError() {
        openTaskTab();
        send(web, msg("videoAdCallback"));
        waitUntil("success", () -> "success".equals(answer(web)));
        TTStandIn.failLoads = true;
        try {
            send(web, msg("videoAdCallback"));
            waitUntil("error", () -> "error".equals(answer(web)));
            send(web, msg("videoAd"));
            idle(500);
            // The last answer evaluated must still be error after videoAd.
            assertEquals("error", answer(web));
        } finally {
            // The flag is static and outlives this test, so it is cleared even when an assertion
            // fails.
            TTStandIn.failLoads = false;
        }
    }

    @Test
    public void malformedMessageIsIgnored() {
        openTaskTab();
        send(web, "{\"func\":\"open-web\",");
        idle(500);
        assertTrue(top() instanceof HomeController);
        // Truncated JSON opens nothing: Home stays on top and no answer is evaluated.
        assertNull(answer(web));
    }

    @Test
    public void openWebBrowserBackAndCloseCurPage() {
        openTaskTab();
        send(web, msg("open-web", "url", server.getBaseUrl() + "a.html"));
        waitUntil("browser", () -> top() instanceof JsBrowserFragment);
        WebView b = top().getView().findViewById(R.id.browser_js_web);
        assertEquals(server.getBaseUrl() + "a.html", shadowOf(b).getLastLoadedUrl());
        shadowOf(b).getWebChromeClient().onReceivedTitle(b, "活动页");
        // The title the chrome client receives is shown in the browser's header.
        assertNotNull(onScreen("活动页"));
        assertExternalLink(b);
        assertDownloads(b);
        assertTrue(showedToast("开始下载"));
        shadowOf(b).setCanGoBack(true);
        activity.onBackPressed();
        // With history available, back moves the WebView back one page instead of closing the
        // browser.
        assertEquals(1, shadowOf(b).getGoBackInvocations());
        assertNotNull(onScreen("关闭"));
        send(b, msg("closeCurPage"));
        // closeCurPage sent from the browser's own WebView returns to Home.
        waitUntil("closed", () -> top() instanceof HomeController);
    }

    @Test
    public void browserActivityLoadsAndHandsOnLinks() {
        activity = launch();
        BrowserActivity.start(activity, server.getBaseUrl() + "ad.html");
        // Robolectric only records the intent that start() sends, so the activity is built from it
        // and set up here.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView b = browser.findViewById(R.id.browser_web);
        assertEquals(server.getBaseUrl() + "ad.html", shadowOf(b).getLastLoadedUrl());
        assertExternalLink(b);
        assertDownloads(b);
        browser.onBackPressed();
        // With no history in the WebView, back finishes the activity.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void timedReadingToastsWhenLeftEarlyElseClaims() {
        openTaskTab();
        int before = gold();
        page.open(RewardController.create(page, server.getBaseUrl() + "news.html", "30", 2, "30金币"));
        waitUntil("duration toast", () -> showedToast("30秒即可领取金币!"));
        idle(1000);
        activity.onBackPressed();
        // The first early back only toasts and keeps the reading page on top.
        assertTrue(showedToast("继续阅读即可获得30金币") && top() instanceof RewardController);
        activity.onBackPressed();
        waitUntil("left early", () -> showedToast("未达到任务要求哦~"));
        page.open(RewardController.create(page, server.getBaseUrl() + "news.html", "2", 1, "20金币"));
        // A 2-second reading is outlasted by the wait, so 20 gold is credited.
        waitUntil("claimed", () -> gold() == before + 20);
    }

    @Test
    public void taskGuideClaimsWhenTheTabIsLeftInTime() {
        openTaskTab();
        int before = gold();
        TaskGuide.factory.get().startTaskGuide(page, "浏览1秒", "1", 3);
        click("不再提示");
        assertTrue(showedToast("浏览1秒"));
        click("走走");
        // Leaving at once, before the 1 second passes, reports the task unmet.
        assertTrue(showedToast("未达到任务要求哦~"));
        click("赚钱");
        TaskGuide.factory.get().startTaskGuide(page, "浏览1秒", "1", 3);
        idle(1100);
        click("走走");
        // After 1.1 s of idle time the requirement is met, so leaving the tab credits 50.
        waitUntil("claimed", () -> gold() == before + 50);
    }

    /** The system calendar: rows kept per table, as the calendar provider keeps them. */
    public static class Calendar extends ContentProvider {
        /**
         * Static, so the provider instance the app resolves and the test's assertions share one
         * map, keyed by the first path segment such as events or reminders.
         */
        static final Map<String, List<ContentValues>> rows = new HashMap<>();

        List<ContentValues> table(Uri uri) {
            return rows.computeIfAbsent(uri.getPathSegments().get(0), k -> new ArrayList<>());
        }

        boolean matches(Uri uri, ContentValues row) {
            // A URI with no id segment matches every row; otherwise the last segment must equal
            // the row's _id read as a string.
            return uri.getPathSegments().size() < 2 || uri.getLastPathSegment().equals(row.getAsString("_id"));
        }

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : table(uri)) {
                if (!matches(uri, row)) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Columns a row lacks are filled with 0, so reads of absent fields return a
                    // value instead of failing.
                    values[i] = row.containsKey(projection[i]) ? row.get(projection[i]) : 0;
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // _id is the table size plus one, so the first event gets 1; the returned URI ends in
            // that id, with any query removed.
            values.put("_id", table(uri).size() + 1L);
            table(uri).add(values);
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), table(uri).size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes every matching row but reports 1 or 0, not how many rows went.
            return table(uri).removeIf(row -> matches(uri, row)) ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates are ignored and report zero rows changed.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
