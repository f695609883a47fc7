/*
 * Runs one chat screen whose behaviour depends on the chatType extra: a local feedback thread, a
 * temporary chat, a Wi‑Fi group chat or a friend chat. onResume reloads stored messages from
 * DBHelper into mDataArrays, and ChatMsgViewAdapter draws that list. An outgoing group or friend
 * message is saved locally with status 1 and given a per-type tag. It is then sent through
 * IMTCmdCenter, and the matching onRes... callback uses the tag to write the final status to the
 * database. Callbacks pass their UI work through the handler built in onCreate. The frm, mrf and
 * sw values returned by checkIsFriend decide which hint is shown, whether input is enabled,
 * whether a friend message is only stored locally, and which block or complaint menus appear.
 */
package com.vellenia.immeet.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.adapter.ChatItemLongClickListener;
import com.vellenia.immeet.adapter.ChatMsgViewAdapter;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.Constants;
import com.vellenia.immeet.common.StringUtils;
import com.vellenia.immeet.core.IMTCmdCenter;
import com.vellenia.immeet.db.DBHelper;
import com.vellenia.immeet.db.FriendsCache;
import com.vellenia.immeet.mode.ChatMsgEntity;
import com.vellenia.immeet.mode.CheckIsFriendRspModel;
import com.vellenia.immeet.mode.ComplaintMessage;
import com.vellenia.immeet.mode.ReceiveFriendMsgResModel;
import com.vellenia.immeet.mode.ReceiveWifiQunMsgResModel;
import com.vellenia.immeet.mode.ResponseModel;
import com.vellenia.immeet.mode.SendFriendMsgReqModel;
import com.vellenia.immeet.mode.SendFriendMsgResModel;
import com.vellenia.immeet.mode.SendWifiQunMsgReqModel;
import com.vellenia.immeet.mode.SendWifiQunMsgRspModel;
import com.vellenia.immeet.mode.UnreadMsgesRepModel;
import com.vellenia.immeet.mode.UserDetailModel;
import com.vellenia.immeet.mode.UserEnterOrExitWifiQunResModel;
import com.vellenia.immeet.mode.WifiQunData;
import com.vellenia.immeet.params.IMTCheckFriendLinkResultParam;
import com.vellenia.immeet.params.IMTMeetSexParam;
import com.vellenia.immeet.params.IMTMeetWiFiQunTypeParam;
import com.vellenia.immeet.params.IMTMessageTypeParam;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;
import com.vellenia.immeet.view.ActionSheet;

