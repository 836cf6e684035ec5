/*
 * Holds one search result as three lists: magazines and audio resources as IssueInfo, and voice
 * recordings as BookanVoiceModel. The accessors store and return the given list references, and
 * each list stays null until it is set.
 */
package cn.com.teldadex.voice.model;

import java.util.List;

/**
 * 搜索结果：杂志、音频资源和录音
 */
public class SearchModel {

    //杂志列表
    private List<IssueInfo> magazines;
    //音频资源列表
    private List<IssueInfo> audioResources;

    //录音列表
    private List<BookanVoiceModel> voices;


    public List<IssueInfo> getMagazines() {
        return magazines;
    }

    public void setMagazines(List<IssueInfo> magazines) {
        this.magazines = magazines;
    }

    public List<IssueInfo> getAudioResources() {
        return audioResources;
    }

    public void setAudioResources(List<IssueInfo> audioResources) {
        this.audioResources = audioResources;
    }

    public List<BookanVoiceModel> getVoices() {
        return voices;
    }

    public void setVoices(List<BookanVoiceModel> voices) {
        this.voices = voices;
    }
}
