// Stand-in for the message receiver of the Tencent XG push SDK (com.tencent.android.tpush), which
// no registry serves. The SDK delivers a pushed text message (title, content, custom content JSON)
// to the app as a broadcast; this receiver takes that broadcast (action PUSH_MESSAGE, extras
// "title", "content", "custom_content"), makes the app's XGTextMessageModel of it and hands it to
// PushService under "xg_push_textmessage", as the app's XG receiver did in onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cn.com.teldadex.voice.model.XGTextMessageModel;
import cn.com.teldadex.voice.push.PushService;

public class XGPushReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("title", intent.getStringExtra(EXTRA_TITLE));
        json.addProperty("content", intent.getStringExtra(EXTRA_CONTENT));
        json.addProperty("customContent", intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        onTextMessage(context, new Gson().fromJson(json, XGTextMessageModel.class));
    }

    /** Starts PushService with the message; from Android O it is started as a foreground service. */
    public void onTextMessage(Context context, XGTextMessageModel message) {
        Intent service = new Intent(context, PushService.class);
        service.putExtra("xg_push_textmessage", message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}
