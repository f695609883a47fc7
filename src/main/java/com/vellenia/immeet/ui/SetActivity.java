/*
 * Settings screen that sends taps on its rows to other screens, checks the current password before
 * opening the password-change screen, and confirms logout. The password check trims the typed
 * text, requires 6 to 12 characters and hashes it with MD5. It then compares that hash with the
 * locally stored value after AES decryption, so two hashes are compared. Confirming logout calls
 * IMTCmdCenter.logout and then shows a modal spinner. Within this class only the public
 * dismissProgressDialog closes that spinner.
 */
package com.vellenia.immeet.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AESCodec;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.MD5;
import com.vellenia.immeet.common.StringUtils;
import com.vellenia.immeet.core.IMTCmdCenter;

/**
 * 设置页面
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout layoutBack;
	private RelativeLayout layoutChangePassword;
	private RelativeLayout layoutBindMobile;
	private RelativeLayout layoutFeedback;
	private RelativeLayout layoutProtocol;
	/**
	 * Spinner shown after logout is confirmed; set by showProgressDialog and reset to null by
	 * dismissProgressDialog.
	 */
	private ProgressDialog progressDialog;	// 注销用户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_layout);
		
		layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		layoutChangePassword = (RelativeLayout) findViewById(R.id.layout_change_password);
		layoutBindMobile = (RelativeLayout) findViewById(R.id.layout_bind_mobile);
		layoutFeedback = (RelativeLayout) findViewById(R.id.layout_feedback);
		layoutProtocol = (RelativeLayout) findViewById(R.id.layout_protocol);
		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		
		layoutBack.setOnClickListener(this);
		layoutChangePassword.setOnClickListener(this);
		layoutBindMobile.setOnClickListener(this);
		layoutFeedback.setOnClickListener(this);
		layoutProtocol.setOnClickListener(this);
		
		// 获取版本号
		String appVersion = AppSettings.getAppVersion();
		// The version text is "v", the app version and a fixed build suffix; for a version "1.2"
		// the prefix reads "v1.2".
		tvVersion.setText("v" + appVersion + " build0806");
		
		Button btnLogout = (Button) findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Dispatches on view id; all six listeners registered in onCreate end up here.
		int id = view.getId();
		if (id == R.id.layout_back) {	// 返回
			finish();
		} else if (id == R.id.btn_logout) {	// 注销
			showLogoutDialog();
		} else if (id == R.id.layout_change_password) {	// 修改密码
			showChangePasswordDialog();
		} else if (id == R.id.layout_bind_mobile) {
			Intent intent = new Intent(SetActivity.this, BindMobileActivity.class);
			startActivity(intent);
		} else if (id == R.id.layout_feedback) {
			Intent intent = new Intent(SetActivity.this, FeedbackActivity.class);
			startActivity(intent);
		} else if (id == R.id.layout_protocol) {
			Intent intent = new Intent(SetActivity.this, UserProtocolActivity.class);
			// LEFT_TO_RIGHT makes UserProtocolActivity.goBack skip its slide-down transition
			// override.
			intent.putExtra("backAnimation", UserProtocolActivity.BACK_ANIMATION_LEFT_TO_RIGHT);
			startActivity(intent);
		}
	}

	/**
	 * 验证原密码
	 */
	private void showChangePasswordDialog() {
		// Inflated with no parent because the dialog attaches the view through setView.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_edittext_layout, null);
		final EditText edtInput = (EditText) view.findViewById(R.id.edt_input);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("验证原密码");
		builder.setMessage("为了保障您的账户安全，修改密码前请先验证原密码");
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Trimmed first, so leading or trailing spaces never count toward the length
				// limits.
				String inputPassword = edtInput.getText().toString().trim();
				if (StringUtils.isEmpty(inputPassword)) {
					Toast.makeText(SetActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (inputPassword.length() >= 6 
						&& inputPassword.length() <= 12) {
					String md5Password = MD5.getInstance().getHash(inputPassword);
					
					// The stored value is decrypted to an MD5 hex string and compared with the
					// hash of the typed text, never with plain text.
					String encryptedPassword = AppSettings.getString("password");// 获取本地密码
					try {
						String localMd5Password = AESCodec.decrypt(encryptedPassword, "<aes-key-placeholder>");
						if (md5Password.equals(localMd5Password)) {
							Intent intent = new Intent(SetActivity.this, ChangePasswordAct.class);
							SetActivity.this.startActivity(intent);
						} else {
							Toast.makeText(SetActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(SetActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(SetActivity.this, "密码长度只能在6-12字符之间", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Empty listener: the button only closes the dialog.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		builder.show();
	}
	
	/**
	 * 退出登录对话框 
	 */
	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("注销账号");
		builder.setMessage("您确定要退出当前账号吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The logout command is sent before the spinner appears; the spinner is
				// non-cancelable, so the screen stays blocked until it is dismissed.
				IMTCmdCenter.logout();
				showProgressDialog();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		builder.show();
	}

	/**
	 * Each call replaces the field, so a spinner still open from an earlier call would no longer
	 * be reachable for dismissal.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在注销");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Both checks make the call a no-op when no spinner exists or it is already hidden; nulling
	 * the field lets the next showProgressDialog start fresh.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
}
