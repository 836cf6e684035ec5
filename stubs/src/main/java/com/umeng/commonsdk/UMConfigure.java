// Stand-in for com.umeng.commonsdk.UMConfigure (Umeng common SDK), which the build does not pull in.
// Only getUMIDString is called (SessionHelper.getDeviceToken). Umeng's UMID is a device id that the
// SDK keeps across launches; here it is a random id made once and kept in SharedPreferences.
package com.umeng.commonsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class UMConfigure {
    private static final String PREFS = "umeng_stand_in";
    private static final String KEY_UMID = "umid";

    private UMConfigure() {
    }

    /** The stable device id, or null when there is no context (as Umeng returns before init). */
    public static String getUMIDString(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String umid = prefs.getString(KEY_UMID, null);
        if (umid == null) {
            umid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UMID, umid).apply();
        }
        return umid;
    }
}
