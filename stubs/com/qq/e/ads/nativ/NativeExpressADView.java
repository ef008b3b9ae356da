// Stand-in for the Tencent GDT ad SDK view com.qq.e.ads.nativ.NativeExpressADView.
// A placeholder ad: render reports success, being put on screen reports the exposure, a tap
// reports a click.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTStandIn;
import com.qq.e.comm.GdtStandIn;

/**
 * Shows a local placeholder sized from ADSize dp values and reports render and exposure through a
 * main-thread handler until destroy.
 */
public class NativeExpressADView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(toPixels(adSize.getWidth()), toPixels(adSize.getHeight())));
        addView(TTStandIn.placeholder(context), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onADClicked(this);
            }
        });
    }

    private int toPixels(int dp) {
        if (dp == ADSize.FULL_WIDTH) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (dp == ADSize.AUTO_HEIGHT) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Always reports success and never onRenderFail, unlike the GDT SDK, whose render can fail.
     */
    public void render() {
        handler.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(() -> {
            if (listener != null) {
                listener.onADExposure(this);
            }
        });
    }

    /** Stops every callback still to come. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
