/*
 * Handles the SMS-code step of registration, and of password recovery when findPassword is set:
 * the user types the code and can ask for a new one after a countdown. The launching intent
 * supplies a RegisterReqModel or a plain mobile number, plus the seconds left on the countdown. A
 * java.util.Timer ticks once a second on its own thread and posts message 1 to handler. The
 * handler's main-thread callback updates btnCount and enables it when the count reaches zero.
 * requestAuthcode fetches a new code, stores it through AppSettings and restarts the countdown,
 * and Next checks the typed code against that stored value.
 */
package com.vellenia.immeet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.StringUtils;
import com.vellenia.immeet.mode.AuthcodeMode;
import com.vellenia.immeet.mode.RegisterReqModel;
import com.vellenia.immeet.params.IMTAuthCodeResParam;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入短信验证码界面
 */
public class RegisterOfAuthcodeAct extends BaseActivity implements View.OnClickListener {
	private  RequestQueue mQueue;
	private RegisterReqModel registerMode;
	// 重发计数
	private int count;
	/**
	 * A new Timer is created each time a countdown starts. It is cancelled when the count reaches
	 * zero and in onDestroy.
	 */
	private Timer timer;
	
	private Button btnCount;
	private EditText editAuthcode;
	private String mobile;
	/**
	 * When true, the number comes from mobile rather than from registerMode.
	 */
	private boolean findPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_authcode_layout);
		Intent intent = getIntent();
		registerMode = (RegisterReqModel)intent.getSerializableExtra("registerMode");
		// Seconds left on the resend countdown. With 0, no timer is started below.
		count = intent.getIntExtra("count", 0);
		mobile = intent.getStringExtra("mobile");
		findPassword = intent.getBooleanExtra("findPassword", false);
		
		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		editAuthcode = (EditText)findViewById(R.id.edit_authcode);
		TextView tv_mobile = (TextView)findViewById(R.id.tv_mobile);
		if (findPassword) {
			tv_mobile.setText(mobile);
		} else {
			tv_mobile.setText(registerMode.getMobile());
		}
		
		Button btnNext = (Button)findViewById(R.id.btn_next);
		btnCount = (Button)findViewById(R.id.btn_count);
		
		// 默认打开计数，不能点击
		btnCount.setEnabled(false);
		
		btnNext.setOnClickListener(this);
		btnCount.setOnClickListener(this);
		
		// 创建volley请求队列
		mQueue = Volley.newRequestQueue(this);
		
		// The Timer thread cannot touch views, so each tick is posted to this handler, which runs
		// on the main thread where it was created.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each tick shows the count and then decrements it. Starting from 3, the label
				// reads 3, 2 and 1 seconds; on the fourth tick count is 0, so the label becomes
				// plain resend, the button is enabled, the timer stops and count resets to 90.
				if (msg.what == 1) {
					btnCount.setText("重发("+count+"秒)");
					if (count == 0) {
						btnCount.setText("重发");
						btnCount.setEnabled(true);
						timer.cancel();
						count = 90;
						return;
					}
					count--;
				}
	    		super.handleMessage(msg);
	    	}
		};
		if (count > 0) {
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			};
			// A delay of 0 makes the first tick immediate, then one tick follows every second.
			timer.schedule(task, 0, 1000);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_back) {
			finish();
		} else if (v.getId() == R.id.btn_next) {
			String authcode = editAuthcode.getText().toString().trim();
			if (StringUtils.isEmpty(authcode)) {
				Toast.makeText(this, "请输入收到的短信验证码", Toast.LENGTH_SHORT).show();
			} else {
				String recAuthcode = AppSettings.getRegisterAuthcode();
				Log.d("TAG", "--->校验输入的验证码");
				// The check is local: the typed code must equal the one saved from the last
				// successful authcode response.
				if (recAuthcode != null && authcode.equals(recAuthcode)) {
					Intent intent = new Intent(this, RegisterOfPasswordAct.class);
					intent.putExtra("registerMode", registerMode);
					intent.putExtra("findPassword", findPassword);
					intent.putExtra("mobile", mobile);
					startActivity(intent);
				} else {
					Toast.makeText(this, "短信验证码不正确或已过期", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == R.id.btn_count) {
			// Password recovery sends type "2" and registration sends "1". The button stays
			// disabled until a response re-enables it or starts a new countdown.
			if (findPassword) {
				requestAuthcode(mobile, "2");
				btnCount.setEnabled(false);
			} else {
				requestAuthcode(registerMode.getMobile(), "1");
				btnCount.setEnabled(false);
			}
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void requestAuthcode(String mobile, String type) {
		String url = "https://api.app.example/v1" + File.separator + "authcode";
		AppContext ctx = AppContext.getInstance();
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("mb", mobile);
		params.put("utk", ctx.getUtk());
		params.put("type", type);
		params.put("cid", ctx.getCid());
		Log.d(TAG,"--->requestAuthcode: type="+type);
		
		GsonRequest<AuthcodeMode> gsonReq = new GsonRequest<AuthcodeMode>(Method.POST, url, params, AuthcodeMode.class,
				new Response.Listener<AuthcodeMode>() {
			@Override
			public void onResponse(AuthcodeMode response) {
				Log.d("TAG", "--->获取验证码成功");
				int retcode = response.getRetcode();
				if (retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
					// The returned code is saved for the Next check, and a fresh 90-second
					// countdown starts on a new Timer.
					AppSettings.setRegisterAuthcode(response.getAuthcode());
					// 重新开始倒计时
					count = 90;
					timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(1);
						}
					};
					timer.schedule(task, 0, 1000);
				} else if (retcode == IMTAuthCodeResParam.IMT_MOBILE_EXISTENCE_1) {
					btnCount.setEnabled(true);
					Toast.makeText(RegisterOfAuthcodeAct.this, "手机号已存在，请直接登陆", Toast.LENGTH_SHORT).show();
				} else if (retcode == IMTAuthCodeResParam.IMT_ACCOUNT_NONEXISTENCE_2) {
					btnCount.setEnabled(true);
					Toast.makeText(RegisterOfAuthcodeAct.this, "账户不存在，请重新输入", Toast.LENGTH_SHORT).show();
				} else if (retcode == IMTAuthCodeResParam.IMT_MOBILE_USED_3) {
					btnCount.setEnabled(true);
					Toast.makeText(RegisterOfAuthcodeAct.this, "手机号已注册，请重新输入", Toast.LENGTH_SHORT).show();
				} else {
					btnCount.setEnabled(true);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request also enables the button again, so a resend is not blocked.
				btnCount.setEnabled(true);
				Log.e("TAG", error.getMessage(), error);
				Toast.makeText(RegisterOfAuthcodeAct.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(gsonReq);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is still null when no countdown was ever started, hence the check.
		if (timer != null) {
			timer.cancel();
		}
		mQueue.stop();
	}
}
