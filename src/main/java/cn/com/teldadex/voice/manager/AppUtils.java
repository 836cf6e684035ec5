/*
 * Static helpers that hold the application context and package name, and derive device, version
 * and storage-path values from them. init must run before any method that reads context,
 * packageName or the cached paths. initPaths chooses the external storage root according to the
 * granted permissions. The directory getters build paths under the cache root or the external root
 * and create each folder on demand. The class also launches another installed reader app with an
 * issue and sets the launcher badge count.
 */
package cn.com.teldadex.voice.manager;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import app.ui.util.DensityUtils;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.model.IssueInfo;
import cn.com.teldadex.voice.util.FileHashUtils;
import cn.com.teldadex.voice.util.GsonUtil;
import cn.com.teldadex.voice.util.LogUtil;
import cn.com.teldadex.voice.util.PrefsCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

import badge.BadgeUtils;

public final class AppUtils {

    /* ==========================================================
     * Global Variables
     * ========================================================== */
    public static Context context;
    /**
     * Taken from the context passed to init. It is used by the version lookups, getPackageInfo,
     * isAppForeground and ActivityStackManager.killAllProcesses.
     */
    public static String packageName;


    /* ==========================================================
     * Private Variables
     * ========================================================== */
    private static String cachePath;
    /**
     * The root for getExternalBaseDir, chosen by initPaths: either the shared storage directory,
     * the app-specific external files directory, or the internal files directory.
     */
    private static String externalStoragePath;
    /**
     * getExternalCacheDir can return null when external storage is unavailable;
     * getExternalCachePath then falls back to cachePath.
     */
    private static File externalCacheDir;


    /* ==========================================================
     * Accessors
     * ========================================================== */

    static int getDbVersion() {
        return 12;
    }


    /**
     * 获取厂商名
     *
     * @return
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取设备类型（平板或手机）
     *
     * @return
     */
    public static String getDeviceType() {
        // isTablet caches its answer, so the device type is computed once per process.
        if (isTablet()) {
            return "android pad";
        }
        return "android phone";
    }

    /**
     * 获取手机型号
     *
     * @return
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取操作系统名
     *
     * @return
     */
    public static String getPlatformName() {
        return "android";
    }

    /**
     * 获取操作系统版本
     *
     * @return
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取APP名称
     *
     * @return
     */
    public static String getAppName() {
        return "BookanApp";
    }

    /**
     * 获取屏幕大小（宽度*高度）
     *
     * @param context
     * @return
     */
    public static String getScreenSize(Context context) {
        return String.valueOf(DensityUtils.getScreenWidth(context)) + "x" + String.valueOf(DensityUtils.getScreenHeight(context));
    }

    /**
     * 应用包名
     *
     * @return
     */
    public static String getAppPackageName() {
        return "cn.com.teldadex.voice";
    }

    public static String getPlatformCode() {
        return "3";
    }

