/*
 * Gives each of the seven entity types its own DAO within one session. The constructor clones
 * every DaoConfig from the map that DaoMaster built, gives each clone an identity scope of the
 * requested type, creates the DAO over that clone and registers it with AbstractDaoSession by
 * entity class. Because the configs are clones, the identity caches belong to this session alone,
 * and clear empties all seven. The getters only hand out the DAOs that the constructor created.
 */
package cn.com.teldadex.voice.model;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the DAO configs. They hold the identity scopes that clear() empties.
     */
    private final DaoConfig downloadBookanVoiceModelDaoConfig;
    private final DaoConfig playerBookanVoiceModelDaoConfig;
    private final DaoConfig subscribeIssueInfoDaoConfig;
    private final DaoConfig recordVoiceModelDaoConfig;
    private final DaoConfig recentReadBookanVoiceModelDaoConfig;
    private final DaoConfig recentReadIssueInfoDaoConfig;
    private final DaoConfig downloadIssueInfoDaoConfig;

    /**
     * Created once in the constructor and never replaced, so each getter returns the same instance
     * for the life of the session.
     */
    private final DownloadBookanVoiceModelDao downloadBookanVoiceModelDao;
    private final PlayerBookanVoiceModelDao playerBookanVoiceModelDao;
    private final SubscribeIssueInfoDao subscribeIssueInfoDao;
    private final RecordVoiceModelDao recordVoiceModelDao;
    private final RecentReadBookanVoiceModelDao recentReadBookanVoiceModelDao;
    private final RecentReadIssueInfoDao recentReadIssueInfoDao;
    private final DownloadIssueInfoDao downloadIssueInfoDao;

    /**
     * daoConfigMap must hold an entry for each of the seven DAO classes. If one is missing, get
     * returns null and the clone call throws a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
                    daoConfigMap) {
        super(db);

        // Cloning leaves the master's config untouched, so two sessions from the same DaoMaster do
        // not share cached entities.
        downloadBookanVoiceModelDaoConfig = daoConfigMap.get(DownloadBookanVoiceModelDao.class).clone();
        // The scope type decides whether loaded entities are cached by key. Session caches them
        // and None does not.
        downloadBookanVoiceModelDaoConfig.initIdentityScope(type);

        playerBookanVoiceModelDaoConfig = daoConfigMap.get(PlayerBookanVoiceModelDao.class).clone();
        playerBookanVoiceModelDaoConfig.initIdentityScope(type);

        subscribeIssueInfoDaoConfig = daoConfigMap.get(SubscribeIssueInfoDao.class).clone();
        subscribeIssueInfoDaoConfig.initIdentityScope(type);

        recordVoiceModelDaoConfig = daoConfigMap.get(RecordVoiceModelDao.class).clone();
        recordVoiceModelDaoConfig.initIdentityScope(type);

        recentReadBookanVoiceModelDaoConfig = daoConfigMap.get(RecentReadBookanVoiceModelDao.class).clone();
        recentReadBookanVoiceModelDaoConfig.initIdentityScope(type);

        recentReadIssueInfoDaoConfig = daoConfigMap.get(RecentReadIssueInfoDao.class).clone();
        recentReadIssueInfoDaoConfig.initIdentityScope(type);

        downloadIssueInfoDaoConfig = daoConfigMap.get(DownloadIssueInfoDao.class).clone();
        downloadIssueInfoDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all seven configs have their scopes, and each DAO receives
        // this session as its owner.
        downloadBookanVoiceModelDao = new DownloadBookanVoiceModelDao(downloadBookanVoiceModelDaoConfig, this);
        playerBookanVoiceModelDao = new PlayerBookanVoiceModelDao(playerBookanVoiceModelDaoConfig, this);
        subscribeIssueInfoDao = new SubscribeIssueInfoDao(subscribeIssueInfoDaoConfig, this);
        recordVoiceModelDao = new RecordVoiceModelDao(recordVoiceModelDaoConfig, this);
        recentReadBookanVoiceModelDao = new RecentReadBookanVoiceModelDao(recentReadBookanVoiceModelDaoConfig, this);
        recentReadIssueInfoDao = new RecentReadIssueInfoDao(recentReadIssueInfoDaoConfig, this);
        downloadIssueInfoDao = new DownloadIssueInfoDao(downloadIssueInfoDaoConfig, this);

        // Registering by entity class lets the base session's generic methods, such as insert
        // given an entity object, find the matching DAO.
        registerDao(DownloadBookanVoiceModel.class, downloadBookanVoiceModelDao);
        registerDao(PlayerBookanVoiceModel.class, playerBookanVoiceModelDao);
        registerDao(SubscribeIssueInfo.class, subscribeIssueInfoDao);
        registerDao(RecordVoiceModel.class, recordVoiceModelDao);
        registerDao(RecentReadBookanVoiceModel.class, recentReadBookanVoiceModelDao);
        registerDao(RecentReadIssueInfo.class, recentReadIssueInfoDao);
        registerDao(DownloadIssueInfo.class, downloadIssueInfoDao);
    }
    
    /**
     * Empties the identity caches only. Database rows are not touched, and later loads build fresh
     * objects from the database.
     */
    public void clear() {
        downloadBookanVoiceModelDaoConfig.clearIdentityScope();
        playerBookanVoiceModelDaoConfig.clearIdentityScope();
        subscribeIssueInfoDaoConfig.clearIdentityScope();
        recordVoiceModelDaoConfig.clearIdentityScope();
        recentReadBookanVoiceModelDaoConfig.clearIdentityScope();
        recentReadIssueInfoDaoConfig.clearIdentityScope();
        downloadIssueInfoDaoConfig.clearIdentityScope();
    }

    public DownloadBookanVoiceModelDao getDownloadBookanVoiceModelDao() {
        return downloadBookanVoiceModelDao;
    }

    public PlayerBookanVoiceModelDao getPlayerBookanVoiceModelDao() {
        return playerBookanVoiceModelDao;
    }

    public SubscribeIssueInfoDao getSubscribeIssueInfoDao() {
        return subscribeIssueInfoDao;
    }

    public RecordVoiceModelDao getRecordVoiceModelDao() {
        return recordVoiceModelDao;
    }

    public RecentReadBookanVoiceModelDao getRecentReadBookanVoiceModelDao() {
        return recentReadBookanVoiceModelDao;
    }

    public RecentReadIssueInfoDao getRecentReadIssueInfoDao() {
        return recentReadIssueInfoDao;
    }

    public DownloadIssueInfoDao getDownloadIssueInfoDao() {
        return downloadIssueInfoDao;
    }

}
