/*
 * Lets the user edit their job title and pick one industry from a fixed list. onCreate fills the
 * text box from the "position" extra, takes the selected industry id from the "industry" extra (1
 * if absent), builds eleven industries and shows them through CareerAdapter. The adapter checks
 * the row whose id equals the shared industry field. Tapping a row updates that field and redraws
 * the list. Leaving through the back layout runs goBack, which checks the title length and then
 * writes title and industry into the user detail model held by AppContext.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.mode.UserDetailModel;

import java.util.ArrayList;
import java.util.List;

public class ChangeJobActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    private EditText editPosition;
    private ListView listJob;
    private List<CareerMode> list;
    private CareerAdapter  adapter;
    /**
     * Id of the selected industry. CareerAdapter.getView reads it to place the check mark, and
     * goBack saves it. Valid ids are 1 to 11, as assigned in initData.
     */
    private int industry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_job_layout);

        Intent intent = getIntent();
        String position = intent.getStringExtra("position");
        industry = intent.getIntExtra("industry",1);
        Log.d(TAG, "--->onCreate: insdustry=" + industry);
        editPosition = (EditText) findViewById(R.id.edit_position);
        editPosition.setText(position);
        LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(this);
        // initData must run before the adapter is attached, because getCount reads list.size() and
        // list stays null until initData fills it.
        initData();
        listJob = (ListView)findViewById(R.id.lv_job);
        listJob.setOnItemClickListener(this);
        adapter = new CareerAdapter(this);
        listJob.setAdapter(adapter);
    }

    /**
     * Ids are assigned 1 to 11 in list order, so a row's id always equals its position plus one;
     * onItemClick depends on this to turn a tapped row into an id.
     */
    private void initData() {
        list = new ArrayList<CareerMode>();
        list.add(new CareerMode("计算机/互联网/通信",1));
        list.add(new CareerMode("生产/工艺/制造",2));
        list.add(new CareerMode("商业/服务业/个体经营",3));
        list.add(new CareerMode("金融/银行/投资/保险",4));
        list.add(new CareerMode("文化/广告/传媒",5));
        list.add(new CareerMode("娱乐/艺术/表演",6));
        list.add(new CareerMode("医疗/护理/制药",7));
        list.add(new CareerMode("律师/法务",8));
        list.add(new CareerMode("教育/培训",9));
        list.add(new CareerMode("公务员/事业单位",10));
        list.add(new CareerMode("学生",11));

    }
    /**
     * One industry entry: the text shown in the row and the numeric id stored on the user detail.
     */
    class CareerMode {
        String mName;
        int mId;
        public CareerMode(String name,int id) {
            mName = name;
            mId = id;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the zero-based row to an id. For example, tapping the third row (position 2)
        // selects id 3. notifyDataSetChanged makes the visible rows rerun getView, so the check
        // mark moves to the new row.
        industry = position + 1;
        adapter.notifyDataSetChanged();
    }



    public void onClick(View v) {
        if(v.getId() == R.id.layout_back) {
            goBack();
        }
    }

    /**
     * Replaces the base back behaviour with a check. A trimmed title longer than 10 characters
     * shows a toast and keeps the screen open. Otherwise the title and industry are stored on the
     * shared user detail before super.goBack() leaves. An empty title is accepted.
     */
    protected void goBack() {
        String position = editPosition.getText().toString().trim();
        if(position.length() > 10) {
            Toast.makeText(this,"职位最多只能10个字哦",Toast.LENGTH_SHORT).show();
        } else {
            UserDetailModel user =  AppContext.getInstance().getUserDetail();
            user.setPosition(position);
            user.setIndustry(industry);
            super.goBack();
        }
    }


    /**
     * getItem and getItemId both return the position itself; getView reads the CareerMode straight
     * from the activity's list.
     */
    class CareerAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public CareerAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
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
            // Each row view is inflated once and then reused. The ViewHolder kept in the tag
            // spares recycled rows the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.job_item,null);
                holder = new ViewHolder();
                holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.mImgCheck = (ImageView) convertView.findViewById(R.id.img_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CareerMode mode = list.get(position);
            holder.mTvName.setText(mode.mName);
            // INVISIBLE keeps the check image's space in the layout, so a row looks the same size
            // whether or not it is checked.
            if(industry == mode.mId) {
                holder.mImgCheck.setVisibility(View.VISIBLE);
            } else {
                holder.mImgCheck.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView mTvName;
            ImageView mImgCheck;

        }

    }
}
