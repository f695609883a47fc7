/*
 * Runs on each alarm broadcast to refresh the timestamp in AppContext, which the chat adapter
 * appends to avatar URLs. It first checks, in order, that AppSettings has a context, that the
 * network is up and that the core manager is connected to the server. If any check fails, it
 * cancels the alarm instead, so updates stop until the alarm is scheduled again.
 */
package com.vellenia.immeet.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.core.IMTCoreManager;

/**
 * 定时更新时间戳
 * 每次更新时间戳时需要判断网络和服务器是否连接，未连接则取消更新时间戳的警报
 *
 */

public class TimestampReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppSettings.mContext == null) {
            cancelUpdateTimestampAlarm(context);    // 取消更新时间戳警报
        } else {
            // 判断网络是否连接
            boolean networkConnected = AppSettings.isNetworkConnected();

            if (!networkConnected) {
                // 如果无网络连接，则取消更新时间戳的警报
                cancelUpdateTimestampAlarm(context);

            } else {
                boolean isConnected = IMTCoreManager.shareManager().isConnected();
                if (!isConnected) {
                    // 如果与服务器无连接，则取消更新时间戳的警报
                    cancelUpdateTimestampAlarm(context);
                } else {
                    // 1:获取时间戳
                    long timestamp = System.currentTimeMillis();
                    // 2:保存时间戳
                    AppContext.getInstance().setTimestamp(timestamp);
                    Log.d("TimestampReceiver", "--->onReceiver: 更新时间戳，timestamp=" + timestamp);
                }
            }
        }
    }

    /**
     * 取消更新时间戳警报
     */
    private void cancelUpdateTimestampAlarm(Context context) {
        // AlarmManager.cancel removes only alarms whose PendingIntent matches this one (this
        // component's intent with request code 0), so the code that schedules the alarm must build
        // its PendingIntent the same way.
        Intent i = new Intent(context, TimestampReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
}
