/*
 * Converts between the flat voice models (player, download, subscribe) and the nested AudioInfo,
 * whose fields are split across the top-level object, a BaseReferInfo holding resource, issue and
 * article ids plus resource type, and a BaseExtraInfo holding display data. The two "to AudioInfo"
 * methods nest the flat fields, and the three "from AudioInfo" methods flatten them back out of
 * getRefer() and getExtra(). The player and subscribe conversions also stamp the ids of the
 * current SessionHelper user. parseRadioList builds a one-element list for a live radio entry
 * decoded from JSON, filling the id fields with zeros and the text fields with empty strings.
 */
package cn.com.teldadex.voice.util;

import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.BookanVoicePageInfoModel;
import cn.com.teldadex.voice.model.DownloadBookanVoiceModel;
import cn.com.teldadex.voice.model.PlayerBookanVoiceModel;
import cn.com.teldadex.voice.model.RadioModel;
import cn.com.teldadex.voice.model.SubscribeIssueInfo;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BaseExtraInfo;
import cn.com.teldadex.voice.model.v2.BaseReferInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * AudioInfo 转换工具类
 * 用于统一处理各个数据模型与 AudioInfo 之间的转换
 */
public class AudioInfoMapper {

    /**
     * 从 PlayerBookanVoiceModel 转换为 AudioInfo
     */
    public static AudioInfo toAudioInfoFromPlayer(PlayerBookanVoiceModel model) {
        // Each call builds new AudioInfo, refer and extra objects, so converting the same model
        // twice yields independent results.
        AudioInfo audioInfo = new AudioInfo();
        BaseReferInfo refer = new BaseReferInfo();
        BaseExtraInfo extra = new BaseExtraInfo();

        // 主要信息
        audioInfo.setId(model.getId());
        // Nine top-level fields are copied here; together with the 4 refer and 8 extra fields
        // below, 21 values survive a round trip, while player-only data such as the user id,
        // organization id and page info is not carried into AudioInfo.
        audioInfo.setTitle(model.getTitle());
        audioInfo.setFile(model.getFile());
        audioInfo.setDuration(model.getDuration());
        audioInfo.setSize(model.getSize());
        audioInfo.setAlbum_type(model.getAlbum_type());
        audioInfo.setAnnouncer_type(model.getAnnouncer_type());
        audioInfo.setCreated_at(model.getCreated_at());
        audioInfo.setUpdated_at(model.getUpdated_at());

        // refer 信息
        refer.setResource_id(model.getResource_id());
        // Ids move into the nested refer object, which every reverse converter reads back through
        // getRefer(), so a field added here must also be added there or it is lost on the way
        // back.
        refer.setIssue_id(model.getIssue_id());
        refer.setResource_type(model.getResource_type());
        refer.setArticle_id(model.getArticle_id());

        // extra 信息
        extra.setIssue_name(model.getIssue_name());
        // Display fields go into the nested extra object, which the reverse converters read back
        // through getExtra().
        extra.setResource_name(model.getResource_name());
        extra.setAlbum_id(model.getAlbum_id());
        extra.setCover(model.getCover());
        extra.setFriendly_time(model.getFriendly_time());
        extra.setSource_type(model.getSource_type());
        extra.setSource_title(model.getSource_title());
        extra.setOrg_name(model.getOrg_name());

        // 组装
        audioInfo.setRefer(refer);
        audioInfo.setExtra(extra);

        return audioInfo;
    }

    /**
     * 从 DownloadBookanVoiceModel 转换为 AudioInfo
     */
    public static AudioInfo toAudioInfoFromDownload(DownloadBookanVoiceModel model) {
        // Mirrors toAudioInfoFromPlayer field for field, so an AudioInfo built from either source
        // has the same shape; the two must be changed together.
        AudioInfo audioInfo = new AudioInfo();
        BaseReferInfo refer = new BaseReferInfo();
        BaseExtraInfo extra = new BaseExtraInfo();

        // 主要信息
        audioInfo.setId(model.getId());
        audioInfo.setTitle(model.getTitle());
        audioInfo.setFile(model.getFile());
        audioInfo.setDuration(model.getDuration());
        audioInfo.setSize(model.getSize());
        audioInfo.setAlbum_type(model.getAlbum_type());
        audioInfo.setAnnouncer_type(model.getAnnouncer_type());
        audioInfo.setCreated_at(model.getCreated_at());
        audioInfo.setUpdated_at(model.getUpdated_at());

        // refer 信息
        refer.setResource_id(model.getResource_id());
        refer.setIssue_id(model.getIssue_id());
        refer.setResource_type(model.getResource_type());
        refer.setArticle_id(model.getArticle_id());

        // extra 信息
        extra.setIssue_name(model.getIssue_name());
        extra.setResource_name(model.getResource_name());
        extra.setAlbum_id(model.getAlbum_id());
        extra.setCover(model.getCover());
        extra.setFriendly_time(model.getFriendly_time());
        extra.setSource_type(model.getSource_type());
        extra.setSource_title(model.getSource_title());
        extra.setOrg_name(model.getOrg_name());

        // 组装
        audioInfo.setRefer(refer);
        audioInfo.setExtra(extra);

        return audioInfo;
    }

