/*
 * Maps CardZanItem objects to the CARD_ZAN_ITEM table, which holds one required integer state per
 * card id. The greenDAO base class drives it: on insert or update it calls bindValues to fill a
 * reused prepared statement, on load it calls readKey and readEntity to turn a cursor row into an
 * object, and after an insert it calls updateKeyAfterInsert so the object learns its row id.
 * Property ordinals, CREATE TABLE column order, bind positions and cursor offsets all follow one
 * order and must be changed together.
 */
package com.taltenia.GongMing.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.taltenia.GongMing.Beans.CardZanItem;

/**
 * DAO for table "CARD_ZAN_ITEM"：卡片同感状态。
 */
public class CardZanItemDao extends AbstractDao<CardZanItem, Long> {

    public static final String TABLENAME = "CARD_ZAN_ITEM";

    /**
     * Properties of entity CardZanItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the fourth argument is true). The property with ordinal n
         * is bound at statement position n+1 and read at cursor column offset+n.
         */
        public final static Property Cardid = new Property(0, Long.class, "cardid", true, "CARDID");
        public final static Property State = new Property(1, int.class, "state", false, "STATE");
    }


    public CardZanItemDao(DaoConfig config) {
        super(config);
    }

    public CardZanItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes CARDID an alias of SQLite's rowid, so a row inserted with a
        // null id gets a fresh id chosen by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"CARD_ZAN_ITEM\" (" + // 0: cardid
                "\"CARDID\" INTEGER PRIMARY KEY ," + // 1: state
                "\"STATE\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CARD_ZAN_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CardZanItem entity) {
        // The statement is reused between entities, so clearing it first keeps a null cardid from
        // inheriting the previous entity's id; an unbound id is NULL.
        stmt.clearBindings();

        Long cardid = entity.getCardid();
        if (cardid != null) {
            stmt.bindLong(1, cardid);
        }
        stmt.bindLong(2, entity.getState());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CardZanItem entity) {
        stmt.clearBindings();

        Long cardid = entity.getCardid();
        if (cardid != null) {
            stmt.bindLong(1, cardid);
        }
        stmt.bindLong(2, entity.getState());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CardZanItem readEntity(Cursor cursor, int offset) {
        CardZanItem entity = new CardZanItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cardid
            cursor.getInt(offset + 1) // state
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CardZanItem entity, int offset) {
        entity.setCardid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setState(cursor.getInt(offset + 1));
     }

    @Override
    protected final Long updateKeyAfterInsert(CardZanItem entity, long rowId) {
        // rowId equals CARDID because of the rowid alias. If an object inserted with cardid null
        // is stored under 7, the object is then given 7.
        entity.setCardid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CardZanItem entity) {
        if(entity != null) {
            return entity.getCardid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CardZanItem entity) {
        return entity.getCardid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
