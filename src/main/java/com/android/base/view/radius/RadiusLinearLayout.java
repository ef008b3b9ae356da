package com.android.base.view.radius;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/** A LinearLayout whose background and children are clipped to rounded corners (8dp unless {@code android:radius} is set). */
public class RadiusLinearLayout extends LinearLayout {

    public RadiusLinearLayout(Context context) {
        this(context, null);
    }

    public RadiusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 8dp to pixels with the screen density. Example: at density 3 this is 24px.
        float defaultRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        RadiusOutline.apply(this, attrs, defaultRadius);
    }
}
