package com.ch.bubuduo.dialog;

import com.android.base.controller.BaseController;
import com.android.base.util.BackListener;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.overlay.GoldAdOverlay;
import com.ch.bubuduo.remote.api.TaskApi;
import com.ch.bubuduo.remote.model.VmResultInt;
import com.ch.bubuduo.remote.observer.BaseObserver;

/**
 * The new-user ("login") task prompt: claiming it finishes the task on the server and then shows
 * the gold credited, over a pop-up ad when one is configured.
 */
public class LoginTaskDialog {

    public static void show(BaseController controller, String taskId, int gold) {
        AdDialogHelper.alert(controller, null, "完成新手任务，可领取" + gold + "金币",
                new String[]{"领取"}, new BackListener[]{() -> claim(controller, taskId, gold)});
    }

    private static void claim(BaseController controller, String taskId, int gold) {
        TaskApi.getInstance().finishNewTask(taskId).subscribe(new BaseObserver<VmResultInt>(null) {
            @Override
            public void onSuccess(VmResultInt result) {
                int amount = result != null && result.result > 0 ? result.result : gold;
                if (AdInfoProvider.getFeedAd() != null) {
                    GoldAdOverlay.create(controller, amount);
                } else {
                    AdDialogHelper.showGoldDialog(controller, amount);
                }
            }
        });
    }
}
