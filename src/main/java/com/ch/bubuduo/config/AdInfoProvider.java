package com.ch.bubuduo.config;

import com.ch.bubuduo.ad.AdManager;
import com.ch.bubuduo.remote.model.VmAdInfo;

/**
 * The configured ad slot for each placement, or null when the server configured none.
 */
public class AdInfoProvider {

    /**
     * Each getter reads through AdManager on every call, so a config set or reset later is seen at
     * once. Nothing is cached here.
     */
    public static VmAdInfo getSplashAd() {
        return AdManager.getInstance().getConfig().getSplashAd();
    }

    /**
     * The ad shown inside reward pop-ups.
     */
    public static VmAdInfo getPopupAd() {
        // A null result means no pop-up ad; LoginTaskDialog tests this.
        return AdManager.getInstance().getConfig().getPopupAd();
    }

    /**
     * The ad behind "double the reward" offers.
     */
    public static VmAdInfo getDoubleAd() {
        return AdManager.getInstance().getConfig().getDoubleAd();
    }

    /**
     * The ad fixed in the Walk and Me pages.
     */
    public static VmAdInfo getFixedAd() {
        return AdManager.getInstance().getConfig().getFixedAd();
    }

    /**
     * The ad watched for a video task.
     */
    public static VmAdInfo getVideoTaskAd() {
        return AdManager.getInstance().getConfig().getVideoTaskAd();
    }

    /**
     * The ad that unlocks a scratch card.
     */
    public static VmAdInfo getScratchCardAd() {
        return AdManager.getInstance().getConfig().getScratchCardAd();
    }
}
