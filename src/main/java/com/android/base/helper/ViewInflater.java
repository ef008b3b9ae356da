/*
 * Static view helpers that run on the BaseApp application context and on screen metrics. The
 * metric fields are read from the system display once, when the class is first used, and dp2px
 * depends on the density from that read.
 */
package com.android.base.helper;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.android.base.app.BaseApp;

/**
 * Inflating, showing and hiding views, and screen metrics.
 */
public class ViewInflater {

    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static int densityDpi;

    static {
        // Resources.getSystem() needs no app context; these values are not refreshed afterwards.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        densityDpi = metrics.densityDpi;
    }

    /**
     * Inflates the layout and adds it to parent; with a null parent the view is left unattached.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inflate(int layout, ViewGroup parent) {
        Context context = parent == null ? BaseApp.getContext() : parent.getContext();
        // attachToRoot is false so that the parent's layout params are applied while the inflated
        // view itself, not the parent, is returned; the view is then added explicitly.
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        if (parent != null) {
            parent.addView(view);
        }
        // Unchecked: T must match the layout's root view type, or the caller gets a
        // ClassCastException.
        return (T) view;
    }

    public static void show(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void hide(View... views) {
        setVisibility(View.GONE, views);
    }

    public static boolean isVisible(View view) {
        // Only VISIBLE counts; INVISIBLE, GONE and a null view all give false.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void showKeyboard() {
        InputMethodManager manager = (InputMethodManager) BaseApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static int dp2px(int dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp is 27.5 px and becomes 28.
        return Math.round(dp * density);
    }

    private static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
