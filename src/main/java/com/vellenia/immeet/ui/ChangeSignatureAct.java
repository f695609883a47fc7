/*
 * Lets the user edit their personal signature. The current text comes from the "signature" extra.
 * Tapping the back layout runs goBack, which saves the trimmed text into the AppContext user
 * detail model when it is short enough.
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

public class ChangeSignatureAct extends BaseActivity implements View.OnClickListener {

    private EditText editSignature;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_signature_layout);

        Intent intent = getIntent();
        String signature = intent.getStringExtra("signature");
        LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(this);
        editSignature = (EditText) findViewById(R.id.edit_signature);
        editSignature.setText(signature);
    }

    public void onClick(View v) {
        if(v.getId() == R.id.layout_back) {
            goBack();
        }
    }

    /**
     * Up to 60 characters after trimming are accepted, including an empty signature. Longer text
     * shows a toast, keeps the screen open and saves nothing.
     */
    protected void goBack() {
        String signature = editSignature.getText().toString().trim();
        if(signature.length() > 60) {
            Toast.makeText(this,"个性签名最多只能60个字哦",Toast.LENGTH_SHORT).show();
        } else {
            UserDetailModel user =  AppContext.getInstance().getUserDetail();
            user.setSignature(signature);
            super.goBack();
        }
    }
}
