/*
 * Builds and posts one notification for a fixed id and channel. Call create first, then either
 * setContent for a plain title and text or setCustomViews for RemoteViews layouts, then show. Each
 * setter replaces the builder, so the last one called wins. show does nothing until one has run.
 * On Android O and later each setter first creates the channel. Static helpers check whether
 * notifications are enabled and open the system settings screen.
 */
package com.ch.bubuduo.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.ch.bubuduo.R;

public class NotificationHelper {
  private NotificationManager manager;
  /**
   * Null until setContent or setCustomViews runs, and show returns early while it is null.
   */
  private NotificationCompat.Builder builder;
  /**
   * Every post from this helper uses this id, so a later show replaces the notification posted
   * before it.
   */
  private int notificationId;
  private String channelId;
  private Context context;
  private Notification notification;

  public static NotificationHelper create(Context context, String channelId, int notificatioinId) {
    NotificationHelper helper = new NotificationHelper();
    // The manager comes from the application context, and the given context is kept for building
    // and resources.
    helper.manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    helper.notificationId = notificatioinId;
    helper.context = context;
    helper.channelId = channelId;
    return helper;
  }

  public NotificationHelper setContent(String title, String message, PendingIntent intent) {
    // The channel is created before the builder that names it, because on O and later a
    // notification on a missing channel is not shown. Only this branch sets a large icon.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createChannel(this.channelId);
      builder = new NotificationCompat.Builder(this.context, this.channelId)
        .setContentTitle(title)
        .setContentText(message)
        .setAutoCancel(true)
        .setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.mipmap.ic_launcher))
        .setSmallIcon(R.mipmap.ic_notification_foot)
        .setContentIntent(intent);
    } else {
      builder = new NotificationCompat.Builder(context)
        .setContentTitle(title)
        .setContentText(message)
        .setAutoCancel(true)
        .setSmallIcon(R.mipmap.ic_notification_foot)
        .setContentIntent(intent);
    }
    return this;
  }

  /**
   * Indexes views[0] and views[1], so at least two views must be passed or an
   * ArrayIndexOutOfBoundsException follows. views[0] is the collapsed layout and views[1] the
   * expanded one, and either may be null to skip it.
   */
  public NotificationHelper setCustomViews(PendingIntent intent, RemoteViews... views) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createChannel(this.channelId);
      builder = new NotificationCompat.Builder(this.context, this.channelId)
        .setSmallIcon(R.mipmap.ic_notification_foot)
        .setContentIntent(intent);
    } else {
      // Before O there is no channel, so silence is set per notification: a one-entry vibration
      // pattern of {0} and no sound.
      builder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.mipmap.ic_notification_foot)
        .setVibrate(new long[]{0})
        .setSound(null)
        .setContentIntent(intent);
    }

    if (views[1] != null) {
      builder.setCustomBigContentView(views[1]);
    }
    if (views[0] != null) {
      builder.setCustomContentView(views[0]);
    }
    return this;
  }

  public void show(boolean immediate) {
    if (builder == null || manager == null) {
      return;
    }
    // Immediate posts carry no-clear, foreground-service and ongoing flags, so the user cannot
    // swipe the notification away. The other branch posts the built notification without extra
    // flags.
    if (immediate) {
      notification = builder.build();
      if (notification == null) return;
      notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONGOING_EVENT;
      manager.notify(notificationId, notification);
    } else {
      notifyNow(builder.build());
    }
  }

  @SuppressLint("NewApi")
  public void createChannel(String channelId) {
    // The channel is named after the app label, uses default importance and takes the channel id
    // as its description.
    NotificationChannel channel = new NotificationChannel(channelId, context.getApplicationInfo().loadLabel(context.getPackageManager()), android.app.NotificationManager.IMPORTANCE_DEFAULT);
    // Only this channel id has lights, vibration and sound turned off, for the resident
    // notification.
    if (channelId.equals("resident_notification_id")) {
      channel.enableLights(false);
      channel.enableVibration(false);
      channel.setSound(null, null);
    }
    channel.setDescription(channelId);
    manager.createNotificationChannel(channel);
  }

  private void notifyNow(Notification notification) {
    if (manager != null) {
      manager.notify(notificationId, notification);
    }
  }

  /**
   * 检测该包名所对应的应用消息通知是否开启
   *
   * @param context
   * @return true 表示开启
   */
  public static boolean areNotificationsEnabled(Context context) {
    return NotificationManagerCompat.from(context).areNotificationsEnabled();
  }

  /**
   * 去设置界面开启通知权限
   *
   * @param context
   */
  public static void openNotificationSettings(Context context) {
    // Does nothing when notifications are already enabled.
    if (!areNotificationsEnabled(context)) {
      Intent intent = new Intent();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
          .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Lollipop to N use the undocumented "app_package" and "app_uid" extras in place of
        // EXTRA_APP_PACKAGE, which arrived in O.
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
          .putExtra("app_package", context.getPackageName())
          .putExtra("app_uid", context.getApplicationInfo().uid);
      } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
          .addCategory(Intent.CATEGORY_DEFAULT)
          .setData(Uri.parse("package:" + context.getPackageName()));
      }
      context.startActivity(intent);
    }
  }


}
