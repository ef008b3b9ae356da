/*
 * Loads and shows ads from the GDT SDK (com.qq.e) in three formats: splash, native express and
 * reward video. Each builder carries a source label and index, which are attached to every
 * tracking event on the native express path. Optional callbacks are set through chained setters
 * before a load call. The SDK's listener methods then invoke them, skipping any that are null.
 * showSplash hands its listener straight to the SDK, so none of the builder's callbacks or
 * tracking apply to splash ads.
 */
package com.ch.bubuduo.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.base.util.BackListener;
import com.ch.bubuduo.config.stats.EventTracker;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class AdBuilder {

    /**
     * Run when a native express ad is closed; reward videos report their close through
     * rewardCloseListener instead.
     */
    private BackListener closeListener;
    private BackListener rewardCloseListener;
    /**
     * Shared by the native express and reward video paths, so one callback sees clicks from both.
     */
    private BackListener clickListener;
    // never assigned in this class
    private BackListener completeListener;
    /**
     * Run when a native express request returns no ad or a reward video reports an error.
     */
    private BackListener errorListener;

    private String source;
    /**
     * Held as text because tracking events take strings; the constructor turns 3 into "3".
     */
    private String sourceIndex;
    /**
     * Kept in a field so onADLoad can call showAD on the object whose loadAD started the request;
     * each loadRewardVideo call replaces it.
     */
    private RewardVideoAD rewardVideoAD;

    public AdBuilder(String source, int sourceIndex) {
        this.source = source;
        this.sourceIndex = sourceIndex + "";
    }

    /**
     * Static shortcut so setup can chain, as in create(source,
     * 2).setClickListener(l).setErrorListener(e).
     */
    public static AdBuilder create(String source, int sourceIndex) {
        return new AdBuilder(source, sourceIndex);
    }

    public AdBuilder setRewardCloseListener(BackListener rewardCloseListener) {
        this.rewardCloseListener = rewardCloseListener;
        return this;
    }

    public AdBuilder setErrorListener(BackListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public AdBuilder setClickListener(BackListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public AdBuilder setCloseCallback(BackListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    public void showSplash(final Activity activity,
                           final ViewGroup adContainer,
                           final View skipContainer,
                           final String appId,
                           final String posId,
                           SplashADListener listener, final int fetchDelay) {

        // fetchAndShowIn both requests the ad and shows it in adContainer, so no separate show
        // step follows.
        SplashAD splashAD = new SplashAD(activity, skipContainer, appId, posId, listener, fetchDelay);
        splashAD.fetchAndShowIn(adContainer);

    }

    public void loadNativeExpress(final ViewGroup adContainer, Context context, final String adId) {
        // "request" is sent before the SDK is asked, so request counts also include loads that
        // later end in "error".
        EventTracker.trackAdEvent(source, adId, sourceIndex, "request");
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_APP_ID", adId, new NativeExpressAD.NativeExpressADListener() {

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // The container is made visible only once an ad arrives; on no ad it keeps
                // whatever visibility it had.
                adContainer.setVisibility(View.VISIBLE);
                EventTracker.trackAdEvent(source, adId, sourceIndex, "loaded");

                // Removes an earlier ad so repeated loads into the same container leave only the
                // newest view.
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }

                // Only the first view in the list is used, and render is called before it is added
                // to the container.
                NativeExpressADView adView = list.get(0);
                adView.render();
                adContainer.addView(adView);
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                EventTracker.trackAdEvent(source, adId, sourceIndex, "exposure");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                EventTracker.trackAdEvent(source, adId, sourceIndex, "click");
                if (clickListener != null)
                    clickListener.back();
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                EventTracker.trackAdEvent(source, adId, sourceIndex, "close");
                if (closeListener != null)
                    closeListener.back();
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onNoAD(AdError adError) {
                // Render failures do nothing, so only onNoAD reaches errorListener on this path.
                EventTracker.trackAdEvent(source, adId, sourceIndex, "error");
                if (errorListener != null)
                    errorListener.back();
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });

        // Video creatives in the native express ad play muted when autoplay applies.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());

        nativeExpressAD.setVideoPlayPolicy(1);
        nativeExpressAD.loadAD(1);
    }

    /**
     * Sends no tracking events. The video is shown as soon as it loads. Only click, completion,
     * close and a failed load reach the listeners, and the other callbacks do nothing.
     */
    public void loadRewardVideo(Context context, final String adId) {
        // The listener reads the rewardVideoAD field when its callbacks fire, not a local copy, so
        // onADLoad shows whichever ad this builder created most recently.
        rewardVideoAD = new RewardVideoAD(context, "YOUR_GDT_APP_ID", adId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                rewardVideoAD.showAD();
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADShow() {

            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onReward() {

            }

            @Override
            public void onADClick() {
                if (clickListener != null)
                    clickListener.back();
            }

            @Override
            public void onVideoComplete() {
                if (completeListener != null)
                    completeListener.back();
            }

            @Override
            public void onADClose() {
                // Reward close uses rewardCloseListener, not the closeListener set through
                // setCloseCallback.
                if (rewardCloseListener != null)
                    rewardCloseListener.back();
            }

            @Override
            public void onError(AdError adError) {
                if (errorListener != null)
                    errorListener.back();
            }
        });
        // Loading is asynchronous; the video appears only when onADLoad runs.
        rewardVideoAD.loadAD();
    }

}
