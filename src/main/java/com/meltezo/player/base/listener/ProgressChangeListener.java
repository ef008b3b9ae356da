package com.meltezo.player.base.listener;

/**
 * Playback progress, reported about once a second while a video plays; times in milliseconds.
 */
public interface ProgressChangeListener {
    /**
     * Called from the VideoController of a MiniVideoView.
     */
    void onProgressChanged(int duration, int position, int bufferPercentage);
}
