/*
 * Posts a notification on a fixed channel under the id given once to the constructor. Repeated
 * show calls therefore replace the previous notification instead of adding new ones. On Android O
 * and later the channel is created on every call; creating a channel that already exists does not
 * change its importance.
 */
package cn.com.teldadex.voice.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Shows one message notification under the id given to the constructor, on the "message" channel.
 */
public class NotificationBuilder {

    private static final String CHANNEL_ID = "message";

    private final Context context;
    private final int notificationId;

    public NotificationBuilder(Context context, int notificationId) {
        // Keeps the application context when there is one so an activity is not held; context
        // itself must not be null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.notificationId = notificationId;
    }

    public void show(PendingIntent contentIntent, int icon, String ticker, String title, String text,
                     boolean sound, boolean vibrate, boolean autoCancel) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service nothing is shown and no error is raised.
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Bit flags; sound and vibrate together give DEFAULT_SOUND | DEFAULT_VIBRATE, and neither
        // gives 0.
        int defaults = 0;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        // BigTextStyle repeats the text so a long message can be expanded in full. The time shown
        // is the moment show runs.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setDefaults(defaults)
                .setAutoCancel(autoCancel)
                .setWhen(System.currentTimeMillis());
        manager.notify(notificationId, builder.build());
    }
}
