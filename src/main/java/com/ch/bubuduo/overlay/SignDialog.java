/*
 * Shows the sign-in reward popup as soon as it is constructed, with a rotating light, the gold
 * text, a multiply button shown only when a reward ad is given, a popup feed ad and a close button
 * that becomes usable only after a countdown or a feed ad error. Pressing the multiply button
 * starts a reward ad of type 3, 4 or 5 and dismisses the popup. When that ad is closed,
 * requestReward reports goldAmount, runs resultCallback and opens a gold overlay with the server
 * result added to goldAmount. Closing the overlay stops the light animation and runs
 * closeCallback.
 */
package com.ch.bubuduo.overlay;

import android.animation.Animator;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.controller.BaseController;
import com.android.base.util.BackListener;
import com.android.base.util.StringUtils;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.ViewInflater;
import com.android.base.net.error.ApiException;
import com.android.base.view.OverlayFragment;
import com.ch.bubuduo.R;
import com.ch.bubuduo.ad.feed.FeedAdBuilder;
import com.ch.bubuduo.ad.AdBuilder;
import com.ch.bubuduo.anim.AnimationHelper;
import com.ch.bubuduo.config.TimerUtils;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.ads.AdLoader;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.remote.api.AdApi;
import com.ch.bubuduo.remote.model.VmAdInfo;
import com.ch.bubuduo.remote.model.VmResultInt;
import com.ch.bubuduo.remote.observer.BaseObserver;

public class SignDialog {
    /**
     * Passed to every ad created here and used as the scene for event tracking; stays empty unless
     * set.
     */
    private String sceneTag = "";
    /**
     * Assigned in showOverlay and used by every dismiss call, including those from ad callbacks.
     */
    private OverlayFragment overlay;
    /**
     * 广告获得金币
     */
    private int goldAmount;
    /**
     * 广告返回收益倍数
     */
    private int multiple;
    /**
     * 计时器
     */
    private CountDownTimer countDownTimer;
    /**
     * Hosts the overlay and all ads and supplies the Context for AdBuilder routes.
     */
    private BaseController controller;
    /**
     * 关闭监听，点击X号回调的
     */
    private BackListener closeListener;
    /**
     * 按钮上显示的文本
     */
    private String buttonText;
    /**
     * Reward ad behind the multiply button. When null, the button is not made visible by this code
     * and handleRewardType does nothing.
     */
    private VmAdInfo adInfo;
    /**
     * 看广告获得的结果
     */
    private BackListener resultCallback;
    /**
     * Started when the view is built and cancelled by the overlay's close listener.
     */
    private Animator lightAnimator;
    /**
     * 弹窗关闭时的回调
     */
    private BackListener closeCallback;
    /**
     * Loader for the feed ad shown inside the popup.
     */
    private AdLoader taskAd;
    /**
     * Loader for the reward ad started from the multiply button.
     */
    private AdLoader rewardAd;

    /**
     * One listener serves both the close and the multiply buttons; onViewClick tells them apart by
     * view id.
     */
    View.OnClickListener clickListener = this::onViewClick;

    /**
     * The overlay is shown from here, so anything its view callback needs at build time must
     * already be set by these arguments.
     */
    public SignDialog(BaseController controller, int goldAmount, int multiple, VmAdInfo adInfo) {
        this.controller = controller;
        this.goldAmount = goldAmount;
        this.multiple = multiple;
        this.adInfo = adInfo;
        showOverlay();
    }

