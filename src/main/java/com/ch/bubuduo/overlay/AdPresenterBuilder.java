/*
 * Loads and shows an ad chosen by adInfo.type and reports only whether it finished or failed,
 * through optional success and fail callbacks, with no reward request of its own. Every route maps
 * the ad's close event to onSuccess and its error event to onFail, which shows a toast before
 * calling failCallback. posTag is fixed at construction, so it is available before load() runs.
 */
package com.ch.bubuduo.overlay;

import android.support.annotation.NonNull;

import com.android.base.controller.BaseController;
import com.android.base.util.BackListener;
import com.android.base.helper.ToastUtils;
import com.ch.bubuduo.ad.AdBuilder;
import com.ch.bubuduo.ads.AdLoader;
import com.ch.bubuduo.remote.model.VmAdInfo;

/**
 * 广告加载Builder类
 */
public class
AdPresenterBuilder {
    /**
     * 广告位标识
     */
    private String posTag;
    /**
     * 广告信息
     */
    private VmAdInfo adInfo;
    /**
     * Supplies the AdLoader host and, for type 8, the Context.
     */
    private BaseController controller;
    /**
     * 广告成功与失败回调
     */
    private BackListener successCallback, failCallback;
    /**
     * 广告加载类
     */
    private AdLoader adLoader;

    /**
     * All three arguments are needed by load(): adInfo for the type switch, posTag and controller
     * for ad creation.
     */
    public AdPresenterBuilder(@NonNull BaseController controller, @NonNull VmAdInfo adInfo, @NonNull String posTag) {
        this.controller = controller;
        this.adInfo = adInfo;
        this.posTag = posTag;
    }

    /**
     * Called when the ad is closed, on every supported type.
     */
    public AdPresenterBuilder setSuccessCallback(BackListener callback) {
        this.successCallback = callback;
        return this;
    }

    /**
     * Called after the failure toast, on every supported type.
     */
    public AdPresenterBuilder setFailCallback(BackListener callback) {
        this.failCallback = callback;
        return this;
    }

    /**
     * Types 3, 4, 5 and 8 are supported. Any other type only shows a toast and calls neither
     * callback, so a caller waiting on them gets no answer.
     */
    public AdPresenterBuilder load() {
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
     * The loader is stored in adLoader. Close counts as success and error as failure.
     */
    public void loadType3() {
        adLoader = AdLoader.create(controller, adInfo.posId, adInfo.type, posTag)
                .setCloseCallback(() -> onSuccess())
                .setErrorCallback(() -> onFail())
                .showAd();
    }

    public void loadType4() {
        adLoader = AdLoader.create(controller, adInfo.posId, adInfo.type, posTag)
                .setCloseCallback(() -> onSuccess())
                .setErrorCallback(() -> onFail())
                .loadRewardVideo();
    }


    public void loadType5() {
        adLoader = AdLoader.create(controller, adInfo.posId, adInfo.type, posTag)
                .setCloseCallback(() -> onSuccess())
                .setErrorCallback(() -> onFail())
                .loadFullScreenVideo();
    }

    /**
     * Goes through AdBuilder, so adLoader stays unassigned. The reward close listener counts as
     * success.
     */
    public void loadGdtRewardVideo() {
        AdBuilder.create(posTag, adInfo.type)
                .setRewardCloseListener(() -> onSuccess())
                .setErrorListener(() -> onFail())
                .loadRewardVideo(controller.getContext(), adInfo.posId);
    }

    /**
     * The toast is shown even when no failCallback is set.
     */
    private void onFail() {
        ToastUtils.show("");
        if (failCallback != null) {
            failCallback.back();
        }
    }

    /**
     * Does nothing if no success callback was set.
     */
    private void onSuccess() {
        if (successCallback != null) {
            successCallback.back();
        }
    }
}
