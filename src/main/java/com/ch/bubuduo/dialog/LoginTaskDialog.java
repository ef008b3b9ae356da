package com.ch.bubuduo.dialog;

import com.android.base.controller.BaseController;
import com.android.base.view.OverlayFragment;
import com.ch.bubuduo.application.App;
import com.ch.bubuduo.config.AdInfoProvider;
import com.ch.bubuduo.controller.login.LoginController;
import com.ch.bubuduo.overlay.GoldAdOverlay;
import com.ch.bubuduo.remote.api.TaskApi;
import com.ch.bubuduo.remote.model.VmResultInt;
import com.ch.bubuduo.remote.observer.BaseObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The new-user ("login") task prompt: its button logs in with WeChat when the user has not yet,
 * and once logged in finishes the task on the server and shows the gold credited, over a pop-up
 * ad when one is configured.
 */
public class LoginTaskDialog {

    /**
     * Shows nothing when the page has left its activity since the prompt was posted.
     */
    public static void show(BaseController controller, String taskId, int gold) {
        if (controller.getActivity() == null) {
            return;
        }
        OverlayFragment.messageBuilder("完成新手任务，可领取" + gold + "金币")
                .setNegativeButton("领取").setNegativeListener(() -> loginThenClaim(controller, taskId, gold))
                .show(controller.getActivity());
    }

    private static void loginThenClaim(BaseController controller, String taskId, int gold) {
        if (App.isLoggedIn()) {
            claim(controller, taskId, gold);
            return;
        }
        // Registered before the login page opens, so the success event can't be missed. The waiter
        // stays subscribed until a success event arrives.
        EventBus.getDefault().register(new LoginWaiter(controller, taskId, gold));
        controller.open(LoginController.createRoot());
    }

    private static void claim(BaseController controller, String taskId, int gold) {
        TaskApi.getInstance().finishNewTask(taskId).subscribe(new BaseObserver<VmResultInt>(null) {
            @Override
            public void onSuccess(VmResultInt result) {
                // The server's amount is used when positive. Otherwise the gold from the prompt is
                // used, e.g. result 0 gives gold.
                int amount = result != null && result.result > 0 ? result.result : gold;
                // Both branches end in GoldAdOverlay.create with the same amount.
                if (AdInfoProvider.getPopupAd() != null) {
                    GoldAdOverlay.create(controller, amount);
                } else {
                    AdDialogHelper.showGoldDialog(controller, amount);
                }
            }
        });
    }

    /**
     * Claims the task once the login page reports a successful login ("login_sucess#accessKey").
     */
    public static class LoginWaiter {
        private final BaseController controller;
        private final String taskId;
        private final int gold;

        LoginWaiter(BaseController controller, String taskId, int gold) {
            this.controller = controller;
            this.taskId = taskId;
            this.gold = gold;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventArrive(String event) {
            // Only the login-success prefix counts. Any other String event is ignored, and the
            // waiter stays registered.
            if (event.startsWith("login_sucess#")) {
                // Unregistered before claiming, so a repeated success event can't claim twice.
                EventBus.getDefault().unregister(this);
                claim(controller, taskId, gold);
            }
        }
    }
}
