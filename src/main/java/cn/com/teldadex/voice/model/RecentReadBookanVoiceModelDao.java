/*
 * Maps RecentReadBookanVoiceModel objects to and from the RECENT_READ_BOOKAN_VOICE_MODEL SQLite
 * table for greenDAO's AbstractDao. Each of the 19 columns keeps one position throughout: the
 * Properties ordinal, the order in createTable, the cursor offset in readEntity, and the statement
 * bind index, which is the ordinal plus one. The IssueInfo field is stored as TEXT, turned into a
 * string by IssueInfoConverter on write and parsed back on read. The nullable Long _id is the key;
 * when it is null on insert, SQLite assigns the row id and updateKeyAfterInsert copies it back
 * into the entity.
 */
package cn.com.teldadex.voice.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.teldadex.voice.converter.IssueInfoConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RecentReadBookanVoiceModelDao extends AbstractDao<RecentReadBookanVoiceModel, Long> {

    /**
     * createTable and dropTable write this table name as their own literal rather than using this
     * constant, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "RECENT_READ_BOOKAN_VOICE_MODEL";
    /**
     * One converter per DAO serves both directions for column 8, so what convertToDatabaseValue
     * writes must be readable by convertToEntityProperty.
     */
    private final IssueInfoConverter issueInfoConverter = new IssueInfoConverter();

    public RecentReadBookanVoiceModelDao(DaoConfig config) {
        super(config);
    }

    public RecentReadBookanVoiceModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Each ordinal matches the column position in createTable and the cursor offset in readEntity;
     * only _id has the primary-key flag set.
     */
    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property SId = new Property(2, long.class, "sId", false, "S_ID");
        public final static Property Id = new Property(3, int.class, "id", false, "ID");
        public final static Property ResourceType = new Property(4, int.class, "resourceType", false, "RESOURCE_TYPE");
        public final static Property ResourceId = new Property(5, int.class, "resourceId", false, "RESOURCE_ID");
        public final static Property IssueId = new Property(6, int.class, "issueId", false, "ISSUE_ID");
        public final static Property Periods = new Property(7, int.class, "periods", false, "PERIODS");
        /**
         * The type given here is String because the column holds the converter's text form, not
         * the IssueInfo object itself.
         */
        public final static Property IssueInfo = new Property(8, String.class, "issueInfo", false, "ISSUE_INFO");
        public final static Property Name = new Property(9, String.class, "name", false, "NAME");
        public final static Property Intro = new Property(10, String.class, "intro", false, "INTRO");
        public final static Property Text = new Property(11, String.class, "text", false, "TEXT");
        public final static Property File = new Property(12, String.class, "file", false, "FILE");
        public final static Property Duration = new Property(13, int.class, "duration", false, "DURATION");
        public final static Property Size = new Property(14, int.class, "size", false, "SIZE");
        public final static Property Online = new Property(15, long.class, "online", false, "ONLINE");
        public final static Property Sort = new Property(16, int.class, "sort", false, "SORT");
        public final static Property Tag = new Property(17, String.class, "tag", false, "TAG");
        public final static Property IssueCount = new Property(18, int.class, "issueCount", false, "ISSUE_COUNT");
    }

    /**
     * With ifNotExists true, calling this on a database that already has the table does nothing
     * instead of failing. Columns backed by primitive fields are NOT NULL, and String or converted
     * columns may be NULL. Because _id is INTEGER PRIMARY KEY, it is the alias of SQLite's rowid.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RECENT_READ_BOOKAN_VOICE_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"S_ID\" INTEGER NOT NULL ," + // 2: sId
                "\"ID\" INTEGER NOT NULL ," + // 3: id
                "\"RESOURCE_TYPE\" INTEGER NOT NULL ," + // 4: resourceType
                "\"RESOURCE_ID\" INTEGER NOT NULL ," + // 5: resourceId
                "\"ISSUE_ID\" INTEGER NOT NULL ," + // 6: issueId
                "\"PERIODS\" INTEGER NOT NULL ," + // 7: periods
                "\"ISSUE_INFO\" TEXT," + // 8: issueInfo
                "\"NAME\" TEXT," + // 9: name
                "\"INTRO\" TEXT," + // 10: intro
                "\"TEXT\" TEXT," + // 11: text
                "\"FILE\" TEXT," + // 12: file
                "\"DURATION\" INTEGER NOT NULL ," + // 13: duration
                "\"SIZE\" INTEGER NOT NULL ," + // 14: size
                "\"ONLINE\" INTEGER NOT NULL ," + // 15: online
                "\"SORT\" INTEGER NOT NULL ," + // 16: sort
                "\"TAG\" TEXT," + // 17: tag
                "\"ISSUE_COUNT\" INTEGER NOT NULL );"); // 18: issueCount
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite raises an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECENT_READ_BOOKAN_VOICE_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecentReadBookanVoiceModel entity) {
        // Statements may be reused between entities, and any field skipped below stays NULL only
        // because of this clear; without it, a null name, for example, would be stored with the
        // previous entity's name.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            // A null _id leaves parameter 1 NULL, and on insert SQLite then picks the key.
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getSId());
        stmt.bindLong(4, entity.getId());
        stmt.bindLong(5, entity.getResourceType());
        stmt.bindLong(6, entity.getResourceId());
        stmt.bindLong(7, entity.getIssueId());
        stmt.bindLong(8, entity.getPeriods());

        IssueInfo issueInfo = entity.getIssueInfo();
        if (issueInfo != null) {
            // A null IssueInfo is never passed to the converter; column 9 stays NULL instead.
            stmt.bindString(9, issueInfoConverter.convertToDatabaseValue(issueInfo));
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }

        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(11, intro);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(12, text);
        }

        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(13, file);
        }
        stmt.bindLong(14, entity.getDuration());
        stmt.bindLong(15, entity.getSize());
        stmt.bindLong(16, entity.getOnline());
        stmt.bindLong(17, entity.getSort());

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(18, tag);
        }
        // The last bind index is 19, which is ordinal 18 plus one; a new property must be added at
        // the same position here, in the SQLiteStatement overload, in createTable and in both
        // readEntity methods.
        stmt.bindLong(19, entity.getIssueCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecentReadBookanVoiceModel entity) {
        // Same binding steps as the DatabaseStatement overload, for the plain Android statement
        // type; the two must change together.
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
        stmt.bindLong(8, entity.getPeriods());

        IssueInfo issueInfo = entity.getIssueInfo();
        if (issueInfo != null) {
            stmt.bindString(9, issueInfoConverter.convertToDatabaseValue(issueInfo));
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }

        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(11, intro);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(12, text);
        }

        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(13, file);
        }
        stmt.bindLong(14, entity.getDuration());
        stmt.bindLong(15, entity.getSize());
        stmt.bindLong(16, entity.getOnline());
        stmt.bindLong(17, entity.getSort());

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(18, tag);
        }
        stmt.bindLong(19, entity.getIssueCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start partway through a wider cursor row; with
        // offset 5, for example, the key is read from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public RecentReadBookanVoiceModel readEntity(Cursor cursor, int offset) {
        // Primitive fields are read with no null check, since their columns are NOT NULL; nullable
        // columns are tested with isNull first, because getString or the converter would otherwise
        // see a SQL NULL. ID, RESOURCE_TYPE and other int fields use getInt, and USER_ID, S_ID and
        // ONLINE use getLong, matching the Property types.
        RecentReadBookanVoiceModel entity = new RecentReadBookanVoiceModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.getLong(offset + 1), // userId
                cursor.getLong(offset + 2), // sId
                cursor.getInt(offset + 3), // id
                cursor.getInt(offset + 4), // resourceType
                cursor.getInt(offset + 5), // resourceId
                cursor.getInt(offset + 6), // issueId
                cursor.getInt(offset + 7), // periods
                cursor.isNull(offset + 8) ? null : issueInfoConverter.convertToEntityProperty(cursor.getString(offset + 8)), // issueInfo
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // intro
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // text
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // file
                cursor.getInt(offset + 13), // duration
                cursor.getInt(offset + 14), // size
                cursor.getLong(offset + 15), // online
                cursor.getInt(offset + 16), // sort
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // tag
                cursor.getInt(offset + 18) // issueCount
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, RecentReadBookanVoiceModel entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same offsets as the
        // constructing readEntity, so a stale value cannot survive a refresh.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setSId(cursor.getLong(offset + 2));
        entity.setId(cursor.getInt(offset + 3));
        entity.setResourceType(cursor.getInt(offset + 4));
        entity.setResourceId(cursor.getInt(offset + 5));
        entity.setIssueId(cursor.getInt(offset + 6));
        entity.setPeriods(cursor.getInt(offset + 7));
        entity.setIssueInfo(cursor.isNull(offset + 8) ? null : issueInfoConverter.convertToEntityProperty(cursor.getString(offset + 8)));
        entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIntro(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setText(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFile(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDuration(cursor.getInt(offset + 13));
        entity.setSize(cursor.getInt(offset + 14));
        entity.setOnline(cursor.getLong(offset + 15));
        entity.setSort(cursor.getInt(offset + 16));
        entity.setTag(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setIssueCount(cursor.getInt(offset + 18));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(RecentReadBookanVoiceModel entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the rowId from the insert is also the _id, so storing
        // it lets later updates and deletes find the row.
        entity.set_id(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(RecentReadBookanVoiceModel entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecentReadBookanVoiceModel entity) {
        // Unlike getKey, this reads from the entity directly, so the caller must pass a non-null
        // entity.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type may be updated after they
        // are stored.
        return true;
    }

}
