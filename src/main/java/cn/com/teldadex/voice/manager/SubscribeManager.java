/*
 * Lazily created singleton over the SubscribeIssueInfo DAO that turns rows into IssueInfo objects
 * for the UI. Lists and counts take an explicit user id. add, remove and find act for
 * currentUserId, which is chosen by the login type at call time.
 */
package cn.com.teldadex.voice.manager;

import cn.com.teldadex.voice.application.BookanVoiceApplication;
import cn.com.teldadex.voice.model.IssueInfo;
import cn.com.teldadex.voice.model.SubscribeIssueInfo;
import cn.com.teldadex.voice.model.SubscribeIssueInfoDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地收藏（旧版收藏列表）：正式用户的行是 userId = 当前用户，试用用户的行是 userId = 0；
 * sId 与播放记录一样取 SessionHelper.getOrganizationUserId()。
 */
public class SubscribeManager {

    private static volatile SubscribeManager instance;

    private SubscribeManager() {
    }

    public static SubscribeManager getInstance() {
        if (instance == null) {
            synchronized (SubscribeManager.class) {
                if (instance == null) {
                    instance = new SubscribeManager();
                }
            }
        }
        return instance;
    }

    private SubscribeIssueInfoDao getDao() {
        return ((BookanVoiceApplication) AppUtils.context).getDaoSession().getSubscribeIssueInfoDao();
    }

    private long currentUserId() {
        return SessionHelper.loginType == 1 ? SessionHelper.getUserId() : 0;
    }

    /**
     * Newest first by the autoincrement _id; every call loads full rows, the counts included.
     */
    private List<SubscribeIssueInfo> query(long userId) {
        return getDao().queryBuilder()
                .where(SubscribeIssueInfoDao.Properties.UserId.eq(userId),
                        SubscribeIssueInfoDao.Properties.SId.eq(SessionHelper.getOrganizationUserId()))
                .orderDesc(SubscribeIssueInfoDao.Properties._id)
                .list();
    }

    /**
     * Copies only the seven stored columns, so other IssueInfo fields keep their defaults, and the
     * stored cover lands in jpg.
     */
    private static List<IssueInfo> toIssues(List<SubscribeIssueInfo> rows) {
        List<IssueInfo> issues = new ArrayList<>();
        for (SubscribeIssueInfo row : rows) {
            IssueInfo issue = new IssueInfo();
            issue.setResourceType(row.getResource_type());
            issue.setResourceId(row.getResource_id());
            issue.setIssueId(row.getIssue_id());
            issue.setResourceName(row.getResource_name());
            issue.setIssueName(row.getIssue_name());
            issue.setJpg(row.getCover());
            issue.setTitle(row.getTitle());
            issues.add(issue);
        }
        return issues;
    }

    /**
     * A match needs all five of user, organisation, resource type, resource id and issue id; add
     * skips existing matches, so there is normally at most one row.
     */
    private List<SubscribeIssueInfo> find(IssueInfo issue) {
        return getDao().queryBuilder()
                .where(SubscribeIssueInfoDao.Properties.UserId.eq(currentUserId()),
                        SubscribeIssueInfoDao.Properties.SId.eq(SessionHelper.getOrganizationUserId()),
                        SubscribeIssueInfoDao.Properties.Resource_type.eq(issue.getResourceType()),
                        SubscribeIssueInfoDao.Properties.Resource_id.eq(issue.getResourceId()),
                        SubscribeIssueInfoDao.Properties.Issue_id.eq(issue.getIssueId()))
                .list();
    }

    /** 正式用户的本地收藏，从不返回null */
    public List<IssueInfo> getFormalList() {
        return toIssues(query(SessionHelper.getUserId()));
    }

    /** 试用用户的本地收藏，从不返回null */
    public List<IssueInfo> getTrialList() {
        return toIssues(query(0));
    }

    public int getFormalCount() {
        // The size of a fully loaded list, so the cost grows with the number of favourites.
        return query(SessionHelper.getUserId()).size();
    }

    public int getTrialCount() {
        return query(0).size();
    }

    /** 加入收藏；同一资源（类型、资源id、期id）只保留一行 */
    public void add(IssueInfo issue) {
        // A null issue, or one already stored, is ignored, so calling add twice for the same issue
        // leaves one row.
        if (issue == null || find(issue).size() > 0) {
            return;
        }
        SubscribeIssueInfo row = new SubscribeIssueInfo();
        row.setUserId(currentUserId());
        row.setSId(SessionHelper.getOrganizationUserId());
        row.setResource_type(issue.getResourceType());
        row.setResource_id(issue.getResourceId());
        row.setIssue_id(issue.getIssueId());
        row.setResource_name(issue.getResourceName());
        row.setIssue_name(issue.getIssueName());
        // The cover comes from SessionHelper.getCoverUrl(issue), not issue.getJpg(), so a list
        // read back shows that url in jpg.
        row.setCover(SessionHelper.getCoverUrl(issue));
        row.setTitle(issue.getTitle());
        getDao().insert(row);
    }

    public void remove(IssueInfo issue) {
        if (issue != null) {
            // Deletes every matching row of the current user and organisation; with no match the
            // list is empty and no row changes.
            getDao().deleteInTx(find(issue));
        }
    }
}
