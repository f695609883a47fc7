/*
 * Drives the message tab and chat screens under Robolectric while other users talk over the
 * protocol. Helpers fake the Wi-Fi SSID and network state the app reads, find conversation rows,
 * open chats, send text and block through the chat's action sheet. A test registers users and
 * usually disconnects the one the app will sign in as. Others then send private (IMT10) or group
 * (IMT5) messages, or join a group by Wi-Fi name (IMT4). The test checks the app's rows, unread
 * counts, hints and send states, and the events the other users hear.
 */
package com.vellenia.immeet.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.vellenia.immeet.AppDriver;
import com.vellenia.immeet.AppStart;
import com.vellenia.immeet.MainActivity;
import com.vellenia.immeet.OtherUser;
import com.vellenia.immeet.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import sfs2x.client.core.BaseEvent;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageChatTest {
    private AppDriver d = new AppDriver();

    /**
     * Gives the app a Wi-Fi connection with this SSID and network id 1. A user who sends IMT4 with
     * the same name then shares the app's group; without this call the header shows no group.
     */
    private static void wifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(1);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Drags the row to the left, as a finger does to uncover its delete button. */
    private void swipeLeft(ListView list, View row) {
        // Events use list coordinates: y is the row's vertical middle, and x runs 280, 200, 40, 40
        // for down, two moves and up, 50 ms apart with one shared down time.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {280, 200, 40, 40};
        for (int i = 0; i < actions.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], y, 0));
        }
        d.run(1000);
        // A positive scrollX shows the row's content has moved left once the gesture settles.
        assertTrue(row.getScrollX() > 0);
    }

    /** The conversation row of this name in the list shown. */
    private static View row(ListView list, String name) {
        // The search starts at child 1 because child 0 is the Wi-Fi group header. Only children
        // currently laid out are searched, so a conversation scrolled off screen is not found.
        for (int i = 1; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_nickname).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no conversation " + name);
    }

    @Test
    public void conversations() {
        OtherUser a = OtherUser.register("13800000911", "pass911", "阿明");
        // A is disconnected before B writes, so both messages are waiting when the app signs in as
        // A.
        a.sfs.disconnect();
        OtherUser b = OtherUser.register("13800000912", "pass912", "小红");
        b.send("IMT10", "mid", a.meetid, "type", 1, "msg", "你好", "tag", 1);
        b.send("IMT10", "mid", a.meetid, "type", 1, "msg", "在吗", "tag", 2);
        // Each wait takes one extension reply, so both sends are answered before the app signs in.
        b.await("extensionResponse", e -> true);
        b.await("extensionResponse", e -> true);
        wifi("cafe-911");
        b.send("IMT4", "wifi", "cafe-911");
        d.logIn("13800000911", "pass911");
        d.run(2000);
        d.current().findViewById(R.id.img_tab_message).performClick();
        d.run(1000);
        Activity main = d.current(), msgs = d.currentScreen();
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_new_msg).getVisibility());
        ListView list = msgs.findViewById(R.id.lv_message);
        assertEquals("在吗", text(row(list, "小红"), R.id.tv_message_content));
        // Unread counts: 2 for B's two messages and 1 for Meet's welcome.
        assertEquals("2", text(row(list, "小红"), R.id.tv_unread_msg_count));
        assertEquals("1", text(row(list, "Meet"), R.id.tv_unread_msg_count));
        // The header names B because B joined cafe-911, the same Wi-Fi name the app reports.
        assertEquals("小红 WiFi聊天群", text(list.getChildAt(0), R.id.tv_wifi_qun_name));
        d.screenshot("conversations");
        b.send("IMT10", "mid", a.meetid, "type", 1, "msg", "晚上见", "tag", 3);
        assertTrue(d.waitFor(() -> text(row(list, "小红"), R.id.tv_message_content).equals("晚上见"), 5000));
        // A message arriving while the list is shown updates the row's text and raises its count
        // to 3.
        assertEquals("3", text(row(list, "小红"), R.id.tv_unread_msg_count));
        list.performItemClick(row(list, "Meet"), list.getPositionForView(row(list, "Meet")), 0);
        assertTrue(d.waitFor(() -> d.current() instanceof ChatActivity, 5000));
        Activity chat = d.current();
        ListView msgList = chat.findViewById(R.id.listview);
        assertTrue(text(msgList.getChildAt(0), R.id.tv_chatcontent).startsWith("亲爱的用户，欢迎您加入Meet!"));
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("很好用");
        chat.findViewById(R.id.img_send).performClick();
        d.run(500);
        // The chat then holds the welcome, A's own text and, at child 2, the reply.
        assertEquals("感谢您的反馈，谢谢支持！", text(msgList.getChildAt(2), R.id.tv_chatcontent));
        d.screenshot("system-chat");
        chat.findViewById(R.id.layout_back).performClick();
        d.run(500);
        assertEquals("感谢您的反馈，谢谢支持！", text(row(list, "Meet"), R.id.tv_message_content));
        assertEquals(View.INVISIBLE, row(list, "Meet").findViewById(R.id.tv_unread_msg_count).getVisibility());
        swipeLeft(list, row(list, "小红"));
        d.screenshot("conversation-slid");
        // Clicking the uncovered holder deletes B's conversation. With B's unread gone, only the
        // header and Meet's row remain and the dot hides.
        row(list, "小红").findViewById(R.id.holder).performClick();
        d.run(500);
        assertEquals(2, list.getCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.img_new_msg).getVisibility());
        list.performItemClick(row(list, "Meet"), list.getPositionForView(row(list, "Meet")), 0); // a tap opens again
        assertTrue(d.waitFor(() -> d.current() instanceof ChatActivity, 5000));
        d.current().findViewById(R.id.layout_back).performClick();
        d.run(500);
        // Meet's row is deleted through its holder too, leaving the header alone.
        row(list, "Meet").findViewById(R.id.holder).performClick();
        d.run(500);
        assertEquals(1, list.getCount());
        d.screenshot("conversations-deleted");
    }

    @Test
    public void unreadCountsOnceAfterRestart() {
        OtherUser a = OtherUser.register("13800000961", "pass961", "阿明");
        a.sfs.disconnect();
        OtherUser b = OtherUser.register("13800000962", "pass962", "小红");
        b.send("IMT10", "mid", a.meetid, "type", 1, "msg", "在吗", "tag", 1); // while A is away
        b.await("extensionResponse", e -> true);
        d.logIn("13800000961", "pass961");
        b.send("IMT10", "mid", a.meetid, "type", 1, "msg", "晚上见", "tag", 2); // while A is signed in
        b.await("extensionResponse", e -> true);
        d.run(1000);
        d = new AppDriver(); // the app starts anew and signs in by itself
        d.launch(AppStart.class);
        assertTrue(d.waitFor(() -> d.current() instanceof MainActivity, 20000));
        d.current().findViewById(R.id.img_tab_message).performClick();
        d.run(1000);
        // The count stays at 2, one per message, although the restarted app signs in again after
        // the first session had already received one of them.
        assertEquals("2", text(row(d.currentScreen().findViewById(R.id.lv_message), "小红"), R.id.tv_unread_msg_count));
    }

    /** Signs in as A, with B having sent "在吗" while A was away; opens the conversation with B from the message tab. */
    private ListView openChatWithB(OtherUser a, OtherUser b, String mobile, String password) {
        // Callers disconnect a first, so B's 在吗 is waiting at sign-in and becomes chat row 0.
        b.send("IMT10", "mid", a.meetid, "type", 1, "msg", "在吗", "tag", 1);
        b.await("extensionResponse", e -> true);
        d.logIn(mobile, password);
        d.current().findViewById(R.id.img_tab_message).performClick();
        d.run(1000);
        return openChat("小红");
    }

    private ListView openChat(String name) {
        ListView list = d.currentScreen().findViewById(R.id.lv_message);
        View row = row(list, name);
        // The click passes the row's own adapter position from getPositionForView, so the header
        // above does not shift it.
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertTrue(d.waitFor(() -> d.current() instanceof ChatActivity, 5000));
        // The extra second lets the chat load its history before the list is returned.
        d.run(1000);
        return d.current().findViewById(R.id.listview);
    }

    private void send(String message) {
        ((EditText) d.current().findViewById(R.id.et_sendmessage)).setText(message);
        d.current().findViewById(R.id.img_send).performClick();
    }

    private static String content(ListView chat, int i) {
        // i is an adapter position: with first visible position 3, i = 5 reads child 2. Child
        // indexes alone go wrong once the chat scrolls.
        return text(chat.getChildAt(i - chat.getFirstVisiblePosition()), R.id.tv_chatcontent);
    }

    @Test
    public void privateChat() {
        OtherUser a = OtherUser.register("13800000921", "pass921", "阿明");
        a.sfs.disconnect();
        OtherUser b = OtherUser.register("13800000922", "pass922", "小红");
        wifi("cafe-921");
        b.send("IMT4", "wifi", "cafe-921");
        ListView chat = openChatWithB(a, b, "13800000921", "pass921");
        assertEquals("小红", text(d.current().getWindow().getDecorView(), R.id.tv_title));
        assertEquals("在吗", content(chat, 0));
        // B is not a friend but shares the Wi-Fi group, so the chat is allowed and shows this hint
        // rather than the add-friend one.
        assertEquals("你们不是好友，离开WiFi群后将无法继续聊天", text(d.current().getWindow().getDecorView(), R.id.tv_hint));
        send("你好呀");
        assertEquals("你好呀", b.await("privateMessage", e -> true).getArguments().get("message"));
        d.run(500);
        View mine = chat.getChildAt(1);
        // The sent row shows no status, and its time is hours and minutes, such as 09:05.
        assertEquals(View.GONE, mine.findViewById(R.id.tv_status).getVisibility());
        assertTrue(text(mine, R.id.tv_sendtime).matches("\\d\\d:\\d\\d"));
        b.send("IMT10", "mid", a.meetid, "type", 1, "msg", "好久不见", "tag", 2);
        assertTrue(d.waitFor(() -> chat.getCount() == 3, 5000));
        d.run(300);
        assertEquals("好久不见", content(chat, 2));
        d.screenshot("private-chat");
        chat.getChildAt(2).findViewById(R.id.tv_chatcontent).performLongClick();
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_invite);
        menu.performItemClick(null, 0, 0); // 复制
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("好久不见", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        d.current().findViewById(R.id.layout_back).performClick();
        d.run(500);
        View row = row(d.currentScreen().findViewById(R.id.lv_message), "小红");
        assertEquals("好久不见", text(row, R.id.tv_message_content));
        // Reading the chat clears the row's unread count.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_unread_msg_count).getVisibility());
        ListView again = openChat("小红");
        // All three messages come back on reopening, and row 1 is A's own.
        assertEquals(3, again.getCount());
        assertEquals("你好呀", content(again, 1));
        again.getChildAt(1).findViewById(R.id.tv_chatcontent).performLongClick();
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_invite)).performItemClick(null, 1, 0); // 删除
        d.run(300);
        assertEquals(2, again.getCount());
        d.current().findViewById(R.id.layout_back).performClick();
        d.run(500);
        ListView third = openChat("小红");
        // The deletion still holds after the chat is closed and opened again.
        assertEquals(2, third.getCount());
        b.send("IMT4", "wifi", "elsewhere"); // B leaves the group: the temporary chat ends
        assertTrue(d.waitFor(() -> third.getCount() == 3, 5000));
        d.run(300);
        assertTrue(content(third, 2).startsWith("亲,你们不在同一个WiFi群,不能再继续聊天"));
        // Once the shared group is gone, the input is disabled.
        assertFalse(d.current().findViewById(R.id.et_sendmessage).isEnabled());
    }

    /** Blocks or unblocks the chat's user: the chat's action, that button of the action sheet, then 确定. */
    private void blockB(String action, String toast) {
        d.current().findViewById(R.id.layout_action).performClick();
        d.run(300);
        ArrayList<View> found = new ArrayList<>();
        // This takes the last view whose text contains action, with no exact-match filter.
        d.current().getWindow().getDecorView().findViewsWithText(found, action, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        // Confirms at once, then waits up to five seconds for the given toast, whether it reports
        // success or no network.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(d.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    private int retcode(OtherUser user, String cmd) {
        BaseEvent e = user.await("extensionResponse", x -> cmd.equals(x.getArguments().get("cmd")));
        // Reads the retcode of the first matching reply; tests expect 1012, and 1013 for B's
        // private message while A blocks B.
        return ((SFSObject) e.getArguments().get("params")).getInt("retcode");
    }

    @Test
    public void friendsAndBlocking() {
        OtherUser a = OtherUser.register("13800000931", "pass931", "阿明");
        a.sfs.disconnect();
        OtherUser b = OtherUser.register("13800000932", "pass932", "小红");
        b.send("IMT10", "mid", a.meetid, "type", 1, "msg", "在吗", "tag", 1);
        b.await("extensionResponse", e -> true);
        d.logIn("13800000931", "pass931"); // no Wi-Fi: no group
        d.current().findViewById(R.id.img_tab_message).performClick();
        d.run(1000);
        View header = ((ListView) d.currentScreen().findViewById(R.id.lv_message)).getChildAt(0);
        assertEquals("WiFi聊天群", text(header, R.id.tv_wifi_qun_name));
        d.screenshot("no-group");
        header.findViewById(R.id.layout_wifi_qun).performClick();
        d.run(300);
        assertFalse(d.current() instanceof ChatActivity);
        ListView chat = openChat("小红");
        // A and B are neither friends nor in one group, so A cannot type and the chat offers an
        // add-friend hint instead.
        assertFalse(d.current().findViewById(R.id.et_sendmessage).isEnabled());
        // The hint is row 1 when 在吗 is row 0 and row 0 otherwise, so the order of history and hint
        // is not assumed.
        TextView hint = chat.getChildAt(content(chat, 0).equals("在吗") ? 1 : 0).findViewById(R.id.tv_chatcontent);
        assertTrue(hint.getText().toString().endsWith("【点击发送好友请求】"));
        d.screenshot("add-friend-hint");
        ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(hint);
        d.run(300);
        assertEquals("添加好友成功，请耐心等待对方同意", ShadowToast.getTextOfLatestToast());
        b.await("extensionResponse", e -> "IMT15".equals(e.getArguments().get("cmd")));
        b.send("IMT8", "mid", a.meetid);
        assertTrue(d.waitFor(() -> chat.getCount() == 3, 5000));
        d.run(300);
        assertEquals("我们已经是好友了, 开始聊天吧", content(chat, 2));
        assertTrue(chat.getChildAt(2).findViewById(R.id.img_avatar).getWidth() > 0); // a message row, not a hint's
        d.screenshot("became-friends");
        blockB("屏蔽", "屏蔽用户成功");
        b.send("IMT10", "mid", a.meetid, "type", 1, "msg", "喂", "tag", 2);
        // While A blocks B, B's message gets retcode 1013. After unblocking, the next one gets
        // 1012 and appears as row 3.
        assertEquals(1013, retcode(b, "IMT10"));
        blockB("取消屏蔽", "取消屏蔽用户成功");
        b.send("IMT10", "mid", a.meetid, "type", 1, "msg", "我回来了", "tag", 3);
        assertEquals(1012, retcode(b, "IMT10"));
        assertTrue(d.waitFor(() -> chat.getCount() == 4, 5000));
        d.run(300);
        assertEquals("我回来了", content(chat, 3));
    }

    @Test
    public void wifiGroupChat() {
        // The Wi-Fi is set, and B joins, before sign-in, so the app finds B in its group from the
        // start.
        wifi("cafe-941");
        OtherUser b = OtherUser.register("13800000942", "pass942", "小红");
        b.send("IMT4", "wifi", "cafe-941");
        d.signIn("13800000941", "pass941");
        d.current().findViewById(R.id.img_tab_message).performClick();
        d.run(1000);
        View header = ((ListView) d.currentScreen().findViewById(R.id.lv_message)).getChildAt(0);
        assertEquals("小红 WiFi聊天群", text(header, R.id.tv_wifi_qun_name));
        b.send("IMT5", "type", 1, "msg", "大家好", "tag", 1);
        // The header previews group messages as sender:text, counts them unread and turns on the
        // main dot.
        assertTrue(d.waitFor(() -> text(header, R.id.tv_wifi_qun_message).equals("小红:大家好"), 5000));
        assertEquals("1", text(header, R.id.tv_unread_qun_msg_count));
        assertEquals(View.VISIBLE, d.current().findViewById(R.id.img_new_msg).getVisibility());
        d.screenshot("group-header");
        header.findViewById(R.id.layout_wifi_qun).performClick();
        assertTrue(d.waitFor(() -> d.current() instanceof ChatActivity, 5000));
        d.run(500);
        Activity chat = d.current();
        ListView msgs = chat.findViewById(R.id.listview);
        assertEquals("小红", text(msgs.getChildAt(0), R.id.tv_username));
        assertEquals("大家好", content(msgs, 0));
        send("欢迎");
        assertEquals("欢迎", b.await("publicMessage", e -> true).getArguments().get("message"));
        d.run(500);
        assertEquals(View.GONE, msgs.getChildAt(1).findViewById(R.id.tv_status).getVisibility());
        OtherUser c = OtherUser.register("13800000943", "pass943", "小刚");
        c.send("IMT4", "wifi", "cafe-941");
        // C's joining shows a hint in the open chat, and the title drops B's name for the plain
        // group title.
        assertTrue(d.waitFor(() -> text(chat.getWindow().getDecorView(), R.id.tv_hint).equals("小刚加入了群"), 5000));
        assertEquals("WiFi聊天群", text(chat.getWindow().getDecorView(), R.id.tv_title));
        d.run(1000); // the server's times are in seconds: a later one for the last message
        c.send("IMT5", "type", 1, "msg", "我来了", "tag", 1);
        assertTrue(d.waitFor(() -> msgs.getCount() == 3, 5000));
        d.screenshot("group-chat");
        chat.findViewById(R.id.layout_action).performClick();
        // Peeking checks that the action would open WifiQunDetailAct; getNextStartedActivity then
        // takes the intent so the detail is not opened.
        assertEquals(WifiQunDetailAct.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        chat.findViewById(R.id.layout_back).performClick();
        d.run(500);
        assertEquals("小刚:我来了", text(header, R.id.tv_wifi_qun_message));
        assertEquals(View.INVISIBLE, header.findViewById(R.id.tv_unread_qun_msg_count).getVisibility());
        // With A, B and C in the group the count is blank; after four more users join it must read
        // 7.
        assertEquals("", text(header, R.id.tv_usercount));
        for (int i = 4; i <= 7; i++) {
            // Users 13800000944 to 13800000947 each join cafe-941 right after registering.
            OtherUser.register("1380000094" + i, "pass", "用户" + i).send("IMT4", "wifi", "cafe-941");
        }
        assertTrue(d.waitFor(() -> text(header, R.id.tv_usercount).equals("7"), 5000));
        d.screenshot("group-count");
    }

    /** Lays the list out at once, as a frame drawn before anything else runs. */
    private static void layOut(ListView list) {
        // Both specs are EXACTLY at the list's current size and the layout reuses its current
        // bounds, so nothing moves; the pass only binds the rows to the adapter's data again.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Waits for the replies to two requests of B; the app hears both messages before its screen runs again. */
    private void twoArrive(OtherUser b, String cmd) {
        // Both replies are awaited first, so the server has handled both sends.
        retcode(b, cmd);
        retcode(b, cmd);
        try {
            // Thread.sleep lets real time pass without running the app's main thread, unlike
            // d.run, so both pushes can queue and then be handled in one run.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked, so the test fails instead of going on early.
            throw new RuntimeException(e);
        }
        d.run(500);
    }

    @Test
    public void messagesInQuickSuccession() {
        OtherUser a = OtherUser.register("13800000971", "pass971", "阿明");
        a.sfs.disconnect();
        OtherUser b = OtherUser.register("13800000972", "pass972", "小红");
        wifi("cafe-971");
        b.send("IMT4", "wifi", "cafe-971");
        ListView chat = openChatWithB(a, b, "13800000971", "pass971");
        b.send("IMT10", "mid", a.meetid, "type", 1, "msg", "一", "tag", 2);
        b.send("IMT10", "mid", a.meetid, "type", 1, "msg", "二", "tag", 3);
        twoArrive(b, "IMT10");
        // Both arrive after 在吗 in the order sent, with none lost or repeated.
        assertEquals(3, chat.getCount());
        assertEquals("一", content(chat, 1));
        assertEquals("二", content(chat, 2));
        d.current().findViewById(R.id.layout_back).performClick();
        d.run(500);
        ((ListView) d.currentScreen().findViewById(R.id.lv_message)).getChildAt(0).findViewById(R.id.layout_wifi_qun).performClick();
        assertTrue(d.waitFor(() -> d.current() instanceof ChatActivity, 5000));
        d.run(500);
        ListView group = d.current().findViewById(R.id.listview);
        b.send("IMT5", "type", 1, "msg", "三", "tag", 1);
        b.send("IMT5", "type", 1, "msg", "四", "tag", 2);
        twoArrive(b, "IMT5");
        // The group chat starts empty here, so the two messages are rows 0 and 1.
        assertEquals(2, group.getCount());
        assertEquals("三", content(group, 0));
        assertEquals("四", content(group, 1));
    }

    @Test
    public void unfriendedWhileChatting() {
        OtherUser a = OtherUser.register("13800000981", "pass981", "阿明");
        OtherUser b = OtherUser.register("13800000982", "pass982", "小红");
        b.send("IMT3", "mid", a.meetid);
        // B asks, A accepts, and each reply must carry 1012 before A goes on.
        assertEquals(1012, retcode(b, "IMT3"));
        a.send("IMT8", "mid", b.meetid);
        assertEquals(1012, retcode(a, "IMT8"));
        a.send("IMT17", "fid", b.meetid); // A unfriends B, who still counts A a friend
        assertEquals(1012, retcode(a, "IMT17"));
        a.sfs.disconnect();
        ListView chat = openChatWithB(a, b, "13800000981", "pass981");
        assertEquals(2, chat.getCount()); // 在吗 and the add-friend hint
        b.send("IMT17", "fid", a.meetid); // now B unfriends A
        assertEquals(1012, retcode(b, "IMT17"));
        d.run(1000);
        // B's unfriending adds the add-friend hint as row 2 within a second, without the chat
        // being reopened.
        assertEquals(3, chat.getCount());
        assertTrue(content(chat, 2).endsWith("【点击发送好友请求】"));
    }

    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // On is a connected Wi-Fi NetworkInfo; off is null, so the app sees no active network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void sendingErrorsAndBlocking() {
        OtherUser a = OtherUser.register("13800000951", "pass951", "阿明");
        a.sfs.disconnect();
        OtherUser b = OtherUser.register("13800000952", "pass952", "小红");
        wifi("cafe-951");
        b.send("IMT4", "wifi", "cafe-951");
        ListView chat = openChatWithB(a, b, "13800000951", "pass951");
        send("   ");
        d.run(300);
        // Blank text is not sent: the chat keeps only 在吗.
        assertEquals(1, chat.getCount());
        network(false);
        send("断网了");
        d.run(300);
        // A message sent with no network stays in its row with status 发送失败.
        assertEquals("发送失败", text(chat.getChildAt(1), R.id.tv_status));
        network(true);
        chat.getChildAt(1).findViewById(R.id.tv_chatcontent).performLongClick();
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_invite)).performItemClick(null, 1, 0); // 重发
        layOut(chat); // a frame drawn before the server answers: the failed row's view now shows the message being sent
        assertEquals(View.GONE, chat.getChildAt(1).findViewById(R.id.tv_status).getVisibility());
        assertEquals("断网了", b.await("privateMessage", e -> true).getArguments().get("message"));
        d.run(300);
        // After the server has answered, the status stays hidden.
        assertEquals(View.GONE, chat.getChildAt(1).findViewById(R.id.tv_status).getVisibility());
        network(false);
        // Blocking needs the network: offline it only gives the no-network toast, and the online
        // retry then succeeds.
        blockB("屏蔽", "当前没有网络连接");
        network(true);
        blockB("屏蔽", "屏蔽用户成功");
        b.send("IMT5", "type", 1, "msg", "群里见", "tag", 1);
        b.send("IMT10", "mid", a.meetid, "type", 1, "msg", "在不在", "tag", 2);
        // B's private message still gets 1012 while blocked, yet the chat keeps two rows.
        assertEquals(1012, retcode(b, "IMT10"));
        d.run(500);
        assertEquals(2, chat.getCount());
        blockB("取消屏蔽", "取消屏蔽用户成功");
        b.send("IMT5", "type", 1, "msg", "群里再见", "tag", 2);
        b.send("IMT9", "mid", a.meetid, "type", 2);
        d.run(1000);
        send("还在吗");
        d.run(500);
        // After unblocking, A's 还在吗 goes out and shows as row 2 with no status.
        assertEquals("还在吗", content(chat, 2));
        assertEquals(View.GONE, chat.getChildAt(2).findViewById(R.id.tv_status).getVisibility());
        d.current().findViewById(R.id.layout_back).performClick();
        d.run(500);
        View header = ((ListView) d.currentScreen().findViewById(R.id.lv_message)).getChildAt(0);
        assertEquals("小红:群里再见", text(header, R.id.tv_wifi_qun_message));
        assertEquals("1", text(header, R.id.tv_unread_qun_msg_count)); // not the one sent while blocked
        for (BaseEvent e : b.events) {
            assertNotEquals("privateMessage", e.getType());
        }
        header.findViewById(R.id.layout_wifi_qun).performClick();
        assertTrue(d.waitFor(() -> d.current() instanceof ChatActivity, 5000));
        network(false);
        send("群消息发不出");
        d.run(500);
        ListView group = d.current().findViewById(R.id.listview);
        // A group message sent offline marks its row, the last one, with 发送失败 as well.
        assertEquals("发送失败", text(group.getChildAt(group.getChildCount() - 1), R.id.tv_status));
        d.screenshot("group-send-failed");
    }
}
