/*
 * Lists the friend requests this user has received, with a button on each pending one to accept
 * it, and turns an accepted request into a stored friend. On open it compares the newest request
 * id kept locally with the server's newest id. It then either fetches the newer requests over HTTP
 * and stores them, or just reads the stored list. Accept clicks go out through IMTCmdCenter, and
 * the answer comes back in onResAcceptFriend. That method updates the database, the friends cache
 * and user status, then posts to the handler so the toast and list refresh run on the main thread.
 * The adapter reads the shared friendReqs list, which every reload replaces as a whole.
 */
package com.vellenia.immeet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.core.IMTCmdCenter;
import com.vellenia.immeet.db.DBHelper;
import com.vellenia.immeet.db.FriendsCache;
import com.vellenia.immeet.mode.AcceptFriendResModel;
import com.vellenia.immeet.mode.ReceiveFriendReqResModel;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;

import de.greenrobot.meetdao.Friend;
import de.greenrobot.meetdao.FriendRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendRequestAct extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Values for Message.what that tell the handler which of the two callbacks posted the message.
	 */
	private static final int ACCEPT_FRIEND_REQUEST = 1;
	private static final int RECEIVE_FRIEND_REQUEST = 2;
	private FriendReqAdapter adapter;
    private long myMeetid;
	private ListView lvFriendReq;
	/**
	 * Backing list for the adapter; each reload swaps in a new list from DBHelper instead of
	 * changing this one.
	 */
	private List<FriendRequest> friendReqs = new ArrayList<FriendRequest>();
	private RequestQueue mQueue;
	/**
	 * Row position of the last accept button tapped; onResAcceptFriend reads it later to find
	 * which request to mark as accepted.
	 */
	private int reqIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_request_layout);
		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(this);
		lvFriendReq = (ListView) findViewById(R.id.lv_friend_req);
		lvFriendReq.setOnItemClickListener(this);
        adapter = new FriendReqAdapter(this);
        lvFriendReq.setAdapter(adapter);
		mQueue = Volley.newRequestQueue(this);
		
        AppContext appContext = AppContext.getInstance();
        myMeetid = appContext.getMeetid();
		DBHelper dbHelper = DBHelper.getInstance(FriendRequestAct.this);	
		
		// The red-point flag gates a one-time subtraction of the unhandled request count from the
		// unread total, e.g. 9 unread with 3 unhandled leaves 6. Clearing the flag afterwards
		// keeps a later visit from subtracting the same 3 again.
		boolean showNewFriendRedPoint = AppSettings.getBoolean("show_new_friend_red_point");
	    if(showNewFriendRedPoint) {
	        int unHandleFriendReqCnt = AppSettings.getInt("unhandled_friend_req_count");
			int unReadMsgSum = appContext.getUnReadMsgSum();
			appContext.setUnReadMsgSum(unReadMsgSum-unHandleFriendReqCnt);
			AppSettings.putBoolean("show_new_friend_red_point", false);
	    }
	    		
        long localLastFriendReqId = dbHelper.getLocalLastReqId(myMeetid);
        // Only ids newer than the local one are requested, e.g. local 40 and server 45 sends
        // lastreqid=40. When the server is not ahead, the stored list is shown without any network
        // call.
        if(appContext.getServerLastFriendReqId() > localLastFriendReqId) {
        	getFriendRequests(localLastFriendReqId);
        } else {
        	friendReqs = dbHelper.getFriendRequests(myMeetid);
        	adapter.notifyDataSetChanged();
        }
        
        // Created on the main thread with no Looper argument, so handleMessage runs on the main
        // thread whatever thread posted the message.
        handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == ACCEPT_FRIEND_REQUEST) {
					Toast.makeText(FriendRequestAct.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					// The toast shows for every result, but the list is redrawn only on success or
					// the retcode 0 no-network case.
					if(msg.arg1 == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012 || msg.arg1 == 0) {
						adapter.notifyDataSetChanged();
					}
				} else if(msg.what == RECEIVE_FRIEND_REQUEST) {
					// Reloads from the database rather than adding to the list, so the new request
					// shows in the same order as the stored ones.
					friendReqs = DBHelper.getInstance(FriendRequestAct.this.getApplicationContext()).getFriendRequests(myMeetid);
					adapter.notifyDataSetChanged();
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue so a request still in flight does not deliver to this finished
		// screen.
		mQueue.stop();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.layout_back) {
			finish();
		} else if(v.getId() == R.id.btn_receive) {
			// The button is inside a recycled row, so its list position comes from the view itself
			// at click time rather than from a stored index.
			reqIndex = lvFriendReq.getPositionForView(v);
			if (reqIndex != ListView.INVALID_POSITION) {
				FriendRequest reqItem = friendReqs.get(reqIndex);
				// The request user id is kept as a string and parsed here; the answer arrives
				// asynchronously in onResAcceptFriend.
				IMTCmdCenter.acceptAddFriendRequest(Long.parseLong(reqItem.getRequestuserid()), this);
				Log.d(TAG, "--->onClick: 接受他人的好友请求，请求者的id="+reqItem.getRequestuserid());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "--->onItemClick: position="+position);
		FriendRequest requestFriend = friendReqs.get(position);
		Intent intent = new Intent(FriendRequestAct.this, UserDetailActivity.class);
		intent.putExtra("userMeetid", requestFriend.getRequestuserid());
		intent.putExtra("userNickname", requestFriend.getRequestname());
		intent.putExtra("uiType", UserDetailActivity.UI_TYPE_SIMPLE);
		startActivity(intent);
	}
	
	@Override
	public void onResAcceptFriend(AcceptFriendResModel response) {
		super.onResAcceptFriend(response);
		Message message = new Message();
		message.what = ACCEPT_FRIEND_REQUEST;		
		int retcode = response.getRetcode();
		String showContent = null;
		
		if(retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
			showContent = "添加好友成功";
			DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
			// One fewer request is left unhandled, e.g. 3 becomes 2.
			int unHandleFriendReqCnt = AppSettings.getInt("unhandled_friend_req_count") ;
			AppSettings.putInt("unhandled_friend_req_count", unHandleFriendReqCnt-1);
		
			AppContext.getInstance().setNeedRefreshFriendList(true);
			
			// Uses reqIndex from the most recent accept click; status 2 makes getView swap the
			// button for the received label.
			FriendRequest friendRequest = friendReqs.get(reqIndex);
			friendRequest.setRequeststatus(2);
			dbHelper.updateFriendRequest(friendRequest);
			Friend friend = new Friend();
	        // String concatenation, not addition: myMeetid 100 and friend id 200 give the key
	        // "100200", the same form used for request indexes.
	        friend.setIndex("" + myMeetid + response.getMeetid());
	        friend.setRid(response.getRid());
	        friend.setMeetid("" + myMeetid);
	        friend.setFriendid("" + response.getMeetid());
	        friend.setFriendname(response.getUsername());
	        friend.setFriendsex(response.getUsersex());
	        friend.setFriendage(response.getUserage());
	        friend.setMobile(response.getMobile());
	        friend.setConstellation(response.getConstellation());
	        friend.setFriendsignature(response.getSignature());
	        friend.setStatus(1);
	        friend.setUpdatetime(response.getUpdatetime());
	        friend.setLinktime(response.getLinktime());        
	        dbHelper.saveFriend(friend);
	        
	    	FriendsCache friendsCache = FriendsCache.getInstance();
	        friendsCache.putFriend(friend.getFriendid(), friend);
	        
	        // Marks the new friend with status 1 in the shared user-status map.
	        AppContext.getInstance().putUserStatus("" + response.getMeetid(), 1);
		} else if(retcode == 1013) {
			showContent = "操作失败";
		} else if(retcode == 1014) {
			showContent = "不好意思，TA已经退出Meet世界了，请处理别的请求";
		} else if(retcode == 0) {
			showContent = getResources().getString(R.string.hint_no_network);
		}
	
		Log.d(TAG, "--->onResAcceptFriend: 接受好友请求响应返回, retcode="+retcode);
			
		// A retcode outside the four handled cases leaves showContent null, and that null still
		// goes to the toast.
		message.arg1 = retcode;
		message.obj = showContent;
		handler.sendMessage(message);
	}
	
	@Override
	public void onResReceiveFriendRequest() {
		super.onResReceiveFriendRequest();
		// Reloading and redrawing the list is left to the handler so it happens on the main
		// thread.
		handler.sendEmptyMessage(RECEIVE_FRIEND_REQUEST);		
	}
	
	/**
	 * Posts to the friend request endpoint and, on success, merges the returned requests into the
	 * database. On failure it shows the no-network hint and falls back to the stored list, so the
	 * screen always ends up showing database contents.
	 */
	private void getFriendRequests(final long lastreqid) {
		final String URL = "https://api.chatapp.example/v1" + File.separator + "friendreq";
        StringRequest stringReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("TAG", "--->获取收到的所有好友请求=" + response); 
				Gson gson = new Gson();
				List<ReceiveFriendReqResModel> listModel = gson.fromJson(response, new TypeToken<List<ReceiveFriendReqResModel>>(){}.getType()); 
				List<FriendRequest> receiveFriendReqs = new ArrayList<FriendRequest>();
				// Each server entry becomes a pending request (status 1) for this user; its index
				// is myMeetid followed by the requester id, e.g. 100 and "200" give "100200".
				for(int i=0; i<listModel.size(); i++) {
					ReceiveFriendReqResModel friendReqModel = listModel.get(i);
					FriendRequest reqItem = new FriendRequest();
					reqItem.setIndex(myMeetid+friendReqModel.getRequserid());
					reqItem.setMeetid(myMeetid);
					reqItem.setRequestuserid(friendReqModel.getRequserid());
					reqItem.setReqid(Long.parseLong(friendReqModel.getReqid()));
					reqItem.setRequestname(friendReqModel.getRequsername());
					reqItem.setRequesttime(friendReqModel.getReqtime());
					reqItem.setRequeststatus(1);
					receiveFriendReqs.add(reqItem);
				}
				
				DBHelper dbHelper = DBHelper.getInstance(FriendRequestAct.this.getApplicationContext());
				dbHelper.saveFriendRequests(receiveFriendReqs);
				// Rereads all stored requests, so older ones saved on earlier visits are shown
				// along with the ones just fetched.
				friendReqs = dbHelper.getFriendRequests(myMeetid);
				adapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("TAG", "-->获取好友请求失败： error=" + error.getMessage());
				Toast.makeText(FriendRequestAct.this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
				friendReqs = DBHelper.getInstance(FriendRequestAct.this.getApplicationContext()).getFriendRequests(myMeetid);
				adapter.notifyDataSetChanged();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				AppContext appContext = AppContext.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("mid", "" + appContext.getMeetid());
				params.put("lastreqid", "" + lastreqid);
				params.put("utk", appContext.getUtk());
				params.put("cid", appContext.getCid());
				Log.d(TAG, "-->获取好友请求的params: mid=" + params.get("mid") + ", lastreqid=" + params.get("lastreqid"));
				return params;
			}
		};
		mQueue.add(stringReq);
	}
	
	class FriendReqAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		
		public FriendReqAdapter(Context context) {			
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return friendReqs.size();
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
			if(convertView == null) {
				// Views are inflated only when Volley-style recycling has nothing to reuse;
				// otherwise the ViewHolder kept in the tag saves the findViewById lookups.
				convertView = mInflater.inflate(R.layout.friend_req_item, null);				
				holder = new ViewHolder();
				holder.mImgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
				holder.mBtnReceive = (Button) convertView.findViewById(R.id.btn_receive);
				holder.mTvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.mTvReceived = (TextView) convertView.findViewById(R.id.tv_received);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			FriendRequest friendRequest = friendReqs.get(position);
			// The avatar URL comes from the requester id alone, e.g. id 200 gives
			// ".../avatar/200.jpg".
			String avatarUrl = "http://image.chatapp.example/avatar"+File.separator+friendRequest.getRequestuserid()+".jpg";
			imageLoader.displayImage(avatarUrl, holder.mImgAvatar, options);
			holder.mTvNickname.setText((friendRequest.getRequestname()));
			// Both views get their visibility set on every call, because a recycled row may still
			// carry the state of another request.
			if(friendRequest.getRequeststatus() == 1) {
				holder.mBtnReceive.setVisibility(View.VISIBLE);
				holder.mTvReceived.setVisibility(View.INVISIBLE);
			} else {
				holder.mBtnReceive.setVisibility(View.INVISIBLE);
				holder.mTvReceived.setVisibility(View.VISIBLE);
			}		
			// Every row's button shares the activity as its listener; onClick tells the rows apart
			// with getPositionForView.
			holder.mBtnReceive.setOnClickListener(FriendRequestAct.this);
			return convertView;
		}
		class ViewHolder {
			ImageView mImgAvatar;
			TextView mTvNickname;
			TextView mTvReceived;
			Button mBtnReceive;
		}	
	}
}
