package com.ch.bubuduo.ad.feed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.base.controller.BaseController;
import com.android.base.helper.download.DownloadHelper;
import com.android.base.util.BackListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ch.bubuduo.ads.TTSplashLoader;
import com.ch.bubuduo.config.ImageUtils;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.download.AppDownloadListener;

/**
 * Loads one feed ad for a "type 9" slot and renders it into a container: title, first image and
 * description, with a close mark. When no ad arrives the container is hidden. Every lifecycle
 * step is tracked under the page tag, slot id and slot type.
 */
public class FeedAdBuilder {

    private final BaseController controller;
    private final String posId;
    private final String adType;
    private final String pageTag;

    private ViewGroup container;
    private BackListener showListener, closeListener, clickListener, failListener;

    public FeedAdBuilder(BaseController controller, String posId, String adType, String pageTag) {
        this.controller = controller;
        this.posId = posId;
        this.adType = adType;
        this.pageTag = pageTag;
    }

    public FeedAdBuilder into(ViewGroup container) {
        this.container = container;
        return this;
    }

    /**
     * Runs once the ad is rendered into the container.
     */
    public FeedAdBuilder setShowListener(BackListener listener) {
        showListener = listener;
        return this;
    }

    /**
     * Runs when the user closes the ad with its close mark.
     */
    public FeedAdBuilder setCloseCallback(BackListener listener) {
        closeListener = listener;
        return this;
    }

    public FeedAdBuilder setClickListener(BackListener listener) {
        clickListener = listener;
        return this;
    }

    /**
     * Runs after the container has been hidden because no ad could be loaded.
     */
    public FeedAdBuilder setFailListener(BackListener listener) {
        failListener = listener;
        return this;
    }

    public FeedAdBuilder load() {
        EventTracker.trackAd(pageTag, posId, adType, "request");
        TTSplashLoader.getFeedAd(posId, new TTSplashLoader.FeedCallback() {
            @Override
            public void onFeedAvailable(TTFeedAd ad) {
                bind(ad);
            }

            @Override
            public boolean handleFeedAdKeep(TTFeedAd ad) {
                bind(ad);
                return false;
            }
        });
        return this;
    }

    private void bind(TTFeedAd ad) {
        if (container == null) {
            return;
        }
        if (ad == null || controller.getActivity() == null) {
            EventTracker.trackAd(pageTag, posId, adType, "error");
            container.setVisibility(View.GONE);
            if (failListener != null) {
                failListener.back();
            }
            return;
        }
        EventTracker.trackAd(pageTag, posId, adType, "loaded");

        Context context = container.getContext();
        FrameLayout adView = new FrameLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(context, 8);
        content.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(Color.BLACK);
        titleView.setText(ad.getTitle());
        content.addView(titleView);

        if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAdjustViewBounds(true);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageParams.topMargin = padding;
            content.addView(imageView, imageParams);
            ImageUtils.loadImage(controller, ad.getImageList().get(0).getImageUrl(), imageView, false);
        }

        if (!TextUtils.isEmpty(ad.getDescription())) {
            TextView descView = new TextView(context);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            descView.setTextColor(Color.GRAY);
            descView.setText(ad.getDescription());
            content.addView(descView);
        }
        adView.addView(content);

        TextView closeView = new TextView(context);
        closeView.setText("\u00d7");
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        closeView.setTextColor(Color.GRAY);
        closeView.setPadding(padding, 0, padding, padding);
        closeView.setOnClickListener(v -> {
            EventTracker.trackAd(pageTag, posId, adType, "close");
            container.removeView(adView);
            container.setVisibility(View.GONE);
            if (closeListener != null) {
                closeListener.back();
            }
        });
        adView.addView(closeView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));

        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);

        ad.registerViewForInteraction(adView, content, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                onClick();
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                onClick();
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                EventTracker.trackAd(pageTag, posId, adType, "exposure");
            }
        });

        if (ad.getInteractionType() == 4) {
            AppDownloadListener downloadListener = new AppDownloadListener(pageTag, posId, adType);
            DownloadHelper.getInstance().addListener(downloadListener);
            ad.setDownloadListener(downloadListener);
        }

        if (showListener != null) {
            showListener.back();
        }
    }

    private void onClick() {
        EventTracker.trackAd(pageTag, posId, adType, "click");
        if (clickListener != null) {
            clickListener.back();
        }
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
