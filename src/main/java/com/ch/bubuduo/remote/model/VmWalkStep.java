/*
 * Walk page response that combines a VmStepMessage summary, bubble and step ladder lists, a ladder
 * index and a step count.
 */
package com.ch.bubuduo.remote.model;

import com.ch.bubuduo.model.BaseVm;

import java.util.List;

public class VmWalkStep extends BaseVm {

    public static class VmStepLadder extends BaseVm {
        public int id;
        public int step;
        public int amount;

    }

    public static class VmBubble extends BaseVm {
        public int state;
        public int amount;
    }

    public VmStepMessage stepMessage;
    public List<VmBubble> bubbleList;
    public List<VmStepLadder> stepLadder;
    public int ladderIndex;
    public int stepCount;
}
