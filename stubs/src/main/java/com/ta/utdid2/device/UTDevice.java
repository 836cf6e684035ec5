// Stand-in for com.ta.utdid2.device.UTDevice (Alibaba UTDID), which the build does not pull in.
// Only getUtdid is called (AppUtils.getDeviceId). UTDID is a 24-character device id kept across
// launches; here it is 18 random bytes in Base64 (24 characters), made once and kept in
// SharedPreferences.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public final class UTDevice {
    private static final String PREFS = "utdid_stand_in";
    private static final String KEY_UTDID = "utdid";

    private UTDevice() {
    }

    public static synchronized String getUtdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String utdid = prefs.getString(KEY_UTDID, null);
        if (utdid == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            utdid = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString(KEY_UTDID, utdid).apply();
        }
        return utdid;
    }
}
