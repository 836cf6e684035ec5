/*
 * Lazily created singleton that answers one count query on the RecentReadIssueInfo table through
 * the application's DAO session.
 */
package cn.com.teldadex.voice.manager;

import cn.com.teldadex.voice.application.BookanVoiceApplication;
import cn.com.teldadex.voice.model.RecentReadIssueInfoDao;

/**
 * 浏览历史（旧版"我的"页面的计数）：正式用户的行是 userId = 当前用户，试用用户的行是 userId = 0；
 * sId 取 SessionHelper.getOrganizationUserId()。
 */
public class BrowseManager {

    private static volatile BrowseManager instance;

    private BrowseManager() {
    }

    public static BrowseManager getInstance() {
        if (instance == null) {
            synchronized (BrowseManager.class) {
                if (instance == null) {
                    instance = new BrowseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Counts rows that match both the given userId and the current organisation user id. No rows
     * are loaded, only a SQL count, which is then cast to int.
     */
    private int count(long userId) {
        RecentReadIssueInfoDao dao = ((BookanVoiceApplication) AppUtils.context).getDaoSession().getRecentReadIssueInfoDao();
        return (int) dao.queryBuilder()
                .where(RecentReadIssueInfoDao.Properties.UserId.eq(userId),
                        RecentReadIssueInfoDao.Properties.SId.eq(SessionHelper.getOrganizationUserId()))
                .count();
    }

    public int getFormalCount() {
        // Uses the stored user id whatever the login type; getTrialCount passes 0 instead.
        return count(SessionHelper.getUserId());
    }

    public int getTrialCount() {
        return count(0);
    }
}
