/*
 * Lazily created singleton that derives its counts from DownloadRecordManager's full list, with no
 * query of its own.
 */
package cn.com.teldadex.voice.manager;

import cn.com.teldadex.voice.model.DownloadBookanVoiceModel;

import java.util.HashSet;
import java.util.Set;

/**
 * 下载计数（旧版"我的"页面）：按资源（资源类型+资源id）计数，与"已下载"列表一行一个资源相同。
 * 下载记录表没有用户列，所以正式用户与试用用户看到同一个数。
 * help 与 DownloadRecordManager 的含义相同：为 true 时也算未下载完的。
 */
public class DownloadManager {

    private static volatile DownloadManager instance;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Example: two records with type 1 and id 5, one at 100 and one at 40, add the key "1_5" once,
     * giving 1 for either help value. With only the 40 record, help false gives 0.
     */
    private int count(boolean help) {
        Set<String> resources = new HashSet<>();
        for (DownloadBookanVoiceModel model : DownloadRecordManager.getInstance().getAllDownloads()) {
            if (help || model.getDownloadProgress() == 100) {
                resources.add(model.getResource_type() + "_" + model.getResource_id());
            }
        }
        return resources.size();
    }

    public int getFormalCount(boolean help) {
        return count(help);
    }

    public int getTrialCount(boolean help) {
        return count(help);
    }
}
