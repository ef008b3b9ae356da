/*
 * Requests ads from the Bytedance ad SDK and keeps small per-code-id caches for feed and draw-feed
 * ads, all in static maps shared by the whole process. getFeedAd and getDrawFeedAd hand out a
 * cached ad at once when one exists. Otherwise they park the caller's callback until a background
 * load completes, and they start a load whenever the cache runs low and no load is in flight. Load
 * results go to the parked callback, and its boolean reply decides whether it stays parked. Video
 * and splash requests aren't cached and pass the caller's SDK listener straight through.
 */
package com.ch.bubuduo.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.base.helper.ViewInflater;
import com.android.base.util.CollectionUtils;
import com.android.base.util.StringUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.ch.bubuduo.R;
import com.ch.bubuduo.application.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 头条广告请求器
 */
public class TTSplashLoader {
    /**
     * Fetched lazily; init or any loader call sets it, and it is never reset.
     */
    private static TTAdManager adManager;

    /**
     * A queue of unused ads per code id, with the oldest at index 0.
     */
    private static Map<String, List<TTFeedAd>> feedAdCache = new HashMap<>();
    /**
     * Each code id keeps one native instance, shared by feed and draw loads.
     */
    private static Map<String, TTAdNative> adNativeByCode = new HashMap<>();
    /**
     * At most one waiting callback per code id; a later getFeedAd with no cached ad replaces the
     * earlier one.
     */
    private static Map<String, FeedCallback> feedCallbacks = new HashMap<>();
    /**
     * One flag per code id, shared by feed and draw loads, so a feed load in flight also blocks a
     * draw load for that id.
     */
    private static Map<String, Boolean> loadingFlags = new HashMap<>();
    /**
     * Shared with draw loads, so whichever kind builds a slot for an id first fixes its size
     * settings for both.
     */
    private static Map<String, AdSlot> adSlots = new HashMap<>();

