// Stand-in for the ByteDance (Pangle) ad SDK class com.bytedance.sdk.openadsdk.TTFeedAd.
// A placeholder feed ad: title and description "AD", one local image, a landing-page ad.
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
        return TTStandIn.INTERACTION_TYPE;
    }

    /** A landing-page ad never downloads, so the listener is never called back. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** Reports the ad shown once registered, and a click on clickView as an ad click. */
    public void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener) {
        clickView.setOnClickListener(v -> listener.onAdClicked(v, this));
        TTStandIn.post(() -> listener.onAdShow(this));
    }
}
