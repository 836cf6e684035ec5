/*
 * Maps DownloadBookanVoiceModel objects to rows of the DOWNLOAD_BOOKAN_VOICE_MODEL table for
 * greenDAO. Properties lists the twenty-three columns with their zero-based ordinal, Java type and
 * column name. createTable and dropTable issue the DDL, bindValues copies an entity into an insert
 * or update statement, and the readEntity methods copy a cursor row back. All of these depend on
 * the same column order: ordinal n is cursor column offset + n and statement parameter n + 1. The
 * nullable _id column is the key, and it is filled from the SQLite row id after an insert.
 */
package cn.com.teldadex.voice.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_BOOKAN_VOICE_MODEL".
*/
public class DownloadBookanVoiceModelDao extends AbstractDao<DownloadBookanVoiceModel, Long> {

    /**
     * createTable and dropTable repeat this name literally, so renaming the table means changing
     * all three places.
     */
    public static final String TABLENAME = "DOWNLOAD_BOOKAN_VOICE_MODEL";

    /**
     * Properties of entity DownloadBookanVoiceModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * _id is the only property whose primary-key flag (the fourth argument) is true. It is a
         * Long so it can stay null before insert, and unlike the others its column name is
         * lowercase.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * Properties typed int map to NOT NULL INTEGER columns, and those typed String map to
         * nullable TEXT columns. The ordinal is the first argument and must match the cursor and
         * binding positions used below.
         */
        public final static Property DownloadProgress = new Property(1, int.class, "downloadProgress", false, "DOWNLOAD_PROGRESS");
        public final static Property Id = new Property(2, int.class, "id", false, "ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property File = new Property(4, String.class, "file", false, "FILE");
        public final static Property Duration = new Property(5, int.class, "duration", false, "DURATION");
        public final static Property Size = new Property(6, int.class, "size", false, "SIZE");
        public final static Property Album_type = new Property(7, int.class, "album_type", false, "ALBUM_TYPE");
        public final static Property Announcer_type = new Property(8, int.class, "announcer_type", false, "ANNOUNCER_TYPE");
        public final static Property Created_at = new Property(9, String.class, "created_at", false, "CREATED_AT");
        public final static Property Updated_at = new Property(10, String.class, "updated_at", false, "UPDATED_AT");
        public final static Property Resource_id = new Property(11, int.class, "resource_id", false, "RESOURCE_ID");
        public final static Property Issue_id = new Property(12, int.class, "issue_id", false, "ISSUE_ID");
        public final static Property Resource_type = new Property(13, int.class, "resource_type", false, "RESOURCE_TYPE");
        public final static Property Article_id = new Property(14, int.class, "article_id", false, "ARTICLE_ID");
        public final static Property Issue_name = new Property(15, String.class, "issue_name", false, "ISSUE_NAME");
        public final static Property Resource_name = new Property(16, String.class, "resource_name", false, "RESOURCE_NAME");
        public final static Property Album_id = new Property(17, int.class, "album_id", false, "ALBUM_ID");
        public final static Property Cover = new Property(18, String.class, "cover", false, "COVER");
        public final static Property Friendly_time = new Property(19, String.class, "friendly_time", false, "FRIENDLY_TIME");
        public final static Property Source_type = new Property(20, String.class, "source_type", false, "SOURCE_TYPE");
        public final static Property Source_title = new Property(21, String.class, "source_title", false, "SOURCE_TITLE");
        public final static Property Org_name = new Property(22, String.class, "org_name", false, "ORG_NAME");
    }


