package cn.com.teldadex.voice.push;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import rx.android.schedulers.AndroidSchedulers;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.event.UnreadCountEvent;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.IssueInfo;
import cn.com.teldadex.voice.model.MessageModel;
import cn.com.teldadex.voice.model.XGTextMessageModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.util.NotificationProvider;
import cn.com.teldadex.voice.util.LogUtil;
import cn.com.teldadex.voice.util.MessageCache;
import cn.com.teldadex.voice.util.NotificationBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one incoming push: refreshes the message cache and unread count first, then builds and
 * shows the notification for it.
 */
public class PushService extends IntentService {
    /**
     * Not touched by the code in this class.
     */
    public static int pushCount=0;
    //使通知小标为递增
    private static int notificationId = 1;

    public PushService() {
        super("PushService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O a started background service must go foreground promptly, so it does so
        // on every create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, NotificationProvider.getNotification(this));
        }
        LogUtil.logDebug("PushService onCreate");  
    }  

    private void fetchMessages(XGTextMessageModel xgTextMessageModel) {
        // The notification is always shown after the list call returns, whether it succeeded, was
        // empty or failed; only the stored cache and count differ.
        RetrofitManager.getService().getMessageList("uc/messageList", 12, SessionHelper.getToken())
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<MessageModel>>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<MessageModel>> response) {
                        if (response.code == 0 && response.data != null && response.data.size() != 0) {
                            List<MessageModel> list = new ArrayList<>();
                            for (MessageModel m : response.data) {
                                // Status 1 counts as unread; the click receiver sets tapped
                                // messages to 0.
                                if (m.status == 1) {
                                    list.add(m);
                                }
                            }
                            AppUtils.setBadgeCount(list.size());

                            UnreadCountEvent event = new UnreadCountEvent();
                            event.count = list.size();
                            EventBus.getDefault().post(event);

                            MessageCache.saveMessages(response.data);

                            handleMessage(xgTextMessageModel);
                        } else {
                            // An error code or an empty list clears the cache and resets the count
                            // to 0 so no stale unread badge remains.
                            MessageCache.saveMessages(null);
                            AppUtils.setBadgeCount(0);

                            handleMessage(xgTextMessageModel);
                        }
                    }

                    @Override
                    protected void showMessage(String errorMessage, int code) {
                        MessageCache.saveMessages(null);
                        AppUtils.setBadgeCount(0);
                        handleMessage(xgTextMessageModel);
                    }
                });
    }

    /**
     * Parses the push custom content, then either shows a plain notification at once or first
     * fetches the issue and shows it when that request succeeds.
     */
    private void handleMessage(XGTextMessageModel xgTextMessageModel){
        // Keeps the id positive and stops before Integer.MAX_VALUE; each push gets a new id so
        // earlier notifications are not replaced.
        if(notificationId>=2147483646){
            notificationId=1;
        }else{
            notificationId++;
        }
        String customValue = xgTextMessageModel.getCustomContent();
        int resourceid=0;
        int resourcetype=0;
        int id = 0;
        IssueInfo issueInfo=new IssueInfo();
        String url = "";
        // Missing, null or malformed fields keep their defaults: 0 for numbers, "" for url. A
        // parse error in the outer JSON still leaves any fields read before it.
        if (customValue != null && customValue.length() != 0) {
            String resourceStr = "";
            try {
                JSONObject jsonObject = new JSONObject(customValue);
                if (!jsonObject.isNull("resource")) {
                    resourceStr = jsonObject.getString("resource");
                    LogUtil.logDebug("Message resource get custom value:%s", resourceStr);
                }
                if (!jsonObject.isNull("url")) {
                    url = jsonObject.getString("url");
                }
                if (!jsonObject.isNull("id")) {
                    id = jsonObject.getInt("id");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // "resource" is itself a JSON string and is parsed a second time.
            if (!TextUtils.isEmpty(resourceStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(resourceStr);
                    if (!jsonObject.isNull("resourceType")) {
                        resourcetype = jsonObject.getInt("resourceType");

                    }
                    if (!jsonObject.isNull("resourceId")) {
                        resourceid = jsonObject.getInt("resourceId");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            issueInfo.setResourceId(resourceid);
            issueInfo.setResourceType(resourcetype);
        }
        // issueInfo is never null here; a type or id of 0 means no issue, so the url or the
        // message list is used.
        if (issueInfo==null||issueInfo.getResourceType()==0||issueInfo.getResourceId()==0) {
            if (!TextUtils.isEmpty(url)) {
                String title = xgTextMessageModel.getTitle();
                String richMessage = xgTextMessageModel.getContent();
                Intent intent = new Intent(AppUtils.context, NotificationClickReceiver.class);
                intent.putExtra("url", url);
                intent.putExtra("id", id);
                // Every notification uses request code 5 with FLAG_UPDATE_CURRENT, so one
                // PendingIntent is shared and a new push overwrites the extras of older unclicked
                // notifications.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(AppUtils.context, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationBuilder builder = new NotificationBuilder(AppUtils.context, notificationId);
                builder.show(pendingIntent, R.mipmap.logo, "您有一条新通知", title, richMessage, true, true, true);
            } else {
                Intent intent = new Intent(AppUtils.context, NotificationClickReceiver.class);
                intent.putExtra("id", id);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(AppUtils.context, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                String title = xgTextMessageModel.getTitle();
                String richMessage = xgTextMessageModel.getContent();
                NotificationBuilder builder = new NotificationBuilder(AppUtils.context, notificationId);
                builder.show(pendingIntent, R.mipmap.logo, "您有一条新通知", title, richMessage, true, true, true);
            }

        } else {

            // Copied into an effectively final local so the anonymous callback can capture it.
            int finalId = id;
            RetrofitManager.getService().getIssueInfoByResId("resource/resourcesById",issueInfo.getResourceType(),""+issueInfo.getResourceId())
                    .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<IssueInfo>>(){
                        @Override
                        protected void onSuccess(BaseResponse<IssueInfo> response) {
                            // A failed issue lookup, or a non-zero code, shows no notification at
                            // all.
                            if(response.code == 0){
                                IssueInfo issueInfo=response.data;
                                LogUtil.logDebug("Message issueinfo: " + issueInfo.toString());
                                showIssueNotification(AppUtils.context,xgTextMessageModel,issueInfo, finalId);

                            }
                        }

                        @Override
                        protected void showMessage(String errorMessage, int code) {

                        }
                    });
        }

    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if(intent!=null){
            XGTextMessageModel xgTextMessageModel=intent.getParcelableExtra("xg_push_textmessage");
            if(xgTextMessageModel!=null) {
                fetchMessages(xgTextMessageModel);
            }
        }
    }


    /**
     * Reads the static notificationId when called, which a later push may already have advanced.
     */
    private void showIssueNotification(Context context, XGTextMessageModel msg, IssueInfo issueInfo, int id) {
        Intent intent = new Intent(context, NotificationClickReceiver.class);
        intent.putExtra("IssueInfo", issueInfo);
        intent.putExtra("id", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = msg.getTitle();
        String richMessage = msg.getContent();
        NotificationBuilder builder = new NotificationBuilder(context,notificationId);
        builder.show(pendingIntent, R.mipmap.logo,"您有一条新通知",title, richMessage, true, true, true);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
