/*
 * Counters and timers for reading news and watching videos, as plain public fields.
 */
package com.ch.bubuduo.model;

public class VmReadNews extends BaseVm {
    public int totalTimesGot;
    public int totalTimes;
    public int totalTimesLeft;
    public int readTime;
    public int videoTime;

    public boolean availExhausted;
    public int smallVideoTime;//小视频时长
    public int amount;
    public long timeCountDown;

    /**
     * Static, so the flag is shared by every instance and is not part of any instance's serialized
     * state.
     */
    public static transient boolean hasShowTip = false;

}
