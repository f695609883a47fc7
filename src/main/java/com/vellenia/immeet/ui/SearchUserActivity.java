/*
 * Lets the signed-in user look up another user by Meet number or phone number, and invite friends
 * by sending a text invite through WeChat (single chat or timeline) or QQ. When the user submits a
 * search, the key is first compared with the user's own Meet number and mobile. On a match, the
 * detail screen opens from in-memory profile data. Otherwise any cached User is read from DBHelper
 * and its updatetime is sent in a Volley POST; the reply either saves the fresh profile and life
 * photos, reuses the cached user, or shows the no-user panel. isSearchingUser blocks a second
 * search while one is pending, and localUserDetail carries the self or cached user into the
 * response callbacks. onItemClick serves both the main invite list and the WeChat popup list, and
 * tells them apart by the parent view's id.
 */
package com.vellenia.immeet.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.db.DBHelper;
import com.vellenia.immeet.mode.PhotoModel;
import com.vellenia.immeet.mode.UserDetailModel;
import com.vellenia.immeet.mode.UserDetailResModel;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.meetdao.User;
import de.greenrobot.meetdao.UserLifePhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加好友
 * 
 */
public class SearchUserActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IUiListener, IWXAPIEventHandler{

	private ListView listView; // 列表listView,用于显示添加好友项目列表
	private LinearLayout layoutNoUser; // 无此用户提示UI
	private EditText editSearch; // 搜索框
	
	/**
	 * Set true when a request is queued or the own profile is opened. It is cleared by both
	 * network callbacks and by onResume. While it is true, editor actions are ignored.
	 */
	private boolean isSearchingUser = false;
	/**
	 * Holds the User built from the own profile, the DB-cached User found for the key, or null.
	 * The response and error callbacks read it for their fallbacks, so it must be assigned before
	 * getUserDetail queues the request.
	 */
	private User localUserDetail;
	
	private Tencent mTencent; // QQ分享SDK
	private IWXAPI mWeixinApi; // 微信开放接口
	
