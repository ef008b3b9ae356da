package com.meltezo.player.base.listener;

/**
 * Play states: -1 error, 0 idle (released), 1 preparing, 2 prepared, 3 playing, 4 paused,
 * 5 completed. Player states are screen modes; MiniVideoView has only one, so it reports none.
 */
public interface VideoStateListener {
    /**
     * Sent on every change, and sometimes twice in a row: 2 then 4 when a pause arrives during
     * preparation.
     */
    void onPlayStateChanged(int videoState);

    /**
     * MiniVideoView never calls this.
     */
    void onPlayerStateChanged(int playerState);
}
