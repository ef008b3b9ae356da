/*
 * Step summary model whose getters format its stored integers for display.
 */
package com.ch.bubuduo.remote.model;

import com.android.base.helper.TimeHelper;
import com.ch.bubuduo.model.BaseVm;

import java.text.DecimalFormat;

public class VmStepMessage extends BaseVm {
    public String userId;
    public int distance;
    public int calorie;
    public int stepCount;
    public int stepReward;
    public int stepTime;

    /**
     * Divides the stored integer by ten as a float before formatting, so 1234 becomes 123.4;
     * getCalorieText does the same.
     */
    public String getDistanceText() {
        return new DecimalFormat("").format(distance * 1.0f / 10);
    }
    public String getCalorieText() {
        return new DecimalFormat("").format(calorie * 1.0f / 10);
    }
    /**
     * Splits stepTime into whole sixties and the remainder; for example, 135 gives h 2 and m 15.
     */
    public String getTimeText() {
        int h = stepTime / 60;
        int m = stepTime % 60;
        return TimeHelper.format(h) + "" + TimeHelper.format(m) + "";
    }
}
