package com.android.base.controller;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner over the whole page; while shown it also takes the touches meant for the page.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Clickable so touches on the visible overlay are consumed instead of reaching the content
        // below.
        setClickable(true);
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Moves the spinner above any views added to the page after it.
        bringToFront();
    }

    public void hide() {
        setVisibility(GONE);
    }
}
