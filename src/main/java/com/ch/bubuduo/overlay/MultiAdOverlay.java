/*
 * Shows a gold amount with a popup ad and a button that plays a reward ad, then reports to the
 * server and opens a GoldAdOverlay with the combined amount. The constructor builds and shows the
 * overlay. Binding wires the button, starts the light animation, loads the popup ad from
 * AdInfoProvider and starts a three-second countdown before the close button works. The button
 * path uses the adInfo passed in, not the popup ad: onAdTypeSelected picks a loader by its type,
 * and each loader's close callback leads to requestReward.
 */
package com.ch.bubuduo.overlay;

import android.animation.Animator;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.util.BackListener;
import com.android.base.util.StringUtils;
import com.android.base.controller.BaseController;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.ViewInflater;
import com.android.base.net.error.ApiException;
import com.android.base.view.OverlayFragment;
import com.ch.bubuduo.R;
import com.ch.bubuduo.ad.feed.FeedAdBuilder;
import com.ch.bubuduo.ad.AdBuilder;
import com.ch.bubuduo.anim.AnimationHelper;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.config.TimerUtils;
import com.ch.bubuduo.ads.AdLoader;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.remote.api.AdApi;
import com.ch.bubuduo.remote.model.VmAdInfo;
import com.ch.bubuduo.remote.model.VmResultInt;
import com.ch.bubuduo.remote.observer.BaseObserver;
import com.ch.bubuduo.view.FloatingAdView;

import java.text.MessageFormat;

public class MultiAdOverlay {
    private String adPosition = "";

    private BaseController controller;
    private int amount;

    private AdLoader adLoader;
    /**
     * Loader for the reward ad started from the button, kept apart from adLoader, which holds the
     * popup feed ad.
     */
    private AdLoader rewardAdLoader;
    private FloatingAdView adView;
    /**
     * Timer that delays enabling the close button; the ad error callbacks and the close handler
     * cancel it.
     */
    private CountDownTimer countDownTimer;

    private Animator animator;
    private OverlayFragment overlay;
    /**
     * Sets both the button label and which report call and GoldAdOverlay mode requestReward uses.
     */
    private boolean multiple = false;
    private BackListener closeListener;
    private BackListener closeListener2;
    private BackListener backListener;
    /**
     * Ad used by the button's reward path; its type selects the loader and its posName is reported
     * to the server.
     */
    private VmAdInfo adInfo;

    private String buttonText;

    /**
     * buildView runs here, so the overlay is shown before the constructor returns, and
     * setAdPosition called on the result only changes later reads of the field, such as tracking
     * and reward ad creation.
     */
    public MultiAdOverlay(BaseController controller, int amount, boolean multiple, String adPosition, @NonNull VmAdInfo adInfo) {
        this.controller = controller;
        this.amount = amount;
        this.adInfo = adInfo;
        this.multiple = multiple;
        this.adPosition = adPosition;

        buildView();
    }

    public static MultiAdOverlay create(BaseController controller, int amount, @NonNull VmAdInfo adInfo) {
        return new MultiAdOverlay(controller, amount, false, "", adInfo);
    }

    public static MultiAdOverlay create(BaseController controller, int amount, boolean multiple, @NonNull VmAdInfo adInfo) {
        return new MultiAdOverlay(controller, amount, multiple, "", adInfo);
    }

    /**
     * Shared by the multiplier button and, once enabled, the close button; the switch on view id
     * tells them apart.
     */
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.close: {
                // The optional second listener runs before the dismissal, while closeListener runs
                // from the overlay's close handler after it.
                if (closeListener2 != null) {
                    closeListener2.back();
                }
                OverlayFragment.dismiss(overlay);
                EventTracker.track(adPosition, "");
            }
            break;

