/*
 * Maps the four notification-button broadcasts onto the shared BookanVoicePlayer singleton: toggle
 * play/pause, skip to next, go to previous, or stop and clean up.
 */
package cn.com.teldadex.voice.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.teldadex.voice.player.BookanVoicePlayer;

public class NotificationBroadCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a null action is ignored, as is any action string not matched below.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // These strings must stay identical to the actions PlayerNotificationManager puts on its
        // button intents.
        switch (intent.getAction()) {
            case "music_play_pause":
                Log.e("TAG", "music_play_pause");
                BookanVoicePlayer.getInstance().togglePlayPause();
                break;
            case "music_next":
                Log.e("TAG", "music_next");
                BookanVoicePlayer.getInstance().next();
                break;
            case "music_pre":
                Log.e("TAG", "music_pre");
                BookanVoicePlayer.getInstance().previous();
                break;
            case "music_close":
                Log.e("TAG", "music_close");
                BookanVoicePlayer.getInstance().stopAndClean();
                break;
        }
    }
}
