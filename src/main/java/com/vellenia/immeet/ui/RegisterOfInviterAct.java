/*
 * Final registration step: reads an optional inviter number into the model, sends the registration
 * request and shows a spinner until onRegisterSuccess. On success it queues the avatar upload if
 * one was chosen, cancels the registration timer and opens MainActivity. The model arrives from
 * RegisterOfBirthdayAct already carrying nickname, birthday, sex and any avatar bytes.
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
import android.widget.Toast;

import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.MainActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppManager;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.StringUtils;
import com.vellenia.immeet.common.UploadFileTask;
import com.vellenia.immeet.core.IMTCmdCenter;
import com.vellenia.immeet.core.IMTCoreManager;
import com.vellenia.immeet.mode.RegisterReqModel;

import java.util.Map;

/**
 * 推荐人选择
 */
public class RegisterOfInviterAct extends BaseActivity implements View.OnClickListener {
	private RegisterReqModel registerMode;			//注册数据model
	private EditText editInviter;					//推荐人，即邀请人的内容
	private ProgressDialog progressDialog;			//等待框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_inviter_layout);
		
		registerMode = (RegisterReqModel) getIntent().getSerializableExtra("registerMode");
		
		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		
		editInviter = (EditText) findViewById(R.id.edit_inviter);
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_back) 
			finish();
		else if (v.getId() == R.id.btn_ok) {
			Log.d("TAG", "--->RegisterOfInviterAct: onClick 发出注册请求");
			
			String recommend = editInviter.getText().toString().trim();
			// An empty field sends -1 as the recommender; otherwise 5 to 10 characters are
			// required, so 4 characters shows a toast and returns before any request.
			if (StringUtils.isEmpty(recommend)) 
				recommend = "-1";
			else if ((recommend.length() < 5) || (recommend.length() > 10)) {
				Toast.makeText(this, "请输入正确的Meet号", Toast.LENGTH_SHORT).show();
				return;
			}
			
			registerMode.setRecommend(Long.parseLong(recommend));
			Log.d(TAG, "--->onClick: recommend=" + registerMode.getRecommend());
			
			showProgressDialog();								//显示等待对话框
			// The request goes to the command center first, and then the core manager is asked to
			// connect.
			IMTCmdCenter.registerRequest(registerMode, this);	//发出注册请求
			IMTCoreManager.shareManager().connectToServer();
		}
	}
	
	@Override
	public void onRegisterSuccess() {
		Map<String , Object> avatarMap = registerMode.getAvatarMap();
		if (avatarMap != null) {
			long meetid = AppContext.getInstance().getMeetid();
			String fileName = new StringBuilder().append(meetid).append(".jpg").toString();
			
			// Adds upload fields to the map that already holds bitmapBytes; meetid 12345 names the
			// file "12345.jpg".
			avatarMap.put("ftype", "1");
			avatarMap.put("fname", fileName);

			UploadFileTask task = new UploadFileTask();
			task.execute(avatarMap);
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Stops the registration timer now that the request has finished.
		AppSettings.cancelRegisterTimer();
		
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Ends the registration flow by finishing the activities AppManager tracks, after
		// MainActivity has been started.
		AppManager.getAppManager().finishAllActivity();
	}
	
	/**
	 * 显示等待对话框
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在注册...");
		progressDialog.setIndeterminate(false);
		// Cancelable, so the user can dismiss the spinner while the request is still pending.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
}
