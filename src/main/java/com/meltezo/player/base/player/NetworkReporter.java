package com.meltezo.player.base.player;

import com.meltezo.player.minivideo.MiniVideoView;

/**
 * Holds the video that played last, so a page can pause it when it goes out of view, resume it
 * when it comes back and release it when the page goes.
 */
public class NetworkReporter {
    private static final NetworkReporter INSTANCE = new NetworkReporter();

    private MiniVideoView player;
    private boolean paused;

    private NetworkReporter() {
    }

    public static NetworkReporter getInstance() {
        return INSTANCE;
    }

    /** Called by a MiniVideoView when it starts to play. */
    public void setPlayer(MiniVideoView player) {
        // Replaces the player held before without pausing or releasing it.
        this.player = player;
        this.paused = false;
    }

    /**
     * Marks the video paused even when it is still preparing. MiniVideoView then holds it at
     * prepared.
     */
    public void pause() {
        if (player != null && !paused) {
            paused = true;
            player.pause();
        }
    }

    /** Resumes only a video that pause() paused. */
    public void resume() {
        if (player != null && paused) {
            paused = false;
            player.resume();
        }
    }

    public void release() {
        // The field is cleared before release runs, so the old player is no longer held here when
        // it stops.
        MiniVideoView released = player;
        player = null;
        paused = false;
        if (released != null) {
            released.release();
        }
    }
}
