/*
 * Reacts to two app broadcasts. After a successful logout it closes every tracked activity and
 * opens the login screen in a new task. When the user is kicked out, it asks the top activity to
 * show a dialog with the broadcast's message. Both paths cast the top activity from AppManager to
 * BaseActivity, so every activity AppManager tracks must extend BaseActivity. Any other action is
 * ignored.
 */
package com.vellenia.immeet.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.common.AppManager;
import com.vellenia.immeet.ui.LoginActivity;
import com.vellenia.immeet.ui.SetActivity;

/**
 * 接收注销成功和被踢出的广播并处理
 */

public class MeetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("action_logout_success".equals(action)) {
            // 接收到注销成功的广播
            Log.d("MeetBroadcastReceiver", "--->接收到注销成功的广播");
            logoutSuccess(context, intent);
        } else if ("action_user_kicked_out".equals(action)) {
            // 接收到被踢出的广播
            Log.d("MeetBroadcastReceiver", "--->接收到被踢出的广播");
            receiveKickedOut(context, intent);
        }
    }

    /*
     * 注销成功
     */
    private void logoutSuccess(Context context, Intent intent) {

        // 获取最顶部的Activity
        Activity curActivity = AppManager.getAppManager().currentActivity();
        // With no tracked activity, logout only logs, and no login screen is opened.
        if (curActivity == null) {
            Log.d("MeetBroadcastReceiver", "--->logoutSuccess:  curActivity=" + curActivity);
        } else {
            // The settings screen's progress dialog is dismissed first, while that activity still
            // exists, before finishAllActivity closes it.
            BaseActivity baseActivity = (BaseActivity) curActivity;
            // 设置界面[退出账号]，取消进度提示
            if (baseActivity instanceof SetActivity) {
                SetActivity setActivity = (SetActivity) curActivity;
                setActivity.dismissProgressDialog();
            }

            AppManager.getAppManager().finishAllActivity();

            Intent startIntent = new Intent(context, LoginActivity.class);
            startIntent.putExtra("showBackIcon", false);
            // A receiver's context is not an activity, so starting one from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        }
    }

    private void receiveKickedOut(Context context, Intent intent) {
        // A missing type reads as 0; only type 1 shows the dialog, and every other value is
        // ignored.
        int type = intent.getIntExtra("type", 0);
        if (type == 1) {
            String msg = intent.getStringExtra("message");
            // 获取最顶部的Activity
            Activity curActivity = AppManager.getAppManager().currentActivity();
            if (curActivity == null) {
                Log.d("MeetBroadcastReceiver", "--->receiveKickedOut:  curActivity=" + curActivity);
                return;
            }
            BaseActivity baseActivity = (BaseActivity) curActivity;
            baseActivity.showKickedOutDialog(msg);
        }
    }
}
