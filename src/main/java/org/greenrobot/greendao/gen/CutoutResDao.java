/*
 * Maps CutoutRes entities to the CUTOUT_RES table for greenDAO. createTable and dropTable manage
 * the schema. On writes greenDAO calls bindValues to fill a prepared statement, and after an
 * insert updateKeyAfterInsert stores the new row id on the entity. Reads go through readKey and
 * readEntity, whose cursor offsets follow the Property ordinals, so the column order here, in the
 * SQL and in the bind indices must stay in step.
 */
package org.greenrobot.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import west.db.entity.CutoutRes;

/** DAO for table "CUTOUT_RES". */
public class CutoutResDao extends AbstractDao<CutoutRes, Long> {

    public static final String TABLENAME = "CUTOUT_RES";

    /** Properties of entity CutoutRes. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * The first argument is the ordinal: the cursor offset read back, and one less than the
         * bind index. The id lives in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property Extra = new Property(2, String.class, "extra", false, "EXTRA");
    }

    public CutoutResDao(DaoConfig config) {
        super(config);
    }

    public CutoutResDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists, instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after rows are
        // deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"CUTOUT_RES\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PATH\" TEXT," + // 1: path
                "\"EXTRA\" TEXT);"); // 2: extra
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUTOUT_RES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CutoutRes entity) {
        // Statements are reused across entities, so clearing first keeps a null field NULL instead
        // of carrying over the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, so on insert SQLite assigns the next key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(3, extra);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CutoutRes entity) {
        // Binds the same values as above for a raw SQLite statement; bind indices are 1-based, one
        // more than each Property ordinal.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(3, extra);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so the same code reads rows
        // from a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CutoutRes readEntity(Cursor cursor, int offset) {
        return new CutoutRes(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // path
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // extra
        );
    }

    /** The entity has no setters for path and extra; only its id is read again. */
    @Override
    public void readEntity(Cursor cursor, CutoutRes entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(CutoutRes entity, long rowId) {
        // Writes the key SQLite assigned back onto the entity, after which hasKey is true for it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CutoutRes entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CutoutRes entity) {
        // Unlike getKey, this does not accept a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write keys back into CutoutRes after inserts.
        return true;
    }
}
