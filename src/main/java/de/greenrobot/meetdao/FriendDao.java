/*
 * Maps Friend entities to and from the FRIEND table for greenDAO, with the text INDEX column as
 * primary key. The thirteen columns keep one order, 0 through 12: in the Property list, in the
 * CREATE statement, in bindValues' 1-based slots, and in the cursor offsets of both readEntity
 * methods. A column that is added or moved must change in all four places. Null fields become SQL
 * NULL and read back as null. Here meetid is a TEXT column held as a String, while rid is a
 * separate Long column.
 */
package de.greenrobot.meetdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FRIEND".
*/
public class FriendDao extends AbstractDao<Friend, String> {

    public static final String TABLENAME = "FRIEND";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag makes INDEX the key column that readKey and getKey return.
         */
        public final static Property Index = new Property(0, String.class, "index", true, "INDEX");
        public final static Property Rid = new Property(1, Long.class, "rid", false, "RID");
        /**
         * String properties map to TEXT columns and are bound with bindString.
         */
        public final static Property Meetid = new Property(2, String.class, "meetid", false, "MEETID");
        public final static Property Friendid = new Property(3, String.class, "friendid", false, "FRIENDID");
        public final static Property Friendname = new Property(4, String.class, "friendname", false, "FRIENDNAME");
        public final static Property Mobile = new Property(5, String.class, "mobile", false, "MOBILE");
        /**
         * Integer properties map to INTEGER columns and are read back with getInt.
         */
        public final static Property Friendsex = new Property(6, Integer.class, "friendsex", false, "FRIENDSEX");
        public final static Property Friendage = new Property(7, Integer.class, "friendage", false, "FRIENDAGE");
        public final static Property Constellation = new Property(8, Integer.class, "constellation", false, "CONSTELLATION");
        public final static Property Friendsignature = new Property(9, String.class, "friendsignature", false, "FRIENDSIGNATURE");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
        /**
         * Updatetime and linktime are Long values stored in INTEGER columns.
         */
        public final static Property Updatetime = new Property(11, Long.class, "updatetime", false, "UPDATETIME");
        public final static Property Linktime = new Property(12, Long.class, "linktime", false, "LINKTIME");
    }


    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Choosing IF NOT EXISTS lets this run on a database where FRIEND already exists; without
        // it, execSQL throws in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INDEX is quoted because it is an SQL keyword; the NOT NULL key means each Friend must
        // carry an index before it is inserted.
        db.execSQL("CREATE TABLE " + constraint + "'FRIEND' (" + //
                "'INDEX' TEXT PRIMARY KEY NOT NULL ," + // 0: index
                "'RID' INTEGER," + // 1: rid
                "'MEETID' TEXT," + // 2: meetid
                "'FRIENDID' TEXT," + // 3: friendid
                "'FRIENDNAME' TEXT," + // 4: friendname
                "'MOBILE' TEXT," + // 5: mobile
                "'FRIENDSEX' INTEGER," + // 6: friendsex
                "'FRIENDAGE' INTEGER," + // 7: friendage
                "'CONSTELLATION' INTEGER," + // 8: constellation
                "'FRIENDSIGNATURE' TEXT," + // 9: friendsignature
                "'STATUS' INTEGER," + // 10: status
                "'UPDATETIME' INTEGER," + // 11: updatetime
                "'LINKTIME' INTEGER);"); // 12: linktime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing FRIEND table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FRIEND'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Friend entity) {
        // The compiled statement is reused across entities, so old bindings are cleared before
        // this entity's values are bound.
        stmt.clearBindings();
 
        String index = entity.getIndex();
        if (index != null) {
            // Slot 1 holds the key; each slot is the Property ordinal plus one, so linktime,
            // ordinal 12, binds to slot 13.
            stmt.bindString(1, index);
        }
 
        Long rid = entity.getRid();
        if (rid != null) {
            stmt.bindLong(2, rid);
        }
 
        String meetid = entity.getMeetid();
        if (meetid != null) {
            stmt.bindString(3, meetid);
        }
 
        String friendid = entity.getFriendid();
        if (friendid != null) {
            stmt.bindString(4, friendid);
        }
 
        String friendname = entity.getFriendname();
        if (friendname != null) {
            stmt.bindString(5, friendname);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(6, mobile);
        }
 
        Integer friendsex = entity.getFriendsex();
        if (friendsex != null) {
            // Integer values are widened to long for binding.
            stmt.bindLong(7, friendsex);
        }
 
        Integer friendage = entity.getFriendage();
        if (friendage != null) {
            stmt.bindLong(8, friendage);
        }
 
        Integer constellation = entity.getConstellation();
        if (constellation != null) {
            stmt.bindLong(9, constellation);
        }
 
        String friendsignature = entity.getFriendsignature();
        if (friendsignature != null) {
            stmt.bindString(10, friendsignature);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(12, updatetime);
        }
 
        Long linktime = entity.getLinktime();
        if (linktime != null) {
            stmt.bindLong(13, linktime);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // Cursor getters return a default rather than null for NULL columns, so each column is
        // checked with isNull first to keep nulls as null.
        Friend entity = new Friend( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // index
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // rid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // meetid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // friendid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // friendname
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mobile
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // friendsex
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // friendage
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // constellation
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // friendsignature
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // status
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // updatetime
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // linktime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Overwrites every field of the given instance, so the object that is already held shows
        // the stored row.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMeetid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFriendid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFriendname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMobile(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFriendsex(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setFriendage(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setConstellation(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setFriendsignature(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setUpdatetime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setLinktime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Friend entity, long rowId) {
        // The key comes from the entity's own index; the rowid SQLite assigns on insert is not
        // used.
        return entity.getIndex();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Friend entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getIndex();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update operations on Friend rows through this DAO.
        return true;
    }
    
}
