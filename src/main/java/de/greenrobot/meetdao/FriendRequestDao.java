/*
 * Maps FriendRequest objects to rows of a seven-column SQLite table for greenDAO's AbstractDao.
 * Properties fixes each field's ordinal and column name, and createTable declares the columns in
 * that same order. bindValues writes field n to parameter n+1, and both readEntity variants read
 * field n from cursor position offset+n, so all four must change together if a column is added or
 * reordered. The string index column is the key, so inserts keep the caller's value rather than
 * the SQLite row id.
 */
package de.greenrobot.meetdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FRIEND_REQUEST".
*/
public class FriendRequestDao extends AbstractDao<FriendRequest, String> {

    public static final String TABLENAME = "FRIEND_REQUEST";

    /**
     * Properties of entity FriendRequest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks index as the primary key property; ordinals 0 to 6 here are the
         * positions assumed by every bind and read below.
         */
        public final static Property Index = new Property(0, String.class, "index", true, "INDEX");
        public final static Property Meetid = new Property(1, Long.class, "meetid", false, "MEETID");
        public final static Property Requestuserid = new Property(2, String.class, "requestuserid", false, "REQUESTUSERID");
        public final static Property Reqid = new Property(3, Long.class, "reqid", false, "REQID");
        public final static Property Requestname = new Property(4, String.class, "requestname", false, "REQUESTNAME");
        public final static Property Requesttime = new Property(5, String.class, "requesttime", false, "REQUESTTIME");
        public final static Property Requeststatus = new Property(6, Integer.class, "requeststatus", false, "REQUESTSTATUS");
    }


    public FriendRequestDao(DaoConfig config) {
        super(config);
    }
    
    public FriendRequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false, a second call fails with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FRIEND_REQUEST' (" + //
                "'INDEX' TEXT PRIMARY KEY NOT NULL ," + // 0: index
                "'MEETID' INTEGER," + // 1: meetid
                "'REQUESTUSERID' TEXT," + // 2: requestuserid
                "'REQID' INTEGER," + // 3: reqid
                "'REQUESTNAME' TEXT," + // 4: requestname
                "'REQUESTTIME' TEXT," + // 5: requesttime
                "'REQUESTSTATUS' INTEGER);"); // 6: requeststatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FRIEND_REQUEST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FriendRequest entity) {
        // Statements are reused across entities, so old bindings are cleared first; a null field
        // then stays unbound and is stored as NULL instead of keeping the previous entity's value.
        // A null index therefore hits the NOT NULL key constraint and the insert fails.
        stmt.clearBindings();
 
        String index = entity.getIndex();
        if (index != null) {
            stmt.bindString(1, index);
        }
 
        Long meetid = entity.getMeetid();
        if (meetid != null) {
            stmt.bindLong(2, meetid);
        }
 
        String requestuserid = entity.getRequestuserid();
        if (requestuserid != null) {
            stmt.bindString(3, requestuserid);
        }
 
        Long reqid = entity.getReqid();
        if (reqid != null) {
            stmt.bindLong(4, reqid);
        }
 
        String requestname = entity.getRequestname();
        if (requestname != null) {
            stmt.bindString(5, requestname);
        }
 
        String requesttime = entity.getRequesttime();
        if (requesttime != null) {
            stmt.bindString(6, requesttime);
        }
 
        Integer requeststatus = entity.getRequeststatus();
        if (requeststatus != null) {
            // The Integer is widened to long here because SQLite statements bind all integer types
            // through bindLong.
            stmt.bindLong(7, requeststatus);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, letting the same code read
        // rows whose columns are preceded by others, as in joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FriendRequest readEntity(Cursor cursor, int offset) {
        FriendRequest entity = new FriendRequest( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // index
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // meetid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // requestuserid
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // reqid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // requestname
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // requesttime
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // requeststatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FriendRequest entity, int offset) {
        // This variant overwrites an existing instance in place, field by field, rather than
        // creating a new one.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMeetid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRequestuserid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReqid(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setRequestname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRequesttime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRequeststatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(FriendRequest entity, long rowId) {
        // rowId is ignored: the key is the text index the caller supplied, which SQLite does not
        // generate, so the entity needs no change after insert.
        return entity.getIndex();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(FriendRequest entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getIndex();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that update and refresh calls are allowed for this
        // entity.
        return true;
    }
    
}
