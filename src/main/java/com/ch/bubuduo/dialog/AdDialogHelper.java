package com.ch.bubuduo.dialog;

import com.android.base.controller.BaseController;
import com.android.base.helper.Pref;
import com.android.base.util.BackListener;
import com.android.base.view.OverlayFragment;
import com.ch.bubuduo.overlay.GoldAdOverlay;

/**
 * Dialogs shown over a page, on the base alert ({@link OverlayFragment.Builder}): its positive
 * button is the dismissing one, its negative button the action.
 */
public class AdDialogHelper {

    /**
     * A message dialog with one confirm button, plus a cancel button when showCancel is set.
     * callback runs on confirm and may be null.
     */
    public static void showDialog(BaseController controller, String message, String title,
                                  String buttonText, boolean showCancel, BackListener callback) {
        // The action is the negative button on this alert, so the callback goes there.
        OverlayFragment.Builder builder = OverlayFragment.messageBuilder(message).setTitle(title)
                .setNegativeButton(buttonText).setNegativeListener(callback);
        if (showCancel) {
            // The positive side becomes a cancel button that only dismisses.
            builder.setPositiveCancelButton();
        }
        builder.show(controller.getActivity());
    }

    /**
     * Tells the user how much gold was credited: the plain gold overlay.
     */
    public static void showGoldDialog(BaseController controller, int gold) {
        GoldAdOverlay.create(controller, gold);
    }

    /**
     * Asks the user to turn notifications on. Showing it records the time under
     * "is_open_noti_dialog"; "don't remind" sets "notification_dont_tip".
     */
    public static void showNotificationDialog(BaseController controller, BackListener onEnable, int gold) {
        // Recorded on every call before the dialog shows, so it marks the last prompt, not the
        // user's choice.
        Pref.edit().putLong("is_open_noti_dialog", System.currentTimeMillis()).apply();
        OverlayFragment.messageBuilder("开启通知，及时收到金币到账提醒")
                .setPositiveButton("不再提示")
                .setPositiveListener(() -> Pref.edit().putBoolean("notification_dont_tip", true).apply())
                .setNegativeButton("去开启").setNegativeListener(onEnable)
                .show(controller.getActivity());
    }

    /**
     * Explains a timed reading task before it starts. Both buttons start it; "don't remind" also
     * sets "read_guide_dont_tip" + taskId, so later runs skip this dialog.
     */
    public static void showGuideDialog(BaseController page, BackListener onStart, String guideTimes, int taskId) {
        OverlayFragment.messageBuilder("在本页浏览" + guideTimes + "秒即可完成任务")
                .setPositiveButton("不再提示")
                .setPositiveListener(() -> {
                    // The flag is per task: the key is the prefix with taskId appended, e.g.
                    // "read_guide_dont_tip12". It is saved before onStart runs.
                    Pref.edit().putBoolean("read_guide_dont_tip" + taskId, true).apply();
                    // onStart must not be null, since it is called directly here.
                    onStart.back();
                })
                .setNegativeButton("开始").setNegativeListener(onStart)
                .show(page.getActivity());
    }
}
