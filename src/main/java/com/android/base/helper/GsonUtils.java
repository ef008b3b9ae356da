package com.android.base.helper;

import com.google.gson.Gson;

/**
 * The Gson instance shared by the app.
 */
public class GsonUtils {

    /**
     * One instance for all callers; a built Gson is thread-safe.
     */
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
