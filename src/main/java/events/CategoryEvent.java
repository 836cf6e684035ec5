/*
 * Wraps one AudioInfo that is passed in at construction and left public for the readers.
 */
package events;

import cn.com.teldadex.voice.model.v2.AudioInfo;

/**
 * 课程/期刊详情页的粘性事件，带上所选分类的第一条音频。
 */
public class CategoryEvent {
    public AudioInfo audioInfo;

    public CategoryEvent(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }
}
