/*
 * Wires up one session over an open SQLite database. For every entity it takes the shared template
 * config, clones it, gives the clone an identity cache of the requested kind, and builds the
 * matching DAO on that clone with this session as owner. Each DAO is then registered under its
 * entity class, so the base session's generic entity methods can find the right DAO. The getters
 * hand out these same instances for the session's lifetime, and clear() empties every cache the
 * configs hold without touching stored rows.
 */
package de.greenrobot.meetdao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig chatDaoConfig;
    private final DaoConfig friendRequestDaoConfig;
    private final DaoConfig friendDaoConfig;
    private final DaoConfig meetMessageDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig userLifePhotoDaoConfig;
    private final DaoConfig userMessageDaoConfig;
    private final DaoConfig wifiQunMessageDaoConfig;

    private final ChatDao chatDao;
    private final FriendRequestDao friendRequestDao;
    private final FriendDao friendDao;
    private final MeetMessageDao meetMessageDao;
    private final UserDao userDao;
    private final UserLifePhotoDao userLifePhotoDao;
    private final UserMessageDao userMessageDao;
    private final WifiQunMessageDao wifiQunMessageDao;

    /**
     * daoConfigMap must hold an entry for each of the eight DAO classes used below; a missing one
     * makes get() return null, and the clone() call then throws NullPointerException before any
     * DAO exists.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope created next private to this session, so two sessions
        // built from the same map never share cached entities.
        chatDaoConfig = daoConfigMap.get(ChatDao.class).clone();
        chatDaoConfig.initIdentityScope(type);

        friendRequestDaoConfig = daoConfigMap.get(FriendRequestDao.class).clone();
        friendRequestDaoConfig.initIdentityScope(type);

        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        meetMessageDaoConfig = daoConfigMap.get(MeetMessageDao.class).clone();
        meetMessageDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        userLifePhotoDaoConfig = daoConfigMap.get(UserLifePhotoDao.class).clone();
        userLifePhotoDaoConfig.initIdentityScope(type);

        userMessageDaoConfig = daoConfigMap.get(UserMessageDao.class).clone();
        userMessageDaoConfig.initIdentityScope(type);

        wifiQunMessageDaoConfig = daoConfigMap.get(WifiQunMessageDao.class).clone();
        wifiQunMessageDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs have their scope, because each DAO takes its
        // config, scope included, at construction.
        chatDao = new ChatDao(chatDaoConfig, this);
        friendRequestDao = new FriendRequestDao(friendRequestDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        meetMessageDao = new MeetMessageDao(meetMessageDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        userLifePhotoDao = new UserLifePhotoDao(userLifePhotoDaoConfig, this);
        userMessageDao = new UserMessageDao(userMessageDaoConfig, this);
        wifiQunMessageDao = new WifiQunMessageDao(wifiQunMessageDaoConfig, this);

        // The key is the entity class, not the DAO class, so generic calls such as inserting a
        // Chat are routed to chatDao.
        registerDao(Chat.class, chatDao);
        registerDao(FriendRequest.class, friendRequestDao);
        registerDao(Friend.class, friendDao);
        registerDao(MeetMessage.class, meetMessageDao);
        registerDao(User.class, userDao);
        registerDao(UserLifePhoto.class, userLifePhotoDao);
        registerDao(UserMessage.class, userMessageDao);
        registerDao(WifiQunMessage.class, wifiQunMessageDao);
    }
    
    /**
     * Only the in-memory entity caches are emptied; after this, loads build fresh objects from the
     * database instead of returning instances cached earlier, while the tables keep all rows.
     */
    public void clear() {
        chatDaoConfig.getIdentityScope().clear();
        friendRequestDaoConfig.getIdentityScope().clear();
        friendDaoConfig.getIdentityScope().clear();
        meetMessageDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        userLifePhotoDaoConfig.getIdentityScope().clear();
        userMessageDaoConfig.getIdentityScope().clear();
        wifiQunMessageDaoConfig.getIdentityScope().clear();
    }

    public ChatDao getChatDao() {
        return chatDao;
    }

    public FriendRequestDao getFriendRequestDao() {
        return friendRequestDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public MeetMessageDao getMeetMessageDao() {
        return meetMessageDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public UserLifePhotoDao getUserLifePhotoDao() {
        return userLifePhotoDao;
    }

    public UserMessageDao getUserMessageDao() {
        return userMessageDao;
    }

    public WifiQunMessageDao getWifiQunMessageDao() {
        return wifiQunMessageDao;
    }

}
