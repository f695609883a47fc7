/*
 * Takes the nickname, checks it, stores it in the shared RegisterReqModel and passes the model on
 * to RegisterOfBirthdayAct.
 */
package com.vellenia.immeet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.mode.RegisterReqModel;

import org.apache.commons.lang.StringUtils;

/**
 * 注册界面名字输入界面
 */
public class RegisterOfNameAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Received through the intent and changed before being forwarded.
	 */
	private RegisterReqModel registerMode;			//注册数据model
	private EditText editNickname;					//昵称编辑框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_name_layout);
		
		registerMode = (RegisterReqModel) getIntent().getSerializableExtra("registerMode");
		
		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		
		editNickname = (EditText) findViewById(R.id.edit_nickname);
		Button btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_back) 
			finish();
		else if (v.getId() == R.id.btn_next) {
			// Trimming first means a name of only spaces counts as empty; accepted names are 1 to
			// 10 characters, so an 11-character name shows a toast and stays on this screen.
			String name = editNickname.getText().toString().trim();
			if (StringUtils.isEmpty(name)) 
				Toast.makeText(this, "名字是要填的，赶快想个名字吧", Toast.LENGTH_SHORT).show();
			else if (name.length() > 10) 
				Toast.makeText(this, "名字最多只能10个字哦", Toast.LENGTH_SHORT).show();
			else {
				registerMode.setNickname(name);
				
				Intent intent = new Intent(this, RegisterOfBirthdayAct.class);
				intent.putExtra("registerMode", registerMode);
				startActivity(intent);
			}
		}
	}
}