import de.greenrobot.meetdao.Chat;
import de.greenrobot.meetdao.Friend;
import de.greenrobot.meetdao.MeetMessage;
import de.greenrobot.meetdao.UserMessage;
import de.greenrobot.meetdao.WifiQunMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 聊天窗口
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener, AdapterView.OnItemClickListener, TextWatcher, ChatItemLongClickListener {
	/**
	 * Tags that let onOtherButtonClick tell which ActionSheet reported a click; the sheets chain
	 * from block-or-unblock to complaint to complaint detail.
	 */
	private static final String COMPLAINT_AND_BLOCK_TAG = "complaint_and_block_tag"; 
	private static final String COMPLAINT_DETAIL_TAG = "complaint_detail_tag";
	private static final String COMPLAINT_TAG = "complaint_tag";
	private static final String BLOCK_OR_UNBLOCK_TAG = "block_or_unblock_tag";
	/**
	 * Values kept in userAction. The block and unblock values are passed unchanged to
	 * IMTCmdCenter.blockOrUnblockFriendRequest, and every value is forwarded to ComplaintActivity
	 * as the "blockAction" extra.
	 */
	private static final int USER_ACTION_UNBLOCK_FRIEND = 1;
	public static final int USER_ACTION_BLOCK_FRIEND = 2;
	public static final int USER_ACTION_COMPLAINT = 3;
	public static final int USER_ACTION_COMPLAINT_AND_BLOCK = 4;
	
	//不同的消息类型
	public static final int SYSTEM_CHAT_TYPE = 17;
	/**
	 * Temporary chat shares the title, delete and partner-left-group handling with friend chat,
	 * but it has no branch of its own in onResume or sendMessage.
	 */
	public static final int TEMP_CHAT_TYPE = 18; 
	public static final int WIFI_QUN_CHAT_TYPE = 19; 
	public static final int FRIEND_CHAT_TYPE = 20;
	
	//接收好友和群消息的消息代码
	private static final int SEND_FRIEND_MESSAGE = 1;
	/**
	 * Values of Message.what for the handler created in onCreate. The onRes... callbacks post
	 * these instead of touching views, so list and toast updates run on the thread that created
	 * the handler.
	 */
	private static final int SEND_WIFI_QUN_MESSAGE = 2;
	private static final int BLOCK_OR_UNBLOCK = 3;
	private static final int GET_UNREAD_MESSAGES = 4;
	private static final int ADD_FRIEND_ACTION = 5;
	private static final int RECEIVE_FRIEND_MESSAGE = 6;
	private static final int RECEIVE_WIFI_QUN_MESSAGE = 7;
	private static final int SHOW_TEMP_CHAT_HINT = 8;
	private static final int SHOW_ADD_FRIEND_HINT = 9;

	private LinearLayout voice_rcd_hint_tooshort;
	private LinearLayout voice_rcd_hint_loading;
	private LinearLayout voice_rcd_hint_rcding;
	private ListView mListView;
	private ImageView mImgSend;
	private EditText editContent;
	
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Backing list for the adapter. Every change is followed by notifyDataSetChanged, and
	 * positions from long-click and menu callbacks index straight into it.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();

	private boolean isShosrt = false;
	
	private LinearLayout del_re;
	private ImageView chatting_mode_btn;
	private View rcChat_popup;
	private ImageView volume;
	private ImageView img1;
	private ImageView sc_img1;
	private TextView mBtnRcd;
	private boolean btn_vocie = false;
	private int flag = 1;
	private Handler mHandler = new Handler();
	private String voiceName;
	private long startVoiceT, endVoiceT;
	
	
	// view
	private TextView mTvTitle;
	private ImageView mImgTitle;
	private Button mBtnBack;
	private ImageView imgAction;
	private ImageView imgAvatar;
	private TextView tvHint;
	private RelativeLayout layoutHint;
	
	/**
	 * Chat partner details read from the launching intent; chatUserMeetid is 0 when the extra is
	 * missing.
	 */
	public int chatType;
	public long chatUserMeetid;
	public String chatUsername;
	public int chatUsersex;
	
	/**
	 * Subtracted once from the app-wide unread total in onResume and then reset to 0, so later
	 * resumes do not subtract it again.
	 */
	private int unReadFriendMsgCnt;
	/**
	 * Server-side latest message id from the intent. onResume compares it with localMaxMsgid to
	 * decide whether offline messages must be fetched, and onResGetUnreadMessages lowers it back
	 * to localMaxMsgid.
	 */
	private long lastmsgid;//最新消息的id
	
	private long myMeetid;
	private String myUsername;
	private int mySex;
	
	private RequestQueue mQueue;
	
	private String wifiQunName;
	private long qunid;
	/**
	 * Text of the message being sent; set in the group and friend branches of sendMessage before
	 * the request is built.
	 */
	private String sendingMessage;//正在发送的消息内容
	private int messageStatus = 2;//消息发送状态
	/**
	 * Most recent friend entity created or updated here: an outgoing message, an incoming message,
	 * the last entity of an unread batch, or the entity matched by a send reply. onPause copies it
	 * into the chat summary row.
	 */
	private ChatMsgEntity friendMsgEntity;
	private ChatMsgEntity wifiQunMsgEntity;
	
	/**
	 * Tag-to-entity maps for messages still waiting for a send reply. A reply updates the mapped
	 * entity in place, and because that same object sits in mDataArrays, a redraw shows the new
	 * status.
	 */
	private Map<Integer, ChatMsgEntity> friendMsgMap = new HashMap<Integer, ChatMsgEntity>();
	private Map<Integer, ChatMsgEntity> wifiQunMsgMap = new HashMap<Integer, ChatMsgEntity>();
	
	/**
	 * Pending tags in push order. A new tag is the top plus 1, or 1 when the stack is empty, so
	 * the stack always rises from bottom to top. For example, with 1, 2, 3 pending and the reply
	 * for 3 handled, the next tag is 3 again; that is safe because 3 is no longer pending.
	 */
	private Stack<Integer> friendMsgTags = new Stack<Integer>();
	private Stack<Integer> wifiQunMsgTags = new Stack<Integer>();
	
	private ChatReceiver receiver;
	private int userAction;
	private int complaintReason;
	/**
	 * Largest friend message id stored locally, as reported by getLastReceiveFriendMsgid. It stays
	 * 0 when the database returns no message list.
	 */
	private long localMaxMsgid;//本地数据库端保存的好友消息的最大的消息id
	private long INVALID_VALUE = -1L; 
	/**
	 * Stays at INVALID_VALUE until an incoming friend message or a delete sets it; onPause stores
	 * 0 in its place.
	 */
	private long lastReceivedMsgid = INVALID_VALUE;//保存从服务器端收到的消息的最大id
	/**
	 * Set by onChatItemLongClick and read by onItemClick, because the menu's own position argument
	 * refers to the menu row, not the chat row.
	 */
	private int curPosition;//当前操作的消息对应的位置
	/**
	 * Height of layoutHint measured when a hint is shown; showAnimation and BackRunnable use it as
	 * the slide distance.
	 */
	private int hintHeight;//提示控件的高度
	
	/**
	 * Link values from the last check response. They start at 0, so the first response with any
	 * non-zero value triggers the hint logic in checkIsFriend.
	 */
	private int frm;
	private int mrf;
	private int sw;
	
	/**
	 * Long-press menu dialog; onItemClick dismisses it and sets it to null before acting.
	 */
	private AlertDialog dialog;
	/**
	 * Titles shown in the long-press menu. onItemClick dispatches on the title text, so the two
	 * menu layouts may order their entries differently.
	 */
	private List<String> popMenuTitles;//用户删除或者重发好友消息或者群聊消息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_layout);
		// The keyboard stays hidden on entry; the global layout listener in initView handles
		// scrolling once the user opens it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Assumes the app context already holds a logged-in user's details; a null detail object
		// would fail here.
		AppContext appContext = AppContext.getInstance();
		UserDetailModel userDetail = appContext.getUserDetail();
		myMeetid = appContext.getMeetid();
		myUsername = userDetail.getUsername();
		mySex = userDetail.getSex();
		
		// This queue belongs to the activity. onDestroy stops it, and every Volley request in this
		// class is added to it.
		mQueue = Volley.newRequestQueue(this);
		
		Intent intent = getIntent();
		// A missing chatType defaults to friend chat; a missing partner id, sex, unread count or
		// last id defaults to 0.
		chatType = intent.getIntExtra("chatType", FRIEND_CHAT_TYPE);
		chatUserMeetid = intent.getLongExtra("chatUserMeetid", 0);
		chatUsername = intent.getStringExtra("chatUsername");
		chatUsersex = intent.getIntExtra("chatUsersex", 0); 
		unReadFriendMsgCnt = intent.getIntExtra("unReadFriendMsgCnt", 0);
		lastmsgid = intent.getLongExtra("lastmsgid", 0);
		localMaxMsgid = 0;
		
		// initView must run before the receiver is registered, because the broadcast branches read
		// mTvTitle, editContent and the list.
		initView();
		registerBroadcast();	
			
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == SHOW_TEMP_CHAT_HINT){
					showTempChatHint();
				}else if(msg.what == SHOW_ADD_FRIEND_HINT){
					showAddFriendHint();
				}else if(msg.what == SEND_FRIEND_MESSAGE || msg.what == SEND_WIFI_QUN_MESSAGE){//发送消息的返回
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				}else if(msg.what == RECEIVE_FRIEND_MESSAGE){//好友发来新消息的返回
					mDataArrays.add((ChatMsgEntity) msg.obj);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				}else if(msg.what == RECEIVE_WIFI_QUN_MESSAGE){//群消息发来新消息的返回
					mDataArrays.add((ChatMsgEntity) msg.obj);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				}else if(msg.what == BLOCK_OR_UNBLOCK){
					// For complaint-and-block, complaintUser shows its own toast, so the block
					// result toast is suppressed to avoid a second message.
					if(userAction != USER_ACTION_COMPLAINT_AND_BLOCK){
						String hint = (String) msg.obj;
						Toast.makeText(ChatActivity.this, hint, Toast.LENGTH_SHORT).show();
					}
				}else if(msg.what == GET_UNREAD_MESSAGES){
					// Unread messages are appended after whatever is already shown; the list is
					// not sorted again here.
					mDataArrays.addAll((List<ChatMsgEntity>) msg.obj);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				}else if(msg.what == ADD_FRIEND_ACTION){
					// arg1 carries the retcode from onResAddFriend; any value other than the OK
					// code shows the failure toast.
					if(msg.arg1 == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012){
						Toast.makeText(ChatActivity.this, "添加好友成功，请耐心等待对方同意", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ChatActivity.this, "发送请求失败", Toast.LENGTH_SHORT).show();
					}
				}
				
				
			}
		};
	}
	
	
	/**
	 * 初始化界面
	 */
	public void initView(){
		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		
		LinearLayout layoutAction = (LinearLayout) findViewById(R.id.layout_action);
		
		final RelativeLayout layoutRoot = (RelativeLayout) findViewById(R.id.layout_root);
		// Fires on every layout pass. When the root view is more than 100 px taller than this
		// layout (for example 1920 against 1100), the list jumps to its last row so the newest
		// message stays visible in the smaller space.
		layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
		           //计算差距
		           int heightDifference = layoutRoot.getRootView().getHeight() - layoutRoot.getHeight();
		           if(heightDifference > 100){
		        	   mListView.setSelection(mListView.getCount() - 1);
		           }
			}
		});
		
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mImgTitle = (ImageView) findViewById(R.id.img_title);
		imgAction = (ImageView) findViewById(R.id.img_action);
		imgAvatar = (ImageView) findViewById(R.id.img_avatar);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		layoutHint = (RelativeLayout) findViewById(R.id.layout_hint);
		
		
		// Group chat requires AppContext to hold WifiQunData here, since getQuntype is called
		// without a null check. A group type other than the two known ones leaves wifiQunName
		// unchanged.
		if(chatType == WIFI_QUN_CHAT_TYPE){
			WifiQunData wifiQunData = AppContext.getInstance().getWifiQunData();
			if(wifiQunData.getQuntype() == IMTMeetWiFiQunTypeParam.IMT_WIFIQUN_1){
				wifiQunName = "WiFi聊天群";
			}else if(wifiQunData.getQuntype() == IMTMeetWiFiQunTypeParam.IMT_HOTSPOT_2){
				wifiQunName = "热点聊天群";
			}
			mTvTitle.setText(wifiQunName);
			mTvTitle.setVisibility(View.VISIBLE);
			mImgTitle.setVisibility(View.GONE);
			imgAction.setImageResource(R.drawable.wifi_qun_chat_action);
			layoutAction.setOnClickListener(this);
		}else if(chatType == FRIEND_CHAT_TYPE || chatType == TEMP_CHAT_TYPE){
			mTvTitle.setText(chatUsername);
			mTvTitle.setVisibility(View.VISIBLE);
			mImgTitle.setVisibility(View.GONE);
			imgAction.setImageResource(R.drawable.friend_chat_action);
			layoutAction.setOnClickListener(this);
		}else if(chatType == SYSTEM_CHAT_TYPE){
			layoutAction.setVisibility(View.INVISIBLE);
			mTvTitle.setVisibility(View.GONE);
			mImgTitle.setVisibility(View.VISIBLE);
		}
		
		mListView = (ListView) findViewById(R.id.listview);
		mImgSend = (ImageView) findViewById(R.id.img_send);
		mImgSend.setOnClickListener(this);
		
		editContent = (EditText) findViewById(R.id.et_sendmessage);
		editContent.addTextChangedListener(this);//给文本框添加文本改变监听器
		
		// The adapter is built over mDataArrays; every later change to that list is followed by
		// notifyDataSetChanged.
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays, chatType);
		mAdapter.setOnChatItemLongClickListener(this);
		// Universal Image Loader's PauseOnScrollListener pauses image loading while the list
		// scrolls or flings, which the two true arguments select.
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		mListView.setAdapter(mAdapter);
		
		// The list is still empty at this point; onResume fills it and scrolls again.
		mListView.setSelection(mListView.getCount() - 1);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		 //如果是好友聊天界面，则重新查找一下是否要显示提示
		if(chatType == FRIEND_CHAT_TYPE){
			 checkIsFriend(chatUserMeetid + "");
		}
		
		 AppContext appContext = AppContext.getInstance();
		 DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
		 // The stored system unread count is taken off the app-wide total and then zeroed, so it
		 // is only subtracted once.
		 if(chatType == SYSTEM_CHAT_TYPE){//系统信息界面
			 int unReadMsgSum = appContext.getUnReadMsgSum();
			 int unReadSystemMsgCnt = AppSettings.getInt("un_read_system_msg_cnt");
			 appContext.setUnReadMsgSum(unReadMsgSum - unReadSystemMsgCnt);
			 AppSettings.putInt("un_read_system_msg_cnt", 0);
			 List<MeetMessage> meetMessages = dbHelper.getMeetMessages(myMeetid, Constants.MEET_SERVER_ID);
			 if(meetMessages != null){
				 mDataArrays.clear();
				 for(MeetMessage message : meetMessages){
					 ChatMsgEntity msgEntity = new ChatMsgEntity();
					 // Incoming system messages get sex 0 and outgoing ones get the user's sex.
					 // The sent time is stored in milliseconds, as sendMessage's system branch
					 // writes it, so it is divided by 1000 for the entity.
					 if(message.getIscoming() == true){
						 msgEntity.setSendersex(0);
					 }else{
						 msgEntity.setSendersex(mySex);
					 }
					 msgEntity.setId(message.getId());
					 msgEntity.setSenderid(message.getSenderid());
					 msgEntity.setSendername(message.getSendername());
					 msgEntity.setMessage(message.getMessage());
					 msgEntity.setMsgid(message.getMsgid());
					 msgEntity.setSenttime(message.getSenttime() / 1000);
					 msgEntity.setStatus(message.getStatus());
					 msgEntity.setComingMsg(message.getIscoming());
					 Log.d(TAG, "--->onResume: message=" + message.getMessage() + ", sendertime=" + message.getSenttime()
							 + ", sendername=" + message.getSendername());
					 mDataArrays.add(msgEntity);
				 }
				 mAdapter.notifyDataSetChanged();
				 mListView.setSelection(mListView.getCount() - 1);
			 }
			 
		 }else if(chatType == FRIEND_CHAT_TYPE){//好友聊天界面
			 int unReadMsgSum = appContext.getUnReadMsgSum();
			 appContext.setUnReadMsgSum(unReadMsgSum - unReadFriendMsgCnt);
			 dbHelper.clearUnreadMsgCount(myMeetid, chatUserMeetid);
			 mDataArrays.clear();
			 
			 localMaxMsgid = 0;
			 List<UserMessage> userMessages = dbHelper.getUserMessages(myMeetid + "", chatUserMeetid + "");
			 if(userMessages != null){
				 for(UserMessage message : userMessages){
					 ChatMsgEntity msgEntity = new ChatMsgEntity();
					 msgEntity.setId(message.getId());
					 msgEntity.setSenderid(Long.parseLong(message.getSenderid()));
					 msgEntity.setSendername(message.getSendername());
					 msgEntity.setSendersex(message.getSendersex());
					 msgEntity.setMessage(message.getMessage());
					 msgEntity.setMsgid(message.getMsgid());
					 msgEntity.setSenttime(message.getSenttime());
					 msgEntity.setStatus(message.getStatus());
					 // Direction comes from comparing the stored sender id with the user's own id;
					 // a sender id that is not numeric would throw here.
					 if(myMeetid == Long.parseLong(message.getSenderid())){
						 msgEntity.setComingMsg(false);
					 }else{
						 msgEntity.setComingMsg(true);
					 }
					 mDataArrays.add(msgEntity);
				 }
				 localMaxMsgid = dbHelper.getLastReceiveFriendMsgid(myMeetid, chatUserMeetid);
			 }
		 
			 // Sorting relies on ChatMsgEntity's own ordering, so rows loaded from the database
			 // appear in that order.
			 Collections.sort(mDataArrays);
			 mAdapter.notifyDataSetChanged();
			 mListView.setSelection(mListView.getCount() - 1);
			 
			 //如果该用户有离线消息在服务器端保存,则从服务器端获取该用户的离线消息(通过比较当前用户存储的最大消息id和服务器端消息id来判断)
			 if(lastmsgid > localMaxMsgid){
				IMTCmdCenter.getUnreadMessages(chatUserMeetid, lastmsgid, localMaxMsgid, ChatActivity.this);
				Log.d(TAG ,"--->onCreate: 还有离线消息在服务器端，发出请求获取" + ", fid=" + chatUserMeetid + ", lastmsgid=" + lastmsgid + ", messageid=" + localMaxMsgid);
			 }else{//如果没有离线消息在服务器端，则标记消息已读
				 if(unReadFriendMsgCnt > 0){
					 markReadedMessage(chatUserMeetid + "");
					 Log.d(TAG ,"--->onCreate: 没有有离线消息在服务器端" + ", lastmsgid=" + lastmsgid + ", msgid=" + localMaxMsgid);
				 }
			 }
			 
			 unReadFriendMsgCnt = 0;
		 }else if(chatType == WIFI_QUN_CHAT_TYPE){//熟人群或wifi群界面
			 int unReadMsgSum = appContext.getUnReadMsgSum();
			 int unReadWifiQunMsgCnt = appContext.getUnReadWifiQunMsgCnt();
			 appContext.setUnReadMsgSum(unReadMsgSum - unReadWifiQunMsgCnt);
			 appContext.setUnReadWifiQunMsgCnt(0);
			 WifiQunData wifiQunData = appContext.getWifiQunData();
			 if(wifiQunData != null){
				 qunid = wifiQunData.getQunid();
				 List<WifiQunMessage> wifiQunMessages = dbHelper.getWifiQunMessages(qunid + "");
				 if(wifiQunMessages != null){
					 int count = wifiQunMessages.size();
					 if(count > 0){
						 mDataArrays.clear();
					 }
					 for(WifiQunMessage message : wifiQunMessages){
						 ChatMsgEntity msgEntity = new ChatMsgEntity();
						 msgEntity.setId(message.getId());
						 msgEntity.setSenderid(Long.parseLong(message.getSenderid()));
						 msgEntity.setSendername(message.getSendername());
						 msgEntity.setSendersex(message.getSendersex());
						 msgEntity.setMessage(message.getMessage());
						 msgEntity.setMsgid(message.getMessageid());
						 msgEntity.setSenttime(message.getSenttime());
						 msgEntity.setStatus(message.getStatus());
						 if(myMeetid == Long.parseLong(message.getSenderid())){
							 msgEntity.setComingMsg(false);
						 }else{
							 msgEntity.setComingMsg(true);
						 }
						 mDataArrays.add(msgEntity);
						 mListView.setSelection(mListView.getCount() - 1);
					 }
					 if(count > 0){
						 mAdapter.notifyDataSetChanged();
						 mListView.setSelection(mListView.getCount() - 1);
					 }
				 }
				 Log.d(TAG, "--->onCreate: 群聊天室， qunid=" + wifiQunData.getQunid());
			 }
			 
		 }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG ,"--->onPause: 好友聊天界面的onPause被调用");
		// Writes a chat summary row only when a friend entity was set during this visit. The index
		// concatenates the two ids, so 1001 and 2002 give "10012002".
		if(chatType == FRIEND_CHAT_TYPE && friendMsgEntity != null){//更新chat表
			Chat chat = new Chat();
			chat.setIndex(myMeetid + "" + chatUserMeetid);
			chat.setMeetid(myMeetid);
			chat.setChatid(chatUserMeetid);
			chat.setChatname(chatUsername);
			chat.setChatsex(chatUsersex);
			chat.setChattype(1);
			chat.setLastmsg(friendMsgEntity.getMessage());
			chat.setLastmsgtype(friendMsgEntity.getMsgtype());
			chat.setLastmsgstatus(friendMsgEntity.getStatus());
			chat.setLasttime(friendMsgEntity.getSenttime());
			chat.setUnreadmsgcount(0);
			// An id still at INVALID_VALUE is stored as 0, so the summary never holds -1.
			if(lastReceivedMsgid == INVALID_VALUE){
				lastReceivedMsgid = 0;
			}
			chat.setLastmsgid(lastReceivedMsgid);
			
			DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
			dbHelper.insertOrUpdateChat(chat);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches registerBroadcast in onCreate; stopping the queue halts its dispatchers, so no
		// further queued request runs.
		unregisterReceiver(receiver);
		mQueue.stop();
		mAdapter.release();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.layout_back:
				closeKeyboard();
				goBack();
				break;
			case R.id.img_send:
				// Text is trimmed and the field cleared before sending; sendMessage ignores an
				// empty result, so a whitespace-only entry sends nothing.
				String msgContent = editContent.getText().toString().trim();
				editContent.setText("");
				sendMessage(msgContent);//发送信息
				break;
			case R.id.layout_action:
				if(chatType == WIFI_QUN_CHAT_TYPE){//群聊天室，显示群成员
					Intent intent = new Intent(this, WifiQunDetailAct.class);
					startActivity(intent);
				}else if(chatType == FRIEND_CHAT_TYPE){
					blockOrUnblockUser();
				}
				break;
		}
	}
	
	@Override
	public void onChatItemLongClick(int position) {
		//长按时，根据不同发送状态的消息合成对话框显示的内容列表
		if(position != -1){
			curPosition = position;
			ChatMsgEntity message = mDataArrays.get(curPosition);
			if(message.getStatus() == 2){
				popMenuTitles = new ArrayList<String>();
				popMenuTitles.add("复制");
				popMenuTitles.add("删除");
				showPopDialog(popMenuTitles);
			}else if(message.getStatus() == 3){
				popMenuTitles = new ArrayList<String>();
				popMenuTitles.add("复制");
				popMenuTitles.add("重发");
				popMenuTitles.add("删除");
				showPopDialog(popMenuTitles);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog is closed first so a deleted or resent row never leaves a stale menu on
		// screen. The action uses curPosition, because position here is the index in the menu.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		String title = popMenuTitles.get(position);
		switch(title){
		case "复制":
			copyText(curPosition);
			break;
		case "删除":
			deleteChatItem(curPosition);
			break;
		case "重发":
			reSendMessage(curPosition);
			break;
		}
	}
	
	//复制文本
	private void copyText(int position) {
		ChatMsgEntity message = mDataArrays.get(position);
		//获取剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// 创建普通字符型ClipData
		ClipData clip = ClipData.newPlainText("copy", message.getMessage());
		// 将ClipData内容放到系统剪贴板里。
		cmb.setPrimaryClip(clip);
	}
	
	//重发消息
	private void reSendMessage(int position){
		// The text is read before the row is deleted. sendMessage then adds it as a new entity at
		// the end of the list, with a new database row and a new tag.
		ChatMsgEntity message = mDataArrays.get(position);
		String content = message.getMessage();
		deleteChatItem(position);
		sendMessage(content);
	}
	
	//删除消息
	private void deleteChatItem(int position){
		ChatMsgEntity message = mDataArrays.get(position);
		//删除数据库中的该条消息
		DBHelper dbHelper = DBHelper.getInstance(this); 
		// Group and system rows are deleted by local id. For friend and temporary chats, the
		// summary row is also deleted and, in friend chat only, rebuilt from the last stored
		// message. If no message remains, the summary stays deleted.
		if(chatType == WIFI_QUN_CHAT_TYPE){
			dbHelper.deleteWifiQunMsgItem(message.getId());
		}else if(chatType == FRIEND_CHAT_TYPE || chatType == TEMP_CHAT_TYPE){
			dbHelper.deleteUserMessageItem(message.getId());
			dbHelper.deleteChat(myMeetid + "", chatUserMeetid + "");
			UserMessage lastMessage = dbHelper.getLastUserMessage(myMeetid + "", chatUserMeetid + "");
			//更新chat表
			if(chatType == FRIEND_CHAT_TYPE && lastMessage != null){
				Chat chat = new Chat();
				chat.setIndex(myMeetid + "" + chatUserMeetid);
				chat.setMeetid(myMeetid);
				chat.setChatid(chatUserMeetid);
				chat.setChatname(chatUsername);
				chat.setChatsex(chatUsersex);
				chat.setChattype(1);
				chat.setLastmsg(lastMessage.getMessage());
				chat.setLastmsgtype(lastMessage.getMessagetype());
				chat.setLastmsgstatus(lastMessage.getStatus());
				chat.setLasttime(lastMessage.getSenttime());
				chat.setUnreadmsgcount(0);
				// Recomputed from the database so the rebuilt summary and any later onPause use
				// the newest remaining incoming id.
				lastReceivedMsgid = dbHelper.getLastReceiveFriendMsgid(myMeetid, chatUserMeetid);
				chat.setLastmsgid(lastReceivedMsgid);
				dbHelper.insertOrUpdateChat(chat);
			}
		}else if(chatType == SYSTEM_CHAT_TYPE){
			dbHelper.deleteMeetMessageItem(message.getId());
		}
		
		// The database is updated before the list row is removed; the position must still be valid
		// here.
		mDataArrays.remove(position);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);
	}

	//弹出消息弹出框
	private void showPopDialog(List<String> messages) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View popView = inflater.inflate(R.layout.pop_listview, (ViewGroup) findViewById(R.id.layout_myview));
		ListView myListView = (ListView) popView.findViewById(R.id.lv_invite);
		PopMenuAdapter menuAdapter = new PopMenuAdapter(this, messages);
		myListView.setAdapter(menuAdapter);
		// Item clicks in this menu come back to this activity's onItemClick.
		myListView.setOnItemClickListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(popView);
		dialog = builder.create();
		dialog.show();
	}

	
	private void closeKeyboard(){
		// peekDecorView returns null before the window has a decor view; in that case there is no
		// keyboard to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
		    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	

	/**
	 * 返回
	 */
	@Override
	protected void goBack() {
		// Returns RESULT_OK with an empty intent before BaseActivity finishes the screen.
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		super.goBack();
	}
	
	
	/**
	 * 监听wi-fi群成员变化、登录成功和网络变化
	 *
	 */
	class ChatReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "user" extra is read for every action but used only by the group enter and exit
			// branches.
			String action = intent.getAction();
			UserEnterOrExitWifiQunResModel response = intent.getParcelableExtra("user");
			if("action_user_enter_wifi_qun".equals(action)){//有新成员加入wifi群
				onUserEnterWifiQun(response);
			}else if("action_user_exit_wifi_qun".equals(action)){
				// A group exit matters only in friend or temporary chat, and only when the user
				// leaving is the current chat partner.
				if(chatType == FRIEND_CHAT_TYPE || chatType == TEMP_CHAT_TYPE){
					if(chatUserMeetid == response.getMeetid()){
						onUserExitWifiQun(response);
					}
				}
			}else if("action_login_success".equals(action)){
				// After a login succeeds, friend chat checks the link state again.
				if(chatType == FRIEND_CHAT_TYPE){
					checkIsFriend(chatUserMeetid + "");
				}
			}else if("action_wifi_qun_avariables_changed".equals(action)){//wifi群数据发生变化
				// Group chat re-reads the group type and refreshes the title; WifiQunData must be
				// non-null here as well.
				if(chatType == WIFI_QUN_CHAT_TYPE){
					WifiQunData wifiQunData = AppContext.getInstance().getWifiQunData();
					if(wifiQunData.getQuntype() == IMTMeetWiFiQunTypeParam.IMT_WIFIQUN_1){
						wifiQunName = "WiFi聊天群";
					}else if(wifiQunData.getQuntype() == IMTMeetWiFiQunTypeParam.IMT_HOTSPOT_2){
						wifiQunName = "热点聊天群";
					}
					mTvTitle.setText(wifiQunName);
					mTvTitle.setVisibility(View.VISIBLE);
					mImgTitle.setVisibility(View.GONE);
				}
			}else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){//网络发生变化
				// Only the loss of network in friend chat is acted on; regaining a connection does
				// nothing here.
				boolean hasNetWork = AppSettings.isNetworkConnected();
				if(hasNetWork == false && chatType == FRIEND_CHAT_TYPE){
					onNetworkChanged(hasNetWork);
				}
				
			}
		}
		
	}
	
	/**
	 * 注册广播接收器
	 */
	private void registerBroadcast(){
		// The action strings must match those used by the senders of these broadcasts; onDestroy
		// unregisters the receiver.
		receiver = new ChatReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_user_enter_wifi_qun");
		filter.addAction("action_user_exit_wifi_qun");
		filter.addAction("action_login_success");
		filter.addAction("action_wifi_qun_avariables_changed");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
	}
	
	/**
	 * 检查该用户是否为好友关系
	 * @param friendid
	 */
	private void checkIsFriend(String friendid){
		String url = "https://api.chat-service.example/v1" + File.separator + "checklink";
		
		AppContext appContext = AppContext.getInstance();

		// 设置请求的参数
		Map<String, String> requestParams = new HashMap<String, String>();
		// The id, token and client id from AppContext are sent as form fields, together with the
		// partner id.
		requestParams.put("mid", appContext.getMeetid() + "");
		requestParams.put("utk", appContext.getUtk() + "");
		requestParams.put("cid", appContext.getCid() + "");
		requestParams.put("friendid", friendid);
		Log.d(TAG ,"--->checkIsFriend: 检查是否为好友, url=" + url + ", friendid=" + friendid);
		GsonRequest<CheckIsFriendRspModel> gsonReq = new GsonRequest<CheckIsFriendRspModel>(Method.POST, url,
				requestParams, CheckIsFriendRspModel.class,
				new Listener<CheckIsFriendRspModel>() {

					@Override
					public void onResponse(
							CheckIsFriendRspModel response) {
						Log.d(TAG ,"--->checkIsFriend: 检查是否为好友, frm=" + response.getFrm() + ", mrf=" + response.getMrf() + ", sw=" + response.getSw());
						// The values are updated and the hints re-evaluated only when at least one
						// of them changes. Repeated identical responses, such as one on each
						// resume, therefore add no duplicate add-friend hint. The temporary hint
						// takes priority over the add-friend hint, and with neither, input is
						// enabled again.
						if(sw != response.getSw() || frm != response.getFrm() || mrf != response.getMrf()){
							sw = response.getSw();
							frm = response.getFrm();
							mrf = response.getMrf();
							
							if(isShowTempChatHint()){//显示临时好友提示
								showTempChatHint();
							}else if(isShowAddFriendHint()){//显示增加好友提示信息
								showAddFriendHint();
							}else{//用户文本框可用
								editContent.setEnabled(true);
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the error is only logged and the cached link values keep
						// their previous state.
						Log.e(TAG,
								"--->checkIsFriend: 检查是否为好友失败, " + error.getMessage(),
								error);
					}
				});

		mQueue.add(gsonReq);
	}
	
	private boolean isShowTempChatHint(){
		boolean isShow = false;
		// True only when mrf is 1, sw is 2 and frm is 1, 2 or 3. For example, frm 2, mrf 1, sw 2
		// gives true, while frm 2, mrf 2, sw 2 gives false.
		if((frm == 1 && mrf == 1 && (sw == 2)) ||
				(frm == 2 && mrf == 1 && (sw == 2)) ||
				(frm == 3 && mrf == 1 && (sw == 2))){//陌生人发消息给我，或者我发消息给陌生人"
			isShow = true;
		}
		return isShow;
	}
	
	private boolean isShowAddFriendHint(){
		boolean isShow = false;
		// Same frm and mrf conditions as isShowTempChatHint but with sw equal to 1, so the two
		// checks can never both be true.
		if((frm == 1 && mrf == 1 && (sw == 1)) ||
				(frm == 2 && mrf == 1 && (sw == 1)) ||
				(frm == 3 && mrf == 1 && (sw == 1))){//陌生人发消息给我，或者我发消息给陌生人"
			isShow = true;
		}
		return isShow;
	}
	
	private boolean isSendMsgToChatUser(){
		boolean isSend = false;
		// True when frm is not 3 and sw is 2, or when frm is 2, mrf is 2 or 3, and sw is 1.
		if((frm != 3 && (sw == 2)) || 
				(frm == 2 && (mrf == 2 || mrf == 3) && (sw == 1))){//聊天对象加我为朋友"、"聊天对象解除朋友关系"
			isSend = true;
		}
				return isSend;
	}
	
	/**
	 * 
	 * @return 是否只把消息保存到本地数据库表中而不发送(是则为true，否则为false)
	 */
	private boolean isSaveMsgToLocal(){
		boolean isSave = true;
		// True when frm is 3, or when frm is 1, mrf is 2 or 3, and sw is 1; every other case
		// returns false. For example, frm 1, mrf 3, sw 1 makes sendMessage store and show the text
		// without sending it.
		if((frm == 3) || 
				(frm == 1 && (mrf == 2 || mrf == 3) && (sw == 1))){//我对其没有好友关系
			isSave = true;
		}else{
			isSave = false;
		}
		return isSave;
	}
	
	/**
	 * 显示临时会话提示信息
	 */
	private void showTempChatHint(){
		tvHint.setText(R.string.temp_chat_hint);
		// The height is read when the hint is shown; if layoutHint has not been measured yet it is
		// 0 and the animation does not move.
		hintHeight = layoutHint.getHeight();
		Log.d(TAG, "--->亲，你们属于临时会话哦！，hintHeight=" + hintHeight);
		showAnimation();
		editContent.setEnabled(true);
	}
	
	private void showAddFriendHint(){
		 // The hint text embeds an anchor that carries chatUserMeetid. The entity is flagged as a
		 // hint and is never saved, so the next friend-chat onResume, which clears and reloads the
		 // list, drops it.
		 String hintMsg = "亲,你还不是TA的好友，不能聊天，请先通过好友验证.<a href=''" +
			     "type='userinfo' userid='" + chatUserMeetid + "'>【点击发送好友请求】</a>";
		long senttime = new Date().getTime() / 1000;
		ChatMsgEntity msgEntity = new ChatMsgEntity();
		msgEntity.setSenderid(chatUserMeetid);
		msgEntity.setSendername(chatUsername);
		msgEntity.setMessage(hintMsg);
		msgEntity.setSenttime(senttime);
		msgEntity.setMsgid(0);
		msgEntity.setHintMsg(true);
		msgEntity.setComingMsg(true);
		mDataArrays.add(msgEntity);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);
		
		// Input stays disabled until a later check, a group join, or a change in link values
		// enables it again.
		editContent.setEnabled(false);//让用户文本框失效
	}
	
	private void showUserExitQunHint(){
		// Added when the partner has left the group or the network drops while the temporary-chat
		// condition holds. It is built like the add-friend hint and likewise disables input.
		String hintMsg = "亲,你们不在同一个WiFi群,不能再继续聊天.你可以连上WiFi加入群组或加为好友.<a href=''" +
			     "type='userinfo' userid='" + chatUserMeetid + "'>【点击发送好友请求】</a>";
		 long senttime = new Date().getTime() / 1000;
		ChatMsgEntity msgEntity = new ChatMsgEntity();
		msgEntity.setSenderid(chatUserMeetid);
		msgEntity.setSendername(chatUsername);
		msgEntity.setMessage(hintMsg);
		msgEntity.setSenttime(senttime);
		msgEntity.setMsgid(0);
		msgEntity.setHintMsg(true);
		msgEntity.setComingMsg(true);
		mDataArrays.add(msgEntity);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);
		
		editContent.setEnabled(false);//让用户文本框失效
	}
	
	/**
	 * 去往服务器端标记消息已读
	 * @param friendid 聊天对象id
	 */
	private void markReadedMessage(String friendid){
		String url = "https://api.chat-service.example/v1" + File.separator + "markmsg";
		
		Log.d(TAG, "--->markReadedMessage: 去往服务器标记消息已读");
		AppContext appContext = AppContext.getInstance();

		// 设置请求的参数
		Map<String, String> requestParams = new HashMap<String, String>();
		// Uses the same credential fields as checkIsFriend. The server's result is only logged,
		// and local unread counters were already cleared in onResume.
		requestParams.put("mid", appContext.getMeetid()+"");
		requestParams.put("utk", appContext.getUtk() + "");
		requestParams.put("cid", appContext.getCid() + "");
		requestParams.put("friendid", friendid);

		GsonRequest<ResponseModel> gsonReq = new GsonRequest<ResponseModel>(
				Method.POST, url, requestParams, ResponseModel.class,
				new Listener<ResponseModel>() {

					@Override
					public void onResponse(ResponseModel response) {
						Log.d(TAG, "--->markReadedMessage: 标记消息已读结果, retcode=" + response.getRetcode());
						
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "--->markReadedMessage: 标记消息已读失败, " + error.getMessage(), error);
					}
				});

		mQueue.add(gsonReq);
	}
	
	
	private void sendMessage(String content){
		// Empty content sends nothing in every chat type.
		if(content.length() > 0){
			//根据不同的聊天类型发送不同的聊天数据包
			if(chatType == SYSTEM_CHAT_TYPE){
				//系统消息只保存在本地，联网时自动回复感谢信息
				long senttime = new Date().getTime();
				long serverSenttime = senttime + 1;
				MeetMessage meetMsg = new MeetMessage();
				meetMsg.setIscoming(false);
				meetMsg.setSenderid(myMeetid);
				meetMsg.setSendername(myUsername);
				meetMsg.setSenttime(senttime);
				meetMsg.setReceiverid(Constants.MEET_SERVER_ID);
				meetMsg.setReceivername("Meet");
				meetMsg.setMsgtype(IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1);
				meetMsg.setMsgid(0L);
				meetMsg.setMessage(content);
				
				ChatMsgEntity msgEntity = new ChatMsgEntity();
				msgEntity.setSenderid(myMeetid);
				msgEntity.setSendername(myUsername);
				msgEntity.setMessage(content);
				msgEntity.setSenttime(senttime / 1000);
				msgEntity.setComingMsg(false);
				msgEntity.setMsgtype(IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1);
				mDataArrays.add(msgEntity);
				
				DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
				// Offline, the user's message is stored with status 3 and no reply is added.
				// Online, it gets status 2 and a local thank-you reply is stored and shown.
				if(!AppSettings.isNetworkConnected()){
					meetMsg.setStatus(3);
					long id = dbHelper.saveMeetMsg(meetMsg);
					msgEntity.setId(id);
					msgEntity.setStatus(3);
					
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				}else{
					meetMsg.setStatus(2);
					long id = dbHelper.saveMeetMsg(meetMsg);
					msgEntity.setId(id);
					msgEntity.setStatus(2);
					
					MeetMessage meetMsg2 = new MeetMessage();
					meetMsg2.setIscoming(true);
					meetMsg2.setSenderid(Constants.MEET_SERVER_ID);
					meetMsg2.setSendername("Meet");
					meetMsg2.setReceiverid(myMeetid);
					meetMsg2.setReceivername(myUsername);
					meetMsg2.setSenttime(serverSenttime);
					meetMsg2.setMsgtype(IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1);
					meetMsg2.setMsgid(0L);
					meetMsg2.setMessage("感谢您的反馈，谢谢支持！");
					meetMsg2.setStatus(2);
					id = dbHelper.saveMeetMsg(meetMsg2);
					
					ChatMsgEntity msgEntity2 = new ChatMsgEntity();
					msgEntity2.setId(id);
					msgEntity2.setSenderid(Constants.MEET_SERVER_ID);
					msgEntity2.setSendername("Meet");
					msgEntity2.setMessage("感谢您的反馈，谢谢支持！");
					msgEntity2.setMsgtype(IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1);
					msgEntity2.setSenttime(serverSenttime / 1000);
					msgEntity2.setComingMsg(true);
					mDataArrays.add(msgEntity2);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				}
			}else if(chatType == WIFI_QUN_CHAT_TYPE){
				// Group branch: the message is stored with status 1 and message id 0, given the
				// next group tag, and sent. onResSendWifiQunMessage later replaces the status and
				// id. It requires WifiQunData in AppContext.
				sendingMessage = content;
				
				long senttime = new Date().getTime() / 1000;
				WifiQunData wifiQunData = AppContext.getInstance().getWifiQunData();
				WifiQunMessage message = new WifiQunMessage();
				message.setQunid(wifiQunData.getQunid() + "");
				message.setSenderid(myMeetid + "");
				message.setSendername(myUsername);
				message.setSendersex(mySex);
				message.setMessage(sendingMessage);
				message.setMessageid(0);
				message.setMessagetype(IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1);
				message.setSenttime(senttime);
				message.setStatus(1);
				
				DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
				long id = dbHelper.saveWifiQunMessage(message);
				
				wifiQunMsgEntity = new ChatMsgEntity();
				wifiQunMsgEntity.setId(id);
				wifiQunMsgEntity.setSenderid(myMeetid);
				wifiQunMsgEntity.setSendername(myUsername);
				wifiQunMsgEntity.setSendersex(mySex);
				wifiQunMsgEntity.setMessage(sendingMessage);
				wifiQunMsgEntity.setMsgtype(IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1);
				wifiQunMsgEntity.setStatus(1);
				wifiQunMsgEntity.setSenttime(senttime);
				wifiQunMsgEntity.setComingMsg(false);
				
				// For example, with tags 4 and 5 still pending, this message gets tag 6, and the
				// reply carrying 6 finds this entity in wifiQunMsgMap.
				int tag = 1;//发送群消息的标签
				if(wifiQunMsgTags.size() > 0){
					int maxTag = wifiQunMsgTags.peek();
					tag = maxTag + 1;
				}
				wifiQunMsgTags.push(tag);
				wifiQunMsgMap.put(tag, wifiQunMsgEntity);
				mDataArrays.add(wifiQunMsgEntity);
				
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				
				SendWifiQunMsgReqModel requestModel = new SendWifiQunMsgReqModel();
				requestModel.setType(IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1);
				requestModel.setMsg(sendingMessage);
				requestModel.setTag(tag);
				
				Log.d(TAG, "--->sendMessage: 发送wifi群消息, msg=" + content + ", tag=" + tag + ", wifiQunMsgEntity=" + wifiQunMsgEntity );
				IMTCmdCenter.sendWifiQunMsgRequest(requestModel, ChatActivity.this);
				
			}else if(chatType == FRIEND_CHAT_TYPE){
				sendingMessage = content;
				// Local-only case: the message gets status 2 when online or 3 when offline. No tag
				// is assigned and no request is sent, so no send reply will update it.
				if(isSaveMsgToLocal()){//对方把'我'屏蔽了，不进行发送，直接把好友消息显示在聊天界面上
					long senttime = new Date().getTime() / 1000;
					UserMessage message = new UserMessage();
					message.setReceiverid(chatUserMeetid + "");
					message.setReceivername(chatUsername);
					message.setSenderid(myMeetid + "");
					message.setSendername(myUsername);
					message.setSendersex(mySex);
					message.setMessage(sendingMessage);
					message.setMsgid(0);
					message.setMessagetype(IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1);
					message.setSenttime(senttime);
					
					friendMsgEntity = new ChatMsgEntity();
					friendMsgEntity.setSenderid(myMeetid);
					friendMsgEntity.setSendername(myUsername);
					friendMsgEntity.setSendersex(mySex);
					friendMsgEntity.setMessage(sendingMessage);
					friendMsgEntity.setMsgtype(IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1);
					friendMsgEntity.setSenttime(senttime);
					friendMsgEntity.setComingMsg(false);
					if(AppSettings.isNetworkConnected()){
						message.setStatus(2);
						friendMsgEntity.setStatus(2);
					}else{
						message.setStatus(3);
						friendMsgEntity.setStatus(3);
					}
					
					//更新或保存到user_message表中
					DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
					long id = dbHelper.saveUserMessage(message);
					friendMsgEntity.setId(id);
					mDataArrays.add(friendMsgEntity);
				
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
					Log.d(TAG ,"--->sendMessage: message=" + sendingMessage + ", 对方把‘我’屏蔽了, 直接把好友消息显示在聊天界面上，不发送");
				}else{
					long senttime = new Date().getTime() / 1000;
					UserMessage message = new UserMessage();
					message.setReceiverid(chatUserMeetid + "");
					message.setReceivername(chatUsername);
					message.setSenderid(myMeetid + "");
					message.setSendername(myUsername);
					message.setSendersex(mySex);
					message.setMessage(sendingMessage);
					message.setMsgid(0);
					message.setMessagetype(IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1);
					// Sent messages start at status 1. The long-press menu offers no action until
					// the reply sets status 2 or 3.
					message.setStatus(1);
					message.setSenttime(senttime);
					
					friendMsgEntity = new ChatMsgEntity();
					friendMsgEntity.setSenderid(myMeetid);
					friendMsgEntity.setSendername(myUsername);
					friendMsgEntity.setSendersex(mySex);
					friendMsgEntity.setMessage(sendingMessage);
					friendMsgEntity.setMsgtype(IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1);
					friendMsgEntity.setStatus(1);
					friendMsgEntity.setSenttime(senttime);
					friendMsgEntity.setComingMsg(false);
					
					DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
					long id = dbHelper.saveUserMessage(message);
					friendMsgEntity.setId(id);
					
					// Friend tags follow the same stack rule as group tags: the top plus 1, or 1
					// when the stack is empty.
					int tag = 1;//发送好友消息的标签
					if(friendMsgTags.size() > 0){
						int maxTag = friendMsgTags.peek();
						tag = maxTag + 1;
					}
					friendMsgTags.push(tag);
					friendMsgMap.put(tag, friendMsgEntity);
					mDataArrays.add(friendMsgEntity);
					
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
					
					SendFriendMsgReqModel requestModel = new SendFriendMsgReqModel();
					requestModel.setMid(chatUserMeetid);
					requestModel.setType(IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1);
					requestModel.setTag(tag);
					requestModel.setMsg(content);
					
					Log.d(TAG, "--->sendMessage: " + requestModel.toString() + ", userMessage.id=" + id);
					IMTCmdCenter.sendFriendMsgRequest(requestModel, ChatActivity.this);
				}
			}
		}
	}

	
	private void blockOrUnblockUser(){
		// When mrf is 2 or 3, the block state comes from FriendsCache, or from AppContext if the
		// friend is not cached. Status 1 offers block and status 2 offers unblock. Any other
		// status leaves the title null and userAction unchanged.
		if(mrf == 2 || mrf == 3){//我是否有对方好友关系
			String title = null;
			FriendsCache friendsCache = FriendsCache.getInstance();
			Friend friend = friendsCache.getFriend(chatUserMeetid + "");
			if(friend != null){
				if(friend.getStatus() == 1){
					title = "屏蔽";
					userAction = USER_ACTION_BLOCK_FRIEND;
					Log.d(TAG ,"--->blockOrUnblockUser: 从好友缓存中取到的好友状态为" + friend.getStatus() + ", 将屏蔽该好友");
				}else if(friend.getStatus() == 2){
					title = "取消屏蔽";
					userAction = USER_ACTION_UNBLOCK_FRIEND;
					Log.d(TAG ,"--->blockOrUnblockUser: 从好友缓存中取到的好友状态为" + friend.getStatus() + ", 将取消屏蔽该好友");
				}
			}else{
				int status = AppContext.getInstance().getUserStatus(chatUserMeetid + "");
				if(status == 1){
					title = "屏蔽";
					userAction = USER_ACTION_BLOCK_FRIEND;
					Log.d(TAG ,"--->blockOrUnblockUser: 从内存中取到的用户状态为" + status + ", 将屏蔽该用户");
				}else if(status == 2){
					title = "取消屏蔽";
					userAction = USER_ACTION_UNBLOCK_FRIEND;
					Log.d(TAG ,"--->blockOrUnblockUser: 从内存中取到的用户状态为" + status + ", 将取消屏蔽该用户");
				}
			}
			// The theme is set before building each sheet so the ActionSheet picks up that style.
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getFragmentManager())
				.setTag(BLOCK_OR_UNBLOCK_TAG)
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles(title, "投诉")
				.setCancelableOnTouchOutside(true).setListener(this).show();
		}else if(mrf == 1 && sw == 2){//陌生人
			String title = null;
			int status = AppContext.getInstance().getUserStatus(chatUserMeetid + "");
			if(status == 1){
				title = "屏蔽";
				userAction = USER_ACTION_BLOCK_FRIEND;
			}else if(status == 2){
				title = "取消屏蔽";
				userAction = USER_ACTION_UNBLOCK_FRIEND;
			}
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getFragmentManager())
				.setTag(BLOCK_OR_UNBLOCK_TAG)
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles(title, "投诉")
				.setCancelableOnTouchOutside(true).setListener(this).show();
		}else{
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getFragmentManager())
				.setTag(COMPLAINT_TAG)
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("投诉")
				.setCancelableOnTouchOutside(true).setListener(this).show();
		}
			
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}
	
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		String tag = actionSheet.getTag();
		// The block-or-unblock sheet sends index 0 to the matching confirmation dialog and index 1
		// to the complaint sheet.
		if(tag.equals(BLOCK_OR_UNBLOCK_TAG)){
			if(index == 0){
				if(userAction == USER_ACTION_BLOCK_FRIEND){
					showBlockDialog();
				}else if(userAction == USER_ACTION_UNBLOCK_FRIEND){
					showUnBlockDialog();
				}
			}else if(index == 1){
				setTheme(R.style.ActionSheetStyleIOS7);
				ActionSheet.createBuilder(this, getFragmentManager())
					.setTag(COMPLAINT_TAG)
					.setTitle("投诉")
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("投诉", "投诉并屏蔽")
					.setCancelableOnTouchOutside(true).setListener(this).show();
			}
		}else if(tag.equals(COMPLAINT_TAG)){
			// Index 0 means complain only and index 1 means complain and block. The bare complaint
			// sheet built in blockOrUnblockUser has a single button, so it always yields complain
			// only.
			if(index == 0){
				userAction = USER_ACTION_COMPLAINT;
			}else if(index == 1){
				userAction = USER_ACTION_COMPLAINT_AND_BLOCK;
			}
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getFragmentManager())
				.setTag(COMPLAINT_DETAIL_TAG)
				.setTitle("投诉")
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("骚扰信息", "色情相关", "资料不当", "盗用他人资料", "垃圾广告")
				.setCancelableOnTouchOutside(true).setListener(this).show();
		}else if(tag.equals(COMPLAINT_DETAIL_TAG)){
			if(!AppSettings.isNetworkConnected()){
				Toast.makeText(this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
			}else{
				// The reason code is the button index plus 1, so "资料不当" at index 2 becomes reason
				// 3. Indices 0, 1 and 4 open ComplaintActivity with the chosen action. Indices 2
				// and 3 send the complaint from here.
				complaintReason = index + 1;
				if(index == 0 || index == 1 || index == 4){
					Intent intent = new Intent(this, ComplaintActivity.class);
					intent.putExtra("blockAction", userAction);
					intent.putExtra("complaintReason", complaintReason);
					intent.putExtra("chatUserMeetid", chatUserMeetid);
					if(mrf == 2 || mrf == 3){
						intent.putExtra("isfriend", true);
					}
					startActivity(intent);
				}else{
					if(userAction == USER_ACTION_COMPLAINT){
						complaintUser(chatUserMeetid, complaintReason);
					}else if(userAction == USER_ACTION_COMPLAINT_AND_BLOCK){
						// For mrf 2 or 3, a server block is requested only when the stored status
						// is 1. For mrf 1 with sw 2, the status is set to 2 locally without any
						// request. Any other mrf sends only the complaint.
						complaintUser(chatUserMeetid, complaintReason);
						if(mrf == 2 || mrf == 3){
							FriendsCache friendsCache = FriendsCache.getInstance();
							Friend friend = friendsCache.getFriend(chatUserMeetid + "");
							if(friend != null){
								if(friend.getStatus() == 1){
									IMTCmdCenter.blockOrUnblockFriendRequest(chatUserMeetid, USER_ACTION_BLOCK_FRIEND, ChatActivity.this);
								}
							}else{
								int status = AppContext.getInstance().getUserStatus(chatUserMeetid + "");
								if(status == 1){
									IMTCmdCenter.blockOrUnblockFriendRequest(chatUserMeetid, USER_ACTION_BLOCK_FRIEND, ChatActivity.this);
								}
							}
						}else if(mrf == 1 && sw == 2){
							AppContext.getInstance().putUserStatus(chatUserMeetid + "", 2);
						}
					}
				}
			}
		}
	}

	private void showBlockDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("屏蔽以后，您将接收不到任何信息");
		builder.setTitle("您确定要屏蔽此人？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// With no network only a toast is shown. For mrf 2 or 3, the result arrives
				// through onResBlockOrUnBlockFriend. For mrf 1 with sw 2, status 2 is stored
				// locally and success is shown at once.
				if(!AppSettings.isNetworkConnected()){
					Toast.makeText(ChatActivity.this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
				}else{
					if(mrf == 2 || mrf == 3){
						//去服务器端屏蔽该用户
						IMTCmdCenter.blockOrUnblockFriendRequest(chatUserMeetid, USER_ACTION_BLOCK_FRIEND, ChatActivity.this);
					}else if(mrf == 1 && sw == 2){
						AppContext.getInstance().putUserStatus(chatUserMeetid + "", 2);
						Toast.makeText(ChatActivity.this, "屏蔽用户成功", Toast.LENGTH_SHORT).show();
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
	
	private void showUnBlockDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("取消屏蔽以后，您可以接收到任何信息");
		builder.setTitle("您确定要取消屏蔽此人？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Mirror of the block dialog: the server is asked to unblock, or the local status
				// is set to 1.
				if(!AppSettings.isNetworkConnected()){
					Toast.makeText(ChatActivity.this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
				}else{
					if(mrf == 2 || mrf == 3){
						//去服务器端取消屏蔽该用户
						IMTCmdCenter.blockOrUnblockFriendRequest(chatUserMeetid, USER_ACTION_UNBLOCK_FRIEND, ChatActivity.this);
					}else if(mrf == 1 && sw == 2){
						AppContext.getInstance().putUserStatus(chatUserMeetid + "", 1);
						Toast.makeText(ChatActivity.this, "取消屏蔽用户成功", Toast.LENGTH_SHORT).show();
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
	 * 向服务器投诉用户
	 * @param complaintUserid 被投诉的用户id
	 * @param reason 投诉的原因
	 */
	private void complaintUser(long complaintUserid, int reason){
		 String url = "https://api.chat-service.example/v1" + File.separator + "complaint";
		 
		 AppContext appContext = AppContext.getInstance();
		 DBHelper dbHelper = DBHelper.getInstance(this);
		 // The loop requires getLastTwentyMessages to return a list. Only each message's type and
		 // text are copied, and Gson turns the list into a JSON array sent as the refcontent
		 // field.
		 List<UserMessage> messages = dbHelper.getLastTwentyMessages(appContext.getMeetid() + "", complaintUserid + "");
		 List<ComplaintMessage> messageList = new ArrayList<ComplaintMessage>();
		 for(UserMessage message : messages){
			 ComplaintMessage comMsg = new ComplaintMessage();
			 comMsg.setMsgtype(message.getMessagetype());
			 comMsg.setMsgcontent(message.getMessage());
			 messageList.add(comMsg);
		 }
		 
		 Gson gson = new Gson();
		 String jsonString = gson.toJson(messageList);
		 
		 // 设置请求的参数
	 		Map<String, String> requestParams = new HashMap<String, String>();
	 		requestParams.put("applyuserid", appContext.getMeetid()+"");
	 		requestParams.put("utk", appContext.getUtk());
	 		requestParams.put("cid", appContext.getCid());
	 		requestParams.put("complaintuserid", complaintUserid+"");
	 		requestParams.put("reason", reason+"");
	 		requestParams.put("refcontent", jsonString);
	 		
	 		Log.d(TAG, "--->complaintUser: 投诉用户 complaintuserid=" + complaintUserid + ", reason=" + reason);
	 		GsonRequest<ResponseModel> gsonReq = new GsonRequest<ResponseModel>(Method.POST,
	 				url, requestParams, ResponseModel.class, new Listener<ResponseModel>() {

						@Override
						public void onResponse(ResponseModel response) {
							Log.d("TAG", "--->获取投诉结果成功");
							// Only the OK retcode shows the success toast; a network error is only
							// logged and shows nothing.
							if(response.getRetcode() == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012){
								Toast.makeText(ChatActivity.this, "您成功投诉该用户，Meet会尽快处理，并已屏蔽TA的消息", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ChatActivity.this, "投诉该用户失败", Toast.LENGTH_SHORT).show();
							}
						}
	 					
	 				}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG", error.getMessage(), error);
						}
	 					
	 				});
	 		
	 		mQueue.add(gsonReq);
	}
	
	private void showAnimation() {
		// Slides the hint down by hintHeight over 500 ms and holds it there because fillAfter is
		// set. After a further 3000 ms, BackRunnable slides it back. With hintHeight 80, the hint
		// moves 0 to 80 px, stays for 3 s, then returns 80 to 0.
		TranslateAnimation animate = new TranslateAnimation(0,0,0,hintHeight);
		animate.setDuration(500);
		animate.setFillAfter(true);
		animate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				new Handler().postDelayed(new BackRunnable(), 3000);
			}
		});
		layoutHint.startAnimation(animate);

	}
	
	class BackRunnable implements Runnable {
		@Override
		public void run() {
			// This return animation does not set fillAfter, so the hint ends at its layout
			// position.
			TranslateAnimation animate = new TranslateAnimation(0,0,hintHeight,0);
			animate.setDuration(500);
			layoutHint.startAnimation(animate);
		}
	}


	/**
	 * 文本改变之后执行的动作
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Trimming means a whitespace-only entry keeps the disabled send icon, matching the empty
		// check in sendMessage.
		String content = s.toString().trim();
		//如果文本框为空，则更改发送按钮的图片为'send_msg_unable', 否则为'send_msg_enable'
		if(StringUtils.isEmpty(content)){
			mImgSend.setImageResource(R.drawable.send_msg_unable);
		}else{
			mImgSend.setImageResource(R.drawable.send_msg_enable);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * 处理wi-fi群有用户加入的ACTION_USER_ENTER_WIFI_QUN
	 * @param response
	 */
	private void onUserEnterWifiQun(UserEnterOrExitWifiQunResModel response){
		if(chatType == WIFI_QUN_CHAT_TYPE){
			// In group chat, the joining user's avatar and a joined notice are shown. The avatar
			// URL ends with the app timestamp as a query. Boys get manOptions and everyone else
			// gets womanOptions.
			long timestamp = AppContext.getInstance().getTimestamp();
			String avatarUrl = "http://image.chat-service.example/avatar" + File.separator + response.getMeetid() + ".jpg!m120x120.jpg?" + timestamp;
			
			if(response.getUsersex() == IMTMeetSexParam.IMT_SEX_BOY_1){
				imageLoader.displayImage(avatarUrl, imgAvatar, manOptions);
			}else{
				imageLoader.displayImage(avatarUrl, imgAvatar, womanOptions);
			}
			imgAvatar.setVisibility(View.VISIBLE);
			tvHint.setText(response.getNickname() + "加入了群");
			hintHeight = layoutHint.getHeight();
			Log.d(TAG, "--->'xxx'加入了群，hintHeight=" + hintHeight);
			showAnimation();
		}else{
			// In other chats, a join by the partner sets sw to 2. If the temporary-chat condition
			// then holds, input is enabled again after an exit hint disabled it.
			if(chatUserMeetid == response.getMeetid()){
				sw = 2;
				if(isShowTempChatHint()){
					editContent.setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * 处理wi-fi群有用户退出的ACTION_USER_EXIT_WIFI_QUN
	 * @param response
	 */
	private void onUserExitWifiQun(UserEnterOrExitWifiQunResModel response){
		// Acts only while the temporary-chat condition holds. Setting sw to 1 makes the condition
		// false, so repeated exit or offline events add only one hint.
		if(isShowTempChatHint()){
			sw = 1;
			showUserExitQunHint();
		}
	}
	
	/**
	 * 好友发来信息时调用
	 */
	@Override
	public void onResReceiveFriendMessage(ReceiveFriendMsgResModel message) {
		super.onResReceiveFriendMessage(message);
		Log.d(TAG, "--->onReceiveFriendMessage: 用户新消息，type" + message.getType() + ", retcode=" + message.getRetcode()
				+ ", message=" + message.getMessage() + ", msgid=" + message.getMsgid());
		// Type 10 sets frm and mrf to 2, so isShowTempChatHint and isShowAddFriendHint become
		// false, and the text is shown as an incoming message.
		if(message.getType() == IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_HINT_10){//成功添加对方为好友
			frm = 2;
			mrf = 2;
			chatUsername = message.getSendername();
			//转化消息内容
			friendMsgEntity = new ChatMsgEntity();
			friendMsgEntity.setId(message.getId());
			friendMsgEntity.setSenderid(message.getSenderid());
			friendMsgEntity.setSendername(message.getSendername());
			friendMsgEntity.setSendersex(message.getSendersex());
			friendMsgEntity.setMessage(message.getMessage());
			friendMsgEntity.setSenttime(message.getSenttime());
			friendMsgEntity.setStatus(2);
			friendMsgEntity.setComingMsg(true);
			
			lastReceivedMsgid = message.getMsgid();
			handler.obtainMessage(RECEIVE_FRIEND_MESSAGE, friendMsgEntity).sendToTarget();
		}else if(message.getType() == IMTMessageTypeParam.IMT_MESSAGE_TYPE_DELETE_FRIEND_HINT_11){
			// Type 11 sets frm to 1 and sw from the retcode: 1013 gives sw 2 and 1014 gives sw 1.
			// The matching hint is then posted through the handler; a retcode outside these two
			// keeps the previous sw.
			if(message.getRetcode() == IMTCheckFriendLinkResultParam.IMT_CHECK_LINK_STRANGER_WITH_SAME_WIFI_1013){//陌生人发消息
				frm = 1;
				sw = 2;
			}else if(message.getRetcode() == IMTCheckFriendLinkResultParam.IMT_CHECK_LINK_STRANGER_1014){
				frm = 1;
				sw = 1;
			}
			
			if(isShowTempChatHint()){
				handler.sendEmptyMessage(SHOW_TEMP_CHAT_HINT);//显示临时提示消息
				
			}else if(isShowAddFriendHint()){
				handler.sendEmptyMessage(SHOW_ADD_FRIEND_HINT);
			}
			
		}else if(message.getType() == IMTMessageTypeParam.IMT_MESSAGE_TYPE_BLOCK_FRIEND_HINT_12){
			// Type 12 only changes frm. Btype 1 sets it to 2 and btype 2 sets it to 3; with 3,
			// isSaveMsgToLocal makes later sends local only.
			if(message.getBtype() == 1){
				frm = 2;
			}else if(message.getBtype() == 2){
				frm = 3;
			}
		}else{
			chatUsername = message.getSendername();
			//转化消息内容
			friendMsgEntity = new ChatMsgEntity();
			friendMsgEntity.setId(message.getId());
			friendMsgEntity.setSenderid(message.getSenderid());
			friendMsgEntity.setSendername(message.getSendername());
			friendMsgEntity.setSendersex(message.getSendersex());
			friendMsgEntity.setMessage(message.getMessage());
			friendMsgEntity.setSenttime(message.getSenttime());
			friendMsgEntity.setStatus(2);
			friendMsgEntity.setComingMsg(true);
			
			// Recorded so onPause stores this id in the chat summary.
			lastReceivedMsgid = message.getMsgid();
			handler.obtainMessage(RECEIVE_FRIEND_MESSAGE, friendMsgEntity).sendToTarget();
		}
		
	}

	@Override
	public void onResReceiveWifiQunMessage(ReceiveWifiQunMsgResModel message) {
		super.onResReceiveWifiQunMessage(message);
		//转化消息内容
		wifiQunMsgEntity = new ChatMsgEntity();
		wifiQunMsgEntity.setId(message.getId());
		wifiQunMsgEntity.setSenderid(message.getSenderid());
		wifiQunMsgEntity.setSendername(message.getSendername());
		wifiQunMsgEntity.setSendersex(message.getSendersex());
		wifiQunMsgEntity.setMessage(message.getMessage());
		wifiQunMsgEntity.setSenttime(message.getSenttime());
		wifiQunMsgEntity.setStatus(2);
		wifiQunMsgEntity.setComingMsg(true);
		
		handler.obtainMessage(RECEIVE_WIFI_QUN_MESSAGE, wifiQunMsgEntity).sendToTarget();
	}
	
	/**
	 *发送wi-fi群信息的响应时调用 
	 */
	@Override
	public void onResSendWifiQunMessage(SendWifiQunMsgRspModel response) {
		super.onResSendWifiQunMessage(response);
		int tag = response.getTag();
		Log.d(TAG, "--->onResSendWIfiQUnMessage: 发送群消息的响应, retcode=" + response.getRetcode() + ", tag=" + 
				tag + ", contains=" + wifiQunMsgTags.contains(tag));
		// A tag that is not pending is ignored. Otherwise the database row is rewritten under the
		// same local id with the server's message id and time. A reply with tag 3, retcode OK and
		// msgid 900 stores status 2 and id 900; any other retcode stores status 3.
		if(wifiQunMsgTags.contains(tag)){
			wifiQunMsgEntity = wifiQunMsgMap.get(tag);
			WifiQunData wifiQunData = AppContext.getInstance().getWifiQunData();
			WifiQunMessage message = new WifiQunMessage();
			message.setId(wifiQunMsgEntity.getId());
			message.setQunid(wifiQunData.getQunid() + "");
			message.setSenderid(myMeetid + "");
			message.setSendername(myUsername);
			message.setSendersex(mySex);
			message.setMessage(wifiQunMsgEntity.getMessage());
			message.setMessageid(response.getMsgid());
			message.setMessagetype(wifiQunMsgEntity.getMsgtype());
			message.setSenttime(response.getSenttime());
			if(response.getRetcode() == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012){
				message.setStatus(2);
			}else{
				message.setStatus(3);
			}
			//保存至wifi群数据表wifi_qun_message
			DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
			dbHelper.updateWifiQunMessage(message);
			
			wifiQunMsgEntity.setSenttime(response.getSenttime());
			if(response.getRetcode() == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012){
				wifiQunMsgEntity.setStatus(2);
			}else{
				wifiQunMsgEntity.setStatus(3);
			}
			// Removing the tag lets a later send reuse it if it was the top of the stack.
			wifiQunMsgTags.removeElement(tag);
			wifiQunMsgMap.remove(tag);
			Log.d(TAG, "--->onResSendWIfiQUnMessage: msg=" + wifiQunMsgEntity.getMessage() + 
					", tag=" + tag + ", wifiQunMsgEntity=" + wifiQunMsgEntity);
			handler.sendEmptyMessage(SEND_WIFI_QUN_MESSAGE);
		}
	}

	/**
	 * 发送好友消息的响应时调用
	 */
	@Override
	public void onResSendFriendMessage(SendFriendMsgResModel response) {
		super.onResSendFriendMessage(response);
		int tag = response.getTag();
		Log.d(TAG, "--->onResSendFriendMessage: 发送好友消息的响应, retcode=" + response.getRetcode() + ", tag=" + 
				tag + ", contains=" + friendMsgTags.contains(tag));
		// Same matching as the group reply, but written to the user_message row under the entity's
		// local id.
		if(friendMsgTags.contains(tag)){
			friendMsgEntity = friendMsgMap.get(tag);
			UserMessage message = new UserMessage();
			message.setId(friendMsgEntity.getId());
			message.setReceiverid(chatUserMeetid + "");
			message.setReceivername(chatUsername);
			message.setSenderid(myMeetid + "");
			message.setSendername(myUsername);
			message.setSendersex(mySex);
			message.setMessage(friendMsgEntity.getMessage());
			message.setMsgid(response.getMsgid());
			message.setMessagetype(friendMsgEntity.getMsgtype());
			message.setSenttime(response.getSenttime());
			if(response.getRetcode() == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012){
				message.setStatus(2);
			}else{
				message.setStatus(3);
			}
			
			//保存至好友数据表user_message
			DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
			dbHelper.updateUserMessage(message);
				
			friendMsgEntity.setSenttime(response.getSenttime());
			if(response.getRetcode() == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012){
				friendMsgEntity.setStatus(2);
			}else{
				friendMsgEntity.setStatus(3);
			}
			friendMsgTags.removeElement(tag);
			friendMsgMap.remove(tag);
			Log.d(TAG, "--->onResSendFriendMessage: msg=" + friendMsgEntity.getMessage() + 
					", tag=" + tag + ", friendMsgEntity=" + friendMsgEntity);
			// The handler treats this code the same as SEND_FRIEND_MESSAGE, so the friend reply is
			// redrawn in the same way.
			handler.sendEmptyMessage(SEND_WIFI_QUN_MESSAGE);
		}
	}

	@Override
	public void onResGetUnreadMessages(UnreadMsgesRepModel response) {
		super.onResGetUnreadMessages(response);
		
		Log.d(TAG ,"--->onResGetUnreadMessages: 成功获取到未读消息内容");
		// Lowering lastmsgid to the local maximum means nothing else compares it with the fetched
		// range afterwards.
		lastmsgid = localMaxMsgid;
		
		List<UnreadMsgesRepModel.FriendMessage> messages = response.getMessages();
		// The loop requires getMessages to return a list. Each fetched message is stored as an
		// incoming text message with status 2 before its entity is built. The batch is posted once
		// so the handler appends it in a single redraw.
		if(messages.size() > 0){
			List<ChatMsgEntity> unreadEntities = new ArrayList<ChatMsgEntity>();
			DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
			for(UnreadMsgesRepModel.FriendMessage message : messages){
				//更新或保存到user_message表中
				UserMessage userMessage = new UserMessage();
				userMessage.setReceiverid(myMeetid + "");
				userMessage.setReceivername(myUsername);
				userMessage.setSenderid(chatUserMeetid + "");
				userMessage.setSendername(chatUsername);
				userMessage.setSendersex(chatUsersex);
				userMessage.setMessage(message.getMessage());
				userMessage.setMsgid(message.getMsgid());
				userMessage.setMessagetype(IMTMessageTypeParam.IMT_MESSAGE_TYPE_TEXT_1);
				userMessage.setSenttime(message.getSenttime());
				userMessage.setStatus(2);
				long msgid = dbHelper.saveUserMessage(userMessage);
				
				friendMsgEntity = new ChatMsgEntity();
				friendMsgEntity.setId(msgid);
				friendMsgEntity.setSenderid(chatUserMeetid);
				friendMsgEntity.setSendername(chatUsername);
				friendMsgEntity.setSendersex(chatUsersex);
				friendMsgEntity.setMessage(message.getMessage());
				friendMsgEntity.setSenttime(message.getSenttime());
				friendMsgEntity.setStatus(2);
				friendMsgEntity.setComingMsg(true);
				
				unreadEntities.add(friendMsgEntity);
			}
			handler.obtainMessage(GET_UNREAD_MESSAGES, unreadEntities).sendToTarget();
		}
		
		//标记消息已读
		markReadedMessage(chatUserMeetid + "");
	}
	
	@Override
	public void onResBlockOrUnBlockFriend(Integer retcode) {
		super.onResBlockOrUnBlockFriend(retcode);
		// A retcode of 0 is shown as a no-network toast and nothing else changes.
		if(retcode == 0){
			Toast.makeText(this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
		}else{
			Log.d(TAG ,"--->onResBlockOrUnBlockFriend：屏蔽/取消屏蔽结果，retcode=" + retcode);
			FriendsCache friendsCache = FriendsCache.getInstance();
			Friend friend = friendsCache.getFriend(chatUserMeetid + "");
			if(friend != null){
				String successTitle = null;
				String errorTitle = null;
				int showStatus = 1;
				// The stored status picks both the new status and the toast text: 1 becomes 2 with
				// block titles, and 2 becomes 1 with unblock titles. Only the OK retcode saves the
				// change, in the cached friend and the friends table, or in AppContext when the
				// partner is not cached.
				if(friend.getStatus() == 1){
					showStatus = 2;
					successTitle = "屏蔽用户成功";
					errorTitle = "屏蔽用户失败";
				}else if(friend.getStatus() == 2){
					showStatus = 1;
					successTitle = "取消屏蔽用户成功";
					errorTitle = "取消屏蔽用户失败";
				}
				Message message = new Message();
				message.what = BLOCK_OR_UNBLOCK;
				if(retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012){
					friend.setStatus(showStatus);
					DBHelper dbHelper = DBHelper.getInstance(this);
					dbHelper.updateFriend(friend);
					message.obj = successTitle;
				}else{
					message.obj = errorTitle;
				}
				handler.sendMessage(message);
			}else{
				String successTitle = null;
				String errorTitle = null;
				int showStatus = 1;
				int status = AppContext.getInstance().getUserStatus(chatUserMeetid + "");
				if(status == 1){
					showStatus = 2;
					successTitle = "屏蔽用户成功";
					errorTitle = "屏蔽用户失败";
				}else if(status == 2){
					showStatus = 1;
					successTitle = "取消屏蔽用户成功";
					errorTitle = "取消屏蔽用户失败";
				}
				Message message = new Message();
				message.what = BLOCK_OR_UNBLOCK;
				if(retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012){
					AppContext.getInstance().putUserStatus(chatUserMeetid + "", showStatus);
					message.obj = successTitle;
				}else{
					message.obj = errorTitle;
				}
				handler.sendMessage(message);
			}
		}
	}
	
	@Override
	public void onResAddFriend(Integer retcode) {
		super.onResAddFriend(retcode);
		
		Message message = new Message();
		message.what = ADD_FRIEND_ACTION;
		// The retcode travels as arg1; the handler compares it with the OK code.
		message.arg1 = retcode;
		handler.sendMessage(message);
	}
	
	
	public void onNetworkChanged(boolean hasNetwork) {
		// Treated like the partner leaving the group: only while the temporary-chat condition
		// holds is sw set to 1 and the exit hint added.
		if(hasNetwork == false && isShowTempChatHint()){
			sw = 1;
			showUserExitQunHint();
		}
	}
	
	/**
	 * Draws the long-press menu titles. getItem returns the position itself, and onItemClick reads
	 * popMenuTitles directly.
	 */
	class PopMenuAdapter extends BaseAdapter {
		List<String> mList;
		LayoutInflater mInflater;

		public PopMenuAdapter(Context context, List<String> list) {
			mList = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// Rows are inflated once and then reused through the ViewHolder kept in the view's
			// tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.inite_range_item, null);
				viewholder = new ViewHolder();
				viewholder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			String title = mList.get(position);
			viewholder.tvTitle.setText(title);

			return convertView;
		}

		class ViewHolder {
			public TextView tvTitle;
		}
	}
	
	private class CheckIsFriendTask extends
			AsyncTask<Map<String, String>, Object, CheckIsFriendRspModel> {

		@Override
		protected CheckIsFriendRspModel doInBackground(
				Map<String, String>... params) {
			// With no argument map the task returns null, and onPostExecute then does nothing.
			if (params == null || (params != null && params.length == 0))
				return null;
			CheckIsFriendRspModel model = null;
			try {
				Map<String, String> dict = params[0];
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				
				pairs.add(new BasicNameValuePair("mid", dict.get("mid")));
				pairs.add(new BasicNameValuePair("utk", dict.get("utk")));
				pairs.add(new BasicNameValuePair("cid", dict.get("cid")));
				pairs.add(new BasicNameValuePair("friendid", dict.get("friendid")));
				
				
				// Posts the same four fields as checkIsFriend as a UTF-8 form with Apache
				// HttpClient. Only an HTTP 200 body is parsed with Gson; any exception is logged
				// and null is returned.
				UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(
						pairs, "utf-8");
				String url = "https://api.chat-service.example/v1" + File.separator + "checklink";
				HttpPost request = new HttpPost(url);
				request.setEntity(entitydata);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					String retSrc = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					Gson gson = new Gson();
					model = gson.fromJson(retSrc, CheckIsFriendRspModel.class);
				}
			} catch (Exception e) {
				Log.d(TAG ,"--->CheckIsFriendTask: doInBackground, exception=" + e.toString());
				e.printStackTrace();
			}

			return model;
		}

		@Override
		protected void onPostExecute(CheckIsFriendRspModel result) {
			super.onPostExecute(result);
			if(result != null){
				Log.d(TAG ,"--->checkIsFriend: 检查是否为好友, frm=" + result.getFrm() + ", mrf=" + result.getMrf() + ", sw=" + result.getSw());
				// Same rule as the Volley listener in checkIsFriend: the hints are re-evaluated
				// only when at least one link value changed.
				if(sw != result.getSw() || frm != result.getFrm() || mrf != result.getMrf()){
					sw = result.getSw();
					frm = result.getFrm();
					mrf = result.getMrf();
					
					if(isShowTempChatHint()){//显示临时好友提示
						showTempChatHint();
					}else if(isShowAddFriendHint()){//显示增加好友提示信息
						showAddFriendHint();
					}else{//用户文本框可用
						editContent.setEnabled(true);
					}
				}
			}
		}
	}

	
}