    /**
     * Builds a DAO with no session. DaoSession uses the two-argument form instead.
     */
    public DownloadBookanVoiceModelDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadBookanVoiceModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing for an existing table. With false it
        // fails if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the row id, so
        // inserting with a null _id gets the next row id assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_BOOKAN_VOICE_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"DOWNLOAD_PROGRESS\" INTEGER NOT NULL ," + // 1: downloadProgress
                "\"ID\" INTEGER NOT NULL ," + // 2: id
                "\"TITLE\" TEXT," + // 3: title
                "\"FILE\" TEXT," + // 4: file
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"SIZE\" INTEGER NOT NULL ," + // 6: size
                "\"ALBUM_TYPE\" INTEGER NOT NULL ," + // 7: album_type
                "\"ANNOUNCER_TYPE\" INTEGER NOT NULL ," + // 8: announcer_type
                "\"CREATED_AT\" TEXT," + // 9: created_at
                "\"UPDATED_AT\" TEXT," + // 10: updated_at
                "\"RESOURCE_ID\" INTEGER NOT NULL ," + // 11: resource_id
                "\"ISSUE_ID\" INTEGER NOT NULL ," + // 12: issue_id
                "\"RESOURCE_TYPE\" INTEGER NOT NULL ," + // 13: resource_type
                "\"ARTICLE_ID\" INTEGER NOT NULL ," + // 14: article_id
                "\"ISSUE_NAME\" TEXT," + // 15: issue_name
                "\"RESOURCE_NAME\" TEXT," + // 16: resource_name
                "\"ALBUM_ID\" INTEGER NOT NULL ," + // 17: album_id
                "\"COVER\" TEXT," + // 18: cover
                "\"FRIENDLY_TIME\" TEXT," + // 19: friendly_time
                "\"SOURCE_TYPE\" TEXT," + // 20: source_type
                "\"SOURCE_TITLE\" TEXT," + // 21: source_title
                "\"ORG_NAME\" TEXT);"); // 22: org_name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Uses the same quoted name as createTable.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_BOOKAN_VOICE_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadBookanVoiceModel entity) {
        // Clearing first matters because the statement may be reused. A null string field skips
        // its bind, and without clearing it would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // A null _id leaves parameter 1 unbound, so it is written as NULL and SQLite assigns the
        // row id. A set _id targets that exact row.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // The parameter index is the property ordinal plus one. For example, DownloadProgress has
        // ordinal 1 and binds at 2, and Id has ordinal 2 and binds at 3.
        stmt.bindLong(2, entity.getDownloadProgress());
        stmt.bindLong(3, entity.getId());
    
        // Each nullable string is bound only when it is non-null, and an unbound parameter is
        // written as NULL.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
     
        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(5, file);
        }
        // Primitive int fields are always bound, so an unset field is stored as 0, never NULL,
        // which satisfies the NOT NULL columns.
        stmt.bindLong(6, entity.getDuration());
        stmt.bindLong(7, entity.getSize());
        stmt.bindLong(8, entity.getAlbum_type());
        stmt.bindLong(9, entity.getAnnouncer_type());
     
        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(10, created_at);
        }
     
        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(11, updated_at);
        }
        stmt.bindLong(12, entity.getResource_id());
        stmt.bindLong(13, entity.getIssue_id());
        stmt.bindLong(14, entity.getResource_type());
        stmt.bindLong(15, entity.getArticle_id());
     
        String issue_name = entity.getIssue_name();
        if (issue_name != null) {
            stmt.bindString(16, issue_name);
        }
     
        String resource_name = entity.getResource_name();
        if (resource_name != null) {
            stmt.bindString(17, resource_name);
        }
        stmt.bindLong(18, entity.getAlbum_id());
     
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(19, cover);
        }
     
        String friendly_time = entity.getFriendly_time();
        if (friendly_time != null) {
            stmt.bindString(20, friendly_time);
        }
     
        String source_type = entity.getSource_type();
        if (source_type != null) {
            stmt.bindString(21, source_type);
        }
     
        String source_title = entity.getSource_title();
        if (source_title != null) {
            stmt.bindString(22, source_title);
        }
     
        // org_name has ordinal 22, so it binds at parameter 23, the last placeholder.
        String org_name = entity.getOrg_name();
        if (org_name != null) {
            stmt.bindString(23, org_name);
        }
    }

    /**
     * Performs the same bindings as the DatabaseStatement version above, but on the platform
     * SQLiteStatement. Any change to one method must be made to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadBookanVoiceModel entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getDownloadProgress());
        stmt.bindLong(3, entity.getId());
    
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
     
        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(5, file);
        }
        stmt.bindLong(6, entity.getDuration());
        stmt.bindLong(7, entity.getSize());
        stmt.bindLong(8, entity.getAlbum_type());
        stmt.bindLong(9, entity.getAnnouncer_type());
     
        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(10, created_at);
        }
     
        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(11, updated_at);
        }
        stmt.bindLong(12, entity.getResource_id());
        stmt.bindLong(13, entity.getIssue_id());
        stmt.bindLong(14, entity.getResource_type());
        stmt.bindLong(15, entity.getArticle_id());
     
        String issue_name = entity.getIssue_name();
        if (issue_name != null) {
            stmt.bindString(16, issue_name);
        }
     
        String resource_name = entity.getResource_name();
        if (resource_name != null) {
            stmt.bindString(17, resource_name);
        }
        stmt.bindLong(18, entity.getAlbum_id());
     
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(19, cover);
        }
     
        String friendly_time = entity.getFriendly_time();
        if (friendly_time != null) {
            stmt.bindString(20, friendly_time);
        }
     
        String source_type = entity.getSource_type();
        if (source_type != null) {
            stmt.bindString(21, source_type);
        }
     
        String source_title = entity.getSource_title();
        if (source_title != null) {
            stmt.bindString(22, source_title);
        }
     
        String org_name = entity.getOrg_name();
        if (org_name != null) {
            stmt.bindString(23, org_name);
        }
    }

    /**
     * Reads the key from column offset + 0, where offset lets greenDAO read this entity from
     * inside a wider row. Checking isNull returns null for a NULL key, which getLong alone could
     * not tell apart from 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DownloadBookanVoiceModel readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the constructor that takes every column, and its argument
        // order must follow the ordinals. For example, with offset 5, title is read from cursor
        // column 8. Int columns are read without a null check because they are declared NOT NULL.
        DownloadBookanVoiceModel entity = new DownloadBookanVoiceModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getInt(offset + 1), // downloadProgress
            cursor.getInt(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // file
            cursor.getInt(offset + 5), // duration
            cursor.getInt(offset + 6), // size
            cursor.getInt(offset + 7), // album_type
            cursor.getInt(offset + 8), // announcer_type
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // created_at
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // updated_at
            cursor.getInt(offset + 11), // resource_id
            cursor.getInt(offset + 12), // issue_id
            cursor.getInt(offset + 13), // resource_type
            cursor.getInt(offset + 14), // article_id
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // issue_name
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // resource_name
            cursor.getInt(offset + 17), // album_id
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // cover
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // friendly_time
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // source_type
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // source_title
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // org_name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DownloadBookanVoiceModel entity, int offset) {
        // Refreshes an existing object in place and sets every property from the row, so no value
        // from before the read remains.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDownloadProgress(cursor.getInt(offset + 1));
        entity.setId(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFile(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDuration(cursor.getInt(offset + 5));
        entity.setSize(cursor.getInt(offset + 6));
        entity.setAlbum_type(cursor.getInt(offset + 7));
        entity.setAnnouncer_type(cursor.getInt(offset + 8));
        entity.setCreated_at(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUpdated_at(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setResource_id(cursor.getInt(offset + 11));
        entity.setIssue_id(cursor.getInt(offset + 12));
        entity.setResource_type(cursor.getInt(offset + 13));
        entity.setArticle_id(cursor.getInt(offset + 14));
        entity.setIssue_name(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setResource_name(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAlbum_id(cursor.getInt(offset + 17));
        entity.setCover(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFriendly_time(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSource_type(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSource_title(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setOrg_name(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DownloadBookanVoiceModel entity, long rowId) {
        // Copies the SQLite row id into the entity so that later updates or deletes address the
        // same row. The returned value becomes the key greenDAO files the entity under.
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DownloadBookanVoiceModel entity) {
        // Returns null for a null entity instead of throwing. hasKey below has no such check and
        // throws on null.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadBookanVoiceModel entity) {
        // An entity whose _id is still null counts as never inserted.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets entities of this table take part in update operations.
        return true;
    }
    
}
