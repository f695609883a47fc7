/*
 * Persists User objects in the USER SQLite table for greenDAO's AbstractDao, which calls these
 * overrides during insert, update and load. createTable and dropTable manage the schema.
 * bindValues writes the fourteen fields into statement parameters 1 to 14, and readKey and the
 * readEntity pair read them back from cursor columns offset to offset+13. Unlike the other DAOs
 * shown, the key is the meetid field, stored in a column named MEETID. CREATE column order,
 * Property ordinals, bind indexes and cursor offsets share one sequence and must stay aligned.
 */
package de.greenrobot.meetdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    /**
     * The CREATE and DROP statements repeat the name as a literal instead of reading this
     * constant, so a rename has to touch all three.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Meetid has ordinal 0 and is the only Property flagged as primary key. readKey therefore
         * reads column offset+0, and bindValues binds it as parameter 1.
         */
        public final static Property Meetid = new Property(0, Long.class, "meetid", true, "MEETID");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Mobile = new Property(2, String.class, "mobile", false, "MOBILE");
        public final static Property Sex = new Property(3, Integer.class, "sex", false, "SEX");
        public final static Property Birthday = new Property(4, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Age = new Property(5, Integer.class, "age", false, "AGE");
        public final static Property Constellation = new Property(6, Integer.class, "constellation", false, "CONSTELLATION");
        public final static Property Signature = new Property(7, String.class, "signature", false, "SIGNATURE");
        public final static Property Industry = new Property(8, Integer.class, "industry", false, "INDUSTRY");
        public final static Property Position = new Property(9, String.class, "position", false, "POSITION");
        public final static Property Hobby = new Property(10, String.class, "hobby", false, "HOBBY");
        public final static Property Hometownprovince = new Property(11, String.class, "hometownprovince", false, "HOMETOWNPROVINCE");
        public final static Property Hometowncity = new Property(12, String.class, "hometowncity", false, "HOMETOWNCITY");
        public final static Property Updatetime = new Property(13, String.class, "updatetime", false, "UPDATETIME");
    }


    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, making repeated calls harmless. false makes a
        // second call fail because the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MEETID is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the rowid. A NULL meetid
        // gets one more than the current largest key, which can reuse the key of a deleted top
        // row. An explicit meetid already present fails the key constraint.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'MEETID' INTEGER PRIMARY KEY ," + // 0: meetid
                "'USERNAME' TEXT," + // 1: username
                "'MOBILE' TEXT," + // 2: mobile
                "'SEX' INTEGER," + // 3: sex
                "'BIRTHDAY' TEXT," + // 4: birthday
                "'AGE' INTEGER," + // 5: age
                "'CONSTELLATION' INTEGER," + // 6: constellation
                "'SIGNATURE' TEXT," + // 7: signature
                "'INDUSTRY' INTEGER," + // 8: industry
                "'POSITION' TEXT," + // 9: position
                "'HOBBY' TEXT," + // 10: hobby
                "'HOMETOWNPROVINCE' TEXT," + // 11: hometownprovince
                "'HOMETOWNCITY' TEXT," + // 12: hometowncity
                "'UPDATETIME' TEXT);"); // 13: updatetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Drops every stored user. With ifExists false, SQLite errors if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused across entities. Clearing makes each parameter skipped for a
        // null field read as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // A set meetid such as 1001 is stored as row 1001. A null one leaves the choice to SQLite.
        Long meetid = entity.getMeetid();
        if (meetid != null) {
            stmt.bindLong(1, meetid);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(3, mobile);
        }
 
        // sex, age, constellation and industry are widened to long here and read back with getInt.
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(4, sex);
        }
 
        // birthday and updatetime are bound as whatever text they hold, with no format check.
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(5, birthday);
        }
 
        Integer age = entity.getAge();
        if (age != null) {
            stmt.bindLong(6, age);
        }
 
        Integer constellation = entity.getConstellation();
        if (constellation != null) {
            stmt.bindLong(7, constellation);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(8, signature);
        }
 
        Integer industry = entity.getIndustry();
        if (industry != null) {
            stmt.bindLong(9, industry);
        }
 
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(10, position);
        }
 
        String hobby = entity.getHobby();
        if (hobby != null) {
            stmt.bindString(11, hobby);
        }
 
        String hometownprovince = entity.getHometownprovince();
        if (hometownprovince != null) {
            stmt.bindString(12, hometownprovince);
        }
 
        String hometowncity = entity.getHometowncity();
        if (hometowncity != null) {
            stmt.bindString(13, hometowncity);
        }
 
        String updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindString(14, updatetime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and gives null for NULL, so an existing object can
        // be matched by key alone.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of the first USER column. With offset 2, meetid comes from
        // column 2 and updatetime from column 15. isNull is checked first because the primitive
        // getters cannot return null.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // meetid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mobile
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // birthday
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // age
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // constellation
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // signature
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // industry
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // position
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // hobby
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // hometownprovince
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // hometowncity
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // updatetime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Fills an existing object in place from the same columns, overwriting every field,
        // including with null.
        entity.setMeetid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMobile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSex(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBirthday(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAge(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setConstellation(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSignature(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIndustry(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setPosition(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setHobby(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHometownprovince(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHometowncity(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUpdatetime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Writes the insert's rowid back into meetid. An explicit meetid of 1001 comes back
        // unchanged as 1001. A null one is replaced by the key SQLite chose.
        entity.setMeetid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getMeetid();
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
