package com.android.base.view.radius;

import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view to a rounded rectangle. The radius comes from the layout's {@code android:radius};
 * without it, the given default is used, where a negative default means half the shorter side.
 */
public final class RadiusOutline extends ViewOutlineProvider {

    private final float radius;

    private RadiusOutline(float radius) {
        this.radius = radius;
    }

    public static float readRadius(View view, AttributeSet attrs, float defaultRadius) {
        if (attrs == null) {
            return defaultRadius;
        }
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.radius});
        try {
            // getDimension returns the default untouched when the attribute is absent, so a
            // negative default reaches the outline as is.
            return a.getDimension(0, defaultRadius);
        } finally {
            a.recycle();
        }
    }

    public static void apply(View view, AttributeSet attrs, float defaultRadius) {
        view.setOutlineProvider(new RadiusOutline(readRadius(view, attrs, defaultRadius)));
        // Without clipping, the outline only shapes the shadow, and the content would still draw
        // square corners.
        view.setClipToOutline(true);
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A negative radius is recomputed on every outline pass from the current size, so a 200x80
        // view gets r = 40. A fixed radius is used as read.
        float r = radius < 0 ? Math.min(width, height) / 2f : radius;
        outline.setRoundRect(0, 0, width, height, r);
    }
}
