/*
 * Exposes a recording's id, duration, read type and time through getters only. Nothing in this
 * class assigns these fields, and time is a boxed Integer, so it may be null.
 */
package cn.com.teldadex.voice.model;

public class RecordModel {
    //录音id
    private String audioId;
    //录音 时长
    private String duration;
    //录音 类型
    private String readType;
    //录音阅读时间
    private Integer time;

    public String getAudioId() {
        return audioId;
    }

    public String getDuration() {
        return duration;
    }

    public String getReadType() {
        return readType;
    }

    public Integer getTime() {
        return time;
    }
}
