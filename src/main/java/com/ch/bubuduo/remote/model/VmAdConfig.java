/*
 * Holds the ad placement list and looks up entries by placement name. load restores the last copy
 * from Pref, and preload hands this object to AdManager and starts TT loads. Each getter walks
 * result in order, skips null items and returns the first item whose posName equals its constant,
 * so with duplicate names the earliest one wins. A null or empty list, or no match, yields null.
 */
package com.ch.bubuduo.remote.model;

import com.android.base.helper.Pref;
import com.android.base.util.CollectionUtils;
import com.android.base.util.StringUtils;
import com.ch.bubuduo.ad.AdManager;
import com.ch.bubuduo.ads.TTSplashLoader;
import com.ch.bubuduo.model.BaseVmAndRemember;

import java.util.List;

public class VmAdConfig extends BaseVmAndRemember {
    public List<VmAdInfo> result;

    /**
     * Returns a fresh empty config when Pref has no stored copy, so callers never need a null
     * check, although result may still be null.
     */
    public static VmAdConfig load() {
        VmAdConfig vmAdConfig = Pref.get(VmAdConfig.class);
        if (vmAdConfig == null) {
            vmAdConfig = new VmAdConfig();
        }
        return vmAdConfig;
    }

    /**
     * Makes this the active configuration and starts filling the feed-ad cache of every TT feed
     * slot, so the first feed placement finds an ad ready.
     */
    public void preload() {
        // The config is registered before the loop, so AdManager sees it even when result is empty
        // and nothing is preloaded.
        AdManager.getInstance().setConfig(this);
        if (CollectionUtils.isNotEmpty(result)) {
            for (VmAdInfo item : result) {
                // Only non-null items with channel CHANNEL_TT and type 2 are loaded; an item of
                // another channel with type 2 is skipped.
                if (item != null && item.channel == VmAdInfo.CHANNEL_TT && item.type == 2) {
                    TTSplashLoader.loadFeedAd(item.posId);
                }
            }
        }
    }

    /**
     * With result [null, posName "fixed", posName "splash"], the null is skipped, "fixed" fails to
     * match and the "splash" item is returned.
     */
    public VmAdInfo getSplashAd() {
        if (CollectionUtils.isNotEmpty(result)) {
            for (VmAdInfo item : result) {
                if (item == null) {
                    continue;
                }

                if (StringUtils.equals(VmAdInfo.PN_SPLASH, item.posName)) {
                    return item;
                }
            }
        }
        return null;
    }

    public VmAdInfo getFixedAd() {
        if (CollectionUtils.isNotEmpty(result)) {
            for (VmAdInfo item : result) {
                if (item == null) {
                    continue;
                }

                if (StringUtils.equals(VmAdInfo.PN_FIXED, item.posName)) {
                    return item;
                }
            }
        }
        return null;
    }

    public VmAdInfo getPopupAd() {
        if (CollectionUtils.isNotEmpty(result)) {
            for (VmAdInfo item : result) {
                if (item == null) {
                    continue;
                }

                if (StringUtils.equals(VmAdInfo.PN_POPUP, item.posName)) {
                    return item;
                }
            }
        }
        return null;
    }

    public VmAdInfo getDoubleAd() {
        if (CollectionUtils.isNotEmpty(result)) {
            for (VmAdInfo item : result) {
                if (item == null) {
                    continue;
                }

                if (StringUtils.equals(VmAdInfo.PN_DOUBLE, item.posName)) {
                    return item;
                }
            }
        }
        return null;
    }

    public VmAdInfo getVideoTaskAd() {
        if (CollectionUtils.isNotEmpty(result)) {
            for (VmAdInfo item : result) {
                if (item == null) {
                    continue;
                }

                if (StringUtils.equals(VmAdInfo.PN_VIDEO_TASK, item.posName)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Looks up by PN_VIDEO_LUCKY, the constant that holds "scratchCard".
     */
    public VmAdInfo getScratchCardAd() {
        if (CollectionUtils.isNotEmpty(result)) {
            for (VmAdInfo item : result) {
                if (item == null) {
                    continue;
                }

                if (StringUtils.equals(VmAdInfo.PN_VIDEO_LUCKY, item.posName)) {
                    return item;
                }
            }
        }
        return null;
    }

}
