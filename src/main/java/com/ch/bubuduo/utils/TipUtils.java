package com.ch.bubuduo.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.ch.bubuduo.application.App;

/**
 * Shows a short tip near the top of the screen.
 */
public class TipUtils {

    /**
     * Uses the application context, so no activity is needed. The tip sits an eighth of the screen
     * height below the top: 240 px on a 1920 px screen.
     */
    public static void showTip(String tip) {
        Toast toast = Toast.makeText(App.getInstance(), tip, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                App.getInstance().getResources().getDisplayMetrics().heightPixels / 8);
        toast.show();
    }
}
