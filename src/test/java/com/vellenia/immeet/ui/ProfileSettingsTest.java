/*
 * Drives the profile and settings screens end to end through AppDriver, from the main tab to the
 * me page, profile editing, photo picking and cropping, password change, mobile rebinding,
 * feedback, the protocol page and logout, and checks each through toasts, on-screen text and drawn
 * pixel colours. Each test signs in, then walks screens through small helpers (openMe, openEdit,
 * openSet, row, edit, back, save) that click a view and wait until the driver's current screen
 * becomes the expected activity. The camera is played by takePhoto, which writes a one-colour JPEG
 * to the app's temp path and hands back an activity result. Uploads are then checked with color
 * and near. Tests that restart the app replace the driver field and launch AppStart again, so
 * later helpers act on the new driver.
 */
package com.vellenia.immeet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.vellenia.immeet.AppDriver;
import com.vellenia.immeet.AppStart;
import com.vellenia.immeet.MainActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.FileUtils;
import com.vellenia.immeet.common.MD5;
import com.vellenia.immeet.db.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.util.ConfigData;

/** Me, profile editing and settings, driven from the app's start with the stand-in as the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileSettingsTest {
    /**
     * Not final: two tests replace it with a new driver to restart the app, and every helper reads
     * this field, so after the swap they drive the new run. JUnit builds a new instance per test,
     * so each test starts with its own driver.
     */
    private AppDriver d = new AppDriver();

    /**
     * The meet id returned by signIn must appear on the me page. The back wall is uploaded
     * straight from the photo, while the avatar first passes through CropImageActivity and is
     * confirmed with layout_ok. Each upload is checked by sampling the centre pixel of the image
     * view until it is near the colour written by takePhoto, waiting up to 20000 per upload.
     */
    @Test
    public void meShowsProfileAndUploadsWallAndAvatar() throws IOException {
        long meetid = d.signIn("13800001001", "secret1");
        MeActivity me = openMe();
        String shown = text(me.getWindow().getDecorView());
        // text joins the text of every TextView with "|", so each contains matches inside some
        // single view on the page.
        assertTrue(shown, shown.contains("用户1001") && shown.contains("20") && shown.contains("摩羯座") && shown.contains("" + meetid));

        me.findViewById(R.id.img_back_wall).performClick();
        takePhoto(me, Color.BLUE); // the wall goes up as it is
        assertTrue(d.waitFor(() -> near(color(me.findViewById(R.id.img_back_wall)), Color.BLUE), 20000));

        me.findViewById(R.id.img_avatar).performClick();
        takePhoto(me, Color.GREEN); // the avatar goes through the crop screen first
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof CropImageActivity, 5000));
        d.run(300);
        d.screenshot("crop_image");
        d.currentScreen().findViewById(R.id.layout_ok).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() == me && near(color(me.findViewById(R.id.img_avatar)), Color.GREEN), 20000));
        d.screenshot("me");

        // Tapping the avatar again opens the sheet, and 查看大图 leads to ImagePagerActivity. That
        // screen must draw the uploaded green image, as served back by the server.
        me.findViewById(R.id.img_avatar).performClick(); // 查看大图: the uploaded avatar, from the stand-in
        d.run(300);
        click(me, "查看大图");
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof ImagePagerActivity
                && near(color(d.currentScreen().findViewById(R.id.pager)), Color.GREEN), 20000));
    }

    /**
     * Slot 0 gets red and slot 1 gets yellow. On the second edit, slot 0 is replaced with blue and
     * slot 1 is deleted, so after restart exactly one blue life photo must remain.
     */
    @Test
    public void editedProfileAndLifePhotosAreKeptByTheServer() throws IOException {
        d.signIn("13800001002", "secret2");
        MeActivity me = openMe();
        EditProfileActivity edit = openEdit(me);
        edit(edit, 1, R.id.edit_name, "小林");
        edit(edit, 2, R.id.edit_signature, "天天向上");
        row(edit, 3);
        ((DatePicker) d.currentScreen().findViewById(R.id.date_picker)).updateDate(1995, 7, 15);
        back(edit);
        edit(edit, 4, R.id.edit_hobby, "爬山");
        row(edit, 5);
        AdapterView<?> jobs = d.currentScreen().findViewById(R.id.lv_job);
        // Picks the third job row, with both position and id set to 2. The screen that opens next
        // holds edit_position, which the next line types into without opening a row.
        jobs.performItemClick(jobs.getChildAt(2), 2, 2);
        edit(edit, -1, R.id.edit_position, "店长");
        row(edit, 6);
        ((NumberPicker) edit.findViewById(R.id.city)).setValue(1);
        d.screenshot("city_picker");
        edit.findViewById(R.id.btn_ok).performClick();
        d.run(300);
        photoSheet(edit, 0);
        crop(edit, Color.RED);
        photoSheet(edit, 1);
        crop(edit, Color.YELLOW);
        d.run(1000);
        d.screenshot("edit_profile");
        save(edit, me);

        EditProfileActivity again = openEdit(me);
        photoSheet(again, 0);
        d.run(300);
        click(again, "替换");
        crop(again, Color.BLUE);
        photoSheet(again, 1);
        d.run(300);
        click(again, "删除");
        // Confirms the delete dialog with its positive button. Without it slot 1 would stay, and
        // the single-photo count after restart would fail.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.run(300);
        save(again, me);

        // A new driver with AppStart launched reaches MainActivity without a sign-in call.
        // Everything asserted afterwards therefore comes back from the server, not from the edit
        // screen's memory.
        d = new AppDriver(); // the app starts anew and signs in by itself
        d.launch(AppStart.class);
        assertTrue(d.waitFor(() -> d.current() instanceof MainActivity, 20000));
        MeActivity shown = openMe();
        String profile = text(shown.getWindow().getDecorView());
        // Job and position must arrive as one TextView's text split by a newline, because text()
        // puts "|" between separate views and never "\n".
        for (String s : new String[] {"小林", "天天向上", "爬山", "商业/服务业/个体经营\n店长", "北京海淀区", "狮子座"}) {
            assertTrue(s + " in " + profile, profile.contains(s));
        }
        AdapterView<?> photos = shown.findViewById(R.id.gv_photos);
        assertEquals(1, photos.getCount());
        assertTrue(d.waitFor(() -> near(color(photos.getChildAt(0)), Color.BLUE), 20000));
        d.screenshot("me_edited");
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof ImagePagerActivity
                && near(color(d.currentScreen().findViewById(R.id.pager)), Color.BLUE), 20000));
    }

    /**
     * Each case types one character past the limit named in its toast: 11 for name (limit 10), 61
     * for signature (60), 21 for hobby (20), 11 for position (10). An empty name is refused as
     * well.
     */
    @Test
    public void editRefusesEmptyOrTooLongInput() {
        d.signIn("13800001003", "secret3");
        EditProfileActivity edit = openEdit(openMe());
        refuse(edit, 1, R.id.edit_name, "", "名字不能为空");
        refuse(edit, 1, R.id.edit_name, "一二三四五六七八九十一", "名字最多只能10个字");
        refuse(edit, 2, R.id.edit_signature, "长".repeat(61), "个性签名最多只能60个字哦");
        refuse(edit, 4, R.id.edit_hobby, "长".repeat(21), "爱好最多只能20个字哦");
        refuse(edit, 5, R.id.edit_position, "长".repeat(11), "职位最多只能10个字哦");
    }

    /**
     * A crop left with back must not count as a change. A save with nothing to send still closes
     * with the success toast. The last save sends a field and a photo together, and the new name
     * must also reach the local DBHelper copy for the signed-in meet id.
     */
    @Test
    public void cancelledCropsAreNotSavedAndSavedFieldsReachTheLocalCopy() throws IOException {
        long meetid = d.signIn("13800001007", "secret7");
        MeActivity me = openMe();
        EditProfileActivity edit = openEdit(me);
        cancelCrop(edit);
        save(edit, me); // nothing left to upload: the screen still closes
        edit = openEdit(me);
        edit(edit, 1, R.id.edit_name, "小周");
        cancelCrop(edit);
        save(edit, me);
        edit = openEdit(me);
        edit(edit, 1, R.id.edit_name, "小吴"); // a field and a photo in one save
        photoSheet(edit, 0);
        crop(edit, Color.RED);
        save(edit, me);
        assertEquals("小吴", DBHelper.getInstance(RuntimeEnvironment.getApplication()).getUser(meetid).getUsername());
    }

    /**
     * The picked URI is a content document URI, not a file. The me screen answers with the avatar
     * failure toast and the edit screen with the read failure toast. The final save shows the edit
     * screen still closes normally afterwards.
     */
    @Test
    public void pickedImagesWithoutAFilePathAreRefused() {
        d.signIn("13800001008", "secret8");
        MeActivity me = openMe();
        Intent picked = new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A8"));
        me.findViewById(R.id.img_avatar).performClick();
        d.run(300);
        click(me, "相册");
        // Request code 1 follows 相册, while takePhoto answers with code 2. The result is delivered
        // directly, so no real picker runs.
        shadowOf(me).callOnActivityResult(1, Activity.RESULT_OK, picked);
        assertEquals("修改头像失败", ShadowToast.getTextOfLatestToast());
        EditProfileActivity edit = openEdit(me);
        photoSheet(edit, 0);
        d.run(300);
        click(edit, "相册");
        shadowOf(edit).callOnActivityResult(1, Activity.RESULT_OK, picked);
        assertEquals("读取图片失败", ShadowToast.getTextOfLatestToast());
        save(edit, me);
    }

    @Test
    public void birthdayLeftUnsetTakesADateInRange() {
        // Registers a user with only nickname and sex through a raw SmartFox client, so the server
        // holds no birthday for it. The app then logs in as that user.
        SmartFox sfs = new SmartFox(false); // a user the server holds without a birthday
        List<BaseEvent> events = new CopyOnWriteArrayList<>();
        // The list is a CopyOnWriteArrayList so that client callbacks can add events while waitFor
        // reads its size. One event means connected, two means the login answer arrived.
        sfs.addEventListener("connection", events::add);
        sfs.addEventListener("login", events::add);
        ConfigData config = new ConfigData();
        config.setHost("im.server.example");
        config.setPort(9933);
        config.setZone("meet");
        sfs.connect(config);
        assertTrue(d.waitFor(() -> events.size() == 1, 10000));
        SFSObject params = new SFSObject();
        params.putInt("req", 2);
        params.putUtfString("nickname", "无生日");
        params.putInt("sex", 1);
        sfs.send(new LoginRequest("13800001009", MD5.getInstance().getHash("secret9"), "meet", params));
        assertTrue(d.waitFor(() -> events.size() == 2, 10000));
        // Disconnects this raw client before the app logs in with the same account.
        sfs.disconnect();
        d.logIn("13800001009", "secret9");
        MeActivity me = openMe();
        EditProfileActivity edit = openEdit(me);
        row(edit, 3);
        back(edit);
        d.run(300);
        String shown = text(edit.findViewById(R.id.lv_detail));
        // With no birthday set, opening and leaving the date row fills in a date twelve years
        // back. If the current year is Y, the list shows "Y-12-" followed by month and day, and
        // the me page then shows age 12.
        assertTrue(shown, shown.contains((Calendar.getInstance().get(Calendar.YEAR) - 12) + "-"));
        save(edit, me);
        assertEquals("12", ((TextView) me.findViewById(R.id.tv_age)).getText().toString());
    }

    /**
     * After the password change the app is restarted, to prove it stored the new password and the
     * settings dialog accepts it. The mobile is then rebound in two steps, each using the code
     * AppSettings holds for that step. Logout then shows that only the new number with the new
     * password signs in.
     */
    @Test
    public void settingsChangePasswordBindMobileFeedbackProtocolAndLogout() {
        d.signIn("13800001004", "oldpass1");
        SetActivity set = openSet();
        d.screenshot("set");
        oldPassword(set, "oldpass1");
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof ChangePasswordAct, 5000));
        d.screenshot("change_password");
        type(R.id.edit_password, "newpass2");
        type(R.id.edit_confirm_password, "newpass2");
        d.currentScreen().findViewById(R.id.btn_ok).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() == set, 10000));
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

        d = new AppDriver(); // the stored new password signs in by itself, and settings can read it back
        d.launch(AppStart.class);
        assertTrue(d.waitFor(() -> d.current() instanceof MainActivity, 20000));
        SetActivity set2 = openSet();
        oldPassword(set2, "newpass2");
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof ChangePasswordAct, 5000));
        back(set2);

        set2.findViewById(R.id.layout_bind_mobile).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof BindMobileActivity, 5000));
        // The first bind step starts prefilled with the account's current number.
        assertEquals("13800001004", ((TextView) d.currentScreen().findViewById(R.id.edit_mobile)).getText().toString());
        d.currentScreen().findViewById(R.id.btn_verify).performClick();
        assertTrue(d.waitFor(() -> AppSettings.getChangeMobileAuthcode1() != null, 10000));
        d.screenshot("bind_mobile");
        type(R.id.edit_authcode, AppSettings.getChangeMobileAuthcode1());
        d.currentScreen().findViewById(R.id.btn_ok).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof BindMobile2Activity, 5000));
        type(R.id.edit_mobile, "13800001005");
        d.currentScreen().findViewById(R.id.btn_verify).performClick();
        assertTrue(d.waitFor(() -> AppSettings.getChangeMobileAuthcode2() != null, 10000));
        type(R.id.edit_authcode, AppSettings.getChangeMobileAuthcode2());
        d.screenshot("bind_mobile_2");
        d.currentScreen().findViewById(R.id.btn_ok).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() == set2, 10000));
        assertEquals("修改手机号码成功", ShadowToast.getTextOfLatestToast());

        set2.findViewById(R.id.layout_feedback).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof FeedbackActivity, 5000));
        type(R.id.edit_feedback, "很好用");
        View hint = d.currentScreen().findViewById(R.id.tv_hint);
        d.currentScreen().findViewById(R.id.layout_send).performClick();
        // Sending is accepted once tv_hint has an animation that has ended, meaning the hint slid
        // in before the screen closes.
        assertTrue(d.waitFor(() -> hint.getAnimation() != null && hint.getAnimation().hasEnded(), 5000)); // slid in
        d.screenshot("feedback");
        assertTrue(d.waitFor(() -> d.currentScreen() == set2, 15000)); // closes itself only when the server took it

        set2.findViewById(R.id.layout_protocol).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof UserProtocolActivity, 5000));
        assertEquals("http://a.chatapp.example/v1/privacy",
                shadowOf((WebView) d.currentScreen().findViewById(R.id.web_protocol)).getLastLoadedUrl());
        back(set2);

        set2.findViewById(R.id.btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof LoginActivity, 10000));
        // The account is now the number bound above, so the failure can only come from the old
        // password.
        login("13800001005", "oldpass1"); // the old password no longer signs in
        assertTrue(d.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        login("13800001005", "newpass2");
        assertTrue(d.waitFor(() -> d.current() instanceof MainActivity, 20000));
    }

    /**
     * Every refusal here leaves the user on the same screen with a toast. A wrong old password
     * stays on settings, mismatched passwords fail the check, a changed authcode stays on the
     * first bind step, and an empty feedback is not sent.
     */
    @Test
    public void settingsRefuseWrongOldPasswordDifferentPasswordsWrongAuthcodeEmptyFeedback() {
        d.signIn("13800001006", "secret6");
        SetActivity set = openSet();
        oldPassword(set, "wrongpw1");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(d.currentScreen() == set);

        oldPassword(set, "secret6");
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof ChangePasswordAct, 5000));
        type(R.id.edit_password, "abcdef1");
        type(R.id.edit_confirm_password, "abcdef2");
        d.currentScreen().findViewById(R.id.btn_ok).performClick();
        assertEquals("输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        back(set);

        set.findViewById(R.id.layout_bind_mobile).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof BindMobileActivity, 5000));
        d.currentScreen().findViewById(R.id.btn_verify).performClick();
        assertTrue(d.waitFor(() -> AppSettings.getChangeMobileAuthcode1() != null, 10000));
        // Appending "0" makes the typed code differ from the issued one, while the server has
        // still sent a real code.
        type(R.id.edit_authcode, AppSettings.getChangeMobileAuthcode1() + "0");
        d.currentScreen().findViewById(R.id.btn_ok).performClick();
        d.run(300);
        assertEquals("短信验证码不正确或已过期", ShadowToast.getTextOfLatestToast());
        assertTrue(d.currentScreen() instanceof BindMobileActivity);
        back(set);

        set.findViewById(R.id.layout_feedback).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof FeedbackActivity, 5000));
        d.currentScreen().findViewById(R.id.layout_send).performClick();
        assertEquals("反馈的内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Verify must be pressable again after no network or a server refusal. A code sent to one
     * number must not bind a different number typed after it, yet the same code must still bind
     * the number it went to.
     */
    @Test
    public void bindMobileFreesVerifyWithoutNetworkOrCodeAndBindsOnlyTheNumberTheCodeWentTo() {
        d.signIn("13800001010", "secret7");
        openSet().findViewById(R.id.layout_bind_mobile).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof BindMobileActivity, 5000));
        verifyRefused(false, null, "当前没有网络连接");
        // Refusal value 5 is handed to the server through StandInServer.authcodeRefusal. The app
        // must turn it into the failure toast and re-enable verify.
        verifyRefused(true, 5, "获取验证码失败");
        d.currentScreen().findViewById(R.id.btn_verify).performClick();
        assertTrue(d.waitFor(() -> AppSettings.getChangeMobileAuthcode1() != null, 10000));
        type(R.id.edit_authcode, AppSettings.getChangeMobileAuthcode1());
        d.currentScreen().findViewById(R.id.btn_ok).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof BindMobile2Activity, 5000));
        type(R.id.edit_mobile, "13800001011");
        verifyRefused(false, null, "当前没有网络连接");
        d.currentScreen().findViewById(R.id.btn_verify).performClick();
        assertTrue(d.waitFor(() -> AppSettings.getChangeMobileAuthcode2() != null, 10000));
        type(R.id.edit_authcode, AppSettings.getChangeMobileAuthcode2());
        type(R.id.edit_mobile, "13800001012"); // the code went to 13800001011
        d.currentScreen().findViewById(R.id.btn_ok).performClick();
        d.run(1000);
        assertEquals("短信验证码不正确或已过期", ShadowToast.getTextOfLatestToast());
        assertTrue(d.currentScreen() instanceof BindMobile2Activity);
        type(R.id.edit_mobile, "13800001011");
        d.currentScreen().findViewById(R.id.btn_ok).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof SetActivity, 10000));
        assertEquals("修改手机号码成功", ShadowToast.getTextOfLatestToast());
    }

    /** Presses verify with the network off or the server refusing the code: a toast says so and verify can be pressed again. */
    private void verifyRefused(boolean network, Integer refusal, String toast) {
        // Keeps the real network info so that the finally block can put it back. Switching to null
        // makes the app see no connection.
        android.net.ConnectivityManager cm = org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(network ? on : null);
        standin.StandInServer.authcodeRefusal = refusal;
        try {
            // Clears old toasts, so that an earlier toast with the same text cannot satisfy the
            // wait.
            ShadowToast.reset();
            View verify = d.currentScreen().findViewById(R.id.btn_verify);
            verify.performClick();
            // Waits for both the expected toast and verify being enabled again. After that, the
            // latest dialog must no longer be showing.
            assertTrue(toast, d.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && verify.isEnabled(), 10000));
            assertTrue(!ShadowAlertDialog.getLatestDialog().isShowing());
        } finally {
            // Restores the network and clears the refusal even if an assertion failed. Later steps
            // in the same test rely on both being back.
            shadowOf(cm).setActiveNetworkInfo(on);
            standin.StandInServer.authcodeRefusal = null;
        }
    }

    /**
     * Starts from d.current(), the main tab host, and clicks its me tab. The returned screen comes
     * from d.currentScreen().
     */
    private MeActivity openMe() {
        d.current().findViewById(R.id.img_tab_me).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof MeActivity, 5000));
        d.run(500);
        return (MeActivity) d.currentScreen();
    }

    /**
     * Waits for EditProfileActivity and returns it, so the caller can later compare screens by
     * identity in back() and save().
     */
    private EditProfileActivity openEdit(MeActivity me) {
        me.findViewById(R.id.layout_edit).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof EditProfileActivity, 5000));
        d.run(300);
        return (EditProfileActivity) d.currentScreen();
    }

    private SetActivity openSet() {
        openMe().findViewById(R.id.layout_setting).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof SetActivity, 5000));
        d.run(300);
        return (SetActivity) d.currentScreen();
    }

    /**
     * Types the password into the latest dialog's edt_input and confirms it. What follows depends
     * on the server's answer, so each caller waits for or asserts the outcome itself.
     */
    private void oldPassword(SetActivity set, String password) {
        set.findViewById(R.id.layout_change_password).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_input)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.run(300);
    }

    /**
     * Uses whatever screen is current, so the caller must already be on LoginActivity.
     */
    private void login(String account, String password) {
        type(R.id.edit_account, account);
        type(R.id.edit_password, password);
        d.currentScreen().findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Clicks a detail row at the given position, with position and id equal. The wait accepts
     * staying on the edit screen only for row 6, the inline city picker. Each screen reached is
     * screenshotted under its class name.
     */
    private void row(EditProfileActivity edit, int position) {
        AdapterView<?> rows = edit.findViewById(R.id.lv_detail);
        rows.performItemClick(rows.getChildAt(position), position, position);
        assertTrue(d.waitFor(() -> d.currentScreen() != edit || position == 6, 5000));
        d.run(300);
        d.screenshot(d.currentScreen().getClass().getSimpleName());
    }

    /** Opens a row's screen (or stays on the one open, row -1), types and goes back. */
    private void edit(EditProfileActivity edit, int position, int editId, String text) {
        // Position -1 skips opening a row and types on the screen already open, such as the
        // position screen reached after picking a job.
        if (position >= 0) {
            row(edit, position);
        }
        type(editId, text);
        back(edit);
    }

    /**
     * After the refused back press the screen must still be open. It is then filled with the
     * single character 好 and left, so the next call starts from the edit screen.
     */
    private void refuse(EditProfileActivity edit, int position, int editId, String text, String toast) {
        row(edit, position);
        Activity screen = d.currentScreen();
        type(editId, text);
        screen.findViewById(R.id.layout_back).performClick();
        d.run(300);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(d.currentScreen() == screen);
        edit(edit, -1, editId, "好");
    }

    /**
     * Presses layout_back on the current screen, so the current screen must have one. It then
     * waits until the given activity is current again.
     */
    private void back(Activity to) {
        d.currentScreen().findViewById(R.id.layout_back).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() == to, 5000));
    }

    private void type(int editId, String text) {
        ((EditText) d.currentScreen().findViewById(editId)).setText(text);
    }

    /**
     * Tapping a photo slot opens its sheet: 拍照 and 相册 for an empty slot, and 替换 and 删除 as used for
     * a filled one.
     */
    private void photoSheet(EditProfileActivity edit, int position) {
        AdapterView<?> grid = edit.findViewById(R.id.gridview_photo);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Goes through takePhoto, confirms the crop, and waits to return to the calling screen. It
     * does not wait for any upload.
     */
    private void crop(Activity from, int color) throws IOException {
        takePhoto(from, color);
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof CropImageActivity, 5000));
        d.run(300);
        d.currentScreen().findViewById(R.id.layout_ok).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() == from, 5000));
    }

    /**
     * Takes a photo for slot 0 but leaves the crop screen with back instead of layout_ok.
     */
    private void cancelCrop(EditProfileActivity edit) throws IOException {
        photoSheet(edit, 0);
        takePhoto(edit, Color.RED);
        assertTrue(d.waitFor(() -> d.currentScreen() instanceof CropImageActivity, 5000));
        back(edit);
    }

    /**
     * The screen must close back to the me page within 20000 and show the profile saved toast,
     * even when nothing changed.
     */
    private void save(EditProfileActivity edit, MeActivity me) {
        edit.findViewById(R.id.layout_save).performClick();
        assertTrue(d.waitFor(() -> d.currentScreen() == me, 20000));
        assertEquals("修改个人信息成功", ShadowToast.getTextOfLatestToast());
    }

    /** Picks 拍照 on the open sheet and plays the camera: it writes a picture of one colour where the app asked. */
    private void takePhoto(Activity activity, int color) throws IOException {
        d.run(300);
        click(activity, "拍照");
        d.run(300);
        // Writes to the temp path the app reads after the camera result, since the result below
        // carries no intent data.
        File file = new File(FileUtils.getTempFilePath("meet.jpg"));
        file.getParentFile().mkdirs();
        // A 400 by 300 fill at JPEG quality 90 can decode with slightly shifted channels, which
        // near() tolerates.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Request code 2 is the camera result the app expects after 拍照. The null intent works
        // because the picture is already on disk.
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, null);
    }

    /**
     * Fails with the text in the message when no shown TextView matches, rather than with a null
     * pointer.
     */
    private static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no " + text + " on screen", view != null);
        view.performClick();
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals the given string and
     * that is shown. contentEquals also matches styled text. Hidden matches are skipped.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first, each TextView adds its text and "|". For example, views "a" and "b" yield
     * "a|b|".
     */
    private static String text(View view) {
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The colour in the middle of a view as drawn. */
    private static int color(View view) {
        // A view not yet laid out has zero size, so each side is raised to 1. The sample then
        // comes from the single pixel at (0,0) rather than the call failing. For a 400 by 300
        // view, the sample is at (200,150).
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Sums the absolute red, green and blue differences and accepts totals under 60. A decoded
     * blue of (0,3,250) against (0,0,255) gives 3+5=8 and passes, while white gives 255+255+0=510
     * and fails.
     */
    private static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) + Math.abs(Color.green(color) - Color.green(expected))
                + Math.abs(Color.blue(color) - Color.blue(expected)) < 60;
    }
}
