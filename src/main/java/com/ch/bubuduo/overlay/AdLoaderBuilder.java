/*
 * Picks an ad loading route from adInfo.type and, once that ad is closed, either reports the
 * reward to the server and shows a gold overlay or only hands control back to the caller's close
 * callback. The constructor fixes the controller, ad info, reward count and autoRequest. posTag
 * has to be set before load(), because each load method passes it when the ad is created. All four
 * supported types send their close event into requestReward, so they share one reward path.
 */
package com.ch.bubuduo.overlay;

import android.support.annotation.NonNull;

import com.android.base.controller.BaseController;
import com.android.base.util.BackListener;
import com.android.base.helper.ToastUtils;
import com.android.base.net.error.ApiException;
import com.ch.bubuduo.ad.AdBuilder;
import com.ch.bubuduo.ads.AdLoader;
import com.ch.bubuduo.remote.api.AdApi;
import com.ch.bubuduo.remote.model.VmAdInfo;
import com.ch.bubuduo.remote.model.VmResultInt;
import com.ch.bubuduo.remote.observer.BaseObserver;

/**
 * 广告加载Builder类
 */
public class AdLoaderBuilder {
    /**
     * 广告位标识
     */
    private String posTag = "";
    /**
     * 广告信息
     */
    private VmAdInfo adInfo;
    /**
     * Used to create every AdLoader, to get the Context for the type 8 route and to host the gold
     * overlay after a successful report.
     */
    private BaseController controller;
    /**
     * 奖励数量
     */
    private int rewardCount;
    /**
     * 是否自动去拉取金币数量。默认为true
     * 如果不拉取，则在广告播放完成之后把广告关闭的回调返回
     */
    boolean autoRequest = true;
    /**
     * 广告关闭回调
     */
    private BackListener closeCallback;
    /**
     * 广告加载类
     */
    private AdLoader adLoader;

    /**
     * autoRequest given here replaces the field's default of true. adInfo must not be null, since
     * load() reads adInfo.type at once.
     */
    public AdLoaderBuilder(BaseController controller,
                           @NonNull VmAdInfo adInfo,
                           int rewardCount,
                           boolean autoRequest) {
        this.controller = controller;
        this.adInfo = adInfo;
        this.rewardCount = rewardCount;
        this.autoRequest = autoRequest;
    }

    /**
     * Stays an empty string unless set. It only has an effect when called before load().
     */
    public AdLoaderBuilder setPosTag(String posTag) {
        this.posTag = posTag;
        return this;
    }

    public AdLoaderBuilder setCloseCallback(BackListener callback) {
        this.closeCallback = callback;
        return this;
    }

    /**
     * Type 3 shows a normal ad, 4 a reward video, 5 a full screen video and 8 a reward video
     * through AdBuilder. Any other type only shows a toast, so no ad appears and neither reward
     * nor callback ever follows. Returns this so load() can end a builder chain.
     */
    public AdLoaderBuilder load() {
        switch (adInfo.type) {
            case 3:
                loadType3();
                break;
            case 4:
                loadType4();
                break;
            case 5:
                loadType5();
                break;
            case 8:
                loadGdtRewardVideo();
                break;
            default:
                ToastUtils.show("");
                break;
        }
        return this;
    }

    /**
     * The created loader is kept in adLoader. Closing the ad is what triggers the reward step.
     */
    public void loadType3() {
        adLoader = AdLoader.create(controller, adInfo.posId, adInfo.type, posTag)
                .setCloseCallback(() -> onType3Finish())
                .showAd();
    }

    private void onType3Finish() {
        requestReward();
    }

    /**
     * Same as type 3, but plays a reward video. No error callback is set, so a failed load never
     * reaches requestReward.
     */
    public void loadType4() {
        adLoader = AdLoader.create(controller, adInfo.posId, adInfo.type, posTag)
                .setCloseCallback(() -> onType4Finish())
                .loadRewardVideo();
    }

    private void onType4Finish() {
        requestReward();
    }

    /**
     * A load error only shows a toast. The reward step and closeCallback run only on close.
     */
    public void loadType5() {
        adLoader = AdLoader.create(controller, adInfo.posId, adInfo.type, posTag)
                .setCloseCallback(() -> onType5Finish())
                .setErrorCallback(() -> ToastUtils.show(""))
                .loadFullScreenVideo();
    }

    private void onType5Finish() {
        requestReward();
    }

    /**
     * Uses AdBuilder instead of AdLoader, so adLoader is left unassigned on this route. The reward
     * close listener starts the reward step.
     */
    public void loadGdtRewardVideo() {
        AdBuilder.create(posTag, adInfo.type)
                .setRewardCloseListener(new BackListener() {
                    @Override
                    public void back() {
                        requestReward();
                    }
                })
                .loadRewardVideo(controller.getContext(), adInfo.posId);
    }

    /**
     * With autoRequest on, reports posName and rewardCount and, on success, opens GoldAdOverlay
     * with rewardCount; closeCallback is not called in this branch. With autoRequest off, only
     * closeCallback runs, and nothing happens if it was never set.
     */
    private void requestReward() {
        if (autoRequest) {
            AdApi.getInstance().reportAdAward(adInfo.posName, rewardCount)
                    .subscribe(new BaseObserver<VmResultInt>(null) {
                        @Override
                        public void onSuccess(VmResultInt vri) {
                            GoldAdOverlay.create(controller, rewardCount);
                        }

                        @Override
                        public void handleError(ApiException e) {
                            // Only the base error handling runs, so no gold overlay appears when
                            // the report fails.
                            super.handleError(e);
                        }
                    });
        } else {
            if (closeCallback != null) {
                closeCallback.back();
            }
        }
    }
}
