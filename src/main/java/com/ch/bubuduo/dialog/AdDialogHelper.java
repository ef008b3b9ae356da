package com.ch.bubuduo.dialog;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.base.controller.BaseController;
import com.android.base.helper.Pref;
import com.android.base.util.BackListener;
import com.android.base.view.OverlayFragment;
import com.ch.bubuduo.R;

/**
 * Plain alert dialogs (no ad inside) shown over a page: a message with up to two actions. Every
 * action closes the dialog before it runs.
 */
public class AdDialogHelper {

    /**
     * A message dialog with one confirm button, plus a cancel button when showCancel is set.
     * callback runs on confirm and may be null.
     */
    public static OverlayFragment showDialog(BaseController controller, String message, String title,
                                             String buttonText, boolean showCancel, BackListener callback) {
        if (showCancel) {
            return alert(controller, title, message,
                    new String[]{"取消", buttonText}, new BackListener[]{null, callback});
        }
        return alert(controller, title, message, new String[]{buttonText}, new BackListener[]{callback});
    }

    /**
     * Tells the user how much gold was credited.
     */
    public static OverlayFragment showGoldDialog(BaseController controller, int gold) {
        return alert(controller, null, "恭喜获得" + gold + "金币",
                new String[]{"好的"}, new BackListener[]{null});
    }

    /**
     * Asks the user to turn notifications on. Showing it records the time under
     * "is_open_noti_dialog"; "don't remind" sets "notification_dont_tip". gold, when positive, is
     * the reward promised for turning them on.
     */
    public static OverlayFragment showNotificationDialog(BaseController controller, BackListener onEnable, int gold) {
        Pref.edit().putLong("is_open_noti_dialog", System.currentTimeMillis()).apply();
        String message = "开启通知，及时收到金币到账提醒";
        if (gold > 0) {
            message += "，开启后可领取" + gold + "金币";
        }
        return alert(controller, null, message,
                new String[]{"不再提示", "去开启"},
                new BackListener[]{
                        () -> Pref.edit().putBoolean("notification_dont_tip", true).apply(),
                        onEnable});
    }

    /**
     * Explains a timed reading task before it starts. Both buttons start it; "don't remind" also
     * sets "read_guide_dont_tip" + taskId, so later runs skip this dialog.
     */
    public static OverlayFragment showGuideDialog(BaseController page, BackListener onStart, String guideTimes, int taskId) {
        return alert(page, null, "在本页浏览" + guideTimes + "秒即可完成任务",
                new String[]{"不再提示", "开始"},
                new BackListener[]{
                        () -> {
                            Pref.edit().putBoolean("read_guide_dont_tip" + taskId, true).apply();
                            if (onStart != null) {
                                onStart.back();
                            }
                        },
                        onStart});
    }

    /**
     * Shows the base alert layout with the given title (hidden when empty), message and buttons,
     * labels[i] running actions[i] (which may be null). Returns null when the page has no activity.
     */
    static OverlayFragment alert(BaseController controller, String title, String message,
                                 String[] labels, BackListener[] actions) {
        FragmentActivity activity = controller == null ? null : controller.getActivity();
        if (activity == null) {
            return null;
        }
        return OverlayFragment.newInstance(R.layout.base_overlay_alert)
                .setBackListener((dialog, contentView) -> {
                    if (contentView == null) {
                        return;
                    }
                    bindText(contentView.findViewById(R.id.base_alert_title), title);
                    bindText(contentView.findViewById(R.id.base_alert_message), message);
                    ViewGroup actionParent = contentView.findViewById(R.id.base_alert_actions_parent);
                    actionParent.setVisibility(View.VISIBLE);
                    LayoutInflater inflater = LayoutInflater.from(contentView.getContext());
                    for (int i = 0; i < labels.length; i++) {
                        final BackListener action = actions[i];
                        TextView button = (TextView) inflater.inflate(
                                R.layout.base_overlay_alert__action, actionParent, false);
                        button.setText(labels[i]);
                        button.setOnClickListener(v -> {
                            OverlayFragment.dismiss(dialog);
                            if (action != null) {
                                action.back();
                            }
                        });
                        actionParent.addView(button);
                    }
                })
                .show(activity);
    }

    private static void bindText(View view, String text) {
        if (view instanceof TextView && !TextUtils.isEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            ((TextView) view).setText(text);
        }
    }
}
