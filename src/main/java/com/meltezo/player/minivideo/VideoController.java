/*
 * Polls the MediaPlayer on the main looper once a second and passes its duration, its current
 * position and the last buffer percentage to the listener. start drops any pending tick before
 * posting a new one, so repeated starts never run two loops. stop removes the tick and drops the
 * player, which also silences later reportProgress calls.
 */
package com.meltezo.player.minivideo;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.meltezo.player.base.listener.ProgressChangeListener;

/**
 * MiniVideoView's controller: reports the progress of the playing video to its
 * ProgressChangeListener once a second.
 */
public class VideoController {
    private static final long PROGRESS_INTERVAL_MS = 1000;

    /**
     * The handler is bound to the main looper, so ticks run on the main thread whichever thread
     * calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressChangeListener progressChangeListener;
    private MediaPlayer mediaPlayer;
    /**
     * This is whatever setBufferPercentage last stored, sent as is with each tick; it is 0 until
     * the first call.
     */
    private int bufferPercentage;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            reportProgress();
            // The tick reposts itself, so the loop runs until stop or the next start removes it.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    VideoController() {
    }

    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        this.progressChangeListener = listener;
    }

    void start(MediaPlayer player) {
        mediaPlayer = player;
        // Removing first keeps a single chain of ticks when start is called again while running.
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    void stop() {
        handler.removeCallbacks(progressTick);
        mediaPlayer = null;
    }

    void setBufferPercentage(int percent) {
        bufferPercentage = percent;
    }

    void reportProgress() {
        // Both the listener and the player must be set; otherwise the tick reports nothing.
        if (progressChangeListener != null && mediaPlayer != null) {
            progressChangeListener.onProgressChanged(mediaPlayer.getDuration(),
                    mediaPlayer.getCurrentPosition(), bufferPercentage);
        }
    }
}
