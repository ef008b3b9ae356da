/*
 * Replaces a plain colour background with a state list built from that colour, then rounds the
 * corners through RadiusOutline. A background that is not a ColorDrawable is left as it is.
 */
package com.android.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.android.base.view.radius.RadiusOutline;

/**
 * A rounded button filled with the colour given as its background: darker while pressed, faded when
 * disabled. Corners are a pill (half its height) unless {@code android:radius} is set.
 */
public class ColorfulButton extends AppCompatButton {

    public ColorfulButton(Context context) {
        this(context, null);
    }

    public ColorfulButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() instanceof ColorDrawable) {
            int color = ((ColorDrawable) getBackground()).getColor();
            StateListDrawable states = new StateListDrawable();
            // StateListDrawable uses the first matching entry, so disabled comes before pressed
            // and the empty-state fallback comes last. Disabled halves the alpha: 255 becomes 127.
            states.addState(new int[]{-android.R.attr.state_enabled},
                    new ColorDrawable(Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color))));
            states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(darker(color)));
            states.addState(new int[0], new ColorDrawable(color));
            setBackground(states);
        }
        RadiusOutline.apply(this, attrs, -1);
    }

    private static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the HSV value by 0.85 and keeps hue, saturation and alpha; for example, a value
        // of 1.0 becomes 0.85.
        hsv[2] *= 0.85f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
