/*
 * Shows a paged list of nearby chat groups and opens a group's member list when a row is tapped.
 * onResume fills an empty list from a cached copy of the last first page, then requests page 0.
 * getNearbyWifiQuns posts the current location and page number, and its response handler either
 * replaces the list (page 0) or appends to it (later pages). The same handler reads the "followup"
 * flag to switch the load-more footer on or off. The pageNo field is shared by refresh, load-more
 * and the error path, which rolls it back after a failed load-more. DataAdapter renders each group
 * from mWifiQuns, adding a row of member avatars sized to fit the screen width.
 */
package com.vellenia.immeet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.UpdateManager;
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.mode.ConfigModel;
import com.vellenia.immeet.mode.DiscoverResModel;
import com.vellenia.immeet.mode.DiscoverResModel.QunUserModel;
import com.vellenia.immeet.mode.DiscoverResModel.WifiQunModel;
import com.vellenia.immeet.mode.LocationResultModel;
import com.vellenia.immeet.params.IMTMeetSexParam;
import com.vellenia.immeet.params.IMTMeetWiFiQunTypeParam;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class FindActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/**
	 * Last follow-up flag from the server: 1 removes the footer and turns off load-more, 2 adds it
	 * and turns it on.
	 */
	private int followup;
	private BaseAdapter mAdapter;
	private XListView mListView;
	private List<WifiQunModel> mWifiQuns = new ArrayList<WifiQunModel>();
	/**
	 * Page most recently requested; 0 is the first page.
	 */
	private int pageNo;
	private RequestQueue mQueue;
	/**
	 * Empty-state view; it is made visible when the server returns no groups or a request fails
	 * while the list is empty.
	 */
	private RelativeLayout mLayoutNoWifiQun;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_layout);

		mListView = (XListView) findViewById(R.id.list_wifi);
		mAdapter = new DataAdapter(this);
		mListView.setAdapter(mAdapter);

		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		// With both flags true, image loading pauses while the list is scrolled or flung and
		// resumes once it stops.
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

		mLayoutNoWifiQun = (RelativeLayout) findViewById(R.id.layout_no_wifi_qun);
		mQueue = Volley.newRequestQueue(this);

		checkAppUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The fetch runs only while the list is empty, so coming back from the member screen keeps
		// the loaded list and its scroll position.
		if (mWifiQuns.size() == 0) {
			String cachedDiscovers = AppSettings.getString("cached_discovers");
			if (cachedDiscovers.length() > 0) {
				Gson gson = new Gson();
				// The cache holds the raw JSON of the last non-empty page-0 response, so it parses
				// with the same model as a live reply.
				DiscoverResModel respModel = gson.fromJson(cachedDiscovers, DiscoverResModel.class);
				List<WifiQunModel> wifiQuns = respModel.getWifiquns();
				if (wifiQuns != null) {
					mWifiQuns.addAll(wifiQuns);
					mAdapter.notifyDataSetChanged();
					mLayoutNoWifiQun.setVisibility(View.INVISIBLE);
				}
			}
			pageNo = 0;
			getNearbyWifiQuns(pageNo);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}

	private void checkAppUpdate() {
		ConfigModel configModel = AppContext.getInstance().getConfigModel();
		if (configModel != null) {
			int serverVersion = configModel.getInnerversion();
			String releaseNote = configModel.getReleasenote();
			int updateType = configModel.getUpdatetype();

			int localVersion = AppSettings.getAppVersionCode();
			// The update dialog appears only when the server's version code is strictly greater
			// than the installed one.
			if (serverVersion > localVersion) {
				UpdateManager.getUpdateManager().showUpdateDialog(this, updateType, serverVersion, releaseNote);
			}
		}
	}

	private void getNearbyWifiQuns(final int page) {
		StringBuilder urlBuilder = new StringBuilder().append("https://api.chatgroups.example/v1");
		urlBuilder.append(File.separator).append("discover");
		String url = urlBuilder.toString();

		final AppContext appContext = AppContext.getInstance();
		final LocationResultModel locationResult = appContext.getLocationResult();

		// Without a location result nothing is sent, and the list and pageNo stay as they were.
		if (locationResult != null) {
			StringRequest stringReq = new StringRequest(Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Gson gson = new Gson();
					DiscoverResModel respModel = gson.fromJson(response, DiscoverResModel.class);

					Log.d(TAG, "--->获取发现数据成功：followup=" + respModel.getFollowup());
					followup = respModel.getFollowup();
					// Any follow-up value other than 1 or 2 leaves the footer and load-more state
					// unchanged.
					if (followup == 1) {
						mListView.removeFooterView();
						mListView.setPullLoadEnable(false);
					} else if (followup == 2) {
						mListView.addFooterView();
						mListView.setPullLoadEnable(true);
					}

					List<WifiQunModel> wifiQuns = respModel.getWifiquns();
					if (wifiQuns != null) {
						int wifiQunCount = wifiQuns.size();
						// An empty page shows the empty-state view but does not clear the groups
						// already listed.
						if (wifiQunCount == 0) {
							mLayoutNoWifiQun.setVisibility(View.VISIBLE);
						} else {
							// A first page replaces the list and is cached for the next onResume;
							// later pages are appended to the list without touching the cache.
							if (wifiQunCount > 0 && page == 0) {
								AppSettings.putString("cached_discovers", response);
								mWifiQuns.clear();
							}
							mWifiQuns.addAll(wifiQuns);
							mAdapter.notifyDataSetChanged();
							mLayoutNoWifiQun.setVisibility(View.INVISIBLE);
						}
					} else {
						mLayoutNoWifiQun.setVisibility(View.VISIBLE);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d(TAG, "--->获取发现数据失败：mWifiQuns=" + mWifiQuns + ", size=" + mWifiQuns.size());
					// The page number is rolled back only if no later call has changed it since.
					// For example, load-more moves pageNo from 0 to 1; if that load fails pageNo
					// returns to 0, so the next load-more asks for page 1 again.
					if (page > 0 && pageNo == page) {	// 加载更多失败，退回页号，下次重新加载这一页
						pageNo--;
					}
					if (mWifiQuns.size() == 0) {
						mLayoutNoWifiQun.setVisibility(View.VISIBLE);
					} else {
						mLayoutNoWifiQun.setVisibility(View.INVISIBLE);
					}
				Log.e(TAG, "--->获取发现数据失败：" + error.getMessage(), error);
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("lat", "" + locationResult.getLat());
					params.put("lng", "" + locationResult.getLng());
					params.put("utk", appContext.getUtk());
					params.put("p", "" + page);
					params.put("cid", appContext.getCid());

					// 日志中不输出用户令牌
					Map<String, String> logParams = new HashMap<String, String>(params);
					logParams.remove("utk");
					Log.d(TAG, "--->请求附近wifi群列表的请求：params=" + logParams.toString());
					return params;
				}
			};

			mQueue.add(stringReq);
		}
	}

	/**
	 * Called right after a request is queued rather than when it finishes, so the pull indicators
	 * stop before the data arrives.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		pageNo = 0; // 下拉刷新时重置页号，加载第一页的群组
		getNearbyWifiQuns(pageNo);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		pageNo++; // 加载更多时，加载下一页的数据
		getNearbyWifiQuns(pageNo);
		onLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Position 0 is the list's pull header, so rows start at 1 and map to index position - 1;
		// position 3 opens mWifiQuns.get(2).
		if (position >= 1) {
			WifiQunModel wifiQunModel = mWifiQuns.get(position - 1);
			String qunname = new StringBuilder().append(wifiQunModel.getCreatorname()).append("群成员").toString();

			Log.d(TAG, "--->onItemClick: position=" + position + ", qunid=" + wifiQunModel.getQunid() + ", qunname=" + qunname);

			Intent intent = new Intent(this, QunMembersActivity.class);
			intent.putExtra("qunid", wifiQunModel.getQunid());
			intent.putExtra("qunname", qunname);
			startActivity(intent);
		}
	}

	/**
	 * Returns false for every key without calling the superclass, so this method handles no key
	 * itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public class DataAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater inflater;
		int maxPhotoNumber, imageWidth;

		public DataAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			int windowWidth = context.getResources().getDisplayMetrics().widthPixels;
			// Avatars that fit after 147 dp is reserved, at 34 dp each. On a 720 px screen where
			// these convert to 294 px and 68 px, (720 - 294) / 68 = 6 by integer division. The 9
			// dp gaps are not included in this count.
			maxPhotoNumber = (windowWidth - Utils.dip2px(context, 147)) / Utils.dip2px(context, 34);
			imageWidth = Utils.dip2px(context, 34);
			
			Log.d(TAG, "--->DataAdapter: imageWidth=" + imageWidth);
		}

		@Override
		public int getCount() {
			return mWifiQuns.size();
		}

		/**
		 * Returns the position itself rather than the group model.
		 */
		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Avatar slots are built only when a row is first inflated, so every recycled row has
			// exactly maxPhotoNumber slots.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.wifi_qun_item, null);

				holder = new ViewHolder();

				LinearLayout layoutMemberProfile = (LinearLayout) convertView.findViewById(R.id.layout_member_profile);
				holder.mQunMemberAvatars = new ArrayList<ImageView>();

				for (int i = 0; i < maxPhotoNumber; i++) {
					LinearLayout.LayoutParams layoutParamsPhotoImage = new LinearLayout.LayoutParams(imageWidth, imageWidth);
					// Every slot except the last gets a 9 dp right margin.
					if (i != maxPhotoNumber - 1)
						layoutParamsPhotoImage.rightMargin = Utils.dip2px(mContext, 9);

					ImageView photoImage = new ImageView(mContext);
					layoutMemberProfile.addView(photoImage, layoutParamsPhotoImage);
					holder.mQunMemberAvatars.add(photoImage);
				}

				holder.mImgHostAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
				holder.mTvQunName = (TextView) convertView.findViewById(R.id.tv_wifi_qun_name);
				holder.mTvQunAddress = (TextView) convertView.findViewById(R.id.tv_wifi_qun_address);
				holder.mTvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.mImgUsercountBg = (ImageView) convertView.findViewById(R.id.img_usercount_bg);
				holder.mTvUsercount = (TextView) convertView.findViewById(R.id.tv_usercount);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			WifiQunModel wifiQunModel = mWifiQuns.get(position);

			// The shared timestamp is appended as a query string, so avatar URLs, and therefore
			// the image loader's cache keys, change whenever that timestamp changes.
			long timestamp = AppContext.getInstance().getTimestamp();

			StringBuilder imgUrlBuilder = new StringBuilder();
			imgUrlBuilder.append("http://image.chatgroups.example/avatar").append(File.separator).append(wifiQunModel.getCreatorid()).append(".jpg!m120x120.jpg?").append(timestamp);
			String imgUrl = imgUrlBuilder.toString();
			imageLoader.displayImage(imgUrl, holder.mImgHostAvatar, options);

			List<QunUserModel> qunMembers = wifiQunModel.getQunusers();
			if (qunMembers != null) {
				for (int i = 0; i < maxPhotoNumber; i++) {
					ImageView imgAvatar = holder.mQunMemberAvatars.get(i);

					if (i < qunMembers.size()) {
						QunUserModel userModel = qunMembers.get(i);
						imgUrlBuilder = new StringBuilder();
						imgUrlBuilder.append("http://image.chatgroups.example/avatar").append(File.separator).append(userModel.getUserid()).append(".jpg!m120x120.jpg?").append(timestamp);
						imgUrl = imgUrlBuilder.toString();
						if (userModel.getUsersex() == IMTMeetSexParam.IMT_SEX_BOY_1)
							imageLoader.displayImage(imgUrl, imgAvatar, manOptions);
						else
							imageLoader.displayImage(imgUrl, imgAvatar, womanOptions);

						// Visibility is set again on every bind because a recycled row may have
						// slots hidden by an earlier, smaller group.
						imgAvatar.setVisibility(View.VISIBLE);
					} else {
						imgAvatar.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				for (int i = 0; i < maxPhotoNumber; i++) {
					ImageView imgAvatar = holder.mQunMemberAvatars.get(i);
					imgAvatar.setVisibility(View.INVISIBLE);
				}
			}

			// Only the two known group types set a name; any other type leaves the name text as it
			// was.
			if (wifiQunModel.getQuntype() == IMTMeetWiFiQunTypeParam.IMT_WIFIQUN_1) {
				holder.mTvQunName.setText(new StringBuilder().append(wifiQunModel.getCreatorname()).append(" WiFi聊天群").toString());
			} else if (wifiQunModel.getQuntype() == IMTMeetWiFiQunTypeParam.IMT_HOTSPOT_2) {
				holder.mTvQunName.setText(new StringBuilder().append(wifiQunModel.getCreatorname()).append(" 热点聊天群").toString());
			}
			holder.mTvQunAddress.setText(wifiQunModel.getQunaddress());
			holder.mTvDistance.setText(wifiQunModel.getDistanceString());

			// The count badge is hidden for 6 or fewer members, shows the number from 7 to 99, and
			// shows "99+" above that; for example, 150 members display as "99+".
			if (wifiQunModel.getQunusercnt() <= 6) {
				holder.mImgUsercountBg.setVisibility(View.INVISIBLE);
				holder.mTvUsercount.setText("");
			} else if (wifiQunModel.getQunusercnt() > 99) {
				holder.mImgUsercountBg.setVisibility(View.VISIBLE);
				holder.mTvUsercount.setText("99+");
			} else {
				holder.mImgUsercountBg.setVisibility(View.VISIBLE);
				holder.mTvUsercount.setText("" + wifiQunModel.getQunusercnt());
			}

			return convertView;
		}

		/**
		 * Holds a row's child views, attached with setTag, so recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder {
			List<ImageView> mQunMemberAvatars;
			ImageView mImgHostAvatar;
			TextView mTvQunName;
			TextView mTvQunAddress;
			TextView mTvDistance;
			ImageView mImgUsercountBg;
			TextView mTvUsercount;
		}
	}
}
