/*
 * Shows the signed-in user's friend list and lets them search it, open a friend's details or
 * delete a friend. On each resume the list is rebuilt from a memory cache, or from the database
 * when the cache is empty. In onCreate, newer entries are fetched from a server when the server's
 * last record id exceeds the highest one stored locally. mUserItems holds every friend, while
 * mFriends points either at that same list or at a filtered search result; the adapter, row taps
 * and the delete flow all index into mFriends. A delete runs as a row's delete button recording
 * deletePosition, then a confirm dialog sending the request, then onResDeleteFriend clearing
 * cache, database and unread counts before posting the result code to the handler, which removes
 * the row.
 */
package com.vellenia.immeet.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.core.IMTCmdCenter;
import com.vellenia.immeet.db.DBHelper;
import com.vellenia.immeet.db.FriendsCache;
import com.vellenia.immeet.mode.BaseItem;
import com.vellenia.immeet.mode.FriendsResModel;
import com.vellenia.immeet.mode.UserModel;
import com.vellenia.immeet.params.IMTMeetSexParam;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;
import com.vellenia.immeet.view.ListViewCompat;
import com.vellenia.immeet.view.SlideView;

import de.greenrobot.meetdao.Friend;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity itself is the click, row-click, slide and text-change listener, so all list
 * interaction is routed through the methods below.
 */
public class FriendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SlideView.OnSlideListener, TextWatcher{

	private EditText editSearch;
	private RequestQueue mQueue;

	/** 自定义ListView的滚动*/
	private ListViewCompat mListView;
	/**
	 * The full friend list, cleared and refilled from cache or database in onResume and appended
	 * to by the server response in getFriends.
	 */
	private List<UserItem> mUserItems = new ArrayList<UserItem>();
	private SlideAdapter mSlideAdapter;
	/**
	 * The row last slid fully open; onSlide shrinks it when a different row starts sliding, so at
	 * most one delete button shows.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private RelativeLayout layoutSearch;
	private LinearLayout layoutAddUser;
	private LinearLayout mLayoutNotFoundFriend;
	private ImageView mImgNoFriend;
	/** 本地数据库中，保存的最大rid*/
	private long localMaxRid;
	private String myMeetId;
	/** 正在删除的条目的位置*/
	private int deletePosition;
	
	/**
	 * Starts as the same object as mUserItems, and the code tests reference identity (!=) against
	 * mUserItems to tell whether a search filter is active.
	 */
	private List<UserItem> mFriends = mUserItems;
	
