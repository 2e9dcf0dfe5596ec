/*
 * Caches feed entries as JSON text in FEEDS_DBITEM, keyed by feedid. The greenDAO base class calls
 * bindValues to write an object into a reused statement. It calls readKey and readEntity to read
 * an object back from a cursor starting at a column offset, and updateKeyAfterInsert to copy the
 * stored row id into the object.
 */
package com.taltenia.GongMing.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.taltenia.GongMing.Beans.FeedsDBItem;

/**
 * DAO for table "FEEDS_DBITEM"：Feeds 缓存。
 */
public class FeedsDBItemDao extends AbstractDao<FeedsDBItem, Long> {

    public static final String TABLENAME = "FEEDS_DBITEM";

    /**
     * Properties of entity FeedsDBItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Feedid = new Property(0, Long.class, "feedid", true, "FEEDID");
        /**
         * JSON holds a whole item as text; this layer stores and returns it without parsing.
         */
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
    }


    public FeedsDBItemDao(DaoConfig config) {
        super(config);
    }

    public FeedsDBItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FEEDID is INTEGER PRIMARY KEY and so the rowid. Inserting with feedid null lets SQLite
        // choose the id, while a given id is stored as it is.
        db.execSQL("CREATE TABLE " + constraint + "\"FEEDS_DBITEM\" (" + // 0: feedid
                "\"FEEDID\" INTEGER PRIMARY KEY ," + // 1: json
                "\"JSON\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FEEDS_DBITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FeedsDBItem entity) {
        // Clearing leaves unset parameters NULL, so a null json is stored as NULL instead of the
        // previous item's text.
        stmt.clearBindings();

        Long feedid = entity.getFeedid();
        if (feedid != null) {
            stmt.bindLong(1, feedid);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(2, json);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FeedsDBItem entity) {
        stmt.clearBindings();

        Long feedid = entity.getFeedid();
        if (feedid != null) {
            stmt.bindLong(1, feedid);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(2, json);
        }
    }

    /**
     * offset is where this table's columns start in the cursor, 0 for a plain query on this table.
     * A NULL key reads as null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FeedsDBItem readEntity(Cursor cursor, int offset) {
        FeedsDBItem entity = new FeedsDBItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // feedid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // json
        );
        return entity;
    }

    /**
     * Refreshes an existing object with the row's values instead of allocating a new one.
     */
    @Override
    public void readEntity(Cursor cursor, FeedsDBItem entity, int offset) {
        entity.setFeedid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    /**
     * rowId is the FEEDID value, whether SQLite chose it or the object supplied it.
     */
    @Override
    protected final Long updateKeyAfterInsert(FeedsDBItem entity, long rowId) {
        entity.setFeedid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FeedsDBItem entity) {
        if(entity != null) {
            return entity.getFeedid();
        } else {
            return null;
        }
    }

    /**
     * A null feedid marks an item that has not been stored.
     */
    @Override
    public boolean hasKey(FeedsDBItem entity) {
        return entity.getFeedid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