    /**
     * 获取版本名
     *
     * @return 当前应用的版本名
     */
    public static String getVersionName() {
        // Returns null when the package manager cannot find packageName.
        String versionName;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logWarn("getVersionName,e="
                    + e.toString());
            versionName = null;
        }
        return versionName;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static int getVersionCode() {
        // -1 is the sentinel for a failed lookup and is returned unchanged from the catch.
        int versionCode = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logWarn("getVersion,e="
                    + e.toString());
        }
        return versionCode;
    }

    /**
     * Returns -1 when the given package is not installed; openInBookanApp relies on that value to
     * detect a missing app.
     */
    public static int getVersionCodeOf(String packageName) {
        int versionCode = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logWarn("getVersion,e="
                    + e.toString());
        }
        return versionCode;
    }

    /**
     * 获取版本类型
     *
     * @return 当前应用的版本类型
     */
    public static int getAppTypeId() {
        ApplicationInfo appInfo;
        String sdkTypeId;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(getPackageInfo().packageName, PackageManager.GET_META_DATA);
            // Reads the APPTYPEID meta-data as an int. Any exception sends sdkTypeId to "-1",
            // including null metaData or a null getPackageInfo result.
            sdkTypeId = String.valueOf(appInfo.metaData.getInt("APPTYPEID"));
        } catch (Exception e) {
            e.printStackTrace();
            sdkTypeId = "-1";
        }
        int versionType;
        // The int is turned into a string and matched. Only -2 and -3 pass through; every other
        // value maps to -1. For example, a value of 5 becomes "5", hits default, and returns -1.
        // Bundle.getInt yields 0 for a missing key, so an absent entry also gives -1.
        switch (sdkTypeId) {
            case "-2":
                versionType = -2;
                break;
            case "-3":
                versionType = -3;
                break;
            default:
                versionType = -1;
                break;
        }
        return versionType;
    }


    /* ==========================================================
     * Initializers
     * ========================================================== */

    public static void init(Context context) {
        // Stores the application context rather than the caller's, so no activity is kept alive by
        // this static field.
        AppUtils.context = context.getApplicationContext();
        AppUtils.packageName = context.getPackageName();
        initPaths(context);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimension by name. getIdentifier returns 0 when it is absent, and
        // the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void initPaths(Context context) {
        // The shared storage root is used only when both read and write permission are granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            externalStoragePath = Environment.getExternalStorageDirectory().getPath();
        } else {
            File filesDir = context.getExternalFilesDir("");
            // getExternalFilesDir returns null when external storage is not mounted, so the
            // internal files directory is used instead.
            externalStoragePath = (filesDir != null) ? filesDir.getPath() : context.getFilesDir().getPath();
        }
        cachePath = context.getCacheDir().getPath();
        externalCacheDir = context.getExternalCacheDir();
    }


    /* ==========================================================
     * Resource Helpers
     * ========================================================== */

    /**
     * Tablet check
     */
    static boolean isTablet() {
        // Computed lazily on the first call; null means not yet computed. The masked size bits
        // count LARGE and XLARGE screens as tablets.
        if (isTablet == null) {
            int screenLayout = context.getResources().getConfiguration().screenLayout;
            isTablet = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return isTablet;
    }
    /**
     * A boxed Boolean, so that null can mean "unknown" separately from false.
     */
    private static Boolean isTablet;


    /* ==========================================================
     * Private Helpers
     * ========================================================== */

    private static void createDirIfAbsent(String dirPath) {
        File storeDirectory = new File(dirPath);
        if (!storeDirectory.exists()) {
            // The result of mkdirs is ignored. If creation fails, the caller still gets the path
            // of a folder that does not exist.
            storeDirectory.mkdirs();
        }
    }

    private static String getBaseDir() {
        // With cachePath "/data/x/cache" this yields "/data/x/cache/bookanvoice/". If initPaths
        // has not run, it yields "null/bookanvoice/".
        return cachePath + File.separator + "bookanvoice" + File.separator;
    }

    private static String getExternalBaseDir() {
        // Audio goes under the external root, so its location depends on which branch initPaths
        // took.
        return externalStoragePath + File.separator + "bookanvoice" + File.separator;
    }

    public static String getImageDir() {
        // Every getter under the base directories creates its folder on each call, so callers may
        // write into the returned path at once.
        String dirPath = getBaseDir() + "image" + File.separator;
        createDirIfAbsent(dirPath);
        return dirPath;
    }

    public static String getExternalCachePath() {
        return externalCacheDir != null ? externalCacheDir.getAbsolutePath() : cachePath;
    }

    public static String getLogoDir() {
        String dirPath = getBaseDir() + "logo" + File.separator;
        createDirIfAbsent(dirPath);
        return dirPath;
    }

    public static String getTempDir() {
        String dirPath = getBaseDir() + "temp" + File.separator;
        createDirIfAbsent(dirPath);
        return dirPath;
    }

    public static String getAudioDir() {
        String dirPath = getExternalBaseDir() + "audio" + File.separator;
        createDirIfAbsent(dirPath);
        return dirPath;
    }

    public static String getLogFilePath() {
        String dirPath = getBaseDir() + "log" + File.separator;
        createDirIfAbsent(dirPath);
        // Only the folder is created; the log file itself is not touched.
        return dirPath + "logv3.txt";
    }

    /** The update package folder; res/xml/provider_paths.xml shares it through MyProvider. */
    public static String getUpdateDir() {
        String dirPath = getBaseDir() + "update" + File.separator;
        createDirIfAbsent(dirPath);
        return dirPath;
    }

    public static String getIatWavPath() {
        String dirPath = getBaseDir() + "msc" + File.separator;
        createDirIfAbsent(dirPath);
        return dirPath + "iat.wav";
    }

    public static String getMessageFilePath() {
        // message.dat sits directly in the base directory, so only the base folder needs creating.
        String dirPath = getBaseDir();
        createDirIfAbsent(dirPath);
        return dirPath + "message.dat";
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取deviceId(首次获取本地无存储将自动存储)
     */
    static String getDeviceId(Context context) {
        // The machine code is cached in preferences. On the first call it is computed as a hash of
        // the UTDevice id and stored, and later calls return the stored value.
        String deviceId = PrefsCache.getMachineCode();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = FileHashUtils.hash(com.ta.utdid2.device.UTDevice.getUtdid(context));
            PrefsCache.setMachineCode(deviceId);
        }
        return deviceId;
    }

    public static boolean isDebuggable(Context context) {
        try {
            // Tests the debuggable bit of the manifest flags. Any exception reads as not
            // debuggable.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the package of the top activity in the first running task and compares it with
        // this app's package.
        String topActivity = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        return !TextUtils.isEmpty(topActivity) && topActivity.equals(packageName);
    }

    private static PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            PackageManager manager = context.getPackageManager();
            // Returns null on NameNotFoundException; getAppTypeId then hits an exception that its
            // catch turns into -1.
            info = manager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logWarn("getPackageInfo,e=" + e.getMessage());
        }
        return info;
    }

    public static String readProcessCmdline(int pid) {
        String procName = null;
        BufferedReader br = null;
        try {
            // /proc/<pid>/cmdline holds the process name followed by NUL bytes. trim removes
            // trailing characters up to U+0020, which includes NUL, so "name:remote\0" becomes
            // "name:remote". Any error returns null.
            br = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            procName = br.readLine();
            if (!TextUtils.isEmpty(procName)) {
                procName = procName.trim();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // The reader is closed in finally, so it is closed on both the success and failure
            // paths.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return procName;
    }


    public static void openInBookanApp(Activity activity, IssueInfo issueInfo, boolean isEpub) {
        //检查博看，未安装，或低于指定版本
        int bookanVersionCode = AppUtils.getVersionCodeOf("cn.com.teldadex");
        // -1 from getVersionCodeOf means the other app is not installed. Any version code below
        // 645 is rejected with a different message. Both cases return without launching.
        if (bookanVersionCode == -1) {
            Toast.makeText(activity, activity.getString(R.string.right_no_install_bookan_app), Toast.LENGTH_SHORT).show();
            return;
        } else if (bookanVersionCode < 645) {
            Toast.makeText(activity, activity.getString(R.string.right_old_version_bookan_app), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            String activityName;
            Intent intent = new Intent();
            // Picks the EPUB reader screen or the magazine reader screen by isEpub.
            if (isEpub) {
                activityName = "com.magook.activity.EpubReaderActivity";
            } else {
                activityName = "com.magook.activity.MagazineReaderActivity";
            }
            ComponentName cn = new ComponentName("cn.com.teldadex", activityName);
            intent.setComponent(cn);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The issue travels as JSON text, so the receiving app must parse the same field names
            // that GsonUtil produces.
            intent.putExtra("json_issueinfo", GsonUtil.toJson(issueInfo));

            // Passes this app's component as a "package/class" string.
            intent.putExtra("from_app_component_name", "cn.com.teldadex.voice/cn.com.teldadex.voice.ui.activity.MagazineInfoActivity");

            // The login extra is attached only when both packages carry matching signatures.
            if (activity.getPackageManager().checkSignatures(activity.getPackageName(), "cn.com.teldadex") == PackageManager.SIGNATURE_MATCH) {
                String loginPhone = SessionHelper.getCachedPhone();
                String loginPassword = SessionHelper.getCachedPassword();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("loginPhone", loginPhone);
                jsonObject.put("loginPassword", loginPassword);
                intent.putExtra("user_token", jsonObject.toString());
            }

            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            String webUrl = "https://www.reader-portal.example/mobile/web/";
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }

    public static void setBadgeCount(int count) {
        // Both badge methods pass the application context, so init must have run first.
        BadgeUtils.setCount(context, count);
    }

    public static void resetBadgeCount() {
        BadgeUtils.setCount(context, 0);
    }

}
