/*
 * Shows the signed-in user's own profile page and lets the user replace the avatar or the
 * background wall. onCreate binds the views and loads the avatar and wall from URLs built from the
 * meet number in AppContext's shared user detail. onResume rebuilds the profile rows and
 * life-photo list from that same detail, so edits made on other screens appear on return. Tapping
 * the avatar or wall opens an ActionSheet whose tag sets curAction; the chosen button starts the
 * gallery (request 1) or the camera (request 2). onActivityResult sends avatars through
 * CropImageActivity (request 3) and walls straight to UploadFileTask, which posts the image and,
 * on success, evicts the cached URLs and reloads them.
 */
package com.vellenia.immeet.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.Constants;
import com.vellenia.immeet.common.FileUtils;
import com.vellenia.immeet.common.HttpsClient;
import com.vellenia.immeet.common.ImageUtils;
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.mode.PhotoModel;
import com.vellenia.immeet.mode.UserDetailModel;
import com.vellenia.immeet.params.IMTMeetSexParam;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;
import com.vellenia.immeet.view.ActionSheet;
import com.vellenia.immeet.view.ImageDetailFragment;
import com.vellenia.immeet.view.NoScrollGridView;
import com.vellenia.immeet.view.NoScrollListView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

//个人首页
public class MeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ActionSheet.ActionSheetListener {
	
	
	private LinearLayout layoutEdit;
	private LinearLayout layoutSetting;
	
	//主页部分
	private ImageView imgBgWall;// 背景墙
	private ImageView imgAvatar;// 头像
	private ImageView imgSex;// 性别
	private TextView tvNickname;// 昵称
	private TextView tvAge;// 年龄
	private TextView tvConstellation;// 星座
	private NoScrollGridView gvLifePhotos; // 生活照
	private PhotoAdapter photoAdapter; // 生活照Adapter
	private DisplayImageOptions lifePhotoOptions; // 生活照DisplayImageOption
	private NoScrollListView lvProfile; // 基本和详细资料
	private ProfileAdapter profileAdapter;//个人详细资料Adapter
	private ArrayList<ProfileItem> profiles = new ArrayList<ProfileItem>();//个人详细资料数据
	private ArrayList<PhotoModel> photos = new  ArrayList<PhotoModel>(); // 生活照数据
	/**
	 * Parsed once in onCreate from the user detail's string meetid and reused in every avatar and
	 * wall URL and upload file name; onCreate throws NumberFormatException if meetid is not a
	 * decimal number.
	 */
	private long myMeetId; // 我的meet号

    /**
     * Refreshed by initUi on every resume; passed to the large-avatar viewer so it can pick a
     * default image by sex.
     */
    private int mySex;// 我的性别

    private static final String UPDATE_AVATAR_TAG = "UPDATE_AVATAR_TAG"; // 更换头像(用于ActionSheet的tag)
    private static final String UPDATE_BACKGROUND_WALL_TAG = "UPDAE_BACKGROUND_WALL_TAG"; // 更换背景墙(用于ActionSheet的tag)
    /**
     * These two values are stored in curAction and also put into the upload map under "curAction",
     * where UploadFileTask reads them back to choose the upload method and the failure message.
     */
    private static final int UPDATE_AVATAR = 1; // 更换头像
    private static final int UPDATE_BACKGROUND_WALL = 2; // 更换背景墙
    /**
     * Set by onOtherButtonClick before the picker or camera starts. It is read again in
     * onActivityResult to decide between avatar and wall; UploadFileTask keeps its own.
     */
    private int curAction = UPDATE_AVATAR; // 当前正在执行更换头像还是背景墙的操作

	/**
	 * One row of lvProfile: initUi builds the list of these and ProfileAdapter.getView renders
	 * them, with icon being a drawable resource id.
	 */
	public class ProfileItem {
		int icon; // 个人详细资料左边的图标
		String title; // 个人详细资料左边的标题
		String content; // 个人详细资料右边的文字
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_layout);
		// 页面被销毁又重新创建时，恢复这些数据
		if(savedInstanceState != null){
			UserDetailModel userDetail = (UserDetailModel)savedInstanceState.getSerializable("userDetail");
			if(userDetail != null)
				AppContext.getInstance().setUserDetail(userDetail);
		}
		
