/*
 * Application start-up that wires the app-wide singletons in a fixed order: context and
 * preferences, logging, the default EventBus with its generated index, the greenDAO session, the
 * OkGo download engine, activity tracking, the saved login type, then the player.
 */
package cn.com.teldadex.voice.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.com.teldadex.voice.manager.ActivityStackManager;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.DaoMaster;
import cn.com.teldadex.voice.model.DaoSession;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.util.PrefsCache;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

import voice.index.VoiceEventIndex;

/**
 * 应用入口：初始化全局工具、本地数据库，登记 Activity 栈，并恢复上次的登录状态。
 */
public class BookanVoiceApplication extends Application {
    /**
     * File name of the SQLite database opened through DevOpenHelper.
     */
    private static final String DB_NAME = "bookanvoice-db";

    /**
     * One session for the whole process. The managers cast the application context to this class
     * and call getDaoSession, so the session is set in onCreate, which runs before any activity.
     */
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // 全局 context 与存储目录，其他工具类都依赖它
        AppUtils.init(this);
        PrefsCache.init(this);
        // Clearing first leaves a single Android adapter, so each log line prints once.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
        // 默认的 EventBus 带上订阅索引
        EventBus.builder().addIndex(new VoiceEventIndex()).installDefaultEventBus();
        // DevOpenHelper drops and recreates all tables when the schema version rises, so local
        // data does not survive such an upgrade.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, DB_NAME).getWritableDb()).newSession();
        // 下载：OkGo 初始化，并恢复上次保存的下载任务（已下载列表按任务查找文件）
        OkGo.getInstance().init(this);
        OkDownload.restore(DownloadManager.getInstance().getAll());
        registerActivityLifecycleCallbacks(new ActivityStackCallbacks());
        // 从保存的 instance 恢复登录状态
        SessionHelper.restoreLoginType();
        BookanVoicePlayer.init(this);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * 把每个创建的 Activity 放入 ActivityStackManager，销毁时移出。
     */
    private static class ActivityStackCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Runs for every activity created after registration; because registration happens in
            // onCreate, that covers every activity of the process.
            ActivityStackManager.getInstance().addActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityStackManager.getInstance().removeActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
