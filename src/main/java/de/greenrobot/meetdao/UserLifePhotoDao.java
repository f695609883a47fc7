/*
 * Persists UserLifePhoto objects in the USER_LIFE_PHOTO SQLite table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. bindValues writes the four fields into parameters 1
 * to 4, and readKey and the readEntity pair read them from cursor columns offset to offset+3.
 * Column order, Property ordinals, bind indexes and offsets share one sequence and must be changed
 * together.
 */
package de.greenrobot.meetdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_LIFE_PHOTO".
*/
public class UserLifePhotoDao extends AbstractDao<UserLifePhoto, Long> {

    /**
     * The SQL below repeats this name as a literal rather than reading the constant.
     */
    public static final String TABLENAME = "USER_LIFE_PHOTO";

    /**
     * Properties of entity UserLifePhoto.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id has ordinal 0 and is the primary key, stored in _id. Bind indexes are each ordinal
         * plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Meetid = new Property(1, Long.class, "meetid", false, "MEETID");
        public final static Property Imagename = new Property(2, String.class, "imagename", false, "IMAGENAME");
        public final static Property Photoid = new Property(3, Long.class, "photoid", false, "PHOTOID");
    }


    public UserLifePhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT gives each insert with a NULL id a new, never-reused key.
        db.execSQL("CREATE TABLE " + constraint + "'USER_LIFE_PHOTO' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MEETID' INTEGER," + // 1: meetid
                "'IMAGENAME' TEXT," + // 2: imagename
                "'PHOTOID' INTEGER);"); // 3: photoid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_LIFE_PHOTO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserLifePhoto entity) {
        // Clearing makes any parameter skipped for a null field read as NULL instead of a leftover
        // value.
        stmt.clearBindings();
 
        // A null id lets SQLite assign the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long meetid = entity.getMeetid();
        if (meetid != null) {
            stmt.bindLong(2, meetid);
        }
 
        String imagename = entity.getImagename();
        if (imagename != null) {
            stmt.bindString(3, imagename);
        }
 
        Long photoid = entity.getPhotoid();
        if (photoid != null) {
            stmt.bindLong(4, photoid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserLifePhoto readEntity(Cursor cursor, int offset) {
        // With offset 14, id is read from column 14 and photoid from column 17. A NULL column
        // gives null.
        UserLifePhoto entity = new UserLifePhoto( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // meetid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imagename
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // photoid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserLifePhoto entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMeetid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setImagename(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhotoid(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserLifePhoto entity, long rowId) {
        // Stores the assigned rowid in the entity so later operations address the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserLifePhoto entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
