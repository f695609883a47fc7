/*
 * Shows the first user from a search result passed in the intent, and lets the viewer open that
 * user's details, chat with them or send a friend request. onCreate fills the profile views and
 * picks the bottom button's label from the friend field. onClick repeats the same friend test to
 * choose between opening ChatActivity and calling IMTCmdCenter.addFriendRequest. The add-friend
 * result comes back through onResAddFriend, which forwards the return code to a Handler created in
 * onCreate, so the toast and finish run on the main thread.
 */
package com.vellenia.immeet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.core.IMTCmdCenter;
import com.vellenia.immeet.mode.SearchUserResModel;
import com.vellenia.immeet.params.IMTMeetSexParam;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;

import java.io.File;
import java.util.ArrayList;

/**
 * 搜索结果页面
 * 
 *
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView imgAvatar;
	private TextView tvNickname;
	private ImageView imgSex;
	private TextView tvAge;
	private TextView tvConstellation;
    private TextView tvSignature;

    /**
     * Kept from onCreate so onClick can reuse the same meetid, name and friend state; the meetid
     * is a string and is parsed to long wherever a number is needed.
     */
    private SearchUserResModel.UserModel userModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_layout);
		Intent intent=getIntent();
		ArrayList<SearchUserResModel.UserModel> users=intent.getParcelableArrayListExtra("users");

		//返回键监听
		LinearLayout layoutBack=(LinearLayout)findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
		
		imgAvatar=(ImageView)findViewById(R.id.img_avatar);
		tvNickname=(TextView)findViewById(R.id.tv_nickname);
		imgSex=(ImageView)findViewById(R.id.img_sex);
		tvAge=(TextView)findViewById(R.id.tv_age);
		tvConstellation=(TextView)findViewById(R.id.tv_constellation);
		tvSignature =(TextView)findViewById(R.id.tv_signature);

		//显示用户头像，昵称，性别等信息
		userModel=users.get(0);
        // The image name is the meetid with .jpg appended, e.g. meetid 10086 gives 10086.jpg under
        // the avatar path; File.separator is a slash on Android.
        String imgUrl="http://image.appserver.example/avatar"+File.separator+
                userModel.getMeetid()+".jpg";
		tvNickname.setText(userModel.getUsername());
		// Any value other than the boy constant gets the woman icon and the woman placeholder
		// options.
		if(userModel.getUsersex()==IMTMeetSexParam.IMT_SEX_BOY_1){ //男
			imgSex.setImageResource(R.drawable.man_sex);
            imageLoader.displayImage(imgUrl,imgAvatar,manOptions);
		}
		else{ //女
			imgSex.setImageResource(R.drawable.woman_sex);
            imageLoader.displayImage(imgUrl,imgAvatar,womanOptions);
		}
		tvAge.setText(userModel.getUserage()+"");
		tvConstellation.setText(Utils.getConstellation(userModel.getConstellation()));
		tvSignature.setText(userModel.getSignature());

        //点击用户，弹出用户详情界面
        RelativeLayout layoutUser=(RelativeLayout)findViewById(R.id.layout_user);
        //底部按钮，根据用户粉丝状态进行更新
        Button btnAction=(Button)findViewById(R.id.btn_action);
        // Friend value 2 is the only one that enables messaging; every other value offers adding a
        // friend, and onClick applies the same test.
        if(userModel.getFriend()==2){   //粉丝
            btnAction.setText("发消息");
        }else{                          //非粉丝
            btnAction.setText("加好友");
        }
        //设置如果搜索的是当前用户本身，则不显示底部按钮
        long myMeetid=AppContext.getInstance().getMeetid();
        // INVISIBLE hides the button but keeps its space in the layout; the meetid string must
        // parse as a long, or parsing throws.
        if(myMeetid==Long.parseLong(userModel.getMeetid())){
            btnAction.setVisibility(View.INVISIBLE);
        }
        layoutUser.setOnClickListener(this);
        btnAction.setOnClickListener(this);

        // The no-argument Handler binds to the thread running onCreate, so messages are handled on
        // the main thread whatever thread delivers the add-friend result.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // msg.what carries the raw return code from onResAddFriend; only the OK code
                // closes the page.
                if(msg.what== IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012){           //已发送好友请求
                    Toast.makeText(SearchResultActivity.this,"添加好友成功，请耐心等待对方同意",
                            Toast.LENGTH_SHORT).show();
                    //销毁页面
                    SearchResultActivity.this.finish();
                }else{                          //发送请求失败
                    Toast.makeText(SearchResultActivity.this,"发送请求失败",Toast.LENGTH_SHORT).show();
                }
            }
        };
	}

    @Override
    public void onResAddFriend(Integer retcode) {
        super.onResAddFriend(retcode);
        // The Integer return code becomes msg.what, and passing it through the handler keeps the
        // toast off the callback's thread.
        handler.sendEmptyMessage(retcode);
    }

    @Override
	public void onClick(View v) {
		if(v.getId()==R.id.layout_back){
			this.finish();
		}
        else if(v.getId()==R.id.layout_user){
            Intent intent=new Intent(this,UserDetailActivity.class);
            intent.putExtra("userMeetid",userModel.getMeetid());
            intent.putExtra("userNickname",userModel.getUsername());
            intent.putExtra("uiType",UserDetailActivity.UI_TYPE_COMPLEX);        //查看用户详情
            startActivity(intent);
        }
        else if(v.getId()==R.id.btn_action){
            if(userModel.getFriend()==2){   //粉丝，打开聊天界面
                Log.d(TAG, "--->onClick: 发消息， meetid=" + userModel.getMeetid());
                Intent intent=new Intent(this,ChatActivity.class);
                intent.putExtra("chatType",ChatActivity.FRIEND_CHAT_TYPE);
                intent.putExtra("chatUserMeetid",Long.parseLong(userModel.getMeetid()));
                intent.putExtra("chatUsername",userModel.getUsername());
                startActivity(intent);
            }else{                          //非粉丝，添加好友
                Log.d(TAG, "--->onClick: 添加好友， meetid=" +userModel.getMeetid());

                // No result is handled here; it arrives later through onResAddFriend, with this
                // activity passed along to the request.
                IMTCmdCenter.addFriendRequest(Long.parseLong(userModel.getMeetid()),this);
            }
        }
	}
}
