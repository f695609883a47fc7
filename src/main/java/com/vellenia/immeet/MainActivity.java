package com.vellenia.immeet;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.immeet.broadcast.LocationReceiver;
import com.vellenia.immeet.broadcast.PingPongReceiver;
import com.vellenia.immeet.broadcast.TimestampReceiver;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.core.IMTCoreManager;
import com.vellenia.immeet.ui.FindActivity;
import com.vellenia.immeet.ui.FriendActivity;
import com.vellenia.immeet.ui.MeActivity;
import com.vellenia.immeet.ui.MessageActivity;

/**
 * Hosts four tabs. mLastFocus holds the selected tab as an index: 0 find, 1 message, 2 friend, 3
 * me, the same numbering changeState uses.
 */
public class MainActivity extends TabActivity implements View.OnClickListener {

	private ImageView mImgFind;
	private ImageView mImgMessage;
	private ImageView mImgFriend;
	private ImageView mImgMe;
	private ImageView mImgNewMsgIcon;
	/**
	 * Starts at 0 because onCreate selects TAB_FIND first.
	 */
	public int mLastFocus = 0;

	public static final String TAB_FIND = "find";
	public static final String TAB_MESSAGE = "message";
	public static final String TAB_FRIEND = "friend";
	public static final String TAB_ME = "me";

	TabHost tabHost;

	private ReceiveMessageReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		tabHost = getTabHost();
		setTabs();
		tabHost.setCurrentTabByTag(TAB_FIND);
		initTabBar();

