/*
 * Process-wide setup. It initializes the shared image loader with default settings and registers
 * MeetBroadcastReceiver for the logout and kicked-out actions. It also opens the local greenDAO
 * database lazily, keeping a single session in a static field.
 */
package com.vellenia.immeet;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellenia.immeet.broadcast.MeetBroadcastReceiver;

import de.greenrobot.meetdao.DaoMaster;
import de.greenrobot.meetdao.DaoSession;

/**
 * 应用入口：初始化图片加载器，提供本地数据库会话
 */
public class BaseApplication extends Application {
	private static final String DB_NAME = "immeet-db";
	private static DaoSession daoSession;

	@Override
	public void onCreate() {
		super.onCreate();
		// 适配器直接调用 ImageLoader.getInstance()，须先初始化
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 注销成功和被踢出的广播：应用内广播，动态注册
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_logout_success");
		filter.addAction("action_user_kicked_out");
		// RECEIVER_NOT_EXPORTED exists only from API 33, so older releases use the two-argument
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(new MeetBroadcastReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(new MeetBroadcastReceiver(), filter);
		}
	}

	/**
	 * 获取数据库会话（首次调用时打开数据库并建表）
	 */
	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			// Using the application context keeps the helper from holding on to an Activity.
			// DevOpenHelper drops and recreates its tables whenever the schema version changes.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
			daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		}
		return daoSession;
	}
}
