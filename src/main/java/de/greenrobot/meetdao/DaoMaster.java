/*
 * Ties schema version 1 to eight DAO classes. It creates or drops the tables of all eight DAOs,
 * registers a configuration for each DAO, and opens DaoSessions that share the database and those
 * configurations. DevOpenHelper creates the tables for a new database. When the stored schema
 * version differs, it drops every table and creates them again.
 */
package de.greenrobot.meetdao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each DAO runs its own CREATE statement; ifNotExists decides whether an existing table is
        // skipped or causes an error.
        ChatDao.createTable(db, ifNotExists);
        FriendRequestDao.createTable(db, ifNotExists);
        FriendDao.createTable(db, ifNotExists);
        MeetMessageDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        UserLifePhotoDao.createTable(db, ifNotExists);
        UserMessageDao.createTable(db, ifNotExists);
        WifiQunMessageDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ChatDao.dropTable(db, ifExists);
        FriendRequestDao.dropTable(db, ifExists);
        FriendDao.dropTable(db, ifExists);
        MeetMessageDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        UserLifePhotoDao.dropTable(db, ifExists);
        UserMessageDao.dropTable(db, ifExists);
        WifiQunMessageDao.dropTable(db, ifExists);
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends SQLiteOpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            // SQLiteOpenHelper compares this version with the one stored in the database file and
            // calls onUpgrade when the stored one is lower.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false here, because onCreate runs only for a database that has no tables yet.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards all stored rows; ifExists true lets the drop pass over tables
            // that the old schema did not have.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig for that DAO to daoConfigMap, which every new session
        // receives.
        registerDaoClass(ChatDao.class);
        registerDaoClass(FriendRequestDao.class);
        registerDaoClass(FriendDao.class);
        registerDaoClass(MeetMessageDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(UserLifePhotoDao.class);
        registerDaoClass(UserMessageDao.class);
        registerDaoClass(WifiQunMessageDao.class);
    }
    
    public DaoSession newSession() {
        // The Session identity scope keeps one entity object per key within a session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
