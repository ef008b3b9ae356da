/*
 * Creates the MediaPlayer on the first play and prepares it in the background. A pause asked for
 * during preparation is kept in a flag and applied once preparation ends. The surface may arrive
 * before or after the player, so whichever comes second joins them. Each state change goes through
 * setState, which also tells the listener. release returns to idle, so the next play builds a new
 * player.
 */
package com.meltezo.player.minivideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.meltezo.player.base.listener.VideoStateListener;
import com.meltezo.player.base.player.NetworkReporter;

/**
 * Plays one video URL with Android's MediaPlayer on a TextureView, showing the thumbnail until the
 * video plays. Play states go to the VideoStateListener (numbers listed there), progress to the
 * VideoController's ProgressChangeListener.
 */
public class MiniVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private final TextureView textureView;
    private final ImageView thumbView;
    private final VideoController videoController = new VideoController();
    private VideoStateListener videoStateListener;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String url;
    private int state = STATE_IDLE;
    /**
     * Set by pause() during preparation and cleared by resume() or release(). The prepared
     * callback reads it to stay paused instead of starting.
     */
    private boolean pauseWhenPrepared;

    public MiniVideoView(Context context) {
        this(context, null);
    }

    public MiniVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiniVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added after the texture view so it sits on top, covering the video until start() hides
        // it.
        addView(thumbView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumb(String thumbUrl) {
        Glide.with(thumbView).load(thumbUrl).into(thumbView);
    }

    public void setVideoStateListener(VideoStateListener listener) {
        this.videoStateListener = listener;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /**
     * Starts the URL from the beginning, or resumes it when paused.
     */
    public void play() {
        // Once a player exists, play only resumes, so it never restarts a video partway through.
        // After release the player is null and play starts over.
        if (mediaPlayer != null) {
            resume();
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Registered before preparing so NetworkReporter can pause this view while it is still
        // loading.
        NetworkReporter.getInstance().setPlayer(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            setState(STATE_PREPARED);
            // The listener hears PREPARED and then PAUSED. The thumbnail stays up because start()
            // does not run.
            if (pauseWhenPrepared) {
                pauseWhenPrepared = false;
                setState(STATE_PAUSED);
            } else {
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            // Progress is reported once more before the controller stops.
            videoController.reportProgress();
            videoController.stop();
            setState(STATE_COMPLETED);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            videoController.stop();
            setState(STATE_ERROR);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> videoController.setBufferPercentage(percent));
        // When no surface exists yet, onSurfaceTextureAvailable attaches it later.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        try {
            mediaPlayer.setDataSource(url);
            // PREPARING is set only after both calls succeed. An exception from a bad URL or
            // source goes straight to ERROR.
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            e.printStackTrace();
            setState(STATE_ERROR);
        }
    }

    public void pause() {
        // Acts only while playing or preparing; in any other state it does nothing.
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            videoController.stop();
            setState(STATE_PAUSED);
        } else if (state == STATE_PREPARING) {
            pauseWhenPrepared = true;
        }
    }

    public void resume() {
        // Resuming from COMPLETED calls MediaPlayer.start again, which plays from the beginning.
        if (state == STATE_PAUSED || state == STATE_COMPLETED) {
            start();
        } else if (state == STATE_PREPARING) {
            // During preparation, resume just cancels a pending pause, so the video starts once it
            // is ready.
            pauseWhenPrepared = false;
        }
    }

    /**
     * Stops and frees the player and shows the thumbnail again; play() starts over.
     */
    public void release() {
        // With no player there is nothing to free, and repeated calls do not send IDLE again.
        if (mediaPlayer == null) {
            return;
        }
        videoController.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        pauseWhenPrepared = false;
        thumbView.setVisibility(VISIBLE);
        setState(STATE_IDLE);
    }

    private void start() {
        mediaPlayer.start();
        // The thumbnail is hidden only when playback starts, so a video kept paused after
        // preparing still shows it.
        thumbView.setVisibility(GONE);
        videoController.start(mediaPlayer);
        setState(STATE_PLAYING);
    }

    private void setState(int newState) {
        state = newState;
        if (videoStateListener != null) {
            videoStateListener.onPlayStateChanged(newState);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Kept so a player created later can attach it in play().
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // The player lets go of the surface before the surface is released. Returning true
            // lets the TextureView release its SurfaceTexture.
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
