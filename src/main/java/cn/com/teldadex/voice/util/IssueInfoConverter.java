/*
 * Three conversions share one base: convert(IssueInfo) builds fresh refer and extra parts with the
 * fallback album values. convert(BookanVoiceModel) starts from that base when the voice carries an
 * issue, then writes the track fields and refer ids from the voice itself. The list overload maps
 * voices one by one, in order. toAlbum starts from the same base, replaces the album fields with
 * the server's answer when there is one, and turns any error into the plain conversion, so its
 * subscribers receive a value instead of an error.
 */
package cn.com.teldadex.voice.util;

import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.BookanVoiceModel;
import cn.com.teldadex.voice.model.IssueInfo;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BaseExtraInfo;
import cn.com.teldadex.voice.model.v2.BaseReferInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 旧版模型（IssueInfo、BookanVoiceModel）转为现在的 AudioInfo：
 * convert(IssueInfo) 是打开 IssueInfoActivity 的参数，convert(BookanVoiceModel) 是播放列表的一项。
 * 旧模型没有专辑，专辑id取资源id，专辑类型取 2（期）；toAlbum(IssueInfo) 向服务器问期所属的专辑
 * （ApiUrls.resourceToAlbumPath），详情页便按那个专辑与专辑类型列出本期单元。
 */
public class IssueInfoConverter {

    private IssueInfoConverter() {
    }

    /**
     * issue must not be null. Each call returns new objects, so callers may change the result
     * freely.
     */
    public static AudioInfo convert(IssueInfo issue) {
        AudioInfo audioInfo = new AudioInfo();
        BaseReferInfo refer = new BaseReferInfo();
        BaseExtraInfo extra = new BaseExtraInfo();
        // Fallback album type; toAlbum overwrites it when the server answers.
        audioInfo.setAlbum_type(2);
        audioInfo.setTitle(issue.getResourceName());
        refer.setResource_id(issue.getResourceId());
        refer.setIssue_id(issue.getIssueId());
        refer.setResource_type(issue.getResourceType());
        // Fallback album id is the resource id; toAlbum replaces it with the server's album id.
        extra.setAlbum_id(issue.getResourceId());
        extra.setResource_name(issue.getResourceName());
        extra.setIssue_name(issue.getIssueName());
        extra.setCover(SessionHelper.getCoverUrl(issue));
        audioInfo.setRefer(refer);
        audioInfo.setExtra(extra);
        return audioInfo;
    }

    /** 期所属专辑的 AudioInfo（主线程上交付）；没有或问不到专辑时同 convert(IssueInfo) */
    public static Observable<AudioInfo> toAlbum(final IssueInfo issue) {
        return RetrofitManager.getService()
                .getAlbumByResource(ApiUrls.resourceToAlbumPath, issue.getResourceId(), issue.getIssueId())
                .map(response -> {
                    AudioInfo audioInfo = convert(issue);
                    if (response.data != null) {
                        audioInfo.setAlbum_type(response.data.getAlbum_type());
                        // getExtra is never null here because convert(issue) always sets it.
                        audioInfo.getExtra().setAlbum_id(response.data.getId());
                    }
                    return audioInfo;
                })
                .onErrorReturn(e -> convert(issue))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static AudioInfo convert(BookanVoiceModel voice) {
        // A voice without an issue starts from an empty AudioInfo, whose refer is null; it is
        // detected below.
        AudioInfo audioInfo = voice.getIssueInfo() != null ? convert(voice.getIssueInfo()) : new AudioInfo();
        if (audioInfo.getRefer() == null) {
            audioInfo.setRefer(new BaseReferInfo());
            // Creating refer and extra here keeps the getRefer calls below from failing, and gives
            // the same album type 2 as the issue path.
            audioInfo.setExtra(new BaseExtraInfo());
            audioInfo.setAlbum_type(2);
        }
        audioInfo.setId(voice.getId());
        audioInfo.setTitle(voice.getName());
        audioInfo.setFile(voice.getFile());
        audioInfo.setDuration(voice.getDuration());
        audioInfo.setSize(voice.getSize());
        // The voice's own ids overwrite the ones taken from its issue.
        audioInfo.getRefer().setResource_id(voice.getResourceId());
        audioInfo.getRefer().setIssue_id(voice.getIssueId());
        audioInfo.getRefer().setResource_type(voice.getResourceType());
        return audioInfo;
    }

    public static List<AudioInfo> convert(List<BookanVoiceModel> voices) {
        List<AudioInfo> audios = new ArrayList<>();
        // voices must not be null, and a null element fails in convert.
        for (BookanVoiceModel voice : voices) {
            audios.add(convert(voice));
        }
        return audios;
    }
}
