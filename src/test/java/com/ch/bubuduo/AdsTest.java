/*
 * Runs the app's ad flows end to end over the TTStandIn and GdtStandIn SDK classes and records
 * analytics ad events. Each test reaches Home once the ad config is saved, sometimes rewrites a
 * slot's channel and type with slot, triggers an ad from a page or through the JS bridge, and then
 * waits for the UI and for "adId event" strings in events. Static flags on the SDK classes select
 * failing loads or download ads and are cleared after each test.
 */
package com.ch.bubuduo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTStandIn;
import com.ch.bubuduo.ad.AdManager;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.controller.home.HomeController;
import com.ch.bubuduo.browser.js.JsBridgeData;
import com.ch.bubuduo.controller.ad.AdRequestBuilder;
import com.ch.bubuduo.controller.ad.SplashHotActivity;
import com.ch.bubuduo.controller.home.HomeWalkFragment;
import com.ch.bubuduo.controller.home.MeFragment;
import com.ch.bubuduo.controller.home.TaskWebFragment;
import com.google.gson.JsonObject;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.ch.bubuduo.remote.model.VmAdInfo;
import com.qq.e.comm.GdtStandIn;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's ad classes over the ad-SDK stand-ins, from the pages that use them. */
public class AdsTest extends AppTest {
    /**
     * A synchronized list keeps adds from the tracking callback and the test's reads consistent if
     * they run on different threads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void recordAdEvents() {
        App.clearAllCaches();
        SensorsDataAPI.sharedInstance().setTrackEventCallBack((name, properties) -> {
            if ("AdEvent".equals(name)) {
                // Each entry is "<ad_id> <ad_event>", for example "9002 loaded"; optString yields
                // "" for a missing key.
                events.add(properties.optString("ad_id") + " " + properties.optString("ad_event"));
            }
            // The callback returns false for every event, AdEvent or not.
            return false;
        });
    }

    @After
    public void loadAgain() {
        // The flags are static and outlive a test, so each one is reset to keep later tests
        // loading normally.
        TTStandIn.failLoads = false;
        TTStandIn.downloadAds = false;
        GdtStandIn.failLoads = false;
    }

    @Test
    public void walkShowsTheFeedAdOfTheSavedConfig() {
        adsHome();
        View container = tabPage(HomeWalkFragment.class).getView().findViewById(R.id.me_ad_container);
        // waitUntil returns as soon as its condition holds, so these three waits check the title
        // and description, then the image, then the events, in that order.
        waitUntil("the feed ad", () -> container.isShown()
                && "AD".contentEquals(((TextView) container.findViewById(R.id.ad_title)).getText())
                && "AD".contentEquals(((TextView) container.findViewById(R.id.ad_desc)).getText()));
        waitUntil("its image", () -> ((ImageView) container.findViewById(R.id.ad_image)).getDrawable() != null);
        // containsAll ignores order and any extra entries, so other events may arrive in between.
        waitUntil("its events", () -> events.containsAll(Arrays.asList("9002 request", "9002 loaded", "9002 exposure")));
    }

    @Test
    public void downloadAdOnWalkRecordsItsDownloadStates() {
        // The flag is set before adsHome so that the first ad load already takes the download
        // path.
        TTStandIn.downloadAds = true;
        adsHome();
        waitUntil("the download states", () -> events.containsAll(Arrays.asList(
                "9002 download", "9002 pause", "9002 download_finish", "9002 install", "9002 install_finish")));
    }

    @Test
    public void taskRewardVideoCreditsGoldInAnOverlayHoldingTheNativeExpressAd() {
        TaskWebFragment task = task();
        // Arguments are read in pairs, so "gold", "20" becomes params {"gold":"20"}.
        bridge(task, "clickSecond", "gold", "20");
        waitUntil("the gold overlay", () -> onScreen("恭喜获得20金币") != null);
        ViewGroup ad = main.get().findViewById(R.id.ad_container);
        // The container must hold exactly one child, and that child must be a NativeExpressADView.
        waitUntil("the native express ad", () -> ad.getChildCount() == 1 && ad.getChildAt(0) instanceof NativeExpressADView);
        waitUntil("its exposure", () -> events.contains("9003 exposure"));
        waitUntil("its events", () -> events.containsAll(Arrays.asList("9004 request", "9004 exposure", "9004 complete", "9004 close")));
    }

    @Test
    public void taskFullScreenVideoCreditsGold() {
        TaskWebFragment task = task();
        // The "double" slot is switched to channel 1, type 5 before the click, so the same click
        // takes a different ad path than the previous test.
        slot("double", 1, 5);
        bridge(task, "clickSecond", "gold", "30");
        waitUntil("the gold overlay", () -> onScreen("恭喜获得30金币") != null);
        waitUntil("its events", () -> events.containsAll(Arrays.asList("9004 request", "9004 exposure", "9004 complete", "9004 close")));
    }

    @Test
    public void taskAdPageRunsOutItsTimeThenCreditsGold() {
        TaskWebFragment task = task();
        // With type 3, the click opens the AdRequestBuilder page, which the next line waits for.
        slot("double", 1, 3);
        bridge(task, "clickSecond", "gold", "40");
        ViewGroup ad = page(AdRequestBuilder.class).getView().findViewById(R.id.layout_splash_container);
        waitUntil("its splash ad", () -> ad.getChildCount() > 0);
        waitUntil("the gold overlay", () -> onScreen("恭喜获得40金币") != null);
        // Once the time runs out, the ad page has been closed and Home is on top again.
        assertTrue(top() instanceof HomeController);
        waitUntil("its events", () -> events.containsAll(Arrays.asList("9004 request", "9004 loaded", "9004 exposure", "9004 timeover")));
    }

    @Test
    public void gdtRewardVideoAnswersThePageWithSuccessOrError() {
        TaskWebFragment task = task();
        slot("double", 2, 8);
        // The answers list is filled by the callback later, so it may be empty on return and the
        // test waits for it.
        List<String> answers = bridge(task, "videoAdCallback");
        waitUntil("success", () -> answers.contains("success"));
        // Loads fail from here on, so the second call must answer "error".
        GdtStandIn.failLoads = true;
        List<String> failed = bridge(task, "videoAdCallback");
        waitUntil("error", () -> failed.contains("error"));
    }

    @Test
    public void gdtSplashCountsDownOnTheSkipViewUntilSkipped() {
        adsHome();
        slot("splash", 2, 6);
        SplashHotActivity splash = Robolectric.buildActivity(SplashHotActivity.class).setup().get();
        TextView skip = splash.findViewById(R.id.skip_view);
        waitUntil("the countdown", () -> "点击跳过 5".contentEquals(skip.getText()));
        // This advances the main-looper clock by one second, so the countdown drops from 5 to 4.
        idle(1000);
        assertEquals("点击跳过 4", skip.getText().toString());
        assertTrue(((ViewGroup) splash.findViewById(R.id.layout_splash_container)).getChildCount() > 0);
        skip.performClick();
        // Clicking skip finishes the splash activity.
        assertTrue(splash.isFinishing());
        waitUntil("its exposure", () -> events.contains("9001 exposure"));
    }

    @Test
    public void type9FeedShowsOnMeAndHidesItsContainerWhenNoAdLoads() {
        adsHome();
        slot("fixed", 1, 9);
        View container = openTab(3, MeFragment.class).getView().findViewById(R.id.me_ad_container);
        waitUntil("the type 9 ad", () -> find(container, "AD") != null);

        // With loads failing, leaving Me and opening it again triggers a new load that gets no ad,
        // so the container is hidden.
        TTStandIn.failLoads = true;
        openTab(0, HomeWalkFragment.class);
        openTab(3, MeFragment.class);
        waitUntil("the container hidden", () -> container.getVisibility() == View.GONE);
    }

    private TaskWebFragment task() {
        adsHome();
        return openTab(2, TaskWebFragment.class);
    }

    /**
     * Arguments are taken as key and value pairs; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static List<String> bridge(TaskWebFragment task, String func, String... params) {
        JsonObject call = new JsonObject();
        call.addProperty("func", func);
        JsonObject p = new JsonObject();
        for (int i = 0; i < params.length; i += 2) {
            p.addProperty(params[i], params[i + 1]);
        }
        call.add("params", p);
        List<String> answers = new ArrayList<>();
        // Each reply from the handler is appended to answers through answers::add.
        JsBridgeData.fromJson(call.toString()).handleJsCall(task, answers::add, null);
        return answers;
    }

    /**
     * This changes the loaded config in place: it rewrites every entry with this posName, or none
     * if no entry has that name.
     */
    private static void slot(String posName, int channel, int type) {
        for (VmAdInfo info : AdManager.getInstance().getConfig().result) {
            if (info.posName.equals(posName)) {
                info.channel = channel;
                info.type = type;
            }
        }
    }

    /** Home, once the ad config is saved. */
    private void adsHome() {
        home();
        // A non-null splash ad is taken as the sign that the ad config has been saved.
        waitUntil("the ad config", () -> AdInfoProvider.getSplashAd() != null);
    }
}
