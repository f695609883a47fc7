/*
 * Maps UnHandledFriendReq objects to a two-column SQLite table through greenDAO's AbstractDao, one
 * row per meetid holding its counter. Column order, Properties ordinals, bind positions and cursor
 * offsets all follow meetid then unlookedcount. Because meetid is declared INTEGER PRIMARY KEY,
 * SQLite uses it as the row id, so inserting an entity whose meetid is null makes the database
 * choose one, and the DAO copies it back.
 */
package de.greenrobot.meetdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "UN_HANDLED_FRIEND_REQ".
*/
public class UnHandledFriendReqDao extends AbstractDao<UnHandledFriendReq, Long> {

    public static final String TABLENAME = "UN_HANDLED_FRIEND_REQ";

    /**
     * Properties of entity UnHandledFriendReq.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Meetid = new Property(0, Long.class, "meetid", true, "MEETID");
        public final static Property Unlookedcount = new Property(1, Integer.class, "unlookedcount", false, "UNLOOKEDCOUNT");
    }


    public UnHandledFriendReqDao(DaoConfig config) {
        super(config);
    }
    
    public UnHandledFriendReqDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'UN_HANDLED_FRIEND_REQ' (" + //
                "'MEETID' INTEGER PRIMARY KEY ," + // 0: meetid
                "'UNLOOKEDCOUNT' INTEGER);"); // 1: unlookedcount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UN_HANDLED_FRIEND_REQ'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UnHandledFriendReq entity) {
        // Clearing first means a null meetid stays unbound, which SQLite takes as a request to
        // assign the next row id.
        stmt.clearBindings();
 
        Long meetid = entity.getMeetid();
        if (meetid != null) {
            stmt.bindLong(1, meetid);
        }
 
        Integer unlookedcount = entity.getUnlookedcount();
        if (unlookedcount != null) {
            stmt.bindLong(2, unlookedcount);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UnHandledFriendReq readEntity(Cursor cursor, int offset) {
        UnHandledFriendReq entity = new UnHandledFriendReq( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // meetid
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1) // unlookedcount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UnHandledFriendReq entity, int offset) {
        entity.setMeetid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUnlookedcount(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UnHandledFriendReq entity, long rowId) {
        // Writes the generated key into the entity: inserting a row with null meetid that SQLite
        // stores as row 5 leaves the entity holding meetid 5, and 5 is returned as its key.
        entity.setMeetid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UnHandledFriendReq entity) {
        if(entity != null) {
            return entity.getMeetid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run update and refresh for this entity.
        return true;
    }
    
}
