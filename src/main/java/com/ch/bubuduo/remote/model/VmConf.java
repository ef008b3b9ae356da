/*
 * Remembered app config; load returns the copy stored in Pref, or a new instance with default
 * field values when none is stored.
 */
package com.ch.bubuduo.remote.model;

import com.android.base.helper.Pref;
import com.ch.bubuduo.model.BaseVmAndRemember;

public class VmConf extends BaseVmAndRemember {
    public String url;
    public VmTask loginTask;
    public boolean appShow;
    public boolean runActivity;
    public int hotTime;

    public static VmConf load() {
        VmConf vmConf = Pref.get(VmConf.class);
        if (vmConf == null) {
            vmConf = new VmConf();
        }
        return vmConf;
    }
}