		//注册未读消息提示广播
		receiver = new ReceiveMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_show_red_point");
		filter.addAction("action_receive_friend_request");
		filter.addAction("action_hide_red_point");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The badge shows only for a positive sum. Zero or less hides it but keeps its layout
		// space.
		int sum = AppContext.getInstance().getUnReadMsgSum();
		if (sum > 0) {
			mImgNewMsgIcon.setVisibility(View.VISIBLE);
		} else {
			mImgNewMsgIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void setTabs() {
		addTab(TAB_FIND, R.drawable.tab_find, FindActivity.class);
		addTab(TAB_MESSAGE, R.drawable.tab_message, MessageActivity.class);
		addTab(TAB_FRIEND, R.drawable.tab_friend, FriendActivity.class);
		addTab(TAB_ME, R.drawable.tab_me, MeActivity.class);
	}

	/**
	 * labelId serves both as the tag for setCurrentTabByTag and as the visible title.
	 */
	private void addTab(String labelId, int drawableId, Class<?> c) {
		Intent intent = new Intent(this, c);
		TabHost.TabSpec spec = tabHost.newTabSpec(labelId);
		// The parent is passed only for layout params. attachToRoot is false because
		// tabHost.addTab attaches the indicator itself.
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	/**
	 * 初始化菜单
	 */
	private void initTabBar() {

		mImgFind = (ImageView) findViewById(R.id.img_tab_find);
		mImgMessage = (ImageView) findViewById(R.id.img_tab_message);
		mImgFriend = (ImageView) findViewById(R.id.img_tab_friend);
		mImgMe = (ImageView) findViewById(R.id.img_tab_me);
		mImgNewMsgIcon = (ImageView) findViewById(R.id.img_new_msg);

		mImgMessage.setOnClickListener(this);
		mImgFriend.setOnClickListener(this);
		mImgFind.setOnClickListener(this);
		mImgMe.setOnClickListener(this);
	}

	/**
	 * changeState must run before mLastFocus is updated, since it needs the old index to reset
	 * that icon to normal.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.img_tab_find) {
			tabHost.setCurrentTabByTag(TAB_FIND);
			changeState(mLastFocus, 0);
			mLastFocus = 0;
		} else if (v.getId() == R.id.img_tab_message) {
			tabHost.setCurrentTabByTag(TAB_MESSAGE);
			changeState(mLastFocus, 1);
			mLastFocus = 1;
		} else if (v.getId() == R.id.img_tab_friend) {
			tabHost.setCurrentTabByTag(TAB_FRIEND);
			changeState(mLastFocus, 2);
			mLastFocus = 2;
		} else if (v.getId() == R.id.img_tab_me) {
			tabHost.setCurrentTabByTag(TAB_ME);
			changeState(mLastFocus, 3);
			mLastFocus = 3;
		}
	}

	/**
	 * 切换tab菜单栏图片
	 * @param aLastFocus	上一焦点
	 * @param aCurFocus		当前焦点
	 */
	public void changeState(int aLastFocus, int aCurFocus) {
		// An index outside 0–3 leaves every icon unchanged.
		switch (aLastFocus) {
		case 0:
			mImgFind.setImageResource(R.drawable.tab_find_normal);
			break;
		case 1:
			mImgMessage.setImageResource(R.drawable.tab_message_normal);
			break;
		case 2:
			mImgFriend.setImageResource(R.drawable.tab_friend_normal);
			break;
		case 3:
			mImgMe.setImageResource(R.drawable.tab_me_normal);
			break;
		}
		switch (aCurFocus) {
		case 0:
			mImgFind.setImageResource(R.drawable.tab_find_selected);
			break;
		case 1:
			mImgMessage.setImageResource(R.drawable.tab_message_selected);
			break;
		case 2:
			mImgFriend.setImageResource(R.drawable.tab_friend_selected);
			break;
		case 3:
			mImgMe.setImageResource(R.drawable.tab_me_selected);
			break;
		}
	}

	private long exitTime = 0;

	/**
	 * 按钮监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isClose = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Double-back exit. A press more than 2000 ms after the last recorded one shows a
			// toast and records the time, and a second press within 2000 ms exits. exitTime starts
			// at 0, so the first press always shows the toast.
			double now = System.currentTimeMillis();
			double elapsed = now - exitTime;
			if (elapsed > 2000) {
				Toast.makeText(getApplicationContext(), "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Login data and the server connection go first, then the three alarms are
				// cancelled, then the process is killed. Alarms outlive the process, so skipping
				// the cancels would keep them firing.
				IMTCoreManager.shareManager().clearLoginData();		//清除登录数据并断开与服务器的连接
				IMTCoreManager.shareManager().disconnectToServer();
				cancelPingPongService();
				cancelLocationService();
				cancelUpdateTimestampAlarm();
				finish();
				System.exit(0);
			}
			// Every back key-down is consumed, so the default back handling never runs.
			isClose = true;
		}
		if (!isClose) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}

	/**
	 * 取消定时PingPong服务
	 */
	private void cancelPingPongService() {
		Intent intent = new Intent(MainActivity.this, PingPongReceiver.class);
		// Cancel finds the alarm only if the intent and request code 0 equal those used when it
		// was scheduled.
		PendingIntent sender = PendingIntent.getBroadcast(MainActivity.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * 取消定位服务
	 */
	private void cancelLocationService() {
		Intent intent = new Intent(MainActivity.this, LocationReceiver.class);
		// This must match the PendingIntent built in AppStart.startLocationService.
		PendingIntent sender = PendingIntent.getBroadcast(MainActivity.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * 取消定时更新时间戳服务
	 */
	private void cancelUpdateTimestampAlarm() {
		Intent intent = new Intent(MainActivity.this, TimestampReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(MainActivity.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}

	class ReceiveMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// All three actions re-read the unread sum rather than trusting the action name, so
			// the badge always follows the current count.
			if ("action_show_red_point".equals(action) || "action_receive_friend_request".equals(action)
					|| "action_hide_red_point".equals(action)) {
				int sum = AppContext.getInstance().getUnReadMsgSum();
				if (sum > 0) {
					mImgNewMsgIcon.setVisibility(View.VISIBLE);
				} else {
					mImgNewMsgIcon.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
