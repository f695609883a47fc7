/*
 * Lets the user edit their display name. The current name arrives in the "username" extra and
 * fills the text box, and tapping the back layout runs goBack. goBack saves the trimmed name into
 * the user detail model held by AppContext only when the name is valid; otherwise the screen stays
 * open.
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

public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText editName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_name_layout);

        Intent intent = getIntent();
        String username = intent.getStringExtra("username");
        LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(this);
        editName = (EditText) findViewById(R.id.edit_name);
        editName.setText(username);
    }

    public void onClick(View v) {
        if(v.getId() == R.id.layout_back) {
            goBack();
        }
    }

    /**
     * The trimmed name must be 1 to 10 characters long. An empty or longer name shows a toast and
     * skips super.goBack(), so nothing is saved.
     */
    protected void goBack() {
        String username = editName.getText().toString().trim();

        if(username.length() == 0) {
            Toast.makeText(this,"名字不能为空",Toast.LENGTH_SHORT).show();
        } else if(username.length() > 10) {
            Toast.makeText(this,"名字最多只能10个字",Toast.LENGTH_SHORT).show();
        } else {
            UserDetailModel user =  AppContext.getInstance().getUserDetail();
            user.setUsername(username);
            super.goBack();
        }
    }
}
