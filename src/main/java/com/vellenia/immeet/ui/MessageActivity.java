/*
 * Shows the message list screen: a fixed header row for the current WiFi group (creator avatar,
 * name, member count, member avatars, last group message, unread badge) above a list of system,
 * friend-request and one-to-one chat rows built from the database and sorted newest first.
 * onResume rebuilds the list and registers a broadcast receiver that onPause removes; while it is
 * registered, broadcasts are routed to the refresh methods for friend messages, group messages,
 * friend requests and group detail changes. Each row is a SlideView whose delete button leads to
 * onClick, which removes the entry and lowers the shared unread total in AppContext. Slide
 * callbacks update slideStatus, which gates onItemClick so a tap during or just after a swipe
 * opens nothing.
 */
package com.vellenia.immeet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.Constants;
import com.vellenia.immeet.common.StringUtils;
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.db.DBHelper;
import com.vellenia.immeet.db.FriendsCache;
import com.vellenia.immeet.mode.BaseItem;
import com.vellenia.immeet.mode.ReceiveFriendMsgResModel;
import com.vellenia.immeet.mode.ReceiveWifiQunMsgResModel;
import com.vellenia.immeet.mode.WifiQunData;
import com.vellenia.immeet.params.IMTMeetSexParam;
import com.vellenia.immeet.params.IMTMeetWiFiQunTypeParam;
import com.vellenia.immeet.view.BadgeView;
import com.vellenia.immeet.view.ListViewCompat;
import com.vellenia.immeet.view.SlideView;