		layoutEdit = (LinearLayout)findViewById(R.id.layout_edit);
		layoutSetting = (LinearLayout)findViewById(R.id.layout_setting);
		layoutEdit.setOnClickListener(this);
		layoutSetting.setOnClickListener(this);
		
		imgBgWall = (ImageView) findViewById(R.id.img_back_wall);
		imgAvatar = (ImageView) findViewById(R.id.img_avatar);
		imgSex = (ImageView) findViewById(R.id.img_sex);
		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		tvAge = (TextView) findViewById(R.id.tv_age);
		tvConstellation = (TextView) findViewById(R.id.tv_constellation);

		// UserDetail
		UserDetailModel userDetail = AppContext.getInstance().getUserDetail();
		myMeetId = Long.parseLong(userDetail.getMeetid());

		// 背景墙
		String backwallSize = ImageUtils.calculateBackWallSize(this);
		// For meet number 12345 the path ends in "meet12345.jpg" followed by whatever size suffix
		// calculateBackWallSize returns; onPostExecute rebuilds this exact string to evict the
		// cache, so both places must stay identical.
		String wallUrl = "http://images.example/wall" + File.separator + "meet" + myMeetId + ".jpg" + backwallSize;  
		imageLoader.displayImage(wallUrl, imgBgWall, getWallDisplayImageOptions());
		Log.d(TAG, "--->onCreate: wallUrl=" + wallUrl);

		// 头像
		long timestamp = AppContext.getInstance().getTimestamp();
		// The AppContext timestamp is appended as a query string, and onOtherButtonClick and
		// onPostExecute build their avatar URLs with the same timestamp; cache eviction works only
		// if all these strings match character for character.
		String avatarUrl = "http://images.example/avatar" + File.separator + myMeetId + ".jpg!m120x120.jpg?" + timestamp;  
		// manOptions is used only for IMT_SEX_BOY_1; any other sex value gets womanOptions.
		if(userDetail.getSex() == IMTMeetSexParam.IMT_SEX_BOY_1)
			imageLoader.displayImage(avatarUrl, imgAvatar, manOptions);
		else
			imageLoader.displayImage(avatarUrl, imgAvatar, womanOptions);
		
		// Both image views share onClick, which tells them apart by view id.
		imgBgWall.setOnClickListener(this);
		imgAvatar.setOnClickListener(this);

