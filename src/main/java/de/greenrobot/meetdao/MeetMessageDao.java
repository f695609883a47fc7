/*
 * Maps MeetMessage objects to and from rows of the MEET_MESSAGE SQLite table for greenDAO's
 * AbstractDao, which calls these overrides while it inserts, updates and loads. createTable and
 * dropTable manage the schema. bindValues writes the eleven fields into statement parameters 1 to
 * 11. readKey and the two readEntity methods read the same fields back from cursor columns offset
 * to offset+10. The CREATE column order, Property ordinals, bind indexes and cursor offsets all
 * follow one sequence, so a new column must go in the same position in each.
 */
package de.greenrobot.meetdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MEET_MESSAGE".
*/
public class MeetMessageDao extends AbstractDao<MeetMessage, Long> {

    /**
     * The CREATE and DROP statements below spell the table name as a literal rather than reading
     * this constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "MEET_MESSAGE";

    /**
     * Properties of entity MeetMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal is the zero-based column position, so Id, at 0, is read from cursor column
         * offset+0 and bound as parameter 1. Its column is _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Msgid = new Property(1, Long.class, "msgid", false, "MSGID");
        public final static Property Senderid = new Property(2, Long.class, "senderid", false, "SENDERID");
        public final static Property Sendername = new Property(3, String.class, "sendername", false, "SENDERNAME");
        public final static Property Receiverid = new Property(4, Long.class, "receiverid", false, "RECEIVERID");
        public final static Property Receivername = new Property(5, String.class, "receivername", false, "RECEIVERNAME");
        public final static Property Message = new Property(6, String.class, "message", false, "MESSAGE");
        public final static Property Msgtype = new Property(7, Integer.class, "msgtype", false, "MSGTYPE");
        public final static Property Senttime = new Property(8, Long.class, "senttime", false, "SENTTIME");
        public final static Property Status = new Property(9, Integer.class, "status", false, "STATUS");
        public final static Property Iscoming = new Property(10, Boolean.class, "iscoming", false, "ISCOMING");
    }


    public MeetMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the call does nothing if the table already exists. With false, a
        // second call raises an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert with a NULL id gets a new rowid
        // that is never reused. Every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'MEET_MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MSGID' INTEGER," + // 1: msgid
                "'SENDERID' INTEGER," + // 2: senderid
                "'SENDERNAME' TEXT," + // 3: sendername
                "'RECEIVERID' INTEGER," + // 4: receiverid
                "'RECEIVERNAME' TEXT," + // 5: receivername
                "'MESSAGE' TEXT," + // 6: message
                "'MSGTYPE' INTEGER," + // 7: msgtype
                "'SENTTIME' INTEGER," + // 8: senttime
                "'STATUS' INTEGER," + // 9: status
                "'ISCOMING' INTEGER);"); // 10: iscoming
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Deletes every stored message along with the table. With ifExists false, the call errors
        // if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEET_MESSAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MeetMessage entity) {
        // The statement is reused, and a parameter skipped below for a null field must read as
        // NULL rather than keep the previous entity's value. Clearing first guarantees that.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so the insert takes a fresh AUTOINCREMENT value. A
        // set id is stored as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Parameter indexes are 1-based, one above the Property ordinal: msgid has ordinal 1 and
        // binds to parameter 2.
        Long msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindLong(2, msgid);
        }
 
        Long senderid = entity.getSenderid();
        if (senderid != null) {
            stmt.bindLong(3, senderid);
        }
 
        String sendername = entity.getSendername();
        if (sendername != null) {
            stmt.bindString(4, sendername);
        }
 
        Long receiverid = entity.getReceiverid();
        if (receiverid != null) {
            stmt.bindLong(5, receiverid);
        }
 
        String receivername = entity.getReceivername();
        if (receivername != null) {
            stmt.bindString(6, receivername);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(7, message);
        }
 
        Integer msgtype = entity.getMsgtype();
        if (msgtype != null) {
            stmt.bindLong(8, msgtype);
        }
 
        Long senttime = entity.getSenttime();
        if (senttime != null) {
            stmt.bindLong(9, senttime);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }
 
        Boolean iscoming = entity.getIscoming();
        if (iscoming != null) {
            // true is stored as 1 and false as 0. readEntity maps any non-zero value back to true.
            stmt.bindLong(11, iscoming ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, so the base class can match an existing object without
        // building a whole entity. A NULL column gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MeetMessage readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column. With offset 3, id comes from
        // column 3 and iscoming from column 13. Each column is checked with isNull first, because
        // the primitive getters cannot return null.
        MeetMessage entity = new MeetMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // msgid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // senderid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sendername
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // receiverid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // receivername
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // message
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // msgtype
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // senttime
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // status
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0 // iscoming
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MeetMessage entity, int offset) {
        // Uses the same column mapping as the constructor path but fills an existing object in
        // place, overwriting every field, including ones that become null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSenderid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSendername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReceiverid(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setReceivername(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMessage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMsgtype(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSenttime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setIscoming(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MeetMessage entity, long rowId) {
        // Receives the rowid SQLite assigned and writes it into the entity, so later operations on
        // this object address the new row. For example, inserting with a null id into an empty
        // table gives rowId 1, and getId() then returns 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MeetMessage entity) {
        // A null entity yields a null key instead of a NullPointerException.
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
