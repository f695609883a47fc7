package com.vellenia.immeet;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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
	}

	/**
	 * 获取数据库会话（首次调用时打开数据库并建表）
	 */
	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
			daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		}
		return daoSession;
	}
}
