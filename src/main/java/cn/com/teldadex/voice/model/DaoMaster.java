/*
 * Builds the greenDAO database layer for seven entity tables. Static helpers create or drop every
 * table. The open helpers create the tables when the database file is first made. The DaoMaster
 * constructor registers each DAO class so that newSession can pass their configs to a DaoSession.
 * newDevSession shows the usual order of calls: DevOpenHelper, then getWritableDb, then new
 * DaoMaster, then newSession. SCHEMA_VERSION goes both to the open helper and to
 * AbstractDaoMaster, and DevOpenHelper answers any version change by deleting every table along
 * with its data.
 */
package cn.com.teldadex.voice.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;

/**
 * Master of DAO (schema version 22): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this value makes the open helper call onUpgrade on databases that already exist, and
     * with DevOpenHelper that wipes all seven tables.
     */
    public static final int SCHEMA_VERSION = 22;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO builds its own CREATE TABLE statement. With ifNotExists false, a table that
        // already exists makes execSQL fail.
        DownloadBookanVoiceModelDao.createTable(db, ifNotExists);
        PlayerBookanVoiceModelDao.createTable(db, ifNotExists);
        SubscribeIssueInfoDao.createTable(db, ifNotExists);
        RecordVoiceModelDao.createTable(db, ifNotExists);
        RecentReadBookanVoiceModelDao.createTable(db, ifNotExists);
        RecentReadIssueInfoDao.createTable(db, ifNotExists);
        DownloadIssueInfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists false, a table that is missing makes execSQL fail. With true, it is
        // skipped.
        DownloadBookanVoiceModelDao.dropTable(db, ifExists);
        PlayerBookanVoiceModelDao.dropTable(db, ifExists);
        SubscribeIssueInfoDao.dropTable(db, ifExists);
        RecordVoiceModelDao.dropTable(db, ifExists);
        RecentReadBookanVoiceModelDao.dropTable(db, ifExists);
        RecentReadIssueInfoDao.dropTable(db, ifExists);
        DownloadIssueInfoDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it does not implement onUpgrade, so any concrete helper must decide
     * how to move data between schema versions.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only on a fresh database file, where none of the
            // tables exist yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops first and then calls onCreate, which rebuilds the tables for the new schema.
            // Every stored row is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Wraps the platform SQLiteDatabase in greenDAO's Database interface and delegates to the
     * constructor below.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Each DAO class must be registered here, because newSession reads its config from
     * daoConfigMap and DaoSession looks up all seven.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DownloadBookanVoiceModelDao.class);
        registerDaoClass(PlayerBookanVoiceModelDao.class);
        registerDaoClass(SubscribeIssueInfoDao.class);
        registerDaoClass(RecordVoiceModelDao.class);
        registerDaoClass(RecentReadBookanVoiceModelDao.class);
        registerDaoClass(RecentReadIssueInfoDao.class);
        registerDaoClass(DownloadIssueInfoDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Uses Session scope, so entities loaded with the same key inside this session come back
        // as the same object until DaoSession.clear is called.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens or creates the named database with DevOpenHelper, so a schema version change deletes
     * existing data. Each call builds a new helper, a new master and a new session.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database database =
                new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        return new DaoMaster(database).newSession();
    }

}
