/*
 * Shows toasts on the main thread whichever thread calls. post runs showNow at once when already
 * on the main thread, or queues it on a main-looper Handler otherwise. showNow cancels the toast
 * held in the static current before making a new one, so toasts do not queue up.
 */
package com.android.base.helper;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.base.app.BaseApp;

/**
 * Toasts from any thread; a new toast replaces the one still showing.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    public static void show(String message) {
        post(message, Toast.LENGTH_SHORT);
    }

    public static void showLong(String message) {
        post(message, Toast.LENGTH_LONG);
    }

    public static void showResource(int resId) {
        // The string is resolved on the calling thread before it is posted.
        show(BaseApp.getContext().getString(resId));
    }

    public static void showLongResource(int resId) {
        showLong(BaseApp.getContext().getString(resId));
    }

    private static void post(final String message, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(message, duration);
        } else {
            MAIN.post(() -> showNow(message, duration));
        }
    }

    private static void showNow(String message, int duration) {
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(BaseApp.getContext(), message, duration);
        current.show();
    }
}
