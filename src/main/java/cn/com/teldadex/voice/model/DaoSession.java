package cn.com.teldadex.voice.model;

import identityscope.IdentityScopeType;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig downloadBookanVoiceModelDaoConfig;
    private final DaoConfig playerBookanVoiceModelDaoConfig;
    private final DaoConfig subscribeIssueInfoDaoConfig;

    private final DownloadBookanVoiceModelDao downloadBookanVoiceModelDao;
    private final PlayerBookanVoiceModelDao playerBookanVoiceModelDao;
    private final SubscribeIssueInfoDao subscribeIssueInfoDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
                    daoConfigMap) {
        super(db);

        // Cloned so that each session gets its own identity scope and does not share cached
        // entities with other sessions from the same master.
        downloadBookanVoiceModelDaoConfig = daoConfigMap.get(DownloadBookanVoiceModelDao.class).clone();
        downloadBookanVoiceModelDaoConfig.initIdentityScope(type);

        playerBookanVoiceModelDaoConfig = daoConfigMap.get(PlayerBookanVoiceModelDao.class).clone();
        playerBookanVoiceModelDaoConfig.initIdentityScope(type);

        subscribeIssueInfoDaoConfig = daoConfigMap.get(SubscribeIssueInfoDao.class).clone();
        subscribeIssueInfoDaoConfig.initIdentityScope(type);

        // The configs must be scoped before this point, because each DAO takes the config object
        // it is given.
        downloadBookanVoiceModelDao = new DownloadBookanVoiceModelDao(downloadBookanVoiceModelDaoConfig, this);
        playerBookanVoiceModelDao = new PlayerBookanVoiceModelDao(playerBookanVoiceModelDaoConfig, this);
        subscribeIssueInfoDao = new SubscribeIssueInfoDao(subscribeIssueInfoDaoConfig, this);

        // Maps entity classes to their DAOs so the generic session methods can route an entity to
        // the right table.
        registerDao(DownloadBookanVoiceModel.class, downloadBookanVoiceModelDao);
        registerDao(PlayerBookanVoiceModel.class, playerBookanVoiceModelDao);
        registerDao(SubscribeIssueInfo.class, subscribeIssueInfoDao);
    }
    
    /**
     * Clears the identity scope of each config, so later reads build fresh objects instead of
     * returning cached ones.
     */
    public void clear() {
        downloadBookanVoiceModelDaoConfig.a();
        playerBookanVoiceModelDaoConfig.a();
        subscribeIssueInfoDaoConfig.a();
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

}
