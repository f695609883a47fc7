/*
 * Starts PingPongService for every broadcast it receives; if the service is already running,
 * startService delivers another start command instead of creating a second instance.
 */
package com.vellenia.immeet.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellenia.immeet.service.PingPongService;

public class PingPongReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentService = new Intent(context, PingPongService.class);
        context.startService(intentService);
    }
}
