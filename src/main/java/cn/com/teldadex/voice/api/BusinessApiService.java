/*
 * Declares the HTTP GET calls Retrofit builds for the app: each method takes its address at call
 * time through @Url and sends its other arguments as query parameters. A fixed Domain-Name header
 * tags each call with SERVER_API, SERVER_UC, SERVER_OP_API or SERVER, and resetDataV2 and
 * uploadHeadImg also send a Referer header. Results come back as RxJava Observables, so a request
 * is made only when one is subscribed. Most results wrap their model in BaseResponse, while getIp
 * returns its model directly.
 */
package cn.com.teldadex.voice.api;

import cn.com.teldadex.voice.model.ArticleLinkModel;
import cn.com.teldadex.voice.model.CategoryModel;
import cn.com.teldadex.voice.model.FileUploadTokenModel;
import cn.com.teldadex.voice.model.IpTaoBao;
import cn.com.teldadex.voice.model.IssueInfo;
import cn.com.teldadex.voice.model.MagazineTagModel;
import cn.com.teldadex.voice.model.MessageModel;
import cn.com.teldadex.voice.model.OtherOrgModel;
import cn.com.teldadex.voice.model.PopupModel;
import cn.com.teldadex.voice.model.PreferenceIssueInfos;
import cn.com.teldadex.voice.model.ProductListModel;
import cn.com.teldadex.voice.model.RecordModel;
import cn.com.teldadex.voice.model.RegisterKey;
import cn.com.teldadex.voice.model.Result;
import cn.com.teldadex.voice.model.RollUrlModel;
import cn.com.teldadex.voice.model.ShareModel;
import cn.com.teldadex.voice.model.ThirdConfigModel;
import cn.com.teldadex.voice.model.UpgradeInfoWrapper;
import cn.com.teldadex.voice.model.UserIssueInfos;
import cn.com.teldadex.voice.model.VcCaptchaModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.CheckPhoneModel;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.model.instance.LibraryModelV2;
import cn.com.teldadex.voice.model.v2.AllFollowInfo;
import cn.com.teldadex.voice.model.v2.AnchorInfo;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BasePageInfo;
import cn.com.teldadex.voice.model.v2.CollectionInfo;
import cn.com.teldadex.voice.model.v2.SubscribeResult;

