package cn.com.teldadex.voice.player;

import cn.com.teldadex.voice.model.v2.AudioInfo;

/**
 * Listener for player lifecycle, progress, clock and mode events.
 */
public interface PlayerCallback {
    /**
     * 播放完成 (fired when a track has played to its end)
     */
    void onCompletion();

    /**
     * Buffering progress of the current track, in percent.
     */
    void onBufferingUpdate(int percent);

    void onAudioChanged(AudioInfo audioInfo);

    /**
     * The media player's state changed (1 idle, 2 buffering, 3 ready, 4 ended).
     */
    void onStateChanged(int playbackState);


    /**
     * 播放停止 (the player service was unbound, e.g. from the notification's close button)
     */
    void onPlayerStop();

    /**
     * 播放出错
     */
    boolean onError(int errorCode, String message);

    /**
     * 播放开始 (playback started or resumed)
     */
    void onPlayerStart();

    /**
     * 加载完毕 (the track is prepared; playback starts next)
     */
    void onLoaded();

    /**
     * 播放暂停 (paused, also after a playback error)
     */
    void onPlayerPause();
    /**
     * 播放中更新的进度
     * @param position 当前播放的进度
     */
    void onProgress(long position);

    /**
     * 开始加载 (a track was chosen and is being loaded)
     */
    void onLoading();


}
