/*
 * Sends the user's feedback text to the server and runs a short confirmation animation before
 * closing. A tap on the send button validates the text, sets the hint message and records its
 * height, then queues a Volley POST carrying the session identifiers from AppContext. On a success
 * code the hint slides down by that height, stays for three seconds, slides back, and then the
 * activity finishes. The hintHeight field links these steps: it is written in onClick before the
 * request and read by both animations.
 */
package com.vellenia.immeet.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.mode.ResponseModel;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Pixel height of the hint view, taken when send is tapped and used as the vertical travel of
	 * both slide animations.
	 */
	private EditText editFeedback;
	private int hintHeight;
	private TextView tvHint;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);

		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		editFeedback = (EditText) findViewById(R.id.edit_feedback);

		LinearLayout layoutSend = (LinearLayout) findViewById(R.id.layout_send);
		layoutSend.setOnClickListener(this);

		mQueue = Volley.newRequestQueue(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so requests still pending when the screen
		// closes are not processed.
		mQueue.stop();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.layout_back) {
			finish();
		} else if (view.getId() == R.id.layout_send) {
			// Surrounding whitespace is trimmed before both checks, so a message of only spaces
			// counts as empty.
			String content = editFeedback.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(this, "反馈的内容不能为空", Toast.LENGTH_SHORT).show();
			} else if (content.length() > 100) {
				Toast.makeText(this, "反馈的内容在100字以内", Toast.LENGTH_SHORT).show();
			} else {
				tvHint.setText("提交反馈成功，感谢您的支持！");
				// getHeight returns the size from the last layout pass, not one that already
				// reflects the text just set.
				hintHeight = tvHint.getHeight();
				sendFeedBackReq(content);
			}
		}
	}

	private void sendFeedBackReq(final String content) {
		if (!AppSettings.isNetworkConnected()) {
			Toast.makeText(this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
		} else {
			StringBuilder urlBuilder = new StringBuilder().append("https://api.chatgroups.example/v1");
			urlBuilder.append(File.separator).append("feedback");
			String url = urlBuilder.toString();
			final AppContext appContext = AppContext.getInstance();
			// 把参数存入Map对象中
			Map<String, String> params = new HashMap<String, String>();
			// Prefixing with an empty string turns the meet id into a String, because the params
			// map holds strings only.
			params.put("mid", "" + appContext.getMeetid());
			params.put("utk", appContext.getUtk());
			params.put("cid", appContext.getCid());
			params.put("content", content);

			GsonRequest<ResponseModel> gsonReq = new GsonRequest<ResponseModel>(Method.POST, url, params, ResponseModel.class, new Response.Listener<ResponseModel>() {
				@Override
				public void onResponse(ResponseModel response) {
					int retCode = response.getRetcode();
					// Only this exact return code counts as success; any other code shows the
					// failure toast and the hint stays in place.
					if (retCode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
						showAnimation();
					} else {
						Toast.makeText(FeedbackActivity.this, "发送意见反馈失败", Toast.LENGTH_SHORT).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, error.getMessage(), error);
					Toast.makeText(FeedbackActivity.this, "发送意见反馈失败", Toast.LENGTH_SHORT).show();
				}
			});

			mQueue.add(gsonReq);
		}
	}

	private void showAnimation() {
		// Y moves from 0 to hintHeight pixels, so with a height of 60 the hint slides 60 px down
		// over 500 ms; fill-after keeps it there.
		TranslateAnimation animate = new TranslateAnimation(0, 0, 0, hintHeight);
		animate.setDuration(500);
		animate.setFillAfter(true);
		animate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The handler is created inside an animation callback on the UI thread, so the
				// runnable posts back to the main looper after 3000 ms.
				Handler handler = new Handler();
				handler.postDelayed(new BackRunnable(), 3000);
			}
		});
		tvHint.startAnimation(animate);
	}

	/**
	 * Reverses the slide from hintHeight back to 0 with no fill-after, then closes the screen.
	 * After a success this gives 500 + 3000 + 500 = 4000 ms before finish.
	 */
	class BackRunnable implements Runnable {
		@Override
		public void run() {
			TranslateAnimation animate;
			animate = new TranslateAnimation(0, 0, hintHeight, 0);
			animate.setDuration(500);
			animate.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					finish();
				}
			});
			tvHint.startAnimation(animate);
		}
	}
}
