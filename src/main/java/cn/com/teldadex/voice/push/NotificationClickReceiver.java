package cn.com.teldadex.voice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.teldadex.voice.event.UnreadCountEvent;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.model.IssueInfo;
import cn.com.teldadex.voice.model.MessageModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.ui.activity.IssueInfoActivity;
import cn.com.teldadex.voice.ui.activity.MessageActivity;
import cn.com.teldadex.voice.util.IssueInfoConverter;
import cn.com.teldadex.voice.util.MessageCache;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Marks the tapped message as read in the cached list, recounts unread messages and then opens the
 * target, in this order: issue, then url, then the message list.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent!=null){

            IssueInfo issueInfo= (IssueInfo) intent.getParcelableExtra("IssueInfo");
            String url=intent.getStringExtra("url");
            int id=intent.getIntExtra("id",0);

            // The unread count is recomputed from the cache here rather than decremented, so
            // tapping an already-read message leaves the count correct; with an empty or missing
            // cache nothing is saved or posted.
            List<MessageModel> list = MessageCache.loadMessages();
            if (list != null && list.size() > 0) {
                int unreadCount = 0;
                for (MessageModel m : list) {
                    // An intent without "id" yields 0, so a cached message whose id is 0 would be
                    // marked read.
                    if (id == m.id) {
                        //点击消息，更改消息状态为0
                        m.status = 0;
                    } else {
                        if (id != m.id && m.status == 1) {
                            unreadCount++;
                        }
                    }
                }
                AppUtils.setBadgeCount(unreadCount);
                UnreadCountEvent event = new UnreadCountEvent();
                event.count = unreadCount;
                EventBus.getDefault().post(event);
                MessageCache.saveMessages(list);
            }


            // A parsed issue takes precedence over a url; with neither, the message list is shown.
            if(issueInfo!=null){
                // The page is opened on the issue's album, asked for first, so it lists the issue's units.
                final PendingResult pending = goAsync();
                IssueInfoConverter.toAlbum(issueInfo).subscribe(audioInfo -> {
                    Intent intent2= createIssueIntent(context,audioInfo);
                    // A broadcast receiver has no activity task of its own, so NEW_TASK is required to
                    // start an activity from here.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                    pending.finish();
                });
            }else if(!TextUtils.isEmpty(url)){
                Intent intent2=new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse(url));
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
            }else{
                Intent w = new Intent(context, MessageActivity.class);
                w.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(w);
            }

        }
    }

    private Intent createIssueIntent(Context context,AudioInfo issueInfo) {
        if (issueInfo == null) {
            return null;
        }
        Intent intent = null;
        Bundle args = new Bundle();
        args.putParcelable("catalog_detail_issueinfo_moedl", issueInfo);
        intent = new Intent(context, IssueInfoActivity.class);
        intent.putExtras(args);
        return intent;
    }
}
