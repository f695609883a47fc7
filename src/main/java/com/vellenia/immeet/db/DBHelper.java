/*
 * Wraps the entity DAOs of one greenDAO session behind a single shared object that stores, reads
 * and deletes local chat data: WifiQun messages, Meet messages, user messages, chat summaries,
 * friends, friend requests, users and life photos. getInstance must be called first; it builds the
 * object once and takes every DAO from the session BaseApplication returns, so all methods share
 * that session. Conversation queries match both directions, sender A to receiver B or B to A.
 * Batch saves run inside one session transaction. Chat summaries are keyed by an index string made
 * by joining two ids.
 */
package com.vellenia.immeet.db;

import android.content.Context;
import android.util.Log;

import com.vellenia.immeet.BaseApplication;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.meetdao.Chat;
import de.greenrobot.meetdao.ChatDao;
import de.greenrobot.meetdao.DaoSession;
import de.greenrobot.meetdao.Friend;
import de.greenrobot.meetdao.FriendDao;
import de.greenrobot.meetdao.FriendRequest;
import de.greenrobot.meetdao.FriendRequestDao;
import de.greenrobot.meetdao.MeetMessage;
import de.greenrobot.meetdao.MeetMessageDao;
import de.greenrobot.meetdao.User;
import de.greenrobot.meetdao.UserDao;
import de.greenrobot.meetdao.UserLifePhoto;
import de.greenrobot.meetdao.UserLifePhotoDao;
import de.greenrobot.meetdao.UserMessage;
import de.greenrobot.meetdao.UserMessageDao;
import de.greenrobot.meetdao.WifiQunMessage;
import de.greenrobot.meetdao.WifiQunMessageDao;

import java.util.List;

public class DBHelper 
{
	/**
	 * Created on the first getInstance call and reused afterwards; the DAO fields below are filled
	 * only at that moment.
	 */
	private static DBHelper mInstance=null;
	private static Context mContext = null;
	//数据库接口
	private ChatDao chatDao;
	private FriendRequestDao friendRequestDao;
	private FriendDao friendDao;	
	private UserDao userDao;
	private UserLifePhotoDao userLifePhotoDao;
	private MeetMessageDao meetMessageDao;
	private UserMessageDao userMessageDao;
	private WifiQunMessageDao wifiQunMessageDao;
	
	private DBHelper()
	{		
	}
	
	/**
	 * The context is used only on the first call, to fetch the DaoSession; later calls return the
	 * same object whatever context they pass.
	 */
	public static DBHelper getInstance(Context context)
	{
		if(mInstance==null)
		{
			mInstance = new DBHelper();
			if(mContext == null)
			{
				mContext = context;
			}
			// All eight DAOs come from this one session, so batch methods that call getSession on
			// any of them use the same database transaction support.
			DaoSession daoSession = BaseApplication.getDaoSession(mContext);
			
			mInstance.chatDao = daoSession.getChatDao();
			mInstance.friendRequestDao = daoSession.getFriendRequestDao();
			mInstance.friendDao = daoSession.getFriendDao();			
			mInstance.userDao = daoSession.getUserDao();			
			mInstance.userLifePhotoDao = daoSession.getUserLifePhotoDao();
			mInstance.meetMessageDao = daoSession.getMeetMessageDao();
			mInstance.userMessageDao = daoSession.getUserMessageDao();
			mInstance.wifiQunMessageDao = daoSession.getWifiQunMessageDao();
		}
		return mInstance;
	}
		
	/**
	 * 功能：保存群消息对象
	 */
	public long saveWifiQunMessage(WifiQunMessage message)
	{
		// insert returns the row id the database assigns to the new message.
		return wifiQunMessageDao.insert(message);
	}
	
	/**
	 * 功能：更新群消息对象
	 */
	public void updateWifiQunMessage(WifiQunMessage message)
	{
		// update finds the row by the entity's key, so the message must already have one, as
		// saveWifiQunMessage gives it.
		wifiQunMessageDao.update(message);
	}
	
