/*
 * First registration step: validates a phone number, asks the server for an auth code with a
 * Volley POST, and opens RegisterOfAuthcodeAct with a new RegisterReqModel seeded with the device
 * location. The returned code is kept in AppSettings, and the number is written to the model only
 * on success. This lets a later tap with the same number skip the request while the registration
 * counter is above 90. The Next button is disabled and a spinner shown while a request is in
 * flight, and both listeners restore them.
 */
package com.vellenia.immeet.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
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
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.mode.AuthcodeMode;
import com.vellenia.immeet.mode.RegisterReqModel;
import com.vellenia.immeet.params.IMTAuthCodeResParam;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册手机号码界面
 */
public class RegisterOfMobileAct extends BaseActivity implements View.OnClickListener {
	private EditText editMobileNo;						//手机号码编辑框
	private Button btnNext;								//下一步，点击发送验证码
	private TextView tvProtocol;						//Meet用户协议
	
	/**
	 * Built here and passed to the following screens through intent extras.
	 */
	private RegisterReqModel registerMode;				//注册Model
	private ProgressDialog progressDialog;				//等待对话框
	/**
	 * Owned by this activity and stopped in onDestroy.
	 */
	private RequestQueue mQueue;						// 网络接口请求的队列
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_mobile_layout);
		
		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		editMobileNo = (EditText) findViewById(R.id.edit_mobile);
		btnNext = (Button) findViewById(R.id.btn_next);
		tvProtocol = (TextView) findViewById(R.id.tv_protocol);
		
		layoutBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		tvProtocol.setOnClickListener(this);
		
		AppContext appContext = AppContext.getInstance();
		registerMode = new RegisterReqModel();
		registerMode.setLocationMode(appContext.getLocationResult());
		
		mQueue = Volley.newRequestQueue(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_back)
			finish();
		else if (v.getId() == R.id.btn_next) {
			String mobileNo = editMobileNo.getText().toString().trim();
			if (StringUtils.isEmpty(mobileNo)) 
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			else if (Utils.isPhone(mobileNo)) {
				// Counter above 90 and the same number that already got a code: the code screen
				// reopens without a new request and receives the excess, so a counter of 130
				// passes 40. The model's mobile is only set after a successful request.
				if ((AppSettings.getRegisterCcount() > 90) && mobileNo.equals(registerMode.getMobile())) {
					Intent intent = new Intent(this, RegisterOfAuthcodeAct.class);
					intent.putExtra("registerMode", registerMode);
					intent.putExtra("count", (AppSettings.getRegisterCcount() - 90));
					intent.putExtra("findPassword", false);

					startActivity(intent);
				}else {
					requestAuthcode(mobileNo);						//发送手机号码进行获取验证码
					// Stays disabled until one of the listeners runs, so a second tap cannot send
					// another request.
					btnNext.setEnabled(false);
					showProgressDialog();							//显示等待对话框
				}
			}else
				Toast.makeText(this, "手机号格式有误，请重新输入", Toast.LENGTH_SHORT).show();
		}else if (v.getId() == R.id.tv_protocol) {
			Intent intent = new Intent(this, UserProtocolActivity.class);
			intent.putExtra("backAnimation", UserProtocolActivity.BACK_ANIMATION_UP_TO_DOWN);
			startActivity(intent);
			
			overridePendingTransition(R.anim.flow_up_anim, R.anim.flow_stop_anim);
		}
	}
	
	/**
	 * 获取验证码
	 * @param mobileNo
	 */ 
	private void requestAuthcode(String mobileNo) {
		// File.separator is "/" on Android, so this appends the authcode endpoint to the base URL.
		String url = new StringBuilder("https://api.example/v1").append(File.separator).append("authcode").toString();
		
		AppContext appContext = AppContext.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("mb", mobileNo);								//给手机号码的参数
		params.put("utk", appContext.getUtk());					//给utk的参数
		params.put("type", "1");								//给验证码的类型的参数
		params.put("cid", appContext.getCid());					//给cid的参数

		// Logs only the parameter names, not their values.
		Log.d(TAG, "--->requestAuthcode: params=" + params.keySet());			
		GsonRequest<AuthcodeMode> gsonReq = new GsonRequest<AuthcodeMode>(Request.Method.POST, url, params, AuthcodeMode.class, 
			new Response.Listener<AuthcodeMode>() {
				@Override
				public void onResponse(AuthcodeMode response) {
					Log.d("TAG", "--->获取验证码的响应：retCode=" + response.getRetcode());
					// The button and dialog are restored for every retcode, including codes that
					// show no toast.
					btnNext.setEnabled(true);
					if (progressDialog != null) 
						progressDialog.dismiss();
					
					int retcode = response.getRetcode();
					// Only this code moves forward; it stores the code and records the number so
					// the shortcut in onClick can match it.
					if (retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {										//获取验证码成功
						AppSettings.setRegisterAuthcode(response.getAuthcode());
						
						String mobileNo = editMobileNo.getText().toString().trim();
						registerMode.setMobile(mobileNo);
						
						Intent intent = new Intent(RegisterOfMobileAct.this, RegisterOfAuthcodeAct.class);
						intent.putExtra("registerMode", registerMode);
						// The same 90 that onClick subtracts from the counter when it takes the
						// shortcut.
						intent.putExtra("count", 90);
						intent.putExtra("findPassword", false);
						
						startActivity(intent);
					}else if (retcode == IMTAuthCodeResParam.IMT_MOBILE_EXISTENCE_1) 									//手机号已存在服务器中
						Toast.makeText(RegisterOfMobileAct.this, "手机号已存在，请直接登录", Toast.LENGTH_SHORT).show();
					else if (retcode == IMTAuthCodeResParam.IMT_MOBILE_USED_3)	
						Toast.makeText(RegisterOfMobileAct.this, "手机号已注册，请重新输入", Toast.LENGTH_SHORT).show();
				}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The failure path restores the button and dialog just as a response does.
				btnNext.setEnabled(true);
				if (progressDialog != null) 
					progressDialog.dismiss();
				
				Log.e("TAG", error.getMessage(), error);
				Toast.makeText(RegisterOfMobileAct.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(gsonReq);
	}
	
	/**
	 * 显示等待对话框
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在请求验证码");
		progressDialog.setIndeterminate(false);
		// Not cancelable, so the dialog stays until a response or an error dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the registration timer and the request queue when the screen is destroyed.
		AppSettings.cancelRegisterTimer();
		mQueue.stop();
	}
}
