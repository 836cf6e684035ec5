/*
 * Holds the endpoint paths and page addresses the app uses: relative path constants, fixed base
 * addresses, and private page templates with brace placeholders. Each page method reads the
 * current instance id from SessionHelper on every call. It substitutes that id and any argument
 * into a template with String.replace and appends the injump=0 query, so the result follows
 * whatever instance the session holds at that moment. All templates and base addresses are
 * compile-time constants, so the order of the static declarations does not change their values.
 */
package cn.com.teldadex.voice.api;

import cn.com.teldadex.voice.manager.SessionHelper;

public class ApiUrls {


    /**
     * Path constants like this one carry no leading slash and no host, only the relative segment
     * of the endpoint.
     */
    public static final String registerPath = "uc/register";
    public static final String loginPath = "uc/login";
    public static final String upgradeInfoPath = "org/upgradeInfo";
    public static final String resourcesByIdPath = "resource/resourcesById";
    public static final String instanceLoginPath = "api/instanceLogin";
    public static final String browseListPath = "uc/browseList";

    /**
     * 我的收藏&浏览记录
     */
    public static final String dataListMapPath = "uc/dataListMap";


    public static final String ttUnitsLatestPath = "voice/tt/units/latest";
    public static final String messageListPath = "uc/messageList";
    public static final String messageReadPath = "uc/messageRead";
    public static final String messageDeletePath = "uc/messageDelete";
    public static final String magazineLatestUnitsPath = "voice/magazine/latest/units";

    public static final String menusByInstanceIdPath = "menus/queryByInstanceId";
    /**
     * Every page method here appends this. A URL that already has a query should take
     * injumpQueryAmp instead, because a second question mark does not start a new parameter.
     */
    public static final String injumpQuery = "?injump=0";
    public static final String injumpQueryAmp = "&injump=0";
    /**
     * Not final, unlike most members, so it can be reassigned at runtime and readers see the
     * latest value. The same holds for privacyPolicyUrl and aboutPageUrl.
     */
    public static String userAgreementUrl = "https://bizcache7n.audioreader.example/url/html/useragreement/bkys.html";
    public static String privacyPolicyUrl = "https://bizcache7n.audioreader.example/url/html/useragreement/bkysprivacy.html";

    /**
     * 阅读播放记录
     */
    public static final String readPositionRecordPath = "uc/readPositionRecord2";
    public static final String updatePositionRecordPath = "uc/updatePositionRecord2";

    /**
     * Concatenating an empty string turns the session id into text whatever its type. With
     * instance id 42 this returns voiceBaseUrl followed by 42/index?injump=0.
     */
    public static String indexPageUrl()
    {
        return indexPageUrlTemplate.replace("{instance}", SessionHelper.getInstanceId() + "") + injumpQuery;
    }

    /**
     * keyWord is placed as given, with no encoding here, between the search path and the query.
     * Instance 42 and keyword abc give voiceBaseUrl followed by 42/search/abc?injump=0. A null
     * keyWord becomes the text null through string concatenation.
     */
    public static String searchPageUrl(String keyWord)
    {
        return searchPageUrlTemplate.replace("{instance}", SessionHelper.getInstanceId() + "") + keyWord + injumpQuery;
    }

    /**
     * Its template is the same string as favsetPageUrlTemplate, so it returns exactly what
     * favsetPageUrl returns.
     */
    public static String favsetListPageUrl()
    {
        return favsetAltUrlTemplate.replace("{instance}", SessionHelper.getInstanceId() + "") + injumpQuery;
    }

