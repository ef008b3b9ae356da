package com.ch.bubuduo.reward;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.utils.NotificationHelper;

/**
 * Posts the daily reward reminders. Reminder i is due at rewardTimes[i]; its tap opens MainActivity
 * with the "notification" extra i + 1 (5 is the push message). Its names and times are empty, as
 * are the alarm times in AlarmScheduler.
 */
public class RewardScheduler {

    /**
     * Read by index from post(), so it needs at least as many entries as rewardTimes.
     */
    public static String[] rewardNames = {"", "", "", ""};
    /**
     * Matched with equals() against the time of day passed to scheduleForTime; only the first
     * match is posted.
     */
    private static final String[] rewardTimes = {"", "", "", ""};
    private static final String CHANNEL_ID = "bubuduo_notifycation";
    private static final int NOTIFICATION_ID = 10001;

    private static RewardScheduler instance;

    public static synchronized RewardScheduler getInstance() {
        if (instance == null) {
            instance = new RewardScheduler();
        }
        return instance;
    }

    private RewardScheduler() {
    }

    /**
     * Posts the first reminder due at the given time of day; none when no reminder is due then.
     */
    public void scheduleForTime(Context context, String timeOfDay) {
        for (int i = 0; i < rewardTimes.length; i++) {
            if (rewardTimes[i].equals(timeOfDay)) {
                post(context, i);
                return;
            }
        }
    }

    /**
     * Each reminder gets its own request code (index + 1) and notification id (10001 + index).
     * Reminder 2 uses request code 3 and id 10003, so it neither replaces another reminder's
     * notification nor takes over its PendingIntent and extra.
     */
    private void post(Context context, int index) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("notification", index + 1);
        // PendingIntents are matched without their extras, so a shared request code would make
        // FLAG_UPDATE_CURRENT overwrite another reminder's "notification" value.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, index + 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper.create(context, CHANNEL_ID, NOTIFICATION_ID + index)
                .setContent(rewardNames[index], null, pendingIntent)
                .show(false);
    }
}
