/*
 * Maps PostEntity objects to rows of the POST_ENTITY table and back. Properties gives each column
 * its ordinal, and every other method follows that ordinal: createTable lists columns in ordinal
 * order, bindValues binds ordinal n to statement parameter n + 1, and the readers take ordinal n
 * from cursor column offset + n. The primary key is the nullable id in _id. After an insert, the
 * row id SQLite assigned is written back into the entity.
 */
package org.greenrobot.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import west.db.entity.PostEntity;

/** DAO for table "POST_ENTITY". */
public class PostEntityDao extends AbstractDao<PostEntity, Long> {

    public static final String TABLENAME = "POST_ENTITY";

    /** Properties of entity PostEntity. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 and the only key column; _id INTEGER PRIMARY KEY makes it the SQLite row id,
         * so a row inserted with no id receives a new one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ImageUrl = new Property(1, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property ImageThumbUrl = new Property(2, String.class, "imageThumbUrl", false, "IMAGE_THUMB_URL");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        /**
         * The primitive properties (start, end, sort order, status, type) are the NOT NULL
         * columns; the boxed and String ones may hold NULL.
         */
        public final static Property StartTime = new Property(4, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(5, long.class, "endTime", false, "END_TIME");
        public final static Property SortOrder = new Property(6, long.class, "sortOrder", false, "SORT_ORDER");
        public final static Property ShareLink = new Property(7, String.class, "shareLink", false, "SHARE_LINK");
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property Type = new Property(9, int.class, "type", false, "TYPE");
        public final static Property CreatedAt = new Property(10, Long.class, "createdAt", false, "CREATED_AT");
    }

    public PostEntityDao(DaoConfig config) {
        super(config);
    }

    public PostEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, as DaoMaster.OpenHelper.onCreate passes it, the statement fails
        // if POST_ENTITY already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"POST_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"IMAGE_URL\" TEXT," + // 1: imageUrl
                "\"IMAGE_THUMB_URL\" TEXT," + // 2: imageThumbUrl
                "\"CONTENT\" TEXT," + // 3: content
                "\"START_TIME\" INTEGER NOT NULL," + // 4: startTime
                "\"END_TIME\" INTEGER NOT NULL," + // 5: endTime
                "\"SORT_ORDER\" INTEGER NOT NULL," + // 6: sortOrder
                "\"SHARE_LINK\" TEXT," + // 7: shareLink
                "\"STATUS\" INTEGER NOT NULL," + // 8: status
                "\"TYPE\" INTEGER NOT NULL," + // 9: type
                "\"CREATED_AT\" INTEGER);"); // 10: createdAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POST_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PostEntity entity) {
        // Clearing first matters because the statement is reused and a null field skips its bind;
        // only a cleared parameter is sent as NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameters are 1-based and ordinals 0-based: id is ordinal 0 and parameter 1,
            // shareLink is ordinal 7 and parameter 8. Leaving id unbound inserts NULL, so SQLite
            // picks the row id.
            stmt.bindLong(1, id);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(2, imageUrl);
        }

        String imageThumbUrl = entity.getImageThumbUrl();
        if (imageThumbUrl != null) {
            stmt.bindString(3, imageThumbUrl);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        // startTime, endTime and sortOrder are primitives, so they are always bound, matching
        // their NOT NULL columns.
        stmt.bindLong(5, entity.getStartTime());
        stmt.bindLong(6, entity.getEndTime());
        stmt.bindLong(7, entity.getSortOrder());

        String shareLink = entity.getShareLink();
        if (shareLink != null) {
            stmt.bindString(8, shareLink);
        }
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getType());

        Long createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(11, createdAt);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PostEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(2, imageUrl);
        }

        String imageThumbUrl = entity.getImageThumbUrl();
        if (imageThumbUrl != null) {
            stmt.bindString(3, imageThumbUrl);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindLong(5, entity.getStartTime());
        stmt.bindLong(6, entity.getEndTime());
        stmt.bindLong(7, entity.getSortOrder());

        String shareLink = entity.getShareLink();
        if (shareLink != null) {
            stmt.bindString(8, shareLink);
        }
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getType());

        Long createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(11, createdAt);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column offset + 0; with an offset of 5, for instance, the key is cursor column 5
        // and the remaining ten columns follow at 6 to 15.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PostEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order, and the columns declared NOT NULL are read without an
        // isNull check.
        return new PostEntity(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imageUrl
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imageThumbUrl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
                cursor.getLong(offset + 4), // startTime
                cursor.getLong(offset + 5), // endTime
                cursor.getLong(offset + 6), // sortOrder
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // shareLink
                cursor.getInt(offset + 8), // status
                cursor.getInt(offset + 9), // type
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // createdAt
        );
    }

    /** The entity has no setters for start time, end time and sort order; the other columns are read again. */
    @Override
    public void readEntity(Cursor cursor, PostEntity entity, int offset) {
        // Ordinals 4 to 6 are skipped, so those fields keep the values the entity already holds;
        // that is why the offsets jump from 3 to 7.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImageUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImageThumbUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShareLink(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setType(cursor.getInt(offset + 9));
        entity.setCreatedAt(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(PostEntity entity, long rowId) {
        // rowId is the value SQLite assigned on insert; storing it in the entity makes later
        // getKey and hasKey calls see the new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PostEntity entity) {
        // A null entity gives a null key here, whereas hasKey below dereferences the entity and so
        // requires a non-null argument.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PostEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports that existing entities may be changed in place, which the three-argument
        // readEntity and updateKeyAfterInsert above do.
        return true;
    }
}