	/**
	 * WeChat scope dialog, kept so a tap in its list can dismiss it. It is null whenever no dialog
	 * is showing.
	 */
	private AlertDialog dialog; 
	/**
	 * One Volley queue per activity. It is created in onCreate and stopped in onDestroy, so its
	 * dispatcher threads end with the screen.
	 */
	private RequestQueue mQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_layout);
		
		// The queue must exist before any search, because getUserDetail adds its request to it.
		mQueue = Volley.newRequestQueue(this);
		initView();
		
		// 微信分享SDK
		mWeixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// Passing the launching intent lets the SDK route an incoming WeChat request or response
		// to onReq or onResp. onNewIntent repeats this for intents that arrive later.
		mWeixinApi.handleIntent(getIntent(), this);
		
		// QQ分享SDK
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "--->onResume: searchUserActivity...");
		// The own-profile branch sets the flag and never clears it, so resetting it here
		// re-enables search after returning from the detail screen.
		isSearchingUser = false;
		// Restores the invite list in case the last search left the no-user panel showing.
		listView.setVisibility(View.VISIBLE);
		layoutNoUser.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}

	// UI组件初始化
	private void initView() {
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		editSearch = (EditText) findViewById(R.id.edit_search);
		// Runs for any editor action and reads the trimmed text. It always returns true, so the
		// event is consumed even when it is ignored during a pending search.
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				String key = v.getText().toString().trim();				
				Log.d(TAG, "--->onEditorAction: key=" + key);
				if(!isSearchingUser){
					if (key.length() == 0) {
						Toast.makeText(SearchUserActivity.this, "请输入Meet号或手机号", Toast.LENGTH_SHORT).show();
					} else if(!Utils.isValidAccount(key)){
						Toast.makeText(SearchUserActivity.this, "Meet号或手机号格式错误", Toast.LENGTH_SHORT).show();
					} else{	
						// 主动搜索meetid, mobile
						String searchType = null;
						// Type "2" means phone: exactly 11 characters that Utils.isPhone accepts.
						// Type "1" means Meet number: 5 to 10 characters. For example, "12345"
						// gives type "1". An 11-character key that fails isPhone gets the error
						// toast, even though isValidAccount passed.
						if(key.length() == 11 && Utils.isPhone(key)) searchType = "2";
						else if(key.length() >= 5 && key.length() <= 10) searchType = "1";
						else {
							Toast.makeText(SearchUserActivity.this, "请输入正确的Meet号或手机号", Toast.LENGTH_SHORT).show();
							return true;
						}
						
						// 判断是否搜索我的账户信息
						AppContext appContext = AppContext.getInstance();
						UserDetailModel userDetail = appContext.getUserDetail();
						Log.d(TAG, "--->onEditorAction: userDetail=" + userDetail);
						String myMeetid = userDetail.getMeetid();
						String myMobile = userDetail.getMb();
						// A search for the user's own mobile or Meet number skips the network. The
						// detail screen gets a User copied from the in-memory profile.
						if(myMobile.equals(key) || myMeetid.equals(key)){
							isSearchingUser = true;
							localUserDetail = new User();
							// The own Meet number must parse as a long here, or Long.parseLong
							// throws.
							localUserDetail.setMeetid(Long.parseLong(myMeetid));
							localUserDetail.setUsername(userDetail.getUsername());
							localUserDetail.setSex(userDetail.getSex());
							localUserDetail.setAge(userDetail.getAge());
							localUserDetail.setConstellation(userDetail.getConstellation());
							localUserDetail.setSignature(userDetail.getSignature());
							localUserDetail.setIndustry(userDetail.getIndustry());
							localUserDetail.setPosition(userDetail.getPosition());
							localUserDetail.setHobby(userDetail.getHobby());
							localUserDetail.setHometownprovince(userDetail.getHomeprovince());
							localUserDetail.setHometowncity(userDetail.getHomecity());
							localUserDetail.setUpdatetime(userDetail.getUpdatetime());
							
							Intent intent = new Intent(SearchUserActivity.this, UserDetailActivity.class);
							// For the own profile, fixed values are sent: samewifi 2 and friend 1.
							// The error fallback below sends the same values.
							intent.putExtra("samewifi", 2);
							intent.putExtra("friend", 1);
							intent.putExtra("userMeetid", ""+myMeetid);
							intent.putExtra("userNickname", userDetail.getUsername());
							intent.putExtra("userSex", userDetail.getSex());
							intent.putExtra("user", localUserDetail);
							intent.putExtra("uiType", UserDetailActivity.UI_TYPE_COMPLEX);
							intent.putExtra("enterFriendChat", UserDetailActivity.DIRECT_TO_FRIEND_CHAT); // 点击"+"号进入朋友个人详情
							intent.putExtra("directShow", true); // 标识请求框不显示，直接显示朋友详情
							
							startActivity(intent);
						} else{
							// "0" is sent as the update time when no cached row exists for the
							// key.
							String updatetime = "0";
							// The key is passed both as a long and as the raw string. This relies
							// on the key being all digits, since Long.parseLong throws on anything
							// else.
							localUserDetail = DBHelper.getInstance(getApplicationContext()).getUser(Long.parseLong(key), key);
							if(localUserDetail != null) updatetime = localUserDetail.getUpdatetime();
							// The cached row, if any, stays in localUserDetail so that the 1013
							// and error branches can show it without fresh data.
							getUserDetail(key, updatetime, searchType);
						}
					}
				}
				return true;
			}
		});

		// Only afterTextChanged acts: emptying the box (or leaving only spaces) brings the invite
		// list back.
		editSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.i("TAG", "--->afterTextChanged: "+s.toString());
				if(s.toString().trim().length() == 0) {
					listView.setVisibility(View.VISIBLE);
					layoutNoUser.setVisibility(View.GONE);
				}
			}
		});
		
		// These views are looked up after the listeners above are attached. That is fine because
		// the listeners only touch them when an event fires.
		layoutNoUser = (LinearLayout)findViewById(R.id.layout_no_user);
		listView = (ListView)findViewById(R.id.lv_add_friend);
		listView.setOnItemClickListener(this);
		
		// Two fixed rows, whose positions must match the branches in onItemClick: 0 is WeChat and
		// 1 is QQ.
		InviteAdapter adapter = new InviteAdapter(this);	
		listView.setAdapter(adapter);
	}
	
	/**
	 * 将新的Intent交给微信SDK处理
	 */
	@Override	
	protected void onNewIntent(Intent intent) {	
		super.onNewIntent(intent);	
		// Storing the new intent makes later getIntent calls return it instead of the launching
		// one.
		setIntent(intent);	
		mWeixinApi.handleIntent(intent, this);	
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.layout_back){
			// Hides the soft keyboard before finishing, so it does not stay up over the previous
			// screen.
			closeKeyboard();
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppContext appContext = AppContext.getInstance();
		// The user's own Meet number, which is embedded in every invite text.
		long meetid = appContext.getMeetid();
		// The main list and the popup dialog list both use this listener, so the parent's view id
		// decides which menu was tapped.
		switch(parent.getId()){
			case R.id.lv_add_friend: // 邀请好友列表
					if(position == 0){ // 邀请微信好友
						showPopDialog();
					} else if(position == 1){ // 邀请QQ好友
						inviteQQFriend(meetid);
					}
				break;
			case R.id.lv_invite: // 微信邀请
				// Dismisses the popup before handing off to WeChat, and clears the reference so
				// showPopDialog can build a fresh one.
				if(dialog != null){
					dialog.dismiss();
					dialog = null;
				}
				if(position == 0){ // 微信好友
					inviteWeixinFriend(meetid);
				} else if(position == 1){ // 微信朋友圈
					inviteWeixinFriends(meetid);
				}
				break;
		}
	}
	// 关闭键盘
	private void closeKeyboard(){
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	
	private void showPopDialog(){
		LayoutInflater inflater=LayoutInflater.from(this);
		View layout=inflater.inflate(R.layout.pop_listview,(ViewGroup) findViewById(R.id.layout_myview));
		ListView myListView = (ListView) layout.findViewById(R.id.lv_invite);
		InviteWeixinAdapter adapter=new InviteWeixinAdapter(this);
		myListView.setAdapter(adapter);
		// This activity is the dialog list's click listener, so its taps come back to onItemClick
		// under lv_invite.
		myListView.setOnItemClickListener(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 邀请微信好友
	 * @param meetid
	 */
	private void inviteWeixinFriend(long meetid){
		Log.d(TAG, "--->inviteWeixinFriend: 邀请微信好友");
		String shareContent = "我在Meet，我的Meet号：" + meetid + "，这里有趣又温暖，一起加入吧！";

		// 初始化一个WXTextObject对象  
		WXTextObject textObj = new WXTextObject();  
		textObj.text = shareContent;  
		
		// 用WXTextObject对象初始化一个WXMediaMessage对象  
		WXMediaMessage msg = new WXMediaMessage();  
		msg.mediaObject = textObj;  
		msg.description = shareContent;  
		
		// 构造一个Req  
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		// buildTransaction appends the current millis to "text". For example, a call at millis
		// 1234567890123 gives "text1234567890123". onResp logs this value back.
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求  
		req.message = msg;  
		// WXSceneSession targets a single chat. inviteWeixinFriends differs only in using
		// WXSceneTimeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;  
		
		// 调用api接口发送数据到微信  
		mWeixinApi.sendReq(req);  
	}
	
	/**
	 * 邀请微信朋友圈好友
	 * @param meetid
	 */
	private void inviteWeixinFriends(long meetid){
		Log.d(TAG, "--->inviteWeixinFriend: 邀请微信好友");
		String shareContent = "我在Meet，我的Meet号：" + meetid + "，这里有趣又温暖，一起加入吧！";

		// 初始化一个WXTextObject对象  
		WXTextObject textObj = new WXTextObject();  
		textObj.text = shareContent;  
		
		// 用WXTextObject对象初始化一个WXMediaMessage对象  
		WXMediaMessage msg = new WXMediaMessage();  
		msg.mediaObject = textObj;  
		msg.description = shareContent;  
		
		// 构造一个Req  
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求  
		req.message = msg;  
		req.scene = SendMessageToWX.Req.WXSceneTimeline;  
		
		// 调用api接口发送数据到微信  
		mWeixinApi.sendReq(req);
	}
	
	/**
	 * 分享内容给QQ好友
	 */
	private void inviteQQFriend(long meetid){
		String shareContent = "我在Meet，我的Meet号：" + meetid + "，这里有趣又温暖，一起加入吧！";
		// The avatar image address is built from the Meet number, with File.separator as the path
		// separator ("/" on Android).
		String avatarUrl = "http://image.chatapp.example/avatar" + File.separator + meetid + ".jpg";
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "邀请加入Meet");
		params.putString("summary", shareContent);
		params.putString("targetUrl", "http://www.chatapp.example");
		params.putString("imageUrl", avatarUrl);
		params.putString("appName", "Meet");
		// The QQ SDK reports the outcome through this activity's IUiListener methods: onComplete,
		// onCancel and onError.
		mTencent.shareToQQ(this, params, this);
	}
	
	/**
	 * 构造一个用户分享wx好友或微信朋友圈的唯一标识  
	 */
	private String buildTransaction(final String type) {  
		// A null type gives only the millis, e.g. "1234567890123". Any other type is prefixed to
		// it.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}  
	
	/**
	 * 获取用户详情
	 */
	private void getUserDetail(final String userMeetid, String updatetime, final String type){
		// With no network this returns without setting isSearchingUser, so the user can search
		// again at once.
		if(!AppSettings.isNetworkConnected()) { // 断网
			Toast.makeText(this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// File.separator supplies the "/" between the base path and "profile".
		String url = "https://a.chatapp.example/v1" + File.separator + "profile";
		
		// 参数处理
		AppContext appContext = AppContext.getInstance();
		long myMeetid = appContext.getMeetid();
		Map<String, String> params = new HashMap<String, String>();
		params.put("mid", ""+myMeetid);
		// The user token, client id and own Meet number go with every profile request.
		params.put("utk", appContext.getUtk());
		params.put("cid", appContext.getCid());
		params.put("uid", userMeetid);
		params.put("t", type);
		params.put("update", updatetime);
		
		// 日志中不输出用户令牌
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("utk");
		Log.d(TAG, "--->getUserDetail: 获取用户详情, params=" + logParams.toString());
		
		// Volley posts params as a form body, GsonRequest parses the reply into
		// UserDetailResModel, and both listeners run on the main thread.
		GsonRequest<UserDetailResModel> gsonReq = new GsonRequest<UserDetailResModel>(Method.POST, url, params, UserDetailResModel.class,
			new Response.Listener<UserDetailResModel>() {
				@Override
				public void onResponse(UserDetailResModel response) {
					int retcode = response.getRetcode();
					int samewifi = response.getSamewifi();
					int friend = response.getFriend();
					
					// The flag is cleared before branching, so every outcome leaves search
					// available again.
					isSearchingUser = false;
					Log.d(TAG, "--->获取用户明细返回: retcode=" + retcode + ", samewifi=" + samewifi + ", friend=" + friend);
					// On success the fresh profile is saved before navigating, so the next search
					// of this user sends its new updatetime.
					if(response.getRetcode() == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012){
						UserDetailModel userDetail = response.getProfile();
						updateUserDetail(userDetail);
						
						Intent intent = new Intent(SearchUserActivity.this, UserDetailActivity.class);
						intent.putExtra("samewifi", samewifi);
						intent.putExtra("friend", friend);
						intent.putExtra("userMeetid", userDetail.getMeetid());
						intent.putExtra("userNickname", userDetail.getUsername());
						intent.putExtra("userSex", userDetail.getSex());
						intent.putExtra("userDetailModel", response.getProfile());
						intent.putExtra("uiType", UserDetailActivity.UI_TYPE_COMPLEX);
						intent.putExtra("enterFriendChat", UserDetailActivity.DIRECT_TO_FRIEND_CHAT); // 点击"+"号进入朋友个人详情
						intent.putExtra("directShow", true); // 标识请求框不显示，直接显示朋友详情
						
						startActivity(intent);
					} else if(response.getRetcode() == 1013 && localUserDetail != null){
						Intent intent = new Intent(SearchUserActivity.this, UserDetailActivity.class);
						intent.putExtra("samewifi", samewifi);
						intent.putExtra("friend", friend);
						intent.putExtra("userMeetid", ""+localUserDetail.getMeetid());
						intent.putExtra("userNickname", localUserDetail.getUsername());
						intent.putExtra("userSex", localUserDetail.getSex());
						intent.putExtra("user", localUserDetail);
						intent.putExtra("uiType", UserDetailActivity.UI_TYPE_COMPLEX);
						intent.putExtra("enterFriendChat", UserDetailActivity.DIRECT_TO_FRIEND_CHAT); // 点击"+"号进入朋友个人详情
						intent.putExtra("directShow", true); // 标识请求框不显示，直接显示朋友详情
						
						startActivity(intent);
					} else if(response.getRetcode() == 1014){ // 显示无此用户提示信息
						listView.setVisibility(View.GONE);
						layoutNoUser.setVisibility(View.VISIBLE);
						
					} else { // 无此用户
						listView.setVisibility(View.GONE);
						layoutNoUser.setVisibility(View.VISIBLE);
					}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or parse error, a cached user is shown with fixed samewifi 2 and
				// friend 1. With no cache, the error is only logged.
				isSearchingUser = false;
				if(localUserDetail != null){
					Intent intent = new Intent(SearchUserActivity.this, UserDetailActivity.class);
					intent.putExtra("samewifi", 2);
					intent.putExtra("friend", 1);
					intent.putExtra("userMeetid", ""+localUserDetail.getMeetid());
					intent.putExtra("userNickname", localUserDetail.getUsername());
					intent.putExtra("userSex", localUserDetail.getSex());
					intent.putExtra("user", localUserDetail);
					intent.putExtra("uiType", UserDetailActivity.UI_TYPE_COMPLEX);
					intent.putExtra("enterFriendChat", UserDetailActivity.DIRECT_TO_FRIEND_CHAT); // 点击"+"号进入朋友个人详情
					intent.putExtra("directShow", true); // 标识请求框不显示，直接显示朋友详情
					
					startActivity(intent);
				}
				Log.e(TAG, "--->获取用户明细失败："+error.getMessage(), error);
			}
		});
		mQueue.add(gsonReq);
		// The flag is set after queueing. Volley delivers results on the main thread, so no
		// callback can clear it before this line runs.
		isSearchingUser = true;
	}
	
	/**
	 * 更新用户信息及生活照列表
	 * @param userDetail
	 */
	private void updateUserDetail(UserDetailModel userDetail){
		// The profile's Meet number must parse as a long, since it keys both the user row and the
		// photo rows.
		long meetid = Long.parseLong(userDetail.getMeetid());
		User user = new User();
		user.setMeetid(meetid);
		user.setUsername(userDetail.getUsername());
		user.setMobile(userDetail.getMb());
		user.setSex(userDetail.getSex());
		user.setBirthday(userDetail.getBirthday());
		user.setAge(userDetail.getAge());
		user.setConstellation(userDetail.getConstellation());
		user.setSignature(userDetail.getSignature());
		user.setIndustry(userDetail.getIndustry());
		user.setPosition(userDetail.getPosition());
		user.setHobby(userDetail.getHobby());
		user.setHometownprovince(userDetail.getHomeprovince());
		user.setHometowncity(userDetail.getHomecity());
		user.setUpdatetime(userDetail.getUpdatetime());
		Log.d(TAG, "--->updateUserDetail: username=" + userDetail.getUsername() + ", updatetime=" + userDetail.getUpdatetime());
		DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
		dbHelper.saveUser(user); // 保存好友信息
		// 保存用户生活照
		dbHelper.deleteUserLifePhotos(meetid);
		List<UserLifePhoto> userLifePhotos = new ArrayList<UserLifePhoto>();
		List<PhotoModel> photos = userDetail.getPhotos();
		if(photos != null && photos.size() > 0){
			for(PhotoModel photoModel : photos){
				UserLifePhoto photo = new UserLifePhoto();
				photo.setMeetid(meetid);
				photo.setImagename(photoModel.getImg());
				photo.setPhotoid(photoModel.getPhotoid());
				userLifePhotos.add(photo);
			}
		}
		dbHelper.saveUserLifePhotos(userLifePhotos);
	}

	/**
	 * Adapter for the main invite list with two fixed rows. getItem and getItemId both return the
	 * position itself.
	 */
	class InviteAdapter extends BaseAdapter{
		
		LayoutInflater mInflater;
		
		public InviteAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The fixed count of 2 must stay in step with the position branches here and in
			// onItemClick.
			return 2;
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
			// Inflates a row only when no recycled view is given. The ViewHolder stored as the tag
			// avoids repeating findViewById on reused rows.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.add_friend_item, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(position == 0){ // 微信好友
				holder.imgIcon.setImageResource(R.drawable.weixin_icon);
				holder.tvTitle.setText("添加微信好友");
			} else if(position == 1){ // QQ好友
				holder.imgIcon.setImageResource(R.drawable.qq_icon);
				holder.tvTitle.setText("添加QQ好友");
			}
			return convertView;
		}
		
		class ViewHolder{
			public ImageView imgIcon;
			public TextView tvTitle;
		}
	}
	
	/**
	 * Adapter for the WeChat popup list. Row 0 is single chat and row 1 is timeline, matching the
	 * lv_invite branch in onItemClick.
	 */
	class InviteWeixinAdapter extends BaseAdapter{
		
		LayoutInflater mInflater;
		
		public InviteWeixinAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return 2;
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
			if(convertView == null){
				// Only the title view is bound here; this row layout's holder has no icon field.
				convertView = mInflater.inflate(R.layout.inite_range_item, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(position == 0){ // 微信好友
				holder.tvTitle.setText("微信好友");
			} else if(position == 1){ // 微信朋友圈
				holder.tvTitle.setText("微信朋友圈");
			}
			return convertView;
		}
		
		class ViewHolder{
			public TextView tvTitle;
		}
	}

	/**
	 * QQ分享回调
	 */
	@Override
	public void onCancel() {
		Log.d(TAG, "--->onComplete: 邀请QQ好友取消");
	}

	/**
	 * QQ分享回调
	 */
	@Override
	public void onComplete(Object response) {
		// The share result object is ignored; completion is only logged.
		Log.d(TAG, "--->onComplete: 邀请QQ好友完成");
	}

	/**
	 * QQ分享回调
	 */
	@Override
	public void onError(UiError error) {
		Log.d(TAG, "--->onComplete: 邀请QQ好友失败");
	}

	/**
	 * 微信请求
	 */
	@Override
	public void onReq(BaseReq req) {
		// Incoming WeChat requests are only logged, with no further handling.
		Log.d(TAG, "--->onReq：收到微信的请求");
	}

	/**
	 * 微信回调
	 */
	@Override
	public void onResp(BaseResp resp) {
		// errCode reports the share outcome, and transaction echoes the value built by
		// buildTransaction. Both are only logged.
		Log.d(TAG, "--->onResp：收到微信的响应, errCode=" + resp.errCode + ", transaction=" + resp.transaction);
	}
	
}
