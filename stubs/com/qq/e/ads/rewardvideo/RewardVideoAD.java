// Stand-in for the Tencent GDT ad SDK class com.qq.e.ads.rewardvideo.RewardVideoAD (4.x API).
// loadAD answers loaded and cached (or onError while GdtStandIn.failLoads is set); showAD plays
// nothing and reports shown, exposed, rewarded, completed and closed. Nothing is fetched.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTStandIn;
import com.qq.e.comm.GdtStandIn;

public class RewardVideoAD {

    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        TTStandIn.post(() -> {
            if (GdtStandIn.failLoads) {
                listener.onError(GdtStandIn.loadError());
                return;
            }
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    /**
     * Fires every callback at once; the SDK spreads them over playback.
     */
    public void showAD() {
        TTStandIn.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onReward();
            listener.onVideoComplete();
            listener.onADClose();
        });
    }
}
