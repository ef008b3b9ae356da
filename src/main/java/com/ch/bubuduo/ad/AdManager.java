package com.ch.bubuduo.ad;

import com.ch.bubuduo.remote.model.VmAdConfig;

/**
 * Holds the ad configuration that is active in this process. Until one is activated (or after
 * {@link #reset()}), the configuration saved on the device is used.
 */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private VmAdConfig config;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * The saved config is read here and then kept until reset() or setConfig(null) clears it.
     */
    public synchronized VmAdConfig getConfig() {
        if (config == null) {
            config = VmAdConfig.load();
        }
        return config;
    }

    public synchronized void setConfig(VmAdConfig config) {
        // Only the in-memory config changes; nothing here writes it to the device.
        this.config = config;
    }

    /**
     * Drops the active configuration, so the next lookup reads the saved one again.
     */
    public synchronized void reset() {
        config = null;
    }
}
