/*
 * Plain data holder for two lists of BookanVoiceModel items (audios, voices) and two lists of
 * IssueInfo entries (audioresourceids, voiceresourceids). Each setter stores the list reference it
 * is given and each getter returns that same reference, so every field stays null until it is set
 * and callers share the list.
 */
package cn.com.teldadex.voice.model;

import java.util.List;

public class UserIssueInfos {

    private List<BookanVoiceModel> audios;
    private List<BookanVoiceModel> voices;
    private List<IssueInfo> audioresourceids;
    private List<IssueInfo> voiceresourceids;

    public List<BookanVoiceModel> getAudios() {
        return audios;
    }

    public void setAudios(List<BookanVoiceModel> audios) {
        this.audios = audios;
    }

    public List<BookanVoiceModel> getVoices() {
        return voices;
    }

    public void setVoices(List<BookanVoiceModel> voices) {
        this.voices = voices;
    }

    public List<IssueInfo> getAudioresourceids() {
        return audioresourceids;
    }

    public void setAudioresourceids(List<IssueInfo> audioresourceids) {
        this.audioresourceids = audioresourceids;
    }

    public List<IssueInfo> getVoiceresourceids() {
        return voiceresourceids;
    }

    public void setVoiceresourceids(List<IssueInfo> voiceresourceids) {
        this.voiceresourceids = voiceresourceids;
    }
}
