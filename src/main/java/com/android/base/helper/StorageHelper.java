package com.android.base.helper;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: the external files directory, or internal files when there is none.
 */
public class StorageHelper {

    private final Context context;

    private StorageHelper(Context context) {
        // Keeps the application context, so a passed activity is not held.
        this.context = context.getApplicationContext();
    }

    public static StorageHelper of(Context context) {
        return new StorageHelper(context);
    }

    public File getRootDir() {
        // Null when external storage is unavailable; internal files are used then.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
