package com.android.base.build;

/**
 * Build constants of the base library.
 */
public final class BuildConfig {
    public static final String ANDROID_DOWNLOAD_CHANNEL = "default";
}
