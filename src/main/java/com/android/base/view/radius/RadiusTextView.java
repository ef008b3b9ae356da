package com.android.base.view.radius;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/** A TextView clipped to rounded corners: a pill (half its height) unless {@code android:radius} is set. */
public class RadiusTextView extends AppCompatTextView {

    public RadiusTextView(Context context) {
        this(context, null);
    }

    public RadiusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // -1 is the negative default that RadiusOutline turns into half the shorter side, giving a
        // pill.
        RadiusOutline.apply(this, attrs, -1);
    }
}