		// 生活照
		gvLifePhotos = (NoScrollGridView) findViewById(R.id.gv_photos);
		// Grid taps go to onItemClick, which opens every life photo in a swipeable full-size
		// viewer.
		gvLifePhotos.setOnItemClickListener(this);
		gvLifePhotos.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉点击时GridView上的选中背景
		photoAdapter = new PhotoAdapter(this);
		gvLifePhotos.setAdapter(photoAdapter);
		// ListView
		lvProfile = (NoScrollListView) findViewById(R.id.lv_profile);
		profileAdapter = new ProfileAdapter(this);
		lvProfile.setAdapter(profileAdapter);
		// photos is still empty here, so no grid cell reads lifePhotoOptions before it is set;
		// cells are first drawn after initUi fills photos in onResume.
		initLifePhotoDisplayImageOptions();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up changes saved by EditProfileActivity without
		// reloading the activity.
		initUi();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//页面被销毁又重新创建时，保存UserDetail
		UserDetailModel userDetail = AppContext.getInstance().getUserDetail();
		// Saved under the key "userDetail", which onCreate reads back after the activity is
		// recreated.
		outState.putSerializable("userDetail", userDetail);
	}

	/**
	 * Rebuilds profiles and photos from the shared user detail. The Meet row is always added;
	 * signature, hobby, job and hometown rows are added in that order and only when their data is
	 * present.
	 */
	private void initUi() {
		UserDetailModel userDetail = AppContext.getInstance().getUserDetail();
		mySex = userDetail.getSex();

		tvNickname.setText(userDetail.getUsername());// 昵称
		if (userDetail.getSex() == IMTMeetSexParam.IMT_SEX_BOY_1) {
			// 性别
			imgSex.setImageResource(R.drawable.man_sex);
		} else {
			imgSex.setImageResource(R.drawable.woman_sex);
		}
		// 年龄
		tvAge.setText(userDetail.getAge() + "");
		// 星座
		String constellation = Utils.getConstellation(userDetail
				.getConstellation());
		tvConstellation.setText(constellation);
		// Clearing first keeps repeated resumes from appending duplicate rows.
		profiles.clear();

		// Meet号
		ProfileItem profileItem = new ProfileItem();
		profileItem.icon = R.drawable.default_avatar;
		profileItem.title = "Meet号";
		profileItem.content = "" + userDetail.getMeetid();
		profiles.add(profileItem);
		// 签名
		String signature = userDetail.getSignature();
		if (signature != null && signature.length() > 0) {
			profileItem = new ProfileItem();
			profileItem.icon = R.drawable.signature_icon;
			profileItem.title = "个性签名";
			profileItem.content = signature;
			profiles.add(profileItem);
		}
		// 爱好
		String hobby = userDetail.getHobby();
		if (hobby != null && hobby.length() > 0) {
			profileItem = new ProfileItem();
			profileItem.icon = R.drawable.interest_icon;
			profileItem.title = "爱好";
			profileItem.content = hobby;
			profiles.add(profileItem);
		}
		// 行业
		int industry = userDetail.getIndustry();
		String jobPosition = userDetail.getPosition();
		// Three cases: industry above 0 with a position gives "industry name\nposition"; only one
		// of the two gives that one alone; neither adds no row. industry is 1-based, so industry 3
		// reads Constants.industries[2], and it must not exceed the array length.
		if (industry > 0 && jobPosition != null && jobPosition.length() > 0) {
			String industryStr = Constants.industries[industry - 1];
			profileItem = new ProfileItem();
			profileItem.icon = R.drawable.job_icon;
			profileItem.title = "职业";
			profileItem.content = industryStr + "\n" + jobPosition;
			profiles.add(profileItem);
		} else if (industry > 0) {
			profileItem = new ProfileItem();
			profileItem.icon = R.drawable.job_icon;
			profileItem.title = "职业";
			profileItem.content = Constants.industries[industry - 1];
			profiles.add(profileItem);
		} else if (jobPosition != null && jobPosition.length() > 0) {
			profileItem = new ProfileItem();
			profileItem.icon = R.drawable.job_icon;
			profileItem.title = "职业";
			profileItem.content = jobPosition;
			profiles.add(profileItem);
		}

		// 家乡
		String homep = userDetail.getHomeprovince();
		String homec = userDetail.getHomecity();
		// The row appears only when both province and city are non-empty, and the two are joined
		// with no separator.
		if (homep != null && homep.length() > 0 && homec != null
				&& homec.length() > 0) {
			profileItem = new ProfileItem();
			profileItem.icon = R.drawable.home_icon;
			profileItem.title = "家乡";
			profileItem.content = userDetail.getHomeprovince()
					+ userDetail.getHomecity();
			profiles.add(profileItem);
		}

		// 图片
		photos.clear();
		// getPhotos must not return null, since addAll would throw; photoAdapter and onItemClick
		// both read this list.
		photos.addAll(userDetail.getPhotos());
		for (PhotoModel photoModel : userDetail.getPhotos()) {
			Log.d(TAG, "-->getView: lifePhoto, imageName="
					+ photoModel.getImg());
		}

		// An empty grid is removed from layout entirely rather than left as blank space.
		if (photos.size() == 0) {
			gvLifePhotos.setVisibility(View.GONE);
		} else {
			gvLifePhotos.setVisibility(View.VISIBLE);
		}
		
		profileAdapter.notifyDataSetChanged(); 
		photoAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so no key is handled here and
		// Activity's default onKeyDown handling does not run.
		return false;
	}

	/**
	 * Adapts the outer photos list into square thumbnail cells; getItem and getItemId both return
	 * the position, which onItemClick uses as the start index.
	 */
	public class PhotoAdapter extends BaseAdapter {
		private int photoWidth;
		private LayoutInflater inflater;
		private Context mContext = null;

		public PhotoAdapter(Context context) {
			this.mContext = context;
			this.inflater = LayoutInflater.from(mContext);
			// 77dp converted to pixels and used for both width and height of each cell.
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
			ViewHolder h;
			// Recycled cells reuse the ViewHolder stored in the view tag and skip inflation and
			// findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.photo_item_2, null);
				h = new ViewHolder();
				h.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
				h.imgDelete = (ImageView) convertView.findViewById(R.id.img_delete);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			// The delete icon is tagged, stripped of any listener and hidden, so on this page a
			// cell never offers deletion.
			h.imgDelete.setTag(position);
			h.imgDelete.setOnClickListener(null);

			h.imgPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			// Fresh square params are applied on every bind, so a recycled cell always has the
			// photoWidth size.
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(photoWidth, photoWidth);
			h.imgPhoto.setLayoutParams(layoutParam);
			PhotoModel photo = photos.get(position);
			// For an image name "a.jpg" the thumbnail URL ends in "lifephotos/a.jpg!m120x120.jpg";
			// onItemClick builds the same path without the suffix for the full-size image.
			String imgUrl = "http://images.example/lifephotos" + File.separator
					+ photo.getImg() + "!m120x120.jpg";
			imageLoader.displayImage(imgUrl, h.imgPhoto, lifePhotoOptions);
			h.imgDelete.setVisibility(View.INVISIBLE);
			return convertView;
		}

		private class ViewHolder {
			ImageView imgPhoto;
			ImageView imgDelete;
		}
	}

	/**
	 * Renders each ProfileItem in profiles as an icon, title and content row.
	 */
	public class ProfileAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;

		public ProfileAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return profiles.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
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
			// The icon is applied as the view background, not its image source.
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
	 * 生活照的DisplayImageOptions
	 */
	private void initLifePhotoDisplayImageOptions() {
		// The same default drawable covers loading, empty URI and failure; images are cached in
		// memory and on disk, and RoundedBitmapDisplayer draws them with a 14dp corner radius and
		// a 1-pixel margin.
		lifePhotoOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_lifephoto)
				.showImageForEmptyUri(R.drawable.default_lifephoto)
				.showImageOnFail(R.drawable.default_lifephoto)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(Utils.dip2px(this, 14), 1))// RoundedBitmapDisplayer可以产生圆角
				.build();
	}
	
	/**
	 * 获取背景墙的DisplayImageOption
	 * 
	 * @return
	 */
	private DisplayImageOptions getWallDisplayImageOptions(){
		// A new options object is built on each call, in onCreate and again in onPostExecute;
		// unlike the life photos, the wall is drawn without rounding.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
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
			.build();// 创建配置过得DisplayImageOption对象
		
		return options;
	}

	@Override
	public void onClick(View v) {
		// Edit and settings open other screens; the wall and avatar open an ActionSheet instead.
		int id = v.getId();
		if(id == R.id.layout_edit){
			Intent intent = new Intent(this, EditProfileActivity.class);
			startActivity(intent);
			
		}
		else if(id == R.id.layout_setting){
			Intent intent = new Intent(this, SetActivity.class);
			startActivity(intent);
			
		}
		else if(id == R.id.img_back_wall){
			setTheme(R.style.ActionSheetStyleIOS7);
			// In both sheets index 0 is the gallery and index 1 the camera; only the avatar sheet
			// adds index 2 for the full-size view. The tag tells onOtherButtonClick which sheet
			// was used.
			ActionSheet.createBuilder(this, getFragmentManager()).setTag(UPDATE_BACKGROUND_WALL_TAG)
					.setPaddingBottom(35).setTitle("更换背景")
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("相册", "拍照")
					.setCancelableOnTouchOutside(true).setListener(this).show();
			
		}
		else if(id == R.id.img_avatar){
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getFragmentManager()).setTag(UPDATE_AVATAR_TAG)
					.setPaddingBottom(35).setTitle("更换头像")
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("相册", "拍照", "查看大图")
					.setCancelableOnTouchOutside(true).setListener(this).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// URLs are built for every photo, not just the tapped one, so the pager can swipe through
		// all of them starting at the tapped position.
		int photoCount = photos.size();// 生活照张数
		String[] imageUrls = new String[photoCount];// 生活照大图路径
		for (int i = 0; i < photoCount; i++) {
			PhotoModel photoModel = photos.get(i);
			imageUrls[i] = "http://images.example/lifephotos" + File.separator + photoModel.getImg();
		}
		imageBrowser(imageUrls, position, ImageDetailFragment.SHOW_LIFE_PHOTO_IMAGE);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {	
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The tag always comes from onClick, and curAction is set before any branch, so
		// onActivityResult later knows whether the picked image is an avatar or a wall.
		String tag = actionSheet.getTag();//UPDATE_AVATAR_TAG或UPDAE_BACKGROUND_WALL_TAG
		if (tag.equals(UPDATE_AVATAR_TAG)) {
			curAction = UPDATE_AVATAR;
		} else if (tag.equals(UPDATE_BACKGROUND_WALL_TAG)) {
			curAction = UPDATE_BACKGROUND_WALL;
		}
		
		if (index == 0) {// 相册
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
			// Request codes are 1 for the gallery, 2 for the camera and 3 for the crop screen,
			// matching the cases in onActivityResult.
			startActivityForResult(intent, 1);
			
		} else if (index == 1) {// 拍照
			String imagePath = FileUtils.getTempFilePath("meet.jpg");
			// The parent folder is taken by cutting the path at its last separator; a missing
			// folder is created, otherwise any old temp file is deleted first.
			File file = new File(imagePath.substring(0, imagePath.lastIndexOf(File.separator)));
			// 如果文件夹不存在，则创建;如果已经存在，则删除旧的临时文件
			if (!file.exists()){
				file.mkdirs();// 创建文件夹
			}else{
				FileUtils.deleteFileFromSDCard(imagePath);
			}
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to this fixed path, and onActivityResult case 2 reads the same
			// path back instead of using the result Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(imagePath)));
			startActivityForResult(intent, 2);
			
		} else if (index == 2) {// 查看头像大图，只用于查看头像大图
			long timestamp = AppContext.getInstance().getTimestamp();
			// Same timestamp as the thumbnail but with no size suffix, giving the large image;
			// onPostExecute evicts this same string after an avatar upload.
			String imgUrl = "http://images.example/avatar" + File.separator  
					+ myMeetId + ".jpg?" + timestamp; // 头像大图路径
			imageBrowser(new String[] { imgUrl }, 0, ImageDetailFragment.SHOW_AVATAR_IMAGE, mySex);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, so a cancelled pick, capture or crop changes
		// nothing; super is also called only in that case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1: // 相册
					if(data != null){
						Uri uri = data.getData();
						String[] proj = { MediaStore.Images.Media.DATA }; 
                		// The content Uri is resolved to a file path through the DATA column; a
                		// null cursor, a missing column or an empty cursor each give a null path,
                		// which shows a failure toast and stops.
                		Cursor cursor = managedQuery(uri, proj, null, null, null); 
                		int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);  
                		String filePath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null; 
                		if(filePath == null){
                			Toast.makeText(this, curAction == UPDATE_AVATAR ? "修改头像失败" : "修改背景墙失败", Toast.LENGTH_SHORT).show();
                			break;
                		}
                		
                		// Avatars go through the crop screen first and are uploaded from its
                		// result; walls are uploaded straight from the file path.
                		if(curAction == UPDATE_AVATAR){
                			Log.d(TAG, "--->onActyicivty: 上传头像来自相册, filePath=" + filePath);
                			Intent intent = new Intent(this, CropImageActivity.class);
	        				intent.putExtra("filePath", filePath);
	        				startActivityForResult(intent, 3);
						}
						else if(curAction == UPDATE_BACKGROUND_WALL){
							Log.d(TAG, "--->onActyicivty: 上传背景墙来自相册, filePath=" + filePath);
							// doInBackground reads these keys. ftype is "2" for walls and "1" for
							// avatars; for meet number 12345 the wall is named "meet12345.jpg" and
							// the avatar "12345.jpg", matching the names used in the display URLs.
							String fileName = "meet" + myMeetId + ".jpg";
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("ftype", "2");
							map.put("fname", fileName);
							map.put("imagePath", filePath);
							map.put("curAction", UPDATE_BACKGROUND_WALL);

						    UploadFileTask uploadFileTask = new UploadFileTask();
						    uploadFileTask.execute(map);
						}
                	}
					break;
					
				case 2: // 相机
					// The camera result carries no data to check; the photo is read from the same
					// temp path passed as EXTRA_OUTPUT.
					String filePath = FileUtils.getTempFilePath("meet.jpg");
					if(curAction == UPDATE_AVATAR){
						Log.d(TAG, "--->onActyicivty: 上传头像来自拍照, filePath=" + filePath);
						Intent intent = new Intent(this, CropImageActivity.class);
        				intent.putExtra("filePath", filePath);
        				startActivityForResult(intent, 3);
					}
					else if(curAction == UPDATE_BACKGROUND_WALL){
						Log.d(TAG, "--->onActyicivty: 上传背景墙来自拍照, filePath=" + filePath);
						String fileName = "meet" + myMeetId + ".jpg";
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ftype", "2");
						map.put("fname", fileName);
						map.put("imagePath", filePath);
						map.put("curAction", UPDATE_BACKGROUND_WALL);

					    UploadFileTask uploadFileTask = new UploadFileTask();
					    uploadFileTask.execute(map);
					}
					break;
					
				// The crop screen returns the image as bytes under "bitmapBytes", and uploadAvatar
				// sends these bytes unchanged, with no scaling here.
				case 3: // 裁剪好的头像
					if (data != null) {  
			        	String fileName = myMeetId + ".jpg";
		                byte[] bitmapBytes = data.getByteArrayExtra("bitmapBytes");			
	                    Map<String, Object> map = new HashMap<String, Object>();
	                    map.put("ftype", "1");
	                    map.put("fname", fileName);
	                    map.put("bitmapBytes", bitmapBytes);
	                    map.put("curAction", UPDATE_AVATAR);

					    UploadFileTask uploadFileTask = new UploadFileTask();
					    uploadFileTask.execute(map);
		            }
					break;
					
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 异步上传文件的AsyncTask
	 */
	private class UploadFileTask extends AsyncTask<Map<String, Object>, Void, Boolean> { 
		private static final String TAG = "UploadFileTask";
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes writes in the
		 * background step visible to the later callback.
		 */
		private int action; // 本次上传的是头像还是背景墙

		@Override
		protected Boolean doInBackground(Map<String, Object>... params) {
			boolean uploadSuccess = false;
			// Each caller in this activity passes exactly one map, so the body runs once.
			for(int i = 0; i < params.length; i++){
				Map<String, Object> param = params[0];
				String fileName = (String)param.get("fname");
				String folderType = (String)param.get("ftype");
				String imagePath = (String)param.get("imagePath");
				// Avatar maps carry bitmapBytes and no imagePath, wall maps the reverse; each
				// upload method reads only the value it needs.
				byte[] bitmapBytes = (byte[])param.get("bitmapBytes");
				
				// Unboxing requires the "curAction" key to be present, otherwise this throws.
				action = (Integer)param.get("curAction");
				if(action == UPDATE_AVATAR){
					uploadSuccess = uploadAvatar(fileName, folderType, bitmapBytes);
				}else if(action == UPDATE_BACKGROUND_WALL){
					uploadSuccess = uploadBackgroundWall(fileName, folderType, imagePath);
				}
			}
			
			return uploadSuccess;
		}

		@Override	
		protected void onPostExecute(Boolean uploadSuccess) {	
			super.onPostExecute(uploadSuccess);
			if(!uploadSuccess){
				if(action == UPDATE_AVATAR){
					Toast.makeText(MeActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
					
				}else if(action == UPDATE_BACKGROUND_WALL){
					Toast.makeText(MeActivity.this, "修改背景墙失败", Toast.LENGTH_SHORT).show();
					
				}
			}else{
				UserDetailModel userDetail = AppContext.getInstance().getUserDetail();
				//更新头像或者背景墙之前，先清除头像或者背景墙的缓存图片，包括内存缓存和sdcard缓存
				//然后再从网络上重新下载
				if(action == UPDATE_AVATAR){
					long timestamp = AppContext.getInstance().getTimestamp();
					String imgUrl = "http://images.example/avatar" + File.separator + myMeetId + ".jpg!m120x120.jpg?" + timestamp;
					MemoryCache memoryCache = imageLoader.getMemoryCache();
					MemoryCacheUtils.removeFromCache(imgUrl, memoryCache);
					DiskCache diskCache = imageLoader.getDiskCache();
					DiskCacheUtils.removeFromCache(imgUrl, diskCache);
					
					// The large-avatar URL opened by onOtherButtonClick is evicted too, so the
					// full-size viewer also shows the new image.
					String bigImgUrl = "http://images.example/avatar" + File.separator + myMeetId + ".jpg?" + timestamp;
					MemoryCacheUtils.removeFromCache(bigImgUrl, memoryCache);
					DiskCacheUtils.removeFromCache(bigImgUrl, diskCache);
					if(userDetail.getSex() == IMTMeetSexParam.IMT_SEX_BOY_1)
						imageLoader.displayImage(imgUrl, imgAvatar, manOptions);
					else
						imageLoader.displayImage(imgUrl, imgAvatar, womanOptions);
				}else if(action == UPDATE_BACKGROUND_WALL){
					//背景墙
					String backwallSize = ImageUtils.calculateBackWallSize(MeActivity.this);
					// Built exactly as in onCreate so the evicted cache entry is the one actually
					// displayed.
					String imgUrl = "http://images.example/wall" + File.separator  
							+ "meet" + myMeetId
							+ ".jpg" + backwallSize;  
					MemoryCache memoryCache = imageLoader.getMemoryCache();
					MemoryCacheUtils.removeFromCache(imgUrl, memoryCache);
					DiskCache diskCache = imageLoader.getDiskCache();
					DiskCacheUtils.removeFromCache(imgUrl, diskCache);
					imageLoader.displayImage(imgUrl, imgBgWall, getWallDisplayImageOptions());
				}
			}
		}
		
		/**
		 * 上传头像
		 * @return
		 */
		public boolean uploadAvatar(String fileName, String folderType, byte[] bitmapBytes) {
			boolean uploadSuccess = false;
			try {
				HttpClient httpClient = HttpsClient.newHttpsClient();
				HttpContext localContext = new BasicHttpContext();
				
				HttpPost httpPost = new HttpPost("http://api.example/upload");
		        MultipartEntityBuilder builder = MultipartEntityBuilder.create();  
		        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);  

		        builder.addTextBody("ftypes", folderType, ContentType.TEXT_PLAIN);
		        builder.addTextBody("fnames", fileName, ContentType.TEXT_PLAIN);			        
		        builder.addPart("images", new ByteArrayBody(bitmapBytes, fileName));
		        	
		       	httpPost.setEntity(builder.build());

				HttpResponse response = httpClient.execute(httpPost, localContext);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response
										.getEntity().getContent(), "UTF-8"));
				String sResponse;
				try {
					// Only the first line is read, so the whole JSON reply must be on one line; an
					// empty reply gives null, the JSONObject constructor then throws, and the
					// catch returns false.
					sResponse = reader.readLine();
				} finally {
					reader.close();
				}

				JSONObject jsonObject = new JSONObject(sResponse);//返回1012表示上传成功
		   		int retcode = jsonObject.getInt("retcode");
		   		Log.d(TAG, "--->sendData: 上传头像, url=http://api.example/upload， imageName=" + fileName + ", retcode=" + retcode);
		   		if(retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012){
		   			Log.d(TAG, "--->sendData: 上传头像， imageName=" + fileName + ", retcode=" + retcode + ", 上传成功");
		   			uploadSuccess = true;
		   		}
			} catch (Exception e) {
				Log.d(TAG, "--->uploadAvatar: exception=" + e.toString());
			}
			
			return uploadSuccess;
		}
		
		/**
		 * 上传背景墙
		 * @return
		 */
		public boolean uploadBackgroundWall(String fileName, String folderType, String imagePath) {
			boolean uploadSuccess = false;
			try {
				HttpClient httpClient = HttpsClient.newHttpsClient();
				HttpContext localContext = new BasicHttpContext();
				
				HttpPost httpPost = new HttpPost("http://api.example/upload");
		        MultipartEntityBuilder builder = MultipartEntityBuilder.create();  
		        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);  

				// 按最大932x946缩放背景墙图片
				Bitmap bitmap = ImageUtils.getScaledBitmap(imagePath, 932, 946);
				int degree = ImageUtils.readPictureDegree(imagePath); // 读取照片的旋转角度
				if (degree != 0) { // 如果图片被旋转了，则纠正旋转后的图片
					bitmap = ImageUtils.rotateBitmap(bitmap, degree);
				}
				// 以质量60压缩成JPEG
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
				byte[] data = bos.toByteArray();
				// The bitmap is recycled only after its bytes have been copied into data; nothing
				// reads it after this point.
				bitmap.recycle();
				
		        builder.addTextBody("ftypes", folderType, ContentType.TEXT_PLAIN);
		        builder.addTextBody("fnames", fileName, ContentType.TEXT_PLAIN);			        
		        builder.addPart("images", new ByteArrayBody(data, fileName));
		        	
		       	httpPost.setEntity(builder.build());

				HttpResponse response = httpClient.execute(httpPost, localContext);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response
										.getEntity().getContent(), "UTF-8"));
				String sResponse;
				try {
					sResponse = reader.readLine();
				} finally {
					reader.close();
				}

				// The raw response line is logged before parsing, so an unparseable reply still
				// shows up in the log.
				Log.d(TAG, "--->sendData: 上传背景墙， imageName=" + fileName + ", retcode=" + sResponse);

				JSONObject jsonObject = new JSONObject(sResponse);//返回1012表示上传成功
		   		int retcode = jsonObject.getInt("retcode");
		   		if(retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012){
		   			Log.d(TAG, "--->sendData: 上传背景墙， imageName=" + fileName + ", retcode=" + retcode + ", 上传成功");
		   			uploadSuccess = true;
		   		}
			} catch (Exception e) {
				Log.d(TAG, "--->uploadBackgroundWall: exception=" + e.toString());
			}
			
			return uploadSuccess;
		}
	}

    /**
     * 显示总的大图(可以左右滑动)
     * @param imgUrls 所有大图的路劲
     * @param position imgUrls中某个大图的index
     * @param showImageType 显示图片的类型
     */
	private void imageBrowser(String[] imgUrls, int position, int showImageType) {
		// ImagePagerActivity reads the extras image_urls, image_index and image_type; position
		// must be a valid index into imgUrls.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", imgUrls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_type", showImageType);
		startActivity(intent);
	}

    /**
     * 点击查看用户大头像：
     * 显示总的大图(可以左右滑动)
     * @param imgUrls 所有大图的路劲
     * @param position imgUrls中某个大图的index
     * @param showImageType 显示图片的类型
     * @param sex 原来性别的默认头像
     */
	private void imageBrowser(String[] imgUrls, int position, int showImageType, int sex) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", imgUrls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_type", showImageType);
		// Adds the sex value to the same extras used by the three-argument overload, so the viewer
		// can pick a default avatar.
		intent.putExtra("sex", sex);
		startActivity(intent);
	}
}
