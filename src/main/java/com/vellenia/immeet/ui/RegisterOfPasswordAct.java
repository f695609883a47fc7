/*
 * Collects a password on the password screen and serves two flows, chosen by the findPassword
 * intent flag. In the registration flow, the trimmed password is MD5-hashed into the carried
 * RegisterReqModel and handed on to RegisterOfNameAct. In the reset flow, it is hashed and POSTed
 * with Volley, and the parsed result code decides between closing screens and showing an error
 * toast. The request queue exists only in the reset flow and is stopped in onDestroy.
 */
package com.vellenia.immeet.ui;

import android.content.Intent;
import android.os.Bundle;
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
import com.vellenia.immeet.common.MD5;
import com.vellenia.immeet.mode.ChangePasswordResModel;
import com.vellenia.immeet.mode.RegisterReqModel;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 注册页面三
 *
 */
public class RegisterOfPasswordAct extends BaseActivity implements View.OnClickListener {
	private EditText editPassword;
	private String mobile;
	private RegisterReqModel registerMode;
    private RequestQueue mQueue;
    /**
     * Set once in onCreate from the intent and defaults to false, so a missing extra means the
     * registration flow.
     */
    private boolean findPassword;               //是否找回密码

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_password_layout);
		Intent intent=getIntent();
		mobile=intent.getStringExtra("mobile");
        findPassword=intent.getBooleanExtra("findPassword",false);
		// Read only in the registration flow; the reset flow never touches it.
		registerMode=(RegisterReqModel) intent.getSerializableExtra("registerMode");
		//返回键监听
		LinearLayout layoutBack=(LinearLayout)findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		editPassword=(EditText)findViewById(R.id.edit_password);
		Button btnNext=(Button)findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);

        // The queue is built only here, so changePassword must only run when findPassword is true,
        // and mQueue stays null otherwise.
        if(findPassword){           //找回密码，重设密码
            btnNext.setText("完成");
            mQueue= Volley.newRequestQueue(this);
        }else{
            btnNext.setText("下一步");
        }
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.layout_back){
			this.finish();
		}
		else if(v.getId()==R.id.btn_next){
			// Surrounding spaces are removed before the checks, so neither the length test nor the
			// hash sees them.
			String password=editPassword.getText().toString().trim();
			if(StringUtils.isEmpty(password)){
				Toast.makeText(this,"请输入密码，没有它是不行的",Toast.LENGTH_SHORT).show();
			}
			else if(password.length()<6||password.length()>12){
				Toast.makeText(this, "密码长度只能在6-12位字符之间", Toast.LENGTH_SHORT).show();
			}
			else{
                if(findPassword){               //找回密码
                    changePassword(mobile,password);
                }else {
                    //密码加密
                    String md5Password = MD5.getInstance().getHash(password);
                    registerMode.setPassword(md5Password);
                    //下一步注册填写昵称页面
                    Intent intent = new Intent(this, RegisterOfNameAct.class);
                    intent.putExtra("registerMode", registerMode);
                    startActivity(intent);
                }
			}
		}
	}

    private void changePassword(String mobile, String newPassword){
        final String url="https://a.appserver.example/v1"+ File.separator+"resetpwd";
        AppContext appContext=AppContext.getInstance();

        Map<String,String> params=new HashMap<String,String>();
        params.put("mb", mobile);
        params.put("utk", appContext.getUtk());
        //密码加密
        params.put("token", MD5.getInstance().getHash(newPassword));
        params.put("cid", appContext.getCid());

        // Only the key names are logged, so neither the mobile number nor the hash is written to
        // the log.
        Log.d(TAG, "--->changePassword: 找回密码请求 params="+params.keySet().toString());

        GsonRequest<ChangePasswordResModel> gsonReq=new GsonRequest<ChangePasswordResModel>(
                Request.Method.POST,
                url,
                params,
                ChangePasswordResModel.class,
                new Response.Listener<ChangePasswordResModel>() {
                    @Override
                    public void onResponse(ChangePasswordResModel response) {
                        Log.d("TAG", "--->重置密码成功：retCode=" + response.getRetcode());
                        // Only the OK code counts as success; every other code falls to the else
                        // branch, which appends the server's message.
                        if (response.getRetcode() == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
                            //修改密码成功
                            Toast.makeText(RegisterOfPasswordAct.this, "重置密码成功", Toast.LENGTH_SHORT).show();
                            //关闭验证码倒计时
                            AppSettings.cancelRegisterTimer();
                            //销毁3个界面
                            AppManager.getAppManager().finishActivity();
                            AppManager.getAppManager().finishActivity();
                            AppManager.getAppManager().finishActivity();
                        } else {
                            //修改密码失败
                            Toast.makeText(RegisterOfPasswordAct.this, "重置密码失败！" + response.getRetmsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "" + error.getMessage(), error);
                        // Network and parse errors land here and show a generic message without
                        // any server text.
                        Toast.makeText(RegisterOfPasswordAct.this, "重置密码失败！", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        mQueue.add(gsonReq);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null in the registration flow, where no queue was built; stopping it when the screen
        // goes away keeps its dispatchers from running on.
        if (mQueue != null) {
            mQueue.stop();
        }
    }
}
