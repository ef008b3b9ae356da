/*
 * Drives push handling by sending the broadcast that the push library's receiver listens for, then
 * inspecting Robolectric's notification manager and started activities. A pass-through message
 * with a title and content must post a notification on a named channel, and tapping it must start
 * MainActivity. A push intent with data must reopen the splash page, and a truncated message must
 * post nothing.
 */
package com.ch.bubuduo;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.controller.home.SplashFragment;
import com.meltezo.pushsdk.core.HPushMessageReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Push (J58-J60): a message arrives as the push library's broadcast brings it. */
public class PushTest extends AppTest {

    private static ShadowNotificationManager notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void push(String data) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers, and the extras mark the message as
        // pass-through with its JSON in the data extra; idle(100) lets the receiver run.
        app.sendBroadcast(new Intent(HPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(HPushMessageReceiver.EXTRA_EVENT, HPushMessageReceiver.EVENT_PASS_THROUGH)
                .putExtra(HPushMessageReceiver.EXTRA_DATA, data));
        idle(100);
    }

    @Test
    public void passThroughMessagePostsNotificationWhoseTapOpensTheApp() throws Exception {
        home();
        Application app = RuntimeEnvironment.getApplication();

        push("{\"type\":\"1\",\"title\":\"Steps\",\"content\":\"Come back\"}");

        // Other notifications may already be posted, so the one titled Steps is picked; get throws
        // if none was posted.
        Notification n = notifications().getAllNotifications().stream()
                .filter(x -> "Steps".equals(x.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse("channel needs a name", TextUtils.isEmpty(manager.getNotificationChannel(n.getChannelId()).getName()));
        // Firing the PendingIntent records the activity start in the shadow application instead of
        // launching it.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // With a default of 0, a missing extra fails the check.
        assertEquals(5, opened.getIntExtra("notification", 0));
    }

    @Test
    public void pushIntentWithTypeReopensSplash() {
        home();
        MainActivity activity = main.get();

        // Delivers the intent to the live activity as a new-intent callback; page then waits until
        // SplashFragment is shown.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(activity,
                new Intent(activity, MainActivity.class).putExtra("data", "{\"type\":\"1\"}"));

        page(SplashFragment.class);
    }

    @Test
    public void malformedMessagePostsNothing() {
        // Counting first allows notifications from earlier tests; the truncated JSON must leave
        // the count unchanged.
        int before = notifications().size();
        push("{\"type\":\"1\",\"title\":");
        assertEquals(before, notifications().size());
    }
}
