/*
 * Maps SubscribeIssueInfo entities to and from rows of the SUBSCRIBE_ISSUE_INFO table through
 * greenDAO's AbstractDao, using the entity's nullable Long _id as the key. One column order,
 * ordinals 0 to 23, is shared by Properties, the CREATE TABLE statement, both bindValues overloads
 * (as 1-based positions) and both readEntity methods (as offsets). When an entity is saved,
 * greenDAO calls bindValues to fill a prepared statement and then updateKeyAfterInsert to write
 * the new row id back into the entity. When rows are loaded, readKey and readEntity pull values
 * out of a Cursor starting at a caller-supplied column offset. Adding or reordering a column means
 * changing all of these places together.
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
 * DAO for table "SUBSCRIBE_ISSUE_INFO".
 */
public class SubscribeIssueInfoDao extends AbstractDao<SubscribeIssueInfo, Long> {

    /**
     * Must match the table name in createTable and dropTable, which repeat it as a literal rather
     * than using this constant.
     */
    public static final String TABLENAME = "SUBSCRIBE_ISSUE_INFO";

    /**
     * Properties of entity SubscribeIssueInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the cursor offset used by the read methods and one less than the
         * bind position. For example, Title has ordinal 4, is read at offset + 4 and is bound at
         * position 5.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * Properties with primitive long or int types correspond to NOT NULL columns in
         * createTable and are always bound, never skipped.
         */
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property SId = new Property(2, long.class, "sId", false, "S_ID");
        public final static Property Id = new Property(3, int.class, "id", false, "ID");
        /**
         * String properties correspond to nullable TEXT columns: a null field is stored as NULL
         * and read back as null.
         */
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property File = new Property(5, String.class, "file", false, "FILE");
        public final static Property Duration = new Property(6, int.class, "duration", false, "DURATION");
        public final static Property Size = new Property(7, int.class, "size", false, "SIZE");
        public final static Property Album_type = new Property(8, int.class, "album_type", false, "ALBUM_TYPE");
        public final static Property Announcer_type = new Property(9, int.class, "announcer_type", false, "ANNOUNCER_TYPE");
        public final static Property Created_at = new Property(10, String.class, "created_at", false, "CREATED_AT");
        public final static Property Updated_at = new Property(11, String.class, "updated_at", false, "UPDATED_AT");
        public final static Property Resource_id = new Property(12, int.class, "resource_id", false, "RESOURCE_ID");
        public final static Property Issue_id = new Property(13, int.class, "issue_id", false, "ISSUE_ID");
        public final static Property Resource_type = new Property(14, int.class, "resource_type", false, "RESOURCE_TYPE");
        public final static Property Article_id = new Property(15, int.class, "article_id", false, "ARTICLE_ID");
        public final static Property Issue_name = new Property(16, String.class, "issue_name", false, "ISSUE_NAME");
        public final static Property Resource_name = new Property(17, String.class, "resource_name", false, "RESOURCE_NAME");
        public final static Property Album_id = new Property(18, int.class, "album_id", false, "ALBUM_ID");
        public final static Property Cover = new Property(19, String.class, "cover", false, "COVER");
        public final static Property Friendly_time = new Property(20, String.class, "friendly_time", false, "FRIENDLY_TIME");
        public final static Property Source_type = new Property(21, String.class, "source_type", false, "SOURCE_TYPE");
        public final static Property Source_title = new Property(22, String.class, "source_title", false, "SOURCE_TITLE");
        public final static Property Org_name = new Property(23, String.class, "org_name", false, "ORG_NAME");
    }


    /**
     * Builds the DAO from greenDAO's table configuration alone, without a session.
     */
    public SubscribeIssueInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the owning DaoSession to the base class along with the configuration.
     */
    public SubscribeIssueInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating the table on a database that already has it does not
        // fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because "_id" is declared INTEGER PRIMARY KEY, SQLite treats it as the rowid, so
        // inserting a row whose _id is NULL gets a fresh id assigned. Columns must stay in ordinal
        // order.
        db.execSQL("CREATE TABLE " + constraint + "\"SUBSCRIBE_ISSUE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"S_ID\" INTEGER NOT NULL ," + // 2: sId
                "\"ID\" INTEGER NOT NULL ," + // 3: id
                "\"TITLE\" TEXT," + // 4: title
                "\"FILE\" TEXT," + // 5: file
                "\"DURATION\" INTEGER NOT NULL ," + // 6: duration
                "\"SIZE\" INTEGER NOT NULL ," + // 7: size
                "\"ALBUM_TYPE\" INTEGER NOT NULL ," + // 8: album_type
                "\"ANNOUNCER_TYPE\" INTEGER NOT NULL ," + // 9: announcer_type
                "\"CREATED_AT\" TEXT," + // 10: created_at
                "\"UPDATED_AT\" TEXT," + // 11: updated_at
                "\"RESOURCE_ID\" INTEGER NOT NULL ," + // 12: resource_id
                "\"ISSUE_ID\" INTEGER NOT NULL ," + // 13: issue_id
                "\"RESOURCE_TYPE\" INTEGER NOT NULL ," + // 14: resource_type
                "\"ARTICLE_ID\" INTEGER NOT NULL ," + // 15: article_id
                "\"ISSUE_NAME\" TEXT," + // 16: issue_name
                "\"RESOURCE_NAME\" TEXT," + // 17: resource_name
                "\"ALBUM_ID\" INTEGER NOT NULL ," + // 18: album_id
                "\"COVER\" TEXT," + // 19: cover
                "\"FRIENDLY_TIME\" TEXT," + // 20: friendly_time
                "\"SOURCE_TYPE\" TEXT," + // 21: source_type
                "\"SOURCE_TITLE\" TEXT," + // 22: source_title
                "\"ORG_NAME\" TEXT);"); // 23: org_name
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping an absent table does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBSCRIBE_ISSUE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SubscribeIssueInfo entity) {
        // Prepared statements are reused across entities, so old values are cleared first. A
        // parameter that is then skipped because its field is null stays NULL instead of keeping
        // the previous entity's value.
        stmt.clearBindings();

        // A null _id leaves position 1 NULL, so SQLite assigns the rowid and updateKeyAfterInsert
        // later copies it into the entity.
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each bind position is the property ordinal plus one. int getters are widened to long by
        // bindLong.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getSId());
        stmt.bindLong(4, entity.getId());

        // Only null is skipped: an empty title is bound as an empty string, not as NULL.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(6, file);
        }
        stmt.bindLong(7, entity.getDuration());
        stmt.bindLong(8, entity.getSize());
        stmt.bindLong(9, entity.getAlbum_type());
        stmt.bindLong(10, entity.getAnnouncer_type());

        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(11, created_at);
        }

        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(12, updated_at);
        }
        stmt.bindLong(13, entity.getResource_id());
        stmt.bindLong(14, entity.getIssue_id());
        stmt.bindLong(15, entity.getResource_type());
        stmt.bindLong(16, entity.getArticle_id());

        String issue_name = entity.getIssue_name();
        if (issue_name != null) {
            stmt.bindString(17, issue_name);
        }

        String resource_name = entity.getResource_name();
        if (resource_name != null) {
            stmt.bindString(18, resource_name);
        }
        stmt.bindLong(19, entity.getAlbum_id());

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(20, cover);
        }

        String friendly_time = entity.getFriendly_time();
        if (friendly_time != null) {
            stmt.bindString(21, friendly_time);
        }

        String source_type = entity.getSource_type();
        if (source_type != null) {
            stmt.bindString(22, source_type);
        }

        String source_title = entity.getSource_title();
        if (source_title != null) {
            stmt.bindString(23, source_title);
        }

        String org_name = entity.getOrg_name();
        if (org_name != null) {
            stmt.bindString(24, org_name);
        }
    }

    /**
     * Applies the same mapping as the DatabaseStatement overload, but for a raw Android
     * SQLiteStatement. Both overloads must bind identical positions, or rows would differ
     * depending on which statement type greenDAO uses.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SubscribeIssueInfo entity) {
        // Cleared for the same reason as in the other overload, so skipped nullable fields become
        // NULL.
        stmt.clearBindings();

        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getSId());
        stmt.bindLong(4, entity.getId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(6, file);
        }
        stmt.bindLong(7, entity.getDuration());
        stmt.bindLong(8, entity.getSize());
        stmt.bindLong(9, entity.getAlbum_type());
        stmt.bindLong(10, entity.getAnnouncer_type());

        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(11, created_at);
        }

        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(12, updated_at);
        }
        stmt.bindLong(13, entity.getResource_id());
        stmt.bindLong(14, entity.getIssue_id());
        stmt.bindLong(15, entity.getResource_type());
        stmt.bindLong(16, entity.getArticle_id());

        String issue_name = entity.getIssue_name();
        if (issue_name != null) {
            stmt.bindString(17, issue_name);
        }

        String resource_name = entity.getResource_name();
        if (resource_name != null) {
            stmt.bindString(18, resource_name);
        }
        stmt.bindLong(19, entity.getAlbum_id());

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(20, cover);
        }

        String friendly_time = entity.getFriendly_time();
        if (friendly_time != null) {
            stmt.bindString(21, friendly_time);
        }

        String source_type = entity.getSource_type();
        if (source_type != null) {
            stmt.bindString(22, source_type);
        }

        String source_title = entity.getSource_title();
        if (source_title != null) {
            stmt.bindString(23, source_title);
        }

        String org_name = entity.getOrg_name();
        if (org_name != null) {
            stmt.bindString(24, org_name);
        }
    }

    /**
     * Returning true lets greenDAO update and refresh existing entities of this type in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. A NULL there yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public SubscribeIssueInfo readEntity(Cursor cursor, int offset) {
        // Argument order must match the SubscribeIssueInfo constructor and the column ordinals.
        // The offset lets the entity be read from a cursor whose columns for it start later, so
        // with offset 3 the title is read from column 7. Nullable text columns are checked with
        // isNull, while primitive columns are read directly.
        SubscribeIssueInfo entity = new SubscribeIssueInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.getLong(offset + 1), // userId
                cursor.getLong(offset + 2), // sId
                cursor.getInt(offset + 3), // id
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // file
                cursor.getInt(offset + 6), // duration
                cursor.getInt(offset + 7), // size
                cursor.getInt(offset + 8), // album_type
                cursor.getInt(offset + 9), // announcer_type
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // created_at
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // updated_at
                cursor.getInt(offset + 12), // resource_id
                cursor.getInt(offset + 13), // issue_id
                cursor.getInt(offset + 14), // resource_type
                cursor.getInt(offset + 15), // article_id
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // issue_name
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // resource_name
                cursor.getInt(offset + 18), // album_id
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // cover
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // friendly_time
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // source_type
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // source_title
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23) // org_name
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, SubscribeIssueInfo entity, int offset) {
        // Overwrites every field of an existing entity from the cursor, using the same offsets as
        // the constructor-based readEntity.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setSId(cursor.getLong(offset + 2));
        entity.setId(cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFile(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDuration(cursor.getInt(offset + 6));
        entity.setSize(cursor.getInt(offset + 7));
        entity.setAlbum_type(cursor.getInt(offset + 8));
        entity.setAnnouncer_type(cursor.getInt(offset + 9));
        entity.setCreated_at(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUpdated_at(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setResource_id(cursor.getInt(offset + 12));
        entity.setIssue_id(cursor.getInt(offset + 13));
        entity.setResource_type(cursor.getInt(offset + 14));
        entity.setArticle_id(cursor.getInt(offset + 15));
        entity.setIssue_name(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setResource_name(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setAlbum_id(cursor.getInt(offset + 18));
        entity.setCover(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setFriendly_time(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSource_type(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setSource_title(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setOrg_name(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(SubscribeIssueInfo entity, long rowId) {
        // Since _id aliases the SQLite rowid, the row id returned by the insert is the entity's
        // key. It is stored in the entity and returned as that key.
        entity.set_id(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(SubscribeIssueInfo entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SubscribeIssueInfo entity) {
        // Expects a non-null entity. It is true once _id has been set explicitly or by
        // updateKeyAfterInsert.
        return entity.get_id() != null;
    }


}
