/*
 * Holds the signed-in session as static state. getInstanceModel parses the saved instance JSON
 * from PrefsCache once. Each getter lazily caches one part of it: token, instance info, org info,
 * org user, user info or operation rights. When nothing is saved, a getter returns an empty
 * string, 0, -1 or null. saveInstance and clearSession reset these caches together, so any new
 * cached field must also be nulled in clearSession. Around this core are right checks, prompt
 * dialogs built from the org contact and phone, device JSON for requests, download keys and paths,
 * and thin PrefsCache wrappers.
 */
package cn.com.teldadex.voice.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.model.DownloadBookanVoiceModel;
import cn.com.teldadex.voice.model.IssueInfo;
import cn.com.teldadex.voice.model.instance.InstanceInfoModel;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.model.instance.OperationListModel;
import cn.com.teldadex.voice.model.instance.OrgInfoModel;
import cn.com.teldadex.voice.model.instance.OrgUserInfoModel;
import cn.com.teldadex.voice.model.instance.UserInfoModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.ui.activity.BindPhoneActivity;
import cn.com.teldadex.voice.ui.activity.LoginActivity;
import cn.com.teldadex.voice.util.FileHashUtils;
import cn.com.teldadex.voice.util.GsonUtil;
import cn.com.teldadex.voice.util.LogUtil;
import cn.com.teldadex.voice.util.PrefsCache;
import cn.com.teldadex.voice.util.StringHelper;

import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助类
 */

public class SessionHelper {
    /**
     * Values for instanceState. isFeatureEnabled hides features for BOUND and NONE and lets the
     * subscribe record decide only in the PENDING state.
     */
    public static final int STATE_BOUND = 2;
    public static final int STATE_PENDING = 1;
    private static final String LAST_REFRESH_PREFIX = "last_refresh_time_";
    public static final int STATE_NONE = 0;
    public static int retryCount = 3;
    /**
     * 登录状态：0 游客，1 个人账号（手机号），2 机构账号。登录保存 instance 时记下，clearSession 时归零，
     * 启动时由 restoreLoginType 从保存的 instance 恢复。
     */
    public static int loginType;
    /** 本次启动的编号（启动时刻的毫秒数），用于日志 */
    public static final long sessionId = System.currentTimeMillis();
    /** 游客可试听的集数；instance 中没有这一项，取固定值 */
    public static int trialCount = 3;
    /**
     * Pref key for loginType. clearSession removes it together with the saved instance.
     */
    private static final String LOGIN_TYPE_KEY = "loginType";
    public static int instanceState;
    public static long lastSyncTime;
    public static boolean refreshing;
    /**
     * Lazy caches filled from the saved instance. Null means not loaded yet, so each getter
     * retries the load until a value appears.
     */
    private static InstanceModel instanceModel;
    private static InstanceInfoModel instanceInfo;
    private static OrgInfoModel orgInfo;
    private static OrgUserInfoModel orgUserInfo;
    private static UserInfoModel userInfo;
    private static List<OperationListModel> operationList;
    private static int operationState;
    /**
     * Cached copies of persisted strings. An empty value makes the next getter call read again.
     */
    private static String token;
    private static String phone;
    private static String password;
    private static String userName;
    /**
     * 0 means not read yet. A missing pref reads as -1, and that -1 then stays cached.
     */
    private static int otherOrgInstanceId;

    /**
     * Matches the action name case-insensitively and returns the value of the first matching
     * right. No list, an empty list or no match all give 0. For example, a list holding DOWNLOAD
     * with value 1 makes getRightValue("download") return 1.
     */
    public static int getRightValue(String action) {
        List<OperationListModel> operationList = getOperationList();
        if (operationList == null || operationList.size() == 0) {
            return 0;
        }
        for (OperationListModel op : operationList) {
            if (action.equalsIgnoreCase(op.getRight())) {
                return op.getValue();
            }
        }
        return 0;
    }

