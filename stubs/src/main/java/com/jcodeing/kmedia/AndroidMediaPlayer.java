/*
 * Stand-in for KMedia's com.jcodeing.kmedia.AndroidMediaPlayer (jcodeing KMedia-Core, once on
 * JCenter, served by no registry now): a wrapper over android.media.MediaPlayer that keeps a
 * playback state (IPlayerBase.STATE_*) and reports to one IPlayerBase.Listener.
 * Only the members PlayService calls.
 */
package com.jcodeing.kmedia;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class AndroidMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

    private final MediaPlayer internalPlayer = new MediaPlayer();
    private IPlayerBase.Listener listener;
    private int playbackState = IPlayerBase.STATE_IDLE;
    private boolean prepared;

    public AndroidMediaPlayer() {
        internalPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        internalPlayer.setOnPreparedListener(this);
        internalPlayer.setOnCompletionListener(this);
        internalPlayer.setOnBufferingUpdateListener(this);
        internalPlayer.setOnSeekCompleteListener(this);
        internalPlayer.setOnErrorListener(this);
        internalPlayer.setOnInfoListener(this);
        internalPlayer.setOnVideoSizeChangedListener(this);
    }

    public MediaPlayer internalPlayer() {
        return internalPlayer;
    }

    public void setListener(IPlayerBase.Listener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) throws IOException {
        internalPlayer.setDataSource(path);
    }

    public void prepareAsync() {
        internalPlayer.prepareAsync();
        setPlaybackState(IPlayerBase.STATE_BUFFERING);
    }

    /** True once the source is prepared, so start, seek, position and duration are allowed. */
    public boolean isPlayable() {
        return prepared;
    }

    public boolean isPlaying() {
        try {
            return prepared && internalPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void start() {
        if (prepared) {
            internalPlayer.start();
            setPlaybackState(IPlayerBase.STATE_READY);
        }
    }

    public void pause() {
        if (prepared) {
            internalPlayer.pause();
        }
    }

    public void stop() {
        if (prepared) {
            internalPlayer.stop();
        }
        prepared = false;
        setPlaybackState(IPlayerBase.STATE_IDLE);
    }

    public void reset() {
        prepared = false;
        internalPlayer.reset();
        setPlaybackState(IPlayerBase.STATE_IDLE);
    }

    public void release() {
        prepared = false;
        internalPlayer.release();
    }

    public void seekTo(long ms) {
        if (prepared) {
            internalPlayer.seekTo((int) ms);
        }
    }

    public long getCurrentPosition() {
        return prepared ? internalPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? internalPlayer.getDuration() : 0;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        setPlaybackState(IPlayerBase.STATE_READY);
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlaybackState(IPlayerBase.STATE_ENDED);
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null) {
            listener.onSeekComplete();
        }
    }

    /** Always handled here, so MediaPlayer does not go on to report a completion. */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        setPlaybackState(IPlayerBase.STATE_IDLE);
        if (listener != null) {
            listener.onError(what, extra, null);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setPlaybackState(IPlayerBase.STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setPlaybackState(IPlayerBase.STATE_READY);
        }
        return listener != null && listener.onInfo(what, extra);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }
}