import java.util.List;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface BusinessApiService {

    /**
     * 根据二维码ID获取内容
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<List<IssueInfo>>> getScanResult(@Url String url, @Query("qrcodeId") String qrcodeId);

    /**
     * 资源（期）所属的专辑（ApiUrls.resourceToAlbumPath）
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<CollectionInfo>> getAlbumByResource(@Url String url, @Query("resourceId") int resourceId, @Query("issueId") int issueId);

    /**
     * 获取弹窗
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<PopupModel>> getActivePop(@Url String url, @Query("instance_id") int instanceId);

    /**
     * 获取IP地址
     */
    @Headers({"Domain-Name: SERVER"})
    @GET
    Observable<IpTaoBao> getIp(@Url String url);

    /**
     * 用户登陆
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<InstanceModel>> loginToPerson(@Url String url, @Query("phone") String phone, @Query("password") String pwd, @Query("productId") String productId, @Query("passwordType") int passwordType);

    /**
     * 第三方用户登录
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<InstanceModel>> otherOrgLogin(@Url String url, @Query("instanceId") String instanceId, @Query("userName") String userName, @Query("password") String pwd);


    /**
     * 机构登陆
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<InstanceModel>> loginToOrg(@Url String url, @Query("productId") String productId, @Query("authCode") String authCode, @Query("complete") int complete);

    /**
     * 机构用户激活为个人用户
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<InstanceModel>> activeOrgToPerson(@Url String url, @Query("organizationUserId") int organizationUserId, @Query("productId") int productId, @Query("userName") String userName, @Query("password") String password, @Query("phone") String phone, @Query("verifyCode") String verifyCode);

    /**
     * (V2)重新绑定机构 ForCode
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<InstanceModel>> reBingOrgV2ForCode(@Url String url, @Query("token") String token, @Query("authCode") String authCode, @Query("productId") int productId);

    /**
     * (V2)重新绑定机构 ForID
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<InstanceModel>> reBingOrgV2ForID(@Url String url, @Query("token") String token, @Query("verifyCode") String verifyCode, @Query("instanceId") int instanceId, @Query("productId") int productId);

    /**
     * (V2)重新绑定机构 ForPhone
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<InstanceModel>> reBingOrgV2ForPhone(@Url String url, @Query("phone") String phone, @Query("verifyCode") String verifyCode, @Query("instanceId") int instanceId, @Query("productId") int productId);

    /**
     * (V2)忘记密码再登陆
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<InstanceModel>> resetPwdAndLogin(@Url String url, @Query("productId") int productId, @Query("token") String token, @Query("verifyCode") String verifyCode, @Query("newPassword") String newPassword);

    /**
     * (V2)忘记密码再登陆 for phone
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<InstanceModel>> resetPwdAndLoginForPhone(@Url String url, @Query("productId") int productId, @Query("phone") String phone, @Query("verifyCode") String verifyCode, @Query("newPassword") String newPassword);


    /**
     * (V2)消息列表
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<List<MessageModel>>> getMessageList(@Url String url, @Query("productId") int productId, @Query("token") String token);

    /**
     * (V2)同步删除消息
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<Result>> syncDeleteMessageV2(@Url String url, @Query("token") String token, @Query("productId") int productId, @Query("ids") String ids);

    /**
     * (V2)根据机构ID登录机构
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<InstanceModel>> loginToOrgForId(@Url String url, @Query("productId") String productId, @Query("instanceId") String instanceId);

    /**
     * (V2)同步已读消息
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<Result>> syncReadMessageV2(@Url String url, @Query("token") String token, @Query("productId") int productId, @Query("ids") String ids);

    /**
     * (V2)注册第一步
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<RegisterKey>> registerStep1(@Url String url, @Query("productId") String productId, @Query("phone") String phone, @Query("verifyCode") String verifyCode, @Query("password") String password);

    /**
     * (V2)注册第二步
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<InstanceModel>> registerStep2(@Url String url, @Query("key") String instanceId, @Query("authCode") String authCode);

    /**
     * (V2)注册第二步
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<InstanceModel>> registerStep2ForID(@Url String url, @Query("key") String instanceId, @Query("instanceId") String authCode);

    /**
     * (V2)修改/设置手机号
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<Result>> changePhone(@Url String url, @Query("token") String token, @Query("phone") String phone, @Query("verifyCode") String verifyCode);




    /**
     * (V2)验证手机号
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<CheckPhoneModel>> checkPhone(@Url String url, @Query("phone") String phone);

    /**
     * (V2)重置信息
     */
    @Headers({"Domain-Name: SERVER_UC", "Referer:audioreader.example"})
    @GET
    Observable<BaseResponse<Result>> resetDataV2(@Url String url
            , @Query("token") String token, @Query("userName") String userName
            , @Query("sex") int sex, @Query("birthday") String birthday, @Query("email") String email);


    /**
     * (V2)用户设置头像
     */
    @Headers({"Domain-Name: SERVER_UC", "Referer:audioreader.example"})
    @GET
    Observable<BaseResponse<Result>> uploadHeadImg(@Url String url
            , @Query("token") String token, @Query("photo") String photo);

    /**
     * (V2)注销账号
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<Object>> closeAccount(@Url String url
            , @Query("token") String token, @Query("verifyCode") String verifyCode);

    /**
     * (V2)获取个人信息全部资料
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<List<AllFollowInfo>>> getAllFollowData(@Url String url
            , @Query("token") String token
            , @Query("instanceId") int instanceId, @Query("productId") int productId);

    /**
     * (V2)个人的主播关注列表。
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<BasePageInfo<AnchorInfo>>> getFollowAnchorData(@Url String url
            , @Query("token") String token
            , @Query("instanceId") int instanceId, @Query("productId") int productId
            , @Query("recordType") int recordType, @Query("resourceType") int resourceType
            , @Query("pageNum") int pageNum, @Query("limitNum") int limitNum);

    /**
     * (V2)个人的专辑、杂志、书籍收藏列表
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<BasePageInfo<CollectionInfo>>> getCollectionAndRecordData(@Url String url
            , @Query("token") String token
            , @Query("instanceId") int instanceId, @Query("productId") int productId
            , @Query("recordType") int recordType, @Query("resourceType") int resourceType
            , @Query("pageNum") int pageNum, @Query("limitNum") int limitNum);

    /**
     * (V2)专辑、杂志、书籍添加收藏/浏览
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<SubscribeResult>> addResData(@Url String url
            , @Query("instanceId") int instanceId, @Query("productId") int productId
            , @Query("recordType") int recordType, @Query("resourceType") int resourceType
            , @Query("resourceId") int resourceId, @Query("issueId") int issueId
            , @Query("titleId") int titleId, @Query("token") String token);

    /**
     * (V2)删除收藏/浏览
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<Object>> deleteResData(@Url String url
            , @Query("token") String token, @Query("instanceId") int instanceId
            , @Query("productId") int productId, @Query("recordType") int recordType
            , @Query("resourceType") int resourceType, @Query("recordId") String recordId);

    /**
     * (V2)全部资讯
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<BasePageInfo<AudioInfo>>> getAllNews(@Url String url
            , @Query("instance_id") int instanceId, @Query("num") int num, @Query("page") int page);



    /**
     * (V2)专辑
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<CollectionInfo>> getAlbumByIssId(@Url String url
            , @Query("resourceType") int resourceType, @Query("resourceId") int resourceId, @Query("issueId") int issueId);

    /**
     * (V2)分类列表
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<List<CategoryModel>>> getCategoryList(@Url String url,
                                                           @Query("instanceId") int instanceId, @Query("categoryId") int categoryId,
                                                           @Query("libraryType") int libraryType, @Query("voice_referer") String url2);


    /**
     * (V2)资源信息
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<List<IssueInfo>>> getIssueInfoByIssId(@Url String url
            , @Query("resourceType") int resourceType, @Query("issueIds") int issueIds);

    /**
     * (V2)资源信息
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<IssueInfo>> getIssueInfoByResId(@Url String url
            , @Query("resourceType") int resourceType, @Query("resourceId") String resourceId);

    /**
     * 举报声音
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<Result>> complainVoice(@Url String url
            , @Query("instanceId") int instanceId, @Query("resourceId") int resourceId
            , @Query("issueId") int issueId
            , @Query("resourceType") int resourceType, @Query("userId") int userId, @Query("content") String content);

    /**
     * 最新杂志接口
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<BasePageInfo<CollectionInfo>>> getLatestMagazineList(@Url String url
            , @Query("instance_id") int instanceId, @Query("category_id") String category_id
            , @Query("page") int page, @Query("num") int num);

    /**
     * 杂志标签列表
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<List<MagazineTagModel>>> getMagazineTagList(@Url String url
            , @Query("instanceId") int instanceId);


    /**
     * 最新杂志声音接口
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<BasePageInfo<AudioInfo>>> getLatestMagazineVoices(@Url String url
            , @Query("instance_id") int instanceId, @Query("tag_id") String tag_id
            , @Query("page") int page, @Query("num") int num);

    /**
     * 依赖机构的产品列表
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<List<ProductListModel>>> getProductListById(@Url String url
            , @Query("instanceId") String instanceId);

    /**
     * 获取机构已有的第三方产品列表
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<List<OtherOrgModel>>> getAllOtherOrg(@Url String url
            , @Query("productId") String productId);

    /**
     * 获取上传文件的Token
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<FileUploadTokenModel>> getFileUploadToken(@Url String url
            , @Query("token") String token);

    /**
     * 获取机构的换肤配置
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<ThirdConfigModel>> getConfig(@Url String url
            , @Query("instanceId") int instanceId, @Query("customized") String customized, @Query("is_from_cdn") int is_from_cdn);


    /**
     * 发送验证码
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<Object>> getVcSend(@Url String url
            , @Query("phone") String phone, @Query("type") String type, @Query("appid") String appid, @Query("uniqid") String uniqid, @Query("text") String text);

    /**
     * 发送验证码 for Token
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<Object>> getVcSendByToken(@Url String url
            , @Query("token") String token, @Query("type") String type, @Query("appid") String appid, @Query("uniqid") String uniqid, @Query("text") String text);

    /**
     * 退出登录
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<String>> loginOut(@Url String url, @Query("token") String token);

    /**
     * 获取滚屏文字
     */
    @Headers({"Domain-Name: SERVER_OP_API"})
    @GET
    Observable<BaseResponse<RollUrlModel>> getOrgRollUrl(@Url String url, @Query("orgid") int instanceId, @Query("t") String version, @Query("s") String s);

    /**
     * 获取机构内资源的内容
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<ArticleLinkModel>> getArticleContent(@Url String url, @Query("resourceType") int resourceType, @Query("articleId") int articleId);

    /**
     * @desc 更新阅读记录
     **/
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<Object>> updateResRecord(@Url String url, @Query("token") String token, @Query("instanceId") int instanceId
            , @Query("productId") int productId, @Query("readType") int readType, @Query("resourceType") int resourceType
            , @Query("resourceId") int resourceId, @Query("issueId") int issueId, @Query("audioId") int audioId, @Query("duration") long duration);


    /**
     * @desc 阅读浏览记录
     **/
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<List<RecordModel>>> readResRecord(@Url String url, @Query("token") String token, @Query("resourceType") int resourceType
            , @Query("resourceId") int resourceId, @Query("issueId") int issueId);

    /**
     * @desc 专辑详情获取
     **/
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<CollectionInfo>> getCollectionInfo(@Url String url, @Query("album_id") int albumId);

    /**
     * @desc 获取分享地址
     **/
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<ShareModel>> getShareUrl(@Url String url, @Query("instance_id") int album_type, @Query("album_type") int resourceType
            , @Query("album_id") int resourceId, @Query("audio_id") int issueId);

    /**
     * @desc 获取专辑音频列表
     **/
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<BasePageInfo<AudioInfo>>> getCollectionAudioList(@Url String url, @Query("album_id") int albumId, @Query("page") int page, @Query("num") int num);

    /**
     * @desc 获取音频分页
     **/
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<BasePageInfo<AudioInfo>>> getVoicePageIndex(@Url String url, @Query("unit_id") String unitId, @Query("num") int num);

    /**
     * @desc 获取图形验证码
     **/
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<VcCaptchaModel>> getVcCaptcha(@Url String url);

    /**
     * @desc 获取用户信息
     **/
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<InstanceModel>> getUserInfo(@Url String url, @Query("productId") String productId, @Query("token") String token);

    /**
     * @desc 获取升级信息
     **/
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<UpgradeInfoWrapper>> getUpgradeInfo(@Url String url, @Query("deviceInfo") String deviceInfo);

    /**
     * @desc 提交反馈意见
     **/
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<JSONObject>> feedback(@Url String url, @Query("deviceInfo") JSONObject deviceInfo, @Query("content") String content
            , @Query("userId") int userId, @Query("orgId") int orgId, @Query("email") String email, @Query("mobile") String mobile);

    /**
     * @desc 获取语音馆列表
     **/
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<List<LibraryModelV2>>> getVoiceLibraryList(@Url String url, @Query("instanceId") int instanceId);

    /**
     * 用户收藏/最近收听列表（type 1 收藏，2 最近收听）
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<UserIssueInfos>> getUserRecentDatas(@Url String url, @Query("token") String token, @Query("type") int type, @Query("resourceTypes") String resourceTypes);

    /**
     * 添加收藏/最近收听
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<Result>> addUserRecentDatas(@Url String url, @Query("token") String token, @Query("type") int type
            , @Query("audioresourceids") String audioResourceIds, @Query("audios") String audios
            , @Query("voiceresourceids") String voiceResourceIds, @Query("voices") String voices);

    /**
     * 删除收藏/最近收听
     */
    @Headers({"Domain-Name: SERVER_UC"})
    @GET
    Observable<BaseResponse<Result>> deteleUserRecentDatas(@Url String url, @Query("token") String token, @Query("type") int type
            , @Query("audioresourceids") String audioResourceIds, @Query("audios") String audios
            , @Query("voiceresourceids") String voiceResourceIds, @Query("voices") String voices);

    /**
     * 按偏好标签随机推荐
     */
    @Headers({"Domain-Name: SERVER_API"})
    @GET
    Observable<BaseResponse<PreferenceIssueInfos>> getIssueInfoByTags(@Url String url, @Query("instanceId") int instanceId, @Query("tags") String tags, @Query("total") int total);

}
