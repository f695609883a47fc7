/*
 * First step of password recovery: reads a mobile number, checks it, and either reuses the
 * previously stored authcode state or asks the server for a new code before opening
 * RegisterOfAuthcodeAct. Control runs from onClick through validation into requestAuthcode, whose
 * Volley callbacks dismiss the progress dialog, re-enable the Next button and, on success, start
 * the authcode screen with the count, mobile and findPassword extras. The activity owns one
 * request queue created in onCreate and stopped in onDestroy.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.StringUtils;
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.mode.AuthcodeMode;
import com.vellenia.immeet.params.IMTAuthCodeResParam;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码
 */
public class FindPasswordOfMobileAct extends BaseActivity implements View.OnClickListener {

    private EditText editMobile;

    private Button btnNext;

    /**
     * Null whenever no dialog is showing; set by showProgressDialog and cleared by either request
     * callback after dismissing it.
     */
    private ProgressDialog progressDialog;

    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.find_password_mobile_layout);

        LinearLayout layoutBack = (LinearLayout) this.findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(this);

        editMobile = (EditText) this.findViewById(R.id.edit_mobile);

        btnNext = (Button) this.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        // One queue per activity instance, so its lifetime matches this screen.
        mQueue = Volley.newRequestQueue(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_back) {
            finish();
        } else if (v.getId() == R.id.btn_next) {
            String mobileNo = editMobile.getText().toString().trim();

            if (StringUtils.isEmpty(mobileNo)) {
                Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            } else {
                if (!Utils.isPhone(mobileNo)) {
                    btnNext.setEnabled(true);

                    Toast.makeText(this, "手机号格式有误，请重新输入", Toast.LENGTH_SHORT).show();
                } else {
                    // Shortcut that sends no request: it applies only when the stored count is
                    // above 90 and the number equals the last mobile saved after a successful
                    // request. For example, a stored count of 120 with the same number opens the
                    // authcode screen with count 30.
                    if((AppSettings.getRegisterCcount() > 90 && mobileNo.equals(AppSettings.getRegisterMobile()))) {
                        btnNext.setEnabled(true);

                        Intent intent = new Intent(this, RegisterOfAuthcodeAct.class);
                        intent.putExtra("count", AppSettings.getRegisterCcount() - 90);
                        intent.putExtra("mobile", mobileNo);
                        intent.putExtra("findPassword", true);
                        startActivity(intent);
                    } else {
                        // The request is queued before the dialog is created, but Volley delivers
                        // callbacks on the main thread after onClick returns, so the dialog exists
                        // before either callback can look at it.
                        requestAuthcode(mobileNo);

                        showProgressDialog();

                        // Disabled while the request is pending so repeated taps cannot queue
                        // duplicates; both callbacks enable it again.
                        btnNext.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * 请求验证码
     *
     * @param mobile 手机号码
     */
    private void requestAuthcode(final String mobile) {
        String url = "https://api.app.example/v1" + File.separator + "authcode";

        final AppContext appContext = AppContext.getInstance();

        Map<String, String> params = new HashMap<String, String>();
        // Form fields sent in the POST body: the number, the session values from AppContext and a
        // type code.
        params.put("mb", mobile);// 手机号码
        params.put("utk", appContext.getUtk());
        // Per the log below, type 2 marks this as a password recovery request rather than another
        // kind of authcode request.
        params.put("type", "2");// 类型
        params.put("cid", appContext.getCid());

        Log.d(TAG, "--->requestAuthcode: 请求找回密码 mb=" + mobile + ", type=2");

        final GsonRequest<AuthcodeMode> gsonReq = new GsonRequest<AuthcodeMode>(
                Request.Method.POST,
                url,
                params,
                AuthcodeMode.class,
                new Response.Listener<AuthcodeMode>() {
                    @Override
                    public void onResponse(AuthcodeMode response) {
                        Log.d("TAG", "--->获取验证码成功：retcode=" + response.getRetcode());

                        // The null check plus reset lets either callback close the dialog without
                        // touching one that is already gone.
                        if (progressDialog != null) {
                            progressDialog.dismiss();

                            progressDialog = null;
                        }

                        btnNext.setEnabled(true);

                        // Only two result codes are handled; any other code just re-enables the
                        // button and shows nothing.
                        if (response.getRetcode() == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {

                            // Saving the code and number here is what lets a later tap with the
                            // same number take the shortcut in onClick.
                            AppSettings.setRegisterAuthcode(response.getAuthcode());
                            AppSettings.setRegisterMobile(mobile);

                            Intent intent = new Intent(FindPasswordOfMobileAct.this,
                                    RegisterOfAuthcodeAct.class);
                            // Passes the stored count minus 90, the same value the shortcut path
                            // sends.
                            intent.putExtra("count", AppSettings.getRegisterCcount() - 90);
                            intent.putExtra("mobile", mobile);
                            intent.putExtra("findPassword", true);
                            startActivity(intent);
                        } else if(response.getRetcode() == IMTAuthCodeResParam.IMT_ACCOUNT_NONEXISTENCE_2) {
                            Toast.makeText(FindPasswordOfMobileAct.this, "账户不存在，请重新输入", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();

                            progressDialog = null;
                        }

                        // Network or parse failures take this path, so the user can retry with the
                        // same number.
                        btnNext.setEnabled(true);

                        Log.e(TAG, "--->找回密码获取验证码失败：error=" + error.getMessage(), error);
                        Toast.makeText(FindPasswordOfMobileAct.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        mQueue.add(gsonReq);
    }

    /**
     * 显示加载框
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在请求验证码");
        progressDialog.setIndeterminate(false);
        // Not cancelable, so only the request callbacks can close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch threads created in onCreate when the screen is destroyed.
        mQueue.stop();
    }
}
