/*
 * Bound service that owns the media player, with LocalBinder handing clients the service instance
 * itself. onCreate goes foreground with the music notification on API 26 and above, sets a partial
 * wake lock on the player and acquires a Wi-Fi lock. onDestroy undoes each of these steps.
 * playAudio prefers a downloaded local file and prepares asynchronously, and startPlayback plays
 * only once audio focus is granted.
 */
package cn.com.teldadex.voice.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.PlaybackParams;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.widget.Toast;

import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.notification.PlayerNotificationManager;
import cn.com.teldadex.voice.util.AudioInfoMapper;

import java.io.File;
import java.io.IOException;

public class PlayService extends Service {

    public class LocalBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    private com.jcodeing.kmedia.AndroidMediaPlayer player;
    private AudioFocusHelper focusHelper;
    private com.jcodeing.kmedia.IPlayerBase.Listener playerListener;

    private WifiManager.WifiLock wifiLock;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new binder, but every one resolves to this same service.
        return new LocalBinder();
    }

    /**
     * PlaybackParams needs API 23; older devices always report 1.0.
     */
    public float getPlaybackSpeed() {
        if (Build.VERSION.SDK_INT >= 23) {
            return player.internalPlayer().getPlaybackParams().getSpeed();
        } else {
            return 1.0f;
        }
    }

    public void playAudio(AudioInfo audioInfo) {
        try {
            player.reset();
            // If a download task exists under this key and its file path still exists on disk, the
            // local copy plays; otherwise audioInfo.getFile() is used.
            String url = SessionHelper.buildDownloadKey(AudioInfoMapper.toDownloadModel(audioInfo));
            com.lzy.okserver.download.DownloadTask downloadModel = com.lzy.okserver.OkDownload
                    .getInstance()
                    .getTask(url);
            if (null != downloadModel && null != downloadModel.progress) {
                File file = new File(downloadModel.progress.filePath);
                if (file.exists()) {
                    player.setDataSource(downloadModel.progress.filePath);
                } else {
                    player.setDataSource(audioInfo.getFile());
                }
            } else {
                player.setDataSource(audioInfo.getFile());
            }
            player.prepareAsync();
        } catch (IOException e) {
            // IO failures surface to the listener as ERROR_CODE_2000; with no listener set they
            // are dropped.
            if (null != playerListener) {
                playerListener.onError(PlayerException.ERROR_CODE_2000, 0, e);
            }
        }
    }

    /**
     * Clamps to 0..duration: with a duration of 60000, a request of 75000 seeks to 60000 and -500
     * seeks to 0.
     */
    public void seekPlayback(long position) {
        long maxDuration = player.getDuration();
        if (position >= maxDuration) {
            player.seekTo(maxDuration);
        } else if (position <= 0) {
            player.seekTo(0);
        } else {
            player.seekTo(position);
        }
    }

    /**
     * Stored here for reporting playAudio's IO errors, and also set on the player for its own
     * events.
     */
    public void setPlayerListener(com.jcodeing.kmedia.IPlayerBase.Listener listener) {
        playerListener = listener;
        player.setListener(listener);
    }



    /**
     * Ignored below API 23; if the player rejects the speed, the exception is printed and the
     * speed is unchanged.
     */
    public void setPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                player.internalPlayer().setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startPlayback() {
        // Without focus nothing plays; a short toast tells the user that audio focus is occupied.
        if (focusHelper.requestFocus()) {
            player.start();
        } else {
            Toast.makeText(this, "音频焦点被占用", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Promotes the service to the foreground immediately with the cached music notification.
        if (Build.VERSION.SDK_INT >= 26) {
            startForeground(PlayerNotificationManager.MUSIC_NOTIFICATION_ID, PlayerNotificationManager
                    .getInstance(this.getApplicationContext())
                    .getMusicNotification());
        }
        focusHelper = new AudioFocusHelper();
        player = new com.jcodeing.kmedia.AndroidMediaPlayer();
        player
                .internalPlayer()
                .setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        // Held for the service's whole lifetime, not only during playback.
        wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        wifiLock
                .acquire();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wifiLock.
                release();
        focusHelper.abandonFocus();
        player.stop();
        player.release();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isPrepared() {
        return player.isPlayable();
    }

    public void pausePlayback() {
        player.pause();
    }

    public void stopPlayback() {
        player.stop();
    }
}