            case R.id.multi_btn: {
                ToastUtils.show("");
                // The overlay stays open here; onAdTypeSelected dismisses it only for ad types 3,
                // 4 and 5.
                onAdTypeSelected();
                EventTracker.track(adPosition, "");
            }
            break;
        }
    }

    public MultiAdOverlay setAdPosition(String adPosition) {
        this.adPosition = adPosition;
        return this;
    }

    private void buildView() {
        overlay = OverlayFragment.newInstance(R.layout.overlay_gold_multi_ad)
                .setBackListener(new OverlayFragment.OnOverlayBackListener() {
                    @Override
                    public void back(OverlayFragment f, View v) {
                        ImageView topLightView = v.findViewById(R.id.top_light);
                        final TextView goldView = v.findViewById(R.id.gold);
                        final TextView closeView = v.findViewById(R.id.close);
                        final TextView multiButton = v.findViewById(R.id.multi_btn);
                        final TextView tipView = v.findViewById(R.id.tip);
                        final ViewGroup adContainer = v.findViewById(R.id.ad_container);
                        final ViewGroup adViewContainer = v.findViewById(R.id.image_container);

                        // The button works at once, while the close view waits for the countdown
                        // or an ad error.
                        multiButton.setOnClickListener(clickListener);

                        animator = AnimationHelper.startRotation(topLightView);

                        if (StringUtils.isNotEmpty(buttonText)) {
                            multiButton.setText(buttonText);
                        }
                        // Checked after buttonText so that in multiple mode this label wins and
                        // the tip is hidden.
                        if (multiple) {
                            multiButton.setText("");
                            ViewInflater.hide(tipView);
                        }
                        goldView.setText(MessageFormat.format("", amount));

                        // Popup ad branches run in order: channel 1 with type 2, then channel 2
                        // with type 7, then type 9 on any channel; on null or any other pair no ad
                        // loads, but the countdown still starts.
                        VmAdInfo info = AdInfoProvider.getPopupAd();
                        if (info != null) {
                            if (info.channel == 1 && info.type == 2) {
                                // This path sets an error callback but no close callback, so
                                // nothing in this file dismisses the overlay from this ad.
                                adLoader = AdLoader.create(controller, info.posId, info.type, adPosition)
                                        .setErrorCallback(()->enableClose3(closeView))
                                        .showFeed(adContainer, new BackListener() {
                                            @Override
                                            public void back() {
                                                adView = new FloatingAdView();
                                                adView.attach(adViewContainer);
                                                adView.start();
                                            }
                                        });
                            } else if (info.channel == 2 && info.type == 7) {
                                AdBuilder.create(adPosition, info.type)
                                        .setCloseCallback(()->closeOverlay2(f))
                                        .setErrorListener(()->enableClose2(closeView))
                                        .loadNativeExpress(adContainer, controller.getContext(), info.posId);
                            } else if (info.type == 9) {
                                new FeedAdBuilder(controller, info.posId, info.getTypeText(), adPosition)
                                        .into(adContainer)
                                        .setShowListener(new BackListener() {
                                            @Override
                                            public void back() {
                                                adView = new FloatingAdView();
                                                adView.attach(adViewContainer);
                                                adView.start();
                                            }
                                        })
                                        .setCloseCallback(()-> closeOverlay(f))
                                        .setFailListener(()->enableClose(closeView))
                                        .load();
                            }
                        }


                        // Runs whether or not an ad was requested, so the close button stays
                        // locked for the first seconds unless an ad error unlocks it sooner.
                        startCountdown(closeView);
                    }
                    // Each error path stops the countdown first, so no later tick overwrites the
                    // text, then makes close clickable at once.
                    private void enableClose3(TextView textView) {
                        TimerUtils.cancelTimer(countDownTimer);
                        textView.setText("");
                        textView.setOnClickListener(clickListener);
                    }
                    private void closeOverlay2(OverlayFragment f) {
                        OverlayFragment.dismiss(f);
                    }
                    private void enableClose2(TextView textView) {
                        TimerUtils.cancelTimer(countDownTimer);
                        textView.setText("");
                        textView.setOnClickListener(clickListener);
                    }
                    private void closeOverlay(OverlayFragment f) {
                        OverlayFragment.dismiss(f);
                    }
                    private void enableClose(TextView textView) {
                        TimerUtils.cancelTimer(countDownTimer);
                        textView.setText("");
                        textView.setOnClickListener(clickListener);
                    }
                    /**
                     * 开启倒计时，结束后关闭按钮可点击
                     */
                    private void startCountdown(TextView countdownText) {
                        // 3100 ms with 1000 ms ticks: the first tick sees about 3100 and shows 3,
                        // and later ticks near 2100 and 1100 show 2 and 1. The extra 100 ms keeps
                        // integer division from opening on 2 when the first tick lands just under
                        // 3000.
                        countDownTimer = new CountDownTimer(3100L, 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                countdownText.setText(String.valueOf(millisUntilFinished / 1000));
                            }

                            @Override
                            public void onFinish() {
                                countdownText.setText("");
                                // The close view gets a click listener only here or in one of the
                                // error paths.
                                countdownText.setOnClickListener(MultiAdOverlay.this.clickListener);
                            }
                        };
                        countDownTimer.start();
                    }
                })
                .setDismissOnBack(false)
                .setCloseListener(new BackListener() {
                    @Override
                    public void back() {
                        // Teardown stops the animation and the countdown, hides and drops the
                        // floating ad view if any, then calls closeListener if set.
                        AnimationHelper.cancelAll(animator);
                        TimerUtils.cancelTimer(countDownTimer);
                        if (adView != null) {
                            adView.hide();
                            adView = null;
                        }
                        if (closeListener != null) {
                            closeListener.back();
                        }
                    }
                })
                .show(controller.getActivity());
    }

    /**
     * Field initializers run before the constructor body, so this is already set when buildView
     * wires it to the button.
     */
    View.OnClickListener clickListener = this::onButtonClick;

    /**
     * Type 3 uses showAd, type 4 loadRewardVideo and type 5 loadFullScreenVideo. For each, the
     * overlay is dismissed right after the loader starts, and the reward request waits for the
     * ad's close callback. Any other type shows a toast and leaves the overlay open.
     */
    private void onAdTypeSelected() {
        switch (adInfo.type) {
            case 3: {
                loadType3();
                OverlayFragment.dismiss(overlay);
            }
            break;

            case 4: {
                loadType4();
                OverlayFragment.dismiss(overlay);
            }
            break;

            case 5: {
                loadType5();
                OverlayFragment.dismiss(overlay);
            }
            break;

            default: {
                ToastUtils.show("");
            }
            break;
        }
    }

    public void loadType3() {
        rewardAdLoader = AdLoader.create(controller, adInfo.posId, adInfo.type, adPosition)
                .setCloseCallback(this::onType3Finish)
                .showAd();
    }

    private void onType3Finish() {
        requestReward();
    }

    public void loadType4() {
        rewardAdLoader = AdLoader.create(controller, adInfo.posId, adInfo.type, adPosition)
                .setCloseCallback(this::onType4Finish)
                .loadRewardVideo();
    }

    private void onType4Finish() {
        requestReward();
    }

    /**
     * Only type 5 sets an error callback, which shows a toast.
     */
    public void loadType5() {
        rewardAdLoader = AdLoader.create(controller, adInfo.posId, adInfo.type, adPosition)
                .setCloseCallback(this::onType5Finish)
                .setErrorCallback(()->showToast())
                .loadFullScreenVideo();
    }

    private void onType5Finish() {
        requestReward();
    }

    private static void showToast() {
        ToastUtils.show("");
    }

    /**
     * Entered only from a reward ad's close callback. With multiple set, it calls reportAdShown
     * with the ad's posName and opens GoldAdOverlay in MODE_WIN. Otherwise it calls reportAdAward
     * with posName and amount and opens MODE_MULTIPLE.
     */
    private void requestReward() {
        OverlayFragment.dismiss(overlay);

        if (multiple) {
            AdApi.getInstance().reportAdShown(adInfo.posName)
                    .subscribe(new BaseObserver<VmResultInt>(null) {
                        @Override
                        public void onSuccess(VmResultInt t) {
                            if (backListener != null) {
                                backListener.back();
                            }

                            // The shown total adds the server's result to the amount: for amount
                            // 50 and t.result 50, the new overlay shows 100.
                            GoldAdOverlay.create(controller, t.result + amount, GoldAdOverlay.MODE_WIN);
                        }

                        @Override
                        public void handleError(ApiException e) {
                            // The base handler runs before the toast; on error no GoldAdOverlay
                            // opens and backListener is not called.
                            super.handleError(e);
                            ToastUtils.show("");
                        }
                    });
        } else {
            AdApi.getInstance().reportAdAward(adInfo.posName, amount)
                    .subscribe(new BaseObserver<VmResultInt>(null) {
                        @Override
                        public void onSuccess(VmResultInt t) {
                            if (backListener != null) {
                                backListener.back();
                            }

                            GoldAdOverlay.create(controller, t.result + amount, GoldAdOverlay.MODE_MULTIPLE);
                        }

                        @Override
                        public void handleError(ApiException e) {
                            super.handleError(e);
                            ToastUtils.show("");
                        }
                    });
        }
    }
}
