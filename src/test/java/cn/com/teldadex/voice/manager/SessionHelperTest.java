/*
 * Checks what SessionHelper and PrefsCache keep across a simulated restart. restartApp wipes
 * SessionHelper's static state and reruns the application's onCreate, so only what was written to
 * preferences can come back. The session test cycles through save, restart and read for a phone
 * login, a cleared session and an institution login. The prefs test writes through PrefsCache and
 * then inspects the raw SharedPreferences map.
 */
package cn.com.teldadex.voice.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.teldadex.voice.application.TestBookanVoiceApplication;
import cn.com.teldadex.voice.model.instance.InstanceModel;
import cn.com.teldadex.voice.util.GsonUtil;
import cn.com.teldadex.voice.util.PrefsCache;

@RunWith(RobolectricTestRunner.class)
public class SessionHelperTest {
    /**
     * A phone login that carries user 7 and token tok-1 at both levels.
     */
    private static final String LOGIN_JSON = "{\"token\":\"tok-1\",\"userInfo\":{\"userId\":7,\"userName\":\"听友\",\"phone\":\"13800000000\",\"token\":\"tok-1\"}}";

    /**
     * Runs both before and after each test, so no session leaks into a test or out of it.
     */
    @Before
    @After
    public void tearDown() {
        SessionHelper.clearSession();
    }

    /** What a new process has: the static caches are empty, only the saved preferences remain. */
    private static void restartApp() throws Exception {
        for (Field f : SessionHelper.class.getDeclaredFields()) {
            int m = f.getModifiers();
            // Primitive fields cannot be set to null, and final ones are left as they were set at
            // class load; the one primitive that matters is reset by hand below.
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        SessionHelper.loginType = 0;
        // The bus is dropped so that onCreate starts with no default bus, as a new process would.
        TestBookanVoiceApplication.dropEventBus();
        // onCreate is where the saved session is read back into the static fields.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void savedPhoneLoginComesBackAfterRestart() throws Exception {
        SessionHelper.loginType = 1;
        SessionHelper.saveInstance(GsonUtil.fromJsonClass(LOGIN_JSON, InstanceModel.class));
        restartApp();
        // loginType 1, the token and the user id come back from preferences alone.
        assertEquals(1, SessionHelper.loginType);
        assertEquals("tok-1", SessionHelper.getToken());
        assertEquals(7, SessionHelper.getUserId());

        SessionHelper.clearSession();
        restartApp();
        // After clearSession nothing comes back: type 0, no instance and an empty token.
        assertEquals(0, SessionHelper.loginType);
        assertNull(SessionHelper.getInstanceModel());
        assertEquals("", SessionHelper.getToken());

        // an institution login has no user
        SessionHelper.saveInstance(GsonUtil.fromJsonClass("{\"token\":\"org-1\"}", InstanceModel.class));
        restartApp();
        // loginType was not set before this save, yet an instance without userInfo comes back as
        // type 2.
        assertEquals(2, SessionHelper.loginType);
        assertEquals("org-1", SessionHelper.getToken());
    }

    @Test
    public void prefsKeepValuesEncryptedAndReadThemBack() throws Exception {
        // Written through the encoding path and read back through the plain getString below.
        PrefsCache.putEncodedString("phone", "13800000000");
        PrefsCache.putBoolean("canInit", true);
        PrefsCache.putInt("count", 42);
        assertEquals("13800000000", PrefsCache.getString("phone", ""));
        assertEquals(Boolean.TRUE, PrefsCache.getBoolean("canInit", false));
        assertEquals(42, PrefsCache.getInt("count", 0));
        // A missing key returns the caller's default.
        assertEquals("none", PrefsCache.getString("missing", "none"));
        // defaultPrefs is read by reflection to see what is really stored.
        Field prefs = PrefsCache.class.getDeclaredField("defaultPrefs");
        prefs.setAccessible(true);
        String stored = ((SharedPreferences) prefs.get(null)).getAll().toString();
        // Neither the key nor the value may appear as plain text in the stored map.
        assertFalse(stored, stored.contains("13800000000") || stored.contains("phone"));
        PrefsCache.removeString("phone");
        // After removal, the default comes back.
        assertEquals("", PrefsCache.getString("phone", ""));
    }
}
