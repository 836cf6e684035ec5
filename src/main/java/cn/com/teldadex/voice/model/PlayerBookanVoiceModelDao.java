/*
 * Maps PlayerBookanVoiceModel objects to rows of a SQLite table through greenDAO's AbstractDao,
 * keyed by a nullable Long in the "_id" column. Properties gives each column's ordinal, Java type
 * and name. createTable builds the same 25 columns in the same order. bindValues writes an
 * entity's fields to statement slots 1 to 25, and the readEntity methods read them back from
 * cursor positions offset+0 to offset+24. These orderings must stay in step: a column added or
 * moved in one place has to change in all of them, or values land in the wrong column. After an
 * insert, updateKeyAfterInsert stores the new row id on the entity, so getKey and hasKey then see
 * it.
 */
package cn.com.teldadex.voice.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PlayerBookanVoiceModelDao extends AbstractDao<PlayerBookanVoiceModel, Long> {

    /**
     * The same name is also written as a literal inside createTable and dropTable, so renaming the
     * table means editing those strings too.
     */
    public static final String TABLENAME = "PLAYER_BOOKAN_VOICE_MODEL";

    /**
     * Properties of entity PlayerBookanVoiceModel.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged as primary key (fourth argument true); it is a
         * boxed Long so an unsaved entity can carry null and let SQLite assign the id.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * Primitive long and int properties map to NOT NULL INTEGER columns, so they are always
         * bound and are read back without a null check.
         */
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property SId = new Property(2, long.class, "sId", false, "S_ID");
        /**
         * String properties map to nullable TEXT columns; bindValues leaves them unbound when
         * null, and the readers turn a NULL column back into null.
         */
        public final static Property PageInfo = new Property(3, String.class, "pageInfo", false, "PAGE_INFO");
        /**
         * This int "ID" column is an ordinary value column, separate from the "_id" primary key at
         * ordinal 0.
         */
        public final static Property Id = new Property(4, int.class, "id", false, "ID");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property File = new Property(6, String.class, "file", false, "FILE");
        public final static Property Duration = new Property(7, int.class, "duration", false, "DURATION");
        public final static Property Size = new Property(8, int.class, "size", false, "SIZE");
        public final static Property Album_type = new Property(9, int.class, "album_type", false, "ALBUM_TYPE");
        public final static Property Announcer_type = new Property(10, int.class, "announcer_type", false, "ANNOUNCER_TYPE");
        public final static Property Created_at = new Property(11, String.class, "created_at", false, "CREATED_AT");
        public final static Property Updated_at = new Property(12, String.class, "updated_at", false, "UPDATED_AT");
        public final static Property Resource_id = new Property(13, int.class, "resource_id", false, "RESOURCE_ID");
        public final static Property Issue_id = new Property(14, int.class, "issue_id", false, "ISSUE_ID");
        public final static Property Resource_type = new Property(15, int.class, "resource_type", false, "RESOURCE_TYPE");
        public final static Property Article_id = new Property(16, int.class, "article_id", false, "ARTICLE_ID");
        public final static Property Issue_name = new Property(17, String.class, "issue_name", false, "ISSUE_NAME");
        public final static Property Resource_name = new Property(18, String.class, "resource_name", false, "RESOURCE_NAME");
        public final static Property Album_id = new Property(19, int.class, "album_id", false, "ALBUM_ID");
        public final static Property Cover = new Property(20, String.class, "cover", false, "COVER");
        public final static Property Friendly_time = new Property(21, String.class, "friendly_time", false, "FRIENDLY_TIME");
        public final static Property Source_type = new Property(22, String.class, "source_type", false, "SOURCE_TYPE");
        public final static Property Source_title = new Property(23, String.class, "source_title", false, "SOURCE_TITLE");
        public final static Property Org_name = new Property(24, String.class, "org_name", false, "ORG_NAME");
    }


    /**
     * Builds the DAO from a config alone, with no session attached.
     */
    public PlayerBookanVoiceModelDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the owning DaoSession on to the base class together with the config.
     */
    public PlayerBookanVoiceModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // if the table is already there; with false, SQLite raises an error when the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" INTEGER PRIMARY KEY makes the column SQLite's rowid alias, which is why the row id
        // returned by an insert can be used directly as the key in updateKeyAfterInsert.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYER_BOOKAN_VOICE_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"S_ID\" INTEGER NOT NULL ," + // 2: sId
                "\"PAGE_INFO\" TEXT," + // 3: pageInfo
                "\"ID\" INTEGER NOT NULL ," + // 4: id
                "\"TITLE\" TEXT," + // 5: title
                "\"FILE\" TEXT," + // 6: file
                "\"DURATION\" INTEGER NOT NULL ," + // 7: duration
                "\"SIZE\" INTEGER NOT NULL ," + // 8: size
                "\"ALBUM_TYPE\" INTEGER NOT NULL ," + // 9: album_type
                "\"ANNOUNCER_TYPE\" INTEGER NOT NULL ," + // 10: announcer_type
                "\"CREATED_AT\" TEXT," + // 11: created_at
                "\"UPDATED_AT\" TEXT," + // 12: updated_at
                "\"RESOURCE_ID\" INTEGER NOT NULL ," + // 13: resource_id
                "\"ISSUE_ID\" INTEGER NOT NULL ," + // 14: issue_id
                "\"RESOURCE_TYPE\" INTEGER NOT NULL ," + // 15: resource_type
                "\"ARTICLE_ID\" INTEGER NOT NULL ," + // 16: article_id
                "\"ISSUE_NAME\" TEXT," + // 17: issue_name
                "\"RESOURCE_NAME\" TEXT," + // 18: resource_name
                "\"ALBUM_ID\" INTEGER NOT NULL ," + // 19: album_id
                "\"COVER\" TEXT," + // 20: cover
                "\"FRIENDLY_TIME\" TEXT," + // 21: friendly_time
                "\"SOURCE_TYPE\" TEXT," + // 22: source_type
                "\"SOURCE_TITLE\" TEXT," + // 23: source_title
                "\"ORG_NAME\" TEXT);"); // 24: org_name
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS keeps the statement from failing when the table is already absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYER_BOOKAN_VOICE_MODEL\"";
        db.execSQL(sql);
    }

    /**
     * Bind slots are 1-based, so each slot is the Property ordinal plus one: Org_name, ordinal 24,
     * binds to slot 25.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayerBookanVoiceModel entity) {
        // Statements are reused across entities, so clearing first resets every slot to NULL;
        // without it, a null field skipped below would keep the previous entity's value.
        stmt.clearBindings();

        Long _id = entity.get_id();
        // When _id is null, slot 1 stays NULL, and inserting NULL into an INTEGER PRIMARY KEY
        // makes SQLite choose a fresh row id.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getSId());

        // A null string is skipped rather than bound, so the slot keeps the NULL set by
        // clearBindings.
        String pageInfo = entity.getPageInfo();
        if (pageInfo != null) {
            stmt.bindString(4, pageInfo);
        }
        // getId() is the plain int "id" field going to the ID column, not the primary key.
        stmt.bindLong(5, entity.getId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(7, file);
        }
        stmt.bindLong(8, entity.getDuration());
        stmt.bindLong(9, entity.getSize());
        stmt.bindLong(10, entity.getAlbum_type());
        stmt.bindLong(11, entity.getAnnouncer_type());

        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(12, created_at);
        }

        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(13, updated_at);
        }
        stmt.bindLong(14, entity.getResource_id());
        stmt.bindLong(15, entity.getIssue_id());
        stmt.bindLong(16, entity.getResource_type());
        stmt.bindLong(17, entity.getArticle_id());

        String issue_name = entity.getIssue_name();
        if (issue_name != null) {
            stmt.bindString(18, issue_name);
        }

        String resource_name = entity.getResource_name();
        if (resource_name != null) {
            stmt.bindString(19, resource_name);
        }
        stmt.bindLong(20, entity.getAlbum_id());

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(21, cover);
        }

        String friendly_time = entity.getFriendly_time();
        if (friendly_time != null) {
            stmt.bindString(22, friendly_time);
        }

        String source_type = entity.getSource_type();
        if (source_type != null) {
            stmt.bindString(23, source_type);
        }

        String source_title = entity.getSource_title();
        if (source_title != null) {
            stmt.bindString(24, source_title);
        }

        String org_name = entity.getOrg_name();
        if (org_name != null) {
            stmt.bindString(25, org_name);
        }
    }

    /**
     * Same binding for the raw Android SQLiteStatement; both overloads must list identical slots
     * and getters or the two paths would store different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayerBookanVoiceModel entity) {
        // Clearing matters here for the same reason: skipped null strings must end up as NULL, not
        // a stale value.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getSId());

        String pageInfo = entity.getPageInfo();
        if (pageInfo != null) {
            stmt.bindString(4, pageInfo);
        }
        stmt.bindLong(5, entity.getId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(7, file);
        }
        stmt.bindLong(8, entity.getDuration());
        stmt.bindLong(9, entity.getSize());
        stmt.bindLong(10, entity.getAlbum_type());
        stmt.bindLong(11, entity.getAnnouncer_type());

        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(12, created_at);
        }

        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(13, updated_at);
        }
        stmt.bindLong(14, entity.getResource_id());
        stmt.bindLong(15, entity.getIssue_id());
        stmt.bindLong(16, entity.getResource_type());
        stmt.bindLong(17, entity.getArticle_id());

        String issue_name = entity.getIssue_name();
        if (issue_name != null) {
            stmt.bindString(18, issue_name);
        }

        String resource_name = entity.getResource_name();
        if (resource_name != null) {
            stmt.bindString(19, resource_name);
        }
        stmt.bindLong(20, entity.getAlbum_id());

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(21, cover);
        }

        String friendly_time = entity.getFriendly_time();
        if (friendly_time != null) {
            stmt.bindString(22, friendly_time);
        }

        String source_type = entity.getSource_type();
        if (source_type != null) {
            stmt.bindString(23, source_type);
        }

        String source_title = entity.getSource_title();
        if (source_title != null) {
            stmt.bindString(24, source_title);
        }

        String org_name = entity.getOrg_name();
        if (org_name != null) {
            stmt.bindString(25, org_name);
        }
    }

    /**
     * offset is the cursor position of this table's first column, which is non-zero when the query
     * also returns other columns first; only the key column is read.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PlayerBookanVoiceModel readEntity(Cursor cursor, int offset) {
        // Cursor position offset+n feeds the constructor argument for Property ordinal n, so the
        // argument order must match the entity's all-fields constructor exactly.
        PlayerBookanVoiceModel entity = new PlayerBookanVoiceModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.getLong(offset + 1), // userId
                cursor.getLong(offset + 2), // sId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pageInfo
                cursor.getInt(offset + 4), // id
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // file
                cursor.getInt(offset + 7), // duration
                cursor.getInt(offset + 8), // size
                cursor.getInt(offset + 9), // album_type
                cursor.getInt(offset + 10), // announcer_type
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // created_at
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // updated_at
                cursor.getInt(offset + 13), // resource_id
                cursor.getInt(offset + 14), // issue_id
                cursor.getInt(offset + 15), // resource_type
                cursor.getInt(offset + 16), // article_id
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // issue_name
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // resource_name
                cursor.getInt(offset + 19), // album_id
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // cover
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // friendly_time
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // source_type
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // source_title
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24) // org_name
        );
        return entity;
    }

    /**
     * Refreshes an existing entity in place through its setters, using the same offset+ordinal
     * layout as the constructor path.
     */
    @Override
    public void readEntity(Cursor cursor, PlayerBookanVoiceModel entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setSId(cursor.getLong(offset + 2));
        entity.setPageInfo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setId(cursor.getInt(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFile(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDuration(cursor.getInt(offset + 7));
        entity.setSize(cursor.getInt(offset + 8));
        entity.setAlbum_type(cursor.getInt(offset + 9));
        entity.setAnnouncer_type(cursor.getInt(offset + 10));
        entity.setCreated_at(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUpdated_at(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setResource_id(cursor.getInt(offset + 13));
        entity.setIssue_id(cursor.getInt(offset + 14));
        entity.setResource_type(cursor.getInt(offset + 15));
        entity.setArticle_id(cursor.getInt(offset + 16));
        entity.setIssue_name(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setResource_name(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setAlbum_id(cursor.getInt(offset + 19));
        entity.setCover(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setFriendly_time(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setSource_type(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setSource_title(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setOrg_name(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
    }

    /**
     * Since "_id" aliases the rowid, the row id from the insert is the new key: an insert
     * returning 42 sets _id to 42 and returns 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(PlayerBookanVoiceModel entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlayerBookanVoiceModel entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayerBookanVoiceModel entity) {
        // Unlike getKey, this calls get_id() directly, so it needs a non-null entity; a null key
        // means the entity has not been inserted yet.
        return entity.get_id() != null;
    }

    /**
     * Returning true allows greenDAO to update this DAO's entities in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
