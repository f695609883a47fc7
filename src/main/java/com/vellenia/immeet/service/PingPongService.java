/*
 * Runs one heartbeat per start request: onStartCommand asks IMTCoreManager to send a ping and then
 * stops the service.
 */
package com.vellenia.immeet.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vellenia.immeet.core.IMTCoreManager;

/**
 * 心跳服务：由PingPongReceiver定时启动，发送一次心跳后停止
 */
public class PingPongService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IMTCoreManager.shareManager().sendPingPongMessage();
		// stopSelf with startId stops the service only if no newer start request arrived
		// meanwhile.
		stopSelf(startId);
		// If the process is killed, the system does not recreate the service; only the next start
		// request sends the next ping.
		return START_NOT_STICKY;
	}
}
