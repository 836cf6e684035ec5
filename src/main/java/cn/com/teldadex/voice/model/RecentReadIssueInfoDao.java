/*
 * Maps RecentReadIssueInfo entities, the recent-reading records, to and from the
 * RECENT_READ_ISSUE_INFO SQLite table through greenDAO's AbstractDao. createTable and dropTable
 * manage the schema. The two bindValues methods copy entity fields into statement parameters 1 to
 * 34. readKey and both readEntity methods copy cursor columns offset+0 to offset+33 back into an
 * entity. One column order ties all of these together: a property with ordinal n is column n in
 * CREATE TABLE, parameter n+1 when binding and cursor column offset+n when reading, so adding or
 * moving a column means changing all of them in step.
 */
package cn.com.teldadex.voice.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "RECENT_READ_ISSUE_INFO".
 * <p/>
 * 最近阅读记录dao
 */
public class RecentReadIssueInfoDao extends AbstractDao<RecentReadIssueInfo, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable, since those build their
     * SQL from literals rather than from this constant.
     */
    public static final String TABLENAME = "RECENT_READ_ISSUE_INFO";

    /**
     * Properties of entity RecentReadIssueInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only property whose primary-key flag is true; it is boxed Long so that
         * null can mean the row has no key yet.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * The first argument is the column position that readEntity adds to the cursor offset and
         * that bindValues adds one to; the last argument must equal the quoted column name in
         * createTable, otherwise queries built from these properties name a missing column.
         */
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property SId = new Property(2, long.class, "sId", false, "S_ID");
        public final static Property ResourceType = new Property(3, int.class, "resourceType", false, "RESOURCE_TYPE");
        public final static Property ResourceId = new Property(4, int.class, "resourceId", false, "RESOURCE_ID");
        public final static Property IssueId = new Property(5, int.class, "issueId", false, "ISSUE_ID");
        public final static Property ResourceName = new Property(6, String.class, "resourceName", false, "RESOURCE_NAME");
        public final static Property ResourceCode = new Property(7, String.class, "resourceCode", false, "RESOURCE_CODE");
        public final static Property IssueYear = new Property(8, String.class, "issueYear", false, "ISSUE_YEAR");
        public final static Property IssueNo = new Property(9, String.class, "issueNo", false, "ISSUE_NO");
        public final static Property Count = new Property(10, int.class, "count", false, "COUNT");
        public final static Property Start = new Property(11, int.class, "start", false, "START");
        /**
         * Both prices are Java doubles stored as REAL NOT NULL and go through bindDouble and
         * getDouble, not the long and int calls used for the other numbers.
         */
        public final static Property Price0 = new Property(12, double.class, "price0", false, "PRICE0");
        public final static Property Price1 = new Property(13, double.class, "price1", false, "PRICE1");
        public final static Property Toll = new Property(14, String.class, "toll", false, "TOLL");
        public final static Property Sort = new Property(15, int.class, "sort", false, "SORT");
        public final static Property IssueName = new Property(16, String.class, "issueName", false, "ISSUE_NAME");
        public final static Property Webp = new Property(17, String.class, "webp", false, "WEBP");
        public final static Property Html = new Property(18, String.class, "html", false, "HTML");
        public final static Property Jpg = new Property(19, String.class, "jpg", false, "JPG");
        public final static Property Txt = new Property(20, String.class, "txt", false, "TXT");
        public final static Property Pdf = new Property(21, String.class, "pdf", false, "PDF");
        public final static Property Title = new Property(22, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(23, String.class, "text", false, "TEXT");
        public final static Property File = new Property(24, String.class, "file", false, "FILE");
        public final static Property Show = new Property(25, int.class, "show", false, "SHOW");
        public final static Property Owner = new Property(26, String.class, "owner", false, "OWNER");
        public final static Property CategoryName = new Property(27, String.class, "categoryName", false, "CATEGORY_NAME");
        public final static Property Publish = new Property(28, String.class, "publish", false, "PUBLISH");
        public final static Property Listen = new Property(29, int.class, "listen", false, "LISTEN");
        public final static Property Tag = new Property(30, String.class, "tag", false, "TAG");
        public final static Property Grade = new Property(31, String.class, "grade", false, "GRADE");
        public final static Property Play = new Property(32, int.class, "play", false, "PLAY");
        /**
         * Highest ordinal is 33, so the table has 34 columns and the last bound parameter index is
         * 34.
         */
        public final static Property IssueCount = new Property(33, int.class, "issueCount", false, "ISSUE_COUNT");
    }


    /**
     * Builds the DAO from the supplied config alone, with no DaoSession passed to the base class.
     */
    public RecentReadIssueInfoDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    /**
     * Same as above, but also hands the owning DaoSession to the base class.
     */
    public RecentReadIssueInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table
        // succeeds instead of failing on the duplicate name.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Java primitive fields become NOT NULL columns and String fields become nullable TEXT,
        // which is why bindValues and readEntity null-check only the strings and the key. _id as
        // INTEGER PRIMARY KEY is SQLite's rowid alias, so inserting with it unbound lets SQLite
        // pick the id.
        db.execSQL("CREATE TABLE " + constraint + "\"RECENT_READ_ISSUE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"S_ID\" INTEGER NOT NULL ," + // 2: sId
                "\"RESOURCE_TYPE\" INTEGER NOT NULL ," + // 3: resourceType
                "\"RESOURCE_ID\" INTEGER NOT NULL ," + // 4: resourceId
                "\"ISSUE_ID\" INTEGER NOT NULL ," + // 5: issueId
                "\"RESOURCE_NAME\" TEXT," + // 6: resourceName
                "\"RESOURCE_CODE\" TEXT," + // 7: resourceCode
                "\"ISSUE_YEAR\" TEXT," + // 8: issueYear
                "\"ISSUE_NO\" TEXT," + // 9: issueNo
                "\"COUNT\" INTEGER NOT NULL ," + // 10: count
                "\"START\" INTEGER NOT NULL ," + // 11: start
                "\"PRICE0\" REAL NOT NULL ," + // 12: price0
                "\"PRICE1\" REAL NOT NULL ," + // 13: price1
                "\"TOLL\" TEXT," + // 14: toll
                "\"SORT\" INTEGER NOT NULL ," + // 15: sort
                "\"ISSUE_NAME\" TEXT," + // 16: issueName
                "\"WEBP\" TEXT," + // 17: webp
                "\"HTML\" TEXT," + // 18: html
                "\"JPG\" TEXT," + // 19: jpg
                "\"TXT\" TEXT," + // 20: txt
                "\"PDF\" TEXT," + // 21: pdf
                "\"TITLE\" TEXT," + // 22: title
                "\"TEXT\" TEXT," + // 23: text
                "\"FILE\" TEXT," + // 24: file
                "\"SHOW\" INTEGER NOT NULL ," + // 25: show
                "\"OWNER\" TEXT," + // 26: owner
                "\"CATEGORY_NAME\" TEXT," + // 27: categoryName
                "\"PUBLISH\" TEXT," + // 28: publish
                "\"LISTEN\" INTEGER NOT NULL ," + // 29: listen
                "\"TAG\" TEXT," + // 30: tag
                "\"GRADE\" TEXT," + // 31: grade
                "\"PLAY\" INTEGER NOT NULL ," + // 32: play
                "\"ISSUE_COUNT\" INTEGER NOT NULL );"); // 33: issueCount
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite raise an error
        // through execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECENT_READ_ISSUE_INFO\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RecentReadIssueInfo entity) {
        // A null string field is skipped rather than bound, so clearing first is what makes it
        // store NULL. Without it, a reused statement would keep the previous entity's value in
        // that slot.
        stmt.clearBindings();

        // A null key leaves parameter 1 as NULL, so on insert SQLite assigns the next rowid; a set
        // key is bound and used as the row id.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Parameter indexes are one-based, so userId with ordinal 1 goes to index 2, and every
        // following field keeps this ordinal+1 shift.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getSId());
        // The int getters are widened to long for bindLong; readEntity narrows them back with
        // getInt.
        stmt.bindLong(4, entity.getResourceType());
        stmt.bindLong(5, entity.getResourceId());
        stmt.bindLong(6, entity.getIssueId());

        // Each nullable TEXT column follows this pattern: bind only when non-null, otherwise leave
        // the cleared slot as NULL.
        String resourceName = entity.getResourceName();
        if (resourceName != null) {
            stmt.bindString(7, resourceName);
        }

        String resourceCode = entity.getResourceCode();
        if (resourceCode != null) {
            stmt.bindString(8, resourceCode);
        }

        String issueYear = entity.getIssueYear();
        if (issueYear != null) {
            stmt.bindString(9, issueYear);
        }

        String issueNo = entity.getIssueNo();
        if (issueNo != null) {
            stmt.bindString(10, issueNo);
        }

        stmt.bindLong(11, entity.getCount());
        stmt.bindLong(12, entity.getStart());
        // price0 and price1 take indexes 13 and 14 from ordinals 12 and 13.
        stmt.bindDouble(13, entity.getPrice0());
        stmt.bindDouble(14, entity.getPrice1());

        String toll = entity.getToll();
        if (toll != null) {
            stmt.bindString(15, toll);
        }

        stmt.bindLong(16, entity.getSort());

        String issueName = entity.getIssueName();
        if (issueName != null) {
            stmt.bindString(17, issueName);
        }

        String webp = entity.getWebp();
        if (webp != null) {
            stmt.bindString(18, webp);
        }

        String html = entity.getHtml();
        if (html != null) {
            stmt.bindString(19, html);
        }

        String jpg = entity.getJpg();
        if (jpg != null) {
            stmt.bindString(20, jpg);
        }

        String txt = entity.getTxt();
        if (txt != null) {
            stmt.bindString(21, txt);
        }

        String pdf = entity.getPdf();
        if (pdf != null) {
            stmt.bindString(22, pdf);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(23, title);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(24, text);
        }

        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(25, file);
        }
        // show is a non-null int column at ordinal 25, so it is bound unconditionally at index 26
        // between the nullable file and owner strings.
        stmt.bindLong(26, entity.getShow());

        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(27, owner);
        }

        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(28, categoryName);
        }

        String publish = entity.getPublish();
        if (publish != null) {
            stmt.bindString(29, publish);
        }
        // listen, ordinal 29, binds at index 30.
        stmt.bindLong(30, entity.getListen());

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(31, tag);
        }

        String grade = entity.getGrade();
        if (grade != null) {
            stmt.bindString(32, grade);
        }
        stmt.bindLong(33, entity.getPlay());
        // issueCount, ordinal 33, is the last parameter at index 34, matching the 34 columns in
        // createTable.
        stmt.bindLong(34, entity.getIssueCount());
    }

    /**
     * Mirrors the DatabaseStatement version above for Android's SQLiteStatement. The two bodies
     * must stay identical in index and null handling, or rows written through one path would
     * differ from the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RecentReadIssueInfo entity) {
        // Cleared for the same reason as in the other overload: unbound null strings must not
        // inherit an earlier value.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getSId());
        stmt.bindLong(4, entity.getResourceType());
        stmt.bindLong(5, entity.getResourceId());
        stmt.bindLong(6, entity.getIssueId());

        String resourceName = entity.getResourceName();
        if (resourceName != null) {
            stmt.bindString(7, resourceName);
        }

        String resourceCode = entity.getResourceCode();
        if (resourceCode != null) {
            stmt.bindString(8, resourceCode);
        }

        String issueYear = entity.getIssueYear();
        if (issueYear != null) {
            stmt.bindString(9, issueYear);
        }

        String issueNo = entity.getIssueNo();
        if (issueNo != null) {
            stmt.bindString(10, issueNo);
        }

        stmt.bindLong(11, entity.getCount());
        stmt.bindLong(12, entity.getStart());
        stmt.bindDouble(13, entity.getPrice0());
        stmt.bindDouble(14, entity.getPrice1());

        String toll = entity.getToll();
        if (toll != null) {
            stmt.bindString(15, toll);
        }

        stmt.bindLong(16, entity.getSort());

        String issueName = entity.getIssueName();
        if (issueName != null) {
            stmt.bindString(17, issueName);
        }

        String webp = entity.getWebp();
        if (webp != null) {
            stmt.bindString(18, webp);
        }

        String html = entity.getHtml();
        if (html != null) {
            stmt.bindString(19, html);
        }

        String jpg = entity.getJpg();
        if (jpg != null) {
            stmt.bindString(20, jpg);
        }

        String txt = entity.getTxt();
        if (txt != null) {
            stmt.bindString(21, txt);
        }

        String pdf = entity.getPdf();
        if (pdf != null) {
            stmt.bindString(22, pdf);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(23, title);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(24, text);
        }

        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(25, file);
        }
        stmt.bindLong(26, entity.getShow());

        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(27, owner);
        }

        String categoryName = entity.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(28, categoryName);
        }

        String publish = entity.getPublish();
        if (publish != null) {
            stmt.bindString(29, publish);
        }
        stmt.bindLong(30, entity.getListen());

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(31, tag);
        }

        String grade = entity.getGrade();
        if (grade != null) {
            stmt.bindString(32, grade);
        }
        stmt.bindLong(33, entity.getPlay());
        // As above, the final index 34 corresponds to ordinal 33.
        stmt.bindLong(34, entity.getIssueCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0. The offset lets this read an entity whose columns start part
        // way through a wider row; for example, with offset 5 the key comes from cursor column 5.
        // A NULL key yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public RecentReadIssueInfo readEntity(Cursor cursor, int offset) {
        // Arguments go to the entity constructor in ordinal order, from _id to issueCount, so the
        // constructor's parameter order must match the Properties ordinals. Only _id and the TEXT
        // columns are checked with isNull; NOT NULL columns are read directly.
        RecentReadIssueInfo entity = new RecentReadIssueInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.getLong(offset + 1), // userId
                cursor.getLong(offset + 2), // sId
                cursor.getInt(offset + 3), // resourceType
                cursor.getInt(offset + 4), // resourceId
                cursor.getInt(offset + 5), // issueId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // resourceName
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // resourceCode
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // issueYear
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // issueNo
                cursor.getInt(offset + 10), // count
                cursor.getInt(offset + 11), // start
                cursor.getDouble(offset + 12), // price0
                cursor.getDouble(offset + 13), // price1
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // toll
                cursor.getInt(offset + 15), // sort
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // issueName
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // webp
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // html
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // jpg
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // txt
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // pdf
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // title
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // text
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // file
                cursor.getInt(offset + 25), // show
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // owner
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // categoryName
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // publish
                cursor.getInt(offset + 29), // listen
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // tag
                cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // grade
                cursor.getInt(offset + 32), // play
                cursor.getInt(offset + 33) // issueCount
        );
        // Returns a new entity filled from the current cursor row; the cursor is not moved here.
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, RecentReadIssueInfo entity, int offset) {
        // Refills an existing entity in place from the same cursor columns as the constructing
        // readEntity, overwriting every field including the key.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setSId(cursor.getLong(offset + 2));
        entity.setResourceType(cursor.getInt(offset + 3));
        entity.setResourceId(cursor.getInt(offset + 4));
        entity.setIssueId(cursor.getInt(offset + 5));
        entity.setResourceName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setResourceCode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIssueYear(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIssueNo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCount(cursor.getInt(offset + 10));
        entity.setStart(cursor.getInt(offset + 11));
        entity.setPrice0(cursor.getDouble(offset + 12));
        entity.setPrice1(cursor.getDouble(offset + 13));
        entity.setToll(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSort(cursor.getInt(offset + 15));
        entity.setIssueName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setWebp(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setHtml(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setJpg(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setTxt(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPdf(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setTitle(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setText(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setFile(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setShow(cursor.getInt(offset + 25));
        entity.setOwner(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setCategoryName(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setPublish(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setListen(cursor.getInt(offset + 29));
        entity.setTag(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setGrade(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setPlay(cursor.getInt(offset + 32));
        entity.setIssueCount(cursor.getInt(offset + 33));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(RecentReadIssueInfo entity, long rowId) {
        // Copies the rowid returned by the insert into the entity. After this, hasKey is true and
        // later updates or deletes can locate the row by _id.
        entity.set_id(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(RecentReadIssueInfo entity) {
        // A null entity yields a null key instead of throwing.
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
    public boolean hasKey(RecentReadIssueInfo entity) {
        // True once the entity has an _id, either set by the caller or written back by
        // updateKeyAfterInsert.
        return entity.get_id() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Always true; the entity exposes setters for every column, so its key and fields can be
        // written after construction, as updateKeyAfterInsert and the three-argument readEntity
        // do.
        return true;
    }

}
