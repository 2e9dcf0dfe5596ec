/*
 * Maps AccountManager entities to a three-column table through greenDAO. bindValues writes an
 * entity into statement slots 1 to 3 for inserts and updates. readKey and readEntity rebuild
 * values from cursor columns that start at a given offset. The numeric dbid column is the primary
 * key and the entity's key.
 */
package com.taltenia.GongMing.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.taltenia.GongMing.Beans.AccountManager;

/**
 * DAO for table "ACCOUNT_MANAGER"：登录账号（单行，主键为数字 uid）。
 */
public class AccountManagerDao extends AbstractDao<AccountManager, Long> {

    public static final String TABLENAME = "ACCOUNT_MANAGER";

    /**
     * Properties of entity AccountManager.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The property ordinals match the column order in createTable, the bind slots and the
         * cursor offsets; all four must change together.
         */
        public final static Property Dbid = new Property(0, long.class, "dbid", true, "DBID");
        public final static Property Userjson = new Property(1, String.class, "userjson", false, "USERJSON");
        public final static Property Bookjson = new Property(2, String.class, "bookjson", false, "BOOKJSON");
    }


    public AccountManagerDao(DaoConfig config) {
        super(config);
    }

    public AccountManagerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column is SQLite's rowid alias, so DBID is the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT_MANAGER\" (" + // 0: dbid
                "\"DBID\" INTEGER PRIMARY KEY NOT NULL," + // 1: userjson
                "\"USERJSON\" TEXT," + // 2: bookjson
                "\"BOOKJSON\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT_MANAGER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AccountManager entity) {
        // Bindings are cleared first so that a reused statement does not keep a previous entity's
        // text. A null field stays unbound and is stored as NULL.
        stmt.clearBindings();
        // dbid is a primitive long that is always bound, so the entity's own id becomes the row
        // key instead of one chosen by SQLite.
        stmt.bindLong(1, entity.getDbid());

        String userjson = entity.getUserjson();
        if (userjson != null) {
            stmt.bindString(2, userjson);
        }

        String bookjson = entity.getBookjson();
        if (bookjson != null) {
            stmt.bindString(3, bookjson);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AccountManager entity) {
        stmt.clearBindings();
        // Same binding as above, for the platform statement type.
        stmt.bindLong(1, entity.getDbid());

        String userjson = entity.getUserjson();
        if (userjson != null) {
            stmt.bindString(2, userjson);
        }

        String bookjson = entity.getBookjson();
        if (bookjson != null) {
            stmt.bindString(3, bookjson);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets these columns be read from a wider row, such as one from a join.
        return cursor.getLong(offset + 0);
    }

    @Override
    public AccountManager readEntity(Cursor cursor, int offset) {
        AccountManager entity = new AccountManager( //
            cursor.getLong(offset + 0), // dbid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userjson
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // bookjson
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AccountManager entity, int offset) {
        // Refreshes an existing instance in place instead of allocating a new one.
        entity.setDbid(cursor.getLong(offset + 0));
        entity.setUserjson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBookjson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(AccountManager entity, long rowId) {
        // After an insert, the new rowid is copied into the entity; for this table it equals DBID.
        entity.setDbid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AccountManager entity) {
        if(entity != null) {
            return entity.getDbid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AccountManager entity) {
        // Any call throws; with a primitive long key, there is no missing-key state to report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Existing rows of this entity may be updated, not only inserted or deleted.
        return true;
    }

}
