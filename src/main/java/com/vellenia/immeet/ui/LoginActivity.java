/*
 * Shows the login form, checks the account and password locally, and sends a login request built
 * from an MD5 hash of the password. If the core connection is already up, the request goes out at
 * once. If it is down but the device has network, the request is stored with IMTCmdCenter and a
 * connection is opened instead. Results come back through onLoginSuccess and onLoginError, which
 * close the progress dialog. Opening the screen also schedules a repeating location broadcast.
 */
package com.vellenia.immeet.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.EntranceActivity;
import com.vellenia.immeet.MainActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.broadcast.LocationReceiver;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppManager;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.MD5;
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.core.IMTCmdCenter;
import com.vellenia.immeet.core.IMTCoreManager;
import com.vellenia.immeet.db.DBHelper;
import com.vellenia.immeet.mode.LocationResultModel;
import com.vellenia.immeet.mode.LoginReqModel;
import com.vellenia.immeet.params.IMTMeetClientTypeParam;

import org.apache.commons.lang.StringUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText editAccount;
	private EditText editPassword;
	private ProgressDialog progressDialog;
	private LoginReqModel loginReqModel;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		getIntent();
		
		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		layoutBack.setVisibility(View.VISIBLE);
		layoutBack.setOnClickListener(this);
		editAccount = (EditText) findViewById(R.id.edit_account);
		editPassword = (EditText) findViewById(R.id.edit_password);
		// The last saved login name is filled in, so a returning user only types the password.
		String loginName = AppSettings.getString("loginName");
		editAccount.setText(loginName);
		Button btnOk= (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		
		TextView tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
		tvForgetPassword.setOnClickListener(this);
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what 2 closes the dialog and shows msg.obj as a toast (sent by onLoginError);
				// what 3 only closes the dialog.
				if(msg.what == 2) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(LoginActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				} else if(msg.what == 3) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}
		};
		
		startLocationService();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_back) {
			// If this is the only tracked activity, back opens EntranceActivity first, so the user
			// is not left with no screen.
			if(AppManager.getAppManager().currentActivityCount() > 1) {
				finish();
			} else {
				Intent intent = new Intent(LoginActivity.this, EntranceActivity.class);
				startActivity(intent);
				finish();
			}
		} else if(v.getId() == R.id.btn_ok) {
			String account = editAccount.getText().toString().trim();
			String password = editPassword.getText().toString().trim();
			// The checks run in order and stop at the first failure, so empty fields are reported
			// before the format check runs.
			if(StringUtils.isEmpty(account) && StringUtils.isEmpty(password)) {
				Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
				return;
			} else if(StringUtils.isEmpty(account)) {
				Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
				return;
			} else if(StringUtils.isEmpty(password)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			} else if(!Utils.isValidAccount(account)) {
				Toast.makeText(this, "账号格式错误", Toast.LENGTH_SHORT).show();
				return;
			} else {
				boolean validAccount = false;
				// After the format check, the account must be 11 characters that pass
				// Utils.isPhone, or 5 to 10 characters long. For example, "abc12" (5) passes,
				// while a 4-character account is rejected here.
				if(account.length() == 11 && Utils.isPhone(account)) {
					validAccount = true;
				} else if(account.length() >= 5 && account.length() <= 10) {
					validAccount = true;
				}
				
				if(validAccount) {
					// The same MD5 hash is sent as both password and token; the plain password is
					// never put into the request model.
					String md5Password = MD5.getInstance().getHash(password);
					AppContext appContext = AppContext.getInstance();
		            LocationResultModel locationMode = appContext.getLocationResult();
					Log.d(TAG, "---->locationModel lat="+locationMode.getLat()+", lng="+locationMode.getLng()+", city="+locationMode.getCity()+", addr="+locationMode.getAddr());
					// The stored update time for this account is looked up by numeric account id
					// and sent as ut.
					String updateTime =  DBHelper.getInstance(getApplicationContext()).getUserUpdatetime(Long.parseLong(account));
		            loginReqModel = new LoginReqModel();
		            loginReqModel.setLoginName(account);
		            loginReqModel.setPassword(md5Password);
		            loginReqModel.setUt(Long.parseLong(updateTime));
		            loginReqModel.setCtype(IMTMeetClientTypeParam.IMT_ANDROID_CLIENT_30);
		            loginReqModel.setToken(md5Password);
				
		      	    boolean isConnected = IMTCoreManager.shareManager().isConnected();
					boolean hasNetworkConnected = AppSettings.isNetworkConnected();
					// Three outcomes: send on the open connection, store the request then connect,
					// or just show a toast when there is no network at all.
					if(isConnected) {
		        		showProgressDialog();						
						IMTCmdCenter.loginRequest(loginReqModel, LoginActivity.this);
					} else {
						if(hasNetworkConnected) {
		        			 showProgressDialog();
		        			 IMTCmdCenter.setLoginData(loginReqModel, this);
		        			 IMTCoreManager.shareManager().connectToServer();
		        		} else {
		        			 Toast.makeText(this, "登陆失败，当前没有网络连接", Toast.LENGTH_SHORT).show();
		        		}
					}
				} else {
					Toast.makeText(this, "请输入正确的Meet号或手机号", Toast.LENGTH_SHORT).show();
					return;
				}
			}	
		} else if(v.getId() == R.id.tv_forget_password) {
			Intent intent = new Intent(LoginActivity.this,FindPasswordOfMobileAct.class);
			startActivity(intent);
		}
	}
	
	@Override
    protected void goBack() {
		// Same rule as the back button, with the closing animation added when falling back to
		// EntranceActivity.
		if(AppManager.getAppManager().currentActivityCount() > 1) {
			super.goBack();
		} else {
			Intent intent = new Intent(LoginActivity.this, EntranceActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_close_in_anim, R.anim.activity_close_out_anim);
			finish();
		}		
    }
	
	private void startLocationService() {
		Intent intentLocation = new Intent(LoginActivity.this, LocationReceiver.class);
		// The same Intent and request code 0 give a matching PendingIntent, so cancel removes any
		// earlier schedule before the new one is set.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intentLocation, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.cancel(sender);
		// Fires right away (the start is the current elapsed time) and then about every fifteen
		// minutes, waking the device if needed.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
			AlarmManager.INTERVAL_FIFTEEN_MINUTES, sender);
	}	
	
	private void showProgressDialog() {
		// A new dialog is created on each call and kept in the field, so the result callbacks can
		// dismiss it.
		progressDialog = new ProgressDialog(LoginActivity.this);									
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在登陆...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
	}
	
	@Override
    public void onLoginSuccess() {
		super.onLoginSuccess();
		Log.d(TAG, "--->LoginActivity: onLoginSuccess");
		// Nulling the field after dismiss keeps a second callback from dismissing the same dialog
		// again.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(intent);	
		// MainActivity is started before finishAllActivity is called.
		AppManager.getAppManager().finishAllActivity();
	}
	
	@Override
    public void onLoginError(String errorMsg) {
		super.onLoginError(errorMsg);
		Log.d(TAG, "--->onLoginError: errorMsg="+errorMsg);
		// The error text is passed to the handler with what 2, so the dialog is closed and the
		// toast is shown on the main thread.
		Message message = new Message();
		message.what = 2;
        message.obj = errorMsg;
		handler.sendMessage(message);
	}	
}
