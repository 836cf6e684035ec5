// Stand-in for PermissionsDispatcher's permissions.dispatcher.PermissionUtils (not served by any
// registry), under the names the generated-style helpers of this app call it by.
package permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * True when every result is PERMISSION_GRANTED (and there is at least one).
     */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the context holds every permission.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            // Every listed permission is checked. PermissionsDispatcher's hasSelfPermissions skips
            // permissions that the running Android version does not define.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the system asks to explain at least one of the permissions before requesting it.
     */
    public static boolean shouldShowRationale(Fragment fragment, String... permissions) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
