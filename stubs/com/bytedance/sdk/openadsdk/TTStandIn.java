// Stand-in support for the ByteDance (Pangle) ad SDK, com.bytedance.sdk.openadsdk: not an SDK class.
// Holds the switches a test sets to make every load of the stand-in SDK fail, or feed ads downloads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class TTStandIn {

    /** When true, every load answers onError instead of an ad. */
    public static boolean failLoads = false;

    /** When true, feed ads are app downloads (type 4) that download and install at once. */
    public static boolean downloadAds = false;

    static final int ERROR_CODE = -1;
    static final String ERROR_MESSAGE = "stand-in: no ad";

    /** Landing-page ads: apart from downloadAds, the stand-ins never offer an app download (type 4). */
    static final int INTERACTION_TYPE = 3;

    /** A 16x9 grey PNG, so an ad image loads without any fetch. */
    static final String IMAGE_URL = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAABAAAAAJCAIAAAC0SDtlAAAAEklEQVR42mM4QyJgGNUwKDQAAJYxWFBVIPB6AAAAAElFTkSuQmCC";

    private TTStandIn() {
    }

    /** Callbacks arrive later on the main thread, as the SDK's do. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The placeholder ad view of both ad SDK stand-ins. */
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
