/*
 * Pairs an OkGo download Progress with the AudioInfo being downloaded, in a Serializable holder.
 */
package cn.com.teldadex.voice.model;

import cn.com.teldadex.voice.model.v2.AudioInfo;

import com.lzy.okgo.model.Progress;

import java.io.Serializable;

public class DownloadingModel implements Serializable {
    public Progress progress;
    public AudioInfo voiceModel;
}
