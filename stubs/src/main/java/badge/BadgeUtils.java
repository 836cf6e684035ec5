// Stand-in for badge.BadgeUtils (a launcher icon badge helper), which no registry serves.
// Only setCount is called (AppUtils.setBadgeCount / resetBadgeCount). It sends the badge broadcast
// that Samsung, LG and Sony-style launchers read, and calls Huawei's launcher provider. Launchers that
// take their badge from notifications (stock Android 8+) ignore both, which is harmless.
package badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class BadgeUtils {

    private BadgeUtils() {
    }

    public static void setCount(Context context, int count) {
        if (context == null) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch != null ? launch.getComponent() : null;
        if (component == null) {
            return;
        }
        int badge = Math.max(0, count);
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badge);
            intent.putExtra("badge_count_package_name", component.getPackageName());
            intent.putExtra("badge_count_class_name", component.getClassName());
            context.sendBroadcast(intent);
        } catch (RuntimeException ignored) {
        }
        try {
            Bundle extras = new Bundle();
            extras.putString("package", component.getPackageName());
            extras.putString("class", component.getClassName());
            extras.putInt("badgenumber", badge);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extras);
        } catch (RuntimeException ignored) {
            // not a Huawei launcher
        }
    }
}