    /**
     * 初始化SDK
     */
    public static void init(Context context) {
        // Configures the SDK and then fetches its manager. The loaders call ensureManager
        // themselves, but only after the SDK has been initialised can the manager return usable
        // ads.
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId("YOUR_TT_APP_ID")
                .useTextureView(true)
                .appName(context.getString(R.string.app_name))
                .titleBarTheme(0)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .build());
        ensureManager("YOUR_TT_APP_ID");
    }

    /**
     * Sets adManager only once; the argument is ignored for later calls, and it doesn't pick the
     * manager.
     */
    public static void ensureManager(String appId) {
        if (adManager == null) {
            adManager = TTAdSdk.getAdManager();
        }
    }

    /**
     * Parked feed callbacks are dropped without being called. The draw-feed maps are left as they
     * are.
     */
    public static void clearCache() {
        feedAdCache.clear();
        adNativeByCode.clear();
        feedCallbacks.clear();
        loadingFlags.clear();
        adSlots.clear();
    }

    /**
     * Returns the cached ad (also given to onFeedAvailable), or null when the caller must wait.
     * For example, with two cached ads one is removed and one is left; one is fewer than two, so a
     * refill starts unless one is already running. With three cached ads, two are left and no load
     * starts.
     */
    public static TTFeedAd getFeedAd(String pagId, FeedCallback callback) {
        List<TTFeedAd> feedAds = feedAdCache.get(pagId);
        TTFeedAd feedAd = null;
        if (CollectionUtils.isNotEmpty(feedAds)) {
            feedAd = feedAds.remove(0);
            if (callback != null) {
                callback.onFeedAvailable(feedAd);
            }
        } else {
            if (callback != null) {
                feedCallbacks.put(pagId, callback);
            }
            // Creates the empty queue now, so the load result later finds a list to append to.
            if (feedAds == null) {
                feedAdCache.put(pagId, new ArrayList<TTFeedAd>());
            }
        }
        if (CollectionUtils.size(feedAds) < 2 && !isLoading(pagId)) {
            loadFeedAd(pagId);
        }
        return feedAd;
    }

    /**
     * An empty id returns before the flag is set, and every later return path clears the flag
     * again.
     */
    public static void loadFeedAd(final String pagId) {
        if (StringUtils.isEmpty(pagId)) {
            return;
        }
        ensureManager("YOUR_TT_APP_ID");
        setLoading(pagId, true);

        TTAdNative ttAdNative = adNativeByCode.get(pagId);

        if (ttAdNative == null) {
            // Without a manager, the parked callback gets null, so the caller can report failure
            // instead of waiting.
            if (adManager == null) {
                FeedCallback callback = feedCallbacks.get(pagId);
                if (callback != null) {
                    feedCallbacks.remove(pagId);
                    callback.handleFeedAdKeep(null);
                }
                setLoading(pagId, false);
                return;
            }
            ttAdNative = adManager.createAdNative(App.getInstance().getApplicationContext());
            adNativeByCode.put(pagId, ttAdNative);
        }

        AdSlot adSlot = adSlots.get(pagId);

        if (adSlot == null) {
            // One ad per request, asking for 256x128 images.
            adSlot = new AdSlot.Builder().setCodeId(pagId)//广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(256, 128)
                    .setAdCount(1)//请求广告数量
                    .build();
            adSlots.put(pagId, adSlot);
        }

        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // The parked callback is removed before it is called, so it receives null at most
                // once for this failure.
                FeedCallback callback = feedCallbacks.get(pagId);
                if (callback != null) {
                    feedCallbacks.remove(pagId);
                    callback.handleFeedAdKeep(null);
                }
                setLoading(pagId, false);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // The flag is cleared before the callback runs, so a getFeedAd call made from
                // inside the callback can start a new load.
                setLoading(pagId, false);
                List<TTFeedAd> feedAds = feedAdCache.get(pagId);
                if (feedAds == null) {
                    feedAds = new ArrayList<>();
                    feedAdCache.put(pagId, feedAds);
                }
                feedAds.addAll(list);
                FeedCallback callback = feedCallbacks.get(pagId);
                if (callback != null) {
                    // The waiting callback gets the oldest queued ad, not necessarily one from
                    // this response. Returning true keeps it parked for the next load; false
                    // removes it.
                    TTFeedAd ttFeedAd = feedAds.remove(0);
                    if (!callback.handleFeedAdKeep(ttFeedAd)) {
                        feedCallbacks.remove(pagId);
                    }
                }
            }
        });
    }

    /**
     * Builds a new native instance and slot on every call. It asks for one ad at full screen size,
     * with an empty user id and orientation 1.
     */
    public static void loadRewardVideo(String codeId, TTAdNative.RewardVideoAdListener listener) {
        ensureManager("YOUR_TT_APP_ID");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)//广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(ViewInflater.screenWidth, ViewInflater.screenHeight)
                .setUserID("")//用户id
                .setOrientation(1) //期望视频的播放方向
                .build();
        adManager.createAdNative(App.getInstance().getApplicationContext()).loadRewardVideoAd(adSlot, listener);
    }

    /**
     * Same as loadRewardVideo, but sets no ad count and no user id.
     */
    public static void loadFullScreenVideo(String codeId, TTAdNative.FullScreenVideoAdListener listener) {
        ensureManager("YOUR_TT_APP_ID");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)//广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(ViewInflater.screenWidth, ViewInflater.screenHeight)
                .setOrientation(1) //期望视频的播放方向
                .build();
        adManager.createAdNative(App.getInstance().getApplicationContext()).loadFullScreenVideoAd(adSlot, listener);
    }

    /**
     * The image height leaves room below the ad for dp2px(115). The value 3000 is passed as the
     * SDK's splash timeout argument.
     */
    public static void loadSplash(String codeId, @NonNull TTAdNative.SplashAdListener listener) {
        ensureManager("YOUR_TT_APP_ID");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)//广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(ViewInflater.screenWidth, ViewInflater.screenHeight - ViewInflater.dp2px(115))
                .setAdCount(1)//请求广告数量
                .build();
        adManager.createAdNative(App.getInstance().getApplicationContext()).loadSplashAd(adSlot, listener, 3000);
    }


    // 视频流
    private static Map<String, DrawFeedCallback> drawCallbacks = new ConcurrentHashMap<>();
    /**
     * Draw-feed queues use thread-safe maps and Vectors, unlike the feed maps above.
     */
    private static Map<String, Vector<TTDrawFeedAd>> drawAdCache = new ConcurrentHashMap<>();

    /**
     * Works like getFeedAd: it returns a cached ad or null, and it refills when fewer than two ads
     * remain after the removal.
     */
    public static TTDrawFeedAd getDrawFeedAd(String pagId, DrawFeedCallback callback) {
        Vector<TTDrawFeedAd> drawFeedAds = drawAdCache.get(pagId);
        TTDrawFeedAd drawFeedAd = null;
        if (CollectionUtils.isNotEmpty(drawFeedAds)) {
            drawFeedAd = drawFeedAds.remove(0);
            if (callback != null) {
                callback.onDrawAvailable(drawFeedAd);
            }
        } else {
            if (callback != null) {
                drawCallbacks.put(pagId, callback);
            }
            if (drawFeedAds == null) {
                drawAdCache.put(pagId, new Vector<TTDrawFeedAd>());
            }
        }
        if (CollectionUtils.size(drawFeedAds) < 2 && !isLoading(pagId)) {
            loadDrawFeedAd(pagId);
        }
        return drawFeedAd;
    }

    /**
     * Unlike loadFeedAd, it doesn't call ensureManager. If no earlier call has set the manager and
     * no native exists for this id, the parked callback receives null.
     */
    private static void loadDrawFeedAd(final String pagId) {
        if (StringUtils.isEmpty(pagId)) {
            return;
        }
        setLoading(pagId, true);

        TTAdNative ttAdNative = adNativeByCode.get(pagId);

        if (ttAdNative == null) {
            if (adManager == null) {
                DrawFeedCallback callback = drawCallbacks.get(pagId);
                if (callback != null) {
                    drawCallbacks.remove(pagId);
                    callback.handleDrawAdKeep(null);
                }
                setLoading(pagId, false);
                return;
            }
            ttAdNative = adManager.createAdNative(App.getInstance().getApplicationContext());
            adNativeByCode.put(pagId, ttAdNative);
        }

        AdSlot adSlot = adSlots.get(pagId);

        // Asks for ads sized to the full screen, unless a feed load has already stored a slot for
        // this id.
        if (adSlot == null) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(pagId)//广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(ViewInflater.screenWidth, ViewInflater.screenHeight)
                    .setAdCount(1)
                    .build();
            adSlots.put(pagId, adSlot);
        }

        ttAdNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // The callback is removed before it is called, so a failed draw load notifies it
                // once.
                DrawFeedCallback callback = drawCallbacks.get(pagId);
                if (callback != null) {
                    drawCallbacks.remove(pagId);
                    callback.handleDrawAdKeep(null);
                }
                setLoading(pagId, false);
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> list) {
                setLoading(pagId, false);
                Vector<TTDrawFeedAd> feedAds = drawAdCache.get(pagId);
                if (feedAds == null) {
                    feedAds = new Vector<>();
                    drawAdCache.put(pagId, feedAds);
                }
                feedAds.addAll(list);
                DrawFeedCallback callback = drawCallbacks.get(pagId);
                if (callback != null) {
                    // Like the feed path, the oldest queued ad goes to the waiting callback, and
                    // its reply decides whether it stays registered.
                    TTDrawFeedAd drawFeedAd = feedAds.remove(0);
                    if (!callback.handleDrawAdKeep(drawFeedAd)) {
                        drawCallbacks.remove(pagId);
                    }
                }
            }
        });
    }

    /**
     * onFeedAvailable receives a cached ad during getFeedAd. handleFeedAdKeep receives a freshly
     * loaded ad, or null on failure, and returns true to stay registered for the next load.
     */
    public interface FeedCallback {
        void onFeedAvailable(TTFeedAd ad);

        boolean handleFeedAdKeep(TTFeedAd ad);
    }

    /**
     * Same contract as FeedCallback, for draw-feed ads.
     */
    public interface DrawFeedCallback {
        void onDrawAvailable(TTDrawFeedAd ad);

        boolean handleDrawAdKeep(TTDrawFeedAd ad);
    }

    /**
     * An id that was never marked reads as not loading.
     */
    public static boolean isLoading(String pagId) {
        if (loadingFlags == null) {
            return false;
        }
        return loadingFlags.get(pagId) == null ? false : loadingFlags.get(pagId);
    }

    /**
     * Feed and draw loads both write here under the same code id.
     */
    public static void setLoading(String pagId, boolean isLoading) {
        if (loadingFlags == null) {
            loadingFlags = new HashMap<>();
        }
        loadingFlags.put(pagId, isLoading);
    }
}
