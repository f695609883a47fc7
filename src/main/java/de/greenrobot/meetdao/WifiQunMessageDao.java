/*
 * Maps WifiQunMessage objects to rows of the WIFI_QUN_MESSAGE SQLite table for greenDAO's
 * AbstractDao, keyed by a Long row id. createTable and dropTable manage the schema. bindValues
 * fills a prepared statement's ten parameters, and readKey and both readEntity methods rebuild an
 * entity from a cursor row starting at a column offset. The Properties ordinals, the column list,
 * the bind indices (ordinal plus one) and the cursor offsets all share one order and must change
 * together. After an insert, the new row id is copied back into the entity.
 */
package de.greenrobot.meetdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "WIFI_QUN_MESSAGE".
*/
public class WifiQunMessageDao extends AbstractDao<WifiQunMessage, Long> {

    /**
     * The SQL below repeats this name literally, so renaming the table means editing createTable
     * and dropTable too.
     */
    public static final String TABLENAME = "WIFI_QUN_MESSAGE";

    /**
     * Properties of entity WifiQunMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key and maps to _id; the nullable Long lets a new entity leave
         * it for SQLite to assign.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Qunid = new Property(1, String.class, "qunid", false, "QUNID");
        /**
         * The only primitive-typed property, matching its NOT NULL column; qunid before it is
         * nullable.
         */
        public final static Property Messageid = new Property(2, long.class, "messageid", false, "MESSAGEID");
        public final static Property Senderid = new Property(3, String.class, "senderid", false, "SENDERID");
        public final static Property Sendername = new Property(4, String.class, "sendername", false, "SENDERNAME");
        public final static Property Sendersex = new Property(5, Integer.class, "sendersex", false, "SENDERSEX");
        public final static Property Message = new Property(6, String.class, "message", false, "MESSAGE");
        public final static Property Messagetype = new Property(7, Integer.class, "messagetype", false, "MESSAGETYPE");
        public final static Property Senttime = new Property(8, Long.class, "senttime", false, "SENTTIME");
        public final static Property Status = new Property(9, Integer.class, "status", false, "STATUS");
    }


    public WifiQunMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeat call do nothing; without it, a second call makes execSQL
        // throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "'WIFI_QUN_MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'QUNID' TEXT," + // 1: qunid
                "'MESSAGEID' INTEGER NOT NULL ," + // 2: messageid
                "'SENDERID' TEXT," + // 3: senderid
                "'SENDERNAME' TEXT," + // 4: sendername
                "'SENDERSEX' INTEGER," + // 5: sendersex
                "'MESSAGE' TEXT," + // 6: message
                "'MESSAGETYPE' INTEGER," + // 7: messagetype
                "'SENTTIME' INTEGER," + // 8: senttime
                "'STATUS' INTEGER);"); // 9: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WIFI_QUN_MESSAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WifiQunMessage entity) {
        // Clearing first matters because the statement is reused: a null field must bind NULL, not
        // the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameters are 1-based, so index is the ordinal plus one: id, ordinal 0, binds to 1.
            stmt.bindLong(1, id);
        }
 
        String qunid = entity.getQunid();
        if (qunid != null) {
            // A null qunid leaves parameter 2 as NULL.
            stmt.bindString(2, qunid);
        }
 
        // Always bound, since messageid is a primitive; an unset value stores 0.
        stmt.bindLong(3, entity.getMessageid());
 
        String senderid = entity.getSenderid();
        if (senderid != null) {
            stmt.bindString(4, senderid);
        }
 
        String sendername = entity.getSendername();
        if (sendername != null) {
            stmt.bindString(5, sendername);
        }
 
        Integer sendersex = entity.getSendersex();
        if (sendersex != null) {
            // Integer fields are widened and stored with bindLong.
            stmt.bindLong(6, sendersex);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(7, message);
        }
 
        Integer messagetype = entity.getMessagetype();
        if (messagetype != null) {
            stmt.bindLong(8, messagetype);
        }
 
        Long senttime = entity.getSenttime();
        if (senttime != null) {
            stmt.bindLong(9, senttime);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WifiQunMessage readEntity(Cursor cursor, int offset) {
        // Relative offsets allow reading from a row whose columns start later: with offset 2,
        // messageid comes from column 4. isNull is checked first because getLong and getInt return
        // 0 for NULL.
        WifiQunMessage entity = new WifiQunMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // qunid
            cursor.getLong(offset + 2), // messageid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // senderid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sendername
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sendersex
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // message
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // messagetype
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // senttime
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WifiQunMessage entity, int offset) {
        // Refills an existing entity in place, with the same offsets and null handling as the
        // other readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQunid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // No isNull check here; the NOT NULL constraint keeps NULL out of MESSAGEID.
        entity.setMessageid(cursor.getLong(offset + 2));
        entity.setSenderid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSendername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSendersex(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMessage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMessagetype(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSenttime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WifiQunMessage entity, long rowId) {
        // Gives the entity SQLite's new row id so that getKey finds this row in later updates and
        // deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WifiQunMessage entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets AbstractDao run update and refresh on WifiQunMessage entities.
        return true;
    }
    
}