	/**
	 * 功能：获取群该群的所有消息对象
	 */
	public List<WifiQunMessage> getWifiQunMessages(String qunid)
	{
		QueryBuilder<WifiQunMessage> qb = wifiQunMessageDao.queryBuilder();
		//组成查询条件
		qb.where(WifiQunMessageDao.Properties.Qunid.eq(qunid));
		//排序
		qb.orderAsc(WifiQunMessageDao.Properties.Senttime);			
		// Sorted oldest first, so the newest message is the last element; the list is empty when
		// the qun has no messages.
		return qb.list();
	}
	
	/**
	 * 功能：删除群的某条消息
	 */
	public void deleteWifiQunMsgItem(long id)
	{

		QueryBuilder<WifiQunMessage> qb = wifiQunMessageDao.queryBuilder();
		qb.where(WifiQunMessageDao.Properties.Id.eq(id));
		DeleteQuery<WifiQunMessage> bd = qb.buildDelete();		
		// The rows are removed in SQL, while entity objects already loaded stay attached to the
		// session's identity scope.
		bd.executeDeleteWithoutDetachingEntities();		
	}
	
	/**
	 * 功能：获取群的最后一条消息
	 */
	public WifiQunMessage getWifiQunLastMsg(String qunid)
	{
		QueryBuilder<WifiQunMessage> qb = wifiQunMessageDao.queryBuilder();
		//组成查询条件
		qb.where(WifiQunMessageDao.Properties.Qunid.eq(qunid));
		//排序
		qb.orderDesc(WifiQunMessageDao.Properties.Senttime);			
		// No limit is set, so the whole history of the qun is loaded only to take its first,
		// newest element; the result is null when the list is empty.
		List<WifiQunMessage> list = qb.list();
		if(list.size()>0)
		{
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * 功能：保存web消息对象
	 */
	public long saveMeetMsg(MeetMessage message)
	{		
		return meetMessageDao.insert(message);
	}
	
	/**
	 * 功能：获取 最新的 一条 web消息
	 */
	public MeetMessage getLastMeetMsg(long myMeetid, long friendid)
	{
		// The OR covers friend-to-me and me-to-friend; limit 1 on the descending Senttime order
		// leaves only the newest message of the pair.
		QueryBuilder<MeetMessage> qb = meetMessageDao.queryBuilder();
		//组成查询条件
		qb.where(qb.or(qb.and(MeetMessageDao.Properties.Senderid.eq(friendid), MeetMessageDao.Properties.Receiverid.eq(myMeetid)),
					   qb.and(MeetMessageDao.Properties.Senderid.eq(myMeetid), MeetMessageDao.Properties.Receiverid.eq(friendid))));
		
		//排序
		qb.orderDesc(MeetMessageDao.Properties.Senttime);		
		//偏移量
		qb.limit(1);
	    qb.offset(0);
	    // null when the two ids have never exchanged a message.
	    List<MeetMessage> list =qb.list();
		if(list.size()>0)
		{
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * 功能：获取两人之间的所有网络消息
	 */
	public List<MeetMessage> getMeetMessages(long myMeetid, long friendid)
	{
		QueryBuilder<MeetMessage> qb = meetMessageDao.queryBuilder();
		// whereOr builds the same two-direction OR as the other conversation queries; results run
		// oldest first.
		qb.whereOr(qb.and(MeetMessageDao.Properties.Senderid.eq(myMeetid), MeetMessageDao.Properties.Receiverid.eq(friendid)),
				qb.and(MeetMessageDao.Properties.Senderid.eq(friendid), MeetMessageDao.Properties.Receiverid.eq(myMeetid)));
		//排序
		qb.orderAsc(MeetMessageDao.Properties.Senttime);			
		return qb.list();
	}
	
	/**
	 * 功能：清除两人之间网络的通信的聊天记录
	 */
	public void deleteMeetMessages(long myMeetid, long friendid)
	{

		QueryBuilder<MeetMessage> qb = meetMessageDao.queryBuilder();
		qb.where(qb.or(qb.and(MeetMessageDao.Properties.Senderid.eq(myMeetid), MeetMessageDao.Properties.Receiverid.eq(friendid)),
				qb.and(MeetMessageDao.Properties.Senderid.eq(friendid), MeetMessageDao.Properties.Receiverid.eq(myMeetid))));
		// Both directions are deleted in a single statement.
		DeleteQuery<MeetMessage> bd = qb.buildDelete();
		
		bd.executeDeleteWithoutDetachingEntities();		
	}
	
	/**
	 * 功能：删除网络消息的某条消息 
	 */
	public void deleteMeetMessageItem(long id)
	{

		QueryBuilder<MeetMessage> qb = meetMessageDao.queryBuilder();
		qb.where(MeetMessageDao.Properties.Id.eq(id));
		DeleteQuery<MeetMessage> bd = qb.buildDelete();
		
		bd.executeDeleteWithoutDetachingEntities();		
	}
	
	/**
	 * 功能：保存P2P消息对象
	 */
	public long saveUserMessage(UserMessage message)
	{
		// Returns the row id the database assigns to the new message.
		return userMessageDao.insert(message);
	}
	
	/**
	 * 功能：更新P2P消息对象
	 */
	public void updateUserMessage(UserMessage message)
	{
		userMessageDao.update(message);
	}
	
	/**
	 * Returns at once on a null or empty list; otherwise all rows are written in one transaction,
	 * and insertOrReplace overwrites a message whose key already exists instead of failing.
	 */
	public void saveUserMessages(final List<UserMessage> messages)
	{
		if(messages == null || messages.isEmpty())
		{
			return;
		}
		
		userMessageDao.getSession().runInTx(new Runnable() {
			
			@Override
			public void run() {
				
				for(UserMessage userMessage : messages)
				{
					userMessageDao.insertOrReplace(userMessage);
				}				
				
			}
		});
	}
	
	/**
	 * 功能：获取该用户的所有聊天消息
	 */
	public List<UserMessage> getUserMessages(String myMeetid, String friendid)
	{
		// Ids are strings here, while Meet message queries take longs; the result holds both
		// directions, oldest first.
		QueryBuilder<UserMessage> qb = userMessageDao.queryBuilder();
		//组成查询条件
		qb.where(qb.or(qb.and(UserMessageDao.Properties.Senderid.eq(myMeetid), UserMessageDao.Properties.Receiverid.eq(friendid)),
					   qb.and(UserMessageDao.Properties.Senderid.eq(friendid), UserMessageDao.Properties.Receiverid.eq(myMeetid))));
		//排序
		qb.orderAsc(UserMessageDao.Properties.Senttime);			
		return qb.list();
	}
	
	/**
	 * 功能：获取 xxxID 的消息 
	 */
	public UserMessage getUserMessage(long id)
	{
		QueryBuilder<UserMessage> qb = userMessageDao.queryBuilder();
		//组成查询条件
		qb.where(UserMessageDao.Properties.Id.eq(id));
	
		// Returns the first match, or null when no row has that id.
		List<UserMessage> messages = qb.list();
		if(messages.size()>0)
		{
			return messages.get(0);
		}
		return null;
	}
	
	/**
	 * 功能：获取聊天消息最新的20条消息
	 */
	public List<UserMessage> getLastTwentyMessages(String myMeetid, String friendid)
	{
		// Newest first, so index 0 is the most recent; with 35 stored messages only the 20 latest
		// come back, and a caller wanting chronological order must reverse them.
		QueryBuilder<UserMessage> qb = userMessageDao.queryBuilder();
		//组成查询条件
		qb.where(qb.or(qb.and(UserMessageDao.Properties.Senderid.eq(myMeetid), UserMessageDao.Properties.Receiverid.eq(friendid)),
					   qb.and(UserMessageDao.Properties.Senderid.eq(friendid), UserMessageDao.Properties.Receiverid.eq(myMeetid))));
		//排序
		qb.orderDesc(UserMessageDao.Properties.Senttime);		
		//偏移量
		qb.limit(20);
	    qb.offset(0);
		return qb.list();
	}
	
	/**
	 * 功能：获取 最新的 一条 p2p消息（此最新的一条消息并不一定是自己收的）
	 */
	public UserMessage getLastUserMessage(String myMeetid, String friendid)
	{
		QueryBuilder<UserMessage> qb = userMessageDao.queryBuilder();
		//组成查询条件
		qb.where(qb.or(qb.and(UserMessageDao.Properties.Senderid.eq(myMeetid), UserMessageDao.Properties.Receiverid.eq(friendid)),
				   qb.and(UserMessageDao.Properties.Senderid.eq(friendid), UserMessageDao.Properties.Receiverid.eq(myMeetid))));
		//排序
		qb.orderDesc(UserMessageDao.Properties.Senttime);		
		//偏移量
		qb.limit(1);
	    qb.offset(0);
	    // null when the pair has no messages.
	    List<UserMessage> lists =qb.list();
		if(lists.size()>0)
		{	        
			return lists.get(0);
		}
		return null;
	}

	/**
	 * 功能：获取朋友发送的最后一条消息id
	 */
		public long getLastReceiveFriendMsgid(long myMeetid, long friendid)
		{
			long id = 0;
			// The two conditions in where are ANDed, so only friend-to-me messages count; ordering
			// by Msgid picks the largest message id, not the latest Senttime.
			QueryBuilder<UserMessage> qb = userMessageDao.queryBuilder();
			//组成查询条件
			qb.where(UserMessageDao.Properties.Senderid.eq(friendid),UserMessageDao.Properties.Receiverid.eq(myMeetid));
			//排序
			qb.orderDesc(UserMessageDao.Properties.Msgid);		
			//偏移量
			qb.limit(1);
		    qb.offset(0);
		    List<UserMessage> userMessages = qb.list();
			if(userMessages.size() > 0)
			{
				UserMessage msg = userMessages.get(0);
				id = msg.getMsgid();	
			}
			// The result is 0 when the friend has sent nothing, so 0 also means no message.
			return id;
		}

	
	
	/**
	 * 功能：删除消息中与该朋友的消息记录
	 */
		public void deleteUserMessages(String myMeetid, String friendid)
		{
			// Removes both directions of the conversation.
			QueryBuilder<UserMessage> qb = userMessageDao.queryBuilder();
			//组成查询条件
			qb.where(qb.or(qb.and(UserMessageDao.Properties.Senderid.eq(myMeetid), UserMessageDao.Properties.Receiverid.eq(friendid)),
						   qb.and(UserMessageDao.Properties.Senderid.eq(friendid), UserMessageDao.Properties.Receiverid.eq(myMeetid))));
			
			DeleteQuery<UserMessage> bd = qb.buildDelete();
			bd.executeDeleteWithoutDetachingEntities();		
		}
	
		
		/**
		 * 功能：删除该条消息
		 */
		public void deleteUserMessageItem(long id)
		{
			Log.d("DBHelper", "--->deleteUserMessageItem: id="+id);
			QueryBuilder<UserMessage> qb = userMessageDao.queryBuilder();
			//组成查询条件
			qb.where(UserMessageDao.Properties.Id.eq(id));
			DeleteQuery<UserMessage> bd = qb.buildDelete();
			bd.executeDeleteWithoutDetachingEntities();		
		}
	
	/**
	 * 功能：保存聊天记录
	 */
	public void saveChat(Chat chat)
	{
		QueryBuilder<Chat> qb = chatDao.queryBuilder();
		//组成查询条件
		qb.where(ChatDao.Properties.Index.eq(chat.getIndex()));
		List<Chat> chats = qb.list();
		// An existing summary with the same index triggers a merge: its stored unread count is
		// added to the incoming one. For example, stored 3 plus incoming 2 saves 5. The incoming
		// object is then written with update; without a match it is inserted.
		if(chats.size()>0)
		{
			Chat temChat = chats.get(0);
			chat.setUnreadmsgcount(temChat.getUnreadmsgcount()+chat.getUnreadmsgcount());
			chatDao.update(chat);
		}
		else
		{
			chatDao.insert(chat);
		}	
	}
	
	/**
	 * 功能：清空与该用户相关的未读消息
	 */
	public void clearUnreadMsgCount(long myMeetid, long friendid)
	{
		QueryBuilder<Chat> qb = chatDao.queryBuilder();
		//组成查询条件
		qb.where(ChatDao.Properties.Index.eq(myMeetid+""+friendid));
		List<Chat> chats = qb.list();
		if(chats.size()>0)
		{
			Chat chat = chats.get(0);
			chat.setUnreadmsgcount(0);
			chatDao.update(chat);
		}
	}
	
	/**
	 * 功能：插入数据，没有则插入，有则更新
	 */
	public void insertOrUpdateChat(Chat chat)
	{
		// Writes without the lookup or unread-count merge that saveChat does, replacing any row
		// with the same key.
		chatDao.insertOrReplace(chat);
	}
	
	/**
	 * 功能：更新聊天记录
	 */
	public void updateChat(Chat chat)
	{
		chatDao.update(chat);
	}
	
	/**
	 * 功能：保存所有聊天记录
	 */
	public void saveChats(final List<Chat> list)
	{		
		// Each saveChat runs its lookup and write inside this one transaction, which greenDAO
		// rolls back as a whole if one throws; there is no null check, so a null list throws here.
		chatDao.getSession().runInTx(new Runnable() {
			
			public void run() {			
				for(Chat chat:list)
				{							
					saveChat(chat);
				}				
			}
		});		
	}
	
	/**
	 * 功能：获取所有聊天记录
	 */
	public List<Chat> getChats(String meetid)
	{
		QueryBuilder<Chat> qb = chatDao.queryBuilder();
		//组成查询条件
		qb.where(ChatDao.Properties.Meetid.eq(meetid));
		//排序
		qb.orderAsc(ChatDao.Properties.Lasttime);			
		return qb.list();
	}
	
	/**
	 * 功能：获取该朋友的消息未读数量
	 */
	public int getUnReadFriendMsgCount(String meetid, String chatid)
	{
		QueryBuilder<Chat> qb = chatDao.queryBuilder();
		//组成查询条件
		qb.where(ChatDao.Properties.Index.eq(meetid+""+chatid));
		
		List<Chat> chats = qb.list();
		if(chats.size()>0)
		{
			Chat chat = chats.get(0);
			return chat.getUnreadmsgcount();
		}
		return 0;
	}
	
	
	/**
	 * 功能： 获取未读朋友消息情况
	 */
	public int getUnReadFriendMsgCnt(String meetid)
	{
		QueryBuilder<Chat> qb = chatDao.queryBuilder();
		//组成查询条件
		qb.where(ChatDao.Properties.Meetid.eq(meetid));
		
		List<Chat> chats = qb.list();
		int unreadmsgcount = 0;
		// Sums unread counts over every chat of this user. For example, counts 2, 0 and 5 give 7;
		// no chats give 0.
		for(Chat chat : chats)
		{
			unreadmsgcount += chat.getUnreadmsgcount();
		}
		return unreadmsgcount;
	}
	
	/**
	 * 功能：删除聊天
	 */
	public void deleteChat(String myMeetid, String friendid)
	{
		// Plain string concatenation, matching the index form used by the other chat methods.
		String index = myMeetid + friendid;
		QueryBuilder<Chat> qb = chatDao.queryBuilder();
		qb.where(ChatDao.Properties.Index.eq(index));
		
		DeleteQuery<Chat> bd = qb.buildDelete();
		
		bd.executeDeleteWithoutDetachingEntities();
	}
	
	/**
	 * 功能：保存单个朋友信息
	 */
	public void saveFriend(Friend friend)
	{
		// insertOrReplace, so saving a friend already stored overwrites the row instead of
		// failing.
		friendDao.insertOrReplace(friend);
	}
	
	/**
	 * 功能：更新单个朋友信息
	 */
	public void updateFriend(Friend friend)
	{
		friendDao.update(friend);
	}
	
	/**
	 * 功能：保存朋友列表
	 */
	public void saveFriends(final List<Friend> list)
	{
		if(list == null || list.isEmpty())
		{
			return;
		}
		// Skipped entirely for a null or empty list; otherwise every friend is written in one
		// transaction.
		friendDao.getSession().runInTx(new Runnable() {
			
			public void run() {			
				for(Friend friend:list)
				{							
					friendDao.insertOrReplace(friend);
				}				
			}
		});		
	}
	
	/**
	 * 功能：获取自己的所有朋友
	 */
	public List<Friend> getFriends(String myMeetid)
	{
		QueryBuilder<Friend> qb = friendDao.queryBuilder();
		//组成查询条件
		qb.where(FriendDao.Properties.Meetid.eq(myMeetid));
		//排序
		qb.orderAsc(FriendDao.Properties.Friendname);			
		return qb.list();
	}
	

	/**
	 * 功能：获取自己的所有朋友的最大rid
	 */
	public long getMaxRid(String myMeetid)
	{
		long rid = 0;
		QueryBuilder<Friend> qb = friendDao.queryBuilder();
		//组成查询条件
		qb.where(FriendDao.Properties.Meetid.eq(myMeetid));
		//排序
		qb.orderDesc(FriendDao.Properties.Rid);	
		
		//偏移量
		qb.limit(1);
	    qb.offset(0);
		if(qb.list().size()>0)
		{
			Friend friend = qb.list().get(0);
			rid = friend.getRid();	
		}
		return rid;
	}
	
	
	/**
	 * 功能：删除朋友
	 */
	public void deleteFriend(String myMeetid, String friendid)
	{
		QueryBuilder<Friend> qb = friendDao.queryBuilder();
		//组成查询条件
		qb.where(FriendDao.Properties.Meetid.eq(myMeetid), FriendDao.Properties.Friendid.eq(friendid));
		
		DeleteQuery<Friend> bd = qb.buildDelete();
		
		// After the friend row, the chat summary, the two-direction messages and the requests from
		// that friend are removed in turn. myMeetid must be numeric text, because Long.parseLong
		// throws NumberFormatException otherwise. By then the earlier deletes have already run,
		// with no transaction around them.
		bd.executeDeleteWithoutDetachingEntities();	
		
		//删除对应的聊天记录
		deleteChat(myMeetid, friendid);
		//删除消息表中对应的聊天记录
		deleteUserMessages(myMeetid, friendid);
		//删除对应的朋友请求
		deleteFriendRequest(Long.parseLong(myMeetid), friendid);
		
	}
	
	/**
	 * 功能：保存单个好友请求
	 */
	public void saveFriendRequest(FriendRequest friendRequest)
	{			
		// Overwrites a stored request with the same key.
		friendRequestDao.insertOrReplace(friendRequest);
	}
	
	/**
	 * 功能：保存所有好友请求
	 */
	public void saveFriendRequests(final List<FriendRequest> friendRequests)
	{
		if(friendRequests == null || friendRequests.isEmpty())
		{
			return;
		}
		// Returns early on null or empty; otherwise all requests are written in one transaction.
		friendRequestDao.getSession().runInTx(new Runnable() {
			
			public void run() {			
				for(FriendRequest friendRequest:friendRequests)
				{							
					friendRequestDao.insertOrReplace(friendRequest);
				}				
			}
		});		
	}
	
	/**
	 * 功能：更新单个好友请求
	 */
	public void updateFriendRequest(FriendRequest friendRequest)
	{
		// The request must already have its key, since update matches on it.
		friendRequestDao.update(friendRequest);
	}
	
	/**
	 * 功能：获取某个用户的所有好友请求
	 */
	public List<FriendRequest> getFriendRequests(long meetid)
	{
		QueryBuilder<FriendRequest> qb = friendRequestDao.queryBuilder();
		//组成查询条件
		qb.where(FriendRequestDao.Properties.Meetid.eq(meetid));
		//排序
		qb.orderDesc(FriendRequestDao.Properties.Requesttime);			
		return qb.list();
	}
	
	/**
	 * 功能：获取未处理的朋友请求数量
	 */
	public int getUnHandledFriendReqCount(long meetid)
	{
		QueryBuilder<FriendRequest> qb = friendRequestDao.queryBuilder();
		//组成查询条件（请求状态 1 为未处理）
		qb.where(FriendRequestDao.Properties.Meetid.eq(meetid),
				FriendRequestDao.Properties.Requeststatus.eq(1));
		return qb.list().size();
	}
	
	/**
	 * 功能：获取最新一个 friendrequest
	 */
	public FriendRequest getLastFriendRequest(long meetid)
	{
		QueryBuilder<FriendRequest> qb = friendRequestDao.queryBuilder();
		//组成查询条件
		qb.where(FriendRequestDao.Properties.Meetid.eq(meetid));
		//排序
		qb.orderDesc(FriendRequestDao.Properties.Requesttime);	
		
		// Newest request by Requesttime, or null when the user has none.
		return qb.list().size()>0?qb.list().get(0):null;
	}
	
	/**
	 * Orders by Reqid, not time, and loads every request of the user without a limit; returns the
	 * largest reqid, or 0 when there is none.
	 */
	public long getLocalLastReqId(long meetid){
		//排序查询
		QueryBuilder<FriendRequest> qb = friendRequestDao.queryBuilder();
		qb.where(FriendRequestDao.Properties.Meetid.eq(meetid));
		qb.orderDesc(FriendRequestDao.Properties.Reqid);	
		
		List<FriendRequest> friendRequests = qb.list();	
		if(friendRequests.size()>0)
		{
			FriendRequest friendRequest = friendRequests.get(0);
			Log.d("DBHelper", "--->getLocalLastReqId: 好友请求 friendRequest="+friendRequest+", reqid="+friendRequest.getReqid());
			return friendRequest.getReqid();
		}
		
	    return 0;
	}
	
	/**
	 * 功能：删除该朋友请求
	 */
	public void deleteFriendRequest(long myMeetid, String friendid)
	{
		QueryBuilder<FriendRequest> qb = friendRequestDao.queryBuilder();
		// friendid is compared with Requestuserid, and both conditions are ANDed.
		qb.where(FriendRequestDao.Properties.Meetid.eq(myMeetid),
				FriendRequestDao.Properties.Requestuserid.eq(friendid));
		DeleteQuery<FriendRequest> bd = qb.buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
	}
	
	/**
	 * 功能：删除该用户所有的朋友请求
	 */
	public void deleteFriendRequests(long myMeetid)
	{
		QueryBuilder<FriendRequest> qb = friendRequestDao.queryBuilder();
		// Removes every request of this user, whatever its status.
		qb.where(FriendRequestDao.Properties.Meetid.eq(myMeetid));
		DeleteQuery<FriendRequest> bd = qb.buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
	}
	
	//user
	
	/**
	 * 功能：保存用户
	 */
	public void saveUser(User user)
	{
		// Overwrites a stored user with the same key.
		userDao.insertOrReplace(user);
	}
	
	/**
	 * 功能：更新用户
	 */
	public void updateUser(User user)
	{
		userDao.update(user);
	}
	
	/**
	 * 功能：获取用户
	 */
	public User getUser(long meetid)
	{
		QueryBuilder<User> qb = userDao.queryBuilder();
		qb.where(UserDao.Properties.Meetid.eq(meetid));
		List<User> users = qb.list();
		// The first match, or null when no user has that meetid.
		return users.size()>0?users.get(0):null;
	}
	
	/**
	 * 功能：获取用户
	 */
	public User getUser(long meetid, String mobile)
	{
		QueryBuilder<User> qb = userDao.queryBuilder();
		// Either column may match, so a user found only by mobile is returned even if the meetid
		// differs; with several matches the first row in query order wins.
		qb.where(qb.or(UserDao.Properties.Meetid.eq(meetid),UserDao.Properties.Mobile.eq(mobile)));
		List<User> users = qb.list();
		return users.size()>0?users.get(0):null;
	}
	
	//查询本地是否有登录用户
	/**
	 * 功能：获取用户是否有登录
	 */
	public boolean isLogined(long key)
	{
		QueryBuilder<User> qb = userDao.queryBuilder();
		// The same long key is compared with both Meetid and Mobile, so either an id or a numeric
		// phone number finds the user.
		qb.where(qb.or(UserDao.Properties.Meetid.eq(key),UserDao.Properties.Mobile.eq(key)));
		return qb.list().size()>0; 
	}
	
	/**
	 * 功能：获取用户的资料的最后更新时间
	 */
	public String getUserUpdatetime(long key)
	{
		// "0" is the default when no user matches; a stored null time is also turned into "0"
		// below.
		String updatetime = "0";
		QueryBuilder<User> qb = userDao.queryBuilder();
		qb.where(qb.or(UserDao.Properties.Meetid.eq(key),UserDao.Properties.Mobile.eq(key)));
		List<User> users = qb.list();
		if(users.size()>0)
		{			
			User user = users.get(0);
			 updatetime = user.getUpdatetime();
			Log.d("DBHelper", "--->getUserUpdatetime: updateTime="+updatetime);
			 if(updatetime == null )
			 {
				 updatetime = "0";
			 }		
		}		
		return updatetime;
	}
	
	/**
	 * Unlike the single-key overload, a stored null time is returned as null; "0" comes back only
	 * when no user matches.
	 */
	public String getUserUpdatetime(long meetid, String mobile)
	{
		String updatetime = "0";
		QueryBuilder<User> qb = userDao.queryBuilder();
		qb.where(qb.or(UserDao.Properties.Meetid.eq(meetid),UserDao.Properties.Mobile.eq(mobile)));
		List<User> users = qb.list();
		if(users.size()>0)
		{
			User user = users.get(0);
			 updatetime = user.getUpdatetime();
			 return updatetime;
		}		
		return updatetime;
	}
	
	//userlifephoto
	
	/**
	 * 功能：保存用户相册图片
	 */
	public void saveUserLifePhoto(UserLifePhoto userLifePhoto)
	{
		QueryBuilder<UserLifePhoto> qb = userLifePhotoDao.queryBuilder();
		// A photo counts as stored when both Meetid and Imagename match; update then writes the
		// incoming object by its own key.
		qb.where(UserLifePhotoDao.Properties.Meetid.eq(userLifePhoto.getMeetid()), UserLifePhotoDao.Properties.Imagename.eq(userLifePhoto.getImagename()));
		List<UserLifePhoto> lifePhotos = qb.list();
		if(lifePhotos.size()>0)
		{	
			userLifePhotoDao.update(userLifePhoto);
		}
		else
		{
			userLifePhotoDao.insert(userLifePhoto);
		}
		
	}
	
	/**
	 * 功能：保存用户相册图片列表
	 */
	public void saveUserLifePhotos(final List<UserLifePhoto> lifePhotos)
	{
		if(lifePhotos == null || lifePhotos.isEmpty())
		{
			return;
		}
		userLifePhotoDao.getSession().runInTx(new Runnable() {
			
			public void run() {			
				for(UserLifePhoto lifePhoto:lifePhotos)
				{		
					// Each photo goes through saveUserLifePhoto, so the lookup and the
					// update-or-insert run per photo inside one transaction.
					saveUserLifePhoto(lifePhoto);
				}				
			}
		});		
	}
	
	/**
	 * 功能：获取用户相册图片列表
	 */
	public List<UserLifePhoto> getUserLifePhotos(long meetid)
	{
		QueryBuilder<UserLifePhoto> qb = userLifePhotoDao.queryBuilder();
		qb.where(UserLifePhotoDao.Properties.Meetid.eq(meetid));
		// No ordering is applied.
		return qb.list();
	}
	
	/**
	 * 功能：删除用户相册图片列表中的某张图片
	 */
	public void deleteUserLifePhoto(long meetid, String imageName)
	{
		QueryBuilder<UserLifePhoto> qb = userLifePhotoDao.queryBuilder();
		// Both the user and the image name must match.
		qb.where(UserLifePhotoDao.Properties.Meetid.eq(meetid), UserLifePhotoDao.Properties.Imagename.eq(imageName));
		DeleteQuery<UserLifePhoto> bd = qb.buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
	}
	
	/**
	 * 功能：删除用户相册列表
	 */
	public void deleteUserLifePhotos(long meetid)
	{
		QueryBuilder<UserLifePhoto> qb = userLifePhotoDao.queryBuilder();
		// Removes every life photo of the user.
		qb.where(UserLifePhotoDao.Properties.Meetid.eq(meetid));
		DeleteQuery<UserLifePhoto> bd = qb.buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
	}
}
