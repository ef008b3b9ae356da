// Stand-in support for the Tencent GDT ad SDK, com.qq.e: not an SDK class.
// Holds the switch a test sets to make every load of the stand-in SDK fail, and the helpers the
// stand-in ad classes share.
package com.qq.e.comm;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public final class GdtStandIn {

    /** When true, every load answers onNoAD / onError instead of an ad. */
    public static boolean failLoads = false;

    private GdtStandIn() {
    }

    /** Callbacks arrive later on the main thread, as the SDK's do. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static AdError loadError() {
        return new AdError(-1, "stand-in: no ad");
    }

    public static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.GRAY);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
