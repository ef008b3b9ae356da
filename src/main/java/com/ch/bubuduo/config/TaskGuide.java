/*
 * Runs a timed reading guide on a task page. Once the guide starts, a delayed runnable marks the
 * task done after guideTimes seconds, and leaving the page through the back listener either claims
 * the task or shows a toast. Only TaskWebFragment hosts get a guide.
 */
package com.ch.bubuduo.config;

import android.os.Bundle;
import android.os.Handler;

import com.android.base.controller.BaseController;
import com.android.base.controller.Factory;
import com.android.base.helper.Pref;
import com.android.base.helper.ToastUtils;
import com.ch.bubuduo.controller.home.TaskWebFragment;
import com.ch.bubuduo.dialog.AdDialogHelper;
import com.ch.bubuduo.utils.TipUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class TaskGuide {

    public static Factory<TaskGuide> factory = new Factory<TaskGuide>() {
        @Override
        protected TaskGuide create(Bundle arg) {
            return new TaskGuide();
        }
    };

    /**
     * Bound to the looper of the thread that constructs the TaskGuide, which is where the delayed
     * runnable runs.
     */
    private Handler handler = new Handler();

    public void startTaskGuide(BaseController f, final String guideTips, final String guideTimes, final int taskId) {
        final AtomicBoolean isTaskDone = new AtomicBoolean(false);
        final Runnable delayRunnable = () -> isTaskDone.set(true);
        if (f instanceof TaskWebFragment) {
            TaskWebFragment taskWebFragment = (TaskWebFragment) f;
            // Acts only while guideRunning is set, then resets it, and always removes the pending
            // runnable so it cannot fire after the user has left.
            taskWebFragment.setBackListener(() -> {
                //检查是否完成任务
                if (taskWebFragment.guideRunning) {
                    if (isTaskDone.get()) {
                        //完成任务
                        taskWebFragment.claimTask(taskId);
                    } else {
                        ToastUtils.show("未达到任务要求哦~");
                    }
                    taskWebFragment.guideRunning = false;
                }
                handler.removeCallbacks(delayRunnable);
            });
            // The key is per task; for example, taskId 7 reads "read_guide_dont_tip7". When it is
            // set, the guide starts at once without the dialog.
            if (Pref.getBoolean("read_guide_dont_tip" + taskId, new boolean[]{false})) {
                //用户设置下次不在提示，直接显示条tips
                taskWebFragment.guideRunning = true;
                TipUtils.showTip(guideTips);
                // guideTimes holds seconds as text: "30" posts the runnable after 30000 ms, and a
                // non-numeric value throws NumberFormatException.
                handler.postDelayed(delayRunnable, Long.parseLong(guideTimes) * 1000L);
            } else {
                AdDialogHelper.showGuideDialog(f, () -> {
                    taskWebFragment.guideRunning = true;
                    TipUtils.showTip(guideTips);
                    handler.postDelayed(delayRunnable, Long.parseLong(guideTimes) * 1000L);
                }, guideTimes, taskId);
            }
        }
    }
}
