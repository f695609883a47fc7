/*
 * Drives the app's friend screens end to end under Robolectric. Each test registers fresh users
 * through OtherUser and sets up the server side before the app signs in. That setup goes over the
 * protocol (requests, acceptances, messages) or over HTTP (signature and photos). One user then
 * signs in through AppDriver, and the test works the UI by clicks while waiting on screens,
 * toasts, list sizes and the local database. What the other users see is checked by awaiting the
 * extension replies and private-message pushes they hear.
 */
package com.vellenia.immeet.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.vellenia.immeet.AppDriver;
import com.vellenia.immeet.MainActivity;
import com.vellenia.immeet.OtherUser;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import sfs2x.client.core.BaseEvent;
import standin.StandInServer;

/** The friend screens: list, search and invite, user detail, friend requests, complaints. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsTest {
    /**
     * Seeds the mobile-number suffix at a random point from 0 to 79,999,999, so runs against the
     * same server are unlikely to reuse numbers; each mobile() call then takes the next value.
     */
    private static int next = new Random().nextInt(80000000);
    private final AppDriver driver = new AppDriver();

    /**
     * Builds an 11-digit number from 137 and 10000000 + next, which stays eight digits while next
     * is below 90,000,000; with next = 5 the result is 13710000005 and next becomes 6.
     */
    private static String mobile() {
        return "137" + (10000000 + next++);
    }

    private static OtherUser user(String mobile) {
        // The nickname is 用户 plus the last four digits taken by substring(7): 13710000005 gives
        // 用户0005. Tests rebuild it the same way to recognise a user's row or detail.
        return OtherUser.register(mobile, "pass123", "用户" + mobile.substring(7));
    }

    /** The reply to cmd, or the push cmd, that u hears. */
    private static SFSObject reply(OtherUser u, String cmd) {
        // Only an extensionResponse whose cmd argument equals cmd ends the wait; its params object
        // is the reply body that tests read retcode and other fields from.
        BaseEvent e = u.await("extensionResponse", x -> cmd.equals(x.getArguments().get("cmd")));
        return (SFSObject) e.getArguments().get("params");
    }

    /** The data of the privateMessage of this type that u hears. */
    private static SFSObject notice(OtherUser u, int type) {
        // The type integer inside the pushed data selects the kind of notice; the tests wait on
        // 10, 11 and 12 after accepting, deleting and blocking.
        BaseEvent e = u.await("privateMessage", x -> ((SFSObject) x.getArguments().get("data")).getInt("type") == type);
        return (SFSObject) e.getArguments().get("data");
    }

    /** b asks a to be friends and a accepts, on the stand-in's protocol. */
    private static void befriend(OtherUser a, OtherUser b) {
        b.send("IMT3", "mid", a.meetid);
        // a waits for IMT15 before sending IMT8, so the request is on the server before a answers
        // it. The last wait, on a's own IMT8 reply, settles the friendship before the caller goes
        // on.
        reply(a, "IMT15");
        a.send("IMT8", "mid", b.meetid);
        reply(a, "IMT8");
    }

    /** Ends the user's protocol session and signs in with it through the app. */
    private void logIn(OtherUser me, String mobile) {
        // The protocol connection is dropped first, so the account is no longer connected through
        // OtherUser when the app signs in with it.
        me.sfs.disconnect();
        driver.logIn(mobile, "pass123");
    }

    /** The friend tab of the main screen, as the user opens it from the tab bar. */
    private FriendActivity friendTab() {
        // Two ten-second waits: one for the main activity after sign-in, one for the friend screen
        // the tab click shows inside it, read through currentScreen() rather than current().
        assertTrue(driver.waitFor(() -> driver.current() instanceof MainActivity, 10000));
        driver.current().findViewById(R.id.img_tab_friend).performClick();
        assertTrue(driver.waitFor(() -> driver.currentScreen() instanceof FriendActivity, 10000));
        return (FriendActivity) driver.currentScreen();
    }

    private <T extends Activity> T await(Class<T> cls) {
        // The activity must also not be finishing, so a screen that a back click is closing is not
        // returned while it is still current. The wait lasts up to fifteen seconds, and a failure
        // names the class.
        assertTrue("no " + cls.getSimpleName(), driver.waitFor(() -> cls.isInstance(driver.current()) && !driver.current().isFinishing(), 15000));
        return cls.cast(driver.current());
    }

    private void toast(String text) {
        assertTrue("no toast " + text, driver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000));
        // Resetting after a match clears the latest toast, so a later call waiting for the same
        // text needs a new toast instead of passing on this one.
        ShadowToast.reset();
    }

    private String text(int id) {
        return ((TextView) driver.current().findViewById(id)).getText().toString();
    }

    /** Taps the shown text (the newest of its kind), as in the action sheets. */
    private void tap(String text) {
        // The first run gives the action sheet time to appear before its views are searched.
        driver.run(300);
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the key, ignoring case. A search
        // for 屏蔽 therefore also returns 取消屏蔽, so the next line keeps only exact matches that are
        // shown.
        driver.current().getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.removeIf(v -> !text.equals(((TextView) v).getText().toString()) || !v.isShown());
        // The last match is taken as the newest: a second tap("投诉") reaches the sheet the first
        // one opened. With no match, get(-1) throws IndexOutOfBoundsException.
        views.get(views.size() - 1).performClick();
        driver.run(300);
    }

    private void confirm() {
        // Needs an alert dialog to be showing, such as the one after a delete, block or unblock
        // choice; its positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The activity the app last asked to start, taken so that the driver does not open it. */
    private static Intent started() {
        // Removes and returns the oldest intent not yet taken from the application's record of
        // started activities, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void search(String key) {
        EditText edit = await(SearchUserActivity.class).findViewById(R.id.edit_search);
        edit.setText(key);
        // The search is fired through the field's editor action with IME_ACTION_SEARCH, as the
        // keyboard's search key would; the field belongs to whichever SearchUserActivity the await
        // returns.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void post(String url, String type, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body);
        // An HTTP error status makes getInputStream throw IOException and fail the test; otherwise
        // the response body must contain 1012.
        assertTrue(new String(c.getInputStream().readAllBytes(), UTF_8).contains("1012"));
    }

    /** u sets a signature and uploads avatar, wall and one life photo, as the Me screens do. */
    private static void profile(OtherUser u, String signature) throws IOException {
        // The signature is URL-encoded as UTF-8 so its Chinese text survives the form body.
        post("http://api.profilehub.example/v1/updateprofile", "application/x-www-form-urlencoded",
                ("mid=" + u.meetid + "&sign=" + URLEncoder.encode(signature, UTF_8)).getBytes(UTF_8));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Names pair with ftypes 1, 2 and 3; for meetid 42 they are 42.jpg, meet42.jpg and
        // meet42_01.jpg.
        String[] names = {u.meetid + ".jpg", "meet" + u.meetid + ".jpg", "meet" + u.meetid + "_01.jpg"};
        int[] colors = {0xff3070c0, 0xff40a060, 0xffc04080};
        for (int i = 0; i < 3; i++) {
            // Each image is a 120 by 120 bitmap filled with a single colour and compressed to JPEG
            // at quality 90, so every upload is a small, real image.
            Bitmap image = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            image.eraseColor(colors[i]);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            // Each image adds three parts in the order ftypes, fnames, images. For i = 0 and
            // meetid 42 they carry 1, 42.jpg and the JPEG bytes, making nine parts in all.
            for (Object[] part : new Object[][] {{"ftypes", ("" + (i + 1)).getBytes()}, {"fnames", names[i].getBytes()}, {"images", jpeg.toByteArray()}}) {
                // A part opens with the boundary line, a Content-Disposition header and a blank
                // line, then has its data and CRLF. The boundary must equal the one named in the
                // Content-Type passed to post.
                body.writeBytes(("--meetparts\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"\r\n\r\n").getBytes(UTF_8));
                body.writeBytes((byte[]) part[1]);
                body.writeBytes("\r\n".getBytes());
            }
        }
        // The closing boundary, with two trailing dashes, ends the multipart body.
        body.writeBytes("--meetparts--\r\n".getBytes());
        post("http://api.profilehub.example/upload", "multipart/form-data; boundary=meetparts", body.toByteArray());
    }

    @Test
    public void friendsListShowsServerFriendsAndRemovesOne() throws IOException {
        String mine = mobile();
        OtherUser me = user(mine), bob = user(mobile());
        befriend(me, bob);
        // The profile is set before logIn, so the friend list the app loads already carries bob's
        // signature.
        profile(bob, "周末去爬山");
        logIn(me, mine);
        ListView list = friendTab().findViewById(R.id.lv_friend);
        assertTrue(driver.waitFor(() -> list.getChildCount() == 1, 10000));
        assertEquals("周末去爬山", ((TextView) list.getChildAt(0).findViewById(R.id.tv_signature)).getText().toString());
        // The friend is also stored locally: the app's database lists bob's meetid as the first
        // friend of me.
        assertEquals(bob.meetid + "", DBHelper.getInstance(RuntimeEnvironment.getApplication()).getFriends(me.meetid + "").get(0).getFriendid());
        driver.run(1000);
        driver.screenshot("friend_list");
        // The row's holder view deletes the friend once the dialog is confirmed. Afterwards the
        // adapter and the database both hold no friends, and bob is pushed a notice of type 11.
        list.getChildAt(0).findViewById(R.id.holder).performClick();
        confirm();
        toast("删除好友成功");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, DBHelper.getInstance(RuntimeEnvironment.getApplication()).getFriends(me.meetid + "").size());
        notice(bob, 11);
    }

    @Test
    public void searchOpensStrangerOrFriendAndInvites() {
        String mine = mobile(), bobMobile = mobile(), carolMobile = mobile();
        OtherUser me = user(mine), bob = user(bobMobile), carol = user(carolMobile);
        befriend(me, bob);
        logIn(me, mine);
        friendTab().findViewById(R.id.layout_add_user).performClick();
        // Carol is searched by meetid and is a stranger, so the single action reads 加好友. Bob,
        // found below by his mobile number, is a friend, and his action opens a chat instead.
        search(carol.meetid + "");
        UserDetailActivity detail = await(UserDetailActivity.class);
        assertEquals("用户" + carolMobile.substring(7), text(R.id.tv_nickname));
        assertEquals("加好友", text(R.id.tv_single_title));
        driver.run(1000);
        driver.screenshot("user_detail_stranger");
        detail.findViewById(R.id.layout_single_action).performClick();
        toast("添加好友成功，请耐心等待对方同意");
        // Carol hears IMT15, and its requserid must equal me's meetid, which ties the request to
        // the signed-in user.
        assertEquals(me.meetid, reply(carol, "IMT15").getLong("requserid").longValue());
        detail.findViewById(R.id.layout_back).performClick();

        search(bobMobile);
        detail = await(UserDetailActivity.class);
        assertEquals("用户" + bobMobile.substring(7), text(R.id.tv_nickname));
        detail.findViewById(R.id.layout_single_action).performClick();
        // Taking the intent lets the test read its target class and chatUserMeetid extra without
        // the chat screen being opened.
        Intent chat = started();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.meetid, chat.getLongExtra("chatUserMeetid", 0));
        detail.findViewById(R.id.layout_back).performClick();

        ListView invites = await(SearchUserActivity.class).findViewById(R.id.lv_add_friend);
        driver.screenshot("search_user");
        // Invite row 0 opens a dialog whose lv_invite list has two choices. Choosing the second,
        // like tapping invite row 1 directly, starts a chooser whose EXTRA_INTENT carries share
        // text with my Meet number.
        invites.performItemClick(null, 0, 0);
        ListView range = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_invite);
        assertEquals(2, range.getAdapter().getCount());
        range.performItemClick(null, 1, 1);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("我的Meet号：" + me.meetid));
        invites.performItemClick(null, 1, 1);
        share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("我的Meet号：" + me.meetid));
    }

    @Test
    public void friendDetailShowsProfileOpensChatBlocksAndComplains() throws Exception {
        String mine = mobile();
        OtherUser me = user(mine), bob = user(mobile());
        befriend(me, bob);
        profile(bob, "周末去爬山");
        logIn(me, mine);
        // Bob writes after sign-in, and the wait below lets the message reach the local message
        // table; the complaint at the end must quote it in refcontent.
        bob.send("IMT10", "mid", me.meetid, "type", 1, "msg", "晚上一起吃饭吗", "tag", 1);
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(driver.waitFor(() -> db.getLastTwentyMessages(me.meetid + "", bob.meetid + "").size() == 1, 10000));
        ListView list = friendTab().findViewById(R.id.lv_friend);
        assertTrue(driver.waitFor(() -> list.getChildCount() == 1, 10000));
        list.performItemClick(list.getChildAt(0), 0, 0);

        UserDetailActivity detail = await(UserDetailActivity.class);
        assertTrue(driver.waitFor(() -> "发消息".equals(text(R.id.tv_single_title)), 10000));
        ListView details = detail.findViewById(R.id.lv_detail);
        assertEquals(2, details.getAdapter().getCount()); // Meet号, 个性签名
        GridView photos = detail.findViewById(R.id.gridview_photo);
        // One photo is shown: the life photo uploaded by profile(), not the avatar or wall image.
        assertEquals(1, photos.getAdapter().getCount());
        driver.run(2000);
        driver.screenshot("user_detail_friend");
        photos.performItemClick(null, 0, 0);
        await(ImagePagerActivity.class);
        driver.run(1500);
        driver.screenshot("image_pager");
        // Finishing the pager returns to the same detail activity, whose views the rest of the
        // test keeps using.
        driver.current().finish();
        await(UserDetailActivity.class);

        detail.findViewById(R.id.layout_single_action).performClick();
        Intent chat = started();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.meetid, chat.getLongExtra("chatUserMeetid", 0));

        detail.findViewById(R.id.layout_navi_right).performClick();
        tap("屏蔽");
        confirm();
        toast("屏蔽用户成功");
        // Blocking pushes bob a notice of type 12 whose btype is 2.
        assertEquals(2, notice(bob, 12).getInt("btype").intValue());
        detail.findViewById(R.id.layout_navi_right).performClick();
        tap("取消屏蔽");
        confirm();
        toast("取消屏蔽用户成功");

        detail.findViewById(R.id.layout_navi_right).performClick();
        // The first 投诉 is in the action sheet. tap() then picks the newest 投诉, on the sheet that
        // opens, and the reason 骚扰信息 leads to ComplaintActivity.
        tap("投诉");
        tap("投诉");
        tap("骚扰信息");
        await(ComplaintActivity.class);
        driver.screenshot("complaint");
        driver.current().findViewById(R.id.btn_ok).performClick();
        toast("您成功投诉该用户，Meet会尽快处理");
        await(UserDetailActivity.class);
        List<Map<String, String>> complaints = StandInServer.start().complaints();
        // The newest complaint is read because the list can also hold complaints from earlier
        // tests; the chosen 骚扰信息 entry is stored as reason 1.
        Map<String, String> complaint = complaints.get(complaints.size() - 1);
        assertEquals(bob.meetid + "", complaint.get("complaintuserid"));
        assertEquals("1", complaint.get("reason"));
        assertTrue(complaint.get("refcontent").contains("晚上一起吃饭吗"));
    }

    @Test
    public void friendRequestShowsAndAcceptingMakesBothFriends() {
        String mine = mobile(), bobMobile = mobile();
        OtherUser me = user(mine), bob = user(bobMobile), carol = user(mobile());
        bob.send("IMT3", "mid", me.meetid);
        // Bob waits for his own IMT3 reply, so the request is on the server before me signs in and
        // the app counts it as unhandled.
        reply(bob, "IMT3");
        logIn(me, mine);
        assertEquals(1, AppSettings.getInt("unhandled_friend_req_count")); // the badge of MessageActivity's "new friends" row
        assertTrue(AppSettings.getBoolean("show_new_friend_red_point"));
        assertEquals(View.VISIBLE, driver.current().findViewById(R.id.img_new_msg).getVisibility());
        driver.current().startActivity(new Intent(driver.current(), FriendRequestAct.class)); // as that row does
        ListView list = await(FriendRequestAct.class).findViewById(R.id.lv_friend_req);
        assertTrue(driver.waitFor(() -> list.getChildCount() == 1, 10000));
        // Carol's request arrives while the request screen is open and must appear as a second row
        // without reopening it.
        carol.send("IMT3", "mid", me.meetid);
        assertTrue(driver.waitFor(() -> list.getChildCount() == 2, 10000));

        // Row order is not assumed: bob's row is recognised by his nickname, 用户 plus his last four
        // digits, and the other row is carol's.
        int bobRow = ((TextView) list.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString().equals("用户" + bobMobile.substring(7)) ? 0 : 1;
        list.getChildAt(bobRow).findViewById(R.id.btn_receive).performClick();
        toast("添加好友成功");
        driver.screenshot("friend_requests");
        assertEquals(me.meetid, notice(bob, 10).getSFSObject("friend").getLong("meetid").longValue());
        driver.current().findViewById(R.id.layout_back).performClick();
        ListView friends = friendTab().findViewById(R.id.lv_friend);
        // Only bob is listed, because carol's request is left unanswered.
        assertTrue(driver.waitFor(() -> friends.getChildCount() == 1, 10000));
        assertEquals("用户" + bobMobile.substring(7), ((TextView) friends.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void searchRefusesBadEntriesAndUnknownUsersAndComplaintNeedsReason() {
        String mine = mobile();
        // bob only supplies a real meetid for the complaint at the end; he and me are never
        // friends here.
        OtherUser me = user(mine), bob = user(mobile());
        logIn(me, mine);
        friendTab().findViewById(R.id.layout_add_user).performClick();
        // Each bad key gets its own toast: the empty key, a key containing a letter, and the
        // four-digit 1234. The eight-digit 99999999, which matches no user, shows the no-user
        // layout instead.
        search("");
        toast("请输入Meet号或手机号");
        search("12a45");
        toast("Meet号或手机号格式错误");
        search("1234");
        toast("请输入正确的Meet号或手机号");
        search("99999999");
        assertTrue(driver.waitFor(() -> driver.current().findViewById(R.id.layout_no_user).isShown(), 10000));
        driver.screenshot("search_no_user");

        driver.current().startActivity(new Intent(driver.current(), ComplaintActivity.class) // a complaint that carries no reason
                .putExtra("blockAction", 3).putExtra("chatUserMeetid", bob.meetid).putExtra("complaintReason", 0));
        // The form is sent with complaintReason 0 and must end in the failure toast.
        await(ComplaintActivity.class).findViewById(R.id.btn_ok).performClick();
        toast("投诉用户失败");
    }

    @Test
    public void addingAFriendAgainAndAcceptingAnAnsweredRequestFail() {
        String mine = mobile();
        OtherUser me = user(mine), bob = user(mobile());
        bob.send("IMT3", "mid", me.meetid);
        reply(bob, "IMT3");
        logIn(me, mine);
        driver.current().startActivity(new Intent(driver.current(), FriendRequestAct.class));
        ListView list = await(FriendRequestAct.class).findViewById(R.id.lv_friend_req);
        assertTrue(driver.waitFor(() -> list.getChildCount() == 1, 10000));
        // Tapping the request row opens bob's detail, whose action here sends me's own request to
        // bob.
        list.performItemClick(list.getChildAt(0), 0, 0);
        await(UserDetailActivity.class);
        assertTrue(driver.waitFor(() -> text(R.id.tv_nickname).length() > 0, 10000));
        driver.current().findViewById(R.id.layout_single_action).performClick();
        toast("添加好友成功，请耐心等待对方同意");
        driver.current().findViewById(R.id.layout_back).performClick();
        await(FriendRequestAct.class);
        list.performItemClick(list.getChildAt(0), 0, 0);
        await(UserDetailActivity.class);
        assertTrue(driver.waitFor(() -> text(R.id.tv_nickname).length() > 0, 10000));

        // Waiting for IMT15 makes sure me's request has reached bob before he accepts it with
        // IMT8.
        reply(bob, "IMT15");
        bob.send("IMT8", "mid", me.meetid); // bob takes up my request: friends now, and his own request is answered
        assertEquals(1012, reply(bob, "IMT8").getInt("retcode").intValue());
        // The detail opened before the acceptance still offers to add bob, so its action is
        // refused now that the two are friends.
        driver.current().findViewById(R.id.layout_single_action).performClick();
        toast("发送请求失败");
        driver.current().findViewById(R.id.layout_back).performClick();
        await(FriendRequestAct.class);
        // Bob's own earlier request has been answered by then, so accepting it gives the failure
        // toast.
        list.getChildAt(0).findViewById(R.id.btn_receive).performClick();
        toast("操作失败");
    }

    @Test
    public void silentServerLeavesTheCachedUserDetail() throws Exception {
        String mine = mobile();
        OtherUser me = user(mine), bob = user(mobile());
        befriend(me, bob);
        logIn(me, mine);
        FriendActivity tab = friendTab();
        ListView list = tab.findViewById(R.id.lv_friend);
        assertTrue(driver.waitFor(() -> list.getChildCount() == 1, 10000));
        // This first opening, while the server answers, lets the app keep bob's profile for later.
        list.performItemClick(list.getChildAt(0), 0, 0);
        await(UserDetailActivity.class);
        assertTrue(driver.waitFor(() -> "发消息".equals(text(R.id.tv_single_title)), 10000)); // its profile is kept now
        driver.current().findViewById(R.id.layout_back).performClick();
        assertTrue(driver.waitFor(() -> driver.currentScreen() == tab, 10000));

        synchronized (StandInServer.start()) { // the servers stop answering: the profile request times out
            // Leaving the block, whether normally or through a failed assertion, releases the
            // monitor on the server object; each wait inside is bounded, at 5 and 15 seconds.
            assertTrue(driver.waitFor(() -> list.getChildCount() == 1, 5000));
            list.performItemClick(list.getChildAt(0), 0, 0);
            await(UserDetailActivity.class);
            toast("当前没有网络连接");
            ListView detail = driver.current().findViewById(R.id.lv_detail);
            // The detail falls back to what was kept: one row and the 发消息 action, shown after the
            // no-network toast.
            assertTrue(driver.waitFor(() -> detail.getAdapter().getCount() == 1 // Meet号
                    && "发消息".equals(text(R.id.tv_single_title)), 15000));
        }
        driver.screenshot("user_detail_cached");
    }
}
