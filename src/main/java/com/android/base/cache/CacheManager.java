package com.android.base.cache;

import com.android.base.app.BaseApp;
import com.android.base.helper.TaskExecutor;

import java.io.File;

/**
 * The app's cache directories (internal and external), images included.
 */
public class CacheManager {

    /**
     * Deletes the contents of the cache directories, off the main thread.
     */
    public static void clear() {
        // The directories are looked up on the calling thread; only the deleting runs on the
        // executor. The external one can be null.
        final File internal = BaseApp.getContext().getCacheDir();
        final File external = BaseApp.getContext().getExternalCacheDir();
        TaskExecutor.getInstance().execute(() -> {
            deleteContents(internal);
            deleteContents(external);
        });
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Contents go first because File.delete fails on a non-empty directory. The two
                // cache directories themselves are kept.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
