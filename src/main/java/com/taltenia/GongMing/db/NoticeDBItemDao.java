/*
 * Maps NoticeDBItem objects to rows of the NOTICE_DBITEM table through greenDAO's AbstractDao.
 * Each row holds an integer primary key DBID and a TEXT column JSON. The column order is the same
 * in three places: Properties (0 and 1), the cursor offsets read in readEntity, and the 1-based
 * bind positions 1 and 2 in bindValues. An entity inserted with a null dbid binds no key, so
 * SQLite assigns the rowid, and updateKeyAfterInsert copies it back onto the entity.
 */
package com.taltenia.GongMing.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.taltenia.GongMing.Beans.NoticeDBItem;

/**
 * DAO for table "NOTICE_DBITEM"：通知缓存。
 */
public class NoticeDBItemDao extends AbstractDao<NoticeDBItem, Long> {

    /**
     * createTable and dropTable write this name out themselves, so renaming the table means
     * changing all three places.
     */
    public static final String TABLENAME = "NOTICE_DBITEM";

    /**
     * Properties of entity NoticeDBItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property index 0 is the primary key, stored in column DBID. Its index must match the
         * offset + 0 reads below.
         */
        public final static Property Dbid = new Property(0, Long.class, "dbid", true, "DBID");
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
    }


    public NoticeDBItemDao(DaoConfig config) {
        super(config);
    }

    public NoticeDBItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, running this on a database that already has the table is not an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTICE_DBITEM\" (" + // 0: dbid
                "\"DBID\" INTEGER PRIMARY KEY ," + // 1: json
                "\"JSON\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTICE_DBITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoticeDBItem entity) {
        // The statement may be reused for several entities, so old bindings are cleared first. A
        // position left unbound is NULL in SQLite, which is how a null field is stored.
        stmt.clearBindings();

        Long dbid = entity.getDbid();
        // A null dbid leaves position 1 NULL. For an INTEGER PRIMARY KEY column, an insert then
        // takes a new rowid.
        if (dbid != null) {
            stmt.bindLong(1, dbid);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(2, json);
        }
    }

    /**
     * Same bindings for the plain Android statement type. Keep it in step with the
     * DatabaseStatement version above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NoticeDBItem entity) {
        stmt.clearBindings();

        Long dbid = entity.getDbid();
        if (dbid != null) {
            stmt.bindLong(1, dbid);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(2, json);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the key is read from
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NoticeDBItem readEntity(Cursor cursor, int offset) {
        NoticeDBItem entity = new NoticeDBItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dbid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // json
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NoticeDBItem entity, int offset) {
        // Refills an existing entity in place instead of building a new one. A NULL column becomes
        // null.
        entity.setDbid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected final Long updateKeyAfterInsert(NoticeDBItem entity, long rowId) {
        // The rowid SQLite returned becomes the key; for example, an insert that got rowid 5
        // leaves the entity with dbid 5.
        entity.setDbid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NoticeDBItem entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getDbid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoticeDBItem entity) {
        // Only a null dbid counts as no key; a dbid of 0 is still a key.
        return entity.getDbid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
