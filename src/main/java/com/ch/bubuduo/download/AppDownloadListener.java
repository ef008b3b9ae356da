/*
 * Reports each stage of an app download started from an openadsdk ad as a tracking event tagged
 * with source, ad id and index. A finished download sends both "download_finish" and "install".
 * onInstalled sends "install_finish" and removes this listener from DownloadHelper. Progress
 * updates in onDownloadActive send nothing.
 */
package com.ch.bubuduo.download;

import com.android.base.helper.download.DownloadHelper;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.ch.bubuduo.config.stats.EventTracker;

public class AppDownloadListener implements TTAppDownloadListener {

    private String source, adId, sourceIndex;

    public AppDownloadListener(String source, String adId, String sourceIndex) {
        this.source = source;
        this.adId = adId;
        this.sourceIndex = sourceIndex;
    }

    @Override
    public void onIdle() {
        // The idle state is reported as "download", the first event in the sequence.
        EventTracker.trackAdEvent(source, adId, sourceIndex, "download");
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        EventTracker.trackAdEvent(source, adId, sourceIndex, "pause");
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        EventTracker.trackAdEvent(source, adId, sourceIndex, "download_failed");
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        EventTracker.trackAdEvent(source, adId, sourceIndex, "download_finish");

        EventTracker.trackAdEvent(source, adId, sourceIndex, "install");
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        DownloadHelper.getInstance().removeListener(this);

        EventTracker.trackAdEvent(source, adId, sourceIndex, "install_finish");
    }
}
