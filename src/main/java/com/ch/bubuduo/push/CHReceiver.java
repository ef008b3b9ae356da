/*
 * Receives messages from the push service, and only the pass-through callback does any work. That
 * callback parses the payload into a PushMsg and, if the message has a type, shows a notification
 * that opens the app's launch activity. It then sends a tracking event. Every other callback only
 * defers to HPushMessageReceiver.
 */
package com.ch.bubuduo.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.base.util.StringUtils;
import com.android.base.helper.GsonUtils;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.utils.NotificationHelper;
import com.meltezo.pushsdk.core.HPushMessageReceiver;
import com.meltezo.pushsdk.core.PushMessage;

public class CHReceiver extends HPushMessageReceiver {

    @Override
    public void onReceiveCustom(Context context, Intent intent) {
        super.onReceiveCustom(context, intent);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, PushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        try {
            // The payload is expected to be PushMsg JSON. A malformed payload throws here and ends
            // in the catch below, so no notification is shown.
            PushMsg pushMsg = GsonUtils.getGson().fromJson(message.getData(), PushMsg.class);
            // Messages without a type are dropped before any notification is built.
            if (StringUtils.isEmpty(pushMsg.type)) return;
            Intent launchIntent = App.getInstance().getPackageManager().getLaunchIntentForPackage(App.getInstance().getPackageName());
            // Tags the launch intent so the launched activity can tell it was opened from this
            // notification.
            launchIntent.putExtra("notification", 5);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent
            // and replaces its extras with the ones set above.
            PendingIntent pendingIntent = PendingIntent.getActivity(App.getInstance(), 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The notification id works out to 10001 + 10000 = 20001 and is the same for every
            // pass-through message.
            NotificationHelper.create(context,
                    "",
                    10001 + 10000)
                    .setContent(pushMsg.title,
                            pushMsg.content,
                            pendingIntent)
                    .show(false);
            EventTracker.track("", "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, PushMessage message) {
        super.onNotificationMessageClicked(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, PushMessage message) {
        super.onNotificationMessageArrived(context, message);
    }

    @Override
    public void onRegisterSuccess(Context context, String platform, int status) {
        super.onRegisterSuccess(context, platform, status);
    }

    @Override
    public void onReceiveError(Context context, String error) {
        super.onReceiveError(context, error);
    }

    @Override
    public void onReceivepushAction(Context context, String action) {
        super.onReceivepushAction(context, action);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId, int platform) {
        super.onReceiveClientId(context, clientId, platform);
    }
}
