package cn.com.teldadex.voice.player;

import cn.com.teldadex.voice.model.v2.AudioInfo;

/**
 * Listener for player lifecycle, progress, clock and mode events.
 */
public interface PlayerCallback {
    /**
     * 播放开始
     */
    void onStart();

    /**
     * The name says milliseconds, whereas setClockMinutes takes minutes.
     */
    void onClockChanged(int millseconds);

    void onAudioChanged(AudioInfo audioInfo);

    void onPlayModeChanged(int mode);


    /**
     * 播放完成
     */
    void onComplete();

    /**
     * 播放出错
     */
    boolean onError4(int errorCode, String message);

    /**
     * 播放暂停
     */
    void onPause2();

    /**
     * stop
     */
    void onStop2();

    /**
     * 恢复播放
     */
    void onResume2();
    /**
     * 播放中更新的进度
     * @param position 当前播放的进度
     */
    void onProgress(long position);

    /**
     * 准备完毕
     */
    void onPrepared();


}
