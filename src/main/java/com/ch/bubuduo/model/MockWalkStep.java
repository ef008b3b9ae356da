/*
 * Simulated daily step counter that is saved through Pref. Time spent in the app builds up with
 * addStayInAppTime, and each nextStepNum turns it into extra steps and saves the result.
 * resetIfNewDay clears the count when the day of the year changes, and load returns the saved
 * instance or a new one.
 */
package com.ch.bubuduo.model;

import com.android.base.helper.Pref;
import com.android.base.helper.TimeHelper;
import com.android.base.util.RandomUtil;

public class MockWalkStep extends BaseVmAndRemember {
    private int stepNum;
    private int dayOfYear;

    private long stayInAppTime;


    public MockWalkStep addStayInAppTime(long stayInApp) {
        this.stayInAppTime += stayInApp;
        return this;
    }


    // 准备每次获取时自动增加
    private int takeStaySteps() {
        // One step per 1000 units of stored time, and the store is cleared afterwards. For example
        // 12000 gives 12, while 7,000,000 gives 7000, which is above 5000 and so becomes a random
        // value between 3000 and 5000.
        int max = (int) (stayInAppTime / 1000);
        stayInAppTime = 0;
        if (max > 5000) {
            max = RandomUtil.randomInt(3000, 5000);
        } else if (max < 0) {
            max = RandomUtil.randomInt(20, 50);
        }
        return max;
    }


    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
        // Each change is saved at once, so nextStepNum always persists its result.
        save();
    }


    public int nextStepNum() {
        // A zero or negative count gets a random starting value between 100 and 500 instead of an
        // increment.
        if (stepNum <= 0) {
            setStepNum(RandomUtil.randomInt(100, 500));
        } else {
            setStepNum(stepNum + takeStaySteps());
        }
        return stepNum;
    }



    public MockWalkStep resetIfNewDay() {
        int current = TimeHelper.now().dayOfYear();
        // Fields are reset here without a save; they reach storage on the next setStepNum.
        if (current != dayOfYear) {
            stepNum = 0; // 第二天初始化步数为0
            stayInAppTime = 0;
            dayOfYear = current;
        }
        return this;
    }


    public static MockWalkStep load() {
        MockWalkStep s = Pref.get(MockWalkStep.class);
        // With nothing saved yet, a fresh instance starts with zero steps and day 0.
        if (s == null) { s = new MockWalkStep(); }
        return s;
    }
}
