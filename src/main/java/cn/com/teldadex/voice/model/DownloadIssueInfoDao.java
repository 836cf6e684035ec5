/*
 * Maps DownloadIssueInfo objects to and from the 34-column DOWNLOAD_ISSUE_INFO SQLite table for
 * greenDAO's AbstractDao. Writes go through the two bindValues overloads, which fill an insert or
 * update statement in a fixed column order. Reads go through readKey and the two readEntity
 * methods, which pull the same columns back from a cursor starting at a given offset. The schema
 * in createTable, the bind indices, the cursor offsets and the Properties ordinals all follow one
 * column order, so a column added or moved must be changed in all of them together. The _id column
 * is the Long key, taken from the SQLite row id after an insert.
 */
package cn.com.teldadex.voice.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * The entity is DownloadIssueInfo and its key is a nullable Long, which stays null until the row
 * has been inserted.
 */
public class DownloadIssueInfoDao
        extends AbstractDao<DownloadIssueInfo, Long> {
    /**
     * Table name without the quotes used in the SQL below; createTable and dropTable write the
     * quoted name out themselves rather than reading this constant.
     */
    public static final String TABLENAME = "DOWNLOAD_ISSUE_INFO";

    /**
     * Constructor that takes only the table config; the overload below also attaches the
     * DaoSession.
     */
    public DownloadIssueInfoDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public DownloadIssueInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Runs CREATE TABLE. With ifNotExists true, IF NOT EXISTS makes the call a no-op on an
     * existing table; with false, SQLite fails if the table is already there. Fields backed by
     * primitives are NOT NULL columns and String fields are nullable TEXT, which matches the null
     * checks in bindValues and readEntity.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the row id and assigns one when an
        // insert leaves it unbound; updateKeyAfterInsert copies that value back.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                + "\"DOWNLOAD_ISSUE_INFO\" (\"_id\" INTEGER PRIMARY KEY ,\"USER_ID\" INTEGER NOT NULL ,\"S_ID\" INTEGER NOT NULL ,\"RESOURCE_TYPE\" INTEGER NOT NULL ,\"RESOURCE_ID\" INTEGER NOT NULL ,\"ISSUE_ID\" INTEGER NOT NULL ,\"RESOURCE_NAME\" TEXT,\"RESOURCE_CODE\" TEXT,\"ISSUE_YEAR\" TEXT,\"ISSUE_NO\" TEXT,\"COUNT\" INTEGER NOT NULL ,\"START\" INTEGER NOT NULL ,\"PRICE0\" REAL NOT NULL ,\"PRICE1\" REAL NOT NULL ,\"TOLL\" TEXT,\"SORT\" INTEGER NOT NULL ,\"ISSUE_NAME\" TEXT,\"WEBP\" TEXT,\"HTML\" TEXT,\"JPG\" TEXT,\"TXT\" TEXT,\"PDF\" TEXT,\"TITLE\" TEXT,\"TEXT\" TEXT,\"FILE\" TEXT,\"SHOW\" INTEGER NOT NULL ,\"OWNER\" TEXT,\"CATEGORY_NAME\" TEXT,\"PUBLISH\" TEXT,\"LISTEN\" INTEGER NOT NULL ,\"TAG\" TEXT,\"GRADE\" TEXT,\"PLAY\" INTEGER NOT NULL ,\"ISSUE_COUNT\" INTEGER NOT NULL );");
    }

    /**
     * Drops the table with all its rows; with ifExists false, SQLite raises an error when the
     * table is missing.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        db.execSQL(new StringBuilder().append("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("\"DOWNLOAD_ISSUE_INFO\"")
                .toString());
    }

    /**
     * Fills a prepared statement from the entity using 1-based bind indices in CREATE TABLE column
     * order. Bind index N here is cursor offset N-1 in readEntity and Property ordinal N-1, so for
     * example ISSUE_COUNT is bind 34, offset 33 and ordinal 33.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadIssueInfo info) {
        // The statement is reused across entities, so old bindings are cleared first. Without
        // this, a field skipped because it is null would keep the previous entity's value instead
        // of becoming NULL.
        stmt.clearBindings();
        Long id = info.get_id();
        // A null id leaves parameter 1 unbound, and therefore NULL, so an insert lets SQLite
        // choose the row id.
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }
        stmt.bindLong(2, info.getUserId());
        stmt.bindLong(3, info.getSId());
        stmt.bindLong(4, info.getResourceType());
        stmt.bindLong(5, info.getResourceId());
        stmt.bindLong(6, info.getIssueId());
        // Null strings are skipped rather than bound, which leaves the parameter NULL after
        // clearBindings; every TEXT column accepts that.
        String resourceName = info.getResourceName();
        if (resourceName != null) {
            stmt.bindString(7, resourceName);
        }
        String resourceCode = info.getResourceCode();
        if (resourceCode != null) {
            stmt.bindString(8, resourceCode);
        }
        String issueYear = info.getIssueYear();
        if (issueYear != null) {
            stmt.bindString(9, issueYear);
        }
        String issueNo = info.getIssueNo();
        if (issueNo != null) {
            stmt.bindString(10, issueNo);
        }
        stmt.bindLong(11, info.getCount());
        stmt.bindLong(12, info.getStart());
        // The two prices are bound as doubles into the REAL columns PRICE0 and PRICE1.
        stmt.bindDouble(13, info.getPrice0());
        stmt.bindDouble(14, info.getPrice1());
        String toll = info.getToll();
        if (toll != null) {
            stmt.bindString(15, toll);
        }
        stmt.bindLong(16, info.getSort());
        String issueName = info.getIssueName();
        if (issueName != null) {
            stmt.bindString(17, issueName);
        }
        String webp = info.getWebp();
        if (webp != null) {
            stmt.bindString(18, webp);
        }
        String html = info.getHtml();
        if (html != null) {
            stmt.bindString(19, html);
        }
        String jpg = info.getJpg();
        if (jpg != null) {
            stmt.bindString(20, jpg);
        }
        String txt = info.getTxt();
        if (txt != null) {
            stmt.bindString(21, txt);
        }
        String pdf = info.getPdf();
        if (pdf != null) {
            stmt.bindString(22, pdf);
        }
        String title = info.getTitle();
        if (title != null) {
            stmt.bindString(23, title);
        }
        String text = info.getText();
        if (text != null) {
            stmt.bindString(24, text);
        }
        String file = info.getFile();
        if (file != null) {
            stmt.bindString(25, file);
        }
        // show, listen and play are ints that bindLong takes widened to long; they map to NOT NULL
        // INTEGER columns.
        stmt.bindLong(26, info.getShow());
        String owner = info.getOwner();
        if (owner != null) {
            stmt.bindString(27, owner);
        }
        String categoryName = info.getCategoryName();
        if (categoryName != null) {
            stmt.bindString(28, categoryName);
        }
        String publish = info.getPublish();
        if (publish != null) {
            stmt.bindString(29, publish);
        }
        stmt.bindLong(30, info.getListen());
        String tag = info.getTag();
        if (tag != null) {
            stmt.bindString(31, tag);
        }
        String grade = info.getGrade();
        if (grade != null) {
            stmt.bindString(32, grade);
        }
        stmt.bindLong(33, info.getPlay());
        stmt.bindLong(34, info.getIssueCount());
    }

    /**
     * Gives the same bindings as the DatabaseStatement overload, but for a raw Android
     * SQLiteStatement; the two must stay in step column for column.
     */
    @Override
    protected final void bindValues(SQLiteStatement statement, DownloadIssueInfo info) {
        statement.clearBindings();
        Long id = info.get_id();
        if (id != null) {
            statement.bindLong(1, id);
        }
        statement.bindLong(2, info.getUserId());
        statement.bindLong(3, info.getSId());
        statement.bindLong(4, info.getResourceType());
        statement.bindLong(5, info.getResourceId());
        statement.bindLong(6, info.getIssueId());
        String resourceName = info.getResourceName();
        if (resourceName != null) {
            statement.bindString(7, resourceName);
        }
        String resourceCode = info.getResourceCode();
        if (resourceCode != null) {
            statement.bindString(8, resourceCode);
        }
        String issueYear = info.getIssueYear();
        if (issueYear != null) {
            statement.bindString(9, issueYear);
        }
        String issueNo = info.getIssueNo();
        if (issueNo != null) {
            statement.bindString(10, issueNo);
        }
        statement.bindLong(11, info.getCount());
        statement.bindLong(12, info.getStart());
        statement.bindDouble(13, info.getPrice0());
        statement.bindDouble(14, info.getPrice1());
        String toll = info.getToll();
        if (toll != null) {
            statement.bindString(15, toll);
        }
        statement.bindLong(16, info.getSort());
        String issueName = info.getIssueName();
        if (issueName != null) {
            statement.bindString(17, issueName);
        }
        String webp = info.getWebp();
        if (webp != null) {
            statement.bindString(18, webp);
        }
        String html = info.getHtml();
        if (html != null) {
            statement.bindString(19, html);
        }
        String jpg = info.getJpg();
        if (jpg != null) {
            statement.bindString(20, jpg);
        }
        String txt = info.getTxt();
        if (txt != null) {
            statement.bindString(21, txt);
        }
        String pdf = info.getPdf();
        if (pdf != null) {
            statement.bindString(22, pdf);
        }
        String title = info.getTitle();
        if (title != null) {
            statement.bindString(23, title);
        }
        String text = info.getText();
        if (text != null) {
            statement.bindString(24, text);
        }
        String file = info.getFile();
        if (file != null) {
            statement.bindString(25, file);
        }
        statement.bindLong(26, info.getShow());
        String owner = info.getOwner();
        if (owner != null) {
            statement.bindString(27, owner);
        }
        String categoryName = info.getCategoryName();
        if (categoryName != null) {
            statement.bindString(28, categoryName);
        }
        String publish = info.getPublish();
        if (publish != null) {
            statement.bindString(29, publish);
        }
        statement.bindLong(30, info.getListen());
        String tag = info.getTag();
        if (tag != null) {
            statement.bindString(31, tag);
        }
        String grade = info.getGrade();
        if (grade != null) {
            statement.bindString(32, grade);
        }
        statement.bindLong(33, info.getPlay());
        statement.bindLong(34, info.getIssueCount());
    }

    /**
     * Reads the key from the first selected column (offset + 0) and maps SQL NULL to null instead
     * of the 0 that getLong would return.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    /**
     * Builds a new entity from 34 consecutive cursor columns starting at offset, passing them to
     * the constructor in column order. For example, with offset 5, userId comes from cursor column
     * 6 and issueCount from column 38. NOT NULL columns are read directly, while each TEXT column
     * is checked with isNull first so that NULL stays null.
     */
    @Override
    public DownloadIssueInfo readEntity(Cursor cursor, int offset) {
        return new DownloadIssueInfo(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)),
                cursor.getLong(offset + 1), cursor.getLong(offset + 2), cursor.getInt(offset + 3), cursor.getInt(offset + 4),
                cursor.getInt(offset + 5), cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), cursor.getInt(offset + 10), cursor.getInt(offset + 11),
                cursor.getDouble(offset + 12), cursor.getDouble(offset + 13),
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), cursor.getInt(offset + 15),
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17),
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18),
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19),
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20),
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21),
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22),
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23),
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), cursor.getInt(offset + 25),
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26),
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27),
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), cursor.getInt(offset + 29),
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30),
                cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), cursor.getInt(offset + 32),
                cursor.getInt(offset + 33));
    }

    /**
     * Overwrites every field of an existing entity from the same cursor columns, so a reused
     * object keeps nothing from its earlier state.
     */
    @Override
    public void readEntity(Cursor cursor, DownloadIssueInfo info, int offset) {
        info.set_id(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        info.setUserId(cursor.getLong(offset + 1));
        info.setSId(cursor.getLong(offset + 2));
        info.setResourceType(cursor.getInt(offset + 3));
        info.setResourceId(cursor.getInt(offset + 4));
        info.setIssueId(cursor.getInt(offset + 5));
        info.setResourceName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        info.setResourceCode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        info.setIssueYear(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        info.setIssueNo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        info.setCount(cursor.getInt(offset + 10));
        info.setStart(cursor.getInt(offset + 11));
        info.setPrice0(cursor.getDouble(offset + 12));
        info.setPrice1(cursor.getDouble(offset + 13));
        info.setToll(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        info.setSort(cursor.getInt(offset + 15));
        info.setIssueName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        info.setWebp(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        info.setHtml(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        info.setJpg(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        info.setTxt(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        info.setPdf(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        info.setTitle(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        info.setText(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        info.setFile(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        info.setShow(cursor.getInt(offset + 25));
        info.setOwner(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        info.setCategoryName(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        info.setPublish(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        info.setListen(cursor.getInt(offset + 29));
        info.setTag(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        info.setGrade(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        info.setPlay(cursor.getInt(offset + 32));
        info.setIssueCount(cursor.getInt(offset + 33));
    }

    /**
     * Receives the SQLite row id after an insert; because _id is INTEGER PRIMARY KEY, that row id
     * is the key, so it is stored on the entity and returned.
     */
    @Override
    protected final Long updateKeyAfterInsert(DownloadIssueInfo info, long rowId) {
        info.set_id(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity as well as for one that has no id yet.
     */
    @Override
    public Long getKey(DownloadIssueInfo info) {
        return info != null ? info.get_id() : null;
    }

    /**
     * True only once the entity carries an _id, for example after updateKeyAfterInsert has set it.
     */
    @Override
    public boolean hasKey(DownloadIssueInfo info) {
        return info.get_id() != null;
    }

    /**
     * Reports that rows can be changed in place, which lets AbstractDao's update methods run on
     * this table.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Column descriptors for building queries. Each Property holds its ordinal (cursor offset, and
     * bind index minus one), Java type, field name, primary-key flag and column name.
     */
    public static class Properties {
        /**
         * Only _id has the primary-key flag, and it uses the boxed Long type so that an uninserted
         * entity can hold null.
         */
        public static final Property _id = new Property(0, Long.class, "_id", true, "_id");
        public static final Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public static final Property SId = new Property(2, long.class, "sId", false, "S_ID");
        public static final Property ResourceType = new Property(3, int.class, "resourceType", false, "RESOURCE_TYPE");
        public static final Property ResourceId = new Property(4, int.class, "resourceId", false, "RESOURCE_ID");
        public static final Property IssueId = new Property(5, int.class, "issueId", false, "ISSUE_ID");
        public static final Property ResourceName = new Property(6, String.class, "resourceName", false, "RESOURCE_NAME");
        public static final Property ResourceCode = new Property(7, String.class, "resourceCode", false, "RESOURCE_CODE");
        public static final Property IssueYear = new Property(8, String.class, "issueYear", false, "ISSUE_YEAR");
        public static final Property IssueNo = new Property(9, String.class, "issueNo", false, "ISSUE_NO");
        public static final Property Count = new Property(10, int.class, "count", false, "COUNT");
        public static final Property Start = new Property(11, int.class, "start", false, "START");
        /**
         * The price properties use double.class to match the REAL columns.
         */
        public static final Property Price0 = new Property(12, double.class, "price0", false, "PRICE0");
        public static final Property Price1 = new Property(13, double.class, "price1", false, "PRICE1");
        public static final Property Toll = new Property(14, String.class, "toll", false, "TOLL");
        public static final Property Sort = new Property(15, int.class, "sort", false, "SORT");
        public static final Property IssueName = new Property(16, String.class, "issueName", false, "ISSUE_NAME");
        public static final Property Webp = new Property(17, String.class, "webp", false, "WEBP");
        public static final Property Html = new Property(18, String.class, "html", false, "HTML");
        public static final Property Jpg = new Property(19, String.class, "jpg", false, "JPG");
        public static final Property Txt = new Property(20, String.class, "txt", false, "TXT");
        public static final Property Pdf = new Property(21, String.class, "pdf", false, "PDF");
        public static final Property Title = new Property(22, String.class, "title", false, "TITLE");
        public static final Property Text = new Property(23, String.class, "text", false, "TEXT");
        public static final Property File = new Property(24, String.class, "file", false, "FILE");
        public static final Property Show = new Property(25, int.class, "show", false, "SHOW");
        public static final Property Owner = new Property(26, String.class, "owner", false, "OWNER");
        public static final Property CategoryName = new Property(27, String.class, "categoryName", false, "CATEGORY_NAME");
        public static final Property Publish = new Property(28, String.class, "publish", false, "PUBLISH");
        public static final Property Listen = new Property(29, int.class, "listen", false, "LISTEN");
        public static final Property Tag = new Property(30, String.class, "tag", false, "TAG");
        public static final Property Grade = new Property(31, String.class, "grade", false, "GRADE");
        public static final Property Play = new Property(32, int.class, "play", false, "PLAY");
        public static final Property IssueCount = new Property(33, int.class, "issueCount", false, "ISSUE_COUNT");
    }
}
