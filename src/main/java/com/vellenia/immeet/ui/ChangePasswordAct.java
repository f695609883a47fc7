/*
 * Changes the account password in two steps. onClick checks the two fields and sends an MD5 hash
 * of the new password through IMTCmdCenter. The server reply arrives in onResChangePassword, which
 * posts the return code to the Handler created in onCreate. On success the Handler AES-encrypts
 * the hash, stores it in AppSettings under "password" and closes the screen; other codes show a
 * toast and leave the screen open.
 */
package com.vellenia.immeet.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AESCodec;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.MD5;
import com.vellenia.immeet.common.StringUtils;
import com.vellenia.immeet.core.IMTCmdCenter;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;

/**
 * 修改密码页面
 */
public class ChangePasswordAct extends BaseActivity implements View.OnClickListener{

    private EditText editPassword;
    private EditText editConfirmPassword;
    /**
     * Hash of the most recently submitted password. onClick sets it before sending the request, so
     * the Handler can store it once the server confirms the change.
     */
    private String newPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_layout);
        editPassword = (EditText) findViewById(R.id.edit_password);
        editConfirmPassword = (EditText) findViewById(R.id.edit_confirm_password);

        LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
        Button okBtn = (Button) findViewById(R.id.btn_ok);
        layoutBack.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        // The message's what field carries the server return code unchanged. Code 0 shows the
        // no-network hint, and any other code that is not success shows a general failure toast.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
                    Toast.makeText(ChangePasswordAct.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                    try {
                        // An exception during encryption or storage is only printed. The success
                        // toast has already been shown, and the screen still finishes.
                        String aesPassword = AESCodec.encrypt(newPassword, "<aes-key-placeholder>");
                        AppSettings.putString("password",aesPassword);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                } else {
                    if(msg.what == 0) {
                        Toast.makeText(ChangePasswordAct.this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ChangePasswordAct.this, "修改密码失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.layout_back){
            finish();
        } else if(v.getId() == R.id.btn_ok) {
            String password = editPassword.getText().toString().trim();
            String confirmPassword = editConfirmPassword.getText().toString().trim();

            // Checks run in order and stop at the first failure: empty password, empty
            // confirmation, mismatch, then length. The length must be 6 to 12 characters inclusive
            // after trimming, so "abcde" is rejected and "abcdef" passes.
            if(StringUtils.isEmpty(password)) {
                Toast.makeText(ChangePasswordAct.this,"密码不能为空",Toast.LENGTH_SHORT).show();
            } else if(StringUtils.isEmpty(confirmPassword)) {
                Toast.makeText(ChangePasswordAct.this,"确认密码不能为空",Toast.LENGTH_SHORT).show();
            } else if(!password.equals(confirmPassword)) {
                Toast.makeText(ChangePasswordAct.this,"输入的密码不一致，请重新输入",Toast.LENGTH_SHORT).show();
            }else if((password.length()>=6&&password.length()<=12)==false) {
                Toast.makeText(ChangePasswordAct.this,"密码长度只能在6-12位字符之间",Toast.LENGTH_SHORT).show();
            } else {
                newPassword = MD5.getInstance().getHash(password);
                changePassword(newPassword);
            }
        }
    }

    private void changePassword(String newPassword) {
        IMTCmdCenter.changePasswordRequest(newPassword,this);
    }

    @Override
    public void onResChangePassword(Integer retcode) {
        super.onResChangePassword(retcode);
        Log.d(TAG, "--->changePassword: 修改密码响应 retcode=" + retcode);
        // Passes the code to the Handler built in onCreate, so the toast, the settings write and
        // finish() run on that Handler's thread.
        handler.sendEmptyMessage(retcode);
    }
}
