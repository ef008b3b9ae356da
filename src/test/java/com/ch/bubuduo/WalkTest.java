/*
 * Tests the Walk tab end to end, with steps from a shadow step sensor or from the simulated count.
 * openWalk seeds the counter and launches the app. walkTo sends a sensor total and waits until the
 * page shows it together with the server's time figure. claimDouble takes the reward overlay's
 * doubling offer. Other tests cover the login task, the activity entries, the notification prompt,
 * the inline ad and the time-based simulated count. The static ad-failure flag is cleared after
 * every test because it outlives the test instance.
 */
package com.ch.bubuduo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.base.helper.AppTimer;
import com.android.base.helper.Pref;
import com.bytedance.sdk.openadsdk.TTStandIn;
import com.ch.bubuduo.ads.TTSplashLoader;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.controller.home.HomeController;
import com.ch.bubuduo.controller.home.HomeWalkFragment;
import com.ch.bubuduo.controller.login.LoginController;
import com.ch.bubuduo.model.MockWalkStep;
import com.ch.bubuduo.remote.model.VmConf;
import com.ch.bubuduo.wxapi.WxLoginManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Walk tab: steps in through the shadow sensor (or simulated), the backend's answers out on the page. */
public class WalkTest extends WithStepSensor {
    /**
     * Set by openWalk; sensor stays null when openWalk is called without a sensor.
     */
    private MainActivity activity;
    private HomeWalkFragment walk;
    private Sensor sensor;

    @After
    public void adsLoadAgain() {
        TTStandIn.failLoads = false;
    }

    /** Starts the app (a sensor's total being today's count) and waits for the Walk page's first sync. */
    private void openWalk(boolean withSensor) {
        if (withSensor) {
            // Zero saved state, so the first sensor total is taken as today's count as it is.
            seed(0, 0, 0, 0, "");
            sensor = addStepSensor();
        }
        activity = launch();
        walk = tabPage(HomeWalkFragment.class);
        // The distance text stays empty until the first sync fills it.
        waitUntil("the Walk page's first sync", () -> text(R.id.home_walk_distance).length() > 0);
    }

    /** The new total shows, and the sync brings the server's stats (time: 100 steps a minute). */
    private void walkTo(int steps) {
        step(sensor, steps);
        // Both the local count and the synced time must match, so a stale sync does not pass.
        waitUntil("the synced count", () -> text(R.id.home_Walk_num).equals("" + steps) && synced(steps));
    }

    private boolean synced(int steps) {
        // The time shows 00 followed by the minutes in two digits: 1500 steps give 0015 and 1090
        // give 0010.
        return text(R.id.home_walk_time).equals(String.format("00%02d", steps / 100));
    }

    private View view(int id) {
        return walk.getView().findViewById(id);
    }

    private String text(int id) {
        return text(walk, id);
    }

    /** Takes the reward overlay's double-reward offer; returns the gold overlay that follows. */
    private View claimDouble(String gold) {
        waitUntil("the reward overlay", () -> activity.findViewById(R.id.multi_btn) != null);
        activity.findViewById(R.id.multi_btn).performClick();
        waitUntil(gold, () -> onScreen(gold) != null);
        // The text's parent is returned as the overlay, so callers can find its ad container and
        // close button.
        return (View) onScreen(gold).getParent();
    }

