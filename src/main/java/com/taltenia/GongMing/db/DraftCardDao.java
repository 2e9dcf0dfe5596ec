/*
 * Stores DraftCard objects in the DRAFT_CARD table, one row per draft mixing text, integer, float,
 * boolean and date columns. bindValues converts Java values to SQLite types on the way in and the
 * readEntity methods convert them back, so both sides must agree: booleans travel as 1 or 0, dates
 * as epoch milliseconds and the Float through a double. After an insert the base class calls
 * updateKeyAfterInsert to give the object its new draftid.
 */
package com.taltenia.GongMing.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.taltenia.GongMing.Beans.DraftCard;

/**
 * DAO for table "DRAFT_CARD"：草稿。
 */
public class DraftCardDao extends AbstractDao<DraftCard, Long> {

    public static final String TABLENAME = "DRAFT_CARD";

    /**
     * Properties of entity DraftCard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals give the column order shared by CREATE TABLE, bind positions (ordinal+1) and
         * cursor reads (offset+ordinal). For example, Title at ordinal 1 binds at 2 and reads at
         * offset+1.
         */
        public final static Property Draftid = new Property(0, Long.class, "draftid", true, "DRAFTID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Fromstr = new Property(3, String.class, "fromstr", false, "FROMSTR");
        /**
         * Priv and Original are primitives, so their columns are NOT NULL and always bound. The
         * other non-key fields are boxed types or objects and may be NULL.
         */
        public final static Property Priv = new Property(4, int.class, "priv", false, "PRIV");
        public final static Property Category = new Property(5, Float.class, "category", false, "CATEGORY");
        public final static Property Original = new Property(6, boolean.class, "original", false, "ORIGINAL");
        public final static Property Date = new Property(7, java.util.Date.class, "date", false, "DATE");
    }


    public DraftCardDao(DaoConfig config) {
        super(config);
    }

    public DraftCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted draft. If the newest draft,
        // id 5, is deleted, the next insert gets 6 or more, never 5.
        db.execSQL("CREATE TABLE " + constraint + "\"DRAFT_CARD\" (" + // 0: draftid
                "\"DRAFTID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 1: title
                "\"TITLE\" TEXT," + // 2: content
                "\"CONTENT\" TEXT," + // 3: fromstr
                "\"FROMSTR\" TEXT," + // 4: priv
                "\"PRIV\" INTEGER NOT NULL," + // 5: category
                "\"CATEGORY\" REAL," + // 6: original
                "\"ORIGINAL\" INTEGER NOT NULL," + // 7: date
                "\"DATE\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DRAFT_CARD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DraftCard entity) {
        // The statement is cleared first because it is reused: otherwise a draft with a null title
        // would be saved with the previous draft's title.
        stmt.clearBindings();

        Long draftid = entity.getDraftid();
        if (draftid != null) {
            stmt.bindLong(1, draftid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String fromstr = entity.getFromstr();
        if (fromstr != null) {
            stmt.bindString(4, fromstr);
        }
        stmt.bindLong(5, entity.getPriv());

        Float category = entity.getCategory();
        if (category != null) {
            // SQLite REAL is a double, so the Float is widened here and narrowed again by getFloat
            // when read. Values round-trip, so 2.5f stays 2.5f.
            stmt.bindDouble(6, category);
        }
        // The boolean is stored as 1 or 0, and readEntity turns any nonzero value back into true.
        stmt.bindLong(7, entity.getOriginal() ? 1L: 0L);

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Dates are stored as milliseconds since the epoch, so only the instant is kept.
            stmt.bindLong(8, date.getTime());
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's own SQLiteStatement; a change to one
     * must be made to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DraftCard entity) {
        stmt.clearBindings();

        Long draftid = entity.getDraftid();
        if (draftid != null) {
            stmt.bindLong(1, draftid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String fromstr = entity.getFromstr();
        if (fromstr != null) {
            stmt.bindString(4, fromstr);
        }
        stmt.bindLong(5, entity.getPriv());

        Float category = entity.getCategory();
        if (category != null) {
            stmt.bindDouble(6, category);
        }
        stmt.bindLong(7, entity.getOriginal() ? 1L: 0L);

        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(8, date.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DraftCard readEntity(Cursor cursor, int offset) {
        // Builds the object through its all-fields constructor, whose parameter order must match
        // the column order. NULL in a nullable column becomes null, while NULL in priv or original
        // would read as 0 and false.
        DraftCard entity = new DraftCard( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // draftid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromstr
            cursor.getInt(offset + 4), // priv
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // category
            cursor.getShort(offset + 6) != 0, // original
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)) // date
        );
        return entity;
    }

    /**
     * Fills an existing object instead of creating one, using the same conversions as the
     * constructor path.
     */
    @Override
    public void readEntity(Cursor cursor, DraftCard entity, int offset) {
        entity.setDraftid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFromstr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPriv(cursor.getInt(offset + 4));
        entity.setCategory(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setOriginal(cursor.getShort(offset + 6) != 0);
        entity.setDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
     }

    /**
     * With AUTOINCREMENT, DRAFTID is still the rowid, so the returned rowId is the draft's id.
     */
    @Override
    protected final Long updateKeyAfterInsert(DraftCard entity, long rowId) {
        entity.setDraftid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DraftCard entity) {
        if(entity != null) {
            return entity.getDraftid();
        } else {
            return null;
        }
    }

    /**
     * A draft with no draftid counts as not yet stored.
     */
    @Override
    public boolean hasKey(DraftCard entity) {
        return entity.getDraftid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
