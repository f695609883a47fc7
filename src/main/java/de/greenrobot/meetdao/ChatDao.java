/*
 * Maps Chat entities to and from the CHAT table for greenDAO, keyed by the text INDEX column. The
 * twelve columns keep one order, 0 through 11: in the Property list, in the CREATE statement, in
 * bindValues as 1-based bind slots, and in both readEntity methods as offsets from the cursor
 * start. These four must change together. Null fields are left unbound, so they are stored as SQL
 * NULL and read back as null. The entity supplies the key; SQLite does not generate it.
 */
package de.greenrobot.meetdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CHAT".
*/
public class ChatDao extends AbstractDao<Chat, String> {

    public static final String TABLENAME = "CHAT";

    /**
     * Properties of entity Chat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark INDEX as the primary key; every ordinal equals the
         * column's offset in readEntity.
         */
        public final static Property Index = new Property(0, String.class, "index", true, "INDEX");
        /**
         * Meetid and chatid are stored as INTEGER columns and read back as Long values.
         */
        public final static Property Meetid = new Property(1, Long.class, "meetid", false, "MEETID");
        public final static Property Chatid = new Property(2, Long.class, "chatid", false, "CHATID");
        public final static Property Chatname = new Property(3, String.class, "chatname", false, "CHATNAME");
        public final static Property Chatsex = new Property(4, Integer.class, "chatsex", false, "CHATSEX");
        public final static Property Chattype = new Property(5, Integer.class, "chattype", false, "CHATTYPE");
        public final static Property Unreadmsgcount = new Property(6, Integer.class, "unreadmsgcount", false, "UNREADMSGCOUNT");
        /**
         * Lastmsg is the only TEXT column besides the key and chatname; all other columns are
         * numeric.
         */
        public final static Property Lastmsg = new Property(7, String.class, "lastmsg", false, "LASTMSG");
        public final static Property Lastmsgtype = new Property(8, Integer.class, "lastmsgtype", false, "LASTMSGTYPE");
        public final static Property Lastmsgstatus = new Property(9, Integer.class, "lastmsgstatus", false, "LASTMSGSTATUS");
        public final static Property Lastmsgid = new Property(10, Long.class, "lastmsgid", false, "LASTMSGID");
        public final static Property Lasttime = new Property(11, Long.class, "lasttime", false, "LASTTIME");
    }


    public ChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false, creating a table that already exists makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are single-quoted, which lets the SQL keyword INDEX serve as a column name;
        // NOT NULL means every Chat needs an index before it is inserted.
        db.execSQL("CREATE TABLE " + constraint + "'CHAT' (" + //
                "'INDEX' TEXT PRIMARY KEY NOT NULL ," + // 0: index
                "'MEETID' INTEGER," + // 1: meetid
                "'CHATID' INTEGER," + // 2: chatid
                "'CHATNAME' TEXT," + // 3: chatname
                "'CHATSEX' INTEGER," + // 4: chatsex
                "'CHATTYPE' INTEGER," + // 5: chattype
                "'UNREADMSGCOUNT' INTEGER," + // 6: unreadmsgcount
                "'LASTMSG' TEXT," + // 7: lastmsg
                "'LASTMSGTYPE' INTEGER," + // 8: lastmsgtype
                "'LASTMSGSTATUS' INTEGER," + // 9: lastmsgstatus
                "'LASTMSGID' INTEGER," + // 10: lastmsgid
                "'LASTTIME' INTEGER);"); // 11: lasttime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHAT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Chat entity) {
        // The statement is reused, so without clearing, a null field would keep the value bound
        // for the previous entity.
        stmt.clearBindings();
 
        String index = entity.getIndex();
        if (index != null) {
            // Bind slots are 1-based, one above each Property ordinal; for example, lasttime,
            // ordinal 11, binds to slot 12.
            stmt.bindString(1, index);
        }
 
        Long meetid = entity.getMeetid();
        if (meetid != null) {
            stmt.bindLong(2, meetid);
        }
 
        Long chatid = entity.getChatid();
        if (chatid != null) {
            stmt.bindLong(3, chatid);
        }
 
        String chatname = entity.getChatname();
        if (chatname != null) {
            stmt.bindString(4, chatname);
        }
 
        Integer chatsex = entity.getChatsex();
        if (chatsex != null) {
            // Integer fields are widened to long, since SQLite statements bind all integers as
            // long.
            stmt.bindLong(5, chatsex);
        }
 
        Integer chattype = entity.getChattype();
        if (chattype != null) {
            stmt.bindLong(6, chattype);
        }
 
        Integer unreadmsgcount = entity.getUnreadmsgcount();
        if (unreadmsgcount != null) {
            stmt.bindLong(7, unreadmsgcount);
        }
 
        String lastmsg = entity.getLastmsg();
        if (lastmsg != null) {
            stmt.bindString(8, lastmsg);
        }
 
        Integer lastmsgtype = entity.getLastmsgtype();
        if (lastmsgtype != null) {
            stmt.bindLong(9, lastmsgtype);
        }
 
        Integer lastmsgstatus = entity.getLastmsgstatus();
        if (lastmsgstatus != null) {
            stmt.bindLong(10, lastmsgstatus);
        }
 
        Long lastmsgid = entity.getLastmsgid();
        if (lastmsgid != null) {
            stmt.bindLong(11, lastmsgid);
        }
 
        Long lasttime = entity.getLasttime();
        if (lasttime != null) {
            stmt.bindLong(12, lasttime);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in a cursor row, such as after other
        // columns in a wider query.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Chat readEntity(Cursor cursor, int offset) {
        // Cursor getters do not return null for a NULL column, so each column checks isNull first
        // to keep the value null.
        Chat entity = new Chat( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // index
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // meetid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // chatid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // chatname
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // chatsex
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // chattype
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // unreadmsgcount
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // lastmsg
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // lastmsgtype
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // lastmsgstatus
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // lastmsgid
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // lasttime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Chat entity, int offset) {
        // Refreshes an existing instance in place in the same column order, so code that holds the
        // object sees the stored values.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMeetid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setChatid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setChatname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChatsex(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setChattype(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUnreadmsgcount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLastmsg(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastmsgtype(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setLastmsgstatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setLastmsgid(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setLasttime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Chat entity, long rowId) {
        // The SQLite rowid is ignored; the key is the index the entity already carries.
        return entity.getIndex();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Chat entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getIndex();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update operations on Chat rows.
        return true;
    }
    
}
