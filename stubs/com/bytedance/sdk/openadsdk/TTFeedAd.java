// Stand-in for the ByteDance (Pangle) ad SDK class com.bytedance.sdk.openadsdk.TTFeedAd.
// A placeholder feed ad: title and description "AD", one local image, a landing-page ad (or, while
// TTStandIn.downloadAds is set, an app download that runs through its states at once).
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTFeedAd extends TTNativeAd {

    TTFeedAd() {
    }

    public String getTitle() {
        return "AD";
    }

    public String getDescription() {
        return "AD";
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(TTStandIn.IMAGE_URL));
    }

    public int getInteractionType() {
        return TTStandIn.downloadAds ? 4 : TTStandIn.INTERACTION_TYPE;
    }

    /** A landing-page ad never downloads; a download ad reports idle, active, paused, active, finished, installed. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        if (!TTStandIn.downloadAds) {
            return;
        }
        TTStandIn.post(() -> {
            listener.onIdle();
            listener.onDownloadActive(100, 50, "ad.apk", "AD");
            listener.onDownloadPaused(100, 50, "ad.apk", "AD");
            listener.onDownloadActive(100, 100, "ad.apk", "AD");
            listener.onDownloadFinished(100, "ad.apk", "AD");
            listener.onInstalled("ad.apk", "AD");
        });
    }

    /** Reports the ad shown once registered, and a click on clickView as an ad click. */
    public void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener) {
        clickView.setOnClickListener(v -> listener.onAdClicked(v, this));
        TTStandIn.post(() -> listener.onAdShow(this));
    }
}