    /**
     * 从 AudioInfo 转换为 DownloadBookanVoiceModel
     */
    public static DownloadBookanVoiceModel toDownloadModel(AudioInfo audioInfo) {
        // Precondition: audioInfo and its getRefer() and getExtra() must be non-null, or a
        // NullPointerException is thrown, and every AudioInfo built in this class meets it.
        DownloadBookanVoiceModel model = new DownloadBookanVoiceModel();

        // 主要信息
        model.setId(audioInfo.getId());
        model.setTitle(audioInfo.getTitle());
        model.setFile(audioInfo.getFile());
        model.setDuration(audioInfo.getDuration());
        model.setSize(audioInfo.getSize());
        model.setAlbum_type(audioInfo.getAlbum_type());
        model.setAnnouncer_type(audioInfo.getAnnouncer_type());
        model.setCreated_at(audioInfo.getCreated_at());
        model.setUpdated_at(audioInfo.getUpdated_at());

        // refer 信息
        model.setResource_id(audioInfo.getRefer().getResource_id());
        // Refer ids are flattened back onto the model; an AudioInfo from parseRadioList yields 0
        // for all four.
        model.setIssue_id(audioInfo.getRefer().getIssue_id());
        model.setResource_type(audioInfo.getRefer().getResource_type());
        model.setArticle_id(audioInfo.getRefer().getArticle_id());

        // extra 信息
        model.setIssue_name(audioInfo.getExtra().getIssue_name());
        // Extra fields are flattened back; for a radio entry most of these are empty strings,
        // while cover and source title carry the radio's icon and name.
        model.setResource_name(audioInfo.getExtra().getResource_name());
        model.setAlbum_id(audioInfo.getExtra().getAlbum_id());
        model.setCover(audioInfo.getExtra().getCover());
        model.setFriendly_time(audioInfo.getExtra().getFriendly_time());
        model.setSource_type(audioInfo.getExtra().getSource_type());
        model.setSource_title(audioInfo.getExtra().getSource_title());
        model.setOrg_name(audioInfo.getExtra().getOrg_name());

        // Fields that AudioInfo does not hold keep whatever default a new DownloadBookanVoiceModel
        // has.
        return model;
    }

    /**
     * 从 AudioInfo 转换为 PlayerBookanVoiceModel
     */
    public static PlayerBookanVoiceModel toPlayerModel(AudioInfo audioInfo, BookanVoicePageInfoModel pageInfoModel) {
        // The user id and organization user id are read from SessionHelper at call time, so the
        // model reflects whoever is logged in when it is converted, not when the audio was
        // fetched.
        PlayerBookanVoiceModel model = new PlayerBookanVoiceModel();

        // 用户信息
        model.setUserId(SessionHelper.getUserId());
        model.setSId(SessionHelper.getOrganizationUserId());
        // Page info is serialized to JSON only when it exists and reports a non-zero count; for
        // example, a count of 0 leaves the page info unset instead of storing an empty page.
        if (pageInfoModel != null && pageInfoModel.getCount() != 0) {
            model.setPageInfo(GsonUtil.toJson(pageInfoModel));
        }

        // 主要信息
        model.setId(audioInfo.getId());
        // Same nine top-level fields as the other converters, so player, download and subscribe
        // models stay in step.
        model.setTitle(audioInfo.getTitle());
        model.setFile(audioInfo.getFile());
        model.setDuration(audioInfo.getDuration());
        model.setSize(audioInfo.getSize());
        model.setAlbum_type(audioInfo.getAlbum_type());
        model.setAnnouncer_type(audioInfo.getAnnouncer_type());
        model.setCreated_at(audioInfo.getCreated_at());
        model.setUpdated_at(audioInfo.getUpdated_at());

        // refer 信息
        model.setResource_id(audioInfo.getRefer().getResource_id());
        model.setIssue_id(audioInfo.getRefer().getIssue_id());
        model.setResource_type(audioInfo.getRefer().getResource_type());
        model.setArticle_id(audioInfo.getRefer().getArticle_id());

        // extra 信息
        model.setIssue_name(audioInfo.getExtra().getIssue_name());
        model.setResource_name(audioInfo.getExtra().getResource_name());
        model.setAlbum_id(audioInfo.getExtra().getAlbum_id());
        model.setCover(audioInfo.getExtra().getCover());
        model.setFriendly_time(audioInfo.getExtra().getFriendly_time());
        model.setSource_type(audioInfo.getExtra().getSource_type());
        model.setSource_title(audioInfo.getExtra().getSource_title());
        model.setOrg_name(audioInfo.getExtra().getOrg_name());

        return model;
    }

