/*
 * Second step of rebinding the phone number: the user enters a new number, requests an SMS code
 * for it, then confirms. onClick validates the input and calls requestAuthcode. A successful reply
 * stores the code in AppSettings, remembers the number in authcodeMobile, and starts a 90-second
 * Timer that ticks the handler once a second to drive the resend countdown on the button.
 * Confirming compares the typed code and the current number with those stored values on the device
 * before changeMobile posts the change. On success the new number is written to settings, to the
 * in-memory user and to the database.
 */
package com.vellenia.immeet.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.vellenia.immeet.common.AppManager;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.StringUtils;
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.db.DBHelper;
import com.vellenia.immeet.mode.AuthcodeMode;
import com.vellenia.immeet.mode.ResponseModel;
import com.vellenia.immeet.mode.UserDetailModel;
import com.vellenia.immeet.params.IMTAuthCodeResParam;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;

import de.greenrobot.meetdao.User;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 更换绑定手机号第二步：输入新手机号和验证码，进行更换绑定
 *
 */
public class BindMobile2Activity extends BaseActivity implements View.OnClickListener {
	private EditText editMobile;
	private EditText editAuthcode;
	private Button btnVerify;

	private RequestQueue mQueue;
	private ProgressDialog progressDialog;
	/**
	 * Created for each successful code request; cancelled when the countdown reaches zero and in
	 * onDestroy.
	 */
	private Timer timer;
	/**
	 * Seconds left on the resend countdown; set to 90 when a code is sent and decremented by the
	 * handler.
	 */
	private int count;
	/**
	 * Set only when a code request succeeds; confirmation requires the current input to equal it,
	 * so editing the number after requesting a code makes the check fail.
	 */
	private String authcodeMobile;					// 验证码所发往的手机号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_mobile_2_layout);
		
		LinearLayout layoutBack = (LinearLayout)this.findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		
		editMobile = (EditText)findViewById(R.id.edit_mobile);
		editAuthcode = (EditText)findViewById(R.id.edit_authcode);
		
		btnVerify = (Button)findViewById(R.id.btn_verify);
		Button btnOk = (Button)findViewById(R.id.btn_ok);
		btnVerify.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		
		mQueue = Volley.newRequestQueue(this);
		
		// A no-argument Handler binds to the thread that creates it, here the UI thread, so ticks
		// sent from the Timer's background thread are handled where views may be changed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// The label is shown before decrementing, so from 90 it runs 90, 89 … 0: a
					// full countdown is 91 ticks, about 90 seconds.
					btnVerify.setText("重发(" + count + "秒)");
					
					// At zero the numbered label is replaced at once, the button is re-enabled and
					// recoloured, the timer stops, and count is reset so the next request starts
					// from 90.
					if (count == 0) {
						btnVerify.setText("重发");
						btnVerify.setEnabled(true);
						btnVerify.setBackgroundColor(getResources().getColor(R.color.orange));
						
						timer.cancel();
						count = 90;
						return;
					}
			
