/*
 * Shows a web page for a timed task: it loads the given URL and, after durationText seconds,
 * claims the reward for taskId, marking the task done on success. Leaving earlier cancels the
 * pending claim and shows a message. Before the task is done, the first back press only shows a
 * hint, and a second press within 2 seconds leaves.
 */
package com.ch.bubuduo.controller.reward;

import android.os.Handler;

import com.android.base.controller.BaseController;
import com.android.base.helper.ToastUtils;
import com.ch.bubuduo.browser.JsBrowserFragment;
import com.ch.bubuduo.remote.api.TaskApi;
import com.ch.bubuduo.remote.model.EmptyModel;
import com.ch.bubuduo.remote.observer.BaseObserver;

public class RewardController extends JsBrowserFragment {

    private String durationText;
    private Handler handler = new Handler();
    private Runnable finishRunnable;
    private int taskId;
    private String rewardHint;
    private boolean taskDone;
    private BaseController parent;

    long lastToastTime;

    public static RewardController create(BaseController parent, String url, String duration, int taskId, String
            rewardHint) {
        RewardController controller = new RewardController();
        controller.parent = parent;
        controller.url = url;
        controller.durationText = duration;
        controller.taskId = taskId;
        controller.rewardHint = rewardHint;
        return controller;
    }

    @Override
    public void initViews() {
        super.initViews();
        ToastUtils.show("" + durationText + "秒即可领取金币!");
        webView.loadUrl(url);
        finishRunnable = () -> this.claimReward();
        // durationText must be whole seconds: "30" schedules the claim after 30000 ms, and
        // non-numeric text throws NumberFormatException.
        handler.postDelayed(finishRunnable, Long.parseLong(durationText) * 1000);
    }

    // 停留满指定时长后领取任务奖励
    private void claimReward() {
        TaskApi.getInstance().getDailyReward(taskId).subscribe(new BaseObserver<EmptyModel>(callback) {
            @Override
            public void onSuccess(EmptyModel result) {
                // Only success sets taskDone; a failed claim leaves it false.
                taskDone = true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!taskDone) {
            ToastUtils.show("未达到任务要求哦~");
        }
        if (handler != null) {
            // Removes the pending claim so it cannot fire after the view is gone, then drops the
            // handler.
            handler.removeCallbacks(finishRunnable);
            handler = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (!taskDone) {
            // Example: a press at 0 ms shows the hint, a press at 1500 ms leaves, and a press at
            // 2500 ms would show the hint again instead.
            if (System.currentTimeMillis() - lastToastTime < 2000) {
                return super.onBackPressed();
            }
            ToastUtils.show("继续阅读即可获得" + rewardHint + "");
            lastToastTime = System.currentTimeMillis();
            return true;
        }
        return super.onBackPressed();
    }
}
