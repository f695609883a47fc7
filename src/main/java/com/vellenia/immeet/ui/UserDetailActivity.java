/*
 * Displays a user's profile card (back wall, avatar, nickname, age, constellation, profile rows
 * and life photos) with add-friend, chat, block/unblock and complaint actions. onCreate gets the
 * data in one of three ways: from the intent, from the signed-in user's own detail, or from a
 * profile request that carries the cached updatetime; a successful request result is also saved to
 * the database and friend cache. Both parseUserDetail overloads refill the shared profiles and
 * photos lists read by the two inner adapters. Block and complaint choices pass through tagged
 * ActionSheets, with blockAction carrying the choice between steps. Command results arrive in the
 * onRes callbacks and reach the UI through the Handler built in onCreate.
 */
package com.vellenia.immeet.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppManager;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.Constants;
import com.vellenia.immeet.common.ImageUtils;
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.core.IMTCmdCenter;
import com.vellenia.immeet.db.DBHelper;
import com.vellenia.immeet.db.FriendsCache;
import com.vellenia.immeet.mode.ComplaintMessage;
import com.vellenia.immeet.mode.PhotoModel;
import com.vellenia.immeet.mode.ResponseModel;
import com.vellenia.immeet.mode.UserDetailModel;
import com.vellenia.immeet.mode.UserDetailResModel;
import com.vellenia.immeet.params.IMTMeetSexParam;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;
import com.vellenia.immeet.view.ActionSheet;
import com.vellenia.immeet.view.ImageDetailFragment;
import com.vellenia.immeet.view.NoScrollGridView;

