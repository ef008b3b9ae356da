/*
 * Cancels a CountDownTimer and ignores null, so callers need no check.
 */
package com.ch.bubuduo.config;

import android.os.CountDownTimer;

public class TimerUtils {

    public static void cancelTimer(CountDownTimer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

}