    /**
     * Starts at 3, the only value at which onItemClick opens a friend's details; onSlide sets 1 or
     * 2 while a row slides, and SlideRunnable restores 3.
     */
    private int slideStatus = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_layout);		
		AppContext appContext = AppContext.getInstance();
		// Stored as a string because the database and cache lookups below take the meet id as
		// text.
		myMeetId = appContext.getMeetid() + "";
		initView();
		mQueue = Volley.newRequestQueue(this);		
		DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
		// Only records after the local maximum are requested, e.g. server lastrid 40 and local max
		// 35 gives getFriends(35); equal or lower values skip the network.
		localMaxRid = dbHelper.getMaxRid(myMeetId);		
		if(appContext.getLastrid() > localMaxRid){
			getFriends(localMaxRid);			
		}
		Log.d(TAG, "--->onResume: 服务器下发的lastrid=" + appContext.getLastrid() + ", localMaxRid=" + localMaxRid);
		// A no-argument Handler binds to the looper of the thread running onCreate, so the list
		// and view changes below run on the UI thread even when onResDeleteFriend posts from
		// elsewhere.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012){	//删除好友成功
					// Removes by position from the shown list; during a search the same object is
					// also removed from the full list so a later empty search doesn't bring it
					// back.
					UserItem removedItem = mFriends.remove(deletePosition);
					if(mFriends != mUserItems){
						mUserItems.remove(removedItem);
					}
					// The empty state is judged by the full list, so deleting the last search
					// match still shows the list when other friends remain.
					if(mUserItems.size() == 0){
						mImgNoFriend.setVisibility(View.VISIBLE);
						mLayoutNotFoundFriend.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
					}else{
						mSlideAdapter.notifyDataSetChanged();
						mImgNoFriend.setVisibility(View.GONE);
						mLayoutNotFoundFriend.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
					Toast.makeText(FriendActivity.this, "删除好友成功", Toast.LENGTH_SHORT).show();
				}else if(msg.what == 1013){	//删除好友失败
					Toast.makeText(FriendActivity.this, "删除好友失败", Toast.LENGTH_SHORT).show();
				}else if(msg.what == 0){
					Toast.makeText(FriendActivity.this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	private void initView(){
		layoutAddUser = (LinearLayout)findViewById(R.id.layout_add_user);
		layoutSearch = (RelativeLayout)findViewById(R.id.layout_search);
		layoutAddUser.setOnClickListener(this);
		layoutSearch.setOnClickListener(this);
		
		editSearch = (EditText)findViewById(R.id.edit_search);
		editSearch.addTextChangedListener(this);
		
		mListView = (ListViewCompat)findViewById(R.id.lv_friend);
		mSlideAdapter = new SlideAdapter(this);
		mListView.setAdapter(mSlideAdapter);
		mListView.setOnItemClickListener(this);
		// Pauses image loading while the list scrolls and while it flings, resuming when it stops.
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		
		mLayoutNotFoundFriend = (LinearLayout)findViewById(R.id.layout_search_no_friend);
		mImgNoFriend = (ImageView)findViewById(R.id.img_no_friend);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppContext appContext = AppContext.getInstance();
		myMeetId = appContext.getMeetid() + "";
		// Clearing first keeps repeated resumes from duplicating rows; it also drops rows that
		// getFriends appended, which are rebuilt from the cache they were put into.
		mUserItems.clear();
		FriendsCache friendsCache = FriendsCache.getInstance();
		List<Friend> friends = friendsCache.getAllFriends();
		// The database is read only when the cache hands back an empty list.
		if(friends != null && friends.size() == 0){
			DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
			friends = dbHelper.getFriends(myMeetId);
		}
		if(friends.size() > 0){
			// Sorting relies on Friend's natural ordering.
			Collections.sort(friends);
		}
		int count = friends.size();
		for(int i=0; i<count; i++){
			Friend friend = friends.get(i);
			Log.d(TAG, "--->onResume: nickName=" + friend.getFriendname() + ", rid=" + friend.getRid());
			UserItem item = new UserItem();
			item.meetid = friend.getFriendid();
			item.sex = friend.getFriendsex();
			item.nickname = friend.getFriendname();
			item.signature = friend.getFriendsignature();
			item.constellation = Utils.getConstellation(friend.getConstellation());
			item.age = friend.getFriendage();
			item.updatetime = friend.getUpdatetime();
			mUserItems.add(item);
		}
		Log.d(TAG, "--->onResume: localMaxRid=" + localMaxRid + ", server lastrid=" +
		AppContext.getInstance().getLastrid());
		// When the server has newer records, visibility is left to the getFriends callbacks
		// instead of being set here.
		if(AppContext.getInstance().getLastrid() <= localMaxRid){
			if(mUserItems.size() == 0){
				mImgNoFriend.setVisibility(View.VISIBLE);
				mLayoutNotFoundFriend.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			}else{
				mImgNoFriend.setVisibility(View.GONE);
				mLayoutNotFoundFriend.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
		if(mFriends != mUserItems){	// 搜索中，用刷新后的好友重新搜索
			// The old search result holds items from the list that was just cleared, so it is
			// rebuilt from the fresh mUserItems.
			afterTextChanged(editSearch.getText());
		}
		mSlideAdapter.notifyDataSetChanged();        
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the request queue's dispatchers when the screen is destroyed.
		mQueue.stop();
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.layout_add_user){
			Intent intent = new Intent(this, SearchUserActivity.class);
			startActivity(intent);
		}else if(view.getId() == R.id.layout_search){
			editSearch.setFocusable(true);			
			editSearch.requestFocus();
			InputMethodManager imm = (InputMethodManager) editSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,  InputMethodManager.HIDE_NOT_ALWAYS);
		}else if(view.getId() == R.id.holder){
		    // The clicked view is the delete button inside a row; this maps it back to the row's
		    // adapter position, which indexes mFriends.
		    deletePosition = mListView.getPositionForView(view);
            if(deletePosition != AdapterView.INVALID_POSITION){
                showDeleteFriendDialog();
            }
        }
		
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {        
        // Returns false without calling super for every key, so the activity's default onKeyDown
        // handling is skipped and no key is consumed here.
        return false;
    }
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A slideStatus of 0 swallows this tap and resets to idle; with 1 or 2, a row is mid-slide
        // or open and the tap does nothing.
        if(slideStatus == 0){
            slideStatus = 3;
        }else{
            Log.d(TAG, "--->onItemClick: position=" + position + ", slideStatus=" + slideStatus);
            if(slideStatus == 3){
                // position indexes mFriends, so during a search it picks from the filtered rows.
                UserItem userItem = mFriends.get(position);
                Intent intent = new Intent(this, UserDetailActivity.class);
                intent.putExtra("userMeetid", userItem.meetid);
                intent.putExtra("userNickname", userItem.nickname);
                intent.putExtra("userSex", userItem.sex);
                intent.putExtra("updatetime", userItem.updatetime);
                intent.putExtra("uiType", UserDetailActivity.UI_TYPE_COMPLEX);
                //我的好友列表，直接进入聊天界面
                intent.putExtra("enterFriendChat", UserDetailActivity.DIRECT_TO_FRIEND_CHAT);
                startActivity(intent);
            }
        }
    }
	
	/**
	 *  从服务器获取rid之后的好友列表
	 */
	private void getFriends(long rid){
		// File.separator is "/" on Android, giving a plain URL path.
		String url = "https://a.chatapp.example/v1" + File.separator + "friends";
		AppContext appContext = AppContext.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("mid", appContext.getMeetid() + "");
		params.put("utk", appContext.getUtk());
		params.put("cid", appContext.getCid());
		// rid is the lower bound; the server is asked only for friend records after it.
		params.put("rid", rid + "");
		GsonRequest<FriendsResModel> gsonReq = new GsonRequest<FriendsResModel>(
				Request.Method.POST, url, params, FriendsResModel.class,
				new Response.Listener<FriendsResModel>() {
					@Override
					public void onResponse(FriendsResModel response) {
						// New friends are appended to mUserItems without clearing, after whatever
						// onResume already loaded.
						List<UserModel> userModels = response.getFriends();
						int count = userModels.size();
						Log.e(TAG, "--->获取好友列表成功："
								+ "friend count=" + count);
						if(count > 0){
						    // Only the downloaded batch is sorted; it lands after existing rows,
						    // so the combined list is not re-sorted.
						    Collections.sort(userModels);
						    List<Friend> friends = new ArrayList<Friend>();
	                        for (int i = 0; i < count; i++) {
	                            UserItem item = new UserItem();
	                            UserModel userModel = userModels.get(i);
	                            item.meetid = userModel.getMeetid();
	                            item.sex = userModel.getUsersex();
	                            item.nickname = userModel.getUsername();
	                            item.signature = userModel.getSignature();
	                            item.constellation = Utils.getConstellation(userModel.getConstellation());
	                            item.age = userModel.getUserage();
	                            // updatetime, rid and linktime arrive as strings and are parsed
	                            // here and below; a non-numeric value throws NumberFormatException
	                            // inside this callback.
	                            item.updatetime = Integer.parseInt(userModel.getUpdatetime());
	                            mUserItems.add(item);
	                            Log.d(TAG, "--->getFriends: 从服务器获得的好友数据， nickname="
	                                    + item.nickname + ", meetid=" + item.meetid 
	                                    + ", status=" + userModel.getStatus()
	                                    + ", linktime=" + userModel.getLinktime());
	                            Friend friend = new Friend();
	                            // The row key concatenates the owner's and friend's meet ids, e.g.
	                            // "100" and "205" give "100205".
	                            friend.setIndex(myMeetId + userModel.getMeetid());
	                            friend.setRid(Long.parseLong(userModel.getRid()));
	                            friend.setMeetid(myMeetId);
	                            friend.setFriendid(userModel.getMeetid());
	                            friend.setFriendsex(userModel.getUsersex());
	                            friend.setFriendage(userModel.getUserage());
	                            friend.setFriendname(userModel.getUsername());
	                            friend.setMobile(userModel.getMb());
	                            friend.setConstellation(userModel.getConstellation());
	                            friend.setFriendsignature(userModel.getSignature());
	                            friend.setStatus(userModel.getStatus());
	                            friend.setUpdatetime(Long.parseLong(userModel.getUpdatetime()));
	                            friend.setLinktime(Long.parseLong(userModel.getLinktime()));
	                            friends.add(friend);
	                            FriendsCache friendsCache = FriendsCache.getInstance();
	                            // Putting each friend in the memory cache lets the next onResume
	                            // find them without reading the database.
	                            friendsCache.putFriend(userModel.getMeetid(), friend);
	                        }
	                        DBHelper dbHelper = DBHelper.getInstance(FriendActivity.this);
	                        // Saved as one batch after the loop.
	                        dbHelper.saveFriends(friends);
	                        // If a search is active, mFriends still points at the old filtered
	                        // list, so new friends appear only after the search text changes.
	                        mSlideAdapter.notifyDataSetChanged();
	                        mImgNoFriend.setVisibility(View.GONE);
	                        mLayoutNotFoundFriend.setVisibility(View.GONE);
	                        mListView.setVisibility(View.VISIBLE);
						}else{
						    // An empty response shows the no-friend image even when onResume
						    // already filled mUserItems.
						    mImgNoFriend.setVisibility(View.VISIBLE);
                            mLayoutNotFoundFriend.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "--->获取好友列表失败：" + error.getMessage(), error);
						Toast.makeText(FriendActivity.this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
						// On failure the view state is chosen from whatever friends are already
						// loaded.
						if(mUserItems.size() == 0){
							mImgNoFriend.setVisibility(View.VISIBLE);
							mLayoutNotFoundFriend.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
						}else{
							mImgNoFriend.setVisibility(View.GONE);
							mLayoutNotFoundFriend.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
					}
				});
		mQueue.add(gsonReq);
	}
	
	/**
	 * Case-sensitive substring match over the full list, e.g. key "an" matches "Dan" but not
	 * "Anna".
	 */
	private List<UserItem> searchUser(String nickname){
	    List<UserItem> result = new ArrayList<UserItem>();
	    for(UserItem userItem : mUserItems){
	        if(userItem.nickname.contains(nickname)){
	            result.add(userItem);
	        }	        
	    }
	    return result;
	}

	/**
	 * One displayed row, filled from either a Friend record or a server UserModel; constellation
	 * holds the text from Utils.getConstellation, and the inherited slideView is set in getView.
	 */
	public class UserItem extends BaseItem {
		public String meetid;
		public int sex;
		public String nickname;
		public String signature;
		public String constellation;
		public int age;
		/** 资料更新时间*/
		public long updatetime;
	}

	/**
	 * Every method reads mFriends at call time, so reassigning mFriends and calling
	 * notifyDataSetChanged switches between the full and filtered lists.
	 */
	private class SlideAdapter extends BaseAdapter {
		Context mContext;
		private LayoutInflater mInflater;

		public SlideAdapter(Context context) {
			mContext = context;
			mInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mFriends.size();
		}

		@Override
		public Object getItem(int position) {
			return mFriends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because every view this adapter returns is a SlideView wrapping the
			// inflated row.
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder = null;
			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.friend_item, null);
				slideView = new SlideView(FriendActivity.this);
				slideView.setContentView(itemView);
				slideView.setButtonText("删除好友");
				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(FriendActivity.this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			UserItem item = mFriends.get(position);
			item.slideView = slideView;
			// Recycled views are shrunk on each bind so an open delete button does not carry over
			// to another friend's row.
			item.slideView.shrink();
			AppContext appContext = AppContext.getInstance();
			long time = appContext.getTimestamp();
			// The app timestamp is appended as a query string, so a new timestamp yields a
			// different URL for the image loader.
			String imgUrl = "http://image.chatapp.example/avatar" + File.separator + item.meetid + ".jpg!m120x120.jpg?" + time;			
			// Any sex value other than the boy constant gets the woman icon and options.
			if(item.sex == IMTMeetSexParam.IMT_SEX_BOY_1){
			    holder.mImgSex.setImageResource(R.drawable.man_sex);
			    FriendActivity.this.imageLoader.displayImage(imgUrl,
			            holder.mImgAvatar, FriendActivity.this.manOptions);
			}else{
			    holder.mImgSex.setImageResource(R.drawable.woman_sex);
			    FriendActivity.this.imageLoader.displayImage(imgUrl,
	                    holder.mImgAvatar, FriendActivity.this.womanOptions);
			}			
			holder.mTvNickname.setText(item.nickname);
			holder.mTvSignature.setText(item.signature);
			holder.mTvConstellation.setText(item.constellation);
			holder.mTvAge.setText(item.age + "");
			// The delete button routes to onClick, which recovers the row through
			// getPositionForView.
			holder.deleteHolder.setOnClickListener(FriendActivity.this);
			return slideView;
		}

	}

	/**
	 * Holds the row's child views, found once per inflated row and kept as the SlideView's tag.
	 */
	private static class ViewHolder {
		ImageView mImgAvatar;
		ImageView mImgSex;
		TextView mTvNickname;
		TextView mTvSignature;
		TextView mTvConstellation;
		TextView mTvAge;		
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			mImgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
			mImgSex = (ImageView) view.findViewById(R.id.img_sex);
			mTvNickname = (TextView) view.findViewById(R.id.tv_nickname);
			mTvSignature = (TextView) view.findViewById(R.id.tv_signature);
			mTvConstellation = (TextView) view.findViewById(R.id.tv_constellation);
			mTvAge = (TextView) view.findViewById(R.id.tv_age);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}
	
	 private void showDeleteFriendDialog(){
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage("删除以后，TA就跟您是陌生人了，确定让TA离开您的生活吗？");
	        builder.setTitle("您确定要删除好友？");
	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which){
	                dialog.dismiss();
	                // deletePosition was set in onClick; onResDeleteFriend later reads the same
	                // index to find who was deleted.
	                UserItem userItem = mFriends.get(deletePosition);
	                IMTCmdCenter.deleteFriendRequest(Long.parseLong(userItem.meetid), FriendActivity.this);
	                Log.d(TAG, "--->showDeleteFriendDialog：发出删除好友" + userItem.nickname + "的请求");	                
	            }
	        });
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which){
	                dialog.dismiss();
	            }
	        });
	        builder.create().show();
	    }

    @Override
    public void onResDeleteFriend(Integer retcode) {
        super.onResDeleteFriend(retcode);
        Log.d(TAG, "--->onResDeleteFriend：删除好友的操作结果，retcode=" + retcode);        
        if (retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
            UserItem userItem = mFriends.get(deletePosition);
            // 删除内存缓存里的好友信息
            FriendsCache friendsCache = FriendsCache.getInstance();
            friendsCache.removeFriend(userItem.meetid);
            // 这里需要将用户的状态设置为陌生人
            AppContext appContext = AppContext.getInstance();
            appContext.putUserStatus(userItem.meetid, 1);
            // 删除数据库好友表中，好友信息。
            DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
            int unReadFriendMsgCount = dbHelper.getUnReadFriendMsgCount(myMeetId, userItem.meetid);
            int unReadMsgSum = appContext.getUnReadMsgSum();
            // Unread messages from this friend leave the total, e.g. sum 10 minus 3 gives 7; at
            // zero or below a broadcast asks to hide the red point.
            unReadMsgSum = unReadMsgSum - unReadFriendMsgCount;
            appContext.setUnReadMsgSum(unReadMsgSum);
            Log.d(TAG,
                    "--->onClick: 删除好友，与该好友的  unreadmsgcount="
                            + unReadFriendMsgCount
                            + ", unReadMsgSum="
                            + unReadMsgSum);
            if (unReadMsgSum <= 0) {
                Intent intent = new Intent("action_hide_red_point");
                sendBroadcast(intent);
            }
            dbHelper.deleteFriend(AppContext.getInstance().getMeetid() + "",
                    userItem.meetid);
            AppContext.getInstance().removeHintMessage(userItem.meetid);
        }
        // Every result code is forwarded; the handler acts on the success code, 1013 and 0.
        handler.sendEmptyMessage(retcode);
    }

	@Override
	public void onSlide(View view, int status) {
	    Log.d(TAG, "--->onSlide: start, status=" + status + ", slideStatus=" + slideStatus);
		// Collapses the previously opened row when another row slides, keeping one open at a time.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
			slideStatus = 2;
		}else if(status == 1){
		    slideStatus = 1;
		}else if(status == 0){
		    // On close, idle is restored only after 100 ms, so a row tap arriving within that
		    // window after a slide still sees 1 or 2 and is ignored.
		    if(slideStatus != 3){
		        handler.postDelayed(new SlideRunnable(), 100);
		    }
		}
		Log.d(TAG, "--->onSlide: end, status=" + status + ", slideStatus=" + slideStatus);
	}
	
	/**
	 * Posted by onSlide; resets slideStatus to idle so taps open details again.
	 */
	class SlideRunnable implements Runnable{
        @Override
        public void run(){
            slideStatus = 3;
        }	    
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d(TAG, "--->onTextChanged: " + s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		Log.d(TAG, "--->beforeTextChanged: " + s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
		Log.d(TAG, "--->afterTextChanged: " + s.toString());
		// Whitespace-only input counts as empty and restores the full list.
		String key = s.toString().trim();
		if(key.length() == 0){
			if(mUserItems.size() > 0){
				mFriends = mUserItems;
				mSlideAdapter.notifyDataSetChanged();
				mImgNoFriend.setVisibility(View.GONE);
				mLayoutNotFoundFriend.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}else{
				// With no friends at all, mFriends is left as it was and only the no-friend image
				// shows.
				mImgNoFriend.setVisibility(View.VISIBLE);
				mLayoutNotFoundFriend.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			}
		}else{
			List<UserItem> searchResult = searchUser(key);
			// When nothing matches, mFriends keeps its previous list and only the list view is
			// hidden behind the not-found layout.
			if(searchResult.size() == 0){
				mImgNoFriend.setVisibility(View.GONE);
				mLayoutNotFoundFriend.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}else{
				mFriends = searchResult;
				mSlideAdapter.notifyDataSetChanged();
				mImgNoFriend.setVisibility(View.GONE);
				mLayoutNotFoundFriend.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}

}