import de.greenrobot.meetdao.Chat;
import de.greenrobot.meetdao.Friend;
import de.greenrobot.meetdao.FriendRequest;
import de.greenrobot.meetdao.MeetMessage;
import de.greenrobot.meetdao.WifiQunMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessageActivity extends BaseActivity implements	AdapterView.OnItemClickListener, View.OnClickListener, SlideView.OnSlideListener
{
	/**
	 * Row kinds stored in MessageItem.itemtype; getView, onClick and onItemClick branch on them,
	 * and any other value gets no content bound and no click action.
	 */
	private final static int ITEM_TYPE_SYSTEM_MSG = 1;
	private final static int ITEM_TYPE_FRIEND_REQ = 2;
	private final static int ITEM_TYPE_CHAT_MSG = 3;

	private RelativeLayout layoutMsgSection;
	/**
	 * The list's position 0 is the header view added in initView, so list positions are one ahead
	 * of indexes into mMessageItems.
	 */
	private ListViewCompat mListView;
	/**
	 * Created and registered in each onResume and unregistered in onPause, so refresh callbacks
	 * only arrive while the screen is in the foreground.
	 */
	private ReceiveMessageReceiver receiver;
	private SlideAdapter mSlideAdapter;
	/**
	 * Backing data for SlideAdapter; every change here must be followed by notifyDataSetChanged on
	 * the UI thread.
	 */
	private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
	/**
	 * The row most recently reported in slide status 2, kept so it can be shrunk when a different
	 * row starts sliding.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * Values 1 and 2 are copied from onSlide, and 3 means no slide is in progress; only when it is
	 * 3 does a row tap open anything.
	 */
	private int slideStatus = 3;

	private RelativeLayout layoutWifiQun;
	private ImageView imgWifiQunAvatar;
	private ImageView imgWifiQunMsgBlocked;
	private TextView tvWifiQunName;
	private TextView tvWifiQunMsg;
	private TextView tvWifiQunMsgTime;
	private BadgeView badgeUnreadQunMsgCount;
	private ImageView imgWifiQunUserCountBg;
	private TextView tvWifiQunUserCount;
	/**
	 * How many 34dp member avatars fit in the header; set once in initView and used as the loop
	 * bound over qunMemberAvatars.
	 */
	private int maxPhotoNumber;
	/**
	 * Holds exactly maxPhotoNumber image views created in initView, in left-to-right order, reused
	 * on every header refresh.
	 */
	private List<ImageView> qunMemberAvatars = new ArrayList<ImageView>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		initView();

		// Assigns the inherited handler field; onSlide posts SlideRunnable to it, so it must exist
		// before any row can slide. A message with what == 1 redraws the list.
		handler = new Handler() {
			  @Override
			  public void handleMessage(Message msg) {
			    if (msg.what == 1) {
			    	mSlideAdapter.notifyDataSetChanged();
			    }
			  }
		};
	}

	/**
	 * Builds the header and attaches it and the adapter to the list; must run after setContentView
	 * because the list is looked up in the activity layout.
	 */
	private void initView()
	{
		// Inflated with a null parent because it becomes a list header, not a child of the
		// activity layout.
		View headerView = LayoutInflater.from(this).inflate(R.layout.message_header_layout, null);
		layoutWifiQun = (RelativeLayout) headerView.findViewById(R.id.layout_wifi_qun);
		layoutWifiQun.setOnClickListener(this);
		imgWifiQunAvatar = (ImageView) headerView.findViewById(R.id.img_wifi_qun_avatar);
		imgWifiQunMsgBlocked = (ImageView) headerView.findViewById(R.id.img_wifi_qun_msg_blocked);
		tvWifiQunName = (TextView) headerView.findViewById(R.id.tv_wifi_qun_name);
		tvWifiQunMsg = (TextView) headerView.findViewById(R.id.tv_wifi_qun_message);
		tvWifiQunMsgTime = (TextView) headerView.findViewById(R.id.tv_wifi_qun_msg_time);
		badgeUnreadQunMsgCount = (BadgeView) headerView.findViewById(R.id.tv_unread_qun_msg_count);
		imgWifiQunUserCountBg = (ImageView) headerView.findViewById(R.id.img_usercount_bg);
		tvWifiQunUserCount = (TextView) headerView.findViewById(R.id.tv_usercount);
		LinearLayout layoutAvatars = (LinearLayout) headerView.findViewById(R.id.layout_avatar);
		int windowWidth = this.getResources().getDisplayMetrics().widthPixels;
		// Width left after 147dp of fixed header content, divided by the 34dp avatar size with
		// integer division. Example at one pixel per dp: a 360px screen gives (360 - 147) / 34 =
		// 213 / 34 = 6 avatars. The 9dp margins are not counted in this division.
		maxPhotoNumber = (windowWidth - Utils.dip2px(this, 147)) / Utils.dip2px(this, 34);
		LinearLayout.LayoutParams layoutParamsPhotoImage;
		int imageWidth = Utils.dip2px(this, 34);
		for (int i=0; i<maxPhotoNumber; i++)
		{
			layoutParamsPhotoImage = new LinearLayout.LayoutParams(imageWidth, imageWidth);
			// Every avatar except the last gets a 9dp right margin so the row ends flush.
			if (i != maxPhotoNumber - 1)
				layoutParamsPhotoImage.rightMargin = Utils.dip2px(this, 9);
			ImageView imgAvatar = new ImageView(this);
			layoutAvatars.addView(imgAvatar, layoutParamsPhotoImage);
			qunMemberAvatars.add(imgAvatar);
		}

		layoutMsgSection = (RelativeLayout) headerView.findViewById(R.id.layout_msg_section);
		mListView = (ListViewCompat) findViewById(R.id.lv_message);
		// The header is added before setAdapter, which ListView required on older platform
		// versions.
		mListView.addHeaderView(headerView);
		Drawable drawable = this.getResources().getDrawable(R.color.listview_devider_color);
		mListView.setDivider(drawable);
		mSlideAdapter = new SlideAdapter(this);
		mListView.setAdapter(mSlideAdapter);
        mListView.setOnItemClickListener(this);
        // Pauses image loading while the list is scrolled and while it is flung, and resumes it
        // when scrolling stops.
        mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
	}

	/**
	 * Refreshes the header from the current WiFi group data, rebuilds the whole message list from
	 * the database, then registers for update broadcasts. Runs on every return to the screen, so
	 * deletions or reads done elsewhere show up here.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		DBHelper dbHelper = DBHelper.getInstance(this);
		AppContext appContext = AppContext.getInstance();
		WifiQunData wifiQunData = appContext.getWifiQunData();
		if (wifiQunData != null)
		{
			long timestamp = AppContext.getInstance().getTimestamp();
			String imgUrl = new StringBuilder("http://image.chatapp.example/avatar").append(File.separator)
					.append(wifiQunData.getCreatorid()).append(".jpg!m120x120.jpg?").append(timestamp).toString();
			imageLoader.displayImage(imgUrl, imgWifiQunAvatar, options);
			// Only the two known group types set a name; any other type leaves the previous text
			// in place.
			if (wifiQunData.getQuntype() == IMTMeetWiFiQunTypeParam.IMT_WIFIQUN_1)
			{
				tvWifiQunName.setText(new StringBuilder(String.valueOf(wifiQunData.getCreatorname()))
						.append(" WiFi聊天群").toString());
			}
			else if (wifiQunData.getQuntype() == IMTMeetWiFiQunTypeParam.IMT_HOTSPOT_2)
			{
				tvWifiQunName.setText(new StringBuilder(String.valueOf(wifiQunData.getCreatorname()))
						.append(" 热点聊天群").toString());
			}

			// Count badge rules: 6 or fewer members hides it, 7 to 99 shows the number, above 99
			// shows 99+. Example: 42 members shows 42, 150 shows 99+.
			if (wifiQunData.getUsercount() <= 6)
			{
				imgWifiQunUserCountBg.setVisibility(View.INVISIBLE);
				tvWifiQunUserCount.setText("");
			}
			else if (wifiQunData.getUsercount() > 99)
			{
				imgWifiQunUserCountBg.setVisibility(View.VISIBLE);
				tvWifiQunUserCount.setText("99+");
			}
			else
			{
				imgWifiQunUserCountBg.setVisibility(View.VISIBLE);
				tvWifiQunUserCount.setText("" + wifiQunData.getUsercount());
			}

			// A blocked group shows the blocked icon instead of any unread count.
			if (wifiQunData.isBlockedWifiQunMsg())
			{
				imgWifiQunMsgBlocked.setVisibility(View.VISIBLE);
				badgeUnreadQunMsgCount.setVisibility(View.INVISIBLE);
			}
			else
			{
				imgWifiQunMsgBlocked.setVisibility(View.INVISIBLE);
				int wifiQunMsgCnt = appContext.getUnReadWifiQunMsgCnt();
				// 1 to 99 unread shows the number, 100 or more shows 99+, and 0 or a negative
				// count hides the badge.
				if (wifiQunMsgCnt > 0 && wifiQunMsgCnt < 100)
				{
					badgeUnreadQunMsgCount.setVisibility(View.VISIBLE);
					badgeUnreadQunMsgCount.setText("" + appContext.getUnReadWifiQunMsgCnt());
				}
				else if (wifiQunMsgCnt >= 100)
				{
					badgeUnreadQunMsgCount.setVisibility(View.VISIBLE);
					badgeUnreadQunMsgCount.setText("99+");
				}
				else
				{
					badgeUnreadQunMsgCount.setVisibility(View.INVISIBLE);
				}
			}

			ArrayList<WifiQunData.UserModel> qunusers = wifiQunData.getQunusers();
			if (qunusers != null)
			{
				// Fills avatar slots from the first members in list order; slots beyond the member
				// count are hidden. Example: 6 slots and 4 members shows four avatars and hides
				// two.
				for (int i=0; i<maxPhotoNumber; i++)
				{
					ImageView imgAvatar = qunMemberAvatars.get(i);
					if (i < qunusers.size())
					{
						WifiQunData.UserModel userModel = qunusers.get(i);
						String userImgUrl = new StringBuilder("http://image.chatapp.example/avatar").append(File.separator)
								.append(userModel.getUserid()).append(".jpg!m120x120.jpg?").append(timestamp).toString();
						if (userModel.getUsersex() == IMTMeetSexParam.IMT_SEX_BOY_1)
							imageLoader.displayImage(userImgUrl, imgAvatar, manOptions);
						else
							imageLoader.displayImage(userImgUrl, imgAvatar, womanOptions);
						imgAvatar.setVisibility(View.VISIBLE);
					}
					else
					{
						imgAvatar.setVisibility(View.INVISIBLE);
					}
				}
			}
			else
			{
				for (int i=0; i<maxPhotoNumber; i++)
				{
					ImageView imgAvatar = qunMemberAvatars.get(i);
					imgAvatar.setVisibility(View.INVISIBLE);
				}
			}

			WifiQunMessage wifiQunMsg = dbHelper.getWifiQunLastMsg("" + wifiQunData.getQunid());
			// When the group has no stored message, the last message and time text keep whatever
			// they showed before.
			if (wifiQunMsg != null)
			{
				String senttime = Utils.chatDateStringFromTime(wifiQunMsg.getSenttime());
				String showTime = StringUtils.formatString(senttime, " ");
				tvWifiQunMsgTime.setText(showTime);
				tvWifiQunMsg.setText(new StringBuilder(String.valueOf(wifiQunMsg.getSendername()))
						.append(":").append(wifiQunMsg.getMessage()).toString());
			}
		}
		else
		{
			badgeUnreadQunMsgCount.setVisibility(View.INVISIBLE);
			imgWifiQunUserCountBg.setVisibility(View.INVISIBLE);
		}

		// Cleared and rebuilt from scratch each time, so items deleted in onClick stay gone only
		// if they were also removed from the database or hidden by a flag.
		mMessageItems.clear();
		MeetMessage message = dbHelper.getLastMeetMsg(appContext.getMeetid(), Constants.MEET_SERVER_ID);
		if (message != null)
		{
			MessageItem messageItem = new MessageItem();
			messageItem.itemtype = ITEM_TYPE_SYSTEM_MSG;
			messageItem.msg = message.getMessage();
			// The sent time is divided by 1000 before it is stored as the sort key for this row.
			messageItem.time = message.getSenttime() / 1000L;
			mMessageItems.add(messageItem);
		}

		// The friend-request row is offered only while AppContext allows it; onClick turns this
		// off when that row is deleted.
		if (appContext.isShowNewFriend())
		{
			int unhandledFriendReqCnt = AppSettings.getInt("unhandled_friend_req_count");
			FriendRequest friendRequest = dbHelper.getLastFriendRequest(appContext.getMeetid());
			if (friendRequest != null)
			{
				MessageItem messageItem = new MessageItem();
				messageItem.itemtype = ITEM_TYPE_FRIEND_REQ;
				// The request time is stored as text and parsed here; a value that is not a
				// decimal number throws NumberFormatException.
				messageItem.time = Long.parseLong(friendRequest.getRequesttime());
				mMessageItems.add(messageItem);
			}
			else if (unhandledFriendReqCnt > 0)
			{
				MessageItem messageItem = new MessageItem();
				messageItem.itemtype = ITEM_TYPE_FRIEND_REQ;
				messageItem.time = (new Date()).getTime();
				mMessageItems.add(messageItem);
			}
		}

		List<Chat> chats = dbHelper.getChats("" + appContext.getMeetid());
		for (Chat chat : chats)
		{
			MessageItem messageItem = new MessageItem();
			messageItem.itemtype = ITEM_TYPE_CHAT_MSG;
			messageItem.chatid = chat.getChatid();
			messageItem.chatname = chat.getChatname();
			messageItem.chatsex = chat.getChatsex();
			messageItem.msg = chat.getLastmsg();
			messageItem.lastmsgid = chat.getLastmsgid();
			messageItem.unreadmsgcount = chat.getUnreadmsgcount();
			messageItem.time = chat.getLasttime();
			Log.d(TAG, "--->onResume: index="+chat.getIndex()+", meetid="+chat.getMeetid()+", chatid="+chat.getChatid()
					+", nickname="+messageItem.chatname
					+", msg="+messageItem.msg+", lastmsgid="+messageItem.lastmsgid+", unreadmsgcount="+messageItem.unreadmsgcount);
			mMessageItems.add(messageItem);
		}
		// Orders by MessageItem.compareTo, newest first; equal times keep insertion order because
		// Collections.sort is stable.
		Collections.sort(mMessageItems);
		mSlideAdapter.notifyDataSetChanged();
		// An empty list hides the section title and paints the divider in the background colour so
		// no stray line shows under the header.
		if (mMessageItems.size() > 0)
		{
			layoutMsgSection.setVisibility(View.VISIBLE);
			Drawable drawable = this.getResources().getDrawable(R.drawable.listview_devider);
			mListView.setDivider(drawable);
		}
		else
		{
			layoutMsgSection.setVisibility(View.INVISIBLE);
			Drawable drawable = this.getResources().getDrawable(R.color.view_background_color);
			mListView.setDivider(drawable);
		}

		mListView.setDividerHeight(1);

		// A new receiver is made per resume; it pairs with the unregister in onPause, and the
		// three actions match the branches in ReceiveMessageReceiver.onReceive.
		receiver = new ReceiveMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_show_red_point");
		filter.addAction("action_receive_friend_request");
		filter.addAction("action_wifi_qun_avariables_changed");
		this.registerReceiver(receiver, filter);
	}

	/**
	 * Unregisters the receiver created in the matching onResume.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		this.unregisterReceiver(receiver);
	}

	/**
	 * Caches the row's child views so a recycled row is rebound without repeated findViewById
	 * calls; stored as the SlideView tag.
	 */
	private static class ViewHolder
	{
		ViewHolder(View view)
		{
			imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
			tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
			tvMsg = (TextView) view.findViewById(R.id.tv_message_content);
			tvTime = (TextView) view.findViewById(R.id.tv_time);
			tvReqcnt = (BadgeView) view.findViewById(R.id.tv_reqcnt);
			tvUnReadMsgCnt = (BadgeView) view.findViewById(R.id.tv_unread_msg_count);
			imgBlockUserMsg = (ImageView) view.findViewById(R.id.img_block_user_msg);
			// The delete area revealed by sliding; its clicks go to MessageActivity.onClick under
			// the id R.id.holder.
			deleteHolder = (ViewGroup)view.findViewById(R.id.holder);
			layoutFriendReq = (RelativeLayout) view.findViewById(R.id.layout_friend_req);
			layoutChat = (RelativeLayout) view.findViewById(R.id.layout_chat);
		}

		public RelativeLayout layoutChat;
		public ImageView imgAvatar;
		public TextView tvNickname;
		public TextView tvMsg;
		public TextView tvTime;
		public BadgeView tvReqcnt;
		public BadgeView tvUnReadMsgCnt;
		public ImageView imgBlockUserMsg;
		public ViewGroup deleteHolder;
		public RelativeLayout layoutFriendReq;
	}

	/**
	 * Adapts mMessageItems to rows; positions here are list indexes without the header, because
	 * ListView offsets header rows itself.
	 */
	private class SlideAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		Context mContext;

		public SlideAdapter(Context context)
		{
			mContext = context;
			mInflater = MessageActivity.this.getLayoutInflater();
		}

		@Override
		public int getCount()
		{
			return mMessageItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mMessageItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Reuses convertView when given, otherwise wraps a new message_item layout in a SlideView
		 * with a delete button. Each type then sets every view it uses, because a recycled row may
		 * still carry the state of a different type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
		    SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
		    if (slideView == null)
		    {
				View itemView = mInflater.inflate(R.layout.message_item, null);
		    	slideView = new SlideView(MessageActivity.this);
		    	slideView.setContentView(itemView);
		    	slideView.setButtonText("删除");

				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(MessageActivity.this);
				slideView.setTag(holder);

		    }
		    else
		    {
		    	holder = (ViewHolder) slideView.getTag();
		    }
			MessageItem item = mMessageItems.get(position);
			// Links the item to the row currently showing it and closes the row, so a recycled
			// view that was slid open does not appear open on another item.
			item.slideView = slideView;
			item.slideView.shrink();

			if (item.itemtype == ITEM_TYPE_FRIEND_REQ)
			{
				holder.layoutChat.setVisibility(View.GONE);
				holder.layoutFriendReq.setVisibility(View.VISIBLE);

				// Uses the image loader's drawable scheme so a bundled icon goes through the same
				// display path as network avatars.
				String addImgUrl = "drawable://" + R.drawable.contacts_add_friend_icon;
				imageLoader.displayImage(addImgUrl, holder.imgAvatar, options);
				holder.tvTime.setText("");
				// The request count badge appears only when the red point setting is on; then 1 to
				// 99 shows the number, 100 or more shows 99+, and 0 hides it.
				boolean showFriendReqRedPoint = AppSettings.getBoolean("show_new_friend_red_point");
				if (showFriendReqRedPoint)
				{
					int unHandleReqCnt = AppSettings.getInt("unhandled_friend_req_count");
					if (unHandleReqCnt > 0 && unHandleReqCnt < 100)
					{
						holder.tvReqcnt.setText("" + unHandleReqCnt);
						holder.tvReqcnt.setVisibility(View.VISIBLE);
					}
					else if (unHandleReqCnt >= 100)
					{
						holder.tvReqcnt.setText("99+");
						holder.tvReqcnt.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.tvReqcnt.setText("");
						holder.tvReqcnt.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					holder.tvReqcnt.setVisibility(View.INVISIBLE);
				}
				holder.imgBlockUserMsg.setVisibility(View.INVISIBLE);
			}
			else if (item.itemtype == ITEM_TYPE_SYSTEM_MSG)
			{
				holder.layoutChat.setVisibility(View.VISIBLE);
				holder.layoutFriendReq.setVisibility(View.GONE);

				String addImgUrl = "drawable://" + R.drawable.default_avatar_s;
				imageLoader.displayImage(addImgUrl, holder.imgAvatar, options);
				holder.tvNickname.setText("Meet");
				holder.tvMsg.setText(item.msg);
				String senttime = Utils.chatDateStringFromTime(item.time);
				String showTime = StringUtils.formatString(senttime, " ");
				holder.tvTime.setText(showTime);
				// The system row's unread count comes from AppSettings rather than from the item,
				// with the same 1 to 99 and 99+ rules as the other badges.
				int unReadSystemMsgCnt = AppSettings.getInt("un_read_system_msg_cnt");
				if (unReadSystemMsgCnt > 0 && unReadSystemMsgCnt < 100)
				{
					holder.tvUnReadMsgCnt.setText("" + unReadSystemMsgCnt);
					holder.tvUnReadMsgCnt.setVisibility(View.VISIBLE);
				}
				else if (unReadSystemMsgCnt >= 100)
				{
					holder.tvUnReadMsgCnt.setText("99+");
					holder.tvUnReadMsgCnt.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.tvUnReadMsgCnt.setText("");
					holder.tvUnReadMsgCnt.setVisibility(View.INVISIBLE);
				}
				holder.imgBlockUserMsg.setVisibility(View.INVISIBLE);
			}
			else if (item.itemtype == ITEM_TYPE_CHAT_MSG)
			{
				holder.layoutChat.setVisibility(View.VISIBLE);
				holder.layoutFriendReq.setVisibility(View.GONE);

				long timestamp = AppContext.getInstance().getTimestamp();
				String imgUrl = new StringBuilder("http://image.chatapp.example/avatar").append(File.separator)
						.append(item.chatid).append(".jpg!m120x120.jpg?").append(timestamp).toString();
				// Sex picks the image loader options: one for value IMT_SEX_BOY_1, one for
				// IMT_SEX_GIRL_2, and the general options for any other value.
				if (item.chatsex == IMTMeetSexParam.IMT_SEX_BOY_1)
					imageLoader.displayImage(imgUrl, holder.imgAvatar, manOptions);
				else if (item.chatsex == IMTMeetSexParam.IMT_SEX_GIRL_2)
					imageLoader.displayImage(imgUrl, holder.imgAvatar, womanOptions);
				else
					imageLoader.displayImage(imgUrl, holder.imgAvatar, options);


				holder.tvNickname.setText(item.chatname);
				holder.tvMsg.setText(item.msg);
				// A blocked user's row shows the blocked icon and hides the unread count however
				// many are unread.
				boolean blockedUserMsg = isBlockUserMsg(item.chatid);
				if (blockedUserMsg)
				{
					holder.imgBlockUserMsg.setVisibility(View.VISIBLE);
					holder.tvUnReadMsgCnt.setVisibility(View.INVISIBLE);
				}
				else
				{
					if (item.unreadmsgcount > 0 && item.unreadmsgcount < 100)
					{
						holder.tvUnReadMsgCnt.setText("" + item.unreadmsgcount);
						holder.tvUnReadMsgCnt.setVisibility(View.VISIBLE);
					}
					else if (item.unreadmsgcount >= 100)
					{
						holder.tvUnReadMsgCnt.setText("99+");
						holder.tvUnReadMsgCnt.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.tvUnReadMsgCnt.setText("");
						holder.tvUnReadMsgCnt.setVisibility(View.INVISIBLE);
					}
					holder.imgBlockUserMsg.setVisibility(View.INVISIBLE);
				}
				String senttime = Utils.chatDateStringFromTime(item.time);
				String showTime = StringUtils.formatString(senttime, " ");
				holder.tvTime.setText(showTime);
			}

			// Set on every bind, so the delete area always reports back to this activity whichever
			// item the recycled row now shows.
			holder.deleteHolder.setOnClickListener(MessageActivity.this);
		  
			return slideView;
		}

	}

	/**
	 * Reports every key as unhandled and does not call the superclass implementation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	/**
	 * Handles two clicks: the group header opens the group chat, and a row's delete area removes
	 * that row by type. Each deletion lowers AppContext's unread total by the row's unread count
	 * and broadcasts action_hide_red_point once the total is zero or below. Example: total 5 and a
	 * chat with 3 unread leaves 2 and no broadcast; a chat with 5 leaves 0 and broadcasts.
	 */
	@Override
	public void onClick(View view)
	{
		DBHelper dbHelper = DBHelper.getInstance(this);
		AppContext appContext = AppContext.getInstance();
		// Opens the group chat only when group data exists; otherwise the click does nothing.
		if (view.getId() == R.id.layout_wifi_qun) {
			WifiQunData wifiQunData = appContext.getWifiQunData();
			if (wifiQunData != null)
			{
				Intent chatIntent = new Intent(this, ChatActivity.class);
				chatIntent.putExtra("chatType", ChatActivity.WIFI_QUN_CHAT_TYPE);
				chatIntent.putExtra("enterFriendChat", 3);
				startActivity(chatIntent);
			}

		} else if (view.getId() == R.id.holder) {
			// Subtracts one for the header row so the result indexes mMessageItems; a result of -1
			// means the header itself.
			int position = mListView.getPositionForView(view) - 1;
			long myMeetid = appContext.getMeetid();
			if (position != -1) {
				MessageItem item = mMessageItems.get(position);
				if (item.itemtype == ITEM_TYPE_CHAT_MSG)
				{
					// Deletes the chat entry and all its stored messages, so the row does not come
					// back in the next onResume.
					dbHelper.deleteChat("" + myMeetid, "" + item.chatid);
					dbHelper.deleteUserMessages("" + myMeetid, "" + item.chatid);
					mMessageItems.remove(position);
					mSlideAdapter.notifyDataSetChanged();
					int unReadMsgSum = appContext.getUnReadMsgSum();
					unReadMsgSum -= item.unreadmsgcount;
					appContext.setUnReadMsgSum(unReadMsgSum);
					Log.d(TAG, "--->onClick:删除好友消息，item.unreadmsgcount=" + item.unreadmsgcount+", unReadMsgSum="+unReadMsgSum);
					if (unReadMsgSum <= 0)
					{
						Intent intent = new Intent("action_hide_red_point");
						sendBroadcast(intent);
					}
				}
				else if (item.itemtype == ITEM_TYPE_FRIEND_REQ)
				{
					// The friend-request row is not deleted from the database; clearing the
					// show-new-friend flag is what keeps onResume and onResReceiveFriendMessage
					// from adding it again.
					mMessageItems.remove(position);
					mSlideAdapter.notifyDataSetChanged();
					appContext.setShowNewFriend(false);

					int unReadMsgSum = appContext.getUnReadMsgSum();
					int unhandledFriendReqCnt = 0;
					// Unhandled requests counted toward the unread total only while the red point
					// setting is on, so only then are they subtracted.
					if(AppSettings.getBoolean("show_new_friend_red_point"))
					{
						unhandledFriendReqCnt = AppSettings.getInt("unhandled_friend_req_count");
					}
					unReadMsgSum -= unhandledFriendReqCnt;
					appContext.setUnReadMsgSum(unReadMsgSum);
					if (unReadMsgSum <= 0)
					{
						Intent intent = new Intent("action_hide_red_point");
						sendBroadcast(intent);
					}
				}
				else if (item.itemtype == ITEM_TYPE_SYSTEM_MSG)
				{
					// Removes every stored message from the server account, so the system row
					// stays gone until a new one arrives.
					dbHelper.deleteMeetMessages(myMeetid, Constants.MEET_SERVER_ID);
					mMessageItems.remove(position);
					mSlideAdapter.notifyDataSetChanged();

					int unReadMsgSum = appContext.getUnReadMsgSum();
					int unReadSystemMsgCnt = AppSettings.getInt("un_read_system_msg_cnt");
					unReadMsgSum -= unReadSystemMsgCnt;
					appContext.setUnReadMsgSum(unReadMsgSum);
					if (unReadMsgSum <= 0)
					{
						Intent intent = new Intent("action_hide_red_point");
						sendBroadcast(intent);
					}
				}

				// Same empty-list rule as onResume: no rows hides the section title and hides the
				// divider colour.
				if (mMessageItems.size() > 0)
				{
					layoutMsgSection.setVisibility(View.VISIBLE);
					Drawable drawable = this.getResources().getDrawable(R.drawable.listview_devider);
					mListView.setDivider(drawable);
				}
				else
				{
					layoutMsgSection.setVisibility(View.INVISIBLE);
					Drawable drawable = this.getResources().getDrawable(R.color.view_background_color);
					mListView.setDivider(drawable);
				}

				mListView.setDividerHeight(1);
			}
		}
	}

	/**
	 * Opens the chat or screen for the tapped row, but only when no slide is in progress; list
	 * position 0 is the header and is ignored here because the header has its own click listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// This branch consumes the tap and resets the state to 3 without opening anything.
		if (slideStatus == 0) {
			slideStatus = 3;
		}
		else
		{
			// 当前没有继续滑动当前窗口
			Log.d(TAG, "--->onItemClick: potition="+position+", slideStatus="+slideStatus);
			// Example: after a swipe slideStatus is 2 or 1, so the tap is ignored until onSlide
			// reports status 0 and SlideRunnable resets it to 3 about 100 ms later.
			if (slideStatus == 3 && position >= 1)
			{
				MessageItem messageItem = mMessageItems.get(position-1);
				if (messageItem.itemtype == ITEM_TYPE_SYSTEM_MSG)
				{
					Intent chatIntent = new Intent(this, ChatActivity.class);
					chatIntent.putExtra("chatType", ChatActivity.SYSTEM_CHAT_TYPE);
					//传递给ChatAct 现是第一行 Meet聊天
					startActivity(chatIntent);
				}
				else if (messageItem.itemtype == ITEM_TYPE_FRIEND_REQ)
				{
					Intent chatIntent = new Intent(this, FriendRequestAct.class);
					startActivity(chatIntent);
				}
				else if (messageItem.itemtype == ITEM_TYPE_CHAT_MSG)
				{
					// Passes the chat partner's details and unread count so the chat screen can
					// open without another lookup; enterFriendChat 1 marks a friend chat, as the
					// group header click uses 3.
					Intent chatIntent = new Intent(this, ChatActivity.class);
					chatIntent.putExtra("chatType", ChatActivity.FRIEND_CHAT_TYPE);
					//传递个人信息
					chatIntent.putExtra("chatUserMeetid", messageItem.chatid);
					chatIntent.putExtra("chatUsername", messageItem.chatname);
					chatIntent.putExtra("chatUsersex", messageItem.chatsex);
					chatIntent.putExtra("lastmsgid", messageItem.lastmsgid);
					chatIntent.putExtra("unReadFriendMsgCnt", messageItem.unreadmsgcount);
					//传递好友聊天 为 1
					chatIntent.putExtra("enterFriendChat", 1);
					startActivity(chatIntent);
				}
			}
		}
	}

	/**
	 * One list row; only the fields for its itemtype are filled, for example system rows carry msg
	 * and time but no chatid.
	 */
	public class MessageItem extends BaseItem implements Comparable<MessageItem>
	{
		public long chatid;
		public String chatname;
		public int unreadmsgcount;
		public long lastmsgid;
		public String msg;
		public int avatarRes;
		public int itemtype;
		public long time;
		public int chatsex;

		@Override
		public int compareTo(MessageItem message)
		{
			// Sorts by time, largest first. Comparing rather than subtracting keeps two long times
			// from overflowing an int result. Example: times 9 and 5 put 9 first; equal times
			// compare as 0.
			return this.time > message.time ? -1 : (this.time < message.time ? 1 : 0);
		}
	}

	/**
	 * Updates only the header's last message, time and unread badge from an incoming group
	 * message, leaving the list rows untouched. Relies on AppContext already holding group data
	 * when such a message arrives.
	 */
	@Override
	public void onResReceiveWifiQunMessage(ReceiveWifiQunMsgResModel message)
	{
		super.onResReceiveWifiQunMessage(message);
		AppContext appContext = AppContext.getInstance();
		WifiQunData wifiQunData = appContext.getWifiQunData();
		// The time is formatted from the message itself, not read back from the database.
		String senttime = Utils.chatDateStringFromTime(message.getSenttime());
		String showTime = StringUtils.formatString(senttime, " ");
		tvWifiQunMsgTime.setText(showTime);
		tvWifiQunMsg.setText(new StringBuilder(String.valueOf(message.getSendername()))
				.append(":").append(message.getMessage()).toString());
		if (wifiQunData.isBlockedWifiQunMsg())
		{
			imgWifiQunMsgBlocked.setVisibility(View.VISIBLE);
			badgeUnreadQunMsgCount.setVisibility(View.INVISIBLE);
		}
		else
		{
			imgWifiQunMsgBlocked.setVisibility(View.INVISIBLE);
			int wifiQunMsgCnt = appContext.getUnReadWifiQunMsgCnt();
			if (wifiQunMsgCnt > 0 && wifiQunMsgCnt < 100)
			{
				badgeUnreadQunMsgCount.setVisibility(View.VISIBLE);
				badgeUnreadQunMsgCount.setText("" + appContext.getUnReadWifiQunMsgCnt());
			}
			else if (wifiQunMsgCnt >= 100)
			{
				badgeUnreadQunMsgCount.setVisibility(View.VISIBLE);
				badgeUnreadQunMsgCount.setText("99+");
			}
			else
			{
				badgeUnreadQunMsgCount.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Rebuilds the whole list after a friend message arrives: chats first, then the system row and
	 * the friend-request row, then sorts, so insertion order matters only for equal times.
	 */
	@Override
	public void onResReceiveFriendMessage(ReceiveFriendMsgResModel message)
	{
		super.onResReceiveFriendMessage(message);

		AppContext appContext = AppContext.getInstance();
		DBHelper dbHelper = DBHelper.getInstance(this);

		List<Chat> chats = dbHelper.getChats("" + appContext.getMeetid());
		List<MessageItem> messages = new ArrayList<MessageItem>();
		mMessageItems.clear();
		for(Chat chat : chats)
		{
			MessageItem messageItem = new MessageItem();
			messageItem.itemtype = ITEM_TYPE_CHAT_MSG;
			messageItem.chatid = chat.getChatid();
			messageItem.chatname = chat.getChatname();
			messageItem.chatsex = chat.getChatsex();
			messageItem.msg = chat.getLastmsg();
			messageItem.lastmsgid = chat.getLastmsgid();
			messageItem.unreadmsgcount = chat.getUnreadmsgcount();
			messageItem.time = chat.getLasttime();
			messages.add(messageItem);
		}
		mMessageItems.addAll(messages);

		MeetMessage meetMessage = dbHelper.getLastMeetMsg(appContext.getMeetid(), Constants.MEET_SERVER_ID);
		if (meetMessage != null)
		{
			MessageItem messageItem = new MessageItem();
			messageItem.itemtype = ITEM_TYPE_SYSTEM_MSG;
			messageItem.msg = meetMessage.getMessage();
			messageItem.time = meetMessage.getSenttime() / 1000L;
			mMessageItems.add(messageItem);
		}

		if (appContext.isShowNewFriend())
		{
			// Unlike onResume, the unhandled request count here comes from the database rather
			// than from AppSettings.
			int unhandledFriendReqCnt = dbHelper.getUnHandledFriendReqCount(appContext.getMeetid());
			FriendRequest friendRequest = dbHelper.getLastFriendRequest(appContext.getMeetid());
			if (friendRequest != null)
			{
				MessageItem messageItem = new MessageItem();
				messageItem.itemtype = ITEM_TYPE_FRIEND_REQ;
				messageItem.time = Long.parseLong(friendRequest.getRequesttime());
				mMessageItems.add(messageItem);
			}
			else if (unhandledFriendReqCnt > 0)
			{
				MessageItem messageItem = new MessageItem();
				messageItem.itemtype = ITEM_TYPE_FRIEND_REQ;
				messageItem.time = (new Date()).getTime();
				mMessageItems.add(messageItem);
			}
		}

		Collections.sort(mMessageItems);
		mSlideAdapter.notifyDataSetChanged();
		Drawable drawable = this.getResources().getDrawable(R.drawable.listview_devider);
		mListView.setDivider(drawable);
		mListView.setDividerHeight(1);
		// The section is shown and the normal divider set without checking for an empty list,
		// unlike onResume and onClick.
		layoutMsgSection.setVisibility(View.VISIBLE);
	}

	/**
	 * Redraws every header element from the group data in AppContext after a broadcast that it
	 * changed; assumes that data is present. Unlike onResume, it clears the last message text when
	 * the group has no stored message.
	 */
	private void onWifiQunAvariablesChanged()
	{
		AppContext appContext = AppContext.getInstance();
		DBHelper dbHelper = DBHelper.getInstance(this);

		WifiQunData wifiQunData = appContext.getWifiQunData();
		long timestamp = AppContext.getInstance().getTimestamp();
		String imgUrl = "http://image.chatapp.example/avatar" + File.separator
				+ wifiQunData.getCreatorid() + ".jpg!m120x120.jpg?" + timestamp;
		imageLoader.displayImage(imgUrl, imgWifiQunAvatar, options);
		if (wifiQunData.getQuntype() == IMTMeetWiFiQunTypeParam.IMT_WIFIQUN_1)
		{
			tvWifiQunName.setText(new StringBuilder(String.valueOf(wifiQunData.getCreatorname()))
					.append(" WiFi聊天群").toString());
		}
		else if (wifiQunData.getQuntype() == IMTMeetWiFiQunTypeParam.IMT_HOTSPOT_2)
		{
			tvWifiQunName.setText(new StringBuilder(String.valueOf(wifiQunData.getCreatorname()))
					.append(" 热点聊天群").toString());
		}
		if (wifiQunData.getUsercount() <= 6)
		{
			imgWifiQunUserCountBg.setVisibility(View.INVISIBLE);
			tvWifiQunUserCount.setText("");
		}
		else if (wifiQunData.getUsercount() > 99)
		{
			imgWifiQunUserCountBg.setVisibility(View.VISIBLE);
			tvWifiQunUserCount.setText("99+");
		}
		else
		{
			imgWifiQunUserCountBg.setVisibility(View.VISIBLE);
			tvWifiQunUserCount.setText("" + wifiQunData.getUsercount());
		}
		ArrayList<WifiQunData.UserModel> qunusers = wifiQunData.getQunusers();
		if (qunusers != null)
		{
			for (int i=0; i<maxPhotoNumber; i++)
			{
				ImageView imgAvatar = qunMemberAvatars.get(i);
				if (i < qunusers.size())
				{
					WifiQunData.UserModel userModel = qunusers.get(i);
					imgUrl = "http://image.chatapp.example/avatar" + File.separator
							+ userModel.getUserid() + ".jpg!m120x120.jpg?" + timestamp;
					if (userModel.getUsersex() == IMTMeetSexParam.IMT_SEX_BOY_1)
						imageLoader.displayImage(imgUrl, imgAvatar, manOptions);
					else
						imageLoader.displayImage(imgUrl, imgAvatar, womanOptions);
					imgAvatar.setVisibility(View.VISIBLE);
				}
				else
				{
					imgAvatar.setVisibility(View.INVISIBLE);
				}
			}
		}
		else
		{
			for (int i=0; i<maxPhotoNumber; i++)
			{
				ImageView imgAvatar = qunMemberAvatars.get(i);
				imgAvatar.setVisibility(View.INVISIBLE);
			}
		}

		// 刷新最后一条群消息
		WifiQunMessage wifiQunMsg = dbHelper.getWifiQunLastMsg("" + wifiQunData.getQunid());
		if (wifiQunMsg != null)
		{
			String senttime = Utils.chatDateStringFromTime(wifiQunMsg.getSenttime());
			String showTime = StringUtils.formatString(senttime, " ");
			tvWifiQunMsgTime.setText(showTime);
			tvWifiQunMsg.setText(new StringBuilder(String.valueOf(wifiQunMsg.getSendername()))
					.append(":").append(wifiQunMsg.getMessage()).toString());
		}
		else
		{
			tvWifiQunMsgTime.setText("");
			tvWifiQunMsg.setText("");
		}
	}

	@Override
	public void onResReceiveFriendRequest()
	{
		super.onResReceiveFriendRequest();

		// Removes the first friend-request row, then stops; stopping at once also keeps the loop
		// from reading past the shortened list.
		int size = mMessageItems.size();
		for (int i=0; i<size; i++)
		{
			MessageItem message = mMessageItems.get(i);
			if (message.itemtype == ITEM_TYPE_FRIEND_REQ)
			{
				mMessageItems.remove(message);
				break;
			}
		}

		AppContext appContext = AppContext.getInstance();
		DBHelper dbHelper = DBHelper.getInstance(this.getApplicationContext());

		// Adds a row only when a stored request exists; this path does not fall back to the
		// unhandled count and does not check the show-new-friend flag.
		FriendRequest friendRequest = dbHelper.getLastFriendRequest(appContext.getMeetid());
		if (friendRequest != null)
		{
			MessageItem messageItem = new MessageItem();
			messageItem.itemtype = ITEM_TYPE_FRIEND_REQ;
			messageItem.time = Long.parseLong(friendRequest.getRequesttime());
			mMessageItems.add(messageItem);
		}

		Collections.sort(mMessageItems);
		mSlideAdapter.notifyDataSetChanged();
		Drawable drawable = this.getResources().getDrawable(R.drawable.listview_devider);
		mListView.setDivider(drawable);
		mListView.setDividerHeight(1);
		layoutMsgSection.setVisibility(View.VISIBLE);
	}

	/**
	 * Looks the user up in the friends cache first and falls back to the status kept in AppContext
	 * for non-friends. Every status except 1 reports blocked, so a user with an unknown status is
	 * treated as blocked.
	 */
	private boolean isBlockUserMsg(long friendid)
	{
		boolean blocked = true;
		int status;
		FriendsCache friendsCache = FriendsCache.getInstance();
		Friend friend = friendsCache.getFriend("" + friendid);
		if (friend != null)
			status = friend.getStatus();
		else
			status = AppContext.getInstance().getUserStatus("" + friendid);

		// status 1 means messages from this user are not blocked
		if (status == 1)
			return !blocked;
		else
			return blocked;
	}

	/**
	 * Tracks the swipe state of rows: any slide on a different row first closes the row last seen
	 * open. Status 2 records the row as open, status 1 records a slide in progress, and status 0
	 * schedules a reset to 3 after 100 ms unless already idle, so a tap ending a swipe is not
	 * taken as a row click.
	 */
	@Override
	public void onSlide(View view, int status)
	{
		Log.d(TAG, "--->onSlide: start, status="+status+", slideStatus="+slideStatus);
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
			slideStatus = 2;
		}
		else if (status == 1) {
			slideStatus = 1;
		}
		else if (status == 0) {
			if (slideStatus != 3) {
				handler.postDelayed(new SlideRunnable(), 100);
			}
		}
		Log.d(TAG, "--->onSlide: end, status="+status+", slideStatus="+slideStatus);
	}

	/**
	 * Runs on the activity's handler after the 100 ms delay and makes taps open rows again.
	 */
	class SlideRunnable implements Runnable {

	    @Override
	    public void run()
	    {
			slideStatus = 3;
	    }
	}

	/**
	 * Routes the three actions registered in onResume to the matching refresh method; it runs on
	 * the main thread, so those methods can touch views directly.
	 */
	class ReceiveMessageReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("action_show_red_point".equals(action))
			{
				// A missing messageType extra defaults to 1 and is handled as a friend message;
				// values other than 1 and 2 are ignored.
				int messageType = intent.getIntExtra("messageType", 1);
				if (messageType == 1)
				{
					ReceiveFriendMsgResModel message = intent.getParcelableExtra("message");
					// The list is refreshed before the log line, so a failure while logging does
					// not stop the update.
					MessageActivity.this.onResReceiveFriendMessage(message);
					Log.d(TAG, "onReceive friend msg: Senderid=" + message.getSenderid()
							+ ", Sendername=" + message.getSendername()
							+", type=" + message.getType() + ", message=" + message.getMessage());
				}
				else if (messageType == 2)
				{
					ReceiveWifiQunMsgResModel message = intent.getParcelableExtra("message");
					MessageActivity.this.onResReceiveWifiQunMessage(message);
					Log.d(TAG, "onReceive wifi msg: Senderid=" + message.getSenderid()
							+ ", Sendername=" + message.getSendername()
							+", type=" + message.getType() + ", message=" + message.getMessage());
				}
			}
			else if ("action_receive_friend_request".equals(action))
			{
				MessageActivity.this.onResReceiveFriendRequest();
			}
			else if ("action_wifi_qun_avariables_changed".equals(action))
			{
				Log.d(TAG, "--->onReceive 接收到Wifi群资料变化的广播");
				MessageActivity.this.onWifiQunAvariablesChanged();
			}
		}
	}
}
