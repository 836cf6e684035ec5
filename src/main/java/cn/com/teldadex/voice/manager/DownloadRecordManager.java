/*
 * Reads and writes download records through greenDAO, using the DaoSession held by the application
 * object. The queries filter by resource type and id and sort by _id descending, so the newest
 * rows come first. The help flag decides whether unfinished downloads are included.
 * saveDownloadProgress keeps one row per file by deleting earlier rows for that file before
 * inserting the new one. The singleton holds no state of its own; each call fetches the DAO again.
 */
package cn.com.teldadex.voice.manager;

import cn.com.teldadex.voice.application.BookanVoiceApplication;
import cn.com.teldadex.voice.model.DaoSession;
import cn.com.teldadex.voice.model.DownloadBookanVoiceModel;
import cn.com.teldadex.voice.model.DownloadBookanVoiceModelDao;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.util.AudioInfoMapper;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 下载记录
 */

public class DownloadRecordManager {
    public DaoSession getDaoSession() {
        // The cast requires the application context to be a BookanVoiceApplication. Before
        // AppUtils.init the context is null, and this throws NullPointerException.
        return ((BookanVoiceApplication) AppUtils.context).getDaoSession();
    }

    public DownloadBookanVoiceModelDao getDownloadDao() {
        return  getDaoSession().getDownloadBookanVoiceModelDao();
    }

    /**
     * help true counts every record for the resource. help false counts only records whose
     * progress equals 100.
     */
    public int countDownloaded(int resource_type, int resource_id,boolean help) {
        QueryBuilder<DownloadBookanVoiceModel>queryBuilder=getDownloadDao().queryBuilder();
        queryBuilder.orderDesc(DownloadBookanVoiceModelDao.Properties._id);
        if (help){
            queryBuilder.where(DownloadBookanVoiceModelDao.Properties.Resource_type.eq(resource_type),
                    DownloadBookanVoiceModelDao.Properties.Resource_id.eq(resource_id)
            );
        }else{
            queryBuilder.where(DownloadBookanVoiceModelDao.Properties.Resource_type.eq(resource_type),
                    DownloadBookanVoiceModelDao.Properties.Resource_id.eq(resource_id),
                    DownloadBookanVoiceModelDao.Properties.DownloadProgress.eq(100)
            );
        }
        // All matching rows are loaded just to take their size; the descending order has no effect
        // on the count.
        List<DownloadBookanVoiceModel> downloadBookanVoiceModelList = queryBuilder.list();
        return downloadBookanVoiceModelList.size();
    }

    public List<DownloadBookanVoiceModel>getAllDownloads(){
        QueryBuilder<DownloadBookanVoiceModel>queryBuilder=getDownloadDao().queryBuilder();
        queryBuilder.orderDesc(DownloadBookanVoiceModelDao.Properties._id);
        List<DownloadBookanVoiceModel> downloadBookanVoiceModelList = queryBuilder.list();
        return downloadBookanVoiceModelList;
    }

    /**
     * Uses the same filter as countDownloaded but returns the rows, newest first.
     */
    public List<DownloadBookanVoiceModel>queryDownloads(int resource_type,int resource_id,boolean help){
        QueryBuilder<DownloadBookanVoiceModel>queryBuilder=getDownloadDao().queryBuilder();
        queryBuilder.orderDesc(DownloadBookanVoiceModelDao.Properties._id);
        if (help){
            queryBuilder.where(DownloadBookanVoiceModelDao.Properties.Resource_type.eq(resource_type),
                    DownloadBookanVoiceModelDao.Properties.Resource_id.eq(resource_id)
            );
        }else{
            queryBuilder.where(DownloadBookanVoiceModelDao.Properties.Resource_type.eq(resource_type),
                    DownloadBookanVoiceModelDao.Properties.Resource_id.eq(resource_id),
                    DownloadBookanVoiceModelDao.Properties.DownloadProgress.eq(100)
            );
        }
        return queryBuilder.list();
    }

    /**
     * 是否存在该音频且进度为0的下载记录
     */
    public boolean hasPendingDownload(AudioInfo audioInfo) {
        QueryBuilder<DownloadBookanVoiceModel> queryBuilder = getDownloadDao().queryBuilder();
        // Matches on the file value and a progress of exactly 0, so partly downloaded rows do not
        // count as pending.
        queryBuilder.where(DownloadBookanVoiceModelDao.Properties.File.eq(audioInfo.getFile()),
                DownloadBookanVoiceModelDao.Properties.DownloadProgress.eq(0));
        return queryBuilder.list().size() > 0;
    }

    public void deleteDownload(final DownloadBookanVoiceModel download) {
        final DownloadBookanVoiceModelDao downloadDao = getDownloadDao();
        // Runs inside a transaction so the lookup and the delete happen together.
        getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                QueryBuilder<DownloadBookanVoiceModel> where = downloadDao.queryBuilder();
                where.where(DownloadBookanVoiceModelDao.Properties.File.eq(download.getFile()));
                final List<DownloadBookanVoiceModel> list = where.list();
                downloadDao.deleteInTx(list);
            }
        });
    }

    public void saveDownloadProgress(final AudioInfo audioInfo, final int progress) {
        final DownloadBookanVoiceModelDao downloadDao = getDownloadDao();
        getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                DownloadBookanVoiceModel downloadBookanVoiceModel =
                        AudioInfoMapper.toDownloadModel(audioInfo);
                downloadBookanVoiceModel.setDownloadProgress(progress);

                QueryBuilder<DownloadBookanVoiceModel> queryBuilder = downloadDao.queryBuilder();
                // Finds the row with the highest _id. The new record gets that id plus one; for
                // example, if the highest is 41 the new row gets 42. On an empty table the record
                // keeps whatever _id the mapper gave it.
                queryBuilder.orderDesc(DownloadBookanVoiceModelDao.Properties._id);
                queryBuilder.limit(1);
                List<DownloadBookanVoiceModel> last = queryBuilder.list();
                if (last.size() > 0) {
                    downloadBookanVoiceModel.set_id(last.get(0).get_id()+1L);
                }

                // A fresh builder: the one above still carries its limit of one row.
                List<DownloadBookanVoiceModel> same = downloadDao.queryBuilder()
                        .where(DownloadBookanVoiceModelDao.Properties.File.eq(audioInfo.getFile())).list();
                // Earlier rows for the same file are deleted, so one row per file remains. The id
                // is computed before the delete, so replacing the newest row still moves the
                // record to the top: a file stored at 41 comes back as 42.
                if (same.size() > 0) {
                    downloadDao.deleteInTx(same);
                }
                downloadDao.insertInTx(downloadBookanVoiceModel);
            }
        });
    }


    /* ==========================================================
     * Singleton
     * ========================================================== */

    private static volatile DownloadRecordManager instance;

    private DownloadRecordManager() {
    }

    public static DownloadRecordManager getInstance() {
        if (instance == null) {
            synchronized (DownloadRecordManager.class) {
                // Checked again inside the lock, so two threads that both saw null still create
                // only one instance.
                if (instance == null) {
                    instance = new DownloadRecordManager();
                }
            }
        }
        return instance;
    }



}
