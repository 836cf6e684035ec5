/*
 * Wraps four SharedPreferences stores: the default store, "playerRecord", "subscribe" and
 * "qrRecord". init(Context) must run before any other method, because every store field stays null
 * until then. In the default and player record stores, each key is passed through DesUtil.encrypt
 * on write, the lookup uses the encrypted key, and stored values are decrypted on read; numbers
 * and booleans are written as their String.valueOf text, then encrypted. The subscribe store keeps
 * plain id-to-record-id strings, and the qrRecord store keeps plain millisecond timestamps. Every
 * write uses apply(), which updates memory at once and persists in the background.
 */
package cn.com.teldadex.voice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.com.teldadex.voice.model.v2.AllFollowInfo;

import java.util.List;
import java.util.Set;

public final class PrefsCache {
    private static SharedPreferences defaultPrefs;
    private static SharedPreferences qrRecordPrefs;
    private static SharedPreferences subscribePrefs;
    private static SharedPreferences playerRecordPrefs;
    /**
     * The editor is shared across calls, and each writer reassigns it from edit() before using it,
     * so no method depends on the editor a previous call left behind.
     */
    private static SharedPreferences.Editor prefsEditor;

    public static void putPlayerRecord(String key, String value) {
        // Both key and value are encrypted, matching getPlayerRecordString, which looks up the
        // encrypted key and decrypts the value.
        playerRecordPrefs.edit().putString(DesUtil.encrypt(key), DesUtil.encrypt(value)).apply();
    }

    public static void putEncodedString(String key, String value) {
        prefsEditor = defaultPrefs.edit();
        prefsEditor.putString(DesUtil.encrypt(key), DesUtil.encrypt(value));
        prefsEditor.apply();
    }

    public static void putStringSet(String key, Set<String> stringSet) {
        prefsEditor = defaultPrefs.edit();
        // Only the key is encrypted; the set's strings are stored as given, and getStringSet
        // returns them without decrypting.
        prefsEditor.putStringSet(DesUtil.encrypt(key), stringSet);
        prefsEditor.apply();
    }

    public static void saveFollowRecords(List<AllFollowInfo> followInfos) {
        // All records go into one editor and one apply(); existing entries are not cleared, and a
        // repeated id keeps the record id of its last occurrence.
        SharedPreferences.Editor editor = subscribePrefs.edit();
        for (AllFollowInfo info : followInfos) {
            editor.putString(String.valueOf(info.getId()), info.getRecord_id());
        }
        editor.apply();
    }

    public static boolean isCanInit() {
        return getBoolean("canInit", false);
    }

    public static Boolean getBoolean(String key, boolean defValue) {
        // The value is stored as the encrypted text "true" or "false" by putBoolean, and anything
        // else, including an empty decrypt result, falls back to defValue.
        String stored = getString(key, String.valueOf(defValue));
        if ("true".equals(stored)) {
            return Boolean.TRUE;
        }
        if ("false".equals(stored)) {
            return Boolean.FALSE;
        }
        return defValue;
    }

    public static float getFloat(String key, float defValue) {
        // The stored default "0" marks an absent key; for example, getInt("x", 7) on a missing key
        // returns 7, and a present value is decrypted and parsed, with a NumberFormatException
        // thrown if the text is not numeric.
        String encode = defaultPrefs.getString(DesUtil.encrypt(key), "0");
        if ("0".equalsIgnoreCase(encode)) {
            return defValue;
        }
        return Float.valueOf(DesUtil.decrypt(encode));
    }

    public static int getInt(String key, int defValue) {
        String string = defaultPrefs.getString(DesUtil.encrypt(key), "0");
        if ("0".equalsIgnoreCase(string)) {
            return defValue;
        }
        return Integer.valueOf(DesUtil.decrypt(string));
    }

    public static long getLong(String key, long defValue) {
        String string = defaultPrefs.getString(DesUtil.encrypt(key), "0");
        if ("0".equalsIgnoreCase(string)) {
            return defValue;
        }
        return Long.valueOf(DesUtil.decrypt(string));
    }

    public static String getMachineCode() {
        return getString("machineCode", "");
    }

    public static long getPlayerRecordLong(String key, long defValue) {
        String string = playerRecordPrefs.getString(DesUtil.encrypt(key), "0");
        if ("0".equalsIgnoreCase(string)) {
            return defValue;
        }
        return Long.valueOf(DesUtil.decrypt(string));
    }

    public static String getPlayerRecordString(String key, String defValue) {
        // The lookup uses the encrypted key, and when it is absent the raw defValue is what gets
        // passed to decrypt; only an empty result makes the method return defValue directly.
        String decrypt = DesUtil.decrypt(playerRecordPrefs.getString(DesUtil.encrypt(key), defValue));
        if (TextUtils.isEmpty(decrypt)) {
            return defValue;
        }
        return decrypt;
    }

