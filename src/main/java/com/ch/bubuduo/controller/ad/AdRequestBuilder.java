/*
 * create stores the tag and code id, and the optional setters attach callbacks. initViews, which
 * runs when the page is shown, logs a request and asks TTSplashLoader for a splash ad. Errors and
 * timeouts go through fail, while skip, time-over and back go straight to finish. The finished
 * flag is shared by all these paths, so the task listener gets at most one result and a load that
 * arrives after the page has ended is ignored.
 */
package com.ch.bubuduo.controller.ad;

import android.view.View;
import android.view.ViewGroup;

import com.android.base.controller.AdTask;
import com.android.base.controller.BaseController;
import com.android.base.util.BackListener;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ch.bubuduo.R;
import com.ch.bubuduo.ads.TTSplashLoader;
import com.ch.bubuduo.config.stats.EventTracker;

/**
 * A full-page ad task for one TT code id: the page loads a full-screen ad and closes itself when
 * the ad ends, telling the task listener whether it was watched through (it ran out its time) or
 * not (skipped, failed to load, or left with back). A failed load also runs the error callback.
 */
public class AdRequestBuilder extends BaseController {

    /** The slot type this page serves: the "normal" (type 3) ads. */
    private static final String AD_TYPE = "3";

    /**
     * pageTag, codeId and AD_TYPE go into every trackAd call, so all of this page's ad events are
     * grouped under one slot.
     */
    private String pageTag;
    private String codeId;
    private BackListener errorCallback;
    private AdTask.AdTaskListener taskListener;
    /**
     * This flag is set by the first finish call and checked by fail, finish and onSplashAdLoad, so
     * none of them acts twice.
     */
    private boolean finished;

    public static AdRequestBuilder create(String pageTag, String codeId) {
        AdRequestBuilder page = new AdRequestBuilder();
        page.pageTag = pageTag;
        page.codeId = codeId;
        return page;
    }

    public AdRequestBuilder setErrorCallback(BackListener errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }

    public AdRequestBuilder setTaskListener(AdTask.AdTaskListener taskListener) {
        this.taskListener = taskListener;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_splash;
    }

    @Override
    public void initViews() {
        super.initViews();
        // The container is looked up before the load so the callback can capture it, and a loaded
        // ad is added only when the container exists.
        ViewGroup container = findView(R.id.layout_splash_container);
        EventTracker.trackAd(pageTag, codeId, AD_TYPE, "request");
        TTSplashLoader.loadSplash(codeId, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                fail();
            }

            @Override
            public void onTimeout() {
                fail();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (finished || container == null) {
                    return;
                }
                EventTracker.trackAd(pageTag, codeId, AD_TYPE, "loaded");
                container.addView(ad.getSplashView());
                container.setVisibility(View.VISIBLE);
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        EventTracker.trackAd(pageTag, codeId, AD_TYPE, "click");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        EventTracker.trackAd(pageTag, codeId, AD_TYPE, "exposure");
                    }

                    @Override
                    public void onAdSkip() {
                        EventTracker.trackAd(pageTag, codeId, AD_TYPE, "skip");
                        // A skip counts as not watched, and only onAdTimeOver, when the ad has run
                        // its full time, reports watched as true.
                        finish(false);
                    }

                    @Override
                    public void onAdTimeOver() {
                        EventTracker.trackAd(pageTag, codeId, AD_TYPE, "timeover");
                        finish(true);
                    }
                });
            }
        });
    }

    /**
     * Back leaves the ad page as an unfinished task.
     */
    @Override
    public boolean onBackPressed() {
        // Returning true consumes the press, so the page closes only through finish, which reports
        // false.
        finish(false);
        return true;
    }

    private void fail() {
        if (finished) {
            return;
        }
        EventTracker.trackAd(pageTag, codeId, AD_TYPE, "error");
        // The error callback runs before the task result, and only for load failures, not for a
        // skip or back.
        if (errorCallback != null) {
            errorCallback.back();
        }
        finish(false);
    }

    private void finish(boolean watched) {
        if (finished) {
            return;
        }
        finished = true;
        if (taskListener != null) {
            taskListener.onResult(new AdTask.AdTaskResult(watched));
        }
        // close is called only while the page is still attached, because an ad callback may arrive
        // after the page has been removed.
        if (isAdded()) {
            close();
        }
    }
}