    /**
     * The template is filled with the org contact and then the org phone. Both are empty strings
     * when no org info is saved; the other right dialogs work the same way.
     */
    public static void showScanRightDialog(Context context) {
        DialogManager.getInstance().showCenterMessage(context, context.getString(R.string.dialog_title_gentle),
                String.format(context.getString(R.string.right_server_scan), getContactMan(), getOrgPhone()));
    }

    /**
     * The list stays cached once read. Only setOperationList or clearSession changes what callers
     * see.
     */
    public static List<OperationListModel> getOperationList() {
        if (operationList == null) {
            InstanceInfoModel instanceInfoModel = getInstanceInfo();
            if (instanceInfoModel == null) {
                return null;
            }
            operationList = instanceInfoModel.getOperationList();
        }
        return operationList;
    }

    public static void showDownloadDialog(Activity context, String info) {
        DialogManager.getInstance().showCenterDialogWithCustomButtons(context, context.getString(R.string.dialog_title_gentle), info, context.getString(R.string.app_download),
                context.getString(R.string.operate_cancel), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the download page in an external browser, started in its own task.
                        String target = "https://www.audio-reader.example/mobile/web/";
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(target));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
    }

    /**
     * Returns an empty string without a saved instance, like the other instance-based text getters
     * below.
     */
    public static String getOrganizationAuthCode() {
        InstanceInfoModel instanceInfoModel = getInstanceInfo();
        if (instanceInfoModel != null) {
            return instanceInfoModel.getOrganizationAuthCode();
        } else {
            return "";
        }
    }

    public static OrgInfoModel getOrgInfo() {
        if (orgInfo == null) {
            InstanceModel instanceModel = getInstanceModel();
            if (instanceModel == null) {
                return null;
            }
            orgInfo = instanceModel.getOrgInfo();
        }
        return orgInfo;
    }

    public static OrgUserInfoModel getOrgUserInfo() {
        if (orgUserInfo == null) {
            InstanceModel instanceModel = getInstanceModel();
            if (instanceModel == null) {
                return null;
            }
            orgUserInfo = instanceModel.getOrgUserInfo();
        }
        return orgUserInfo;
    }

    public static int getOtherOrgInstanceId() {
        if (otherOrgInstanceId == 0) {
            otherOrgInstanceId = PrefsCache.getInt("other_org_instance_id", -1);
        }
        return otherOrgInstanceId;
    }

    public static String getPlayingFileUrl() {
        return PrefsCache.getPlayerRecordString("playing_file_url", "");
    }

    // 获取服务器时间(s)
    private static long getServerTime() {
        // The saved value is decimal text in seconds. With nothing saved, the device clock in
        // seconds is used instead. Non-numeric text makes Long.valueOf throw
        // NumberFormatException.
        String recordTime = PrefsCache.getString("serverTime", "");
        if (StringHelper.isBlank(recordTime)) {
            return java.lang.System.currentTimeMillis() / 1000;
        } else {
            return Long.valueOf(recordTime);
        }
    }

    /**
     * 启动时恢复登录状态：没有保存的 instance 为游客(0)；否则取保存时记下的 loginType，
     * 没有记录时按是否带用户信息区分个人(1)与机构(2)。
     */
    public static void restoreLoginType() {
        InstanceModel model = getInstanceModel();
        if (model == null) {
            loginType = 0;
            return;
        }
        // The stored type wins; the default applies only when the key was never written. For
        // example, an instance with user info but no stored type gives 1.
        loginType = PrefsCache.getInt(LOGIN_TYPE_KEY, model.getUserInfo() != null ? 1 : 2);
    }

    /**
     * 付费类型：1 需开通会员，0 不需要。取自保存的 instance；没有时按未付费处理。
     */
    public static int getPayType() {
        InstanceInfoModel info = getInstanceInfo();
        // With no instance this returns 1, so content is treated as needing membership.
        return info == null ? 1 : info.getPayStatus();
    }

