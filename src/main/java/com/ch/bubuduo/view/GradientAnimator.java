/*
 * Animates a view's background as a rounded cyan, lemon and magenta gradient whose direction steps
 * round through eight orientations. A CountDownTimer ticks every 125 ms, and each tick builds a
 * fresh GradientDrawable with the next orientation, so one full turn takes one second. setTarget
 * must be called before start, and stop cancels the timer and drops it for good.
 */
package com.ch.bubuduo.view;

import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.View;

import com.android.base.helper.ViewInflater;
import com.ch.bubuduo.config.ColorPalette;
import com.ch.bubuduo.config.TimerUtils;

public class GradientAnimator {

    private View target;
    private int orientationIndex = 0;
    /**
     * Order matters: each entry is a 45-degree step from the one before, so the index modulo 8
     * walks the gradient round in a circle.
     */
    private GradientDrawable.Orientation[] orientations = new GradientDrawable.Orientation[] {
            GradientDrawable.Orientation.TOP_BOTTOM,
            GradientDrawable.Orientation.TR_BL,
            GradientDrawable.Orientation.RIGHT_LEFT,
            GradientDrawable.Orientation.BR_TL,
            GradientDrawable.Orientation.BOTTOM_TOP,
            GradientDrawable.Orientation.BL_TR,
            GradientDrawable.Orientation.LEFT_RIGHT,
            GradientDrawable.Orientation.TL_BR
    };


    /**
     * Integer.MAX_VALUE milliseconds is roughly 24.8 days, so in practice the timer runs until
     * stop is called.
     */
    private CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 125) {
        @Override
        public void onTick(long millisUntilFinished) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(ViewInflater.dp2px(10));
            drawable.setColors(new int[]{ ColorPalette.colorCyan, ColorPalette.colorLemon, ColorPalette.colorMagenta });
            drawable.setOrientation(orientations[(orientationIndex++) % 8]);
            target.setBackground(drawable);
        }
        @Override
        public void onFinish() {}
    };

    public GradientAnimator setTarget(View target) {
        this.target = target;
        return this;
    }

    public void start() {
        if (timer!=null && target!=null) {
            timer.start();
        }
    }

    public void stop() {
        TimerUtils.cancelTimer(timer);
        // Once this field is null, a later start does nothing, so this instance cannot be
        // restarted.
        timer = null;
    }
}
