/*
 * Process-wide singleton stack of live activities. BaseActivity pushes each screen in onCreate and
 * removes it in onDestroy, and the stack can close the top screen or all of them.
 */
package com.vellenia.immeet.common;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理：界面创建时入栈，销毁时出栈，栈顶为当前界面。
 */
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 栈顶界面, 栈为空时返回null */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	public int currentActivityCount() {
		return activityStack.size();
	}

	/** 结束栈顶界面, 连续调用时依次结束下面的界面 */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/** 出栈并结束该界面 */
	public void finishActivity(Activity activity) {
		// Removing first means the later onDestroy call, which lands here again, finds nothing
		// left to remove. finish is skipped when the activity is already finishing.
		activityStack.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			// Each pass removes the current top, so the loop ends once the stack is empty.
			finishActivity();
		}
	}
}
