/*
 * Covers app startup and the shell around MainActivity. The tests check what App sets up at
 * process start and guest registration on first launch and after a failure. They also cover cold
 * splash ads on two channels, the hot splash after time in the background, page routing with
 * double-back exit, and session tracking. Each test first shapes the server's answers or seeds
 * preferences, then launches and polls with waitUntil for asynchronous results. saveSplashSlot
 * writes an ad config as an earlier launch would, so the splash has a slot to use before the fresh
 * config arrives.
 */
package com.ch.bubuduo;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.base.helper.Pref;
import com.google.gson.Gson;
import com.android.base.net.NetConfig;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.application.User;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.controller.ad.SplashHotActivity;
import com.ch.bubuduo.controller.home.HomeController;
import com.ch.bubuduo.controller.home.SplashFragment;
import com.ch.bubuduo.controller.login.LoginController;
import com.ch.bubuduo.remote.model.VmAdConfig;
import com.ch.bubuduo.remote.model.VmConf;
import com.ch.bubuduo.service.InitializeService;
import com.ch.bubuduo.wakeup.RemoteService;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends ShellTestBase {

    @Test
    public void appStartSetsUpChannelServicesAndAlarmsAndReleaseDropsUser() {
        Application app = RuntimeEnvironment.getApplication();
        // Three seconds of sandbox time lets delayed startup work run before its effects are
        // checked.
        idle(3000);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("bubuduo_notifycation"));
        assertNotNull(RxJavaPlugins.getErrorHandler());
        assertTrue(NetConfig.getSensorsServerUrl().endsWith("project=production"));
        assertEquals(5, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        List<String> started = shadowOf(app).getAllStartedServices().stream().map(i -> i.getComponent().getClassName())
                .collect(Collectors.toList());
        assertTrue(started.containsAll(Arrays.asList(RemoteService.class.getName(), InitializeService.class.getName())));
        // release must clear the user store and unbind the services the app bound, which show up
        // as unbound connections.
        App.release();
        assertNull(App.getUserStore());
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void firstLaunchRegistersGuestAndSavesAdConfigAndKey() {
        server.answer("bp/user/info", 500, null);
        home();
        waitUntil("the ad config saved", () -> VmAdConfig.load().getSplashAd() != null);
        waitUntil("the user saved", () -> Pref.get(User.class) != null);
        assertEquals(App.getUserStore().getAccessKey(), Pref.get(User.class).getAccessKey());
        // One launch leaves the open_times counter at 1.
        assertEquals(1, Pref.getInt("open_times"));
    }

    @Test
    public void failedRegistrationToastsThenLoginRegistersTheGuest() {
        // Registration fails with a server error whose message the app shows as a toast; clearing
        // the answers afterwards lets the login page's registration succeed.
        server.answer("bp/user/register", 500, null);
        launch();
        waitUntil("the error toast", () -> "stand-in answer".equals(toast()));
        server.clearAnswers();
        page(LoginController.class);
        waitUntil("the guest saved", () -> Pref.get(User.class) != null);
        assertEquals(App.getUserStore().getAccessKey(), Pref.get(User.class).getAccessKey());
    }

    @Test
    public void launchWithKeyShowsColdSplashTtAdThenHome() {
        // Registers directly and pulls accessKey out of the JSON body with a regex that replaces
        // the whole body with the captured value; a body of {"accessKey":"k_7"} gives k_7.
        String key = post("bp/user/register", "").replaceAll(".*\"accessKey\":\"([^\"]+)\".*", "$1");
        App.getUserStore().setAccessKey(key);
        // The saved slot (channel 1, type 1) is what the cold splash can use before the new config
        // arrives.
        saveSplashSlot(1, 1);
        MainActivity activity = launch();
        ViewGroup ad = page(SplashFragment.class).getView().findViewById(R.id.layout_splash_container);
        waitUntil("the TT ad", () -> ad.getChildCount() > 0 && ad.isShown());
        page(HomeController.class);
        // The splash fragment must be removed from the fragment manager, not just covered by Home.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SplashFragment));
        assertEquals(key, App.getUserStore().getAccessKey());
        // The config fetched on launch holds more than the single saved slot, so a size above 1
        // shows it replaced the saved one.
        waitUntil("the new ad config saved", () -> VmAdConfig.load().result.size() > 1);
    }

    @Test
    public void coldSplashShowsGdtAdAndSkipOpensLoginWithoutKey() {
        // The same slot (channel 2, type 6) is both saved and served, so the splash uses it
        // whichever config it reads.
        server.answer("bp/ad/config/all", 200, Collections.singletonList(saveSplashSlot(2, 6)));
        launch();
        TextView skip = page(SplashFragment.class).getView().findViewById(R.id.skip_view);
        waitUntil("the GDT countdown", () -> skip.getText().toString().startsWith("点击跳过"));
        // With no access key, skipping the splash must lead to the login page rather than Home.
        App.getUserStore().setAccessKey(null);
        skip.performClick();
        page(LoginController.class);
    }

    @Test
    public void backAfterHotTimeShowsSplashActivityThatFinishesAfterAd() {
        home();
        // Waits until the server's hot time of 30 seconds and a splash ad are saved; 31 seconds in
        // the background then exceeds it.
        waitUntil("the hot time", () -> VmConf.load().hotTime == 30 && VmAdConfig.load().getSplashAd() != null);
        main.pause();
        idle(31000);
        main.resume();
        // On resume the activity asks to start SplashHotActivity; the shadow only records that
        // request, so the activity is built from the recorded intent.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SplashHotActivity.class.getName(), next.getComponent().getClassName());
        SplashHotActivity hot = Robolectric.buildActivity(SplashHotActivity.class, next).setup().get();
        waitUntil("the splash closing after the ad", hot::isFinishing);
        assertEquals(1, ((ViewGroup) hot.findViewById(R.id.layout_splash_container)).getChildCount());
    }

    @Test
    public void pageRouteOpensPageAndSecondBackWithinOneSecondExits() {
        home();
        MainActivity.postEvent(LoginController.createRoot());
        page(LoginController.class);
        main.get().onBackPressed();
        page(HomeController.class);
        main.get().onBackPressed();
        // The first back at Home only warns; the second, 500 ms later, is within one second and
        // finishes the activity.
        assertEquals("再按一次返回退出应用", toast());
        assertFalse(main.get().isFinishing());
        idle(500);
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void reopenedAppTracksOneSessionPerBackground() {
        AtomicInteger sessions = new AtomicInteger();
        SensorsDataAPI.sharedInstance().setTrackEventCallBack((name, properties) -> {
            // Counts only AppSession events.
            if ("AppSession".equals(name)) {
                sessions.incrementAndGet();
            }
            return false;
        });
        home();
        // Destroying the first activity ends the first session; the second is only stopped, and
        // that must still produce a session.
        main.pause().stop().destroy();
        waitUntil("the first session", () -> sessions.get() == 1);
        home();
        main.pause().stop();
        waitUntil("the second session", () -> sessions.get() > 1);
        idle(1000);
        // After a further second the count is still 2, so one background period produced exactly
        // one session.
        assertEquals(2, sessions.get());
        // Brings the activity back to resumed so the shared teardown can pause, stop and destroy
        // it in order.
        main.start().resume();
    }

    /** The ad config an earlier launch saved. */
    private static Map<String, Object> saveSplashSlot(int channel, int type) {
        Map<String, Object> slot = new HashMap<>();
        slot.put("posName", "splash");
        slot.put("posId", "9001");
        slot.put("channel", channel);
        slot.put("type", type);
        // Stored under the VmAdConfig class name as JSON of the form {"result":[slot]}, which
        // VmAdConfig.load reads back; the slot is returned so a test can also serve it.
        Pref.edit().putString(VmAdConfig.class.getName(),
                new Gson().toJson(Collections.singletonMap("result", Collections.singletonList(slot)))).apply();
        return slot;
    }
}
