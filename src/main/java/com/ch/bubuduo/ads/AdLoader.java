/*
 * Shows ads for one ad code on a controller's page: an in-page feed ad bound into a container, a
 * reward or full-screen video shown as soon as it loads, or a separate ad page opened through
 * navigation. Feed and video requests go through the static TTSplashLoader, and SDK events come
 * back through anonymous listeners. Those listeners log each step with EventTracker, tagged with
 * the page tag, the code id and the slot type, and then call whichever optional BackListener
 * callbacks have been set. Callbacks are read from the fields when an event fires, so a setter
 * called after a show method still takes effect for events that have not fired yet.
 */
package com.ch.bubuduo.ads;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.controller.AdTask;
import com.android.base.controller.BaseActivity;
import com.android.base.controller.BaseController;
import com.android.base.helper.download.DownloadHelper;
import com.android.base.helper.ViewInflater;
import com.android.base.util.BackListener;
import com.android.base.helper.NetworkUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ch.bubuduo.R;
import com.ch.bubuduo.config.ImageUtils;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.controller.ad.AdRequestBuilder;
import com.ch.bubuduo.download.AppDownloadListener;

public class AdLoader {

    /**
     * Taken from the controller once, at construction; video ads are shown in this activity, and
     * showAd falls back to its navigator when offline.
     */
    private BaseActivity activity;
    private String codeId, slotType;
    private BaseController controller;
    /**
     * Each of these may be null, and every call site checks for null before calling back();
     * completeCallback has no setter in this class.
     */
    private BackListener errorCallback, closeCallback, clickCallback, completeCallback;
    private String pageTag;
    private AppDownloadListener downloadListener;

    /**
     * Same as calling the constructor, for use at the start of a setter chain.
     */
    public static AdLoader create(BaseController controller, String codeId, int adType, String pageTag) {
        return new AdLoader(controller, codeId, adType, pageTag);
    }

    /**
     * adType is used only as a tracking tag, as its decimal string: 7 becomes "7". One download
     * listener is made here and reused by every ad this loader shows.
     */
    public AdLoader(BaseController controller, String codeId, int adType, String pageTag) {
        // The controller must already have a host activity here, because the video and offline
        // paths use this reference later.
        this.activity = controller.getHostActivity();
        this.controller = controller;
        this.codeId = codeId;
        this.slotType = String.valueOf(adType);
        this.pageTag = pageTag;
        this.downloadListener = new AppDownloadListener(pageTag, codeId, slotType);
    }

    /**
     * Runs when a feed ad can't be supplied, a video fails to load or play, or the offline ad page
     * reports an error.
     */
    public AdLoader setErrorCallback(BackListener callback) {
        errorCallback = callback;
        return this;
    }

    /**
     * Runs when a video ad closes or when the page opened by showAd returns any result.
     */
    public AdLoader setCloseCallback(BackListener callback) {
        closeCallback = callback;
        return this;
    }

    /**
     * Runs on both normal and creative clicks of a feed ad; video clicks are only tracked.
     */
    public AdLoader setClickCallback(BackListener callback) {
        clickCallback = callback;
        return this;
    }

    /**
     * Without a load listener, nothing reports that the feed image has arrived.
     */
    public AdLoader showFeed(ViewGroup container) {
        return showFeed(container, null);
    }

    /**
     * The ad may arrive in two ways: right away through onFeedAvailable when TTSplashLoader holds
     * a cached ad, or later through handleFeedAdKeep once a network load finishes. It may also
     * arrive as null after a failed load. Both paths lead to bindFeedAd.
     */
    public AdLoader showFeed(ViewGroup container, BackListener loadListener) {
        EventTracker.track(pageTag, codeId, slotType, "request");

        TTSplashLoader.getFeedAd(codeId, new TTSplashLoader.FeedCallback() {
            @Override
            public void onFeedAvailable(TTFeedAd ad) {
                bindFeedAd(ad);
            }

            @Override
            public boolean handleFeedAdKeep(TTFeedAd ad) {
                bindFeedAd(ad);
                // Returning false unregisters this callback after one ad, so a later load for the
                // same code is not bound into this container again.
                return false;
            }

            // The container must hold views with the ids ad_title, ad_image and ad_desc. A null ad
            // only triggers errorCallback and leaves the container untouched.
            private void bindFeedAd(TTFeedAd feedAd) {
                if (feedAd == null) {
                    if (errorCallback != null) {
                        errorCallback.back();
                    }
                    return;
                }
                // The container is made visible before its text is filled, so it shows even if the
                // image never loads.
                ViewInflater.show(container);
                EventTracker.track(pageTag, codeId, slotType, "loaded");
                TextView titleText = container.findViewById(R.id.ad_title);
                ImageView imageView = container.findViewById(R.id.ad_image);
                TextView descText = container.findViewById(R.id.ad_desc);

                descText.setText(feedAd.getDescription());
                titleText.setText(feedAd.getTitle());

                // Only the first image of the ad is shown; an ad without images (a video) shows none.
                if (!feedAd.getImageList().isEmpty()) {
                    // The load listener fires only when this bitmap is ready. An ad with an empty
                    // image list never fires it.
                    ImageUtils.loadBitmapInto(activity, feedAd.getImageList().get(0).getImageUrl(), new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            imageView.setImageBitmap(resource);
                            if (loadListener != null) {
                                loadListener.back();
                            }
                        }
                    });
                }

                // The whole container is passed as both the ad's root view and its click view, so
                // a tap anywhere in it counts as a click.
                feedAd.registerViewForInteraction(container, container, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        EventTracker.track(pageTag, codeId, slotType, "click");
                        if (clickCallback != null) {
                            clickCallback.back();
                        }
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        EventTracker.track(pageTag, codeId, slotType, "click");
                        if (clickCallback != null) {
                            clickCallback.back();
                        }
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        // The exposure event comes from the SDK's show callback, not from binding,
                        // so "loaded" and "exposure" can differ.
                        EventTracker.track(pageTag, codeId, slotType, "exposure");
                    }
                });