    /**
     * 会员内容：应用内没有开通会员的页面，提示联系机构开通。
     */
    public static void gotoVip(Activity context) {
        DialogManager.getInstance().showCenterMessage(context, context.getString(R.string.dialog_title_gentle),
                String.format(context.getString(R.string.right_vip), getContactMan(), getOrgPhone()));
    }

    public static String getShowPopupInfo() {
        return PrefsCache.getString("showPopupInfo", "");
    }

    /**
     * 构建下载key
     *
     * @param downloadModel 下载信息
     * @return 下载key
     */
    public static String buildDownloadKey(DownloadBookanVoiceModel downloadModel) {
        // Null input gives an empty key. Otherwise the key joins the user id, organization user
        // id, resource type, resource id, issue id, audio id and a hash of the file URL. Example:
        // user 0, org user -1, type 1, resource 7, issue 20 and id 5 give
        // "tag_bookanvoice_0_-1_1_7_20_5_" followed by the hash. The key therefore changes
        // whenever the login changes.
        if (downloadModel == null) {
            return "";
        }
        return new StringBuffer().append("tag_bookanvoice_").append(getUserId()).append("_")
                .append(getOrganizationUserId()).append("_").append(downloadModel.getResource_type()).append("_")
                .append(downloadModel.getResource_id()).append("_").append(downloadModel.getIssue_id()).append("_")
                .append(downloadModel.getId()).append("_").append(FileHashUtils.hash(downloadModel.getFile())).toString();
    }

    public static String getEmail() {
        UserInfoModel infoModel = getUserInfo();
        if (infoModel != null) {
            return infoModel.getEmail();
        } else {
            return "";
        }
    }

    public static String getPhoto() {
        UserInfoModel infoModel = getUserInfo();
        if (infoModel != null) {
            return infoModel.getPhoto();
        } else {
            return "";
        }
    }

    /**
     * 本地缓存的头像文件名（每个用户一个）
     */
    public static String getAvatarFileName() {
        // Guests have user id 0, so every guest shares the file name avatar_0.
        return "avatar_" + getUserId();
    }

    public static int getUserId() {

        UserInfoModel userInfoModel = getUserInfo();
        if (userInfoModel != null) {
            return userInfoModel.getUserId();
        }
        return 0;
    }

    public static UserInfoModel getUserInfo() {
        if (userInfo == null) {
            InstanceModel instanceModel = getInstanceModel();
            if (instanceModel == null) {
                return null;
            }
            userInfo = instanceModel.getUserInfo();
            // On first load the session token is copied into the user info, so the model carries
            // the same token that getToken returns.
            if (userInfo != null) {
                userInfo.setToken(getToken());
            }
        }
        return userInfo;
    }

    public static String getUserKey() {
        return PrefsCache.getString("userkey", "");
    }

    public static String getCachedUserName() {
        // Empty results are not cached, so the pref is read again on each call until a value is
        // saved; getCachedPassword and getCachedPhone behave the same way.
        if (TextUtils.isEmpty(userName)) {
            userName = PrefsCache.getString("userName", "");
        }
        return userName;
    }

    public static String getUserName() {
        UserInfoModel infoModel = getUserInfo();
        if (infoModel != null) {
            return infoModel.getUserName();
        } else {
            return "";
        }
    }

    /**
     * 获取联系方式
     */
    public static String getPhone() {
        UserInfoModel infoModel = getUserInfo();
        if (infoModel != null) {
            // String concatenation turns any phone value into text, and a null phone becomes the
            // text "null".
            return "" + infoModel.getPhone();
        } else {
            return "";
        }
    }

    public static int isDownloadAllowed() {
        // Returns the raw value of the download right, or 0 when the right is absent.
        return getRightValue("download");
    }