					count--;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 点击事件监听
	 */
	public void onClick(View view) {
		// Read before branching because the confirm branch also needs the number to compare with
		// authcodeMobile.
		String mobile = editMobile.getText().toString().trim();
		
		if (view.getId() == R.id.layout_back) {
			this.finish();
		}
		else if (view.getId() == R.id.btn_verify) {
			if (StringUtils.isEmpty(mobile)) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			}
			else if (Utils.isPhone(mobile)) {
				// 按钮不可再点
				btnVerify.setEnabled(false);
				// The dialog must exist before requestAuthcode runs, since its no-network path
				// dismisses it without a null check.
				showProgressDialog();
				// 请求验证码
				requestAuthcode(mobile);
			}
			else {
				Toast.makeText(this, "手机号格式有误，请重新输入", Toast.LENGTH_SHORT).show();
			}
		}
		else if (view.getId() == R.id.btn_ok) {
			String authCode = editAuthcode.getText().toString().trim();
			// Holds the code from the last successful request; if none was requested, equals fails
			// below and the input is rejected.
			String recvAuthcode = AppSettings.getChangeMobileAuthcode2();
			if (StringUtils.isEmpty(authCode)) {
				Toast.makeText(this, "请输入接收到的验证码", Toast.LENGTH_SHORT).show();
			}
			else if (!authCode.equals(recvAuthcode) || !mobile.equals(authcodeMobile)) {
				Toast.makeText(this, "短信验证码不正确或已过期", Toast.LENGTH_SHORT).show();
			}
			else {
				// change mobile
				changeMobile(mobile);
			}
		}
	}
	
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在请求验证码");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	private void requestAuthcode(String mobileNo) {
		if (!AppSettings.isNetworkConnected()) {
        	Toast.makeText(this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
			btnVerify.setEnabled(true);
			progressDialog.dismiss();
		}
        else {
			// Same endpoint as step one, which sends type 3 where this request sends 4.
			String url = "https://api.example/v1" + File.separator + "authcode";
			AppContext appContext = AppContext.getInstance();
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("mb", mobileNo);
			params.put("utk", appContext.getUtk());
			params.put("type", "4");
			params.put("cid", appContext.getCid());

			GsonRequest<AuthcodeMode> gsonReq = new GsonRequest<AuthcodeMode>(Request.Method.POST, url, params, AuthcodeMode.class,
					new Response.Listener<AuthcodeMode>() {
						public void onResponse(AuthcodeMode response) {
							Log.d(TAG, "--->修改手机号码2，获取验证码成功：retCode=" + response.getRetcode());
							// Dismissed on every reply; the button stays disabled only on success,
							// where the countdown re-enables it.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}

							// retCode = 3 : 手机号已注册
							int retCode = response.getRetcode();

							if (retCode == IMTAuthCodeResParam.IMT_MOBILE_USED_3) {
								btnVerify.setEnabled(true);
								Toast.makeText(BindMobile2Activity.this, "手机号已注册，请重新输入", Toast.LENGTH_SHORT).show();
							}
							else if (retCode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
								// Each successful request overwrites both stored values, so only
								// the latest code and number are accepted.
								AppSettings.setChangeMobileAuthcode2(response.getAuthcode());
								authcodeMobile = mobileNo;
								
								count = 90;
								timer = new Timer();
								TimerTask task = new TimerTask() {
							        @Override
							        public void run() {
							        	handler.sendEmptyMessage(1);
							        }
							    };
							    // Zero delay fires the first tick at once, then one tick every
							    // 1000 ms.
							    timer.schedule(task, 0, 1000);

							    btnVerify.setBackgroundColor(getResources().getColor(R.color.gray));
							}
							else {
								btnVerify.setEnabled(true);
								Toast.makeText(BindMobile2Activity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
							}
						}
					}, 
					new Response.ErrorListener() {
						// No countdown is running on failure, so the button must be re-enabled
						// here or it would stay locked.
						public void onErrorResponse(VolleyError error) {
							btnVerify.setEnabled(true);
							if (progressDialog != null) {
								progressDialog.dismiss();
							}

							Log.e(TAG, "--->修改手机号码2，获取验证码失败:" + error.getMessage(), error);
							Toast.makeText(BindMobile2Activity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
						}
					});

			mQueue.add(gsonReq);
        }
	}

	/**
	 * change mobile
	 */
	private void changeMobile(String newMobile) {
		// Without a network only a hint is shown and nothing is sent; otherwise the new number is
		// posted for the current meetid.
		if (!AppSettings.isNetworkConnected()) {
        	Toast.makeText(this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
		}
        else {
			String url = "https://api.example/v1" + File.separator + "mobile";
			AppContext appContext = AppContext.getInstance();

			Map<String, String> params = new HashMap<String, String>();
			params.put("mid", "" + appContext.getMeetid());
			params.put("utk", appContext.getUtk());
			params.put("cid", appContext.getCid());
			params.put("mb", newMobile);

			GsonRequest<ResponseModel> gsonReq = new GsonRequest<ResponseModel>(Request.Method.POST, url, params, ResponseModel.class,
		            new Response.Listener<ResponseModel>() {
		                public void onResponse(ResponseModel response) {
		                	Log.d(TAG, "--->获取验证码成功：retCode=" + response.getRetcode());
		                	if (response.getRetcode() == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
		                		Toast.makeText(BindMobile2Activity.this, "修改手机号码成功", Toast.LENGTH_SHORT).show();
		                		
		                		// update cached mobile, including cache in App, cache in SharedPreferences, and cache in database
		                		AppSettings.putString("loginName", newMobile);
		            			// The login name is updated in both the settings entry and the
		            			// AppContext copy, so stored and in-memory values agree.
		            			AppContext.getInstance().setLoginName(newMobile);
		            			UserDetailModel userDetail = AppContext.getInstance().getUserDetail();
		            			userDetail.setMb(newMobile);
		            			
		                		// A new User carrying only the meetid and the mobile is passed to
		                		// updateUser; the meetid string from the user detail is parsed to
		                		// the long the entity takes.
		                		User user = new User();
		                		user.setMeetid(Long.parseLong(userDetail.getMeetid()));
		                		user.setMobile(newMobile);
		                		DBHelper.getInstance(getApplicationContext()).updateUser(user);
		                		
		                		// cancel timer
		                		AppSettings.cancelChangeMobileTimer();

		                		// finish activity
		                		AppManager.getAppManager().finishActivity();
		                		// Called a second time because two screens of the flow are open
		                		// here: step one started this activity and did not finish itself.
		                		AppManager.getAppManager().finishActivity();
		                	}
		                	else {
		                		Toast.makeText(BindMobile2Activity.this, "修改手机号码失败", Toast.LENGTH_SHORT).show();
		                	}
		                }
		            },
		            new Response.ErrorListener() {

		                public void onErrorResponse(VolleyError error) {
		                	Log.e(TAG, "--->修改手机号码失败：" + error.getMessage(), error);
		                	Toast.makeText(BindMobile2Activity.this, "修改手机号码失败", Toast.LENGTH_SHORT).show();
		                }
		            });
		    mQueue.add(gsonReq);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is null if no code was ever sent; cancelling it stops ticks from reaching the
		// handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		// Stops the dispatcher threads of the Volley queue created in onCreate.
		mQueue.stop();
	}
}
