/*
 * Shows the user protocol page in a WebView that loads a fixed URL in onCreate. Links stay inside
 * the same WebView, and JavaScript is enabled. The back row calls goBack, which applies a
 * slide-down exit transition only when the launching Intent asked for BACK_ANIMATION_UP_TO_DOWN.
 * getUserProtocol fetches the same address with Volley and treats the response body as the URL to
 * load.
 */
package com.vellenia.immeet.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;

import java.io.File;

/**
 * 用户协议
 */
public class UserProtocolActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Value of the "backAnimation" Intent extra that selects the slide-down exit in goBack.
	 */
	public static final int BACK_ANIMATION_UP_TO_DOWN = 1;
	/**
	 * Value of the "backAnimation" extra that leaves the exit transition to super.goBack.
	 */
	public static final int BACK_ANIMATION_LEFT_TO_RIGHT = 2;
	
	private WebView webView;
	private RequestQueue mQueue;
	private int backAnimation;		// 返回时采用的动画
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_protocol_layout);
		
		// Defaults to LEFT_TO_RIGHT, so a caller that passes no extra gets no custom exit
		// transition.
		backAnimation = getIntent().getIntExtra("backAnimation", BACK_ANIMATION_LEFT_TO_RIGHT);
		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);

		// On Android File.separator is "/", so this joins the base path and "privacy".
		String reqUrl = "http://a.chatapp.example/v1" + File.separator + "privacy";
		
		webView = (WebView) findViewById(R.id.web_protocol);
		WebSettings webSettings = webView.getSettings();
		String userAgent = webSettings.getUserAgentString();
		// Appends " jobcnapp" to the WebView's default user agent rather than replacing it.
		webSettings.setUserAgentString(userAgent + " jobcnapp");
		webView.setWebViewClient(new WebViewClient() {
			// Loading every clicked link in the same view and returning true keeps navigation
			// inside the app instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("---> shouldOverrideUrlLoading url=" + url);
				view.loadUrl(url);
				return true;
			}
		});
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.loadUrl(reqUrl);
	}

	private void getUserProtocol() {
		String reqUrl = "http://a.chatapp.example/v1" + File.separator + "privacy";
		// The response body itself is passed to loadUrl, so the server's reply is used as the
		// address to show.
		StringRequest stringReq = new StringRequest(reqUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String url) {
				Log.d("TAG", "--->获取用户协议成功， url=" + url);
				WebSettings webSettings = webView.getSettings();
				String userAgent = webSettings.getUserAgentString();
				webSettings.setUserAgentString(userAgent + " jobcnapp");
				webView.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						System.out.println("---> shouldOverrideUrlLoading url=" + url);
						view.loadUrl(url);
						return true;
					}
				});
				
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.loadUrl(url);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("TAG", "--->获取用户协议失败");
			}
		});
		
		// A new request queue is created on every call to this method.
		mQueue = Volley.newRequestQueue(this);
		mQueue.add(stringReq);
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.layout_back) {	// 返回
			goBack();
		}
	}
	
	@Override
	protected void goBack() {
		super.goBack();
		
		Log.d(TAG, "--->UserProtocolActivity: goBack, backAnimation=" + backAnimation);
		// Only UP_TO_DOWN overrides the transition; any other value keeps whatever super.goBack
		// set up.
		if (backAnimation == BACK_ANIMATION_UP_TO_DOWN) {
			overridePendingTransition(R.anim.flow_stop_anim, R.anim.flow_down_anim);
		}
	}

}
