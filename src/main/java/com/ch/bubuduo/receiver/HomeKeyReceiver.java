/*
 * Turns the system close-dialogs broadcast into home-press callbacks. onReceive reads the
 * broadcast's reason extra and, only for a short home press, calls every registered listener. The
 * listeners sit in a static list shared by all receiver instances, which callers change through
 * the static add and remove methods. Other reasons are received but ignored.
 */
package com.ch.bubuduo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 监听HOME键广播 
 */
public class HomeKeyReceiver extends BroadcastReceiver {

    /**
     * A listener added twice is called twice and stays registered after one removal, since
     * ArrayList.remove drops only the first match.
     */
    private static List<HomeKeyListener> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            // Broadcasts without a reason, or with an empty one, are ignored.
            if (StringUtils.isEmpty(reason)) return;
            switch (reason) {
                case "homekey":   //短按Home键
                    // Null entries are skipped, so adding null does nothing harmful at dispatch.
                    for (HomeKeyListener listener : listeners) {
                        if (listener != null) {
                            listener.onHomePressed();
                        }
                    }
                    break;

                case "assist":
                    break;
                case "lock":
                    /*
                     * 锁屏
                     */
                    break;
                case "recentapps":
                    /*
                     * 长按Home键
                     */
                    break;
            }
        }
    }

    public static void addListener(HomeKeyListener homekeyListener) {
        if (listeners != null) {
            listeners.add(homekeyListener);
        }
    }

    public static void removeListener(HomeKeyListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public interface HomeKeyListener {
        void onHomePressed();
    }
}