    public static int getSex() {
        UserInfoModel infoModel = getUserInfo();
        if (infoModel != null) {
            return infoModel.getSex();
        }
        return 0;
    }

    public static List<Integer> getTagIds() {
        UserInfoModel infoModel = getUserInfo();
        if (infoModel != null) {
            return infoModel.getTagIds();
        }
        return null;
    }

    public static String getToken() {
        // An empty token is not cached, so every call reads the instance again until a non-empty
        // token is found.
        if (TextUtils.isEmpty(token)) {
            InstanceModel instanceModel = getInstanceModel();
            if (instanceModel == null) {
                return "";
            }
            token = instanceModel.getToken();
        }
        return token;
    }

    public static boolean isGrayInstance() {
        InstanceInfoModel infoModel = getInstanceInfo();
        return infoModel != null && infoModel.isGray();
    }

    /**
     * Removes the saved instance and login type and drops every lazy cache, so the next getter
     * parses prefs again. The cached phone, password, user name, other-org id and operationState
     * keep their values.
     */
    public static void clearSession() {
        PrefsCache.removeString("instance");
        PrefsCache.removeString(LOGIN_TYPE_KEY);
        loginType = 0;
        instanceModel = null;
        instanceInfo = null;
        orgInfo = null;
        orgUserInfo = null;
        userInfo = null;
        operationList = null;
        token = null;
    }

    /**
     * 功能是否显示控制:1=显示，0=不显示
     *
     * @param controlCol 控制列
     * @return 是否显示
     */
    public static boolean isFeatureEnabled(int controlCol) {
        // Example: with instanceState STATE_PENDING and a record of "1" this returns true; a
        // record of "0" returns false. Under STATE_BOUND or STATE_NONE the record is never read.
        if (SessionHelper.instanceState == SessionHelper.STATE_BOUND || SessionHelper.instanceState == SessionHelper.STATE_NONE) {
            return false;
        }
        String value = PrefsCache.getSubscribeRecord(controlCol);
        return !value.equals("0");
    }

    public static int getActivateUserCount() {
        OrgInfoModel orgInfoModel = getOrgInfo();
        if (orgInfoModel != null) {
            return orgInfoModel.getActivateUser();
        }
        return 0;
    }

    /**
     * Returns true when no time is stored. Otherwise the elapsed whole minutes are compared with
     * 720, which is 12 hours. Example: a refresh stored 13 hours ago gives 780 minutes, so this
     * returns true.
     */
    public static boolean isRefreshDue(String refreshToken) {
        String lastTime = getLastRefreshTime(refreshToken);
        if (lastTime.length() > 0) {
            Long oldTime = Long.parseLong(lastTime);
            Long now = System.currentTimeMillis();
            Long diffTime = (now - oldTime) / (60 * 1000);
            return diffTime >= 12 * 60;
        }
        return true;
    }

    public static int getInstanceId() {
        InstanceInfoModel infoModel = getInstanceInfo();
        if (infoModel != null) {
            return infoModel.getId();
        } else {
            // Without a saved instance a fixed fallback id is returned, not 0 or -1.
            return 25303;
        }
    }

    // webp 为 "0"、jpg 有效且 html 大于 "0" 时按 html 资源处理
    public static boolean isHtmlOnly(IssueInfo issueInfo) {
        // compareTo is a text comparison, not a numeric one. "5" and "12" both sort after "0",
        // while an empty html string does not.
        return issueInfo.getWebp() != null && issueInfo.getJpg() != null && issueInfo.getHtml() != null
                && issueInfo.getWebp().equals("0") && issueInfo.getHtml().compareTo("0") > 0
                && !issueInfo.getJpg().equals("0");
    }

    public static String getOrgTitle() {
        InstanceInfoModel infoModel = getInstanceInfo();
        if (infoModel != null) {
            return infoModel.getOrgtitle();
        } else {
            return "";
        }
    }

