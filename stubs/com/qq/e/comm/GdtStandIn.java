// Stand-in support for the Tencent GDT ad SDK, com.qq.e: not an SDK class.
// Holds the switch a test sets to make every load of the stand-in SDK fail; the stand-in ad classes
// share TTStandIn's main-thread post and placeholder view.
package com.qq.e.comm;

import com.qq.e.comm.util.AdError;

public final class GdtStandIn {

    /** When true, every load answers onNoAD / onError instead of an ad. */
    public static boolean failLoads = false;

    private GdtStandIn() {
    }

    public static AdError loadError() {
        return new AdError(-1, "stand-in: no ad");
    }
}
