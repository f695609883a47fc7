/*
 * Start screen shown without a session, with one button that opens the login screen and another
 * that opens registration by mobile number.
 */
package com.vellenia.immeet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellenia.immeet.ui.LoginActivity;
import com.vellenia.immeet.ui.RegisterOfMobileAct;

/**
 * 入口界面：未登录时选择登录或注册
 */
public class EntranceActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the view id picks the target screen; clicks from
		// any other id are ignored.
		if (v.getId() == R.id.btn_login) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (v.getId() == R.id.btn_register) {
			startActivity(new Intent(this, RegisterOfMobileAct.class));
		}
	}
}
