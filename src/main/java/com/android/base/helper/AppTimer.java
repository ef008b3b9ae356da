package com.android.base.helper;

/**
 * When the app (its main screen) was last started.
 */
public class AppTimer {
    /**
     * Set when this class is first loaded, not at process start.
     */
    public static long startTime = System.currentTimeMillis();
}
