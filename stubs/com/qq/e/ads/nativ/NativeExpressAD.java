// Stand-in for the Tencent GDT ad SDK class com.qq.e.ads.nativ.NativeExpressAD (4.x API).
// A load answers on the main thread with placeholder ad views (or onNoAD while
// GdtStandIn.failLoads is set); nothing is fetched.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTStandIn;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.GdtStandIn;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {

    private final Context context;
    private final ADSize adSize;
    private final NativeExpressADListener listener;

    /**
     * appId and posId are ignored in this stub; the SDK's own class sends them with the ad
     * request.
     */
    public NativeExpressAD(Context context, ADSize adSize, String appId, String posId,
                           NativeExpressADListener listener) {
        this.context = context;
        this.adSize = adSize;
        this.listener = listener;
    }

    /** The placeholder ads hold no video, so video options have nothing to act on. */
    public void setVideoOption(VideoOption videoOption) {
    }

    /** The placeholder ads hold no video, so the play policy has nothing to act on. */
    public void setVideoPlayPolicy(int policy) {
    }

    public void loadAD(int count) {
        TTStandIn.post(() -> {
            if (GdtStandIn.failLoads) {
                listener.onNoAD(GdtStandIn.loadError());
                return;
            }
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                views.add(new NativeExpressADView(context, adSize, listener));
            }
            listener.onADLoaded(views);
        });
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onNoAD(AdError error);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }
}
