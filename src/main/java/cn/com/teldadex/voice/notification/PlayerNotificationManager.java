/*
 * Builds and posts the playback notification. It uses a custom RemoteViews layout whose previous,
 * play/pause, next and close buttons send package-restricted broadcasts, and whose body opens
 * VoicePlayerActivity. A single instance, created on the first getInstance call, holds the current
 * title, play-state icon and cover bitmap. Each synchronized setter stores its value, discards the
 * cached views and notification, then rebuilds both from the stored state and reposts them under
 * MUSIC_NOTIFICATION_ID. On API 26 and above the constructor registers a minimal-importance music
 * channel and a no-importance channel. The public update methods return early below API 26, and
 * cover art is fetched through Glide and applied from a background thread.
 */
package cn.com.teldadex.voice.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.bumptech.glide.request.FutureTarget;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.ui.activity.VoicePlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;

public class PlayerNotificationManager extends ContextWrapper {
    /**
     * Id used when posting the music notification; PlayService also passes it to startForeground,
     * so reposts replace the foreground notification.
     */
    public static final int MUSIC_NOTIFICATION_ID = 0x3E9;
    public static final int FOREGROUND_NOTIFICATION_ID = 0x3E8;
    /**
     * Each channel id also serves as that channel's user-visible name on API 26 and above.
     */
    private static final String MUSIC_CHANNEL_ID = "music";
    private static final String NONE_CHANNEL_ID = "none";
    private static PlayerNotificationManager instance;
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is launched from a notification rather
     * than from an existing activity.
     */
    private PendingIntent createContentIntent() {
        Intent intent = new Intent(this.getApplicationContext(), VoicePlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this.getApplicationContext(),
                0,
                intent,
                0);
    }


    /**
     * Double-checked lazy creation; the Context from the first call becomes the wrapped base, and
     * arguments passed on later calls are ignored.
     */
    public static PlayerNotificationManager getInstance(Context base) {
        if (null == instance) {
            synchronized (PlayerNotificationManager.class) {
                if (null == instance) {
                    instance = new PlayerNotificationManager(base);
                }
            }
        }
        return instance;
    }

    private NotificationManager notificationManager;

