/*
 * Covers the Find tab's nearby Wi-Fi groups, a group's members and detail, and the update dialog,
 * with native graphics so the driver can take screenshots. member() registers an OtherUser, sends
 * its position and address and joins a Wi-Fi group, and locateDevice() gives the phone a GPS fix.
 * find() or openOwnGroupDetail() sign the app in through AppDriver and wait for the screen under
 * test. Rows are read through each list's adapter, and clicks, a footer tap or a drag move between
 * pages and screens.
 */
package com.vellenia.immeet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.immeet.AppDriver;
import com.vellenia.immeet.OtherUser;
import com.vellenia.immeet.R;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInServer;

/** Nearby Wi-Fi groups on the Find tab, their members, and the update dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindGroupsTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    /** A user on another phone, located at lat/lng, in the group of this Wi-Fi name. */
    private static OtherUser member(String mobile, String wifi, double lat, double lng) {
        // The nickname ends with the mobile's last four digits, e.g. 13900071001 gives 用户1001; the
        // address uses the last two, giving 人民广场01号.
        OtherUser user = OtherUser.register(mobile, "123456", "用户" + mobile.substring(7));
        user.send("IMT2", "lat", lat, "lng", lng, "city", "上海", "addr", "人民广场" + mobile.substring(9) + "号");
        user.send("IMT4", "wifi", wifi);
        // Waits for the roomJoin that follows the IMT4 request, so the user is in the group before
        // the app looks.
        user.await("roomJoin", e -> true);
        return user;
    }

    /** The device's GPS fix, which the app's location service reads at start. */
    private static void locateDevice(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static View row(ListView list, int position) {
        // With no recycled view the adapter builds a fresh row, so rows can be read without laying
        // out the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Signs in; the Find tab shows, and its list once the condition holds for it. */
    private ListView find(String mobile, Predicate<ListView> shown) {
        driver.signIn(mobile, "123456");
        // 20 s covers sign-in, the switch to the Find screen and the list loading.
        assertTrue(driver.waitFor(() -> driver.currentScreen() instanceof FindActivity
                && shown.test((ListView) driver.currentScreen().findViewById(R.id.list_wifi)), 20000));
        driver.run(500);
        return (ListView) driver.currentScreen().findViewById(R.id.list_wifi);
    }

    @Test
    public void nearbyGroupsPageByPageThenMembersThenAMember() {
        member("13900071001", "咖啡馆", 31.2305, 121.4737);
        OtherUser second = member("13900071002", "咖啡馆", 31.2306, 121.4738);
        for (int i = 1; i <= 10; i++) {
            // Ten more single-member groups, each 0.001° of latitude (about 111 m) farther north
            // than the last, so the nearest of them is about 111 m away and 用户1110's about 1.1 km.
            member(String.format("139000711%02d", i), "店" + i, 31.2304 + 0.001 * i, 121.4737);
        }
        locateDevice(31.2304, 121.4737);
        ListView list = find("13900071000", l -> l.getAdapter().getCount() == 12); // header, first 10 of 11, footer
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); // sign-in's; no newer version
        driver.screenshot("find_groups");
        View nearest = row(list, 1);
        assertEquals("用户1001 WiFi聊天群", text(nearest, R.id.tv_wifi_qun_name));
        // The first member is 0.0001° of latitude north of the device, about 11.1 m, shown as 11m.
        assertEquals("11m", text(nearest, R.id.tv_distance));
        assertEquals("人民广场01号", text(nearest, R.id.tv_wifi_qun_address));
        ViewGroup avatars = nearest.findViewById(R.id.layout_member_profile); // the two members' avatars
        // With two members the second avatar slot is shown and the third is hidden.
        assertEquals(View.VISIBLE, avatars.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, avatars.getChildAt(2).getVisibility());

        row(list, 11).findViewById(R.id.xlistview_footer_content).performClick(); // more
        // Loading the eleventh group leaves nothing more, so the footer is removed and the count
        // stays 12: the header and 11 groups.
        assertTrue(driver.waitFor(() -> list.getFooterViewsCount() == 0, 10000));
        assertEquals(12, list.getAdapter().getCount());
        // The farthest group, 用户1110's, comes last.
        assertEquals("用户1110 WiFi聊天群", text(row(list, 11), R.id.tv_wifi_qun_name));

        // Position 1 is the nearest group, just past the header.
        list.performItemClick(nearest, 1, 1);
        assertTrue(driver.waitFor(() -> driver.current() instanceof QunMembersActivity
                && ((ListView) driver.current().findViewById(R.id.lv_members)).getAdapter().getCount() == 4, 10000));
        driver.run(500);
        driver.screenshot("qun_members");
        assertEquals("用户1001群成员", text(driver.current().getWindow().getDecorView(), R.id.tv_title));
        ListView members = (ListView) driver.current().findViewById(R.id.lv_members);
        assertEquals("用户1001", text(row(members, 1), R.id.tv_nickname));
        assertEquals("用户1002", text(row(members, 2), R.id.tv_nickname));
        members.performItemClick(row(members, 2), 2, 2);
        assertTrue(driver.waitFor(() -> driver.current() instanceof UserDetailActivity, 5000));
        // The member's meetid reaches UserDetailActivity as a string extra.
        assertEquals(second.meetid + "", driver.current().getIntent().getStringExtra("userMeetid"));
    }

    /** Signs in on this phone, which is on the group's Wi-Fi, and opens the group's detail from its chat. */
    private void openOwnGroupDetail(String mobile, String ssid, String count) {
        // Makes the phone's Wi-Fi connection report this SSID, so after sign-in the app treats the
        // phone as being on that group's network.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf(wifi).setNetworkId(1);
        shadowOf(wifi).setMacAddress("02:00:00:00:76:00");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        driver.signIn(mobile, "123456");
        driver.current().findViewById(R.id.img_tab_message).performClick();
        assertTrue(driver.waitFor(() -> driver.currentScreen() instanceof MessageActivity, 5000));
        driver.currentScreen().findViewById(R.id.layout_wifi_qun).performClick();
        assertTrue(driver.waitFor(() -> driver.current() instanceof ChatActivity, 5000));
        driver.current().findViewById(R.id.layout_action).performClick();
        // The member count is filled in after loading, so the wait also covers its text.
        assertTrue(driver.waitFor(() -> driver.current() instanceof WifiQunDetailAct
                && count.equals(text(driver.current().getWindow().getDecorView(), R.id.tv_usercount)), 10000));
    }

    @Test
    public void ownGroupDetailShowsAddressAndMembers() {
        OtherUser other = member("13900076001", "图书馆", 22.5431, 114.0579);
        // 2人 counts the member above and this phone's user.
        openOwnGroupDetail("13900076000", "图书馆", "2人");
        driver.run(500);
        driver.screenshot("wifi_qun_detail");
        View detail = driver.current().getWindow().getDecorView();
        // The address the member sent in member(), built from its mobile's last two digits.
        assertEquals("人民广场01号", text(detail, R.id.tv_address));
        View block = detail.findViewById(R.id.img_receive_msg);
        block.performClick();
        // The block toggle swaps the button's background drawable.
        assertEquals(R.drawable.open_receive_qun_msg, shadowOf(block.getBackground()).getCreatedFromResId());
        ListView members = detail.findViewById(R.id.lv_members);
        assertEquals("用户6001", text(row(members, 2), R.id.tv_nickname));
        members.performItemClick(row(members, 2), 2, 2);
        assertTrue(driver.waitFor(() -> driver.current() instanceof UserDetailActivity, 5000));
        assertEquals(other.meetid + "", driver.current().getIntent().getStringExtra("userMeetid"));
    }

    @Test
    public void ownGroupDetailCountsTheMembersOfEveryPage() {
        for (int i = 1; i <= 20; i++) {
            // Twenty members plus this phone make 21 in the group.
            member(String.format("139000770%02d", i), "体育馆", 22.5431, 114.0579);
        }
        openOwnGroupDetail("13900077000", "体育馆", "20人"); // a page holds 20 of the 21
        ListView members = driver.current().findViewById(R.id.lv_members);
        row(members, members.getAdapter().getCount() - 1).findViewById(R.id.xlistview_footer_content).performClick(); // more
        assertTrue(driver.waitFor(() -> members.getAdapter().getCount() == 24, 10000)); // two headers, 21 members, footer
        // The count text follows the members loaded, rising from 20 to 21 with the second page.
        assertEquals("21人", text(driver.current().getWindow().getDecorView(), R.id.tv_usercount));
    }

    @Test
    public void noLocationYetListsNoGroups() {
        // No GPS fix is set here, so no groups can be found near the device.
        View none = find("13900072000", l -> driver.currentScreen().findViewById(R.id.layout_no_wifi_qun).getVisibility() == View.VISIBLE);
        assertEquals(1, ((ListView) none).getAdapter().getCount()); // the header only
        driver.screenshot("find_no_groups");
    }

    @Test
    public void dissolvedGroupSaysSoAndRefreshShowsNone() {
        OtherUser alone = member("13900073001", "书店", 39.9042, 116.4074);
        locateDevice(39.9042, 116.4074);
        // The header and the one group.
        ListView list = find("13900073000", l -> l.getAdapter().getCount() == 2);
        alone.sfs.disconnect(); // the group's last member leaves
        driver.run(500);
        list.performItemClick(row(list, 1), 1, 1);
        // Opening the group after its last member has left ends in this toast.
        assertTrue(driver.waitFor(() -> "此WiFi群已解散,请查看其它WiFi群".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(2, ((ListView) driver.current().findViewById(R.id.lv_members)).getAdapter().getCount());
        driver.current().findViewById(R.id.layout_back).performClick();
        assertTrue(driver.waitFor(() -> driver.currentScreen() instanceof FindActivity, 5000));
        View notice = driver.currentScreen().findViewById(R.id.layout_no_wifi_qun);
        // The stale group is still listed, so the no-groups notice stays hidden until a refresh.
        assertEquals(View.INVISIBLE, notice.getVisibility());
        long t = SystemClock.uptimeMillis(); // pull the list down to refresh it
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 350},
                {MotionEvent.ACTION_UP, 350}}) {
            // MotionEvent.obtain takes down time, event time, action, x, y and meta state; this is
            // a drag at x 100 from y 50 to 350, 300 px down, with every event stamped with the
            // same time.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        }
        assertTrue(driver.waitFor(() -> notice.getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void newerVersionShowsUpdateDialog() {
        // StandInServer reports a newer version while this note is set; the finally resets it so
        // later tests sign in without the dialog.
        StandInServer.newerVersionNote = "修复了附近群组的距离显示";
        try {
            driver.signIn("13900074000", "123456");
            // The sign-in ProgressDialog is the latest alert until the update dialog replaces it.
            assertTrue(driver.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000));
        } finally {
            StandInServer.newerVersionNote = null;
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本(2)", shadowOf(dialog).getTitle().toString());
        assertEquals("修复了附近群组的距离显示", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The positive button opens the download with an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, download.getAction());
    }
}
