/*
 * Shows a download progress notification built from a custom RemoteViews layout. createChannel
 * registers the low-importance channel on Android O and later, and it must run before show,
 * because the constructor posts to that channel id. The setters change the notification's icon or
 * the views' text, images and progress. Each change reaches the status bar only when show or
 * showWithIntent posts it again under the caller's id; cancel removes it.
 */
package com.android.base.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.android.base.app.BaseApp;

/**
 * 描    述：通知栏进度弹窗
 */
public final class DownloadNotification {
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    private Intent intent;

    /**
     * 创建下载进度的NotificationChannel
     */
    public static void createChannel() {
        // Notification channels exist only from API 26; earlier versions ignore the channel id
        // given to the builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) BaseApp.getContext().
                    getSystemService(Context.NOTIFICATION_SERVICE);

            // This id must match the one passed to NotificationCompat.Builder in the constructor.
            String id = "txw_download";
            //用户可以看到的通知渠道的名字
            String name = "下载进度";
            // Low importance shows the notification without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
    }


    public DownloadNotification(int layout, Intent intent) {
        this.intent = intent;
        remoteViews = new RemoteViews(BaseApp.getContext().getPackageName(), layout);
        notificationManager = (NotificationManager) BaseApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = null;

        builder = new NotificationCompat.Builder(BaseApp.getContext(), "txw_download");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // PRIORITY_MIN matters only before O; from O on, the channel importance decides.
            builder.setPriority(Notification.PRIORITY_MIN);
        }
        notification = builder.build();
        // The custom layout replaces the standard content the builder would produce.
        notification.contentView = remoteViews;
        //点击通知栏时打开传入的intent
        notification.contentIntent = PendingIntent.getActivity(BaseApp.getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public DownloadNotification setIcon(int resourceId) {
        notification.icon = resourceId;
        return this;
    }

    public DownloadNotification setImageResource(int viewId, int resourceId) {
        remoteViews.setImageViewResource(viewId, resourceId);
        return this;
    }

    public DownloadNotification setText(int viewId, String text) {
        remoteViews.setTextViewText(viewId, text);
        return this;
    }

    public DownloadNotification setProgress(int viewId, int max, int progress, boolean indeterminate) {
        remoteViews.setProgressBar(viewId, max, progress, indeterminate);
        return this;
    }

    public DownloadNotification show(int id) {
        // Posting the same id again updates the existing notification in place, so call this after
        // each progress change.
        notificationManager.notify(id, notification);
        return this;
    }

    public DownloadNotification showWithIntent(int id, Intent intent) {
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent for an equal
        // intent gets these extras, so earlier notifications that use it open with the new extras
        // too.
        notification.contentIntent = PendingIntent.getActivity(BaseApp.getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager.notify(id, notification);
        return this;
    }

    public DownloadNotification cancel(int id) {
        notificationManager.cancel(id);
        return this;
    }
}
