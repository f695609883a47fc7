/*
 * Drives the app's start, sign-in, sign-up, password-reset, protocol, logout and kick-out screens
 * end to end under Robolectric. Each test launches an activity through an AppDriver, waits on the
 * driver for the expected screen, types into fields and clicks views, then checks toasts, dialogs,
 * scheduled alarms and AppContext state. The private helpers share the driver field d and always
 * act on d.current(), so each step runs against whatever screen the previous click led to.
 * Accounts a test needs in advance are created through OtherUser, and their server connection is
 * closed at once.
 */
package com.vellenia.immeet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.vellenia.immeet.AppDriver;
import com.vellenia.immeet.AppStart;
import com.vellenia.immeet.EntranceActivity;
import com.vellenia.immeet.MainActivity;
import com.vellenia.immeet.OtherUser;
import com.vellenia.immeet.R;
import com.vellenia.immeet.broadcast.LocationReceiver;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/** Start, sign-in, sign-up, password reset, protocol, logout and kick-out, driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
    /**
     * Reassigned within some tests to launch the app again from scratch. A login saved through an
     * earlier driver still applies, as the first test shows.
     */
    private AppDriver d;

    @Before
    public void start() {
        // Each test starts with its own driver.
        d = new AppDriver();
    }

    @Test
    public void startOpensEntranceOrSignsInWithTheSavedLogin() {
        // With no saved login, the start screen leads to the entrance. It still obtains a utk and
        // schedules the location alarm.
        d.launch(AppStart.class);
        goTo(EntranceActivity.class);
        assertNotNull(AppContext.getInstance().getUtk());
        boolean located = false;
        // Scans the PendingIntent of every scheduled alarm for one that targets LocationReceiver.
        // The |= keeps located true once any alarm matches.
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            located |= shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(LocationReceiver.class.getName());
        }
        assertTrue(located);

        // Signing in through a separate driver saves a login, so the next fresh launch goes
        // straight to MainActivity.
        new AppDriver().signIn("13900000001", "secret1");
        d = new AppDriver();
        d.launch(AppStart.class);
        goTo(MainActivity.class);
    }

    @Test
    public void startWithoutMacAddressStillLeavesTheLaunchScreen() {
        new AppDriver().signIn("13900000010", "secret10");
        d = new AppDriver();
        // Installs a WifiInfo whose MAC address is null as the connection info before launch.
        // Despite the login saved just before, the expected screen is the entrance, not
        // MainActivity.
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
        d.launch(AppStart.class);
        goTo(EntranceActivity.class);
    }

    @Test
    public void loginWithMeetNumber() {
        OtherUser user = OtherUser.register("13900000002", "secret2", "小明");
        // Closes the registering user's connection before the app signs in with the same account.
        user.sfs.disconnect();
        openLogin();
        d.screenshot("login");
        // Signs in with the numeric meet id instead of the mobile number. The empty-string prefix
        // turns the long into text.
        type(R.id.edit_account, "" + user.meetid);
        type(R.id.edit_password, "secret2");
        click(R.id.btn_ok);
        goTo(MainActivity.class);
        assertEquals(user.meetid, AppContext.getInstance().getMeetid());
    }

    @Test
    public void loginRefusesBadInputAndWrongPassword() {
        OtherUser.register("13900000003", "secret3", "小红").sfs.disconnect();
        openLogin();
        // Each row holds an account, a password and the toast it must produce. The rows cover
        // empty fields, a non-numeric account, a four-digit number and a wrong password.
        String[][] cases = {{"", "", "请输入账号和密码"}, {"", "secret3", "请输入账号"}, {"13900000003", "", "请输入密码"},
                {"abc", "secret3", "账号格式错误"}, {"1234", "secret3", "请输入正确的Meet号或手机号"}, {"13900000003", "wrong1", "密码错误"}};
        for (String[] c : cases) {
            type(R.id.edit_account, c[0]);
            // expectToast types the password, clicks OK and waits for the row's toast.
            expectToast(R.id.edit_password, c[1], R.id.btn_ok, c[2]);
        }
        // No row may leave the login screen.
        assertTrue(d.current() instanceof LoginActivity);
    }

    @Test
    public void registerSignsInTheNewUserWhoCanSignInAgain() throws Exception {
        d.launch(AppStart.class);
        goTo(EntranceActivity.class);
        click(R.id.btn_register);
        goTo(RegisterOfMobileAct.class);
        d.screenshot("register_mobile");
        type(R.id.edit_mobile, "13900000004");
        click(R.id.btn_next);
        goTo(RegisterOfAuthcodeAct.class);
        assertEquals("13900000004", text(R.id.tv_mobile));
        // The resend button starts disabled while its countdown runs.
        assertFalse(d.current().findViewById(R.id.btn_count).isEnabled());
        d.screenshot("register_authcode");
        // Types back the current register auth code that AppSettings holds.
        type(R.id.edit_authcode, AppSettings.getRegisterAuthcode());
        click(R.id.btn_next);
        goTo(RegisterOfPasswordAct.class);
        d.screenshot("register_password");
        type(R.id.edit_password, "abc123");
        click(R.id.btn_next);
        goTo(RegisterOfNameAct.class);
        d.screenshot("register_name");
        type(R.id.edit_nickname, "新用户");
        click(R.id.btn_next);
        Activity birthday = goTo(RegisterOfBirthdayAct.class);
        // Pressing next before a birthday is chosen must only toast an error.
        click(R.id.btn_next);
        assertEquals("生日不能为空哦", ShadowToast.getTextOfLatestToast());
        click(R.id.layout_sex_woman);
        click(R.id.layout_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May. The birthday field later shows this as
        // 2000-5-20.
        picker.updateDate(2000, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Opens the avatar chooser. The 500 ms run lets it appear before its camera entry is
        // clicked by its text.
        click(R.id.img_upload_avatar);
        d.run(500);
        clickText("拍照");
        // the camera app writes its photo where the app asked, then answers
        File photo = new File(FileUtils.getTempFilePath("meet.jpg"));
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Feeds back request code 2 as an OK result with no data intent, so the app must read the
        // file it named. The crop screen follows.
        shadowOf(birthday).callOnActivityResult(2, Activity.RESULT_OK, null);
        goTo(CropImageActivity.class);
        d.screenshot("crop_image");
        // Confirming the crop returns to the birthday screen, where the chosen date must still
        // show.
        click(R.id.layout_ok);
        goTo(RegisterOfBirthdayAct.class);
        assertEquals("2000-5-20", text(R.id.tv_birthday));
        d.screenshot("register_birthday");
        click(R.id.btn_next);
        goTo(RegisterOfInviterAct.class);
        d.screenshot("register_inviter");
        // Leaves the inviter screen without entering anyone.
        click(R.id.btn_ok);
        goTo(MainActivity.class);

        long meetid = AppContext.getInstance().getMeetid();
        assertEquals("新用户", AppContext.getInstance().getUserDetail().getUsername());
        // Polls for up to 10 s until the avatar can be fetched under the new meet id. get returns
        // null on any IOException.
        assertTrue(d.waitFor(() -> get("http://image.chatapp.example/avatar/" + meetid + ".jpg") != null, 10000));
        // A separate login with the new mobile and password must reach the same meet id.
        assertEquals(meetid, OtherUser.login("13900000004", "abc123").meetid);
    }

    @Test
    public void registerRefusesBadMobileWrongCodeAndBadPasswordThenResendsTheCode() {
        OtherUser.register("13900000005", "secret5", "小刚").sfs.disconnect();
        d.launch(AppStart.class);
        goTo(EntranceActivity.class);
        click(R.id.btn_register);
        goTo(RegisterOfMobileAct.class);
        expectToast(R.id.edit_mobile, "", R.id.btn_next, "请输入手机号码");
        // Ten digits starting with 2 fail the format check. The already registered number in the
        // next line draws its own toast.
        expectToast(R.id.edit_mobile, "2390000000", R.id.btn_next, "手机号格式有误，请重新输入");
        expectToast(R.id.edit_mobile, "13900000005", R.id.btn_next, "手机号已注册，请重新输入");
        type(R.id.edit_mobile, "13900000006");
        click(R.id.btn_next);
        goTo(RegisterOfAuthcodeAct.class);
        String code = AppSettings.getRegisterAuthcode();
        // Picks a code that differs from the current one: 000000, or 111111 when 000000 is the
        // current code.
        expectToast(R.id.edit_authcode, "000000".equals(code) ? "111111" : "000000", R.id.btn_next, "短信验证码不正确或已过期");

        // resend only after the 90 s countdown; the new code replaces the old one
        View resend = d.current().findViewById(R.id.btn_count);
        // Waits up to 100 s of driver time for the countdown to re-enable the resend button.
        assertTrue(d.waitFor(resend::isEnabled, 100000));
        resend.performClick();
        // Once a new code appears, the old one typed next must be refused.
        assertTrue(d.waitFor(() -> !code.equals(AppSettings.getRegisterAuthcode()), 10000));
        expectToast(R.id.edit_authcode, code, R.id.btn_next, "短信验证码不正确或已过期");
        type(R.id.edit_authcode, AppSettings.getRegisterAuthcode());
        click(R.id.btn_next);
        goTo(RegisterOfPasswordAct.class);
        expectToast(R.id.edit_password, "", R.id.btn_next, "请输入密码，没有它是不行的");
        // Three characters fall below the six-character minimum.
        expectToast(R.id.edit_password, "abc", R.id.btn_next, "密码长度只能在6-12位字符之间");
    }

    @Test
    public void findPasswordResetsIt() {
        OtherUser.register("13900000007", "oldpw7", "小李").sfs.disconnect();
        openLogin();
        click(R.id.tv_forget_password);
        goTo(FindPasswordOfMobileAct.class);
        d.screenshot("find_password_mobile");
        expectToast(R.id.edit_mobile, "", R.id.btn_next, "请输入手机号码");
        // Nine digits fail the format check. An eleven-digit number that was never registered
        // draws a different toast.
        expectToast(R.id.edit_mobile, "139000000", R.id.btn_next, "手机号格式有误，请重新输入");
        expectToast(R.id.edit_mobile, "13900000070", R.id.btn_next, "账户不存在，请重新输入");
        type(R.id.edit_mobile, "13900000007");
        click(R.id.btn_next);
        // Password recovery reuses the register auth-code and password screens.
        goTo(RegisterOfAuthcodeAct.class);
        type(R.id.edit_authcode, AppSettings.getRegisterAuthcode());
        click(R.id.btn_next);
        goTo(RegisterOfPasswordAct.class);
        d.screenshot("find_password_password");
        // A valid new password toasts success and returns to the login screen.
        expectToast(R.id.edit_password, "newpw7", R.id.btn_next, "重置密码成功");
        goTo(LoginActivity.class);
        type(R.id.edit_account, "13900000007");
        // The old password must now be refused.
        expectToast(R.id.edit_password, "oldpw7", R.id.btn_ok, "密码错误");
        type(R.id.edit_password, "newpw7");
        click(R.id.btn_ok);
        goTo(MainActivity.class);
    }

    @Test
    public void userProtocolShowsTheStandInsPage() {
        d.launch(AppStart.class);
        goTo(EntranceActivity.class);
        click(R.id.btn_register);
        goTo(RegisterOfMobileAct.class);
        click(R.id.tv_protocol);
        goTo(UserProtocolActivity.class);
        d.screenshot("user_protocol");
        // Reads the URL the protocol WebView last loaded and fetches it directly. The page body
        // must contain the protocol heading.
        String url = shadowOf((WebView) d.current().findViewById(R.id.web_protocol)).getLastLoadedUrl();
        assertTrue(new String(get(url), java.nio.charset.StandardCharsets.UTF_8).contains("用户协议"));
        click(R.id.layout_back);
        goTo(RegisterOfMobileAct.class);
    }

    @Test
    public void logoutReturnsToLoginAndForgetsTheLogin() {
        d.signIn("13900000008", "secret8");
        // Opens the settings screen directly after signing in.
        d.launch(SetActivity.class);
        click(R.id.btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        goTo(LoginActivity.class);
        // After logout is confirmed, the login screen comes prefilled with the account.
        assertEquals("13900000008", text(R.id.edit_account));
        // A fresh launch must no longer sign in by itself.
        d = new AppDriver();
        d.launch(AppStart.class);
        goTo(EntranceActivity.class);
    }

    @Test
    public void signInElsewhereKicksTheFirst() {
        d.signIn("13900000009", "secret9");
        // Robolectric starts no tab screens in MainActivity, so the user reads the protocol when the other phone signs in
        d.launch(UserProtocolActivity.class);
        // A second login of the same account must make the app show an AlertDialog with the
        // logout-notice title.
        OtherUser.login("13900000009", "secret9");
        assertTrue(d.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "下线通知".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString()), 10000));
        AlertDialog kicked = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message must say the account logged in on another device.
        assertTrue(((TextView) kicked.findViewById(android.R.id.message)).getText().toString().contains("在其他设备上登录"));
        // Confirming the alert leads to the login screen.
        kicked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        goTo(LoginActivity.class);
    }

    /**
     * Reaches the login screen along the path a user takes from launch.
     */
    private void openLogin() {
        d.launch(AppStart.class);
        goTo(EntranceActivity.class);
        click(R.id.btn_login);
        goTo(LoginActivity.class);
    }

    /** Types into the field, clicks the button and waits for the toast. */
    private void expectToast(int field, String value, int button, String toast) {
        // Clears earlier toasts so that an older toast with the same text cannot satisfy the wait.
        ShadowToast.reset();
        type(field, value);
        click(button);
        // The expected text doubles as the assertion's failure message.
        assertTrue(toast, d.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    private <T extends Activity> T goTo(Class<T> cls) {
        // Waits up to 20 s for the current activity to be of the given class and returns it typed.
        // On failure, the message names the activity actually showing.
        assertTrue("not at " + cls.getSimpleName() + ": " + d.current(), d.waitFor(() -> cls.isInstance(d.current()), 20000));
        return cls.cast(d.current());
    }

    private void type(int id, String text) {
        ((EditText) d.current().findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) d.current().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        d.current().findViewById(id).performClick();
        // Runs the driver for 200 ms after every click so posted work and screen changes settle
        // before the next step.
        d.run(200);
    }

    private void clickText(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for views with matching text and clicks the first one. get(0)
        // throws when none match.
        d.current().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        d.run(200);
    }

    /**
     * Reads a URL fully. Any IOException becomes null, which the avatar wait treats as not yet
     * available.
     */
    private static byte[] get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