    public static int getOrganizationUserId() {
        InstanceInfoModel infoModel = getInstanceInfo();
        if (infoModel != null) {
            return infoModel.getOrganizationUserId();
        } else {
            // Returns -1 without an instance. Guests therefore get -1 in download keys and audio
            // paths.
            return -1;
        }
    }

    public static String getInstanceTitle() {
        InstanceInfoModel infoModel = getInstanceInfo();
        if (infoModel != null) {
            return infoModel.getTitle();
        } else {
            return "";
        }
    }

    public static void saveInstance(InstanceModel model) {
        // 登录页在保存前设置 loginType；未设置时按是否带用户信息区分个人(1)与机构(2)
        int type = loginType != 0 ? loginType : (model != null && model.getUserInfo() != null ? 1 : 2);
        clearSession();
        loginType = type;
        PrefsCache.putInt(LOGIN_TYPE_KEY, type);
        instanceModel = model;
        // Fills every cache from the new model. getToken runs before getUserInfo, so the token
        // copied into the user info is the new one.
        getToken();
        getInstanceInfo();
        getOrgInfo();
        getOrgUserInfo();
        getUserInfo();
        getOperationList();
        // The model is persisted last, after the caches already hold it.
        PrefsCache.putEncodedString("instance", GsonUtil.toJson(model));
    }

    public static void saveShowPopupInfo(String popupInfo) {
        // Stores only a hash of the text, so getShowPopupInfo returns that hash. Callers must
        // compare it with FileHashUtils.hash of the new text.
        PrefsCache.putEncodedString("showPopupInfo", FileHashUtils.hash(popupInfo));
    }

    public static String getCoverUrl(IssueInfo appIssue) {
        if (appIssue == null) {
            return "";
        }
        // Checked in order: resource type 5 or 10, then radio items, then html-only issues, and
        // finally the default cover template.
        if (appIssue.getResourceType() == 5
                || appIssue.getResourceType() == 10) {
            return appIssue.getJpg();
        }
        if ("radio".equals(appIssue.getSource_from())) {
            return appIssue.getJpg();

        }
        if (isHtmlOnly(appIssue)) {
            return ApiUrls.epubCoverUrlTemplate.replace("{html}", appIssue.getHtml()).replace("{magzineid}", String.valueOf(appIssue.getResourceId())).replace("{issueid}", String.valueOf(appIssue.getIssueId()));
        }
        // Example: jpg "12" fills the path placeholder with "jpage12", next to the resource and
        // issue ids.
        return ApiUrls.coverUrlTemplate.replace("{path}", String.format("jpage%s", appIssue.getJpg()))
                .replace("{magazineid}", String.valueOf(appIssue.getResourceId()))
                .replace("{issueid}", String.valueOf(appIssue.getIssueId()));

    }

    /**
     * Compared with buildDeviceJson, this adds appVersionName, phoneBrand and phoneModel and
     * leaves out apiVersion. A JSONException is logged and the partly filled object is still
     * returned.
     */
    public static JSONObject buildFusionDeviceJson(Context context) {
        JSONObject deviceJson = new JSONObject();

        try {
            deviceJson.put("machineCode", AppUtils.getDeviceId(context));
            deviceJson.put("clientPlatform", AppUtils.getDbVersion());
            deviceJson.put("appTypeId", "-1");
            deviceJson.put("appVersion", AppUtils.getVersionCode());
            deviceJson.put("bundleId", AppUtils.getAppPackageName());
            deviceJson.put("deviceModel", AppUtils.getDeviceModel());
            deviceJson.put("resolution", AppUtils.getScreenSize(context));
            deviceJson.put("systemVersion", AppUtils.getOsVersion());
            deviceJson.put("system", AppUtils.getPlatformName());
            deviceJson.put("deviceToken", getDeviceToken(context));
            deviceJson.put("appVersionName", AppUtils.getVersionName());
            deviceJson.put("phoneBrand", AppUtils.getManufacturer());
            deviceJson.put("phoneModel", AppUtils.getDeviceModel());
            deviceJson.put("productId", 12);
        } catch (JSONException e) {
            LogUtil.logError("FusionField deviceJson JSONException %s", e.getMessage());
        }

        return deviceJson;
    }

