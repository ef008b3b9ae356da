package com.android.base.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.android.base.view.radius.RadiusOutline;

/** An ImageView clipped to rounded corners: a circle for a square view unless {@code android:radius} is set. */
public class RadiusImageView extends AppCompatImageView {

    public RadiusImageView(Context context) {
        this(context, null);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RadiusOutline.apply(this, attrs, -1);
    }
}