    /**
     * 从 AudioInfo 转换为 SubscribeIssueInfo
     */
    public static SubscribeIssueInfo toSubscribeIssueInfo(AudioInfo audioInfo) {
        // Like toPlayerModel, but without page info; the current session user and organization ids
        // are stamped in at conversion time.
        SubscribeIssueInfo subscribeInfo = new SubscribeIssueInfo();

        // 用户信息
        subscribeInfo.setUserId(SessionHelper.getUserId());
        subscribeInfo.setSId(SessionHelper.getOrganizationUserId());

        // 主要信息
        subscribeInfo.setId(audioInfo.getId());
        subscribeInfo.setTitle(audioInfo.getTitle());
        subscribeInfo.setFile(audioInfo.getFile());
        subscribeInfo.setDuration(audioInfo.getDuration());
        subscribeInfo.setSize(audioInfo.getSize());
        subscribeInfo.setAlbum_type(audioInfo.getAlbum_type());
        subscribeInfo.setAnnouncer_type(audioInfo.getAnnouncer_type());
        subscribeInfo.setCreated_at(audioInfo.getCreated_at());
        subscribeInfo.setUpdated_at(audioInfo.getUpdated_at());

        // refer 信息
        subscribeInfo.setResource_id(audioInfo.getRefer().getResource_id());
        // Refer ids are flattened from getRefer(), which must be non-null.
        subscribeInfo.setIssue_id(audioInfo.getRefer().getIssue_id());
        subscribeInfo.setResource_type(audioInfo.getRefer().getResource_type());
        subscribeInfo.setArticle_id(audioInfo.getRefer().getArticle_id());

        // extra 信息
        subscribeInfo.setIssue_name(audioInfo.getExtra().getIssue_name());
        // Extra fields are flattened from getExtra(), which must be non-null.
        subscribeInfo.setResource_name(audioInfo.getExtra().getResource_name());
        subscribeInfo.setAlbum_id(audioInfo.getExtra().getAlbum_id());
        subscribeInfo.setCover(audioInfo.getExtra().getCover());
        subscribeInfo.setFriendly_time(audioInfo.getExtra().getFriendly_time());
        subscribeInfo.setSource_type(audioInfo.getExtra().getSource_type());
        subscribeInfo.setSource_title(audioInfo.getExtra().getSource_title());
        subscribeInfo.setOrg_name(audioInfo.getExtra().getOrg_name());

        return subscribeInfo;
    }

    /**
     * 从 RadioModel JSON 字符串转换为 List<AudioInfo>
     */
    public static List<AudioInfo> parseRadioList(String jsonStr) {
        // The returned list always holds exactly one entry when parsing succeeds.
        List<AudioInfo> audioInfoList = new ArrayList<>();
        // The parsed model is used without a null check, and its getRadio() is dereferenced below,
        // so jsonStr must decode to a RadioModel with a non-null nested radio.
        RadioModel radioModel = GsonUtil.fromJsonClass(jsonStr, RadioModel.class);

        AudioInfo audioInfo = new AudioInfo();
        BaseReferInfo refer = new BaseReferInfo();
        BaseExtraInfo extra = new BaseExtraInfo();

        // 主要信息
        audioInfo.setId(radioModel.getRadio_id());
        audioInfo.setTitle(radioModel.getName());
        // Duration, size and the timestamps are left unset because a radio entry supplies no such
        // values.
        audioInfo.setFile(radioModel.getPlayurl());
        audioInfo.setAlbum_type(5);//直播的类型

        // refer 信息
        refer.setResource_id(0);
        // Zero ids fill the refer object so that the reverse converters, which dereference
        // getRefer(), produce 0 ids for a radio entry.
        refer.setIssue_id(0);
        refer.setResource_type(0);
        refer.setArticle_id(0);

        // extra 信息
        extra.setIssue_name("");
        // Empty strings are used instead of nulls for the text fields that a radio entry cannot
        // supply.
        extra.setResource_name("");
        extra.setAlbum_id(0);
        extra.setCover(radioModel.getIcon());
        extra.setFriendly_time("");
        extra.setSource_type("");
        // The source title comes from the nested radio object's name, while the title above comes
        // from the top-level name.
        extra.setSource_title(radioModel.getRadio().getName());
        extra.setOrg_name("");

        // 组装
        audioInfo.setRefer(refer);
        audioInfo.setExtra(extra);

        // Only one element is ever added, so callers that index the list always find a single
        // entry.
        audioInfoList.add(audioInfo);

        return audioInfoList;
    }
}