    /**
     * Close runs closeListener, dismisses the popup and logs an event. Multiply shows a toast,
     * starts the reward ad through handleRewardType and logs an event.
     */
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                if (closeListener != null) {
                    closeListener.back();
                }
                OverlayFragment.dismiss(overlay);
                EventTracker.onEvent(sceneTag, "");
                break;
            case R.id.multi_btn:
                ToastUtils.show("");
                handleRewardType();
                EventTracker.onEvent(sceneTag, "");
                break;
        }
    }

    /**
     * Builds the overlay from overlay_sign. The back listener fills the view once it exists, back
     * press does not dismiss it, and the close listener cleans up.
     */
    private void showOverlay() {
        overlay = OverlayFragment
                .newInstance(R.layout.overlay_sign)
                .setBackListener(new OverlayFragment.OnOverlayBackListener() {

                    @Override
                    public void back(OverlayFragment overlay, View view) {
                        ImageView topLight = view.findViewById(R.id.top_light);
                        TextView goldView = view.findViewById(R.id.gold);
                        TextView closeView = view.findViewById(R.id.close);
                        TextView multiView = view.findViewById(R.id.multi_btn);
                        TextView tipView = view.findViewById(R.id.tip);
                        ViewGroup adContainer = view.findViewById(R.id.ad_container);
                        // Only the multiply button is wired here. The close view gets its listener
                        // later, from the countdown or from a feed ad error.
                        multiView.setOnClickListener(clickListener);
                        lightAnimator = AnimationHelper.startRotation(topLight);

                        if (adInfo != null) {
                            ViewInflater.show(multiView, tipView);
                        }
                        //设置按钮的文本
                        if (StringUtils.isNotEmpty(buttonText)) {
                            multiView.setText(buttonText);
                        }
                        // The multiplier and gold amount are joined into one HTML string for the
                        // gold view.
                        goldView.setText(Html.fromHtml("" + multiple + "" + goldAmount + ""));

                        // This local shadows the field: it is the popup feed ad, not the reward ad
                        // behind the multiply button.
                        VmAdInfo adInfo = AdInfoProvider.getPopupAd();
                        if (adInfo != null) {
                            // Channel 1 with type 2 uses AdLoader, channel 2 with type 7 uses
                            // AdBuilder native express, and type 9 uses FeedAdBuilder whatever the
                            // channel. Any other combination leaves the container empty. On every
                            // route a click on the ad dismisses the popup, and a failure unlocks
                            // the close button early.
                            if (adInfo.channel == 1 && adInfo.type == 2) {
                                taskAd = AdLoader.create(controller, adInfo.posId, adInfo.type, sceneTag)
                                        .setClickCallback(() -> {
                                            OverlayFragment.dismiss(overlay);
                                        })
                                        .setErrorCallback(() -> {
                                            resetButton(closeView);
                                        })
                                        .showFeed(adContainer);
                            } else if (adInfo.channel == 2 && adInfo.type == 7) {
                                AdBuilder.create(sceneTag, adInfo.type).setClickListener(() -> {
                                    OverlayFragment.dismiss(overlay);
                                }).setErrorListener(() -> {
                                    resetButton(closeView);
                                }).loadNativeExpress(adContainer, controller.getContext(), adInfo.posId);
                            } else if (adInfo.type == 9) {
                                new FeedAdBuilder(controller, adInfo.posId, adInfo.getTypeText(), sceneTag)
                                        .into(adContainer)
                                        .setClickListener(() -> OverlayFragment.dismiss(overlay))
                                        .setFailListener(() -> resetButton(closeView))
                                        .load();
                            }

                        }
                        // The countdown starts whether or not a feed ad was loaded.
                        startCountdown(closeView);
                    }

                    // The timer is cancelled first so that a later tick or onFinish cannot
                    // overwrite the text; the close button is then made clickable at once.
                    private void resetButton(TextView textView) {
                        TimerUtils.cancelTimer(countDownTimer);
                        textView.setText("");
                        textView.setOnClickListener(clickListener);
                    }

                    private void startCountdown(TextView textView) {
                        // With 3100 ms and 1000 ms steps, ticks show 3100/1000 = 3, then about
                        // 2100/1000 = 2 and 1100/1000 = 1. The extra 100 ms is what lets the first
                        // tick read 3 rather than 2. onFinish then makes the close button
                        // clickable.
                        countDownTimer = new CountDownTimer(3100, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                            }

                            @Override
                            public void onFinish() {
                                textView.setText("");
                                textView.setOnClickListener(clickListener);
                            }
                        };
                        countDownTimer.start();

                    }

                })
                .setDismissOnBack(false)
                .setCloseListener(new BackListener() {
                    @Override
                    public void back() {
                        // Stops the light rotation started when the view was built, then passes
                        // the close on to the caller.
                        AnimationHelper.cancelAll(lightAnimator);
                        if (closeCallback != null) {
                            closeCallback.back();
                        }
                    }
                })
                .show(controller.getHostActivity());
    }

    /**
     * Returns silently when there is no reward ad. Types 3, 4 and 5 start their ad and then
     * dismiss the popup right away. Any other type only shows a toast and the popup stays open.
     */
    private void handleRewardType() {
        if (adInfo == null) {
            return;
        }
        switch (adInfo.type) {
            case 3:
                showNormalAd();
                OverlayFragment.dismiss(overlay);
                break;
            case 4:
                showVideoAd();
                OverlayFragment.dismiss(overlay);
                break;
            case 5:
                showFullAd();
                OverlayFragment.dismiss(overlay);
                break;
            default:
                ToastUtils.show("");
                break;
        }
    }

    /**
     * 点击之后，回调给弹窗处理显示结果
     */
    public void showNormalAd() {
        // Closing the ad leads to requestReward.
        rewardAd = AdLoader.create(controller, adInfo.posId, adInfo.type, sceneTag)
                .setCloseCallback(() -> onType3Finish())
                .showAd();
    }

    private void onType3Finish() {
        requestReward();
    }

    /**
     * 点击之后，回调给弹窗处理显示结果
     */
    public void showVideoAd() {
        // Reward video. No error callback is set, so a failed load shows nothing and grants
        // nothing.
        rewardAd = AdLoader.create(controller, adInfo.posId, adInfo.type, sceneTag)
                .setCloseCallback(() -> onType4Finish())
                .loadRewardVideo();
    }

    private void onType4Finish() {
        requestReward();
    }

    public void showFullAd() {
        // A load error only shows a toast. The reward is requested only when the ad is closed.
        rewardAd = AdLoader.create(controller, adInfo.posId, adInfo.type, sceneTag)
                .setCloseCallback(() -> onType5Finish())
                .setErrorCallback(() -> ToastUtils.show(""))
                .loadFullScreenVideo();
    }

    private void onType5Finish() {
        requestReward();
    }

    private void requestReward() {
        // The popup is dismissed again before reporting, in case it is still showing.
        OverlayFragment.dismiss(overlay);
        // Reports the reward ad's posName with goldAmount, not the multiplied value.
        AdApi.getInstance().reportAdAward(adInfo.posName, goldAmount)
                .subscribe(new BaseObserver<VmResultInt>(null) {
                    @Override
                    public void onSuccess(VmResultInt vri) {
                        // resultCallback runs before the gold overlay opens. The overlay shows the
                        // server result plus goldAmount, for example 20 + 10 = 30.
                        if (resultCallback != null) {
                            resultCallback.back();
                        }
                        //请求成功之后，弹出金币弹窗
                        GoldAdOverlay.create(controller, vri.result + goldAmount, GoldAdOverlay.MODE_MULTIPLE);
                    }

                    @Override
                    public void handleError(ApiException e) {
                        // After the base error handling, an extra toast is shown. resultCallback
                        // is not called and no gold overlay appears.
                        super.handleError(e);
                        ToastUtils.show("");
                    }
                });
    }

}
