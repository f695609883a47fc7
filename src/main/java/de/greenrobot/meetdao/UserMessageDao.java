/*
 * Maps UserMessage objects to rows of the USER_MESSAGE SQLite table for greenDAO's AbstractDao,
 * keyed by a Long row id. createTable and dropTable manage the schema. bindValues writes an entity
 * into a prepared statement's eleven parameters, and readKey and both readEntity methods read a
 * cursor row back, starting at a given column offset. One column order is shared by the Properties
 * ordinals, the CREATE TABLE list, the bind indices (ordinal plus one) and the cursor offsets, so
 * all four must change together. After an insert, the new row id is written back into the entity.
 */
package de.greenrobot.meetdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_MESSAGE".
*/
public class UserMessageDao extends AbstractDao<UserMessage, Long> {

    /**
     * The SQL strings below spell the table name out rather than using this constant, so a rename
     * must edit them as well.
     */
    public static final String TABLENAME = "USER_MESSAGE";

    /**
     * Properties of entity UserMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag) and maps to column _id; it is a nullable
         * Long so a new entity can leave it unset for SQLite to assign.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * msgid is the only primitive-typed property, matching its NOT NULL column; every other
         * non-key property uses a wrapper type and may be null.
         */
        public final static Property Msgid = new Property(1, long.class, "msgid", false, "MSGID");
        public final static Property Senderid = new Property(2, String.class, "senderid", false, "SENDERID");
        public final static Property Sendername = new Property(3, String.class, "sendername", false, "SENDERNAME");
        public final static Property Sendersex = new Property(4, Integer.class, "sendersex", false, "SENDERSEX");
        public final static Property Receiverid = new Property(5, String.class, "receiverid", false, "RECEIVERID");
        public final static Property Receivername = new Property(6, String.class, "receivername", false, "RECEIVERNAME");
        public final static Property Message = new Property(7, String.class, "message", false, "MESSAGE");
        public final static Property Messagetype = new Property(8, Integer.class, "messagetype", false, "MESSAGETYPE");
        public final static Property Senttime = new Property(9, Long.class, "senttime", false, "SENTTIME");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
    }


    public UserMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true this yields CREATE TABLE IF NOT EXISTS 'USER_MESSAGE' (...), which
        // does nothing when the table already exists; with false, a second call makes execSQL
        // throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id keeps SQLite from reusing a deleted row's id; each trailing comment
        // gives the column's property ordinal.
        db.execSQL("CREATE TABLE " + constraint + "'USER_MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MSGID' INTEGER NOT NULL ," + // 1: msgid
                "'SENDERID' TEXT," + // 2: senderid
                "'SENDERNAME' TEXT," + // 3: sendername
                "'SENDERSEX' INTEGER," + // 4: sendersex
                "'RECEIVERID' TEXT," + // 5: receiverid
                "'RECEIVERNAME' TEXT," + // 6: receivername
                "'MESSAGE' TEXT," + // 7: message
                "'MESSAGETYPE' INTEGER," + // 8: messagetype
                "'SENTTIME' INTEGER," + // 9: senttime
                "'STATUS' INTEGER);"); // 10: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_MESSAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserMessage entity) {
        // The statement is reused for many entities, so old bindings are cleared first; without
        // this, a null field would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so each bind index is the ordinal plus one: id,
            // ordinal 0, goes to parameter 1.
            stmt.bindLong(1, id);
        }
 
        // Always bound, because getMsgid returns a primitive long; an entity whose msgid was never
        // set stores 0 rather than NULL.
        stmt.bindLong(2, entity.getMsgid());
 
        String senderid = entity.getSenderid();
        if (senderid != null) {
            stmt.bindString(3, senderid);
        }
 
        String sendername = entity.getSendername();
        if (sendername != null) {
            stmt.bindString(4, sendername);
        }
 
        Integer sendersex = entity.getSendersex();
        if (sendersex != null) {
            // Integer values are widened to long and stored as SQLite INTEGER.
            stmt.bindLong(5, sendersex);
        }
 
        String receiverid = entity.getReceiverid();
        if (receiverid != null) {
            stmt.bindString(6, receiverid);
        }
 
        String receivername = entity.getReceivername();
        if (receivername != null) {
            stmt.bindString(7, receivername);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(8, message);
        }
 
        Integer messagetype = entity.getMessagetype();
        if (messagetype != null) {
            stmt.bindLong(9, messagetype);
        }
 
        Long senttime = entity.getSenttime();
        if (senttime != null) {
            stmt.bindLong(10, senttime);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at offset; a NULL _id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserMessage readEntity(Cursor cursor, int offset) {
        // Offsets are relative, so the entity can be read from a row whose columns start later, as
        // in a join: with offset 3, msgid comes from column 4. Each nullable column is checked
        // with isNull first, since getLong and getInt return 0 for NULL.
        UserMessage entity = new UserMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // msgid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // senderid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sendername
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sendersex
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // receiverid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // receivername
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // message
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // messagetype
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // senttime
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserMessage entity, int offset) {
        // Fills an existing entity from the row instead of creating one, with the same offsets and
        // null handling as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Read without an isNull check; the NOT NULL constraint on MSGID keeps NULL out of this
        // column.
        entity.setMsgid(cursor.getLong(offset + 1));
        entity.setSenderid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSendername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSendersex(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setReceiverid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReceivername(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMessage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMessagetype(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSenttime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserMessage entity, long rowId) {
        // Copies SQLite's new row id into the entity so that later updates and deletes, which look
        // it up through getKey, find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserMessage entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update and refresh on UserMessage entities.
        return true;
    }
    
}
