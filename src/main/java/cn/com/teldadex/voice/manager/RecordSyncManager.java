/*
 * Lazily created singleton around the RecentReadBookanVoiceModel DAO. Reads take an explicit user
 * id, the formal one or 0. Writes and deletes use currentUserId, which depends on the login type
 * at call time. Every query also filters on the organisation user id.
 */
package cn.com.teldadex.voice.manager;

import cn.com.teldadex.voice.application.BookanVoiceApplication;
import cn.com.teldadex.voice.model.BookanVoiceModel;
import cn.com.teldadex.voice.model.RecentReadBookanVoiceModel;
import cn.com.teldadex.voice.model.RecentReadBookanVoiceModelDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 本地"最近收听"：正式用户的行是 userId = 当前用户，试用用户的行是 userId = 0；
 * sId 取 SessionHelper.getOrganizationUserId()。列表按加入先后倒序（最近的在前）。
 */
public class RecordSyncManager {

    private static volatile RecordSyncManager instance;

    private RecordSyncManager() {
    }

    public static RecordSyncManager getInstance() {
        if (instance == null) {
            synchronized (RecordSyncManager.class) {
                if (instance == null) {
                    instance = new RecordSyncManager();
                }
            }
        }
        return instance;
    }

    private RecentReadBookanVoiceModelDao getDao() {
        return ((BookanVoiceApplication) AppUtils.context).getDaoSession().getRecentReadBookanVoiceModelDao();
    }

    /**
     * loginType 1 maps to the stored user id; any other value writes and deletes under 0.
     */
    private long currentUserId() {
        return SessionHelper.loginType == 1 ? SessionHelper.getUserId() : 0;
    }

    private QueryBuilder<RecentReadBookanVoiceModel> queryOf(long userId) {
        return getDao().queryBuilder()
                .where(RecentReadBookanVoiceModelDao.Properties.UserId.eq(userId),
                        RecentReadBookanVoiceModelDao.Properties.SId.eq(SessionHelper.getOrganizationUserId()));
    }

    /** 正式用户的本地最近收听 */
    public List<RecentReadBookanVoiceModel> getLocalRecentList() {
        // Newest first, because the autoincrement _id grows with each insert.
        return queryOf(SessionHelper.getUserId()).orderDesc(RecentReadBookanVoiceModelDao.Properties._id).list();
    }

    /** 试用用户的本地最近收听 */
    public List<RecentReadBookanVoiceModel> getSavedRecentList() {
        return queryOf(0).orderDesc(RecentReadBookanVoiceModelDao.Properties._id).list();
    }

    public void addRecent(BookanVoiceModel model) {
        // Always inserts, with a null _id so the database assigns the key. There is no duplicate
        // check, so listening to the same voice twice gives two rows, which removeRecent deletes
        // together. Arguments follow the entity constructor's column order, and the model's time
        // is not passed.
        getDao().insert(new RecentReadBookanVoiceModel(null, currentUserId(), SessionHelper.getOrganizationUserId(),
                model.getId(), model.getResourceType(), model.getResourceId(), model.getIssueId(), model.getPeriods(),
                model.getIssueInfo(), model.getName(), model.getIntro(), model.getText(), model.getFile(),
                model.getDuration(), model.getSize(), model.getOnline(), model.getSort(), model.getTag(),
                model.getIssueCount()));
    }

    /** 删除当前用户下同一条语音（id、资源类型、资源id、期id 都相同）的所有行 */
    public void removeRecent(BookanVoiceModel model) {
        // This where adds its conditions to the user and organisation filters of queryOf, all
        // joined with AND.
        getDao().deleteInTx(queryOf(currentUserId())
                .where(RecentReadBookanVoiceModelDao.Properties.Id.eq(model.getId()),
                        RecentReadBookanVoiceModelDao.Properties.ResourceType.eq(model.getResourceType()),
                        RecentReadBookanVoiceModelDao.Properties.ResourceId.eq(model.getResourceId()),
                        RecentReadBookanVoiceModelDao.Properties.IssueId.eq(model.getIssueId()))
                .list());
    }

    public void clearRecent() {
        // Clears only the current user's rows in the current organisation; once logged in, the
        // rows of user 0 stay.
        getDao().deleteInTx(queryOf(currentUserId()).list());
    }
}
