// Stand-in for the ByteDance (Pangle) ad SDK class com.bytedance.sdk.openadsdk.TTDrawFeedAd.
package com.bytedance.sdk.openadsdk;

public class TTDrawFeedAd extends TTFeedAd {

    TTDrawFeedAd() {
    }
}
