/*
 * Stores the play list in greenDAO, with every row tagged by a user id and an organization id from
 * SessionHelper. The local list is the rows whose UserId is 0; the user list is the rows for the
 * current user id. Both belong to the current organization. savePlayerList replaces the current
 * user's rows inside an asynchronous transaction. The counts simply load the matching rows and
 * take their size.
 */
package cn.com.teldadex.voice.manager;

import cn.com.teldadex.voice.application.BookanVoiceApplication;
import cn.com.teldadex.voice.model.BookanVoicePageInfoModel;
import cn.com.teldadex.voice.model.DaoSession;
import cn.com.teldadex.voice.model.PlayerBookanVoiceModel;
import cn.com.teldadex.voice.model.PlayerBookanVoiceModelDao;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.util.AudioInfoMapper;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class PlayerRecordManager {



    public DaoSession getDaoSession() {
        // The same cast as in DownloadRecordManager, so it requires AppUtils.init and the
        // application class.
        return ((BookanVoiceApplication) AppUtils.context).getDaoSession();
    }

    public PlayerBookanVoiceModelDao getPlayerDao() {
        return getDaoSession().getPlayerBookanVoiceModelDao();
    }


    public int getLocalCount() {
        final List<PlayerBookanVoiceModel> list = queryLocalPlayerList();
        return list.size();
    }

    public int getUserCount() {
        final List<PlayerBookanVoiceModel> list = queryUserPlayerList();
        return list.size();
    }

    /**
     * UserId 0 marks rows not bound to a signed-in user within the current organization.
     */
    public List<PlayerBookanVoiceModel> queryLocalPlayerList() {
        QueryBuilder<PlayerBookanVoiceModel> where = getPlayerDao()
                .queryBuilder();
        where.where(
                PlayerBookanVoiceModelDao.Properties.UserId.eq(0),
                PlayerBookanVoiceModelDao.Properties.SId.eq(SessionHelper.getOrganizationUserId())
        );

        return where.list();
    }

    public List<PlayerBookanVoiceModel> queryUserPlayerList() {
        QueryBuilder<PlayerBookanVoiceModel> where = getPlayerDao()
                .queryBuilder();
        where.where(
                PlayerBookanVoiceModelDao.Properties.UserId.eq(SessionHelper.getUserId()),
                PlayerBookanVoiceModelDao.Properties.SId.eq(SessionHelper.getOrganizationUserId())
        );
        return where.list();
    }


    public void savePlayerList(final List<AudioInfo> list, final BookanVoicePageInfoModel pageInfo) {
        // A null or empty list does nothing, so the stored list is kept.
        if (list != null && list.size() > 0) {
            // The async session runs the transaction on a background thread. The method returns
            // before the writes finish, so a count taken right after may still see the old rows.
            getDaoSession().startAsyncSession()
                    .runInTx(new Runnable() {
                        @Override
                        public void run() {
                            List<PlayerBookanVoiceModel> playerList =
                                    new ArrayList<PlayerBookanVoiceModel>();
                            for (AudioInfo audioInfo : list) {
                                playerList.add(AudioInfoMapper.toPlayerModel(audioInfo, pageInfo));
                            }

                            //先删除，后添加，保证相同的当前认证用户更新时最新
                            PlayerBookanVoiceModelDao playerDao = getPlayerDao();
                            // Deletes first, then inserts, inside one transaction.
                            // queryUserPlayerList is evaluated on the background thread, so it
                            // uses the session ids current at that moment. If the current user id
                            // is 0, it clears the local list instead.
                            playerDao.deleteInTx(queryUserPlayerList());
                            playerDao.insertInTx(playerList);
                        }
                    });
        }
    }


  /* ==========================================================
     * Singleton
     * ========================================================== */

    private static volatile PlayerRecordManager instance;

    private PlayerRecordManager() {
    }

    public static PlayerRecordManager getInstance() {
        if (instance == null) {
            // Locks and checks again, so concurrent first calls create only one instance.
            synchronized (PlayerRecordManager.class) {
                if (instance == null) {
                    instance = new PlayerRecordManager();
                }
            }
        }
        return instance;
    }


}
