package com.ch.bubuduo.wakeup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts the keep-alive and notification services, and holds the job ids (each job its own id,
 * since scheduling under a used id replaces that job).
 */
public class ServiceStarter {

    /**
     * All five values form one series from 1001. A new id must not reuse one of them.
     */
    public static final int ID_JOB_SERVICE = 1001;
    public static final int ID_LOCAL_SERVICE = 1002;
    public static final int ID_REMOTE_SERVICE = 1003;
    public static final int ID_NOTIFICATION_SERVICE = 1004;
    /**
     * Kept in the same numbering as the job ids above.
     */
    public static final int FLAG_NOTIFICATION = 1005;

    public static boolean isOreoOrLater() {
        // API 26 and up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static void startNotificationService(Context context) {
        NotificationNewsService.start(context);
    }

    public static void startLocalService(Context context) {
        context.startService(new Intent(context, LocalService.class));
    }

    public static void startRemoteService(Context context) {
        context.startService(new Intent(context, RemoteService.class));
    }
}