    /**
     * Unlike the other page methods, this takes the instance id as an argument instead of reading
     * the session. It builds from a literal host equal to voiceBaseUrl, so instanceId 7 and model
     * X1 give voiceBaseUrl followed by 7/X1?injump=0.
     */
    public static String instancePageUrl(int instanceId,String mobileModel)
    {
        return "https://voicewk.audioreader.example/" + instanceId + "/"+ mobileModel + injumpQuery;
    }
    /**
     * String.replace substitutes every occurrence of a placeholder. A null resourceId makes
     * String.replace throw NullPointerException, and the id arguments of summaryPageUrl,
     * radioPageUrl and zhuboPageUrl behave the same way.
     */
    public static String magazinePageUrl(String resourceId)
    {
        return magazinePageUrlTemplate.replace("{instance}", SessionHelper.getInstanceId() + "").replace("{resourceId}", resourceId) + injumpQuery;
    }

    /**
     * Its template spells the instance placeholder {instanceId} rather than {instance}. The
     * literal here must match the template, or the placeholder survives unchanged into the URL.
     */
    public static String summaryPageUrl(String albumId)
    {
        return summaryPageUrlTemplate.replace("{instanceId}", SessionHelper.getInstanceId() + "").replace("{album_id}", albumId) + injumpQuery;
    }
    public static String radioPageUrl(String id)
    {
        return radioPageUrlTemplate.replace("{instance}", SessionHelper.getInstanceId() + "").replace("{id}", id) + injumpQuery;
    }

    public static String zhuboPageUrl(String id)
    {
        return zhuboPageUrlTemplate.replace("{instance}", SessionHelper.getInstanceId() + "").replace("{id}", id) + injumpQuery;
    }

    public static String favsetPageUrl()
    {
        return favsetPageUrlTemplate.replace("{instance}", SessionHelper.getInstanceId() + "") + injumpQuery;
    }


    /**
     * 机构化添加浏览记录
     */
    public static final String browseAddPath = "uc/browseAdd";

    /**
     * 机构化删除记录
     */
    public static final String browseDelPath = "uc/browseDel";

    public static final String vcCaptchaPath = "uc/vccaptcha";
    public static final String vcSendPath = "uc/vcsend";

    public static final String vcSendByTokenPath = "vc/sendByToken";

    public static final String logoutPath = "uc/logout";

    @Deprecated
    public static final String verifyCodePath = "uc/verifyCode";

    /**
     * 获取用户信息
     */
    public static final String userInfoPath = "uc/userInfo";

    /**
     * 检查登录状态
     */
    public static final String checkLoginPath = "uc/checkLogin";

    /**
     * 获取文章的HTML内容
     */
    public static final String articleContentPath = "resource/articleContentV2";



    /**
     * 获取产品列表
     */
    public static final String productListPath = "org/productList";

    /**
     * 获取弹窗
     */
    public static final String popupPath = "voice/popup";

    public static final String unitBelongPaginatorPath = "voice/unit_belong/paginator";


    public static final String webConfigsPath = "org/webConfigs";

    public static final String resourceToAlbumPath = "voice/resource_to_album";

    /**
     * 杂志标签列表
     */
    public static final String magazineTagsPath = "voice/magazine_tags";

    /**
     * 第三方产品列表
     */
    public static final String thirdPartyListPath = "org/thirdPartyList";

    public static final String orgInstanceInfoPath = "api/orgInstanceInfo";

    /**
     * 重新绑定机构
     */
    public static final String reBindingPath = "uc/reBinding";

    /**
     * 注册第一步
     */
    public static final String registerStep1Path = "uc/registerStep1";

    /**
     * 注册第二步
     */
    public static final String registerStep2Path = "uc/registerStep2";

    /**
     * 设置手机号
     */
    public static final String changePhonePath = "uc/changePhone";

    /**
     * 重新设置密码
     */
    public static final String changePasswordPath = "uc/changePassword";

    /**
     * 重置用户信息
     */
    public static final String resetUserInfoPath = "uc/resetUserInfo";

    /**
     * 专辑详情
     */
    public static final String albumInfoPath = "voice/album/info";

    /**
     * 二维码解析
     */
    public static final String scanAnalyzePath = "scan/analyze";

    /**
     * 专辑音频列表
     */
    public static final String albumUnitsPath = "voice/album/units";