    public static void saveUserPassword(String password) {
        PrefsCache.putEncodedString("userPassword", password);
    }

    public static JSONObject buildDeviceJson(Context context) {
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put("machineCode", AppUtils.getDeviceId(context));
            deviceJson.put("clientPlatform", AppUtils.getDbVersion());
            deviceJson.put("appTypeId", "-1");
            deviceJson.put("productId", 12);
            deviceJson.put("appVersion", AppUtils.getVersionCode());
            deviceJson.put("bundleId", AppUtils.getAppPackageName());
            deviceJson.put("deviceModel", AppUtils.getDeviceModel());
            deviceJson.put("resolution", AppUtils.getScreenSize(context));
            deviceJson.put("systemVersion", AppUtils.getOsVersion());
            deviceJson.put("system", AppUtils.getPlatformName());
            deviceJson.put("deviceToken", getDeviceToken(context));
            deviceJson.put("apiVersion", AppUtils.getPlatformCode());
        } catch (JSONException ignored) {
        }
        return deviceJson;
    }

    public static void saveUserPhone(String phone) {
        PrefsCache.putEncodedString("userPhone", phone);
    }

    public static String getDeviceToken(Context context) {
        // Ignores its context argument and reads the analytics id through AppUtils.context. The id
        // is also written to the error log.
        String umidString = UMConfigure.getUMIDString(AppUtils.context);
        LogUtil.logError("umidString: " + umidString);
        return umidString;
    }

    /**
     * Issue id and audio id are joined with "_". Example: issue 20 and id 5 end the path
     * in "20_5".
     */
    public static String buildAudioFilePath(AudioInfo audioInfo) {
        // Each audio file goes under folders for the organization user id, user id, resource type
        // and resource id. Two accounts that download the same track therefore keep separate
        // copies.
        return AppUtils.getAudioDir() + getOrganizationUserId() + File.separator + getUserId() + File.separator + audioInfo.getRefer().getResource_type() + File.separator
                + audioInfo.getRefer().getResource_id() + File.separator + audioInfo.getRefer().getIssue_id() + "_" + audioInfo.getId();
    }

    public static void saveOtherOrgInstanceId(int instanceId) {
        PrefsCache.putInt("other_org_instance_id", instanceId);
    }

    /** 第三方机构登录所用的帐号、密码和附加信息（加密保存） */
    public static void saveOtherOrgAccount(String account) {
        PrefsCache.putEncodedString("other_org_account", account);
    }

    public static void saveOtherOrgPassword(String password) {
        PrefsCache.putEncodedString("other_org_password", password);
    }

    public static void saveOtherOrgExtra(String extra) {
        PrefsCache.putEncodedString("other_org_extra", extra);
    }

    /**
     * 修改后的用户资料放回保存的 instance 并重新保存，重启后仍然有效
     */
    public static void saveUserInfo(UserInfoModel info) {
        InstanceModel model = getInstanceModel();
        // Does nothing when no instance is saved or info is null. Otherwise both the model in
        // memory and the persisted JSON carry the new user info. Unlike getUserInfo, this does not
        // copy the token into the passed info.
        if (model == null || info == null) {
            return;
        }
        model.setUserInfo(info);
        userInfo = info;
        PrefsCache.putEncodedString("instance", GsonUtil.toJson(model));
    }

    public static InstanceModel getInstanceModel() {
        if (instanceModel == null) {
            try {
                // If the saved value cannot be parsed, this returns null without caching, so the
                // parse is tried again on the next call.
                instanceModel = GsonUtil.fromJsonClass(PrefsCache.getString("instance", ""), InstanceModel.class);
            } catch (Exception ignored) {
                return null;
            }
        }
        return instanceModel;
    }

    public static InstanceInfoModel getInstanceInfo() {
        if (instanceInfo == null) {
            InstanceModel instance = getInstanceModel();
            if (instance == null) {
                return null;
            }
            instanceInfo = instance.getInstanceInfo();
        }
        return instanceInfo;
    }

    public static void savePlayingFileUrl(AudioInfo info) {
        if (info != null) {
            PrefsCache.putPlayerRecord("playing_file_url", info.getFile());
        }
    }

    public static String getCachedPassword() {
        if (TextUtils.isEmpty(password)) {
            password = PrefsCache.getString("userPassword", "");
        }
        return password;
    }

    public static void saveUserName(String name) {
        PrefsCache.putEncodedString("userName", name);
    }

    public static String getCachedPhone() {
        if (TextUtils.isEmpty(phone)) {
            phone = PrefsCache.getString("userPhone", "");
        }
        return phone;
    }

    public static boolean isOpenActivityEnabled() {
        // Returns true only when the right's value is exactly 1; any other value counts as off.
        return getRightValue("openactivity") == 1;
    }

    public static void startBindPhone(Activity activity) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        activity.startActivity(intent);
    }

    public static String getLogoUrl() {
        InstanceInfoModel infoModel = getInstanceInfo();
        if (infoModel != null) {
            return infoModel.getLogoUrl();
        }
        return "";
    }

    public static boolean isOpenRedirectEnabled() {
        return getRightValue("openredirect") == 1;
    }

    public static String getContactMan() {
        OrgInfoModel orgInfoModel = getOrgInfo();

        if (orgInfoModel != null) {
            return orgInfoModel.getContactMan();
        } else {
            return "";
        }
    }

    public static void showLoginDialog(Activity context) {
        DialogManager.getInstance().showCenterDialogWithCustomButtons(context, context.getString(R.string.dialog_title_gentle), context.getString(R.string.right_login),
                context.getString(R.string.operate_cancel), context.getString(R.string.operate_login),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first listener opens the login screen. The second listener does
                        // nothing, so that button only closes the dialog.
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
    }

    public static int getOrgId() {

        OrgInfoModel orgInfoModel = getOrgInfo();

        if (orgInfoModel != null) {
            return orgInfoModel.getOrgId();
        } else {
            return 0;
        }

    }

    public static void showProductDisabledDialog(Context context, String info) {
        // A blank info is replaced by the product-disabled template, filled with the contact and
        // phone.
        if (TextUtils.isEmpty(info)) {
            info = String.format(context.getString(R.string.right_server_product_disable), getContactMan(), getOrgPhone());
        }
        DialogManager.getInstance().showCenterMessage(context, context.getString(R.string.dialog_title_gentle), info);
    }

    public static String getInstanceName() {
        InstanceInfoModel infoModel = getInstanceInfo();
        if (infoModel != null) {
            return infoModel.getName();
        }
        return "";
    }

    public static void showDownloadRightDialog(Context context) {
        DialogManager.getInstance().showCenterMessage(context, context.getString(R.string.dialog_title_gentle),
                String.format(context.getString(R.string.right_server_download), getContactMan(), getOrgPhone()));
    }

    public static String getOrgPhone() {
        OrgInfoModel orgInfoModel = getOrgInfo();

        if (orgInfoModel != null) {
            return orgInfoModel.getPhone();
        } else {
            return "";
        }
    }

    public static void showExpiredDialog(Context context) {
        // Passes an empty info so showExpiresDialog builds its message from the expiry template.
        SessionHelper.showExpiresDialog(context, "");
    }

    public static long getRemainingTime() {
        InstanceInfoModel infoModel = getInstanceInfo();
        if (infoModel == null) {
            return -1;
        }
        // Returns -1 without an instance. Otherwise it subtracts the server time in seconds from
        // the instance end time, so the result becomes negative once the end time has passed.
        return infoModel.getEndTime() - getServerTime();
    }

    public static void showExpiresDialog(Context context, String info) {
        if (TextUtils.isEmpty(info)) {
            info = String.format(context.getString(R.string.right_server_expires), getContactMan(), getOrgPhone());
        }
        DialogManager.getInstance().showCenterMessage(context, context.getString(R.string.dialog_title_gentle), info);
    }

    public static long getLongPref(String key) {
        return PrefsCache.getPlayerRecordLong(key, 0L);
    }

    /** 本次运行中播放过的音频（播放列表中标灰显示），由播放器在切换音频时记入 */
    private static final List<AudioInfo> readAudios = new ArrayList<>();

    public static List<AudioInfo> getReadAudios() {
        return readAudios;
    }

    /**
     * Returns a new raw list on every call, so callers may add to it freely.
     */
    public static List emptyList() {
        return new ArrayList();
    }

    /** 专辑是否已订阅：订阅记录（PrefsCache中的record_id）存在即为已订阅 */
    public static boolean isSubscribed(int albumId) {
        // A record of "0" means not subscribed; any other value counts as subscribed.
        return !"0".equals(PrefsCache.getSubscribeRecord(albumId));
    }

    public static boolean hasHtml(IssueInfo issueInfo) {
        // Returns true only for a non-null html value that is neither "0" nor empty.
        return issueInfo.getHtml() != null && !issueInfo.getHtml().equals("0") && issueInfo.getHtml().length() > 0;
    }

    public static int mapSourceType(int typeId) {
        int voiceSourceType;
        // Maps the type ids 1 to 6 to fixed source codes, and any other id to 0. Example: typeId 3
        // returns 103.
        switch (typeId) {
            case 1:
                voiceSourceType = 9;
                break;
            case 2:
                voiceSourceType = 10;
                break;
            case 3:
                voiceSourceType = 103;
                break;
            case 4:
                voiceSourceType = 99;
                break;
            case 5:
                voiceSourceType = 102;
                break;
            case 6:
                voiceSourceType = 97;
                break;
            default:
                voiceSourceType = 0;
                break;
        }
        return voiceSourceType;
    }

    public static boolean isPrefExpired(String key) {
        return PrefsCache.isExpired(key);
    }

    public static String buildLogoUrl(@NonNull String instanceName) {
        // The instance name is inserted into the path without encoding.
        return "https://cache.audio-reader.example/logo/" + instanceName + ".png";
    }

    public static void removePlayerRecord(String key) {
        PrefsCache.removePlayerRecord(key);
    }

    public static void setOperationState(int state) {
        operationState = state;
    }

    private static String getAppKey() {
        return "bookanvoice";
    }

    public static void markRefreshed(String refreshToken) {
        // Stamps the current time in milliseconds, which isRefreshDue later reads back.
        saveRefreshTime(refreshToken, System.currentTimeMillis());
    }

    public static int getOperationState() {
        return operationState;
    }

    public static void saveRefreshTime(String refreshToken, long time) {
        // Each refresh token gets its own key under the shared prefix, and the time is stored as
        // decimal text.
        PrefsCache.putEncodedString(LAST_REFRESH_PREFIX + refreshToken, "" + time);
    }

    public static void setOperationList(List<OperationListModel> operationList) {
        SessionHelper.operationList = operationList;

    }

    public static void saveLongPref(String key, long value) {
        PrefsCache.putPlayerRecordLong(key, value);
    }

    public static String getLastRefreshTime(String refreshToken) {
        return PrefsCache.getString(LAST_REFRESH_PREFIX + refreshToken, "");
    }

    public static void recordQrTime(String timestamp) {
        PrefsCache.recordQrTime(timestamp);
    }
}
