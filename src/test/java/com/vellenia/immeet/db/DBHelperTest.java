/*
 * Covers DBHelper's reads and writes, in the calls the screens make, on greenDAO entities over
 * Robolectric's SQLite. Every test begins from freshly created tables and calls reread() between
 * writes and reads, so the asserts test what the tables hold. The builders chat, msg, friend and
 * request fill the long entity constructors. Areas covered are users and life photos, chat unread
 * counts, friend messages, Wi-Fi group and Meet messages, and friends with their requests.
 */
package com.vellenia.immeet.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.vellenia.immeet.BaseApplication;

import de.greenrobot.meetdao.Chat;
import de.greenrobot.meetdao.DaoMaster;
import de.greenrobot.meetdao.Friend;
import de.greenrobot.meetdao.FriendRequest;
import de.greenrobot.meetdao.MeetMessage;
import de.greenrobot.meetdao.User;
import de.greenrobot.meetdao.UserLifePhoto;
import de.greenrobot.meetdao.UserMessage;
import de.greenrobot.meetdao.WifiQunMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database as the screens use it, through DBHelper on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private Context app;
    private DBHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = DBHelper.getInstance(app);
        // DBHelper and its session outlive each test's Application: start every test from empty tables
        SQLiteDatabase sqlite = BaseApplication.getDaoSession(app).getDatabase();
        // Passing true lets dropAllTables skip missing tables; createAllTables gets false, plain
        // creation, since nothing is left.
        DaoMaster.dropAllTables(sqlite, true);
        DaoMaster.createAllTables(sqlite, false);
        reread();
    }

    /** Empties the session's cache, so the next reads come from the tables. */
    private void reread() {
        BaseApplication.getDaoSession(app).clear();
    }

    @Test
    public void savedUserAndPhotosReadBack() {
        User user = new User();
        user.setMeetid(1001L);
        user.setUsername("Ann");
        user.setMobile("13800000001");
        user.setSex(2);
        user.setBirthday("1990-1-2");
        db.saveUser(user);
        UserLifePhoto photo = new UserLifePhoto();
        photo.setMeetid(1001L);
        photo.setImagename("a.jpg?1");
        db.saveUserLifePhotos(Arrays.asList(photo));
        reread();

        User read = db.getUser(1001L);
        assertEquals("Ann", read.getUsername());
        assertEquals(Integer.valueOf(2), read.getSex());
        assertEquals("1990-1-2", read.getBirthday());
        // 7 matches no meetid, yet the user is found by the mobile number.
        assertEquals("Ann", db.getUser(7L, "13800000001").getUsername());
        assertTrue(db.isLogined(13800000001L));
        assertFalse(db.isLogined(7L));
        assertNull(db.getUser(7L));
        // No update time was set, so it reads back as "0".
        assertEquals("0", db.getUserUpdatetime(1001L));
        assertEquals("a.jpg?1", db.getUserLifePhotos(1001L).get(0).getImagename());

        user.setUpdatetime("1500");
        // Saving the same meetid again rewrites the row, so the new update time replaces the old
        // one.
        db.saveUser(user);
        db.deleteUserLifePhotos(1001L);
        reread();
        assertEquals("1500", db.getUserUpdatetime(1001L));
        assertTrue(db.getUserLifePhotos(1001L).isEmpty());
    }

    private static Chat chat(long me, long other, int unread, long lasttime) {
        // The chat key joins both ids as text: chat(1, 2, ...) gets "12", so chats of the same
        // pair share one key.
        return new Chat("" + me + other, me, other, "n" + other, 1, 1, unread, "hi", 1, 2, 0L, lasttime);
    }

    @Test
    public void chatUnreadCountsAddUpUntilCleared() {
        db.saveChats(Arrays.asList(chat(1, 2, 3, 300), chat(1, 3, 4, 100), chat(9, 2, 7, 100)));
        // Same key "12" as the first saved chat: its unread 2 is added to the stored 3, giving 5,
        // while lasttime 400 replaces 300.
        db.saveChat(chat(1, 2, 2, 400));
        reread();
        assertEquals(5, db.getUnReadFriendMsgCount("1", "2"));
        // All chats of user 1: 5 with user 2 plus 4 with user 3 make 9; user 9's 7 is not counted.
        assertEquals(9, db.getUnReadFriendMsgCnt("1"));
        List<Chat> chats = db.getChats("1");
        assertEquals(Long.valueOf(3), chats.get(0).getChatid()); // oldest first
        assertEquals(Long.valueOf(400), chats.get(1).getLasttime());

        db.clearUnreadMsgCount(1, 2);
        db.insertOrUpdateChat(chat(1, 3, 1, 500)); // replaces, does not add
        reread();
        assertEquals(0, db.getUnReadFriendMsgCount("1", "2"));
        // 2's count was cleared and 3's 4 replaced by 1, leaving 1 in total.
        assertEquals(1, db.getUnReadFriendMsgCnt("1"));

        db.deleteChat("1", "3");
        assertEquals(1, db.getChats("1").size());
        assertEquals(0, db.getUnReadFriendMsgCount("1", "3"));
    }

    private static UserMessage msg(long msgid, String from, String to, long senttime) {
        // A null key lets the database assign one; the text is "m" plus the send time, e.g.
        // "m400".
        return new UserMessage(null, msgid, from, "s" + from, 1, to, "r" + to, "m" + senttime, 1, senttime, 2);
    }

    @Test
    public void messagesOfAChatComeInSendingOrder() {
        db.saveUserMessages(Arrays.asList(msg(10, "1", "2", 300), msg(12, "2", "1", 200), msg(11, "2", "1", 100)));
        db.saveUserMessage(msg(13, "3", "1", 50));
        // The returned row key is kept to rewrite this row with msgid 14 below.
        long unsent = db.saveUserMessage(msg(0, "1", "2", 400));
        reread();
        List<Long> times = new ArrayList<Long>();
        for (UserMessage m : db.getUserMessages("1", "2")) times.add(m.getSenttime());
        // Both directions between 1 and 2 come back by ascending senttime whatever the insert
        // order, and the message from 3 is left out.
        assertEquals(Arrays.asList(100L, 200L, 300L, 400L), times);
        assertEquals("m400", db.getLastUserMessage("1", "2").getMessage());
        assertEquals(4, db.getLastTwentyMessages("1", "2").size());
        assertEquals(12, db.getLastReceiveFriendMsgid(1, 2)); // only what the friend sent
        assertEquals(0, db.getLastReceiveFriendMsgid(1, 5));

        UserMessage acked = msg(14, "1", "2", 410);
        // With the key set, updateUserMessage rewrites the unsent row instead of adding one.
        acked.setId(unsent);
        db.updateUserMessage(acked);
        // The first row is the earliest, senttime 100; deleting it by key leaves 3.
        db.deleteUserMessageItem(db.getUserMessages("1", "2").get(0).getId());
        reread();
        assertEquals(14, db.getUserMessage(unsent).getMsgid());
        assertEquals(3, db.getUserMessages("1", "2").size());

        db.deleteUserMessages("1", "2");
        assertTrue(db.getUserMessages("1", "2").isEmpty());
        assertEquals(1, db.getUserMessages("1", "3").size());
    }

    @Test
    public void qunAndServerMessagesComeInOrder() {
        for (long t : new long[] {30, 10, 20}) {
            // Sent in the order 30, 10, 20 to group 7; reads must still come back ordered by time.
            db.saveWifiQunMessage(new WifiQunMessage(null, "7", t, "2", "Bob", 1, "q" + t, 1, t, 2));
        }
        // A message of group 8, which reads of group 7 must not include.
        db.saveWifiQunMessage(new WifiQunMessage(null, "8", 0, "2", "Bob", 1, "other", 1, 99L, 1));
        List<WifiQunMessage> qun = db.getWifiQunMessages("7");
        assertEquals("q10", qun.get(0).getMessage());
        assertEquals("q30", db.getWifiQunLastMsg("7").getMessage());
        db.deleteWifiQunMsgItem(db.getWifiQunLastMsg("7").getId());
        // Deleting q30 by its key makes q20 the last.
        assertEquals("q20", db.getWifiQunLastMsg("7").getMessage());
        assertNull(db.getWifiQunLastMsg("9"));

        db.saveMeetMsg(new MeetMessage(null, 1L, 1L, "me", 100L, "Meet", "hello", 1, 5L, 2, false));
        db.saveMeetMsg(new MeetMessage(null, 2L, 100L, "Meet", 1L, "me", "welcome", 1, 6L, 2, true));
        // Messages in both directions between 1 and 100 belong to one conversation; welcome, saved
        // second with 6 against 5, is the last.
        assertEquals("welcome", db.getLastMeetMsg(1, 100).getMessage());
        assertEquals(2, db.getMeetMessages(1, 100).size());
        db.deleteMeetMessages(1, 100);
        assertNull(db.getLastMeetMsg(1, 100));
    }

    private static Friend friend(String me, String id, String name, long rid) {
        return new Friend(me + id, rid, me, id, name, null, 1, 20, 3, "", 1, 0L, rid);
    }

    private static FriendRequest request(long me, String from, long reqid, String time, int status) {
        return new FriendRequest(me + from, me, from, reqid, "u" + from, time, status);
    }

    @Test
    public void friendsRequestsBlocksAndDeletes() {
        db.saveFriends(Arrays.asList(friend("1", "2", "Bob", 5), friend("1", "3", "Amy", 8), friend("9", "4", "Cid", 20)));
        db.saveFriendRequests(Arrays.asList(request(1, "2", 31, "2015-01-02", 1),
                request(1, "5", 32, "2015-01-03", 1), request(1, "6", 30, "2015-01-01", 2)));
        db.saveChat(chat(1, 2, 1, 100));
        db.saveUserMessage(msg(10, "2", "1", 100));
        reread();
        List<Friend> friends = db.getFriends("1");
        // Amy comes first although saved after Bob, so getFriends orders the rows rather than
        // returning insert order.
        assertEquals("Amy", friends.get(0).getFriendname());
        assertEquals(8, db.getMaxRid("1"));
        // Two requests with status 1 count as unhandled; the one with status 2 does not.
        assertEquals(2, db.getUnHandledFriendReqCount(1));
        assertEquals(32, db.getLocalLastReqId(1));
        // The request from 5 has both the highest reqid, 32, and the latest time.
        assertEquals("5", db.getLastFriendRequest(1).getRequestuserid());

        Friend bob = friends.get(1);
        bob.setStatus(2); // blocked
        db.updateFriend(bob);
        reread();
        assertEquals(Integer.valueOf(2), db.getFriends("1").get(1).getStatus());

        // Deleting friend 2 also removes the chat and the messages with 2; user 9's friend is
        // untouched.
        db.deleteFriend("1", "2");
        reread();
        assertEquals(1, db.getFriends("1").size());
        assertEquals(0, db.getUnReadFriendMsgCount("1", "2"));
        assertTrue(db.getUserMessages("1", "2").isEmpty());
        assertEquals(2, db.getFriendRequests(1).size());
        assertEquals(1, db.getFriends("9").size());
    }
}
