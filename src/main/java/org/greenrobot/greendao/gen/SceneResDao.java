/*
 * Maps SceneRes objects to rows of the SCENE_RES table and back, across 22 columns: text fields
 * for the name, description and URLs, integer width, height and head values, a REAL rotation, an
 * optional file size and local path, counters and integer codes. Properties assigns each column an
 * ordinal, and every method follows it: createTable declares columns in ordinal order, bindValues
 * binds ordinal n to parameter n + 1, and the readers take ordinal n from cursor column offset +
 * n. The nullable id is the key and receives SQLite's row id after an insert.
 */
package org.greenrobot.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import west.db.entity.SceneRes;

/** DAO for table "SCENE_RES". */
public class SceneResDao extends AbstractDao<SceneRes, Long> {

    public static final String TABLENAME = "SCENE_RES";

    /** Properties of entity SceneRes. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 and the only key; as _id INTEGER PRIMARY KEY it is the SQLite row id, so
         * inserting with a null id makes SQLite choose one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property IconUrl = new Property(2, String.class, "iconUrl", false, "ICON_URL");
        public final static Property DownloadUrl = new Property(3, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property PreviewUrl = new Property(4, String.class, "previewUrl", false, "PREVIEW_URL");
        public final static Property CoverImageUrl = new Property(5, String.class, "coverImageUrl", false, "COVER_IMAGE_URL");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        /**
         * From width on, the int and float properties are NOT NULL columns. The exceptions are
         * fileSize and updatedAt, which are boxed Long and may be NULL, as may every String.
         */
        public final static Property Width = new Property(7, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(8, int.class, "height", false, "HEIGHT");
        public final static Property HeadCenterX = new Property(9, int.class, "headCenterX", false, "HEAD_CENTER_X");
        public final static Property HeadCenterY = new Property(10, int.class, "headCenterY", false, "HEAD_CENTER_Y");
        public final static Property HeadWidth = new Property(11, int.class, "headWidth", false, "HEAD_WIDTH");
        public final static Property HeadHeight = new Property(12, int.class, "headHeight", false, "HEAD_HEIGHT");
        /**
         * It is a float in Java and REAL in SQLite. It is bound with bindDouble and read back with
         * getFloat, so the value widens to double on the way in and narrows on the way out. That
         * gives back the same float, since every float is exactly representable as a double.
         */
        public final static Property HeadRotateDegree = new Property(13, float.class, "headRotateDegree", false, "HEAD_ROTATE_DEGREE");
        /**
         * Boxed: a null size is stored as NULL and read back as null, not 0.
         */
        public final static Property FileSize = new Property(14, Long.class, "fileSize", false, "FILE_SIZE");
        public final static Property LocalPath = new Property(15, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property LikeCnt = new Property(16, int.class, "likeCnt", false, "LIKE_CNT");
        public final static Property DislikeCnt = new Property(17, int.class, "dislikeCnt", false, "DISLIKE_CNT");
        public final static Property Position = new Property(18, int.class, "position", false, "POSITION");
        public final static Property Flag = new Property(19, int.class, "flag", false, "FLAG");
        public final static Property UpdatedAt = new Property(20, Long.class, "updatedAt", false, "UPDATED_AT");
        public final static Property Type = new Property(21, int.class, "type", false, "TYPE");
    }

    public SceneResDao(DaoConfig config) {
        super(config);
    }

    public SceneResDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists false, as DaoMaster.OpenHelper.onCreate passes it, makes the statement fail
        // when SCENE_RES already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SCENE_RES\" (" +
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ICON_URL\" TEXT," + // 2: iconUrl
                "\"DOWNLOAD_URL\" TEXT," + // 3: downloadUrl
                "\"PREVIEW_URL\" TEXT," + // 4: previewUrl
                "\"COVER_IMAGE_URL\" TEXT," + // 5: coverImageUrl
                "\"DESCRIPTION\" TEXT," + // 6: description
                "\"WIDTH\" INTEGER NOT NULL," + // 7: width
                "\"HEIGHT\" INTEGER NOT NULL," + // 8: height
                "\"HEAD_CENTER_X\" INTEGER NOT NULL," + // 9: headCenterX
                "\"HEAD_CENTER_Y\" INTEGER NOT NULL," + // 10: headCenterY
                "\"HEAD_WIDTH\" INTEGER NOT NULL," + // 11: headWidth
                "\"HEAD_HEIGHT\" INTEGER NOT NULL," + // 12: headHeight
                "\"HEAD_ROTATE_DEGREE\" REAL NOT NULL," + // 13: headRotateDegree
                "\"FILE_SIZE\" INTEGER," + // 14: fileSize
                "\"LOCAL_PATH\" TEXT," + // 15: localPath
                "\"LIKE_CNT\" INTEGER NOT NULL," + // 16: likeCnt
                "\"DISLIKE_CNT\" INTEGER NOT NULL," + // 17: dislikeCnt
                "\"POSITION\" INTEGER NOT NULL," + // 18: position
                "\"FLAG\" INTEGER NOT NULL," + // 19: flag
                "\"UPDATED_AT\" INTEGER," + // 20: updatedAt
                "\"TYPE\" INTEGER NOT NULL);"); // 21: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCENE_RES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SceneRes entity) {
        // The statement is reused between entities, and each null field below is skipped rather
        // than bound, so clearing is what makes that parameter NULL instead of the last entity's
        // value. For example, a scene with no localPath bound after one with a path would
        // otherwise keep the old path in parameter 16.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter index is ordinal + 1: id at ordinal 0 is parameter 1, and type at ordinal
            // 21 is parameter 22. An unbound id inserts NULL and SQLite assigns the row id.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(3, iconUrl);
        }

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(4, downloadUrl);
        }

        String previewUrl = entity.getPreviewUrl();
        if (previewUrl != null) {
            stmt.bindString(5, previewUrl);
        }

        String coverImageUrl = entity.getCoverImageUrl();
        if (coverImageUrl != null) {
            stmt.bindString(6, coverImageUrl);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
        // The seven values for ordinals 7 to 13 are primitives and are always bound, matching
        // their NOT NULL columns; width is parameter 8 because its ordinal is 7.
        stmt.bindLong(8, entity.getWidth());
        stmt.bindLong(9, entity.getHeight());
        stmt.bindLong(10, entity.getHeadCenterX());
        stmt.bindLong(11, entity.getHeadCenterY());
        stmt.bindLong(12, entity.getHeadWidth());
        stmt.bindLong(13, entity.getHeadHeight());
        // bindDouble receives the float widened to double, stored in the REAL column.
        stmt.bindDouble(14, entity.getHeadRotateDegree());

        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            // fileSize and updatedAt are bound only when present; a zero size is still bound as 0
            // and so differs from a missing one.
            stmt.bindLong(15, fileSize);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(16, localPath);
        }
        // likeCnt, dislikeCnt, position and flag, ordinals 16 to 19, bind as parameters 17 to 20.
        stmt.bindLong(17, entity.getLikeCnt());
        stmt.bindLong(18, entity.getDislikeCnt());
        stmt.bindLong(19, entity.getPosition());
        stmt.bindLong(20, entity.getFlag());

        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(21, updatedAt);
        }
        // type is the last column and parameter 22. Adding a column means extending this method,
        // its twin below, createTable, Properties and both readers with the same ordinal.
        stmt.bindLong(22, entity.getType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SceneRes entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(3, iconUrl);
        }

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(4, downloadUrl);
        }

        String previewUrl = entity.getPreviewUrl();
        if (previewUrl != null) {
            stmt.bindString(5, previewUrl);
        }

        String coverImageUrl = entity.getCoverImageUrl();
        if (coverImageUrl != null) {
            stmt.bindString(6, coverImageUrl);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
        stmt.bindLong(8, entity.getWidth());
        stmt.bindLong(9, entity.getHeight());
        stmt.bindLong(10, entity.getHeadCenterX());
        stmt.bindLong(11, entity.getHeadCenterY());
        stmt.bindLong(12, entity.getHeadWidth());
        stmt.bindLong(13, entity.getHeadHeight());
        stmt.bindDouble(14, entity.getHeadRotateDegree());

        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(15, fileSize);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(16, localPath);
        }
        stmt.bindLong(17, entity.getLikeCnt());
        stmt.bindLong(18, entity.getDislikeCnt());
        stmt.bindLong(19, entity.getPosition());
        stmt.bindLong(20, entity.getFlag());

        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(21, updatedAt);
        }
        stmt.bindLong(22, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns; with offset 3, _id comes from
        // cursor column 3 and type from column 24.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SceneRes readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order, 22 in all; nullable columns go through isNull, and the
        // NOT NULL ones are read directly with getInt or getFloat.
        return new SceneRes(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // iconUrl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // downloadUrl
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // previewUrl
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // coverImageUrl
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
                cursor.getInt(offset + 7), // width
                cursor.getInt(offset + 8), // height
                cursor.getInt(offset + 9), // headCenterX
                cursor.getInt(offset + 10), // headCenterY
                cursor.getInt(offset + 11), // headWidth
                cursor.getInt(offset + 12), // headHeight
                cursor.getFloat(offset + 13), // headRotateDegree
                cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // fileSize
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // localPath
                cursor.getInt(offset + 16), // likeCnt
                cursor.getInt(offset + 17), // dislikeCnt
                cursor.getInt(offset + 18), // position
                cursor.getInt(offset + 19), // flag
                cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // updatedAt
                cursor.getInt(offset + 21) // type
        );
    }

    /** The entity has no setters for description and flag; the other columns are read again. */
    @Override
    public void readEntity(Cursor cursor, SceneRes entity, int offset) {
        // Offsets 6 and 19 are skipped, so description and flag keep whatever the entity held
        // before the refresh, while every other field, including id, is overwritten from the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIconUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDownloadUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPreviewUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoverImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWidth(cursor.getInt(offset + 7));
        entity.setHeight(cursor.getInt(offset + 8));
        entity.setHeadCenterX(cursor.getInt(offset + 9));
        entity.setHeadCenterY(cursor.getInt(offset + 10));
        entity.setHeadWidth(cursor.getInt(offset + 11));
        entity.setHeadHeight(cursor.getInt(offset + 12));
        entity.setHeadRotateDegree(cursor.getFloat(offset + 13));
        entity.setFileSize(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setLocalPath(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLikeCnt(cursor.getInt(offset + 16));
        entity.setDislikeCnt(cursor.getInt(offset + 17));
        entity.setPosition(cursor.getInt(offset + 18));
        // updatedAt stays null when the column is NULL rather than becoming 0.
        entity.setUpdatedAt(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setType(cursor.getInt(offset + 21));
    }

    @Override
    protected final Long updateKeyAfterInsert(SceneRes entity, long rowId) {
        // rowId is the id SQLite gave the inserted row; writing it into the entity makes hasKey
        // true and getKey return it from then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SceneRes entity) {
        // Null-tolerant, unlike hasKey, which dereferences the entity and requires a non-null one.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SceneRes entity) {
        // Only null is checked, so a SceneRes with id 0 still counts as having a key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities can be changed in place, as the three-argument
        // readEntity and updateKeyAfterInsert do.
        return true;
    }
}