    public static String getString(String key, String defValue) {
        String decrypt = DesUtil.decrypt(defaultPrefs.getString(DesUtil.encrypt(key), defValue));
        if (TextUtils.isEmpty(decrypt)) {
            return defValue;
        }
        return decrypt;
    }

    public static void init(Context context) {
        // Each store is created only when still null, so repeated init calls keep the first
        // instances.
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (playerRecordPrefs == null) {
            playerRecordPrefs = context.getSharedPreferences("playerRecord", Context.MODE_PRIVATE);
        }
        if (subscribePrefs == null) {
            subscribePrefs = context.getSharedPreferences("subscribe", Context.MODE_PRIVATE);
        }
        if (qrRecordPrefs == null) {
            qrRecordPrefs = context.getSharedPreferences("qrRecord", Context.MODE_PRIVATE);
        }
    }

    // true when no time is recorded for the key or the recorded time is less than a day old
    public static boolean isExpired(String key) {
        long recordTime = qrRecordPrefs.getLong(key, 0);
        // 86400000 ms is 24 × 60 × 60 × 1000; for example, a time recorded an hour earlier gives
        // true, while one recorded 25 hours earlier gives false.
        return recordTime == 0 || System.currentTimeMillis() - recordTime < 86400000;
    }

    public static void clearAll() {
        // Clears only the default store; player records, subscribe records and QR times are kept.
        prefsEditor = defaultPrefs.edit();
        prefsEditor.clear();
        prefsEditor.apply();
    }

    public static void removeString(String key) {
        prefsEditor = defaultPrefs.edit();
        prefsEditor.remove(DesUtil.encrypt(key));
        prefsEditor.apply();
    }

    public static void removePlayerRecord(String filename) {
        playerRecordPrefs.edit().remove(DesUtil.encrypt(filename)).apply();
    }

    public static void putBoolean(String key, boolean value) {
        // The exact strings "true" and "false" are written because getBoolean recognizes only
        // those two.
        String valueOf = value ? "true" : "false";
        prefsEditor = defaultPrefs.edit();
        prefsEditor.putString(DesUtil.encrypt(key), DesUtil.encrypt(valueOf));
        prefsEditor.apply();
    }

    public static void setCanInit(Boolean canInit) {
        putBoolean("canInit", canInit);
    }

    public static void putFloat(String s, float value) {
        prefsEditor = defaultPrefs.edit();
        String encode = String.valueOf(value);
        prefsEditor.putString(DesUtil.encrypt(s), DesUtil.encrypt(encode));
        prefsEditor.apply();
    }

    public static void putInt(String key, int value) {
        prefsEditor = defaultPrefs.edit();
        String encode = String.valueOf(value);
        prefsEditor.putString(DesUtil.encrypt(key), DesUtil.encrypt(encode));
        prefsEditor.apply();
    }


    public static void putLong(String key, long value) {
        prefsEditor = defaultPrefs.edit();
        String encode = String.valueOf(value);
        prefsEditor.putString(DesUtil.encrypt(key), DesUtil.encrypt(encode));
        prefsEditor.apply();
    }

    public static void setMachineCode(String machineCode) {
        putEncodedString("machineCode", machineCode);
    }

    public static void putPlayerRecordLong(String key, long value) {
        String encode = String.valueOf(value);
        playerRecordPrefs.edit().putString(DesUtil.encrypt(key), DesUtil.encrypt(encode)).apply();
    }

    public static void recordQrTime(String key) {
        qrRecordPrefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public static void putSubscribeRecord(int id, String recordId) {
        // Subscribe keys are plain issue ids with no encryption, the same form used by
        // saveFollowRecords, getSubscribeRecord and removeSubscribeRecord.
        subscribePrefs.edit().putString(String.valueOf(id), recordId).apply();
    }

    public static void clearSubscribe() {
        subscribePrefs.edit().clear().apply();
    }

    public static Set<String> getStringSet(String key, Set<String> stringSet) {
        return defaultPrefs.getStringSet(DesUtil.encrypt(key), stringSet);
    }

    public static String getSubscribeRecord(int id) {
        // An absent id returns "0" rather than null.
        return subscribePrefs.getString(String.valueOf(id), "0");
    }

    public static boolean contains(String key) {
        // The key is encrypted before the check, so it finds entries written by the default-store
        // put methods but not raw keys.
        return defaultPrefs.contains(DesUtil.encrypt(key));
    }

    public static void removeSubscribeRecord(int issueId) {
        subscribePrefs.edit().remove(String.valueOf(issueId)).apply();
    }
}
