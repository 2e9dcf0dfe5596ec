/*
 * Caches card records in MY_TEXT_CARD_DBITEM, keyed by a local numeric dbid; every other column is
 * nullable, five TEXT columns and one timestamp. Values go in through bindValues and come out
 * through the two readEntity methods, which must agree on column order and on storing the
 * timestamp as epoch milliseconds. The base class calls updateKeyAfterInsert so a new object
 * learns the dbid SQLite assigned.
 */
package com.taltenia.GongMing.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.taltenia.GongMing.Beans.MyTextCardDBItem;

/**
 * DAO for table "MY_TEXT_CARD_DBITEM"：我的卡片缓存。
 */
public class MyTextCardDBItemDao extends AbstractDao<MyTextCardDBItem, Long> {

    public static final String TABLENAME = "MY_TEXT_CARD_DBITEM";

    /**
     * Properties of entity MyTextCardDBItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Dbid, not Cardid, is the primary key. Cardid is ordinary TEXT here with no unique
         * constraint, so two rows may share a cardid, and looking rows up by it needs a query on
         * Properties.Cardid.
         */
        public final static Property Dbid = new Property(0, Long.class, "dbid", true, "DBID");
        public final static Property Cardid = new Property(1, String.class, "cardid", false, "CARDID");
        public final static Property Json = new Property(2, String.class, "json", false, "JSON");
        /**
         * The timestamp is bound as Date.getTime() milliseconds and rebuilt with new Date(long),
         * so a stored 1000 reads back as one second after the epoch.
         */
        public final static Property Cibdatetime = new Property(3, java.util.Date.class, "cibdatetime", false, "CIBDATETIME");
        public final static Property Dbbookid = new Property(4, String.class, "dbbookid", false, "DBBOOKID");
        public final static Property Searchcontent = new Property(5, String.class, "searchcontent", false, "SEARCHCONTENT");
        public final static Property Author = new Property(6, String.class, "author", false, "AUTHOR");
    }


    public MyTextCardDBItemDao(DaoConfig config) {
        super(config);
    }

    public MyTextCardDBItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DBID is INTEGER PRIMARY KEY, so it is the rowid, and SQLite fills it in when the bound
        // value is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MY_TEXT_CARD_DBITEM\" (" + // 0: dbid
                "\"DBID\" INTEGER PRIMARY KEY ," + // 1: cardid
                "\"CARDID\" TEXT," + // 2: json
                "\"JSON\" TEXT," + // 3: cibdatetime
                "\"CIBDATETIME\" INTEGER," + // 4: dbbookid
                "\"DBBOOKID\" TEXT," + // 5: searchcontent
                "\"SEARCHCONTENT\" TEXT," + // 6: author
                "\"AUTHOR\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MY_TEXT_CARD_DBITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MyTextCardDBItem entity) {
        // Clearing first matters because all six non-key fields are optional. Without it, saving
        // an item whose author is null right after one whose author is set would store the earlier
        // author.
        stmt.clearBindings();

        Long dbid = entity.getDbid();
        if (dbid != null) {
            stmt.bindLong(1, dbid);
        }

        String cardid = entity.getCardid();
        if (cardid != null) {
            stmt.bindString(2, cardid);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(3, json);
        }

        java.util.Date cibdatetime = entity.getCibdatetime();
        if (cibdatetime != null) {
            stmt.bindLong(4, cibdatetime.getTime());
        }

        String dbbookid = entity.getDbbookid();
        if (dbbookid != null) {
            stmt.bindString(5, dbbookid);
        }

        String searchcontent = entity.getSearchcontent();
        if (searchcontent != null) {
            stmt.bindString(6, searchcontent);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(7, author);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's SQLiteStatement; both must bind the
     * same positions.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MyTextCardDBItem entity) {
        stmt.clearBindings();

        Long dbid = entity.getDbid();
        if (dbid != null) {
            stmt.bindLong(1, dbid);
        }

        String cardid = entity.getCardid();
        if (cardid != null) {
            stmt.bindString(2, cardid);
        }

        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(3, json);
        }

        java.util.Date cibdatetime = entity.getCibdatetime();
        if (cibdatetime != null) {
            stmt.bindLong(4, cibdatetime.getTime());
        }

        String dbbookid = entity.getDbbookid();
        if (dbbookid != null) {
            stmt.bindString(5, dbbookid);
        }

        String searchcontent = entity.getSearchcontent();
        if (searchcontent != null) {
            stmt.bindString(6, searchcontent);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(7, author);
        }
    }

    /**
     * A NULL key reads as null, not 0, so a row without an id is not mistaken for id 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MyTextCardDBItem readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. Every column may be NULL, so each one is
        // null-checked, and a NULL CIBDATETIME gives a null Date rather than the epoch.
        MyTextCardDBItem entity = new MyTextCardDBItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dbid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cardid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // json
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // cibdatetime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dbbookid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // searchcontent
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // author
        );
        return entity;
    }

    /**
     * Applies the same conversions as the constructor path to an existing object, so holders of
     * that object see the current row.
     */
    @Override
    public void readEntity(Cursor cursor, MyTextCardDBItem entity, int offset) {
        entity.setDbid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCardid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCibdatetime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setDbbookid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSearchcontent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuthor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    /**
     * The rowId is DBID, so the object gets the id its row was stored under.
     */
    @Override
    protected final Long updateKeyAfterInsert(MyTextCardDBItem entity, long rowId) {
        entity.setDbid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MyTextCardDBItem entity) {
        if(entity != null) {
            return entity.getDbid();
        } else {
            return null;
        }
    }

    /**
     * Only dbid decides this, so an object with a cardid but no dbid is still treated as unsaved.
     */
    @Override
    public boolean hasKey(MyTextCardDBItem entity) {
        return entity.getDbid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
