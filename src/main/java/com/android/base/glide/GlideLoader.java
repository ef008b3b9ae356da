package com.android.base.glide;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry to Glide, bound to the lifecycle of what it is given.
 */
public class GlideLoader {

    /**
     * Requests made through a fragment pause and resume with it, and are cleared when it is
     * destroyed.
     */
    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }

    /**
     * An application context gives requests that live as long as the app, not a screen.
     */
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
