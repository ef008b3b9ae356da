/*
 * Runnable that streams one URL through OkHttp into a ".tmp" file beside the target and then
 * renames it into place, so the target path is written only by that rename. Every callback is
 * posted to the main looper. cancel may come from another thread: it sets a volatile flag and
 * cancels the current Call. run checks that flag after creating the call and before each write.
 */
package com.android.base.helper.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP download into a file. It writes to "file.tmp" and renames it when complete; the callback
 * runs on the main thread.
 */
public class DownloadTask implements Runnable {

    public interface Callback {
        void onStart(long length);

        void onProgress(long progress, long total);

        void onComplete(File file);

        void onFailure(String file);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final OkHttpClient client;
    private final String url;
    private final File file;
    private final Callback callback;
    private volatile Call call;
    private volatile boolean cancelled;

    DownloadTask(OkHttpClient client, String url, File file, Callback callback) {
        this.client = client;
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void run() {
        File temp = new File(file.getPath() + ".tmp");
        try {
            call = client.newCall(new Request.Builder().url(url).build());
            // Covers a cancel that arrived before call was assigned: cancelling the Call makes
            // execute throw IOException.
            if (cancelled) {
                call.cancel();
            }
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body is turned into an IOException so that it
                // reaches onFailure.
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                // OkHttp gives -1 here when the server sends no length.
                final long total = body.contentLength();
                MAIN.post(() -> callback.onStart(total));
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    long progress = 0;
                    long lastPost = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (cancelled) {
                            throw new IOException("cancelled");
                        }
                        out.write(buffer, 0, read);
                        progress += read;
                        long now = SystemClock.uptimeMillis();
                        // Progress is posted at most every 200 ms, plus once when the byte count
                        // reaches total so that 100% is reported; with a total of -1 only the
                        // timer applies.
                        if (now - lastPost >= PROGRESS_INTERVAL_MS || progress == total) {
                            lastPost = now;
                            // Copied into a final local because the lambda runs later on the main
                            // thread while progress keeps changing.
                            final long current = progress;
                            MAIN.post(() -> callback.onProgress(current, total));
                        }
                    }
                }
            }
            if (file.exists()) {
                // An older file of the same name is removed so the rename can take its place.
                file.delete();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot move " + temp + " to " + file);
            }
            MAIN.post(() -> callback.onComplete(file));
        } catch (IOException e) {
            // The partial temp file is discarded; onFailure receives the target path, not the temp
            // path.
            temp.delete();
            MAIN.post(() -> callback.onFailure(file.getPath()));
        }
    }

    void cancel() {
        cancelled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }
}
