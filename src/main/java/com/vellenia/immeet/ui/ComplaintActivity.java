/*
 * Confirms a complaint against another user, either alone or combined with blocking them. Intent
 * extras supply the action, the target's meet id, the complaint reason and whether the target is a
 * friend; the block note is visible only for the combined action. Confirming posts the complaint
 * over HTTP through a Volley queue, attaching recent chat messages. For the combined action it
 * also either sends a block request through IMTCmdCenter or records a status in AppContext. The
 * block reply arrives in onResBlockOrUnBlockFriend, which toggles the stored status between 1 and
 * 2 on the friend record or in AppContext.
 */
package com.vellenia.immeet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.core.IMTCmdCenter;
import com.vellenia.immeet.db.DBHelper;
import com.vellenia.immeet.db.FriendsCache;
import com.vellenia.immeet.mode.ComplaintMessage;
import com.vellenia.immeet.mode.ResponseModel;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;

import de.greenrobot.meetdao.Friend;
import de.greenrobot.meetdao.UserMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComplaintActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvBlock;
    private Button btnOk;
    /**
     * Holds one of UserDetailActivity's action constants. It defaults to complaint only when the
     * extra is absent.
     */
    private int blockAction;
    /**
     * Meet id of the user being reported, or 0 when the extra is missing.
     */
    private long chatUserMeetid;
    private int complaintReason;
    private boolean isfriend;

    /**
     * Volley queue owned by this screen. It is created in onCreate and stopped in onDestroy, so
     * its requests are no longer processed after the screen is gone.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaint_layout);

        Intent intent = getIntent();
        blockAction = intent.getIntExtra("blockAction", UserDetailActivity.USER_ACTION_COMPLAINT);
        chatUserMeetid = intent.getLongExtra("chatUserMeetid", 0);
        complaintReason = intent.getIntExtra("complaintReason",1);
        isfriend = intent.getBooleanExtra("isfriend",false);
        tvBlock = (TextView)findViewById(R.id.tv_block);
        btnOk = (Button) findViewById(R.id.btn_ok);
        LinearLayout layoutCancel = (LinearLayout) findViewById(R.id.layout_cancel);
        // Any other action value leaves the block note at its layout default.
        if(blockAction == UserDetailActivity.USER_ACTION_COMPLAINT) {
            tvBlock.setVisibility(View.GONE);
        } else if(blockAction == UserDetailActivity.USER_ACTION_COMPLAINT_AND_BLOCK) {
            tvBlock.setVisibility(View.VISIBLE);
        }
        btnOk.setOnClickListener(this);
        layoutCancel.setOnClickListener(this);
        mQueue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.layout_cancel) {
            finish();
        } else if (v.getId() == R.id.btn_ok) {
            // The connectivity check runs before either request, so with no network nothing is
            // sent and the screen stays open.
            if (AppSettings.isNetworkConnected() == false) {
                Toast.makeText(ComplaintActivity.this, R.string.hint_no_network, Toast.LENGTH_SHORT).show();
            } else {
                if(blockAction == UserDetailActivity.USER_ACTION_COMPLAINT) {
                    complaintUser(chatUserMeetid,complaintReason);
                } else if (blockAction == UserDetailActivity.USER_ACTION_COMPLAINT_AND_BLOCK) {
                    if(blockAction == UserDetailActivity.USER_ACTION_COMPLAINT) {
                        complaintUser(chatUserMeetid,complaintReason);
                    } else if (blockAction == UserDetailActivity.USER_ACTION_COMPLAINT_AND_BLOCK) {
                        // The combined path always sends the complaint first. The block step then
                        // depends on friendship: for a non-friend it sends no request and only
                        // stores status 2 for the id in AppContext.
                        complaintUser(chatUserMeetid,complaintReason);
                        // 如果是好友
                        if(isfriend) {
                            // The friend record is looked up by the meet id as a string. A block
                            // request goes out only when the friend's status is 1.
                            FriendsCache friendsCache = FriendsCache.getInstance();
                            Friend friend = friendsCache.getFriend(""+chatUserMeetid);
                            // When the user is marked as a friend but is missing from the cache,
                            // the code falls back to the status AppContext keeps for the id, and
                            // again blocks only when that status is 1.
                            if(friend != null) {
                                // 好友的状态
                                if(friend.getStatus() == 1) {
                                    // 请求屏蔽用户
                                    IMTCmdCenter.blockOrUnblockFriendRequest(chatUserMeetid,UserDetailActivity.USER_ACTION_BLOCK_FRIEND,ComplaintActivity.this);
                                }
                            } else {
                                // 非好友的状态
                                int userStatus = AppContext.getInstance().getUserStatus("" + chatUserMeetid);
                                //  用户状态
                                if (userStatus == 1) {
                                    // 请求屏蔽用户
                                    IMTCmdCenter.blockOrUnblockFriendRequest(chatUserMeetid, UserDetailActivity.USER_ACTION_BLOCK_FRIEND, ComplaintActivity.this);
                                }
                            }
                        } else {
                            // 非好友的状态
                            AppContext.getInstance().putUserStatus(""+chatUserMeetid, 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * 用户投诉
     * @param complaintuid 被投诉用户id
     * @param reason 投诉原因
     */
    private void complaintUser(long complaintuid, int reason) {
        // File.separator is "/" on Android, so it acts as the path separator here. The form body
        // carries the caller's meet id, utk and cid from AppContext, plus the target id, the
        // reason and refcontent.
        String url = "https://api.service.example/v1"+ File.separator+"complaint";
        final AppContext context = AppContext.getInstance();
        DBHelper dbHelper = DBHelper.getInstance(this);
        // DBHelper returns the stored messages between the current user and the target. Each
        // message is reduced to its type and content, and Gson turns the list into a JSON array;
        // an empty list becomes "[]".
        List<UserMessage> userMessages = dbHelper.getLastTwentyMessages(""+context.getMeetid(),""+complaintuid);
        List<ComplaintMessage> messages = new ArrayList<>();
        for(UserMessage userMessage:userMessages) {
            ComplaintMessage message = new ComplaintMessage();
            message.setMsgtype(userMessage.getMessagetype());
            message.setMsgcontent(userMessage.getMessage());
            messages.add(message);
        }
        // 20条消息json格式字符串
        Gson gson = new Gson();
        String jsonString = gson.toJson(messages);

        Map<String, String> params = new HashMap<String,String>();
        params.put("applyuserid", ""+context.getMeetid());
        params.put("utk",context.getUtk());
        params.put("cid", context.getCid());

        params.put("complaintuserid", "" + complaintuid);
        params.put("reason", ""+reason);
        params.put("refcontent",jsonString);
        Log.d(TAG, "--->complaintUser: 投诉用户 params=" + params);
        // Volley parses the reply into ResponseModel. Only IMT_REQ_TRANSACTION_RET_OK_1012 counts
        // as success: it picks the toast by action and closes the screen. Any other code, or a
        // transport error, shows a failure toast and leaves the screen open.
        GsonRequest<ResponseModel> gsonReq = new GsonRequest<ResponseModel>(Request.Method.POST,url,params, ResponseModel.class,
                new Response.Listener<ResponseModel>() {
                    @Override
                    public void onResponse(ResponseModel response) {
                        Log.d(TAG, "--->收到投诉结果， retcode=" + response.getRetcode());
                        if(response.getRetcode() == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
                            if(blockAction == UserDetailActivity.USER_ACTION_COMPLAINT) {
                                Toast.makeText(ComplaintActivity.this, "您成功投诉该用户，Meet会尽快处理", Toast.LENGTH_SHORT).show();
                            } else if (blockAction == UserDetailActivity.USER_ACTION_COMPLAINT_AND_BLOCK){
                                Toast.makeText(ComplaintActivity.this, "您成功投诉该用户，Meet会尽快处理，并已屏蔽TA的消息", Toast.LENGTH_SHORT).show();
                            }
                            finish();
                        } else {
                            Toast.makeText(ComplaintActivity.this, "投诉用户失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                Toast.makeText(ComplaintActivity.this, "投诉用户失败", Toast.LENGTH_SHORT).show();
            }
        });

        mQueue.add(gsonReq);
    }

    /**
     * Only a success code changes anything, and it toggles the stored status: 1 becomes 2 and 2
     * becomes 1. For a cached friend the result is saved with DBHelper.updateFriend, and any
     * status other than 1 or 2 is written as 1. With no cached friend, the AppContext status is
     * toggled the same way, and any other value is written back unchanged.
     */
    @Override
    public void onResBlockOrUnBlockFriend(Integer retcode) {
        super.onResBlockOrUnBlockFriend(retcode);
        FriendsCache cache = FriendsCache.getInstance();
        Friend friend = cache.getFriend("" + chatUserMeetid);
        if(friend != null) {
            if(retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
                int showStatus = 1;
                if (friend.getStatus() == 1) {
                    showStatus = 2;
                } else if (friend.getStatus() == 2) {
                    showStatus = 1;
                }
                friend.setStatus(showStatus);
                DBHelper dbHelper = DBHelper.getInstance(this);
                dbHelper.updateFriend(friend);
            }
        } else {
            if(retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
                int showStatus = AppContext.getInstance().getUserStatus(""+chatUserMeetid);
                if(showStatus == 1) {
                    showStatus = 2;
                } else if(showStatus == 2) {
                    showStatus = 1;
                }
                AppContext.getInstance().putUserStatus(""+chatUserMeetid,showStatus);
            }
        }
    }


}
