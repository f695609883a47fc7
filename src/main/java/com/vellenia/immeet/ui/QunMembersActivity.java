/*
 * Shows the members of one WiFi group in a pull-to-refresh list, taking the group's id and name
 * from the launching intent. onCreate wires the list, adapter and a Volley queue, then requests
 * page 0. onRefresh and onLoadMore request pages through getWifiQunMembers, whose response
 * callback appends to mQunMembers and notifies the adapter. DataAdapter draws each row from that
 * same list, and tapping a row opens UserDetailActivity for that member. The queue is stopped in
 * onDestroy so that no further queued requests are dispatched.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.mode.QunUsersModel;
import com.vellenia.immeet.mode.UserModel;
import com.vellenia.immeet.params.IMTMeetSexParam;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

/**
 * 查看WiFi群成员
 */

public class QunMembersActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private RequestQueue mQueue;
	private XListView mListView;
	private TextView mTvTitle;
	private LinearLayout layoutBack;
	private BaseAdapter mAdapter;
	/**
	 * The one backing list, shared by the response callback, the adapter (its size is the row
	 * count) and the item click handler.
	 */
	private List<UserModel> mQunMembers = new ArrayList<UserModel>();
	// 分页
	private int pageNo;
	private int followup;
	/**
	 * Kept from the launching intent so that refresh and load-more can repeat the request for the
	 * same group.
	 */
	private String qunid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qun_members_layout);

		Intent intent = getIntent();
		qunid = intent.getStringExtra("qunid");
		String qunname = intent.getStringExtra("qunname");
		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText(qunname);

		mListView = (XListView) findViewById(R.id.lv_members);
		mAdapter = new DataAdapter(this);
		mListView.setAdapter(mAdapter);
		// Pulling up to load more is switched off, so the list offers only the pull-down refresh
		// gesture.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		// Image loading pauses while the list scrolls or flings, which keeps scrolling of avatar
		// rows smooth.
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

		// 创建volley请求队列
		mQueue = Volley.newRequestQueue(this);

		// 初始化数据
		pageNo = 0;
		// The first page is index 0, and the response handler uses pageNo == 0 to decide whether
		// to replace the list.
		getWifiQunMembers(qunid, pageNo);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position is one higher than the member index, which matches XListView keeping
		// its refresh header at position 0, so row 1 maps to mQunMembers.get(0).
		UserModel userModel = mQunMembers.get(position - 1);

		Intent intent = new Intent(this, UserDetailActivity.class);
		intent.putExtra("userMeetid", userModel.getMeetid());
		intent.putExtra("userNickname", userModel.getUsername());
		intent.putExtra("userSex", userModel.getUsersex());
		intent.putExtra("uiType", UserDetailActivity.UI_TYPE_SIMPLE);
		intent.putExtra("enterFriendChat", UserDetailActivity.DIRECT_TO_FRIEND_CHAT);
		startActivity(intent);
	}

	/**
	 * 获取WiFi群成员
	 */
	private void getWifiQunMembers(String qunid, int page) {
		// File.separator is '/' on Android, so it joins the base path and the endpoint name.
		String url = "https://api.app.example/v1" + File.separator + "discoverqunusers";
		AppContext ctx = AppContext.getInstance();

		Map<String, String> params = new HashMap<String, String>();
		params.put("wqid", qunid);
		params.put("utk", ctx.getUtk());
		// The page number is sent as a decimal string, so page 2 becomes "2".
		params.put("p", page + "");
		params.put("cid", ctx.getCid());
		GsonRequest<QunUsersModel> jsonReq = new GsonRequest<QunUsersModel>(Method.POST, url, params, QunUsersModel.class, new Response.Listener<QunUsersModel>() {
			@Override
			public void onResponse(QunUsersModel response) {
				Log.d("TAG", "--->获取发现数据成功：retCode=" + response.getFollowup());
				int retcode = response.getRetcode();
				followup = response.getFollowup();
				// Volley delivers this callback on the main thread, so the list and adapter can be
				// changed directly. Only the OK code adds members, and any other code shows the
				// dissolved-group toast.
				if (retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
					int qunUserCount = response.getQunusers().size();
					// Old rows are cleared only when page 0 comes back non-empty, so an empty
					// first page leaves the current rows in place. Later pages always append: page
					// 1 with 20 users adds them after page 0's rows.
					if (qunUserCount > 0 && pageNo == 0) {
						mQunMembers.clear();
					}
					mQunMembers.addAll(response.getQunusers());
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(QunMembersActivity.this, "此WiFi群已解散,请查看其它WiFi群", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
				// Any transport or parse failure ends up here and shows the no-network hint.
				Toast.makeText(QunMembersActivity.this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(jsonReq);
	}
	
	/**
	 * Hides both list indicators and labels the refresh time. Callers run it right after queuing a
	 * request, not when the response arrives.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Clearing before the request empties the list at once, and the members come back when the
		// response callback refills it.
		mQunMembers.clear();
		pageNo = 0;
		getWifiQunMembers(qunid, pageNo);
		mAdapter.notifyDataSetChanged();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page, whose results are appended because pageNo is no longer 0.
		pageNo++;
		getWifiQunMembers(qunid, pageNo);
		mAdapter.notifyDataSetChanged();
		
		onLoad();
	}

	public class DataAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;

		public DataAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mQunMembers.size();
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
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row already carries its ViewHolder as its tag, so the child views are
			// looked up only when a row is first inflated.
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.qun_member_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mImgAvatar = (ImageView) contentView.findViewById(R.id.img_avatar);
				viewHolder.mTvNickname = (TextView) contentView.findViewById(R.id.tv_nickname);
				viewHolder.mImgSex = (ImageView) contentView.findViewById(R.id.img_sex);
				viewHolder.mTvAge = (TextView) contentView.findViewById(R.id.tv_age);
				viewHolder.mTvConstellation = (TextView) contentView.findViewById(R.id.tv_constellation);
				viewHolder.mTvSignature = (TextView) contentView.findViewById(R.id.tv_signature);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}

			// Here the adapter position is the list index directly, unlike the click handler.
			UserModel userModel = mQunMembers.get(position);
			// 显示头像
			AppContext ctx = AppContext.getInstance();
			long lastModifyDate = ctx.getTimestamp();
			// The avatar URL joins the member's meetid with the app timestamp as a query string,
			// so a new timestamp gives a new URL for the image loader.
			String avatarUrl = "http://image.app.example/avatar" + File.separator + userModel.getMeetid() + ".jpg!m120x120.jpg?" + lastModifyDate;
			// Only IMT_SEX_BOY_1 picks the male placeholder options, and every other value falls
			// to the female ones.
			if (userModel.getUsersex() == IMTMeetSexParam.IMT_SEX_BOY_1) {
				imageLoader.displayImage(avatarUrl, viewHolder.mImgAvatar, manOptions);
			} else {
				imageLoader.displayImage(avatarUrl, viewHolder.mImgAvatar, womanOptions);
			}
			viewHolder.mTvNickname.setText(userModel.getUsername());

			if (userModel.getUsersex() == IMTMeetSexParam.IMT_SEX_BOY_1) {
				viewHolder.mImgSex.setImageResource(R.drawable.man_sex);
			} else {
				viewHolder.mImgSex.setImageResource(R.drawable.woman_sex);
			}

			viewHolder.mTvAge.setText(userModel.getUserage() + "");

			viewHolder.mTvConstellation.setText(Utils.getConstellation(userModel.getConstellation()));

			viewHolder.mTvSignature.setText(userModel.getSignature());

			return contentView;
		}

		/**
		 * Caches the six child views of one row so getView can rebind them without findViewById.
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
