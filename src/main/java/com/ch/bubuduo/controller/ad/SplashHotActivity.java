/*
 * Shows a full-screen splash ad over the running app and finishes itself once the ad ends or
 * cannot be shown. onInit binds the views, reads the configured splash ad from AdInfoProvider and
 * picks a loader by channel and type: channel 1 with type 1 goes through TTSplashLoader, and
 * channel 2 with type 6 goes through AdBuilder.showSplash. Any other pair, or no ad, finishes at
 * once. Each loader callback reports request, error, timeout, exposure, click, skip or timeover to
 * EventTracker under the page name. Every callback that ends the ad calls closeSplash. The adInfo
 * field is set before either loader starts and is read inside all their callbacks.
 */
package com.ch.bubuduo.controller.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.controller.BaseActivity;
import com.android.base.helper.download.DownloadHelper;
import com.android.base.helper.ViewInflater;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ch.bubuduo.R;
import com.ch.bubuduo.ad.AdBuilder;
import com.ch.bubuduo.download.AppDownloadListener;
import com.ch.bubuduo.ads.TTSplashLoader;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.remote.model.VmAdInfo;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashHotActivity extends BaseActivity {

    /**
     * Splash ad config read in onInit; it supplies posId and type to every tracking call made by
     * the loaders' callbacks.
     */
    private VmAdInfo adInfo;

    private FrameLayout splashContainer;
    private ImageView bottomBg;
    private TextView skipView;

    /**
     * Launches the activity from the given one; a null context starts nothing.
     */
    public static void start(Activity context) {
        if (context != null) {
            Intent intent = new Intent(context, SplashHotActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public int layoutId() {
        return R.layout.layout_splash;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Views are bound before any loader runs because the loaders' callbacks add to and show
        // these views.
        splashContainer = findView(R.id.layout_splash_container);
        bottomBg = findView(R.id.layout_splash_bottom_bg);
        skipView = findView(R.id.skip_view);

        adInfo = AdInfoProvider.getSplashAd();
        if (adInfo != null) {
            // Only these two channel/type pairs have a loader; any other pair, such as channel 1
            // with type 6, finishes right away.
            if (adInfo.channel == 1 && adInfo.type == 1) {
                loadTtSplashAd();
            } else if (adInfo.channel == 2 && adInfo.type == 6) {
                loadGdtSplashAd(adInfo.posId);
            } else {
                closeSplash();
            }
        } else {
            closeSplash();
        }
        // The page view is reported whichever branch ran, even after finish has already been
        // called.
        EventTracker.trackPage(getPageName());
    }

    @Override
    public int rootViewId() {
        return R.id.layout_splash_root;
    }

    /**
     * Single exit for every ad outcome; it only finishes the activity and opens no other screen.
     */
    private void closeSplash() {
        finish();
    }

    private void loadTtSplashAd() {
        EventTracker.trackAd(getPageName(), adInfo.posId, String.valueOf(adInfo.type), "request");

        // On error or timeout the activity closes without showing anything.
        TTSplashLoader.loadSplash(adInfo.posId, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                EventTracker.trackAd(getPageName(), adInfo.posId, String.valueOf(adInfo.type), "error");
                closeSplash();
            }

            @Override
            public void onTimeout() {
                EventTracker.trackAd(getPageName(), adInfo.posId, String.valueOf(adInfo.type), "timeout");
                closeSplash();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // The ad's view goes into the container, which is then shown while the static
                // bottom background is hidden, so the ad replaces the default splash look.
                splashContainer.addView(ttSplashAd.getSplashView());
                ViewInflater.show(splashContainer);
                ViewInflater.hide(bottomBg);
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                        EventTracker.trackAd(getPageName(), adInfo.posId, String.valueOf(adInfo.type), "click");

                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        EventTracker.trackAd(getPageName(), adInfo.posId, String.valueOf(adInfo.type), "exposure");
                    }

                    @Override
                    public void onAdSkip() {

                        EventTracker.trackAd(getPageName(), adInfo.posId, String.valueOf(adInfo.type), "skip");
                        closeSplash();

                    }

                    @Override
                    public void onAdTimeOver() {
                        EventTracker.trackAd(getPageName(), adInfo.posId, String.valueOf(adInfo.type), "timeover");
                        closeSplash();
                    }
                });
                //（仅下载类广告设置）下载监听
                if (ttSplashAd.getInteractionType() == 4) {
                    // The same listener instance is registered with DownloadHelper and with the
                    // ad, tagged with this page name, position id and type, and is kept in
                    // downloadListener.
                    downloadListener = new AppDownloadListener( getPageName(),adInfo.posId, String.valueOf(adInfo.type));
                    DownloadHelper.getInstance().addListener(downloadListener);
                    ttSplashAd.setDownloadListener(downloadListener);
                }
            }
        });
    }

    private void loadGdtSplashAd(String splashPosID) {
        // Unlike the TT path, the container and skip label are made visible before the request,
        // which is why onADPresent below has nothing to do.
        splashContainer.setVisibility(View.VISIBLE);
        skipView.setVisibility(View.VISIBLE);
        EventTracker.trackAd(getPageName(), adInfo.posId, String.valueOf(adInfo.type), "request");
        // AdBuilder is keyed by page name and ad type; the skip view is handed over with the
        // container, and 3000 is passed as the final argument.
        AdBuilder.create(getPageName(),adInfo.type).
                showSplash(this, splashContainer, skipView,
                        "YOUR_GDT_APP_ID", splashPosID,
                        new SplashADListener() {
                            @Override
                            public void onADDismissed() {
                                // Dismissal closes without a tracking call, so skip and time-over
                                // are not told apart on this path.
                                closeSplash();
                            }

                            @Override
                            public void onNoAD(AdError adError) {
                                EventTracker.trackAd(getPageName(), adInfo.posId, String.valueOf(adInfo.type), "error");
                                closeSplash();
                            }

                            @Override
                            public void onADPresent() {
                            }

                            @Override
                            public void onADClicked() {
                                EventTracker.trackAd(getPageName(), adInfo.posId, String.valueOf(adInfo.type), "click");
                            }

                            @Override
                            public void onADTick(long l) {
                                // onADTick gives the remaining milliseconds; rounding to whole
                                // seconds shows 2400 as 2 and 2500 as 3.
                                if (skipView != null) {
                                    skipView.setText(String.format("点击跳过 %d", Math.round(l / 1000f)));
                                }
                            }

                            @Override
                            public void onADExposure() {
                                EventTracker.trackAd(getPageName(), adInfo.posId, String.valueOf(adInfo.type), "exposure");
                            }
                        }, 3000);
    }


    /**
     * Set only when a loaded TT ad has interaction type 4; otherwise it stays null.
     */
    private AppDownloadListener downloadListener;

    /**
     * Constant page key for every tracking event and download listener created by this activity.
     */
    private String getPageName() {
        return "hotSplash";
    }
}
