package cn.com.teldadex.voice.player;

import cn.com.teldadex.voice.model.v2.AudioInfo;

/**
 * Playback commands the app drives the player through.
 */
public interface PlayerControl {

    /**
     * 播放指定的音频
     */
    void playAudio(AudioInfo audio);

    /**
     * isResumeLastTime selects resuming from the last position instead of starting over.
     */
    void playAudioWithFlag(AudioInfo audio, boolean isResumeLastTime);

    /**
     * 全局定时器
     * 定时(分钟)
     */
    void setClockMinutes(int minutes);

    /**
     * 设置播放速度
     */
    void setSpeed(float speed);

    /**
     * 切换播放/暂停状态
     */
    void togglePlayPause();

    /**
     * 恢复播放
     */
    void start();

    /**
     * Overload of start taking a time in seconds.
     */
    void start(int seconds);

    /**
     * 暂停
     */
    void pause();

    /**
     * 快进15秒
     */
    void forward15Seconds();

    /**
     * 下一首
     */
    void next();

    /**
     * 上一首
     */
    void previous();

    /**
     * 设置播放模式
     */
    void setRepeatMode(int mode, boolean isPersistence);

    /**
     * 当前是否为播放状态
     *
     * @return 是否播放中
     */
    boolean isPlayingState();

    /**
     * 后退15秒
     */
    void rewind15Seconds();

    /**
     * 获取当前播放位置
     *
     * @return 当前播放位置
     */
    long getCurrentPosition();

    /**
     * 获取当前的播放状态
     *
     * @return 播放状态
     */
    int getPlaybackState();

    /**
     * 当前的播放速度
     * @return 播放速度
     */
    float getSpeed();

    /**
     * 拖动到指定的位置
     *
     * @param position 位置
     */
    void seekTo(long position);
}
