package com.vellenia.immeet;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.vellenia.immeet.broadcast.LocationReceiver;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.MD5;
import com.vellenia.immeet.core.IMTCoreConfig;
import com.vellenia.immeet.core.IMTCoreManager;
import com.vellenia.immeet.mode.ConfigModel;
import com.vellenia.immeet.mode.LocationResultModel;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Launch screen. It fades in the splash, starts the location alarm and fetches config to get the
 * utk. It goes to MainActivity on login success and to EntranceActivity on any other outcome.
 */
public class AppStart extends BaseActivity {
	private static final String TAG = "AppStart";

	private RequestQueue mQueue;
	private LoginReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(this, R.layout.launch, null);
		LinearLayout container = (LinearLayout) view.findViewById(R.id.app_start_view);
		setContentView(view);

		//微信接入
        String appId = "YOUR_WECHAT_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
        api.registerApp(appId);

		Context context = getApplicationContext();
		AppSettings.mContext = context;
		int versionCode = AppSettings.getAppVersionCode();
		AppContext appCtx = AppContext.getInstance();
		appCtx.setAppVersionCode(versionCode);
		mQueue = Volley.newRequestQueue(this);
		IMTCoreManager coreManager = IMTCoreManager.shareManager();
		coreManager.launchApp(context);
		coreManager.setAuthListener(this);
		appCtx.setLocationResult(new LocationResultModel());

		//定位用户的详细位置
		startLocationService();
		getConfig();

		//注册服务器登录状态广播
		receiver = new LoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_login_success");
		filter.addAction("action_login_error");
		// On API 33 and up the receiver is registered as not exported, so only this app can send
		// it these login actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(2500);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Only the no-auto-login path leaves this screen here. The auto-login path waits
				// for the login broadcast or a config failure.
				boolean auto = IMTCoreManager.shareManager().shouldAutoLogin();
				if (!auto) {
					redirectTo();
				}
			}
		});
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate and must run exactly once per registration.
		unregisterReceiver(receiver);
	}

	/*****
	 * 步骤1：获取app配置信息，向服务器请求获取utk(User Token)用户标识，utk为用户在服务器上的唯一标识
	 *****/
	public void getConfig() {
		String configReqType = "1";
		String url = "https://config.example/v1" + File.separator + "config";
		int appVersionCode = AppContext.getInstance().getAppVersionCode();

		String localMac = AppSettings.getLocalMacAddress();
		Log.d(TAG, "--->getConfig: localMac=" + localMac);
		// Without a MAC there is no cid, so the config request is skipped and the entrance screen
		// opens directly.
		if (localMac != null) {
			// The cid is the MD5 hash of the MAC, so the same MAC always yields the same cid.
			String uuid = MD5.getInstance().getHash(localMac);

			//将cid保存在AppContext中，以后要用到
			AppContext.getInstance().setCid(uuid);

			Map<String, String> params = new HashMap<String, String>();
			params.put("req", configReqType);
			params.put("v", "" + appVersionCode);
			params.put("cid", uuid);
			params.put("ctype", "30");
			params.put("mode", "1");
			Log.d(TAG, "--->ConfigRequest: url=" + url + ", params=" + params.toString());

			GsonRequest<ConfigModel> gsonReq = new GsonRequest<ConfigModel>(Method.POST, url, params, ConfigModel.class,
					new Response.Listener<ConfigModel>() {
						@Override
						public void onResponse(ConfigModel response) {
							Log.d(TAG, "--->\u83b7\u53d6\u914d\u7f6e\u4fe1\u606f\u6210\u529f");
							Log.d(TAG, "--->innerversion=" + response.getInnerversion());
							Log.d(TAG, "--->releasenote=" + response.getReleasenote());
							Log.d(TAG, "--->updatetype=" + response.getUpdatetype());
							Log.d(TAG, "--->utk received=" + (response.getUtk() != null));

							AppContext appCtx = AppContext.getInstance();
							appCtx.setConfigModel(response);
							appCtx.setUtk(response.getUtk());

							// Auto-login connects only after the reply has stored the utk. The
							// result comes back through LoginReceiver.
							boolean auto = IMTCoreManager.shareManager().shouldAutoLogin();
							if (auto) {
								IMTCoreManager.shareManager().connectToServer();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A config failure can come before the fade ends. The isFinishing
							// guard in redirectTo stops a second start from onAnimationEnd.
							redirectTo();
							Log.e(TAG, "--->\u83b7\u53d6\u914d\u7f6e\u4fe1\u606f\u5931\u8d25\uff1aerror=" + error.getMessage(), error);
						}
					});
			mQueue.add(gsonReq);
		} else {
			redirectTo();
		}
	}

	/**
	 * 启动定时定位上报服务
	 */
	private void startLocationService() {
		Intent intent = new Intent(AppStart.this, LocationReceiver.class);
		// Request code 0 and this component intent must match MainActivity.cancelLocationService,
		// or cancel there will not find this alarm.
		PendingIntent sender = PendingIntent.getBroadcast(AppStart.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		/** 每十五分钟触发一次 十五分钟的毫秒数900000 */
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, IMTCoreConfig.kLocationTime, sender);
	}

	private void redirectTo() {
		// The animation end and the config error can both call this, so EntranceActivity is
		// started only once.
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent(this, EntranceActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 登录成功
	 */
	@Override
	public void onLoginSuccess() {
		super.onLoginSuccess();
		Log.d(TAG, "--->AppStart: onLoginSuccess");
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * 登录失败
	 */
	@Override
	public void onLoginError(String errorMsg) {
		super.onLoginError(errorMsg);
		Log.d(TAG, "--->AppStart: onLoginError");
		Intent i = new Intent(this, EntranceActivity.class);
		startActivity(i);
		finish();
	}

	class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_login_success".equals(action)) {
				onLoginSuccess();
			} else if ("action_login_error".equals(action)) {
				// The login-error broadcast carries no message, so null is passed on.
				onLoginError(null);
			}
		}
	}
}
