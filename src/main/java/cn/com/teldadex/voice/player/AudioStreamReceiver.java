/*
 * Pauses the shared player, if it is playing, whenever a broadcast it is registered for arrives.
 */
package cn.com.teldadex.voice.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioStreamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (BookanVoicePlayer.getInstance().isPlayingState()) {
            BookanVoicePlayer.getInstance().pause();
        }
    }
}