import de.greenrobot.meetdao.Friend;
import de.greenrobot.meetdao.User;
import de.greenrobot.meetdao.UserLifePhoto;
import de.greenrobot.meetdao.UserMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements three listeners so this one object handles view clicks, photo-grid item clicks and
 * ActionSheet button clicks; each handler branches on the view id or the sheet tag.
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ActionSheet.ActionSheetListener{
	
	/**
	 * Request code for the friend chat started with startActivityForResult; onActivityResult
	 * fetches the profile again only when RESULT_OK comes back with this code.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * Values for the "enterFriendChat" extra. They decide how the send-message buttons reach the
	 * friend chat: start a new ChatActivity for a result, finish this screen, or call AppManager's
	 * finishActivity two or three times before starting ChatActivity.
	 */
	public static final int DIRECT_TO_FRIEND_CHAT = 0x01;
	public static final int BACK_TO_FRIEND_CHAT = 0x02;
	public static final int EXIT_QUN_CHAT_TO_FRIEND_CHAT = 0x03;
	public static final int EXIT_QUN_DETAIL_TO_FRIEND_CHAT = 0x04;
	
	/**
	 * Values for the "uiType" extra that initActionView branches on. The simple type only ever
	 * switches to the send-message button for friends, while the complex type also picks
	 * add-friend, the two-button bar or no action bar.
	 */
	public static final int UI_TYPE_SIMPLE = 0x01;
	public static final int UI_TYPE_COMPLEX = 0x02;
	
	/**
	 * USER_ACTION_BLOCK_FRIEND, together with USER_ACTION_UNBLOCK_FRIEND (1), is passed as the
	 * operation to blockOrUnblockFriendRequest. The two complaint codes travel as the
	 * "blockAction" extra to ComplaintActivity and choose the toast after a direct complaint.
	 */
	public static final int USER_ACTION_BLOCK_FRIEND = 0x02;
	public static final int USER_ACTION_COMPLAINT = 0x03;
	public static final int USER_ACTION_COMPLAINT_AND_BLOCK = 0x04;
	
	private RelativeLayout layoutProfile;
	private NoScrollGridView gvPhotos;
	private PhotoAdapter photoAdapter;
	
	private LinearLayout layoutBack;
	private View viewNaviBarBg;
	private LinearLayout layoutNaviRight;
	private ImageView imgBackWall;
	private ImageView imgAvatar;
	private ImageView imgSex;
	private TextView tvNickname;
	private TextView tvAge;
	private TextView tvConstellation;
	
	private View viewBackground;
	private TextView tvAddFriend;		// 双层功能Button
	private TextView tvSingleTitle;
	private ImageView imgActionIcon;
	
	private View viewLine;
	private RelativeLayout layoutSingleAction;
	private LinearLayout layoutDoubleAction;
	private RelativeLayout layoutAddFriend;
	private RelativeLayout layoutSendMessage;
	
	private LinearLayout viewProfileBg;
	private ListView lvProfile;
	private ProfileAdapter profileAdapter;
	
	/**
	 * Identity of the viewed user as received in the intent. userMeetid must hold a decimal
	 * number, because many paths pass it through Long.parseLong, which throws on null or
	 * non-numeric text. userNickname is replaced by the name that the last parseUserDetail call
	 * shows.
	 */
	private String userMeetid;
	private String userNickname;
	private int userSex;
	/**
	 * Cached database copy of the viewed user. It is the fallback display when the server answers
	 * 1013 or the request fails, and updateUserDetail fills it in place and saves it.
	 */
	private User localUserDetail;
	
	/**
	 * Relationship flags read from the intent (default 1) and overwritten by every profile
	 * response. friend == 2 marks a friend, and the pair decides which actions and block menu
	 * entries are offered.
	 */
	private int samewifi;
	private int friend;
	private int enterFriendChat = DIRECT_TO_FRIEND_CHAT;
	
	private int uiType;
	
	/**
	 * What the single action button does when tapped; initActionView sets it. ADD_FRIEND_ACTION is
	 * also the Handler message code for add-friend results, just as BLOCK_OR_UNBLOCK_ACTION is for
	 * block results.
	 */
	private int friendAction = ADD_FRIEND_ACTION;
	private static final int ADD_FRIEND_ACTION = 0x11;
	private static final int SEND_MSG_ACTION = 0x12;
	
	private static final int BLOCK_OR_UNBLOCK_ACTION = 0x13;
	
	/**
	 * Built once in onCreate and reused by every life-photo cell of PhotoAdapter.
	 */
	private DisplayImageOptions lifePhotoOptions;
	
	/**
	 * Backing lists of ProfileAdapter and PhotoAdapter. Only the parseUserDetail overloads change
	 * them, and each change is followed by notifyDataSetChanged.
	 */
	private List<ProfileItem> profiles;
	private List<PhotoModel> photos;
	
	/**
	 * Carries the user's choice across the chained ActionSheets and dialogs. It is set when the
	 * block sheet is built or a complaint option is picked, then read to pick the confirm dialog,
	 * by the complaint response toast and by the Handler's block branch.
	 */
	private int blockAction;
	private static final int USER_ACTION_UNBLOCK_FRIEND = 0x01;
	/**
	 * Reason number sent with a complaint; it is always the tapped detail-sheet index plus one.
	 */
	private int complaintReason;
	private String updateTime;
	
	/**
	 * Volley queue, created only just before a request is sent (lazily in complaintUser and
	 * onActivityResult), so it stays null in direct-show mode until needed; onDestroy stops it.
	 */
	private RequestQueue mQueue;
	
	/**
	 * Tags that tell onOtherButtonClick which of the three ActionSheets was tapped.
	 */
	private static final String COMPLAINT_TAG = "complaint_tag";
	private static final String COMPLAINT_DETAIL_TAG = "complaint_detail_tag";
	private static final String BLOCK_OR_UNBLOCK_TAG = "block_or_unblock_tag";

	/**
	 * Routes taps by view id. The avatar opens the full avatar in ImagePagerActivity. The single
	 * action button opens the friend chat or sends a friend request, depending on friendAction;
	 * the double bar has a fixed button for each.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_back) {
			finish();
		} else if (v.getId() == R.id.layout_navi_right) {
			blockOrUnblockUser();
		} else if (v.getId() == R.id.img_avatar) {
			long timestamp = AppContext.getInstance().getTimestamp();
			// AppContext's timestamp is appended as a query, so a new timestamp yields a new URL
			// and therefore a new image cache key.
			String url = "http://image.appserver.example/avatar" + File.separator + userMeetid + ".jpg?" + timestamp;
			imageBrowser(new String[] { url }, 0, ImageDetailFragment.SHOW_AVATAR_IMAGE, userSex);
		} else if (v.getId() == R.id.layout_single_action) {
			// Only SEND_MSG_ACTION and ADD_FRIEND_ACTION are handled, which are the two values
			// initActionView assigns.
			if (friendAction == SEND_MSG_ACTION) {
				// DIRECT starts the chat for a result, so a RESULT_OK on return triggers a fresh
				// profile fetch. BACK only finishes this screen. The two EXIT modes call
				// AppManager's finishActivity two or three times and then start a new ChatActivity
				// without a result.
				if (enterFriendChat == DIRECT_TO_FRIEND_CHAT) {
					Intent intent = new Intent(UserDetailActivity.this, ChatActivity.class);
					intent.putExtra("chatType", ChatActivity.FRIEND_CHAT_TYPE);
					// Long.parseLong throws NumberFormatException if userMeetid is null or not a
					// decimal number.
					intent.putExtra("chatUserMeetid", Long.parseLong(userMeetid));
					intent.putExtra("chatUsername", userNickname);
					intent.putExtra("chatUsersex", userSex);
					
					startActivityForResult(intent, REQUEST_CODE);
				} else if (enterFriendChat == BACK_TO_FRIEND_CHAT) {
					finish();
				} else if (enterFriendChat == EXIT_QUN_CHAT_TO_FRIEND_CHAT) {
					AppManager.getAppManager().finishActivity();
					AppManager.getAppManager().finishActivity();
					
					Intent intent = new Intent(UserDetailActivity.this, ChatActivity.class);
					intent.putExtra("chatType", ChatActivity.FRIEND_CHAT_TYPE);
					intent.putExtra("chatUserMeetid", Long.parseLong(userMeetid));
					intent.putExtra("chatUsername", userNickname);
					intent.putExtra("chatUsersex", userSex);
					
					startActivity(intent);
				} else if (enterFriendChat == EXIT_QUN_DETAIL_TO_FRIEND_CHAT) {
					AppManager.getAppManager().finishActivity();
					AppManager.getAppManager().finishActivity();
					AppManager.getAppManager().finishActivity();
					
					Intent intent = new Intent(UserDetailActivity.this, ChatActivity.class);
					intent.putExtra("chatType", ChatActivity.FRIEND_CHAT_TYPE);
					intent.putExtra("chatUserMeetid", Long.parseLong(userMeetid));
					intent.putExtra("chatUsername", userNickname);
					intent.putExtra("chatUsersex", userSex);
					
					startActivity(intent);
				}
			} else if (friendAction == ADD_FRIEND_ACTION) {
				// The result of this request comes back in onResAddFriend, which posts it to the
				// Handler.
				IMTCmdCenter.addFriendRequest(Long.parseLong(userMeetid), UserDetailActivity.this);
			}
		} else if (v.getId() == R.id.layout_add_friend) {
			// The double bar's add-friend button always sends the request, whatever friendAction
			// holds.
			IMTCmdCenter.addFriendRequest(Long.parseLong(userMeetid), UserDetailActivity.this);
		} else if (v.getId() == R.id.layout_send_message) {
			// Same routing by enterFriendChat as the single button's send-message path.
			if (enterFriendChat == DIRECT_TO_FRIEND_CHAT) {
				Intent intent = new Intent(UserDetailActivity.this, ChatActivity.class);
				intent.putExtra("chatType", ChatActivity.FRIEND_CHAT_TYPE);
				intent.putExtra("chatUserMeetid", Long.parseLong(userMeetid));
				intent.putExtra("chatUsername", userNickname);
				intent.putExtra("chatUsersex", userSex);
				
				startActivityForResult(intent, REQUEST_CODE);
			} else if (enterFriendChat == BACK_TO_FRIEND_CHAT) {
				finish();
			} else if (enterFriendChat == EXIT_QUN_CHAT_TO_FRIEND_CHAT) {
				AppManager.getAppManager().finishActivity();
				AppManager.getAppManager().finishActivity();
				
				Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
				intent.putExtra("chatType", ChatActivity.FRIEND_CHAT_TYPE);
				intent.putExtra("chatUserMeetid", Long.parseLong(userMeetid));
				intent.putExtra("chatUsername", userNickname);
				intent.putExtra("chatUsersex", userSex);
				
				startActivity(intent);
			} else if (enterFriendChat == EXIT_QUN_DETAIL_TO_FRIEND_CHAT) {
				AppManager.getAppManager().finishActivity();
				AppManager.getAppManager().finishActivity();
				AppManager.getAppManager().finishActivity();
				
				Intent intent = new Intent(UserDetailActivity.this, ChatActivity.class);
				intent.putExtra("chatType", ChatActivity.FRIEND_CHAT_TYPE);
				intent.putExtra("chatUserMeetid", Long.parseLong(userMeetid));
				intent.putExtra("chatUsername", userNickname);
				intent.putExtra("chatUsersex", userSex);
				
				startActivity(intent);
			}
		}
	}
	
	
	/**
	 * Reads the extras and builds the views, then fills the page in one of three ways. Direct-show
	 * renders the passed UserDetailModel (or else the passed User) and sets the actions at once.
	 * Viewing oneself renders AppContext's own detail. For anyone else a profile request is sent.
	 * The Handler is created before onCreate returns, so it exists before any tap can start a
	 * request whose result is posted to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_layout);
		
		Intent intent = getIntent();
		userMeetid = intent.getStringExtra("userMeetid");				// 需查询用户Meetid
		userNickname = intent.getStringExtra("userNickname");			// 需查询用户昵称
		// Missing extras default to 1 for sex, samewifi and friend, to UI_TYPE_SIMPLE for uiType
		// and to DIRECT_TO_FRIEND_CHAT for enterFriendChat.
		userSex = intent.getIntExtra("userSex", 1);
		samewifi = intent.getIntExtra("samewifi", 1);
		friend = intent.getIntExtra("friend", 1);
		localUserDetail = (User) intent.getSerializableExtra("user");
		// The passed models are used only in direct-show mode; for another user's non-direct view,
		// localUserDetail is replaced by the database copy.
		UserDetailModel serverUserDetail = (UserDetailModel) intent.getSerializableExtra("userDetailModel");
		uiType = intent.getIntExtra("uiType", UI_TYPE_SIMPLE);
		boolean directShow = intent.getBooleanExtra("directShow", false);
		
		enterFriendChat = intent.getIntExtra("enterFriendChat", DIRECT_TO_FRIEND_CHAT);
		
		// The lists must exist before initView builds the adapters that read them.
		profiles = new ArrayList<ProfileItem>();
		photos = new ArrayList<PhotoModel>();
		
		// Must run before any photo cell is drawn, since PhotoAdapter reads lifePhotoOptions.
		initLifePhotoDisplayImageOptions();
		
		initView();						// 初始化View控件
		
		
		// No request is sent in direct-show mode and mQueue stays null. If neither model was
		// passed, only the action view is set and the profile area stays empty.
		if (directShow) {
			if (serverUserDetail != null) {
				parseUserDetail(serverUserDetail);
			} else if (localUserDetail != null) {
				parseUserDetail(localUserDetail);
			}
			
			initActionView(samewifi, friend);
		} else {
			AppContext appContext = AppContext.getInstance();
			long myMeetid = appContext.getMeetid();
			// When viewing oneself nothing is fetched and initActionView is not called, so the
			// action bar keeps its layout defaults.
			if (myMeetid == Long.parseLong(userMeetid)) {
				// 获取当前用户的详情信息
				UserDetailModel userDetailModel = appContext.getUserDetail();
				
				parseUserDetail(userDetailModel);
			} else {
				// "0" is sent as the update time when nothing is cached; otherwise the cached
				// updatetime is sent. A 1013 answer makes the response handler fall back to that
				// cached copy.
				String updatetime = "0";
				// 根据meetid从数据库中读取本地缓存的用户资料
				localUserDetail = DBHelper.getInstance(this).getUser(Long.parseLong(userMeetid));
				if (localUserDetail != null) {
					updatetime = localUserDetail.getUpdatetime();
				}
				
				mQueue = Volley.newRequestQueue(this);
				getUserDetail(userMeetid, updatetime);			// 请求网络获取联系人详情
			}
		}
		
		// The Handler is created here on the UI thread, so handleMessage runs there and may change
		// views. onResAddFriend and onResBlockOrUnBlockFriend post to it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == ADD_FRIEND_ACTION) {
					// On success, both the single button and the double bar's add-friend button
					// are greyed, relabelled as sent and disabled, so the request cannot be
					// repeated from this screen.
					if (msg.arg1 == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
						tvSingleTitle.setText("已发送");
						tvSingleTitle.setTextColor(Color.LTGRAY);
						imgActionIcon.setImageResource(R.drawable.add_friend_unable);
						layoutSingleAction.setEnabled(false);
						
						tvAddFriend.setText(" 已发送");				// 双层功能Button显示
						tvAddFriend.setTextColor(Color.LTGRAY);
						Drawable addFriendIcon = getResources().getDrawable(R.drawable.add_friend_unable);
						// setCompoundDrawables draws with the drawable's existing bounds, so they
						// are set to its minimum size first; without bounds the icon would have no
						// size.
						addFriendIcon.setBounds(0, 0, addFriendIcon.getMinimumWidth(), addFriendIcon.getMinimumHeight());
						tvAddFriend.setCompoundDrawables(addFriendIcon, null, null, null);
						layoutAddFriend.setEnabled(false);
						
						Toast.makeText(UserDetailActivity.this, "添加好友成功，请耐心等待对方同意", Toast.LENGTH_SHORT).show();
					} else if (msg.arg1 == 0) {
						Toast.makeText(UserDetailActivity.this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserDetailActivity.this, "发送请求失败", Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == BLOCK_OR_UNBLOCK_ACTION) {
					// After complaint-and-block, the complaint response already shows a toast that
					// mentions the block, so the block result toast is skipped.
					if (blockAction != USER_ACTION_COMPLAINT_AND_BLOCK) {
						Toast.makeText(UserDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}

	/**
	 * Looks up every view, wires the click listeners to this activity, and attaches the two
	 * adapters; both adapters start empty because both lists are still empty here.
	 */
	private void initView() {
		layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		viewNaviBarBg = findViewById(R.id.view_navibar_bg);
		layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		
		layoutNaviRight = (LinearLayout) findViewById(R.id.layout_navi_right);
		
		imgBackWall = (ImageView) findViewById(R.id.img_back_wall);
		imgAvatar = (ImageView) findViewById(R.id.img_avatar);
		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		imgSex = (ImageView) findViewById(R.id.img_sex);
		tvAge = (TextView) findViewById(R.id.tv_age);
		tvConstellation = (TextView) findViewById(R.id.tv_constellation);
		
		viewBackground = findViewById(R.id.view_background);
		viewLine = findViewById(R.id.view_line);
		tvAddFriend = (TextView) findViewById(R.id.tv_add_friend);
		
		imgActionIcon = (ImageView) findViewById(R.id.img_action_icon);
		tvSingleTitle = (TextView) findViewById(R.id.tv_single_title);
		layoutSingleAction = (RelativeLayout) findViewById(R.id.layout_single_action);
		layoutDoubleAction = (LinearLayout) findViewById(R.id.layout_double_action);
		layoutAddFriend = (RelativeLayout) findViewById(R.id.layout_add_friend);
		layoutSendMessage = (RelativeLayout) findViewById(R.id.layout_send_message);
		
		layoutBack.setOnClickListener(this);
		layoutNaviRight.setOnClickListener(this);
		imgAvatar.setOnClickListener(this);
		layoutSingleAction.setOnClickListener(this);
		layoutAddFriend.setOnClickListener(this);
		layoutSendMessage.setOnClickListener(this);
		
		layoutProfile = (RelativeLayout) findViewById(R.id.layout_profile);
		
		gvPhotos = (NoScrollGridView) findViewById(R.id.gridview_photo);
		gvPhotos.setOnItemClickListener(this);
		// A transparent selector removes the grid's default press highlight.
		gvPhotos.setSelector(new ColorDrawable(Color.TRANSPARENT));
		photoAdapter = new PhotoAdapter(UserDetailActivity.this);
		gvPhotos.setAdapter(photoAdapter);
		
		lvProfile = (ListView) findViewById(R.id.lv_detail);
		profileAdapter = new ProfileAdapter(UserDetailActivity.this);
		lvProfile.setAdapter(profileAdapter);
	}
	
	/**
	 * Sets the visibility of the navigation bar background, the right-hand menu button, the single
	 * and double action bars, and sets friendAction. Both types with friend 2 show the
	 * send-message button. The complex type with samewifi 1 shows add-friend, hides everything
	 * when viewing oneself, and otherwise shows the two-button bar. The simple type with any
	 * friend value other than 2 changes nothing.
	 */
	private void initActionView(int samewifi, int friend) {
		if (uiType == UI_TYPE_SIMPLE) {
			if (friend == 2) {
				// 对方是你的好友
				viewNaviBarBg.setVisibility(View.VISIBLE);
				layoutNaviRight.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				layoutSingleAction.setVisibility(View.VISIBLE);
				layoutDoubleAction.setVisibility(View.INVISIBLE);
				viewBackground.setVisibility(View.VISIBLE);
				imgActionIcon.setImageResource(R.drawable.send_msg_icon);
				tvSingleTitle.setText("发消息");
				tvSingleTitle.setTextColor(0xffffffff );
				friendAction = SEND_MSG_ACTION;
			}
		} else if (uiType == UI_TYPE_COMPLEX) {
			if (friend == 2) {
				// 对方是你的好友
				viewNaviBarBg.setVisibility(View.VISIBLE);
				layoutNaviRight.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				layoutSingleAction.setVisibility(View.VISIBLE);
				layoutDoubleAction.setVisibility(View.INVISIBLE);
				viewBackground.setVisibility(View.VISIBLE);
				imgActionIcon.setImageResource(R.drawable.send_msg_icon);
				tvSingleTitle.setText("发消息");
				tvSingleTitle.setTextColor(0xffffffff );
				friendAction = SEND_MSG_ACTION;
			} else {
				if (samewifi == 1) {
					layoutSingleAction.setVisibility(View.VISIBLE);
					layoutDoubleAction.setVisibility(View.INVISIBLE);
					viewBackground.setVisibility(View.VISIBLE);
					imgActionIcon.setImageResource(R.drawable.add_friend_able);
					tvSingleTitle.setText("加好友");
					friendAction = ADD_FRIEND_ACTION;
				} else {
					// Viewing one's own profile also hides layoutNaviRight, so the block menu
					// cannot be opened on oneself.
					if (AppContext.getInstance().getMeetid() == Long.parseLong(userMeetid)) {
						// 查看的是自己的资料
						viewNaviBarBg.setVisibility(View.INVISIBLE);
						layoutNaviRight.setVisibility(View.INVISIBLE);
						viewLine.setVisibility(View.INVISIBLE);
						layoutSingleAction.setVisibility(View.INVISIBLE);
						layoutDoubleAction.setVisibility(View.INVISIBLE);
						viewBackground.setVisibility(View.GONE);
					} else {
						viewNaviBarBg.setVisibility(View.VISIBLE);
						layoutNaviRight.setVisibility(View.VISIBLE);
						viewLine.setVisibility(View.VISIBLE);
						layoutSingleAction.setVisibility(View.INVISIBLE);
						layoutDoubleAction.setVisibility(View.VISIBLE);
						viewBackground.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Life photo thumbnails use the default placeholder while loading, for an empty URI and on
	 * failure. They are cached in memory and on disk, decoded as RGB_565 (two bytes per pixel, no
	 * alpha), and drawn with corners rounded by 14dp and a 1-pixel margin.
	 */
	private void initLifePhotoDisplayImageOptions() {
		lifePhotoOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_lifephoto)
		.showImageForEmptyUri(R.drawable.default_lifephoto)
		.showImageOnFail(R.drawable.default_lifephoto)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.displayer(new RoundedBitmapDisplayer(Utils.dip2px(this, 14), 1))
		.build();
	}
	
	/**
	 * Uses the same cache and decode settings as the life-photo options, but with the wall
	 * placeholder and a plain displayer; each call builds a new options object.
	 */
	private DisplayImageOptions getWallDisplayImageOptions() {
		return new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_wall)
		.showImageForEmptyUri(R.drawable.default_wall)
		.showImageOnFail(R.drawable.default_wall)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
	}


	/**
	 * Builds full-size URLs for all life photos, without the suffix PhotoAdapter adds, and opens
	 * the pager at the tapped position; position indexes the same photos list the grid shows.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int length = photos.size();
		String[] modelUrls = new String[length];
		for (int i = 0; i < length; i++) {
			PhotoModel model = photos.get(i);
			modelUrls[i] = "http://image.appserver.example/lifephotos" + File.separator + model.getImg();
		}
		
		imageBrowser(modelUrls, position, ImageDetailFragment.SHOW_LIFE_PHOTO_IMAGE);
	}
	
	/**
	 * Starts ImagePagerActivity with the URL array, the start index and the image type; the
	 * four-argument overload below also puts the user's sex under "sex" for the avatar case.
	 */
	private void imageBrowser(String[] urls, int position, int showImageType) {
		Intent intent = new Intent(UserDetailActivity.this, ImagePagerActivity.class);
		// image urls as Strings[]
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_type", showImageType);
		startActivity(intent);
	}
	
	private void imageBrowser(String[] urls, int position, int showImageType, int sex) {
		Intent intent = new Intent(UserDetailActivity.this, ImagePagerActivity.class);
		// image urls as Strings[]
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_type", showImageType);
		intent.putExtra("sex", sex);
		startActivity(intent);
	}
	
	/**
	 * Acts only on RESULT_OK from the chat started with REQUEST_CODE. It reloads the cached user
	 * from the database so its updatetime is current, then fetches the profile again, creating the
	 * queue first in case this screen opened in direct-show mode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
			String updatetime = "0";
			// 根据meetid从数据库中读取本地缓存的用户资料
			localUserDetail = DBHelper.getInstance(this).getUser(Long.parseLong(userMeetid));
			if (localUserDetail != null) {
				updatetime = localUserDetail.getUpdatetime();
			}
			
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(this);
			}
			getUserDetail(userMeetid, updatetime);			// 请求网络获取联系人详情
		}
	}

	/**
	 * Stopping the queue halts its dispatchers when the screen is destroyed; if no request was
	 * ever sent the queue is null and is left alone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	/**
	 * Opens the menu behind the right-hand navigation button. For friends, the block state comes
	 * from FriendsCache when it holds the friend, else from AppContext's user status; for
	 * non-friends with samewifi 2 it comes from AppContext. Status 1 offers block and status 2
	 * offers unblock, each beside a complaint entry. Non-friends with samewifi 1 get a
	 * complaint-only sheet under COMPLAINT_TAG. Other friend/samewifi pairs open nothing, and a
	 * status other than 1 or 2 leaves menuItemTitle null and blockAction unchanged.
	 */
	private void blockOrUnblockUser() {
		if (friend == 2) {
			FriendsCache sharedFriendsCache = FriendsCache.getInstance();
			Friend friendItem = sharedFriendsCache.getFriend(userMeetid);
			if (friendItem != null) {	// 查看缓存中是否有，若有，以缓存的状态为准
				String menuItemTitle = null;
				if (friendItem.getStatus() == 1) {
					menuItemTitle = "屏蔽";
					blockAction = USER_ACTION_BLOCK_FRIEND;
					Log.d(TAG, "--->blockOrUnblockUser: 从好友缓存中取到的好友状态为" + friendItem.getStatus() + ", 将屏蔽该好友");
				} else if (friendItem.getStatus() == 2) {
					menuItemTitle = "取消屏蔽";
					blockAction = USER_ACTION_UNBLOCK_FRIEND;
					Log.d(TAG, "--->blockOrUnblockUser: 从好友缓存中取到的好友状态为" + friendItem.getStatus() + ", 将取消屏蔽该好友");
				}
				
				setTheme(R.style.ActionSheetStyleIOS7);
		        ActionSheet.createBuilder(this, getFragmentManager())
		        	.setTag(BLOCK_OR_UNBLOCK_TAG)
		            .setCancelButtonTitle("取消")
		            .setOtherButtonTitles(menuItemTitle, "投诉")
		            .setCancelableOnTouchOutside(true).setListener(UserDetailActivity.this).show();
			} else {
				String menuItemTitle = null;
				int userMeetStatus = AppContext.getInstance().getUserStatus(userMeetid);
				if (userMeetStatus == 1) {
					menuItemTitle = "屏蔽";
					blockAction = USER_ACTION_BLOCK_FRIEND;
				} else if (userMeetStatus == 2) {
					menuItemTitle = "取消屏蔽";
					blockAction = USER_ACTION_UNBLOCK_FRIEND;
				}
				
				setTheme(R.style.ActionSheetStyleIOS7);
		        ActionSheet.createBuilder(this, getFragmentManager())
		        	.setTag(BLOCK_OR_UNBLOCK_TAG)
		            .setCancelButtonTitle("取消")
		            .setOtherButtonTitles(menuItemTitle, "投诉")
		            .setCancelableOnTouchOutside(true).setListener(UserDetailActivity.this).show();
			}
			
		} else if (friend == 1 && samewifi == 2) {
			String menuItemTitle = null;
			int userMeetStatus = AppContext.getInstance().getUserStatus(userMeetid);
			if (userMeetStatus == 1) {
				menuItemTitle = "屏蔽";
				blockAction = USER_ACTION_BLOCK_FRIEND;
				Log.d(TAG, "--->blockOrUnblockUser: 从内存中取到的用户状态为" + userMeetStatus + ", 将屏蔽该用户");
			} else if (userMeetStatus == 2) {
				menuItemTitle = "取消屏蔽";
				blockAction = USER_ACTION_UNBLOCK_FRIEND;
				Log.d(TAG, "--->blockOrUnblockUser: 从内存中取到的用户状态为" + userMeetStatus + ", 将取消屏蔽该用户");
			}
			
			setTheme(R.style.ActionSheetStyleIOS7);
	        ActionSheet.createBuilder(this, getFragmentManager())
	        	.setTag(BLOCK_OR_UNBLOCK_TAG)
	            .setCancelButtonTitle("取消")
	            .setOtherButtonTitles(menuItemTitle, "投诉")
	            .setCancelableOnTouchOutside(true).setListener(UserDetailActivity.this).show();
		} else if (friend == 1 && samewifi == 1) {
			setTheme(R.style.ActionSheetStyleIOS7);
	        ActionSheet.createBuilder(this, getFragmentManager())
	        	.setTag(COMPLAINT_TAG)
	            .setCancelButtonTitle("取消")
	            .setOtherButtonTitles("投诉")
	            .setCancelableOnTouchOutside(true).setListener(UserDetailActivity.this).show();
		}
	}
	
	/**
	 * Dismissal and cancel need no handling; blockAction is just left for the next sheet to
	 * overwrite.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	/**
	 * Drives the chain of sheets. The block sheet leads to the block/unblock dialog or the
	 * complaint sheet. The complaint sheet stores its choice in blockAction and opens the
	 * five-reason detail sheet. The detail sheet sends the complaint or hands it off. index counts
	 * only the other buttons, so the complaint-only sheet can deliver index 0 alone.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		String actionSheetTag = actionSheet.getTag();
		if (actionSheetTag.equals(BLOCK_OR_UNBLOCK_TAG)) {
			if (index == 0) {					// 屏蔽或者取消屏蔽
				if (blockAction == USER_ACTION_BLOCK_FRIEND) {
					// The dialog follows blockAction as set when this sheet was built, so index 0
					// acts on the state named in the menu title.
					showBlockDialog();
				} else if (blockAction == USER_ACTION_UNBLOCK_FRIEND) {
					showUnBlockDialog();
				}
			} else if (index == 1) {	// 投诉用户
				// This sheet reuses COMPLAINT_TAG, so its taps land in the next branch.
				setTheme(R.style.ActionSheetStyleIOS7);
		        ActionSheet.createBuilder(this, getFragmentManager())
		        	.setTag(COMPLAINT_TAG)
		            .setCancelButtonTitle("取消")
		            .setTitle("投诉")
		            .setOtherButtonTitles("投诉", "投诉并屏蔽")
		            .setCancelableOnTouchOutside(true).setListener(UserDetailActivity.this).show();
			}
		} else if (actionSheetTag.equals(COMPLAINT_TAG)) {
			if (index == 0) {							// 投诉
				blockAction = USER_ACTION_COMPLAINT;
			} else if (index == 1) {					// 投诉并屏蔽
				blockAction = USER_ACTION_COMPLAINT_AND_BLOCK;
			}
			
			setTheme(R.style.ActionSheetStyleIOS7);
	        ActionSheet.createBuilder(this, getFragmentManager())
	        	.setTag(COMPLAINT_DETAIL_TAG)
	            .setCancelButtonTitle("取消")
	            .setTitle("投诉")
	            .setOtherButtonTitles("骚扰信息", "色情相关", "资料不当", "盗用他人资料", "垃圾广告")
	            .setCancelableOnTouchOutside(true).setListener(UserDetailActivity.this).show();
		} else if (actionSheetTag.equals(COMPLAINT_DETAIL_TAG)) {
			// The network is checked first, so nothing is stored or sent while offline.
			if (!AppSettings.isNetworkConnected()) {
				Toast.makeText(UserDetailActivity.this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
			} else {
				// Reasons run from 1 to 5 in the order of the detail sheet. For example, the third
				// entry gives index 2 and reason 3, which is submitted directly.
				complaintReason = index + 1;
				// Indexes 0, 1 and 4 (reasons 1, 2 and 5) open ComplaintActivity with blockAction,
				// the reason and the user id, adding "isfriend" only for friends. Indexes 2 and 3
				// skip that screen.
				if (index == 0 || index == 1 || index == 4) {
					// 跳转至投诉页面
					Intent intent = new Intent(this, ComplaintActivity.class);
					intent.putExtra("blockAction", blockAction);
					intent.putExtra("complaintReason", complaintReason);
					intent.putExtra("chatUserMeetid", Long.parseLong(userMeetid));
					if (friend == 2) {
						intent.putExtra("isfriend", true);
					}
					startActivity(intent);
				} else {										// 直接提交投诉
					if (blockAction == USER_ACTION_COMPLAINT) {			// 投诉用户
						complaintUser(Long.parseLong(userMeetid), complaintReason);
					} else if (blockAction == USER_ACTION_COMPLAINT_AND_BLOCK) {		// 投诉并屏蔽
						// For a friend, a block request follows the complaint unless the cached
						// friend's status is something other than 1. A non-friend with samewifi 2
						// is only marked as status 2 in AppContext. Any other pair sends the
						// complaint alone.
						complaintUser(Long.parseLong(userMeetid), complaintReason);
						
						if (friend == 2) {
							FriendsCache sharedFriendsCache = FriendsCache.getInstance();
							Friend friendItem = sharedFriendsCache.getFriend(userMeetid);
							if (friendItem != null) {		// 查看缓存中是否有，若有，以缓存的状态为准
								if (friendItem.getStatus() == 1) {
									IMTCmdCenter.blockOrUnblockFriendRequest(Long.parseLong(userMeetid), USER_ACTION_BLOCK_FRIEND, UserDetailActivity.this);
								}
							} else {
								IMTCmdCenter.blockOrUnblockFriendRequest(Long.parseLong(userMeetid), USER_ACTION_BLOCK_FRIEND, UserDetailActivity.this);
							}
						} else if (friend == 1 && samewifi == 2) {
							AppContext.getInstance().putUserStatus(userMeetid, 2);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Confirms a block. With no network only a toast appears. For a friend, a block request goes
	 * out and its result arrives in onResBlockOrUnBlockFriend. For a non-friend with samewifi 2,
	 * the block is only recorded in AppContext as status 2 and confirmed at once. Other cases do
	 * nothing after the dialog closes.
	 */
	private void showBlockDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("屏蔽以后，您将接收不到任何信息");
		builder.setTitle("您确定要屏蔽此人？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				if (!AppSettings.isNetworkConnected()) {
					Toast.makeText(UserDetailActivity.this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
				} else {
					if (friend == 2) {
						IMTCmdCenter.blockOrUnblockFriendRequest(Long.parseLong(userMeetid), USER_ACTION_BLOCK_FRIEND, UserDetailActivity.this);
					} else if (samewifi == 2) {
						AppContext.getInstance().putUserStatus(userMeetid, 2);
						Toast.makeText(UserDetailActivity.this, "屏蔽用户成功", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * Mirror of showBlockDialog: a friend is unblocked through a request, while a non-friend with
	 * samewifi 2 is set back to status 1 locally and confirmed at once.
	 */
	private void showUnBlockDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("取消屏蔽以后，您可以接收到任何信息");
		builder.setTitle("您确定要取消屏蔽此人？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				if (!AppSettings.isNetworkConnected()) {
					Toast.makeText(UserDetailActivity.this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
				} else {
					if (friend == 2) {
						IMTCmdCenter.blockOrUnblockFriendRequest(Long.parseLong(userMeetid), USER_ACTION_UNBLOCK_FRIEND, UserDetailActivity.this);
					} else if (samewifi == 2) {
						AppContext.getInstance().putUserStatus(userMeetid, 1);
						Toast.makeText(UserDetailActivity.this, "取消屏蔽用户成功", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}

	/**
	 * Posts a complaint with the reporter's id, utk and cid, the reported id, the reason, and a
	 * JSON array under refcontent. The success toast is chosen from blockAction when the response
	 * arrives, not when the request is built. Any retcode other than
	 * IMT_REQ_TRANSACTION_RET_OK_1012, or a Volley error, shows a failure toast.
	 */
	private void complaintUser(long friendid, int complaintReason) {
		String url = "https://a.appserver.example/v1" + File.separator + "complaint";
		AppContext appContext = AppContext.getInstance();
		DBHelper dbHelper = DBHelper.getInstance(UserDetailActivity.this);
		// Both ids are passed as decimal strings to look up the stored messages of this pair.
		List<UserMessage> recentMessages = dbHelper.getLastTwentyMessages(appContext.getMeetid() + "", friendid + "");
		List<ComplaintMessage> messages = new ArrayList<ComplaintMessage>();
		// Each stored message becomes a ComplaintMessage holding only its type and text; if the
		// lookup returns an empty list, refcontent is the JSON "[]".
		for (UserMessage msg : recentMessages) {
			ComplaintMessage message = new ComplaintMessage();
			message.setMsgtype(msg.getMessagetype());
			message.setMsgcontent(msg.getMessage());
			
			messages.add(message);
		}
		Gson gson = new Gson();
		String complaintMessages = gson.toJson(messages);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("applyuserid", appContext.getMeetid() + "");
		params.put("utk", appContext.getUtk());
		params.put("cid", appContext.getCid());
		params.put("complaintuserid", friendid + "");
		params.put("reason", complaintReason + "");
		params.put("refcontent", complaintMessages);
		
		
		Log.d(TAG, "--->complaintUser: 投诉用户 params=" + params);
		
		GsonRequest<ResponseModel> gsonReq = new GsonRequest<ResponseModel>(Method.POST, url, params,
				ResponseModel.class, new Response.Listener<ResponseModel>() {
					@Override
					public void onResponse(ResponseModel response) {
						int retcode = response.getRetcode();
						if (retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
							if (blockAction == USER_ACTION_COMPLAINT) {			// 投诉用户
								Toast.makeText(UserDetailActivity.this, "您成功投诉该用户，Meet会尽快处理", Toast.LENGTH_SHORT).show();
							} else if (blockAction == USER_ACTION_COMPLAINT_AND_BLOCK) {		// 投诉并屏蔽
								Toast.makeText(UserDetailActivity.this, "您成功投诉该用户，Meet会尽快处理，并已屏蔽TA的消息", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(UserDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "--->投诉用户失败：error=" + error.getMessage(), error);
						Toast.makeText(UserDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
				}
		);
		
		// 直接展示资料时未创建请求队列
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		mQueue.add(gsonReq);
	}
	
	
	/**
	 * Posts the viewer's id, utk and cid, the viewed id and updateTime. On any response, samewifi
	 * and friend are taken from it and the action view is rebuilt before retcode is checked.
	 * IMT_REQ_TRANSACTION_RET_OK_1012 renders the profile, refreshes a cached friend and saves
	 * everything. 1013 shows the cached User if there is one. 1014 shows a toast that the user
	 * does not exist or was deleted.
	 */
	private void getUserDetail(final String userMeetid, String updateTime) {
		String url = "https://a.appserver.example/v1" + File.separator + "profile";
		AppContext appContext = AppContext.getInstance();
		long myMeetid = appContext.getMeetid();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mid", myMeetid + "");
		params.put("utk", appContext.getUtk());
		params.put("cid", appContext.getCid());
		params.put("uid", userMeetid);
		params.put("t", "1");
		params.put("update", updateTime);
		
		Log.d(TAG, "--->getUserDetail: 获取用户详情, params=" + params.toString());
		
		GsonRequest<UserDetailResModel> gsonReq = new GsonRequest<UserDetailResModel>(Method.POST, url, params,
				UserDetailResModel.class, new Response.Listener<UserDetailResModel>() {
					@Override
					public void onResponse(UserDetailResModel response) {
						int retcode = response.getRetcode();
						samewifi = response.getSamewifi();
						friend = response.getFriend();
						
						initActionView(samewifi, friend);
						Log.d(TAG, "--->获取用户明细返回: retcode=" + retcode + ", samewifi=" + samewifi + ", friend=" + friend);
						if (retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
							UserDetailModel userDetail = response.getProfile();
							parseUserDetail(userDetail);
							
							// 更新好友资料
							FriendsCache sharedFriendsCache = FriendsCache.getInstance();
							// The friend is looked up by the id in the response, and only an entry
							// already in the cache is updated, saved and followed by raising
							// setNeedRefreshFriendList.
							Friend friendItem = sharedFriendsCache.getFriend(userDetail.getMeetid());
							if (friendItem != null) {	// 缓存中存在该好友，则同步更新其资料
								friendItem.setFriendname(userDetail.getUsername());
								friendItem.setFriendsex(userDetail.getSex());
								friendItem.setFriendage(userDetail.getAge());
								friendItem.setConstellation(userDetail.getConstellation());
								friendItem.setFriendsignature(userDetail.getSignature());
								
								// Long.parseLong throws if the response's updatetime is not
								// numeric, and the rest of this handler would then not run.
								friendItem.setUpdatetime(Long.parseLong(userDetail.getUpdatetime()));
								
								DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
								dbHelper.saveFriend(friendItem);
								
								AppContext.getInstance().setNeedRefreshFriendList(true);
							}
							
							// Saves the same profile, so a later visit sends its updatetime and
							// can fall back to it.
							updateUserDetail(response.getProfile());
						} else if (retcode == 1013) {
							if (localUserDetail != null) {
								parseUserDetail(localUserDetail);
							}
						} else if (retcode == 1014) {
							Toast.makeText(UserDetailActivity.this, "对应的用户不存在或状态已删除", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "--->获取用户明细失败：" + error.getMessage(), error);
						Toast.makeText(UserDetailActivity.this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
						// On failure, friend can only be raised to 2 from the cache, never
						// lowered, so a cached friend still gets the send-message button.
						if (FriendsCache.getInstance().getFriend(userMeetid) != null) {	// 取不到服务器的结果，以好友缓存为准
							friend = 2;
						}
						initActionView(samewifi, friend);
						if (localUserDetail != null) {
							parseUserDetail(localUserDetail);
						}
					}
				});
		
		// Both callers create mQueue just before calling, so it is not null here.
		mQueue.add(gsonReq);
	}
	
	/**
	 * Fills the header and both lists from a server model. The wall and avatar URLs are built from
	 * userMeetid, not the model's id, plus AppContext's timestamp; the wall URL also gets a size
	 * suffix from ImageUtils. Sex equal to IMT_SEX_BOY_1 picks the male icon and avatar options,
	 * and any other value picks the female ones. Profile rows always start with the id row,
	 * followed by signature, hobby, job and hometown, each only when present.
	 */
	private void parseUserDetail(UserDetailModel userDetail) {
		// 1、获取背景墙信息
				long timestamp = AppContext.getInstance().getTimestamp();
				String wallsize = ImageUtils.calculateBackWallSize(UserDetailActivity.this);
				String url = new StringBuilder("http://image.appserver.example/wall")
												.append(File.separator).append("meet").append(userMeetid).append(".jpg").append(wallsize).append("?").append(timestamp).toString();
				
				imageLoader.displayImage(url, imgBackWall, getWallDisplayImageOptions());
				
				// 2、加载头像
				url = new StringBuilder("http://image.appserver.example/avatar")
									.append(File.separator).append(userMeetid).append(".jpg!m120x120.jpg?")
									.append(timestamp).toString();
				if (userDetail.getSex() == IMTMeetSexParam.IMT_SEX_BOY_1) {
					imgSex.setImageResource(R.drawable.man_sex);
					imageLoader.displayImage(url, imgAvatar, manOptions);
				} else {
					imgSex.setImageResource(R.drawable.woman_sex);
					imageLoader.displayImage(url, imgAvatar, womanOptions);
				}
				
				// 3、解析用户详细资料数据 
				userNickname = userDetail.getUsername();
				tvNickname.setText(userNickname);
				
				tvAge.setText(userDetail.getAge() + "");
				
				tvConstellation.setText(Utils.getConstellation(userDetail.getConstellation()));
				
				// 4、解析个人资料数据，并加载名片资料
				profiles.clear();
				ProfileItem profileItem = new ProfileItem();
				profileItem.icon = R.drawable.default_avatar;
				profileItem.title = "Meet号";
				profileItem.content = userDetail.getMeetid() + "";
				profiles.add(profileItem);
				
				// 4.1、个性签名
				String signature = userDetail.getSignature();
				if (signature != null && signature.length() > 0) {
					profileItem = new ProfileItem();
					profileItem.icon = R.drawable.signature_icon;
					profileItem.title = "个性签名";
					profileItem.content = signature;
					profiles.add(profileItem);
				}
				
				// 4.2、爱好
				String hobby = userDetail.getHobby();
				if (hobby != null && hobby.length() > 0) {
					profileItem = new ProfileItem();
					profileItem.icon = R.drawable.interest_icon;
					profileItem.title = "爱好";
					profileItem.content = hobby;
					profiles.add(profileItem);
				}
				
				// 4.3、职业
				int industryId = userDetail.getIndustry();
				// Job row cases: industry 3 with position "Designer" gives entry [2] of
				// Constants.industries, a newline, then "Designer". Industry 3 alone gives just
				// that entry. Industry 0 with a position gives just the position. Neither gives no
				// row. A positive industryId indexes the array at industryId - 1.
				String position = userDetail.getPosition();
				if (industryId > 0 && position != null && position.length() > 0) {
					String industry = Constants.industries[industryId - 1];
					profileItem = new ProfileItem();
					profileItem.icon = R.drawable.job_icon;
					profileItem.title = "职业";
					profileItem.content = industry + "\n" + position;
					profiles.add(profileItem);
				} else if (industryId > 0) {
					profileItem = new ProfileItem();
					profileItem.icon = R.drawable.job_icon;
					profileItem.title = "职业";
					profileItem.content = Constants.industries[industryId - 1];
					profiles.add(profileItem);
				} else if (position != null && position.length() > 0) {
					profileItem = new ProfileItem();
					profileItem.icon = R.drawable.job_icon;
					profileItem.title = "职业";
					profileItem.content = position;
					profiles.add(profileItem);
				}
				
				// 4.4、家乡
				String homeprovince = userDetail.getHomeprovince();
				// Province and city must both be non-empty and are joined with no separator, so
				// "A" and "B" show as "AB".
				String hometown = userDetail.getHomecity();
				if (homeprovince != null && homeprovince.length() > 0 && hometown != null && hometown.length() > 0) {
					profileItem = new ProfileItem();
					profileItem.icon = R.drawable.home_icon;
					profileItem.title = "家乡";
					profileItem.content = homeprovince + hometown;
					profiles.add(profileItem);
				}

				// 5、生活照片
				photos.clear();
				// The list is cleared first, so photos from an earlier render never remain, and
				// the grid is hidden when the model has none.
				if (userDetail.getPhotos() != null && userDetail.getPhotos().size() > 0) {
					photos.addAll(userDetail.getPhotos());
				}
				if (photos.size() == 0) {
					gvPhotos.setVisibility(View.GONE);
				} else {
					gvPhotos.setVisibility(View.VISIBLE);
				}
				
				// 6、更新UI
				photoAdapter.notifyDataSetChanged();
				profileAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Renders the cached database User the same way, except that hometown comes from the hometown
	 * getters and life photos are loaded from the database by meetid. When the database has no
	 * photos, the grid is hidden but the photos list is left as it was.
	 */
	private void parseUserDetail(User userDetail) {
		// 1、获取背景墙信息
		long timestamp = AppContext.getInstance().getTimestamp();
		String wallsize = ImageUtils.calculateBackWallSize(UserDetailActivity.this);
		String url = new StringBuilder("http://image.appserver.example/wall")
										.append(File.separator).append("meet").append(userMeetid).append(".jpg").append(wallsize).append("?").append(timestamp).toString();
		
		imageLoader.displayImage(url, imgBackWall, getWallDisplayImageOptions());
		
		// 2、加载头像
		url = new StringBuilder("http://image.appserver.example/avatar")
							.append(File.separator).append(userMeetid).append(".jpg!m120x120.jpg?")
							.append(timestamp).toString();
		if (userDetail.getSex() == IMTMeetSexParam.IMT_SEX_BOY_1) {
			imgSex.setImageResource(R.drawable.man_sex);
			imageLoader.displayImage(url, imgAvatar, manOptions);
		} else {
			imgSex.setImageResource(R.drawable.woman_sex);
			imageLoader.displayImage(url, imgAvatar, womanOptions);
		}
		
		// 3、解析用户详细资料数据 
		userNickname = userDetail.getUsername();
		tvNickname.setText(userNickname);
		
		tvAge.setText(userDetail.getAge() + "");
		
		tvConstellation.setText(Utils.getConstellation(userDetail.getConstellation()));
		
		// 4、解析个人资料数据，并加载名片资料
		profiles.clear();
		ProfileItem profileItem = new ProfileItem();
		profileItem.icon = R.drawable.default_avatar;
		profileItem.title = "Meet号";
		profileItem.content = userDetail.getMeetid() + "";
		profiles.add(profileItem);
		
		// 4.1、个性签名
		String signature = userDetail.getSignature();
		if (signature != null && signature.length() > 0) {
			profileItem = new ProfileItem();
			profileItem.icon = R.drawable.signature_icon;
			profileItem.title = "个性签名";
			profileItem.content = signature;
			profiles.add(profileItem);
		}
		
		// 4.2、爱好
		String hobby = userDetail.getHobby();
		if (hobby != null && hobby.length() > 0) {
			profileItem = new ProfileItem();
			profileItem.icon = R.drawable.interest_icon;
			profileItem.title = "爱好";
			profileItem.content = hobby;
			profiles.add(profileItem);
		}
		
		// 4.3、职业
		int industryId = userDetail.getIndustry();
		String position = userDetail.getPosition();
		if (industryId > 0 && position != null && position.length() > 0) {
			String industry = Constants.industries[industryId - 1];
			profileItem = new ProfileItem();
			profileItem.icon = R.drawable.job_icon;
			profileItem.title = "职业";
			profileItem.content = industry + "\n" + position;
			profiles.add(profileItem);
		} else if (industryId > 0) {
			profileItem = new ProfileItem();
			profileItem.icon = R.drawable.job_icon;
			profileItem.title = "职业";
			profileItem.content = Constants.industries[industryId - 1];
			profiles.add(profileItem);
		} else if (position != null && position.length() > 0) {
			profileItem = new ProfileItem();
			profileItem.icon = R.drawable.job_icon;
			profileItem.title = "职业";
			profileItem.content = position;
			profiles.add(profileItem);
		}
		
		// 4.4、家乡
		String homeprovince = userDetail.getHometownprovince();
		String hometown = userDetail.getHometowncity();
		if (homeprovince != null && homeprovince.length() > 0 && hometown != null && hometown.length() > 0) {
			profileItem = new ProfileItem();
			profileItem.icon = R.drawable.home_icon;
			profileItem.title = "家乡";
			profileItem.content = homeprovince + hometown;
			profiles.add(profileItem);
		}

		// 5、生活照片
		DBHelper dbHelper = DBHelper.getInstance(this);
		// Each stored UserLifePhoto becomes a PhotoModel carrying only the image name, which is
		// all that the URLs in PhotoAdapter and onItemClick use.
		List<UserLifePhoto> localPhotos = dbHelper.getUserLifePhotos(userDetail.getMeetid());
		if (localPhotos != null && localPhotos.size() > 0) {
			photos.clear();
			PhotoModel model;
			for (UserLifePhoto photoItem : localPhotos) {
				model = new PhotoModel();
				model.setImg(photoItem.getImagename());
				
				photos.add(model);
			}
			
			gvPhotos.setVisibility(View.VISIBLE);
		} else {
			gvPhotos.setVisibility(View.GONE);
		}
		
		// 6、更新UI
		photoAdapter.notifyDataSetChanged();
		profileAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies the server profile into localUserDetail, creating a User if none was cached, and
	 * saves it. It then replaces the stored life photos: every row for the meetid is deleted first
	 * and the new list, possibly empty, is saved, so photos removed on the server vanish locally
	 * too. The local photos variable shadows the field, so the grid's list is untouched.
	 */
	private void updateUserDetail(UserDetailModel userDetail) {
		// Long.parseLong throws if the model's meetid is not numeric, before anything is written.
		long meetid = Long.parseLong(userDetail.getMeetid());
		if (localUserDetail == null) {
			localUserDetail = new User();
		}
		localUserDetail.setMeetid(meetid);
		localUserDetail.setUsername(userDetail.getUsername());
		localUserDetail.setMobile(userDetail.getMb());
		localUserDetail.setSex(userDetail.getSex());
		localUserDetail.setBirthday(userDetail.getBirthday());
		localUserDetail.setAge(userDetail.getAge());
		localUserDetail.setConstellation(userDetail.getConstellation());
		localUserDetail.setSignature(userDetail.getSignature());
		localUserDetail.setIndustry(userDetail.getIndustry());
		localUserDetail.setPosition(userDetail.getPosition());
		localUserDetail.setHobby(userDetail.getHobby());
		localUserDetail.setHometownprovince(userDetail.getHomeprovince());
		localUserDetail.setHometowncity(userDetail.getHomecity());
		localUserDetail.setUpdatetime(userDetail.getUpdatetime());
		Log.d(TAG, "--->updateUserDetail: username=" + userDetail.getUsername() + ", updatetime=" + userDetail.getUpdatetime());
		DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
		dbHelper.saveUser(localUserDetail);
		
		// 处理用户的生活照
		dbHelper.deleteUserLifePhotos(meetid);
		List<UserLifePhoto> userLifePhotos = new ArrayList<UserLifePhoto>();
		List<PhotoModel> photos = userDetail.getPhotos();
		if (photos != null && photos.size() > 0) {
			UserLifePhoto photoItem;
			for (PhotoModel model : photos) {
				photoItem = new UserLifePhoto();
				photoItem.setMeetid(meetid);
				photoItem.setImagename(model.getImg());
				photoItem.setPhotoid(model.getPhotoid());
				
				userLifePhotos.add(photoItem);
			}
		}
		dbHelper.saveUserLifePhotos(userLifePhotos);
	}
	
	/**
	 * Forwards the result code as arg1 of an ADD_FRIEND_ACTION message, so the button changes
	 * happen in the Handler on the UI thread.
	 */
	@Override
	public void onResAddFriend(Integer retcode) {
		super.onResAddFriend(retcode);
		Message message = new Message();
		message.what = ADD_FRIEND_ACTION;
		message.arg1 = retcode;
		handler.sendMessage(message);
	}
	
	/**
	 * A code of 0 means no network and changes nothing. Otherwise the status before the request
	 * picks the texts and the new status: 1 becomes 2 with block texts, and 2 becomes 1 with
	 * unblock texts. A friend in FriendsCache is updated there and in the database; anyone else
	 * only in AppContext's user status. Both updates happen only on
	 * IMT_REQ_TRANSACTION_RET_OK_1012, and the chosen text is posted to the Handler either way.
	 */
	@Override
	public void onResBlockOrUnBlockFriend(Integer retcode) {
		super.onResBlockOrUnBlockFriend(retcode);
		Log.d(TAG, "--->onResBlockOrUnBlockFriend: retcode=" + retcode);
		if (retcode.intValue() == 0) {
			Toast.makeText(this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
		} else {
			FriendsCache sharedFriendsCache = FriendsCache.getInstance();
			Friend friendItem = sharedFriendsCache.getFriend("" + userMeetid);
			if (friendItem != null) {	// 以好友缓存中的状态为准
				String successTitle = null;
				String errorTitle = null;
				// The default of 1 stays only when the cached status is neither 1 nor 2.
				int showStatus = 1;
				if (friendItem.getStatus() == 1) {
					showStatus = 2;
					successTitle = "屏蔽用户成功";
					errorTitle = "屏蔽用户失败";
				} else if (friendItem.getStatus() == 2) {
					showStatus = 1;
					successTitle = "取消屏蔽用户成功";
					errorTitle = "取消屏蔽用户失败";
				}
				
				Message message = new Message();
				message.what = BLOCK_OR_UNBLOCK_ACTION;
				if (retcode.intValue() == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
					friendItem.setStatus(showStatus);
					DBHelper dbHelper = DBHelper.getInstance(this);
					dbHelper.updateFriend(friendItem);
					message.obj = successTitle;
				} else {
					message.obj = errorTitle;
				}
				handler.sendMessage(message);
			} else {
				String successTitle = null;
				String errorTitle = null;
				int userMeetStatus = AppContext.getInstance().getUserStatus(userMeetid);
				if (userMeetStatus == 1) {
					userMeetStatus = 2;
					successTitle = "屏蔽用户成功";
					errorTitle = "屏蔽用户失败";
				} else if (userMeetStatus == 2) {
					userMeetStatus = 1;
					successTitle = "取消屏蔽用户成功";
					errorTitle = "取消屏蔽用户失败";
				}
				
				Message message = new Message();
				message.what = BLOCK_OR_UNBLOCK_ACTION;
				if (retcode.intValue() == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
					AppContext.getInstance().putUserStatus(userMeetid, userMeetStatus);
					message.obj = successTitle;
				} else {
					message.obj = errorTitle;
				}
				handler.sendMessage(message);
			}
		}
	}
	
	/**
	 * One row of the profile list: a drawable id for the icon, a title and the text shown under
	 * it.
	 */
	public class ProfileItem {
		int icon;
		String title;
		String content;
	}
	
	/**
	 * Shows the outer profiles list, so its count follows parseUserDetail; getItem returns the
	 * position rather than the item.
	 */
	public class ProfileAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		
		public ProfileAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return profiles.size();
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
			ViewHolder viewHolder;
			// Rows are inflated once and their child views kept in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_detail_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			ProfileItem profileItem = profiles.get(position);
			// The icon is set as the view's background, not as its image source.
			viewHolder.imgIcon.setBackgroundResource(profileItem.icon);
			viewHolder.tvTitle.setText(profileItem.title);
			viewHolder.tvContent.setText(profileItem.content);
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView imgIcon;
			TextView tvTitle;
			TextView tvContent;
		}
	}
	
	
	/**
	 * Shows the outer photos list as fixed-size square thumbnails in the grid. The layout's delete
	 * badge is hidden on every bind, because this screen only views photos.
	 */
	public class PhotoAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		
		private int photoWidth;
		
		
		public PhotoAdapter(Context context) {
			this.mContext = context;
			this.inflater = LayoutInflater.from(context);
			
			// 77dp is converted to pixels once, and every cell gets a square of that size.
			photoWidth = Utils.dip2px(context, 77);
		}

		@Override
		public int getCount() {
			return photos.size();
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.photo_item_2, null);
				
				holder = new ViewHolder();
				holder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
				holder.imgDelete = (ImageView) convertView.findViewById(R.id.img_delete);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The badge gets the position as its tag and no listener, and is hidden below, so
			// tapping a cell only reaches the grid's onItemClick.
			holder.imgDelete.setTag(position);
			holder.imgDelete.setOnClickListener(null);
			
			holder.imgPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(photoWidth, photoWidth);
			holder.imgPhoto.setLayoutParams(layoutParams);
			
			PhotoModel photo = photos.get(position);
			// The thumbnail URL adds the "!m120x120.jpg" suffix, the same one the avatar URL uses;
			// onItemClick builds the same base without it.
			String imageUrl = "http://image.appserver.example/lifephotos" + File.separator + photo.getImg() + "!m120x120.jpg";
			imageLoader.displayImage(imageUrl, holder.imgPhoto, lifePhotoOptions);
			
			holder.imgDelete.setVisibility(View.INVISIBLE);
			
			return convertView;
		}
		
		private class ViewHolder {
			ImageView imgPhoto;
			ImageView imgDelete;
		}

	}


}