                // Only ads whose interaction type is 4 get the shared download listener,
                // registered both with DownloadHelper and on the ad itself.
                if (feedAd.getInteractionType() == 4) {
                    DownloadHelper.getInstance().addListener(downloadListener);
                    feedAd.setDownloadListener(downloadListener);
                }
            }
        });

        return this;
    }

    /**
     * Nothing is cached: each call sends a new request, and the video is shown as soon as it
     * loads.
     */
    public AdLoader loadRewardVideo() {
        EventTracker.track(pageTag, codeId, slotType, "request");

        TTSplashLoader.loadRewardVideo(codeId, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load failure and a playback failure (onVideoError) both reach errorCallback,
                // but they are tracked as "error" and "video_error".
                if (errorCallback != null) {
                    errorCallback.back();
                }
                EventTracker.track(pageTag, codeId, slotType, "error");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        EventTracker.track(pageTag, codeId, slotType, "exposure");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        EventTracker.track(pageTag, codeId, slotType, "click");
                    }

                    @Override
                    public void onAdClose() {
                        // The callback runs before the "close" event is tracked, so a callback
                        // that throws stops the tracking.
                        if (closeCallback != null) {
                            closeCallback.back();
                        }
                        EventTracker.track(pageTag, codeId, slotType, "close");
                    }

                    @Override
                    public void onVideoComplete() {
                        if (completeCallback != null) {
                            completeCallback.back();
                        }
                        EventTracker.track(pageTag, codeId, slotType, "complete");
                    }

                    @Override
                    public void onVideoError() {
                        if (errorCallback != null) {
                            errorCallback.back();
                        }
                        EventTracker.track(pageTag, codeId, slotType, "video_error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

                    }

                    @Override
                    public void onSkippedVideo() {
                        EventTracker.track(pageTag, codeId, slotType, "skip");
                    }
                });
                if (ad.getInteractionType() == 4) {
                    DownloadHelper.getInstance().addListener(downloadListener);
                    ad.setDownloadListener(downloadListener);
                }
                // Shown at once in the host activity, with no check that the activity is still
                // active.
                ad.showRewardVideoAd(activity);
            }

            @Override
            public void onRewardVideoCached() {

            }
        });

        return this;
    }

    /**
     * Follows the same flow as loadRewardVideo, but its listener has no playback-error or reward
     * callback, so errorCallback fires only on a load failure.
     */
    public AdLoader loadFullScreenVideo() {
        EventTracker.track(pageTag, codeId, slotType, "request");
        TTSplashLoader.loadFullScreenVideo(codeId, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if (errorCallback != null) {
                    errorCallback.back();
                }
                EventTracker.track(pageTag, codeId, slotType, "error");
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        EventTracker.track(pageTag, codeId, slotType, "exposure");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        EventTracker.track(pageTag, codeId, slotType, "click");
                    }

                    @Override
                    public void onAdClose() {
                        if (closeCallback != null) {
                            closeCallback.back();
                        }
                        EventTracker.track(pageTag, codeId, slotType, "close");
                    }

                    @Override
                    public void onVideoComplete() {
                        if (completeCallback != null) {
                            completeCallback.back();
                        }
                        EventTracker.track(pageTag, codeId, slotType, "complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        EventTracker.track(pageTag, codeId, slotType, "skip");
                    }
                });
                if (ad.getInteractionType() == 4) {
                    DownloadHelper.getInstance().addListener(downloadListener);
                    ad.setDownloadListener(downloadListener);
                }
                ad.showFullScreenVideoAd(activity);
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
        return this;
    }

    /**
     * When the device is connected, the ad page opens through the controller; otherwise it opens
     * through the activity's navigator into its container. On both paths, any task result calls
     * closeCallback, and the error callback is handed to the request builder. Any exception is
     * printed and swallowed, and this is returned either way.
     */
    public AdLoader showAd() {
        try {
            if (NetworkUtils.isConnected()) {
                controller.open(AdRequestBuilder.create(pageTag, codeId)
                        .setErrorCallback(errorCallback)
                        .setTaskListener(new AdTask.AdTaskListener() {
                            @Override
                            public void onResult(AdTask.AdTaskResult adTaskResult) {
                                if (closeCallback != null) {
                                    closeCallback.back();
                                }
                            }
                        }));
            } else {
                activity.getNavigator().open(AdRequestBuilder.create(pageTag, codeId)
                        .setErrorCallback(errorCallback)
                        .setTaskListener(new AdTask.AdTaskListener() {
                            @Override
                            public void onResult(AdTask.AdTaskResult adTaskResult) {
                                if (closeCallback != null) {
                                    closeCallback.back();
                                }
                            }
                        }), activity.getContainerId());
            }
        } catch (Exception e) {
            // Failures here leave no callback fired, so callers waiting on closeCallback get no
            // signal.
            e.printStackTrace();
        }
        return this;
    }
}
