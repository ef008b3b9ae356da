/*
 * Draws a translucent circle with a white outline at the centre of the container and floats it
 * with AnimationHelper. start does nothing until attach has made the view. hide drops the view, so
 * a later start also does nothing until attach runs again.
 */
package com.ch.bubuduo.view;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ch.bubuduo.anim.AnimationHelper;

/**
 * A ring that floats over an ad to draw the eye to it: attach puts it into the container, start
 * floats it, hide stops it and takes it out.
 */
public class FloatingAdView {

    private View view;
    private Animator animator;

    public void attach(ViewGroup container) {
        if (container == null) {
            return;
        }
        // Sizes are in dp scaled by density: at density 3 the ring is 144 px wide with a 6 px
        // outline.
        float density = container.getResources().getDisplayMetrics().density;
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(Color.parseColor("#33FFFFFF"));
        ring.setStroke((int) (2 * density), Color.WHITE);
        view = new View(container.getContext());
        view.setBackground(ring);
        int size = (int) (48 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
        container.addView(view, params);
    }

    public void start() {
        if (view != null) {
            animator = AnimationHelper.startFloating(view);
        }
    }

    public void hide() {
        AnimationHelper.cancelAll(animator);
        animator = null;
        // The view's current parent is looked up, so it is removed from wherever it sits; a view
        // never attached is skipped.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
