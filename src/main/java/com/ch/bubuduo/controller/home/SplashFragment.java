/*
 * Startup screen that shows a splash ad, then opens the home screen for a signed-in user or the
 * login screen otherwise. initViews reads the splash ad config and routes channel 1 with type 1 to
 * TTSplashLoader and channel 2 with type 6 to AdBuilder.showSplash. Any other pair, or no ad,
 * navigates after 800 ms. Every ad outcome that ends the splash calls navigateNext, and all ad
 * events are tracked under the key splash. navigateAfterDelay is the one place that picks the next
 * screen and closes this fragment.
 */
package com.ch.bubuduo.controller.home;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.util.StringUtils;
import com.android.base.helper.download.DownloadHelper;
import com.android.base.helper.ViewInflater;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ch.bubuduo.R;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.ad.AdBuilder;
import com.ch.bubuduo.download.AppDownloadListener;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.ads.TTSplashLoader;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.controller.login.LoginController;
import com.ch.bubuduo.remote.model.VmAdInfo;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashFragment extends HomeTabController {

    /**
     * Read in initViews before either loader starts; every callback takes posId and type from it.
     */
    private VmAdInfo adInfo;

    private FrameLayout splashContainer;
    private ImageView bottomBg;
    private TextView skipView;
    /**
     * Set only when a loaded TT ad has interaction type 4; otherwise it stays null.
     */
    private AppDownloadListener downloadListener;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_splash;
    }

    @Override
    public void initViews() {
        super.initViews();
        splashContainer = findView(R.id.layout_splash_container);
        bottomBg = findView(R.id.layout_splash_bottom_bg);
        adInfo = AdInfoProvider.getSplashAd();
        skipView = findView(R.id.skip_view);
        if (adInfo != null) {
            if (adInfo.channel == 1 && adInfo.type == 1) {
                loadTtSplashAd();
            } else if (adInfo.channel == 2 && adInfo.type == 6) {
                loadGdtSplashAd(adInfo.posId);
            } else {
                // With no usable ad, the 800 ms delay leaves the splash layout on screen before
                // moving on.
                navigateAfterDelay(800);
            }
        } else {
            navigateAfterDelay(800);
        }
        // Reported on every start, whether or not an ad is requested.
        EventTracker.trackPage("启动图");
    }

    private void navigateAfterDelay(long delayMillis) {
        // new Handler() binds to the calling thread's Looper, and the Runnable runs on that thread
        // after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A non-empty access key counts as signed in; in both branches the next screen is
                // opened before this fragment closes.
                if (StringUtils.isNotEmpty(App.getUserStore().getAccessKey())) {
                    open(HomeController.newInstance());
                    close();
                } else {
                    open(LoginController.create(false));
                    close();
                }
            }
        }, delayMillis);
    }

    /**
     * A zero delay still posts the Runnable, so navigation runs after the current ad callback
     * returns rather than inside it.
     */
    private void navigateNext() {
        navigateAfterDelay(0);
    }

    private void loadTtSplashAd() {
        EventTracker.trackAd("splash", adInfo.posId, String.valueOf(adInfo.type), "request");

        TTSplashLoader.loadSplash(adInfo.posId, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                EventTracker.trackAd("splash", adInfo.posId, String.valueOf(adInfo.type), "error");
                navigateNext();
            }

            @Override
            public void onTimeout() {
                EventTracker.trackAd("splash", adInfo.posId, String.valueOf(adInfo.type), "timeout");
                navigateNext();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // The ad view replaces the static look: the container is shown and the bottom
                // background hidden.
                splashContainer.addView(ttSplashAd.getSplashView());
                ViewInflater.show(splashContainer);
                ViewInflater.hide(bottomBg);
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                        EventTracker.trackAd("splash", adInfo.posId, String.valueOf(adInfo.type), "click");

                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        EventTracker.trackAd("splash", adInfo.posId, String.valueOf(adInfo.type), "exposure");
                    }

                    @Override
                    public void onAdSkip() {

                        EventTracker.trackAd("splash", adInfo.posId, String.valueOf(adInfo.type), "skip");
                        navigateNext();

                    }

                    @Override
                    public void onAdTimeOver() {
                        EventTracker.trackAd("splash", adInfo.posId, String.valueOf(adInfo.type), "timeover");
                        navigateNext();
                    }
                });
                //（仅下载类广告设置）下载监听
                if (ttSplashAd.getInteractionType() == 4) {
                    // The same listener is registered with DownloadHelper and with the ad, tagged
                    // with the splash key, position id and type.
                    downloadListener = new AppDownloadListener("splash", adInfo.posId, String.valueOf(adInfo.type));
                    DownloadHelper.getInstance().addListener(downloadListener);
                    ttSplashAd.setDownloadListener(downloadListener);
                }
            }
        });
    }

    /**
     * The container and skip label are left as the layout sets them until onADPresent shows them,
     * so they appear only once the ad is presented.
     */
    private void loadGdtSplashAd(String splashPosID) {
        EventTracker.trackAd("splash", adInfo.posId, String.valueOf(adInfo.type), "request");
        AdBuilder.create("splash",adInfo.type).
                showSplash(getActivity(), splashContainer, skipView, 
                        "YOUR_GDT_APP_ID", splashPosID, 
                        new SplashADListener() {
                            @Override
                            public void onADDismissed() {
                                // Dismissal moves on without a tracking call.
                                navigateNext();
                            }

                            @Override
                            public void onNoAD(AdError adError) {
                                EventTracker.trackAd("splash", adInfo.posId, String.valueOf(adInfo.type), "error");
                                navigateNext();
                            }

                            @Override
                            public void onADPresent() {
                                ViewInflater.show(splashContainer, skipView);
                            }

                            @Override
                            public void onADClicked() {
                                EventTracker.trackAd("splash", adInfo.posId, String.valueOf(adInfo.type), "click");
                            }

                            @Override
                            public void onADTick(long l) {
                                if (skipView != null) {
                                    // The tick carries the remaining milliseconds; rounding shows
                                    // 2400 as 2 and 2500 as 3.
                                    skipView.setText(String.format("点击跳过 %d", Math.round(l / 1000f)));
                                }
                            }

                            @Override
                            public void onADExposure() {
                                EventTracker.trackAd("splash", adInfo.posId, String.valueOf(adInfo.type), "exposure");
                            }
                        }, 3000);
    }
}
