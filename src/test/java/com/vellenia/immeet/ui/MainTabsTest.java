/*
 * Checks the main screen's four tabs and its new-message dot. A tab click must show that tab's
 * screen, give that tab the selected drawable and leave the other three on their normal ones. The
 * dot must track unread messages: shown for the welcome message, hidden once it is read, shown
 * again when another user writes.
 */
package com.vellenia.immeet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.vellenia.immeet.AppDriver;
import com.vellenia.immeet.MainActivity;
import com.vellenia.immeet.OtherUser;
import com.vellenia.immeet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The tab bar of the main screen and its new-message dot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabsTest {
    /**
     * TABS, IMAGES and SCREENS are indexed alike: entry i of each is one tab's button, its normal
     * and selected drawables, and its screen class.
     */
    private static final int[] TABS = {R.id.img_tab_find, R.id.img_tab_message, R.id.img_tab_friend, R.id.img_tab_me};
    private static final int[][] IMAGES = {{R.drawable.tab_find_normal, R.drawable.tab_find_selected},
            {R.drawable.tab_message_normal, R.drawable.tab_message_selected}, {R.drawable.tab_friend_normal, R.drawable.tab_friend_selected},
            {R.drawable.tab_me_normal, R.drawable.tab_me_selected}};
    private static final Class<?>[] SCREENS = {FindActivity.class, MessageActivity.class, FriendActivity.class, MeActivity.class};
    private final AppDriver driver = new AppDriver();

    /** Chooses tab i: its screen shows, its image alone is the selected one. */
    private void choose(MainActivity main, int i) {
        main.findViewById(TABS[i]).performClick();
        assertTrue(driver.waitFor(() -> SCREENS[i].isInstance(driver.currentScreen()), 10000));
        for (int t = 0; t < TABS.length; t++) {
            ImageView image = main.findViewById(TABS[t]);
            // Column 1 of IMAGES is the selected drawable. For choose(main, 2), only the friend
            // tab must come from tab_friend_selected, and the other three from their normal
            // images.
            assertEquals(IMAGES[t][t == i ? 1 : 0], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tabsSwitchAndNewMessageDotFollowsUnread() {
        OtherUser friend = OtherUser.register("13900075001", "123456", "小王");
        long me = driver.signIn("13900075000", "123456");
        MainActivity main = (MainActivity) driver.current();
        assertTrue(driver.waitFor(() -> driver.currentScreen() instanceof FindActivity, 10000));
        View dot = main.findViewById(R.id.img_new_msg);
        assertEquals(View.VISIBLE, dot.getVisibility()); // Meet's welcome message is unread
        // The order visits every tab once and ends on the find tab, so each click switches away
        // from a different tab.
        for (int i : new int[] {1, 2, 3, 0}) {
            choose(main, i);
        }
        choose(main, 1);
        driver.run(500);
        driver.screenshot("main_message");
        ListView messages = driver.currentScreen().findViewById(R.id.lv_message);
        // Position 1 is used because row 0 of the message list is the Wi-Fi group header.
        messages.performItemClick(messages.getAdapter().getView(1, null, messages), 1, 1); // Meet's message
        assertTrue(driver.waitFor(() -> driver.current() instanceof ChatActivity, 5000));
        driver.current().findViewById(R.id.layout_back).performClick();
        assertTrue(driver.waitFor(() -> driver.current() == main && dot.getVisibility() == View.INVISIBLE, 5000)); // read

        friend.send("IMT10", "mid", me, "type", 1, "msg", "你好", "tag", 1);
        assertTrue(driver.waitFor(() -> dot.getVisibility() == View.VISIBLE, 10000));
        driver.screenshot("main_new_message");
    }
}
