/*
 * Response model with integer counters, a long countDown and a feed list of VmLucky entries, each
 * holding url, index, desc and gold.
 */
package com.ch.bubuduo.remote.model;

import com.ch.bubuduo.model.BaseVm;

import java.util.List;

public class VmLuckyIndex extends BaseVm {
    public static class VmLucky extends BaseVm {
        public String url;
        public int index;
        public String desc;
        public int gold;
    }

    public int used;
    public int num;
    public int amount;
    public long countDown;
    public List<VmLucky> feed;
}
