/*
 * Maps CommentZanItem objects to COMMENT_ZAN_ITEM, one row per comment id with a required integer
 * state. Writes go through bindValues into a prepared statement that the base class reuses. Reads
 * come back through readKey and readEntity starting at a column offset. updateKeyAfterInsert
 * copies the row id SQLite assigned into the object.
 */
package com.taltenia.GongMing.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.taltenia.GongMing.Beans.CommentZanItem;

/**
 * DAO for table "COMMENT_ZAN_ITEM"：评论点赞状态。
 */
public class CommentZanItemDao extends AbstractDao<CommentZanItem, Long> {

    public static final String TABLENAME = "COMMENT_ZAN_ITEM";

    /**
     * Properties of entity CommentZanItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal fixes the column position everywhere: Commentid (0) binds at 1 and reads at
         * offset+0, and State (1) binds at 2 and reads at offset+1.
         */
        public final static Property Commentid = new Property(0, Long.class, "commentid", true, "COMMENTID");
        public final static Property State = new Property(1, int.class, "state", false, "STATE");
    }


    public CommentZanItemDao(DaoConfig config) {
        super(config);
    }

    public CommentZanItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // COMMENTID is INTEGER PRIMARY KEY, so it is the rowid; a NULL bound for it lets SQLite
        // pick the id.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMENT_ZAN_ITEM\" (" + // 0: commentid
                "\"COMMENTID\" INTEGER PRIMARY KEY ," + // 1: state
                "\"STATE\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENT_ZAN_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CommentZanItem entity) {
        // Clearing resets every parameter to NULL, so a null commentid stays NULL instead of
        // keeping the value bound for the previous entity.
        stmt.clearBindings();

        Long commentid = entity.getCommentid();
        if (commentid != null) {
            stmt.bindLong(1, commentid);
        }
        stmt.bindLong(2, entity.getState());
    }

    /**
     * Same bindings as the DatabaseStatement overload, for paths that use an Android
     * SQLiteStatement directly; both bodies must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CommentZanItem entity) {
        stmt.clearBindings();

        Long commentid = entity.getCommentid();
        if (commentid != null) {
            stmt.bindLong(1, commentid);
        }
        stmt.bindLong(2, entity.getState());
    }

    /**
     * Returns null for a NULL key column, so a row without an id is reported as null rather than
     * 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CommentZanItem readEntity(Cursor cursor, int offset) {
        CommentZanItem entity = new CommentZanItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // commentid
            cursor.getInt(offset + 1) // state
        );
        return entity;
    }

    /**
     * Overwrites an existing object in place instead of creating one, so callers holding that
     * object see the row's current values.
     */
    @Override
    public void readEntity(Cursor cursor, CommentZanItem entity, int offset) {
        entity.setCommentid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setState(cursor.getInt(offset + 1));
     }

    @Override
    protected final Long updateKeyAfterInsert(CommentZanItem entity, long rowId) {
        entity.setCommentid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CommentZanItem entity) {
        if(entity != null) {
            return entity.getCommentid();
        } else {
            return null;
        }
    }

    /**
     * A null commentid means the object has no row yet; the base class relies on this to choose
     * between insert and update.
     */
    @Override
    public boolean hasKey(CommentZanItem entity) {
        return entity.getCommentid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
