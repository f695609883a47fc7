/*
 * Runs IMTCoreManager against the server the way the screens use it: requests go out through
 * IMTCmdCenter, and a dynamic proxy records each IMTCoreDataListener callback into heard, so tests
 * compare the exact callbacks received. OtherUser accounts act as other phones that register, send
 * friend messages or sign in elsewhere, and AppDriver waits on conditions with a timeout. setUp
 * gives AppSettings the application context and AppContext an empty location before launchApp.
 */
package com.vellenia.immeet.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vellenia.immeet.AppDriver;
import com.vellenia.immeet.OtherUser;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppManager;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.MD5;
import com.vellenia.immeet.db.DBHelper;
import com.vellenia.immeet.mode.LocationResultModel;
import com.vellenia.immeet.mode.LoginReqModel;
import com.vellenia.immeet.mode.RegisterReqModel;
import com.vellenia.immeet.mode.SendFriendMsgReqModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The core as the screens join it: requests through IMTCmdCenter, answers to the listener, with the stand-in as server. */
@RunWith(RobolectricTestRunner.class)
public class IMTCoreManagerTest {
    private AppDriver driver;
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Implements every listener method at once: each call appends the method name plus its first
     * argument if there is one, so onLoginError with 密码错误 is recorded as "onLoginError 密码错误".
     */
    private final IMTCoreDataListener listener = (IMTCoreDataListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IMTCoreDataListener.class}, (proxy, method, args) -> {
                heard.add(method.getName() + (args == null ? "" : " " + args[0]));
                return null;
            });

    @Before
    public void setUp() {
        driver = new AppDriver();
        AppSettings.mContext = RuntimeEnvironment.getApplication();
        // registerSignsTheNewUserIn passes this model into its register request.
        AppContext.getInstance().setLocationResult(new LocationResultModel());
        IMTCoreManager.shareManager().launchApp(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the login as the app does: the MD5 password is also used as the token, with ctype 30,
     * and it is set on IMTCmdCenter before connectToServer. The helper returns once any onLogin
     * callback is heard, or after 10 s, leaving the asserts to fail.
     */
    private void login(String account, String password) {
        LoginReqModel model = new LoginReqModel();
        model.setLoginName(account);
        model.setPassword(MD5.getInstance().getHash(password));
        model.setToken(model.getPassword());
        model.setCtype(30);
        IMTCmdCenter.setLoginData(model, listener);
        IMTCoreManager.shareManager().connectToServer();
        driver.waitFor(() -> heard.stream().anyMatch(h -> h.startsWith("onLogin")), 10000);
    }

    @Test
    public void loginBringsProfileAndUnreadMessages() {
        OtherUser me = OtherUser.register("13600000001", "pass1", "小明");
        // Closes this session first, because a second sign-in of one account ends the first (see
        // secondSignInElsewhereKicksTheFirst); the message below then waits for me while offline.
        me.sfs.disconnect();
        OtherUser friend = OtherUser.register("13600000002", "pass2", "小红");
        friend.send("IMT10", "mid", me.meetid, "type", 1, "tag", 1, "msg", "你好");
        // Waits for the server's answer, so the message is on the server before the app signs in.
        friend.await("extensionResponse", e -> true);

        login("" + me.meetid, "pass1");

        assertEquals("[onLoginSuccess]", heard.toString());
        assertEquals("小明", AppContext.getInstance().getUserDetail().getUsername());
        // The message sent while me was offline counts as one unread in the local database.
        assertEquals(1, DBHelper.getInstance(RuntimeEnvironment.getApplication()).getUnReadFriendMsgCnt("" + me.meetid));
    }

    @Test
    public void wrongPasswordIsRefused() {
        OtherUser.register("13600000003", "pass3", "小刚").sfs.disconnect();
        login("13600000003", "wrong");
        assertEquals("[onLoginError 密码错误]", heard.toString());
    }

    @Test
    public void registerSignsTheNewUserIn() {
        RegisterReqModel model = new RegisterReqModel();
        model.setMobile("13600000004");
        model.setPassword(MD5.getInstance().getHash("pass4"));
        model.setNickname("小华");
        model.setSex(1);
        model.setLocationMode(AppContext.getInstance().getLocationResult());
        IMTCmdCenter.registerRequest(model, listener);
        // As in login(), the request is handed to IMTCmdCenter before connecting; success must be
        // the only callback.
        IMTCoreManager.shareManager().connectToServer();
        driver.waitFor(() -> !heard.isEmpty(), 10000);

        assertEquals("[onRegisterSuccess]", heard.toString());
    }

    @Test
    public void friendMessageReachesTheOtherUser() {
        OtherUser friend = OtherUser.register("13600000005", "pass5", "小李");
        OtherUser.register("13600000006", "pass6", "小王").sfs.disconnect();
        login("13600000006", "pass6");
        long me = AppContext.getInstance().getMeetid();

        friend.send("IMT10", "mid", me, "type", 1, "tag", 7, "msg", "在吗");
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // waitFor returns whether the condition held in time; here the incoming message has to be
        // saved in the local database.
        assertTrue(driver.waitFor(() -> db.getUserMessages("" + me, "" + friend.meetid).size() == 1, 10000));
        assertEquals("在吗", db.getUserMessages("" + me, "" + friend.meetid).get(0).getMessage());

        SendFriendMsgReqModel reply = new SendFriendMsgReqModel();
        reply.setMid(friend.meetid);
        reply.setType(1);
        reply.setTag(3);
        reply.setMsg("在");
        IMTCmdCenter.sendFriendMsgRequest(reply, listener);
        // The reply reaches the friend's SmartFox client as a privateMessage event carrying the
        // text.
        assertEquals("在", friend.await("privateMessage", e -> true).getArguments().get("message"));
    }

    @Test
    public void secondSignInElsewhereKicksTheFirst() {
        driver.signIn("13600000007", "pass7");
        OtherUser.login("13600000007", "pass7");
        // The kick clears the stored password, which switches auto-login off, and leaves a dialog
        // showing.
        assertTrue(driver.waitFor(() -> !IMTCoreManager.shareManager().shouldAutoLogin(), 10000));
        assertEquals("", AppSettings.getString("password"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void moderatorKickWithNoScreenLeftSignsOut() throws Exception {
        driver.signIn("13600000008", "pass8");
        // Closes every screen, so the kick arrives with none left to show it.
        AppManager.getAppManager().finishAllActivity();
        driver.run(500);
        // the SmartFox client hands the server's moderator message to the core
        Field core = IMTCoreManager.class.getDeclaredField("core");
        core.setAccessible(true);
        ((IEventListener) core.get(IMTCoreManager.shareManager())).dispatch(new BaseEvent("moderatorMessage",
                Map.of("message", "{\"type\":1,\"msg\":\"你已被管理员请下线\"}")));
        driver.run(1000);
        assertEquals("", AppSettings.getString("password"));
        assertFalse(IMTCoreManager.shareManager().shouldAutoLogin());
    }

    @Test
    public void geoipErrorReplyGivesNoModel() {
        // The server answers the geoip request with an error, and for that GetGeoip gives null.
        assertNull(IMTCoreManager.shareManager().GetGeoip());
    }
}
