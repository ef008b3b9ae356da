package com.ch.bubuduo.ad.feed;

import android.view.ViewGroup;

import com.android.base.controller.BaseController;
import com.android.base.util.BackListener;
import com.ch.bubuduo.ads.AdLoader;

/**
 * Loads one feed ad for a "type 9" slot into a container's ad_feed views, through AdLoader's feed
 * showing: the listeners given here are AdLoader's callbacks.
 */
public class FeedAdBuilder {

    private final AdLoader loader;
    private ViewGroup container;
    private BackListener showListener;

    public FeedAdBuilder(BaseController controller, String posId, String adType, String pageTag) {
        // adType must be a decimal integer string, or parseInt throws NumberFormatException from
        // this constructor.
        loader = AdLoader.create(controller, posId, Integer.parseInt(adType), pageTag);
    }

    public FeedAdBuilder into(ViewGroup container) {
        this.container = container;
        return this;
    }

    /**
     * Runs once the ad's image is shown.
     */
    public FeedAdBuilder setShowListener(BackListener listener) {
        // Kept rather than forwarded, because AdLoader takes the show listener only as an argument
        // of showFeed.
        showListener = listener;
        return this;
    }

    public FeedAdBuilder setCloseCallback(BackListener listener) {
        loader.setCloseCallback(listener);
        return this;
    }

    public FeedAdBuilder setClickListener(BackListener listener) {
        loader.setClickCallback(listener);
        return this;
    }

    /**
     * Runs when no ad could be loaded.
     */
    public FeedAdBuilder setFailListener(BackListener listener) {
        loader.setErrorCallback(listener);
        return this;
    }

    /**
     * Call into() first: the container held at this moment is the one passed to showFeed, and it
     * is null if into() was never called.
     */
    public FeedAdBuilder load() {
        loader.showFeed(container, showListener);
        return this;
    }
}
