/*
 * Describes one ad placement: posName is compared with the PN_ constants, channel with the
 * CHANNEL_ values, and posId is passed on to load the slot.
 */
package com.ch.bubuduo.remote.model;

import com.ch.bubuduo.model.BaseVm;

public class VmAdInfo extends BaseVm {
    public static final String PN_SPLASH = "splash";
    public static final String PN_FIXED = "fixed";
    public static final String PN_POPUP = "popup";
    public static final String PN_DOUBLE = "double";
    public static final String PN_EXCHANGE = "exchange";
    public static final String PN_VIDEO_TASK = "videoTask";
    public static final String PN_VIDEO_LUCKY = "scratchCard";
    public static final int CHANNEL_TT = 1;
    public static final int CHANNEL_GDT = 2;
    public static final int CHANNEL_BAIDU = 3;
    public static final int CHANNEL_API = 4;
    public int type;
    public String posName;
    public String posId;
    public int channel;

    /**
     * Renders the integer type as its decimal string; for example, 2 becomes "2".
     */
    public String getTypeText() {
        return String.valueOf(type);
    }
}