    /**
     * 举报资源
     */
    public static final String resourceComplaintPath = "resource/resourceComplaint";

    /**
     * 意见反馈地址
     */
    public static final String feedbackPath = "org/feedback";

    /**
     * 点击分享
     */
    public static final String sharePath = "voice/share";

    /**
     * 杂志列表
     */
    public static final String magazinesPath = "voice/magazines";



    /**
     * 销毁登陆账号
     */
    public static final String destroyUserPath = "uc/destroyUser";

    public static final String uploadTokenPath = "uc/getUploadToken";

    /**
     * 杂志封面
     */
    public static final String coverUrlTemplate = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/cover_small.jpg".replace("{pageServer}", ApiUrls.imageServerUrl);

    /**
     * 资源信息
     */
    public static final String issueInfoListPath = "resource/issueInfoList";

    /**
     * 分类列表
     */
    public static final String categoryListPath = "resource/categoryList";

    /**
     * 滚屏地址
     */
    public static final String orgRollUrlPath = "platform/orgRollUrl";

    /**
     * 在线书籍封面
     */
    public static final String epubCoverUrlTemplate = "{epubServer}/epub{html}/{magzineid}/{magzineid}-{issueid}/cover_small.jpg".replace("{epubServer}", ApiUrls.imageServerUrl);

    /**
     * Base addresses end in a slash, so paths and template segments are appended directly without
     * adding one.
     */
    public static final String logoBaseUrl = "https://bizcache7n.audioreader.example/logo/";
    /**
     * This is the prefix of every private page template below. Because it is a constant, the
     * templates built from it by concatenation are constants too.
     */
    public static final String voiceBaseUrl = "https://voicewk.audioreader.example/";
    public static final String apiBaseUrl = "https://api.audioreader.example/";
    public static final String ucApiBaseUrl = "https://ucapi.audioreader.example/";
    public static final String opApiBaseUrl = "https://opapi.audioreader.example/";
    public static final String userSiteBaseUrl = "https://user.audioreader.example/index.php/";
    public static final String mobileWebBaseUrl = "https://www.audioreader.example/mobile/web/";




    /**
     * 机构主页
     */
    private static final String indexPageUrlTemplate = voiceBaseUrl + "{instance}/index";

    /**
     * 搜索页
     */
    private static final String searchPageUrlTemplate = voiceBaseUrl + "{instance}/search/";
    /**
     * 杂志页
     */
    private static final String magazinePageUrlTemplate = voiceBaseUrl + "{instance}/magazine/{resourceId}";
    /**
     * 专辑简介页
     */
    private static final String summaryPageUrlTemplate = voiceBaseUrl + "{instanceId}/summary/{album_id}";
    /**
     * 电台页
     */
    private static final String radioPageUrlTemplate = voiceBaseUrl + "{instance}/radio/{id}";
    /**
     * 主播页
     */
    private static final String zhuboPageUrlTemplate = voiceBaseUrl + "{instance}/zhubo/{id}";
    /**
     * 我的收藏页
     */
    private static final String favsetPageUrlTemplate = voiceBaseUrl + "{instance}/favset/";
    /**
     * 我的收藏页
     */
    private static final String favsetAltUrlTemplate = voiceBaseUrl + "{instance}/favset/";
    /**
     * 关于页网页地址
     */
    public static String aboutPageUrl = "https://bizcache7n.audioreader.example/url/html/about/about_-1.html";

    /**
     * coverUrlTemplate and epubCoverUrlTemplate reference this above its declaration. Because it
     * is a constant variable, Java inlines its value there, so those templates receive the address
     * and not null. They still leave {path}, {magazineid} and {issueid}, or {html}, {magzineid}
     * and {issueid}, for callers to fill. A single replace fills both copies of a repeated
     * placeholder.
     */
    public static final String imageServerUrl = "http://img1-qn.audioreader.example";
    private static final String imageServerBaseUrl = "http://img1-qn.audioreader.example";
}
