/*
 * Singleton that runs APK downloads on the shared TaskExecutor, one DownloadTask per URL, each
 * held in tasks until it completes or fails. download names the target file, wraps the caller's
 * callback in track and starts the task. The wrapped callback runs on the main thread. It updates
 * one notification per URL, frees the URL for a new request and, on completion, starts a package
 * installer intent built by installIntent.
 */
package com.android.base.helper.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.android.base.R;
import com.android.base.app.BaseApp;
import com.android.base.helper.LogUtils;
import com.android.base.helper.StorageHelper;
import com.android.base.helper.TaskExecutor;
import com.android.base.view.DownloadNotification;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

/**
 * Downloads APKs over HTTP into the app's download folder and opens the installer when a download
 * completes. A URL already downloading is not started twice. It also keeps the ad SDKs' download
 * listeners alive while their downloads run.
 */
public class DownloadHelper {

    private static final DownloadHelper INSTANCE = new DownloadHelper();
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    /**
     * This list is only added to and removed from here, never read; it just holds references to
     * the listeners.
     */
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public static DownloadHelper getInstance() {
        return INSTANCE;
    }

    public void download(String url) {
        download(url, null, null);
    }

    /**
     * @param version names the file ("&lt;package&gt;_&lt;version&gt;.apk"); null names it after the URL
     */
    public void download(String url, String version, DownloadTask.Callback callback) {
        // A URL already in tasks is ignored, and the new callback is not attached to the running
        // download.
        if (tasks.containsKey(url)) {
            return;
        }
        // The download folder itself is created by DownloadTask before it writes.
        File dir = new File(StorageHelper.of(BaseApp.getContext()).getRootDir(), "download");
        File file = new File(dir, fileName(url, version));
        DownloadTask task = new DownloadTask(client, url, file, track(url, file, callback));
        tasks.put(url, task);
        TaskExecutor.getInstance().execute(task);
    }

    public void addListener(Object listener) {
        listeners.add(listener);
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    /**
     * Cancels the running downloads and drops the kept listeners.
     */
    public void clear() {
        for (DownloadTask task : tasks.values()) {
            task.cancel();
        }
        tasks.clear();
        listeners.clear();
    }

    /**
     * Hands the download's progress to callback and to its notification; a finished download opens
     * the installer, and so does a tap on its notification.
     */
    private DownloadTask.Callback track(final String url, final File target, final DownloadTask.Callback callback) {
        // The URL's hash is the notification id, so every update for one URL replaces the same
        // notification entry.
        final int id = url.hashCode();
        DownloadNotification.createChannel();
        // Tapping the notification opens the app's launch intent until completion swaps in the
        // installer intent.
        final DownloadNotification notification = new DownloadNotification(R.layout.__download_progress,
                BaseApp.getContext().getPackageManager().getLaunchIntentForPackage(BaseApp.getContext().getPackageName()))
                .setIcon(BaseApp.getContext().getApplicationInfo().icon)
                .setText(R.id.download_text, target.getName());
        return new DownloadTask.Callback() {
            @Override
            public void onStart(long length) {
                // A length of zero or less, meaning unknown size, shows an indeterminate bar.
                notification.setProgress(R.id.progress_download, 100, 0, length <= 0).show(id);
                if (callback != null) {
                    callback.onStart(length);
                }
            }

            @Override
            public void onProgress(long progress, long total) {
                // Whole percent, computed in long before the cast: 512 of 2048 bytes gives 25; an
                // unknown total gives 0 with an indeterminate bar.
                int percent = total > 0 ? (int) (progress * 100 / total) : 0;
                notification.setProgress(R.id.progress_download, 100, percent, total <= 0)
                        .setText(R.id.download_percent, percent + "%").show(id);
                if (callback != null) {
                    callback.onProgress(progress, total);
                }
            }

            @Override
            public void onComplete(File file) {
                // The URL is removed first so it can be requested again.
                tasks.remove(url);
                if (callback != null) {
                    callback.onComplete(file);
                }
                Intent intent = installIntent(file);
                // With no installer intent, the notification keeps its last progress and nothing
                // is launched.
                if (intent != null) {
                    notification.setProgress(R.id.progress_download, 100, 100, false).showWithIntent(id, intent);
                    BaseApp.getContext().startActivity(intent);
                }
            }

            @Override
            public void onFailure(String file) {
                tasks.remove(url);
                notification.cancel(id);
                if (callback != null) {
                    callback.onFailure(file);
                }
            }
        };
    }

    /**
     * With a version, the name is "<package>_<version>.apk". Otherwise it is the URL's last path
     * segment, or the URL's hash when there is no segment, with ".apk" added unless it already
     * ends that way. A path ending in "app-release.apk" keeps that name, and one ending in "get"
     * becomes "get.apk".
     */
    private static String fileName(String url, String version) {
        if (version != null) {
            return BaseApp.getContext().getPackageName() + "_" + version + ".apk";
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = String.valueOf(url.hashCode());
        }
        return name.endsWith(".apk") ? name : name + ".apk";
    }

    /**
     * The installer's intent for apk, or null when it cannot be shared.
     */
    private static Intent installIntent(File apk) {
        Context context = BaseApp.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, fileProviderAuthority(context), apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, APK_TYPE);
            return intent;
        } catch (RuntimeException e) {
            LogUtils.error("cannot open the installer for " + apk + ": " + e);
            return null;
        }
    }

    /**
     * The authority of the FileProvider this app declares in its manifest.
     */
    private static String fileProviderAuthority(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    if (FileProvider.class.isAssignableFrom(Class.forName(provider.name))) {
                        // An authority attribute may list several names separated by ';'; the
                        // first one is used.
                        return provider.authority.split(";")[0];
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            LogUtils.error(e.toString());
        }
        // Reached when no provider matches or the lookup fails; installIntent turns this into
        // null.
        throw new IllegalStateException("no FileProvider declared");
    }
}
