// Stand-in for the Tencent GDT ad SDK class com.qq.e.ads.splash.SplashAD (4.x API).
// Shows a placeholder in the container (or reports onNoAD while GdtStandIn.failLoads is set),
// ticks down SHOW_TIME_MS once a second and then dismisses; a tap on the skip view dismisses at
// once. Nothing is fetched.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTStandIn;
import com.qq.e.comm.GdtStandIn;

public class SplashAD {

    private static final long SHOW_TIME_MS = 5000;
    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final View skipContainer;
    private final SplashADListener listener;
    private long remainingMs;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remainingMs <= 0) {
                dismiss();
                return;
            }
            listener.onADTick(remainingMs);
            remainingMs -= TICK_MS;
            handler.postDelayed(this, TICK_MS);
        }
    };

    /** The answer is immediate, so fetchDelay never runs out here. */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        handler.post(() -> {
            if (GdtStandIn.failLoads) {
                listener.onNoAD(GdtStandIn.loadError());
                return;
            }
            View adView = TTStandIn.placeholder(activity);
            adView.setOnClickListener(v -> listener.onADClicked());
            container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (skipContainer != null) {
                skipContainer.setOnClickListener(v -> {
                    handler.removeCallbacks(tick);
                    dismiss();
                });
            }
            listener.onADPresent();
            listener.onADExposure();
            remainingMs = SHOW_TIME_MS;
            tick.run();
        });
    }

    private void dismiss() {
        if (skipContainer != null) {
            skipContainer.setOnClickListener(null);
        }
        listener.onADDismissed();
    }
}
