/*
 * Maps progress to a sine rise from 0 to 1 over the first third, then a squared sine fall back to
 * 0 over the last two-thirds. Because of this, a repeating animator ends every cycle at its start
 * value.
 */
package com.ch.bubuduo.anim;

import android.animation.TimeInterpolator;

public class BounceInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        float i = 6;
        float r = 0.6666666f;
        float p = r * i;
        float t;
        t = input * i;

        if (t >= 0 && t < (1 - r) * i) {
            float b = i * 0.33333334f;
            return (float) (Math.sin(3.1416f / b * (t - b / 2)) * 0.5 + 0.5);
        } else if (t >= (1 - r) * i && t < i) {
            return (float) Math.pow(Math.sin(3.1416f / p * (t - 2.6666667f * i / 2)) * 0.5 + 0.5, 2);
        } else {
            return 0;
        }
    }
}
