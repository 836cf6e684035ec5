/*
 * Maps RecordVoiceModel entities to and from the RECORD_VOICE_MODEL SQLite table through
 * greenDAO's AbstractDao. Its eight columns are all integers, and only the _id key may be null.
 * createTable and dropTable manage the schema. bindValues writes fields to parameters 1 to 8, and
 * readKey and readEntity read columns offset+0 to offset+7. A property's ordinal n is parameter
 * n+1 and cursor column offset+n, so the Properties list, CREATE TABLE, the bind indexes and the
 * read offsets must change together.
 */
package cn.com.teldadex.voice.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "RECORD_VOICE_MODEL".
 */
public class RecordVoiceModelDao extends AbstractDao<RecordVoiceModel, Long> {

    /**
     * Must match the quoted table name inside createTable and dropTable.
     */
    public static final String TABLENAME = "RECORD_VOICE_MODEL";

    /**
     * Properties of entity RecordVoiceModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only primary-key property, boxed Long so that null marks an entity not yet inserted.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property SId = new Property(2, long.class, "sId", false, "S_ID");
        /**
         * ID is an ordinary NOT NULL int column at ordinal 3, separate from the _id primary key,
         * and is bound and read like any other field.
         */
        public final static Property Id = new Property(3, int.class, "id", false, "ID");
        public final static Property ResourceType = new Property(4, int.class, "resourceType", false, "RESOURCE_TYPE");
        public final static Property ResourceId = new Property(5, int.class, "resourceId", false, "RESOURCE_ID");
        public final static Property IssueId = new Property(6, int.class, "issueId", false, "ISSUE_ID");
        /**
         * Last ordinal, 7, so binding stops at index 8.
         */
        public final static Property RecordMils = new Property(7, long.class, "recordMils", false, "RECORD_MILS");
    }


    public RecordVoiceModelDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public RecordVoiceModelDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, SQLite's rowid alias, so an insert with it unbound gets a
        // generated id. Every other column is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD_VOICE_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"S_ID\" INTEGER NOT NULL ," + // 2: sId
                "\"ID\" INTEGER NOT NULL ," + // 3: id
                "\"RESOURCE_TYPE\" INTEGER NOT NULL ," + // 4: resourceType
                "\"RESOURCE_ID\" INTEGER NOT NULL ," + // 5: resourceId
                "\"ISSUE_ID\" INTEGER NOT NULL ," + // 6: issueId
                "\"RECORD_MILS\" INTEGER NOT NULL );"); // 7: recordMils
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD_VOICE_MODEL\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RecordVoiceModel entity) {
        // Clearing resets any value left from earlier use of this statement; it matters for _id,
        // which is skipped when null.
        stmt.clearBindings();

        // A null key leaves parameter 1 NULL so SQLite picks the rowid.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getSId());
        // The int id widens to long; indexes run one above each ordinal.
        stmt.bindLong(4, entity.getId());
        stmt.bindLong(5, entity.getResourceType());
        stmt.bindLong(6, entity.getResourceId());
        stmt.bindLong(7, entity.getIssueId());
        stmt.bindLong(8, entity.getRecordMils());
    }

    /**
     * Must stay identical to the DatabaseStatement overload above, for Android's SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RecordVoiceModel entity) {
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getSId());
        stmt.bindLong(4, entity.getId());
        stmt.bindLong(5, entity.getResourceType());
        stmt.bindLong(6, entity.getResourceId());
        stmt.bindLong(7, entity.getIssueId());
        stmt.bindLong(8, entity.getRecordMils());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the entity's first column, offset+0; NULL gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public RecordVoiceModel readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow ordinal order, from _id to recordMils, so the entity
        // constructor's parameter order must match.
        RecordVoiceModel entity = new RecordVoiceModel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.getLong(offset + 1), // userId
                cursor.getLong(offset + 2), // sId
                cursor.getInt(offset + 3), // id
                cursor.getInt(offset + 4), // resourceType
                cursor.getInt(offset + 5), // resourceId
                cursor.getInt(offset + 6), // issueId
                cursor.getLong(offset + 7) // recordMils
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, RecordVoiceModel entity, int offset) {
        // Overwrites every field of an existing entity from the same columns.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setSId(cursor.getLong(offset + 2));
        entity.setId(cursor.getInt(offset + 3));
        entity.setResourceType(cursor.getInt(offset + 4));
        entity.setResourceId(cursor.getInt(offset + 5));
        entity.setIssueId(cursor.getInt(offset + 6));
        entity.setRecordMils(cursor.getLong(offset + 7));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(RecordVoiceModel entity, long rowId) {
        // Stores the insert's rowid as _id so the entity can later be updated or deleted by key.
        entity.set_id(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(RecordVoiceModel entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(RecordVoiceModel entity) {
        // True once _id is set by the caller or by updateKeyAfterInsert.
        return entity.get_id() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Always true; every column has a setter, so entity objects can be changed after
        // construction.
        return true;
    }

}
