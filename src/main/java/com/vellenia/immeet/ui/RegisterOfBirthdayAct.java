/*
 * Collects the registrant's birthday, sex and optional avatar, then forwards the shared
 * RegisterReqModel to RegisterOfInviterAct. A date picker bounds the birthday and derives age and
 * constellation into fields that the Next button copies into the model. The avatar goes through a
 * chain of activity results: the gallery (request 1) or the camera (request 2) hands a file path
 * to CropImageActivity (request 3), whose returned bytes are shown rounded and stored in the
 * model's avatar map. The model and the AppContext user detail are written in onSaveInstanceState
 * and read back in onCreate.
 */
package com.vellenia.immeet.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.AppSettings;
import com.vellenia.immeet.common.FileUtils;
import com.vellenia.immeet.common.ImageUtils;
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.mode.RegisterReqModel;
import com.vellenia.immeet.mode.UserDetailModel;
import com.vellenia.immeet.params.IMTMeetSexParam;
import com.vellenia.immeet.view.ActionSheet;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 生日选择界面
 */
public class RegisterOfBirthdayAct extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
	/**
	 * Comes from the previous screen or from saved state, and is changed in place before being
	 * passed on.
	 */
	private RegisterReqModel registerMode;			//注册数据model
	
	private Button btnMan;							//男性按钮
	private Button btnWoman;						//女性按钮
	
	private TextView tvMan;							//男性的文本
	private TextView tvWoman;						//女性的文本

	private Button btnNext;							//下一步按钮
	private LinearLayout layoutSexMan;				//男性布局
	private LinearLayout layoutSexWoman;			//女性布局
	private ImageView imgAvatar;					//上传头像按钮
	
	private TextView tvBirthday;					//生日
	private RelativeLayout layoutBirthday;			//生日选择布局
	
	/**
	 * Whole years, set only by onDateSet.
	 */
	private int age;								//年龄
	/**
	 * Overwritten by onDateSet from the chosen month and day.
	 */
	private int constellation = 10;					//星座
	
	/**
	 * -1 means no choice yet, which blocks the Next button.
	 */
	private int sex = -1;							//性别 1:男性、2：女性
	/**
	 * Captured once in onCreate, so age is computed against this year rather than re-read when a
	 * date is picked.
	 */
	private int mCurYear;							//当前年份
	/**
	 * The month is zero-based, as Calendar and DatePicker use it; all three are updated after each
	 * pick so the dialog reopens on the last chosen date.
	 */
	private int mYear, mMonth, mDay;				//将显示的年月日
	/**
	 * showDatePickDialog reuses this as scratch, so after the first dialog it no longer holds the
	 * current date.
	 */
	private Calendar mCurrentDate;					//主要用于设置年月日的限制
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_birthday_layout);
		Log.d(TAG, "--->onCreate: 方法被调用");
		
		Intent intent = getIntent();
		// Saved state is only used when it carries a user detail; otherwise the model comes from
		// the launching intent, as on a first start.
		if (savedInstanceState != null){
			final UserDetailModel userDetail = (UserDetailModel) savedInstanceState.getSerializable("userDetail");
			if (userDetail != null) {
				// Restores the app-wide user detail and context before other code reads them after
				// the activity is recreated.
				AppContext.getInstance().setUserDetail(userDetail);
				AppSettings.mContext = getApplicationContext();
				
				registerMode = (RegisterReqModel) savedInstanceState.getSerializable("registerMode");
			}else
				registerMode = (RegisterReqModel) intent.getSerializableExtra("registerMode");
		}else
			registerMode = (RegisterReqModel) intent.getSerializableExtra("registerMode");
		
		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(this);
        
		imgAvatar = (ImageView) findViewById(R.id.img_upload_avatar);
		btnMan = (Button) findViewById(R.id.btn_sex_man);
		btnWoman = (Button) findViewById(R.id.btn_sex_woman);
		btnNext = (Button) findViewById(R.id.btn_next);
		
		tvMan = (TextView) findViewById(R.id.tv_sex_man);
		tvWoman = (TextView) findViewById(R.id.tv_sex_woman);
		
		layoutSexMan = (LinearLayout) findViewById(R.id.layout_sex_man);
		layoutSexWoman = (LinearLayout) findViewById(R.id.layout_sex_woman);
		
		imgAvatar.setOnClickListener(this);
		layoutSexMan.setOnClickListener(this);
		layoutSexWoman.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		layoutBirthday = (RelativeLayout) findViewById(R.id.layout_birthday);
		layoutBirthday.setOnClickListener(this);
		
		// The displayed date starts at today until the user picks one.
		mCurrentDate = Calendar.getInstance();
		mYear = mCurrentDate.get(Calendar.YEAR);
		mCurYear = mCurrentDate.get(Calendar.YEAR);
		mMonth = mCurrentDate.get(Calendar.MONTH);
		mDay = mCurrentDate.get(Calendar.DAY_OF_MONTH);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore branch in onCreate, which needs both keys to use the saved
		// model.
		outState.putSerializable("userDetail",  AppContext.getInstance().getUserDetail());
		outState.putSerializable("registerMode", registerMode);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v.getId() == R.id.layout_back) {
			finish();
		}else if (id == R.id.btn_next) {
			String birthday = tvBirthday.getText().toString();
			// The TextView keeps its prompt text until onDateSet replaces it, so equality with the
			// prompt means no date was picked.
			if ("请输入您的生日".equals(birthday))
				Toast.makeText(this, "生日不能为空哦", Toast.LENGTH_SHORT).show();
			else if (sex == -1) 
				Toast.makeText(this, "性别这个，真的不能为空", Toast.LENGTH_SHORT).show();
			else {
				// age, birthday and constellation were all set together in onDateSet, so they
				// match the shown date.
				registerMode.setSex(sex);
				registerMode.setAge(age);
				registerMode.setBirthday(birthday);
				registerMode.setConstellation(constellation);
				Log.d(TAG, "--->onClick: age=" + age);
				
				Intent intent = new Intent(this, RegisterOfInviterAct.class);
				intent.putExtra("registerMode", registerMode);
				startActivity(intent);
			}
		}else if (id == R.id.layout_sex_man) {
			// Choosing one sex restyles both options so only the chosen one looks active.
			sex = IMTMeetSexParam.IMT_SEX_BOY_1;
			btnMan.setBackgroundResource(R.drawable.sex_man_selected);
			tvMan.setTextColor(getResources().getColor(R.color.sex_select_man_color));
			
			btnWoman.setBackgroundResource(R.drawable.sex_woman_normal);
			tvWoman.setTextColor(getResources().getColor(R.color.sex_select_normal_color));
		}else if (id == R.id.layout_sex_woman) {
			sex = IMTMeetSexParam.IMT_SEX_GIRL_2;
			btnWoman.setBackgroundResource(R.drawable.sex_woman_selected);
			tvWoman.setTextColor(getResources().getColor(R.color.sex_select_woman_color));
			
			btnMan.setBackgroundResource(R.drawable.sex_man_normal);
			tvMan.setTextColor(getResources().getColor(R.color.sex_select_normal_color));
		}else if (id == R.id.layout_birthday) {
			showDatePickDialog();
		}else if (id == R.id.img_upload_avatar) {
			// The action sheet style is applied to the activity theme before the sheet is built.
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getFragmentManager())
	        .setTitle("上传头像")
	        .setCancelButtonTitle("取消")
	        .setOtherButtonTitles("相册", "拍照")
	        .setCancelableOnTouchOutside(true).setListener(this)
	        .show();
		}
	}
	
	/**
	 * 弹出日期设置对话框
	 */
	private void showDatePickDialog() {
		DatePickerDialog dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		DatePicker datePicker = dialog.getDatePicker();
		// The earliest selectable birthday is the start of 1960.
		mCurrentDate.set(1960, Calendar.JANUARY, 1);		//设置最小日期
		datePicker.setMinDate(mCurrentDate.getTimeInMillis());
		
		// Resets the scratch calendar to now before deriving the upper bound.
		mCurrentDate.setTime(new Date());
		
		int maxYear = mCurrentDate.get(Calendar.YEAR);
		//设置最大日期：当前年份减12年的年底
		mCurrentDate.set(maxYear - 12, Calendar.DECEMBER, 31);
		datePicker.setMaxDate(mCurrentDate.getTimeInMillis());
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);			//不能显示键盘
		dialog.show();
	}
	
	/**
	 * 当日期设置后所调用的回调方法
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The month is shifted to one-based and nothing is zero-padded, so March 7 of year Y
			// becomes "Y-3-7".
			String birthday = new StringBuilder().append(year).append("-").append((monthOfYear + 1)).append("-").append(dayOfMonth).toString();
			
			// Starts from the year difference and takes one off if this year's birthday is still
			// ahead; for example, born at month index 5 day 20 with today at month index 5 day 10,
			// a difference of 20 gives 19.
			age = mCurYear - year;
			Calendar today = Calendar.getInstance();
			if (monthOfYear > today.get(Calendar.MONTH)
					|| (monthOfYear == today.get(Calendar.MONTH) && dayOfMonth > today.get(Calendar.DAY_OF_MONTH))) {
				age--;		//今年的生日还没到
			}
			// Gets the zero-based month exactly as the picker delivers it.
			constellation = Utils.date2ConstellationInt(monthOfYear, dayOfMonth);
			
			tvBirthday.setText(birthday);
			
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			
			Log.d(TAG, "--->birthday=" + birthday + ", age=" + age + ", constellation=" + constellation);
		}
	};
	
	/**
	 * Nothing happens when the sheet closes; choices are handled in onOtherButtonClick.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}
	
	/**
	 * 头像上传，从相册中取图片或是照相
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Indexes 0 and 1 follow the order given to setOtherButtonTitles: album, then camera.
		if (index == 0) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
	        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	        startActivityForResult(intent, 1);
		}else if (index == 1) {
			// The camera writes to a fixed temp path that case 2 of onActivityResult reads back,
			// so both must use the same name.
			String tempFilePath = FileUtils.getTempFilePath("meet.jpg");
			String fileDir = tempFilePath.substring(0, tempFilePath.lastIndexOf(File.separator));
			File file = new File(fileDir);
			// Creates the parent directory on first use; otherwise deletes the previous capture so
			// an earlier image does not remain at that path.
			if (!file.exists()) {
				file.mkdirs();
			}else {
				FileUtils.deleteFileFromSDCard(tempFilePath);
			}
			
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFilePath)));
			startActivityForResult(cameraIntent, 2);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and super is only reached on RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			    case 1:								//注册用户的头像来自相册
			    	if (data != null) {
			    		Uri originalUri = data.getData();
			    		String[] proj = {MediaStore.Images.Media.DATA};
			    		// Resolves the picked content URI to a file path through the media DATA
			    		// column, reading the first row.
			    		Cursor cursor = managedQuery(originalUri, proj, null, null, null);
			    		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			    		cursor.moveToFirst();

			    		String filePath = cursor.getString(column_index);						//最后根据索引值获取图片路径		
			    		Log.d(TAG, "--->onActyicivty: 注册用户的头像来自相册, filePath=" + filePath);
			    		
			    		Intent intent = new Intent(this, CropImageActivity.class);
			    		intent.putExtra("filePath", filePath);
			    		startActivityForResult(intent, 3);
			    	}
			    	break;
			    case 2:								//注册用户的头像来自相机
			    	// The result intent is not read; the image is taken from the path passed as
			    	// EXTRA_OUTPUT.
			    	String filePath = FileUtils.getTempFilePath("meet.jpg");
			    	Log.d(TAG, "--->onActyicivty: 注册用户的头像来自相机, filePath=" + filePath);
			    	
			    	Intent intent = new Intent(this, CropImageActivity.class);
			    	intent.putExtra("filePath", filePath);
			    	startActivityForResult(intent, 3);
			    	break;
			    case 3:								//来自于编辑返回结果
			    	if (data != null) {
		    			// The crop screen returns the image as encoded bytes; they are decoded for
		    			// display and kept raw for upload.
		    			byte[] bitmapBytes = data.getByteArrayExtra("bitmapBytes");
		    			Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
		    			Bitmap avatarBitmap = ImageUtils.getRoundedCornerBitmap(bitmap);
		    			imgAvatar.setImageBitmap(avatarBitmap);
		    			
		    			// A new map holding only the bytes; RegisterOfInviterAct later adds upload
		    			// fields to this same map.
		    			Map<String , Object> map = new HashMap<String, Object>();
		    			map.put("bitmapBytes", bitmapBytes);
		    			registerMode.setAvatarMap(map);
		    		}
			    	break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
