/*
 * Builds and posts the ongoing step notification. It has a small and a big RemoteViews layout that
 * show steps, calories and kilometres and open MainActivity on a tap. Builder.getInstance lazily
 * creates the one shared helper and runs setup with the app's current steps. setup must run before
 * update, because update reuses the context, views and notification id that setup stores. Each
 * update rewrites the text in both layouts and reposts the notification under the same id, so it
 * replaces the earlier one.
 */
package com.ch.bubuduo.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.RemoteViews;

import com.android.base.controller.Factory;
import com.android.base.helper.TextSpanHelper;
import com.ch.bubuduo.R;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.config.stats.EventTracker;
import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.utils.NotificationHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StepProgressHelper {

    /**
     * Helpers made by this factory have no context or views until setup is called on them.
     */
    public static Factory<StepProgressHelper> factory = new Factory<StepProgressHelper>() {
        @Override
        protected StepProgressHelper create(Bundle args) {
            return new StepProgressHelper();
        }
    };

    /**
     * Holds the shared helper of the resident step notification, set up on first use.
     */
    public static class Builder {
        private static final int NOTIFY_ID = 10000;
        private static StepProgressHelper instance;

        /**
         * Synchronized so that two threads racing on first use do not each build and post a
         * notification.
         */
        public static synchronized StepProgressHelper getInstance() {
            if (instance == null) {
                instance = new StepProgressHelper();
                instance.setup(App.getInstance(), "resident_notification_id", NOTIFY_ID, App.getSteps());
            }
            return instance;
        }
    }

    private int notifyId;
    private Context context;
    private RemoteViews bigView, smallView;
    private Intent intent;
    private PendingIntent pendingIntent;

    private StepProgressHelper() {

    }

    public void setup(Context context, String channelId, int notifyId, int currentStep) {
        this.context = context;
        this.notifyId = notifyId;

        smallView = new RemoteViews("com.ch.bubuduo", R.layout.__small_notification);
        bigView = new RemoteViews("com.ch.bubuduo", R.layout.__big_notification);

        intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A time-based action makes this Intent unequal, under Intent.filterEquals, to the ones
        // from earlier setups, so getActivity does not hand back a PendingIntent made for an older
        // one.
        intent.setAction(String.valueOf(System.currentTimeMillis()));

        pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        smallView.setOnClickPendingIntent(R.id.gotoReceiveGold, pendingIntent);
        bigView.setOnClickPendingIntent(R.id.gotoReceiveGold, pendingIntent);

        // 按步数估算公里数和千卡
        float km = currentStep / 2000f;
        float calories = currentStep / 30f;
        // Example: 6000 steps gives km 3.0 and calories 200.0, passed in (steps, calories, km)
        // order.
        updateTexts(currentStep, calories, km);

        show(context, channelId, notifyId);
        // The tracking event is sent only for a logged-in user; the notification is shown either
        // way.
        boolean isLogin = App.isLoggedIn();
        if (isLogin) {
            EventTracker.track("发出", "常驻通知", "");
        }
    }

    public void show(Context context, String channelId, int notifyId) {
        NotificationHelper.create(context, channelId, notifyId)
                .setCustomViews(pendingIntent, smallView, bigView)
                .show(true);
    }

    /**
     * Reposts under the fixed resident channel id, whatever channel id setup was given.
     */
    public void update(int currentStep, float calories, float km) {
        updateTexts(currentStep, calories, km);
        show(context, "resident_notification_id", notifyId);
    }

    private synchronized void updateTexts(int currentStep, float calories, float km) {
        // A decimal point in every locale, so that parseFloat reads it back.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Formatting and parsing back keeps at most two decimals, e.g. 12.3456 becomes "12.35" and
        // then 12.35, which prints as "12.35千卡"; 200 prints as "200.0".
        calories = Float.parseFloat(df.format(calories));
        km = Float.parseFloat(df.format(km));
        try {
            // Only the last character, 步, is set to size 12; for "6000步", length 5, the span
            // covers 4 to 5.
            SpannableString stepSpan = TextSpanHelper
                    .of(currentStep + "步")
                    .size(12, (currentStep + "步").length() - 1, (currentStep + "步").length())
                    .build();
            smallView.setTextViewText(R.id.stepNum, stepSpan);
            bigView.setTextViewText(R.id.stepNum, stepSpan);

            // Everything but the two-character unit is enlarged to 16 and made bold; for
            // "200.0千卡", length 7, that is characters 0 to 5.
            SpannableString calSpan = TextSpanHelper
                    .of(calories + "千卡")
                    .size(16, 0, (calories + "千卡").length() - 2)
                    .bold(0, (calories + "千卡").length() - 2)
                    .build();
            smallView.setTextViewText(R.id.caloriesNum, calSpan);
            bigView.setTextViewText(R.id.caloriesNum, calSpan);

            SpannableString kmSpan = TextSpanHelper
                    .of(km + "公里")
                    .size(16, 0, (km + "公里").length() - 2)
                    .bold(0, (km + "公里").length() - 2)
                    .build();
            smallView.setTextViewText(R.id.kmNum, kmSpan);
            bigView.setTextViewText(R.id.kmNum, kmSpan);

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }
}
