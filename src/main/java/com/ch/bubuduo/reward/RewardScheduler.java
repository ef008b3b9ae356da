package com.ch.bubuduo.reward;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.base.helper.Pref;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.utils.DateUtils;
import com.ch.bubuduo.utils.NotificationHelper;

/**
 * Posts the daily reward reminders. Reminder i starts at rewardTimes[i] and is posted at most once
 * a day; its tap opens MainActivity with the "notification" extra i + 1 (5 is the push message).
 */
public class RewardScheduler {

    public static String[] rewardNames = {"早起奖励", "午间奖励", "晚间奖励", "睡前奖励"};
    private static final String[] rewardTimes = {"07:00", "12:00", "18:00", "21:00"};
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
     * Posts the reminder due at the given time of day ("HH:mm"; any other text means now): the
     * latest one already started, unless it was posted today.
     */
    public void scheduleForTime(Context context, String timeOfDay) {
        String time = timeOfDay != null && timeOfDay.matches("\\d{2}:\\d{2}") ? timeOfDay : DateUtils.formatDate("HH:mm");
        int due = -1;
        for (int i = 0; i < rewardTimes.length; i++) {
            if (rewardTimes[i].compareTo(time) <= 0) {
                due = i;
            }
        }
        if (due < 0) {
            return;
        }
        int today = Integer.parseInt(DateUtils.formatDate("yyyyMMdd"));
        String key = "reward_notified_" + due;
        if (Pref.getInt(key) == today) {
            return;
        }
        Pref.edit().putInt(key, today).apply();
        post(context, due);
    }

    private void post(Context context, int index) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("notification", index + 1);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, index + 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper.create(context, CHANNEL_ID, NOTIFICATION_ID + index)
                .setContent(rewardNames[index], rewardNames[index] + "已到，点击领取", pendingIntent)
                .show(false);
    }
}
