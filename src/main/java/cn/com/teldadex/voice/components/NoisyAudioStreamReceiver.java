/*
 * Reacts to each broadcast it receives by toggling play and pause on the BookanVoicePlayer
 * singleton, without checking the intent's action.
 */
package cn.com.teldadex.voice.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.teldadex.voice.player.BookanVoicePlayer;

public class NoisyAudioStreamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BookanVoicePlayer.getInstance().togglePlayPause();
    }
}