    @Test
    public void sensorStepsShowNotifyAndResyncAtMostEverySevenSeconds() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        openWalk(true);
        walkTo(1500);
        assertEquals("30", text(R.id.walk_gold_4));
        assertEquals("AD", ((TextView) view(R.id.me_ad_container).findViewById(R.id.ad_title)).getText());
        Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10000);
        assertEquals("1500步", ((TextView) n.contentView.apply(activity, null).findViewById(R.id.stepNum)).getText().toString());
        // The inflated remote view shows the count, and tapping the notification opens
        // MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        step(sensor, 1600);
        assertEquals("1600", text(R.id.home_Walk_num));
        // 1600 shows at once, but the time figure still matches 1500 because a resync is held back
        // for seven seconds.
        assertTrue(synced(1500));
        Thread.sleep(7000);
        // Seven real seconds have passed, so this total is synced.
        walkTo(1700);
    }

    @Test
    public void ladderRewardDoubledByTheRewardVideo() {
        openWalk(true);
        walkTo(1500);
        view(R.id.home_walk_btn).performClick();
        // The ladder claim at 1500 is doubled, reporting 20 in total.
        View overlay = claimDouble("翻倍成功 共获得20金币");
        assertTrue(((ViewGroup) overlay.findViewById(R.id.ad_container)).getChildCount() > 0);
        idle(3200);
        overlay.findViewById(R.id.close).performClick();
        // The close button is clicked after 3.2 s of idle time, and the overlay's text must then
        // be gone.
        waitUntil("the overlay to close", () -> onScreen("翻倍成功 共获得20金币") == null);
    }

    @Test
    public void rungNotReachedAndBubbleClaimedTwiceCreditNothing() {
        openWalk(true);
        walkTo(500);
        view(R.id.home_walk_btn).performClick();
        // At 500 steps the ladder step is not reached, so only a toast shows.
        assertEquals("继续走路可获得奖励", ShadowToast.getTextOfLatestToast());
        view(R.id.walk_gold_4_p).performClick();
        claimDouble("恭喜 共获得20金币"); // the bubble's 10 and the watched ad's 10
        view(R.id.walk_gold_4_p).performClick();
        idle(1000);
        // A second click on the same bubble brings no overlay.
        assertNull(activity.findViewById(R.id.multi_btn));
    }

    @Test
    public void loginTaskLogsInThenClaims() {
        openWalk(false);
        waitUntil("the login task", () -> onScreen("完成新手任务，可领取200金币") != null);
        onScreen("领取").performClick();
        waitUntil("the login page", () -> top() instanceof LoginController && top().getView() != null);
        SendAuth.Resp wechat = new SendAuth.Resp();
        wechat.state = WxLoginManager.WX_LOGIN_STATE;
        // The response carries the app's login state and a code, as a successful authorization
        // would.
        wechat.code = "wechat-code";
        ((LoginController) top()).onResp(wechat);
        waitUntil("the claimed gold", () -> onScreen("恭喜获得200金币") != null);
        // After login the 200-gold task is claimed and Home is back on top.
        assertTrue(top() instanceof HomeController);
    }

    @Test
    public void closingTheAppBeforeTheLoginTaskPromptShowsItOnTheReopenedHome() {
        launch();
        ActivityController<MainActivity> first = main;
        // the prompt is posted 2 s after the common config is saved: the user leaves 1 s after that
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        SharedPreferences.OnSharedPreferenceChangeListener leave = (changed, key) -> {
            // Reacts only to the write keyed by VmConf's class name, and only once, since finish()
            // makes isFinishing true.
            if (VmConf.class.getName().equals(key) && !first.get().isFinishing()) {
                first.get().finish();
                new Handler(Looper.getMainLooper()).postDelayed(() -> first.pause().stop().destroy(), 1000);
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(leave);
        waitUntil("the app closed", () -> first.get().isDestroyed());
        // Removed so later preference writes made by openWalk do not finish the new activity.
        prefs.unregisterOnSharedPreferenceChangeListener(leave);
        openWalk(false);
        waitUntil("the login task", () -> onScreen("完成新手任务，可领取200金币") != null);
    }

    @Test
    public void entryOpensTheBrowser() {
        openWalk(false);
        ViewGroup entries = (ViewGroup) view(R.id.home_walk_invite_container);
        waitUntil("the activity and invite entries", () -> entries.getChildCount() == 2);
        // The first entry opens a browser on match.html.
        entries.getChildAt(0).performClick();
        idle(500);
        assertTrue(shadowOf((WebView) top().getView().findViewById(R.id.browser_js_web)).getLastLoadedUrl().contains("match.html"));
    }

    @Test
    public void notificationPromptSwitchesSystemMessageWhenTurnedOn() {
        // open_times is seeded as 1 before launch, and with notifications disabled the Walk page
        // shows the prompt.
        Pref.edit().putInt("open_times", 1).commit();
        NotificationManager notifications = (NotificationManager) getInstrumentation().getTargetContext().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        openWalk(false);
        waitUntil("the prompt", () -> onScreen("去开启") != null);
        onScreen("去开启").performClick();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(notifications).setNotificationsEnabled(true);
        getInstrumentation().callActivityOnPause(activity);
        // Pause and resume stand in for coming back from settings; notifications are now on, so
        // the app toasts the switch.
        getInstrumentation().callActivityOnResume(activity);
        waitUntil("the switch", () -> ShadowToast.showedToast("通知开启成功，到“赚钱“页面领取奖励~"));
    }

    @Test
    public void inlineAdHiddenWhenNoAdLoads() {
        TTStandIn.failLoads = true;
        // Clears cached splash ads so no ad loaded earlier can be shown.
        TTSplashLoader.clearCache();
        openWalk(false);
        waitUntil("the ad to fail", () -> view(R.id.me_ad_container).getVisibility() == View.GONE);
    }

    @Test
    public void simulatedStepsWithoutSensorGrowWithTimeInApp() {
        MockWalkStep.load().resetIfNewDay().addStayInAppTime(90_000).setStepNum(1000);
        openWalk(false);
        // 90 s already spent in the app adds 90 to the 1000 set, giving 1090, one step per second.
        waitUntil("the simulated count", () -> text(R.id.home_Walk_num).equals("1090") && synced(1090));
        ShadowToast.reset();
        App.getSteps(); // binds the step service again, which has no counter to offer
        idle(0);
        assertTrue(ShadowToast.showedToast("当前设备不支持此功能"));
        // Moving the start back 60 s and destroying the activity adds that minute: 1090 + 60 =
        // 1150, so next lies in 1150 to 1199.
        AppTimer.startTime -= 60_000;
        getInstrumentation().callActivityOnDestroy(activity);
        int next = MockWalkStep.load().nextStepNum();
        assertTrue("next " + next, next >= 1150 && next < 1200);
    }
}
