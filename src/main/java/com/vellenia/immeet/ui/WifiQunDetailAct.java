/*
 * Lists the members of the current Wifi group in a paginated pull-to-refresh list. A header above
 * the list shows the group address, a message-receiving toggle and a member count. Group data
 * comes from the WifiQunData object held by AppContext, and the toggle writes into that shared
 * object. Members are fetched page by page with a Volley POST; onRefresh resets pageNo to 0 and
 * clears the list, and onLoadMore increments it. Each response appends to qunMembers, which the
 * inner adapter reads directly, and enables load-more only when followup is 2.
 */
package com.vellenia.immeet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.mode.QunUsersModel;
import com.vellenia.immeet.mode.UserModel;
import com.vellenia.immeet.mode.WifiQunData;
import com.vellenia.immeet.params.IMTMeetSexParam;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

/** Wifi群详情 */
public class WifiQunDetailAct extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private XListView mListView;
	private DataAdapter adapter;
	/**
	 * Backing list of the adapter; only changed in Volley callbacks and onRefresh, which all run
	 * on the main thread.
	 */
	private List<UserModel> qunMembers = new ArrayList<>();
	private TextView tvAddress;
	private ImageView imgReceiveMsg;
	private TextView tvUserCount;
	private RequestQueue mQueue;
	private int followup;		// 后面是否还有数据，2-有
	/**
	 * Zero-based page index sent as "p"; onLoadMore increments it and onRefresh resets it to 0.
	 */
	private int pageNo;		// 分页参数
	private long qunid;		// 群的id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_qun_detail_layout);
		
		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		
		View headerView = LayoutInflater.from(this).inflate(R.layout.wifi_qun_detail_header_layout, null);
		tvAddress = (TextView) headerView.findViewById(R.id.tv_address);
		imgReceiveMsg = (ImageView) headerView.findViewById(R.id.img_receive_msg);
		tvUserCount = (TextView) headerView.findViewById(R.id.tv_usercount);
		
		WifiQunData wifiQunData = AppContext.getInstance().getWifiQunData();
		// A null or empty address shows a placeholder until onResume finds a real one.
		if (wifiQunData.getQunaddress() != null && !"".equals(wifiQunData.getQunaddress())) {	// 群地址
			tvAddress.setText(wifiQunData.getQunaddress());
		} else {
			tvAddress.setText("正在获取地址...");
		}
		
		// A true blocked flag maps to the open_receive_qun_msg drawable; onClick flips the flag
		// using the same mapping.
		if (wifiQunData.isBlockedWifiQunMsg()) {
			imgReceiveMsg.setBackgroundResource(R.drawable.open_receive_qun_msg);
		} else {
			imgReceiveMsg.setBackgroundResource(R.drawable.close_receive_qun_msg);
		}
		
		imgReceiveMsg.setOnClickListener(this);
		
		mListView = (XListView) findViewById(R.id.lv_members);
		// The header is added before setAdapter, because older ListView versions reject
		// addHeaderView after an adapter is set.
		mListView.addHeaderView(headerView);
		adapter = new DataAdapter(this);
		mListView.setAdapter(adapter);
		// Load-more stays off until a response reports followup 2.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		
		/** 滚动时暂停加载图片 */
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		
		mQueue = Volley.newRequestQueue(this);
		qunid = wifiQunData.getQunid();
		pageNo = 0;
		// The first page is requested immediately, with the group id sent as a string.
		getWifiQunMembers(qunid + "", pageNo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		WifiQunData wifiQunData = AppContext.getInstance().getWifiQunData();
		String address = wifiQunData.getQunaddress();
		// The address is read again on every resume, so an address that arrives later still
		// appears.
		if (address == null || "".equals(address)) {
			address = "正在获取Wifi群地址...";
		}
		
		tvAddress.setText(address);
		
		// The total count from WifiQunData replaces the header text only when a network is
		// available; otherwise the last text set stays.
		if (AppSettings.isNetworkConnected()) {
			tvUserCount.setText(wifiQunData.getUsercount() + "人");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatcher threads of the queue created in onCreate.
		mQueue.stop();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.layout_back) {	// 返回键
			finish();
		} else if (view.getId() == R.id.img_receive_msg) {
			WifiQunData wifiQunData = AppContext.getInstance().getWifiQunData();
			// Flips the shared flag and swaps the icon to match.
			if (wifiQunData.isBlockedWifiQunMsg()) {		// 开
				wifiQunData.setBlockedWifiQunMsg(false);
				imgReceiveMsg.setBackgroundResource(R.drawable.close_receive_qun_msg);
			} else {
				wifiQunData.setBlockedWifiQunMsg(true);
				imgReceiveMsg.setBackgroundResource(R.drawable.open_receive_qun_msg);
			}
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.d(TAG, "--->current is checke? =" + isChecked);
		WifiQunData wifiQunData = AppContext.getInstance().getWifiQunData();
		// Writes the checked state straight into the shared WifiQunData flag.
		wifiQunData.setBlockedWifiQunMsg(isChecked);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The first member sits at position 2, so position 2 maps to qunMembers index 0 and
		// positions 0 and 1 are ignored.
		if (position >= 2) {		// 点击群成员
			UserModel userModel = qunMembers.get(position - 2);
			Intent intent = new Intent(this, UserDetailActivity.class);
			intent.putExtra("userMeetid", userModel.getMeetid());
			intent.putExtra("userNickname", userModel.getUsername());
			intent.putExtra("uiType", UserDetailActivity.UI_TYPE_COMPLEX);
			intent.putExtra("enterFriendChat", UserDetailActivity.EXIT_QUN_DETAIL_TO_FRIEND_CHAT);
			startActivity(intent);
		}
	}

	/**
	 * 获取Wifi群成员列表
	 */
	private void getWifiQunMembers(String qunid, int page) {
		String url = "https://a.chatapp.example/v1" + File.separator + "wifiqunusers";
		AppContext appContext = AppContext.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		// Parameters are sent as a POST form: group id, user token, page and cid from AppContext.
		params.put("wqid", "" + qunid);
		params.put("utk", appContext.getUtk());
		params.put("p", "" + page);
		params.put("cid", appContext.getCid());
		Log.d(TAG, "--->getWifiQunMembers: 获取Wifi群成员列表， wqid=" + qunid + ", p=" + page);
		
		GsonRequest<QunUsersModel> gsonReq = new GsonRequest<QunUsersModel>(Request.Method.POST, url, params, QunUsersModel.class, new Response.Listener<QunUsersModel>() {

			@Override
			public void onResponse(QunUsersModel response) {
				Log.d(TAG, "--->获取Wifi群成员列表成功：followup=" + response.getFollowup() + ", usercount=" + response.getQunusers().size());
				int qunUserCount = response.getQunusers().size();
				// A page-0 response that contains users drops existing entries before appending;
				// an empty page-0 response leaves the list unchanged.
				if (qunUserCount > 0 && pageNo == 0) {
					qunMembers.clear();
				}
				// Stops both the refresh and load-more indicators, whichever one started this
				// request.
				onLoad();	// 停止刷新和加载
				
				followup = response.getFollowup();
				// Only a followup of exactly 2 enables load-more; any other value, such as 0 or 1,
				// turns it off.
				if (followup == 2) {
					mListView.setPullLoadEnable(true);
				} else {	// 没有更多了
					mListView.setPullLoadEnable(false);
				}
				qunMembers.addAll(response.getQunusers());
				// Shows the number of members loaded so far; after pages of 20 and 5 users it
				// reads "25人", and onResume may later overwrite it with the group total.
				tvUserCount.setText(qunMembers.size() + "人");
				adapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "--->获取Wifi群成员列表失败：" + error.getMessage(), error);
				// On failure only the indicators stop; the list and pageNo are left as they are.
				onLoad();
			}
		});
		
		mQueue.add(gsonReq);
	}
	
	/** 停止刷新和加载 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		// Starts over at page 0; the list is refilled when the response arrives.
		qunMembers.clear();
		pageNo = 0;
		getWifiQunMembers(qunid + "", pageNo);
	}
	
	@Override
	public void onLoadMore() {
		// Incremented before the request, so the first load-more asks for page 1.
		pageNo ++;
		getWifiQunMembers(qunid + "", pageNo);
	}
	
	/** 群成员数据适配器 */
	public class DataAdapter extends BaseAdapter {
		
		Context context;
		LayoutInflater inflater;

		public DataAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts only members; the ListView adds its header rows on top of this count.
			return qunMembers.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches a holder only when there is no recycled row; recycled rows reuse
			// the holder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.qun_member_item, null);
				holder = new ViewHolder();
				holder.mImgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
				holder.mTvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.mImgSex = (ImageView) convertView.findViewById(R.id.img_sex);
				holder.mTvAge = (TextView) convertView.findViewById(R.id.tv_age);
				holder.mTvConstellation = (TextView) convertView.findViewById(R.id.tv_constellation);
				holder.mTvSignature = (TextView) convertView.findViewById(R.id.tv_signature);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			UserModel userModel = qunMembers.get(position);
			
			long timestamp = AppContext.getInstance().getTimestamp();
			// Built from the member's meetid with a resize suffix and the app timestamp as a
			// query, so a new timestamp gives a new URL and the image is fetched again.
			String avatarUrl = "http://image.chatapp.example/avatar" + File.separator + userModel.getMeetid() + ".jpg!m120x120.jpg?" + timestamp;
			holder.mTvNickname.setText(userModel.getUsername());
			// Any sex value other than IMT_SEX_BOY_1 gets the woman icon and the woman placeholder
			// options.
			if (userModel.getUsersex() == IMTMeetSexParam.IMT_SEX_BOY_1) {
				holder.mImgSex.setImageResource(R.drawable.man_sex);
				imageLoader.displayImage(avatarUrl, holder.mImgAvatar, manOptions);
			} else {
				holder.mImgSex.setImageResource(R.drawable.woman_sex);
				imageLoader.displayImage(avatarUrl, holder.mImgAvatar, womanOptions);
			}
			// Converted to a String because setText with an int would be read as a resource id.
			holder.mTvAge.setText(userModel.getUserage() + "");
			
			holder.mTvConstellation.setText(Utils.getConstellation(userModel.getConstellation()));
			holder.mTvSignature.setText(userModel.getSignature());
			return convertView;
		}
		
		/**
		 * Holds the row's child views so that rebinding a recycled row skips findViewById.
		 */
		class ViewHolder {
			ImageView mImgAvatar;
			TextView mTvNickname;
			ImageView mImgSex;
			TextView mTvAge;
			TextView mTvConstellation;
			TextView mTvSignature;
		}
	}
}
