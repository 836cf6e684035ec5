package cn.com.teldadex.voice.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Builds the notification used by this app.
 */
public class NotificationProvider {
    static Notification cachedNotification;

    public static Notification getNotification(Context context) {
        // A notification is built each time cachedNotification is null. createNotification returns
        // its result without assigning it to the field.
        if (cachedNotification == null) {
            synchronized (NotificationProvider.class) {
                return createNotification(context);
            }
        }
        return cachedNotification;
    }

    private static Notification createNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // On Android O and later, a notification must name an existing channel. The channel id
            // is the package name, matching the id passed to the builder below. IMPORTANCE_MIN
            // keeps the channel silent (a service notification on an IMPORTANCE_NONE channel throws).
            NotificationChannel channel = new NotificationChannel(context.getPackageName(),
                    "default NotificationAdapter",
                    NotificationManager.IMPORTANCE_MIN);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // The builder uses the package-name channel id. On older API levels the id is ignored.
        Notification notification = new NotificationCompat.Builder(context, context.getPackageName()).build();

        return notification;

    }
}