    private PlayerNotificationManager(Context base) {
        super(base);
        // Channels exist only from API 26. The minimal-importance channel keeps the music
        // notification without sound and low in the shade, and the none-importance channel backs
        // the empty and placeholder notifications.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(MUSIC_CHANNEL_ID, MUSIC_CHANNEL_ID, NotificationManager.IMPORTANCE_MIN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getNotificationManager().createNotificationChannel(channel);
            NotificationChannel nullChannel = new NotificationChannel(NONE_CHANNEL_ID, NONE_CHANNEL_ID, NotificationManager.IMPORTANCE_NONE);
            nullChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getNotificationManager().createNotificationChannel(nullChannel);
        }
    }


    /**
     * Looks up the system service once and caches it; the constructor already calls this while
     * creating channels.
     */
    private NotificationManager getNotificationManager() {
        if (null == notificationManager) {
            notificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private RemoteViews musicRemoteViews;

    /**
     * Built on demand and reused until a setter discards it; a fresh build reapplies the current
     * title, play state and cover. The setters are synchronized, as the cover arrives on a worker
     * thread.
     */
    private RemoteViews getMusicRemoteViews() {
        if (musicRemoteViews == null) {

            // The four actions differ, so their PendingIntents stay distinct even though all use
            // request code 0. setPackage limits delivery to this app.
            Intent preIntent = new Intent("music_pre");
            preIntent.setPackage(getPackageName());
            PendingIntent prePendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(),
                    0,
                    preIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Intent playIntent = new Intent("music_play_pause");
            playIntent.setPackage(getPackageName());
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent nexIntent = new Intent("music_next");
            nexIntent.setPackage(getPackageName());
            PendingIntent nexPendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, nexIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent closeIntent = new Intent("music_close");
            closeIntent.setPackage(getPackageName());
            PendingIntent closePendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // Every button gets a fixed icon except play, which shows playStateResId. Title and
            // cover are applied only once known, so a build before any update shows the layout's
            // defaults.
            musicRemoteViews = new RemoteViews(getPackageName(), R.layout.noti_music);
            musicRemoteViews.setImageViewResource(R.id.ib_pre, R.drawable.svg_svg_play_pre);
            musicRemoteViews.setImageViewResource(R.id.ib_play, playStateResId);
            musicRemoteViews.setImageViewResource(R.id.ib_next, R.drawable.svg_svg_play_pre);
            musicRemoteViews.setImageViewResource(R.id.ib_music_close, R.drawable.svg_svg_play_close);
            musicRemoteViews.setOnClickPendingIntent(R.id.ib_pre, prePendingIntent);
            musicRemoteViews.setOnClickPendingIntent(R.id.ib_play, playPendingIntent);
            musicRemoteViews.setOnClickPendingIntent(R.id.ib_next, nexPendingIntent);
            musicRemoteViews.setOnClickPendingIntent(R.id.ib_music_close, closePendingIntent);
            if (titleText != null) musicRemoteViews.setTextViewText(R.id.tv_music_name, titleText);
            if (coverBitmap != null) musicRemoteViews.setImageViewBitmap(R.id.iv_music_pic, coverBitmap);
        }


        return musicRemoteViews;
    }

    /**
     * Colour that setTintColor applies to icons; white unless changed.
     */
    private int textColor = Color.WHITE;
    private String titleText;
    /**
     * Starts as the pause-status icon; updatePlayState switches to the start-status icon while
     * playing and back when not.
     */
    private int playStateResId = R.drawable.svg_svg_play_status_pause;
    private Bitmap coverBitmap;

    /**
     * Both caches must be cleared together. If only the notification were dropped, the next build
     * would reuse stale views missing the new title, icon or cover.
     */
    private void resetMusicViews() {
        musicRemoteViews = null;
        musicNotification = null;
    }

    /**
     * Called from the worker thread that updateNotification starts. It is synchronized so it
     * cannot interleave with another setter's reset-and-rebuild.
     */
    private synchronized void setCoverBitmap(Bitmap bitmap) {
        coverBitmap = bitmap;
        resetMusicViews();
        notifyChange(MUSIC_NOTIFICATION_ID, getMusicNotification());
    }

    private synchronized void setImageResource(int resId) {
        playStateResId = resId;
        resetMusicViews();
        notifyChange(MUSIC_NOTIFICATION_ID, getMusicNotification());
    }

    /**
     * Tints the given image views by reflectively invoking non-public RemoteViews methods:
     * setDrawableParameters up to API 27 and setDrawableTint after. Reflection failures are logged
     * and swallowed, leaving icons untinted. It works on musicRemoteViews, which must already be
     * built.
     */
    private void setTintColor(int... resIds) {
        try {
            Log.e("TAG", "currentTextColor" + textColor);
            if (android.os.Build.VERSION.SDK_INT <= 27) {

                Method method = RemoteViews.class.getDeclaredMethod("setDrawableParameters", int.class, boolean.class, int.class, int.class, PorterDuff.Mode.class, int.class);
                method.setAccessible(true);
                for (int imageViewId : resIds) {
                    method.invoke(musicRemoteViews, imageViewId, false, -1, textColor, PorterDuff.Mode.SRC_ATOP, -1);
                }
            } else {
                Method method = RemoteViews.class.getDeclaredMethod("setDrawableTint", int.class, boolean.class, int.class, PorterDuff.Mode.class);
                method.setAccessible(true);
                for (int imageViewId : resIds) {
                    method.invoke(musicRemoteViews, imageViewId, false, textColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("TAG", "NoSuchMethodException=>" + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e("TAG", "IllegalAccessException=>" + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.e("TAG", "InvocationTargetException=>" + e.getMessage());
        }

    }

    /**
     * Each call reposts the notification immediately with the new title.
     */
    private synchronized void setTitleText(String text) {
        titleText = text;
        resetMusicViews();
        notifyChange(MUSIC_NOTIFICATION_ID, getMusicNotification());
    }

    private Notification musicNotification;

    /**
     * Cached until a setter discards it; changes reach the screen when a fresh notification is
     * built and reposted.
     */
    public synchronized Notification getMusicNotification() {
        if (null == musicNotification) {
            // NotificationCompat ignores the channel id below API 26, so the same builder call
            // works on every level.
            musicNotification = new NotificationCompat.Builder(this.getApplicationContext(), MUSIC_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.hometab_bookanvoice_icon_normal)
                    .setCustomContentView(getMusicRemoteViews())
                    .setContentIntent(createContentIntent())
                    .build();
        }
        return musicNotification;
    }


    /**
     * Built fresh on every call on the no-importance channel, with no small icon or content.
     */
    public Notification getEmptyNotification() {
        return new NotificationCompat.Builder(this.getApplicationContext(), NONE_CHANNEL_ID)
                .build();
    }

    /**
     * Wraps the noti_none layout on the no-importance channel; nothing is cached, so each call
     * builds a new one.
     */
    public Notification getNoneNotification() {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.noti_none);
        return new NotificationCompat.Builder(this.getApplicationContext(), NONE_CHANNEL_ID)
                .setSmallIcon(R.mipmap.hometab_bookanvoice_icon_normal)
                .setCustomContentView(views)
                .build();
    }

    /**
     * Posting again under an id already shown replaces that notification in place.
     */
    private void notifyChange(int id, Notification notification) {

        getNotificationManager().notify(id, notification);

    }

    /**
     * Sets the title at once, then loads a center-cropped square cover; audioInfo and its extra
     * must be non-null.
     */
    public void updateNotification(final AudioInfo audioInfo) {
        if (Build.VERSION.SDK_INT < 26) return;
        // Strips markup and decodes entities, so a title like "A &amp; B" shows as "A & B".
        setTitleText(Html.fromHtml(audioInfo.getTitle()).toString());

        // COMPLEX_UNIT_PX returns its input unchanged, so this is always 96 pixels regardless of
        // screen density.
        int pxImageSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 96,
                getApplicationContext().getResources().getDisplayMetrics());
        // submit starts the load and returns a future whose get blocks, which is why the wait
        // happens on a separate thread.
        final FutureTarget<Bitmap> request = GlideHelper.with(getApplicationContext())
                .asBitmap()
                .centerCrop()
                .load(audioInfo.getExtra().getCover())
                .submit(pxImageSize, pxImageSize);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // get blocks until the bitmap loads. On failure or interruption the error is
                // printed and the previous cover remains.
                try {
                    Bitmap bitmap = request.get();
                    if (null != bitmap) {
                        setCoverBitmap(bitmap);
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    /**
     * Switches the play-button icon and reposts; returns early below API 26.
     */
    public void updatePlayState(boolean playing) {
        if (Build.VERSION.SDK_INT < 26) return;
        setImageResource(playing ? R.drawable.svg_svg_play_status_start : R.drawable.svg_svg_play_status_pause);
    }
}
