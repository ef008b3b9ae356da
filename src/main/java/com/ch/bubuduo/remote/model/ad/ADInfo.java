/*
 * Describes one ad entry: its ids, two integer type codes and the ADExt detail block.
 */
package com.ch.bubuduo.remote.model.ad;

import com.ch.bubuduo.model.BaseVm;

public class ADInfo extends BaseVm {

    public static final int API = 6;

    public static final int API_CPC = 1;

    public static final int API_CPD = 2;

    public String id;
    public String adId;
    public int apiType;
    public int type;
    /**
     * Null unless the source data filled it, so callers should check it before reading its fields.
     */
    public ADExt ext;
}
