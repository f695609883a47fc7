/*
 * Edits the hobby text passed in the intent and, on leaving, stores it in the shared user detail
 * only if it fits the length limit.
 */
package com.vellenia.immeet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.mode.UserDetailModel;

/**
 * 修改爱好Activity
 *
 */
public class ChangeHobbyAct extends BaseActivity implements View.OnClickListener {
	private EditText editHobby;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_hobby_layout);
		
		// 获取传递数据
		Intent intent = getIntent();
		String hobby = intent.getStringExtra("hobby");
		
		LinearLayout layoutBack = (LinearLayout)this.findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		
		editHobby = (EditText) findViewById(R.id.edit_hobby);
        editHobby.setText(hobby);
	}

	/**
	 * 点击事件监听
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.layout_back) {
			goBack();
		}
	}

	@Override
	protected void goBack() {
		String hobby = editHobby.getText().toString().trim();
		// Measured after trimming; above 20 characters the toast is shown and the screen stays
		// open, so nothing is saved until the text is shortened.
		if (hobby.length() > 20) {
			Toast.makeText(this, "爱好最多只能20个字哦", Toast.LENGTH_SHORT).show();
		}
		else {
			UserDetailModel userDetail = AppContext.getInstance().getUserDetail();
			userDetail.setHobby(hobby);
			super.goBack();
		}
	}
	
}
