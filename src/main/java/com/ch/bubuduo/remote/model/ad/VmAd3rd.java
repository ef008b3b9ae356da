/*
 * Wraps a list of ADInfo entries together with an integer result code.
 */
package com.ch.bubuduo.remote.model.ad;

import com.ch.bubuduo.model.BaseVm;

import java.util.List;

public class VmAd3rd extends BaseVm {

    public int ret;
    public List<ADInfo> adInfo;
}
