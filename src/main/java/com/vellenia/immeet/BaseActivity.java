/*
 * Base screen for the app's activities. It adds itself to the AppManager stack on create and
 * removes itself on destroy, sends the back key to goBack, and builds the rounded-avatar display
 * options. Every IMTCoreDataListener callback is an empty method, so a screen overrides only the
 * replies it needs. showKickedOutDialog clears the whole stack and then opens the login screen.
 */
package com.vellenia.immeet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellenia.immeet.common.AppManager;
import com.vellenia.immeet.core.IMTCoreDataListener;
import com.vellenia.immeet.mode.AcceptFriendResModel;
import com.vellenia.immeet.mode.ReceiveFriendMsgResModel;
import com.vellenia.immeet.mode.ReceiveWifiQunMsgResModel;
import com.vellenia.immeet.mode.SendFriendMsgResModel;
import com.vellenia.immeet.mode.SendWifiQunMsgRspModel;
import com.vellenia.immeet.mode.UnreadMsgesRepModel;
import com.vellenia.immeet.mode.UserEnterOrExitWifiQunResModel;
import com.vellenia.immeet.ui.LoginActivity;

/**
 * 界面基类：入栈/出栈AppManager，返回键调用goBack()，IMTCore回调默认为空，由界面按需重写。
 */
public class BaseActivity extends Activity implements IMTCoreDataListener {
	/**
	 * Holds the simple name of the runtime subclass, not of BaseActivity, so each screen logs
	 * under its own tag.
	 */
	public final String TAG = getClass().getSimpleName();
	protected Handler handler;
	/** 头像加载: 默认/男/女头像占位图 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options = avatarOptions(R.drawable.meet_welcome_icon);
	protected DisplayImageOptions manOptions = avatarOptions(R.drawable.default_man_avatar);
	protected DisplayImageOptions womanOptions = avatarOptions(R.drawable.default_woman_avatar);

	/**
	 * The same drawable is shown while loading, for an empty URI and on failure. Images are cached
	 * in memory and on disk and decoded as RGB_565, which uses two bytes per pixel. They are drawn
	 * with a 180-pixel corner radius, so a square image up to 360 pixels across comes out as a
	 * circle.
	 */
	private static DisplayImageOptions avatarOptions(int defaultAvatar) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultAvatar).showImageForEmptyUri(defaultAvatar)
				.showImageOnFail(defaultAvatar).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(180)).build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here means finishAllActivity can later close any screen created through this
		// base.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes this screen off the stack; because it is already finishing, AppManager does not
		// call finish a second time.
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true consumes the key, so the default back handling does not also run and
			// only goBack decides what happens.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 返回上一界面 */
	protected void goBack() {
		// Subclasses override this to change what back does; by default it just closes the screen.
		finish();
	}

	/** 账号在别处登录被踢下线：提示后回到登录界面 */
	public void showKickedOutDialog(String msg) {
		// The dialog cannot be dismissed with back or by touching outside it, so the re-login
		// button is the only way on.
		new AlertDialog.Builder(this).setTitle("下线通知").setMessage(msg).setCancelable(false)
				.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Every screen in the stack is finished first, and then the login screen
						// is started with showBackIcon set to false.
						AppManager.getAppManager().finishAllActivity();
						Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
						intent.putExtra("showBackIcon", false);
						startActivity(intent);
					}
				}).show();
	}

	@Override
	public void onLoginSuccess() {
	}

	@Override
	public void onLoginError(String desc) {
	}

	@Override
	public void onRegisterSuccess() {
	}

	@Override
	public void onResReceiveWifiQunMessage(ReceiveWifiQunMsgResModel model) {
	}

	@Override
	public void onResSendWifiQunMessage(SendWifiQunMsgRspModel model) {
	}

	@Override
	public void onResSendFriendMessage(SendFriendMsgResModel model) {
	}

	@Override
	public void onResReceiveFriendMessage(ReceiveFriendMsgResModel model) {
	}

	@Override
	public void onResReceiveFriendRequest() {
	}

	@Override
	public void onResAddFriend(Integer status) {
	}

	@Override
	public void onResDeleteFriend(Integer status) {
	}

	@Override
	public void onResAcceptFriend(AcceptFriendResModel model) {
	}

	@Override
	public void onResBlockOrUnBlockFriend(Integer status) {
	}

	@Override
	public void onResChangePassword(Integer status) {
	}

	@Override
	public void onResGetUnreadMessages(UnreadMsgesRepModel model) {
	}

	@Override
	public void onResUserEnterWifiQun(UserEnterOrExitWifiQunResModel model) {
	}
}
