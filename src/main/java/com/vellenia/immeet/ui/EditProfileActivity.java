/*
 * Lets the user edit their profile fields and up to eight life photos, then save the result. On
 * creation it clones the shared user detail from AppContext as a baseline. Editor screens, a city
 * picker and photo actions then change the live detail, and photo edits are also tracked by index
 * name in changedLifePhotos and in the add, delete and update lists. On save, getUserDetailParams
 * diffs the live detail against the baseline. If any photo entry changed, UploadFileTask uploads
 * the cropped images first and then posts the profile; otherwise the profile is posted at once. A
 * successful post writes the user and photo rows to the local database and finishes, while leaving
 * without saving puts the baseline back into AppContext.
 */
package com.vellenia.immeet.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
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
import com.vellenia.immeet.db.DBHelper;
import com.vellenia.immeet.mode.PhotoModel;
import com.vellenia.immeet.mode.ResponseModel;
import com.vellenia.immeet.mode.UserDetailModel;
import com.vellenia.immeet.params.IMTReqTransactionResultParam;
import com.vellenia.immeet.view.ActionSheet;
import com.vellenia.immeet.view.CityPickerView;
import com.vellenia.immeet.view.NoScrollGridView;

import de.greenrobot.meetdao.User;
import de.greenrobot.meetdao.UserLifePhoto;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

/**
 * One instance handles the save and cancel buttons, clicks on both the grid and the list, every
 * action sheet, and the city picker, so each callback tells its source apart by view id or tag.
 */
public class EditProfileActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		ActionSheet.ActionSheetListener,
		CityPickerView.CityPickerViewListener {

	/**
	 * onItemClick tells the photo grid from the profile list by these view tags, and
	 * onOtherButtonClick picks its branch by the action sheet's tag.
	 */
	private static final String ADD_IMG_TAG = "add_img_tag";
	private static final String GRIDVIEW_TAG = "gridView_tag";
	private static final String LISTVIEW_TAG = "listView_tag";
	private static final String UPDATE_IMG_TAG = "update_img_tag";
	private static final String UPDATE_OR_DELETE_IMG_TAG = "update_or_delete_img_tag";
	/**
	 * Stored in operateType and copied into each change map; deleteTempFile skips DELETE entries
	 * because they never get a saved image file.
	 */
	private static final int OPERATE_TYPE_ADD = 1;
	private static final int OPERATE_TYPE_DELETE = 2;
	private static final int OPERATE_TYPE_UPDATE = 3;

	/**
	 * Index name ("1" to "8") of the photo being added or replaced. It is set when a gallery or
	 * camera result arrives and read again when the crop result comes back, so the two results
	 * must arrive in that order.
	 */
	private String curImageName;
	/**
	 * Entry that changedLifePhotos.put displaced when a new image was registered, or null if there
	 * was none; restorePendingPhoto puts it back if the crop is abandoned.
	 */
	private Map<String, Object> replacedPhotoMap;
	private BaseAdapter photoAdapter;
	/**
	 * Grid position last tapped. It indexes both photosList and the user detail's photo list, so
	 * those two lists must keep the same order.
	 */
	private int photoIndex;
	private BaseAdapter profileAdapter;
	private ProgressDialog progressDialog;
	private DisplayImageOptions lifePhotoOptions;
	private RequestQueue mQueue;

	/* 个人资料未更改时 */
	private UserDetailModel rawUserDetail;
	/* 个人资料更改时 */
	private Map<String, String> updateProfileParams;
	/**
	 * Non-null only while the city picker is showing; goBack checks it so that back closes the
	 * picker first.
	 */
	private CityPickerView mCityPickerView;
	private ListView lvDetail;

	/* 个人信息 生活照未经修改时 */
	private List<String> rawList;
	/**
	 * Photo indices that differ from rawList: new indices go to addList, removed original indices
	 * to deleteList, and original indices given a new image to updateList. getUserDetailParams
	 * sends them as adds, dels and upgs.
	 */
	private List<String> addList;
	private List<String> deleteList;
	private List<String> updateList;
	/**
	 * Region ids chosen in the city picker; the request sends these ids, not the province and city
	 * names kept in the user detail.
	 */
	private String provinceId;
	private String cityId;
	private String myMeetid;
	/**
	 * Chosen in the action sheet callbacks, then read by onActivityResult to decide whether a new
	 * image creates a photo or replaces the one at photoIndex.
	 */
	private int operateType = OPERATE_TYPE_ADD;
	/**
	 * Grid limit, equal to the number of index names that createImageNames offers.
	 */
	private final int MaxPhotosCount = 8;

	private List<PhotoItem> photosList;
	private List<Map<String, Object>> userLifePhotos;
	/**
	 * Pending photo changes keyed by index name. Each map holds fname, photoIndex and operateType,
	 * and image entries also get ftype, filePath and bitmapBytes; a non-empty map means the photos
	 * changed.
	 */
	private Map<String, Map<String, Object>> changedLifePhotos;

	/**
	 * Collections are created here so they exist before onCreate runs; initLifePhotos replaces
	 * photosList with a new list.
	 */
	public EditProfileActivity() {
		photosList = new ArrayList<EditProfileActivity.PhotoItem>();
		userLifePhotos = new ArrayList<Map<String, Object>>();
		changedLifePhotos = new HashMap<String, Map<String, Object>>();
		rawList = new ArrayList<String>();
		addList = new ArrayList<String>();
		deleteList = new ArrayList<String>();
		updateList = new ArrayList<String>();
		provinceId = null;
		cityId = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile_layout);

		// Restores the user detail saved in onSaveInstanceState before initLifePhotos reads it, so
		// a recreated screen resumes from the edited values.
		if (savedInstanceState != null) {
			UserDetailModel userDetail = (UserDetailModel) savedInstanceState
					.getSerializable("userDetail");
			if (userDetail != null) {
				AppContext.getInstance().setUserDetail(userDetail);
			}
		}
		initLifePhotos();

		LinearLayout layoutCancel = (LinearLayout) findViewById(R.id.layout_cancel);
		LinearLayout layoutSave = (LinearLayout) findViewById(R.id.layout_save);
		layoutCancel.setOnClickListener(this);
		layoutSave.setOnClickListener(this);

		int windowWidth = getResources().getDisplayMetrics().widthPixels;
		// Four cells with five 10dp gaps fill the screen width; for example 1080px wide at 3x
		// density gives (1080 - 150) / 4 = 232px.
		int photoWidth = (windowWidth - Utils.dip2px(this, 10) * 5) / 4;

		NoScrollGridView gridView = (NoScrollGridView) findViewById(R.id.gridview_photo);
		gridView.setTag(GRIDVIEW_TAG);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// The grid height is set to a single cell's width.
		params.height = photoWidth;
		gridView.setLayoutParams(params);

		photoAdapter = new PhotoAdapter(this);
		gridView.setAdapter(photoAdapter);
		gridView.setOnItemClickListener(this);

		lvDetail = (ListView) findViewById(R.id.lv_detail);
		lvDetail.setTag(LISTVIEW_TAG);
		lvDetail.setOnItemClickListener(this);
		profileAdapter = new ProfileAdapter(this);
		lvDetail.setAdapter(profileAdapter);

		initLifePhotoDisplayImageOptions();

		// Volley queue used for the profile update posts.
		mQueue = Volley.newRequestQueue(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rows are redrawn from AppContext's user detail each time the screen returns, so values
		// changed while another screen was on top show up.
		profileAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the live, possibly edited detail so that onCreate can put it back into AppContext.
		UserDetailModel userDetail = AppContext.getInstance().getUserDetail();
		outState.putSerializable("userDetail", userDetail);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Prepares the camera temp path: creates its folder if missing, otherwise deletes a
		// leftover meet.jpg.
		String tempFile = FileUtils.getTempFilePath("meet.jpg");
		File dir = new File(tempFile.substring(0,
				tempFile.lastIndexOf(File.separator)));
		if (!dir.exists()) {
			dir.mkdirs();
		} else {
			FileUtils.deleteFileFromSDCard(tempFile);
		}

		for (PhotoItem photoItem : photosList) {
			if (photoItem.imageUrl.startsWith("file://")) {
				MemoryCache memoryCache = imageLoader.getMemoryCache();
				MemoryCacheUtils.removeFromCache(photoItem.imageUrl,
						memoryCache);
				DiskCache diskCache = imageLoader.getDiskCache();
				DiskCacheUtils.removeFromCache(photoItem.imageUrl, diskCache);
			}
		}

	}

	private void initLifePhotos() {
		UserDetailModel userDetail = AppContext.getInstance().getUserDetail();
		// The clone is the baseline that getUserDetailParams diffs against and that cancel
		// restores, so it must be taken before any edit.
		rawUserDetail = (UserDetailModel) userDetail.clone();
		myMeetid = userDetail.getMeetid();

		photosList = new ArrayList<PhotoItem>();
		List<PhotoModel> photos = userDetail.getPhotos();

		for (PhotoModel photoModel : photos) {
			PhotoItem photoItem = new PhotoItem();

			// The remote URL is built from the full stored image name, including any text after
			// "?".
			photoItem.imageUrl = "http://img.profilehub.example/lifephotos" + File.separator
					+ photoModel.getImg();

			// For example "meet1001_03.jpg" splits on "_0" and "." into meet1001, 3 and jpg,
			// giving index "3".
			String imageIndex = splitImageIndex(photoModel.getImg());
			photoItem.imageName = imageIndex;
			rawList.add(imageIndex);
			Log.d(TAG, "--->initLifePhotos: imageName=" + photoModel.getImg()
					+ ", imageUrl=" + photoItem.imageUrl);
			photosList.add(photoItem);
		}
	}

	private void initLifePhotoDisplayImageOptions() {
		// A placeholder is shown while loading and on empty or failed loads; images are cached in
		// memory and on disk, decoded as RGB_565 and drawn with 14dp rounded corners.
		lifePhotoOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_lifephoto)
				.showImageForEmptyUri(R.drawable.default_lifephoto)
				.showImageOnFail(R.drawable.default_lifephoto)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(Utils.dip2px(this, 14), 1))
				.build();
	}

	@Override
	public void onClick(View view) {
		// The params always hold mid, utk and cid, so a size of exactly 3 means no field and no
		// photo list differs from the baseline.
		updateProfileParams = getUserDetailParams();
		if (view.getId() == R.id.layout_cancel) {
			// Asks before leaving only when something changed; otherwise the baseline is put back
			// so partial edits in the shared detail are dropped.
			if (updateProfileParams.size() > 3 || changedLifePhotos.size() > 0) {
				showCancelDialog(updateProfileParams);
			} else {
				AppContext.getInstance().setUserDetail(rawUserDetail);
				finish();
			}
		} else if (view.getId() == R.id.layout_save) {
			// With nothing changed, the success toast is shown without any request being sent.
			if (updateProfileParams.size() == 3 && changedLifePhotos.size() == 0) {
				Toast.makeText(this, "修改个人信息成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				showProgressDialog();
				updateProfile(updateProfileParams);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Both views share this listener, so the tag set in onCreate decides which handler runs.
		Object tag = adapterView.getTag();
		if (tag.equals(GRIDVIEW_TAG)) {
			onGridViewItemClick(position);
		} else if (tag.equals(LISTVIEW_TAG)) {
			onListViewItemClick(position);
		}
	}

	private void onListViewItemClick(int position) {
		UserDetailModel userDetail = AppContext.getInstance().getUserDetail();
		// Positions match ProfileAdapter's rows; row 0 (the Meet id) and any other position do
		// nothing.
		switch (position) {
		case 1:
			Intent nameIntent = new Intent(EditProfileActivity.this,
					ChangeNameActivity.class);
			nameIntent.putExtra("username", userDetail.getUsername());
			startActivity(nameIntent);
			break;
		case 2:
			Intent signatureIntent = new Intent(EditProfileActivity.this,
					ChangeSignatureAct.class);
			signatureIntent.putExtra("signature", userDetail.getSignature());
			startActivity(signatureIntent);
			break;
		case 3:
			Intent birthdayIntent = new Intent(EditProfileActivity.this,
					ChangeBirthdayAct.class);
			birthdayIntent.putExtra("age", userDetail.getAge());
			birthdayIntent.putExtra("birthday", userDetail.getBirthday());
			birthdayIntent.putExtra("constellation",
					userDetail.getConstellation());
			startActivity(birthdayIntent);
			break;
		case 4:
			Intent hobbyIntent = new Intent(EditProfileActivity.this,
					ChangeHobbyAct.class);
			hobbyIntent.putExtra("hobby", userDetail.getHobby());
			startActivity(hobbyIntent);
			break;
		case 5:
			Intent jobIntent = new Intent(EditProfileActivity.this,
					ChangeJobActivity.class);
			jobIntent.putExtra("position", userDetail.getPosition());
			jobIntent.putExtra("industry", userDetail.getIndustry());
			startActivity(jobIntent);
			break;
		case 6:
			// The theme is switched before building the picker so that it is styled with
			// ScrollerNumberPickerStyle.
			setTheme(R.style.ScrollerNumberPickerStyle);
			mCityPickerView = CityPickerView
					.createBuilder(EditProfileActivity.this, getFragmentManager())
					.setProvinceName(userDetail.getHomeprovince())
					.setCityName(userDetail.getHomecity())
					.setCancelableOnTouchOutside(true).setListener(this).show();

			break;
		default:
			break;
		}
	}

	private void onGridViewItemClick(int position) {
		photoIndex = position;
		// Taps on an existing photo offer replace or delete; a tap on the trailing add cell offers
		// gallery or camera.
		if (position <= photosList.size() - 1) {
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getFragmentManager())
					.setTitle("更改生活照").setTag(UPDATE_OR_DELETE_IMG_TAG)
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("替换", "删除")
					.setCancelableOnTouchOutside(true).setListener(this).show();
		} else {
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getFragmentManager())
					.setTitle("添加生活照").setTag(ADD_IMG_TAG)
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("相册", "拍照")
					.setCancelableOnTouchOutside(true).setListener(this).show();
		}
	}

	@Override
	protected void goBack() {
		// Back closes an open city picker first; otherwise it follows the same rules as the cancel
		// button.
		if (mCityPickerView != null) {
			mCityPickerView.dismiss();
		} else {
			updateProfileParams = getUserDetailParams();
			if (updateProfileParams.size() > 3 || changedLifePhotos.size() > 0) {
				showCancelDialog(updateProfileParams);
			} else {
				AppContext.getInstance().setUserDetail(rawUserDetail);
				finish();
			}
		}

	}

	private void showProgressDialog() {
		// The dialog is cancelable and is dismissed by the request or upload callbacks, which null
		// the field afterwards.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("资料提交中");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	@Override
	public void onDismiss(CityPickerView cityPickerView, boolean isCancel) {
		UserDetailModel userDetail = AppContext.getInstance().getUserDetail();
		// Copies the picker's names into the live detail and its ids into the fields; isCancel is
		// not checked.
		userDetail.setHomeprovince(cityPickerView.getProvinceName());
		userDetail.setHomecity(cityPickerView.getCityName());

		provinceId = cityPickerView.getProvinceId();
		cityId = cityPickerView.getCityId();
		Log.d(TAG, "--->onDismiss: provinceName="
				+ cityPickerView.getProvinceName() + ", provinceId="
				+ provinceId + ", cityName=" + cityPickerView.getCityName()
				+ ", cityId=" + cityId);
		// Clearing the reference lets goBack take the normal path again.
		mCityPickerView = null;
		profileAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		String tag = actionSheet.getTag();
		// Replace opens a second sheet tagged UPDATE_IMG_TAG whose choices set
		// OPERATE_TYPE_UPDATE; delete asks for confirmation first.
		if (UPDATE_OR_DELETE_IMG_TAG.equals(tag)) {
			if (index == 0) {
				operateType = OPERATE_TYPE_UPDATE;
				setTheme(R.style.ActionSheetStyleIOS7);
				ActionSheet
						.createBuilder(this, getFragmentManager())
						.setTag(UPDATE_IMG_TAG)
						.setTitle("更改生活照")
						.setCancelButtonTitle("取消")
						.setOtherButtonTitles("相册", "拍照")
						.setCancelableOnTouchOutside(true).setListener(this)
						.show();
			} else if (index == 1) {
				operateType = OPERATE_TYPE_DELETE;
				showDeleteDialog();
			}
		} else if (ADD_IMG_TAG.equals(tag)) {
			operateType = OPERATE_TYPE_ADD;
			if (index == 0) {
				// Gallery choices use request code 1 and camera choices use request code 2;
				// onActivityResult shares its handling by these codes.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			} else if (index == 1) {
				// Removes a leftover meet.jpg (or creates the folder) so the camera writes a new
				// file at the path that request 2 later reads.
				String tempFile = FileUtils.getTempFilePath("meet.jpg");
				File dir = new File(tempFile.substring(0,
						tempFile.lastIndexOf(File.separator)));
				if (!dir.exists()) {
					dir.mkdirs();
				} else {
					FileUtils.deleteFileFromSDCard(tempFile);
				}

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(tempFile)));
				startActivityForResult(intent, 2);

			}
		} else if (UPDATE_IMG_TAG.equals(tag)) {
			operateType = OPERATE_TYPE_UPDATE;
			if (index == 0) {
				// For a replacement the gallery is opened with ACTION_PICK on the external images
				// table; the result still uses request code 1.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 1);
			} else if (index == 1) {
				String tempFile = FileUtils.getTempFilePath("meet.jpg");
				File dir = new File(tempFile.substring(0,
						tempFile.lastIndexOf(File.separator)));
				if (!dir.exists()) {
					dir.mkdirs();
				} else {
					FileUtils.deleteFileFromSDCard(tempFile);
				}

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(tempFile)));
				startActivityForResult(intent, 2);
			}
		}
	}

	private void showCancelDialog(final Map<String, String> params) {
		// Saving from here runs the same upload and post path as the save button, using the params
		// just computed by the caller.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你的个人资料已经修改，退出前要保存吗？");
		builder.setTitle("退出编辑个人资料");
		builder.setPositiveButton("保存",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showProgressDialog();
						updateProfile(params);
					}
				});

		builder.setNegativeButton("不保存",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AppContext.getInstance().setUserDetail(rawUserDetail);
						finish();
					}
				});
		builder.create().show();
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要删除照片？");
		builder.setTitle("删除照片");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UserDetailModel userDetail = AppContext.getInstance()
								.getUserDetail();
						// The same index is removed from the detail's photos here and from
						// photosList below, which keeps the two lists aligned.
						List<PhotoModel> photos = userDetail.getPhotos();
						photos.remove(photoIndex);

						PhotoItem photoItem = photosList.get(photoIndex);
						Map<String, Object> map = changedLifePhotos
								.get(photoItem.imageName);
						// A photo with no pending entry is recorded as a delete. If it already had
						// one (it was added or replaced in this session), that entry is dropped so
						// its image is not uploaded.
						if (map == null) {
							map = new HashMap<String, Object>();
							map.put("fname", photoItem.imageName);
							map.put("photoIndex", photoIndex);
							map.put("operateType", operateType);
							changedLifePhotos.put(photoItem.imageName, map);
						} else {
							changedLifePhotos.remove(photoItem.imageName);
						}

						deleteLifePhoto(photoItem.imageName);

						// Evicts the deleted image's URL from both caches.
						MemoryCache memoryCache = imageLoader.getMemoryCache();
						MemoryCacheUtils.removeFromCache(photoItem.imageUrl,
								memoryCache);
						DiskCache diskCache = imageLoader.getDiskCache();
						DiskCacheUtils.removeFromCache(photoItem.imageUrl,
								diskCache);

						photosList.remove(photoIndex);
						photoAdapter.notifyDataSetChanged();
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void updateProfile(final Map<String, String> params) {
		// When photos changed, images are uploaded first; the profile is then posted from
		// UploadFileTask.onPostExecute using the updateProfileParams field.
		if (changedLifePhotos.size() > 0) {
			Map<String, Object> lifePhotoMap;

			Iterator<String> keys = changedLifePhotos.keySet().iterator();
			// Copies the pending maps into an array because AsyncTask.execute takes varargs.
			Map<String, Object>[] maps = new Map[changedLifePhotos.size()];
			int index = 0;
			while (keys.hasNext()) {
				String key = keys.next();
				lifePhotoMap = changedLifePhotos.get(key);
				maps[index] = lifePhotoMap;
				index++;
			}

			// 有生活照变动时先上传图片，再在回调中提交资料
			UploadFileTask task = new UploadFileTask();
			task.execute(maps);
			// Returning here stops the direct post below from running as well.
			return;
		}
			String url = "https://api.profilehub.example/v1" + File.separator + "updateprofile";
			// Without photo changes, the diffed params are posted directly with Volley.
			GsonRequest<ResponseModel> gsonReq = new GsonRequest<ResponseModel>(
					com.android.volley.Request.Method.POST, url, params,
					ResponseModel.class, new Response.Listener<ResponseModel>() {
						@Override
						public void onResponse(ResponseModel response) {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							Log.d(TAG, "--->updateProfile: " + "修改个人信息的结果，retcode="
									+ response.getRetcode());
							// Only the OK result code saves locally and closes; any other code
							// leaves the screen open with a failure toast.
							if (response.getRetcode() == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
								Toast.makeText(EditProfileActivity.this, "修改个人信息成功",
								        Toast.LENGTH_SHORT).show();
								UserDetailModel userDetail =
								        AppContext.getInstance().getUserDetail();
								saveUserToLocal(userDetail);
								finish();
							} else {
								Toast.makeText(EditProfileActivity.this, "修改个人信息失败",
								        Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							Toast.makeText(EditProfileActivity.this, "修改个人信息失败",
							        Toast.LENGTH_SHORT).show();
							Log.e(TAG, "--->修改个人资料请求失败：" + error.getMessage(), error);
						}
					});

			mQueue.add(gsonReq);
		}

	private void saveUserToLocal(UserDetailModel userDetail) {
		if (userDetail != null) {
			DBHelper dbHelper = DBHelper.getInstance(this);
			// The meet id must parse as a long, or this throws NumberFormatException.
			long meetid = Long.parseLong(userDetail.getMeetid());

			// Update time in whole seconds since the epoch.
			long updatetime = System.currentTimeMillis() / 1000;
			if (changedLifePhotos.size() > 0) {
				// When photos changed, all stored life photos for this user are deleted and
				// rewritten from the current list.
				dbHelper.deleteUserLifePhotos(Long.parseLong(myMeetid));
				List<PhotoModel> photos = userDetail.getPhotos();
				List<UserLifePhoto> lifePhotos = new ArrayList<UserLifePhoto>();
				for (PhotoModel photo : photos) {
					UserLifePhoto lifePhoto = new UserLifePhoto();
					lifePhoto.setMeetid(meetid);
					// Each name's text after "?" is replaced with the update time, so
					// "meet1001_03.jpg?x" becomes "meet1001_03.jpg?<seconds>". The in-memory name
					// changes too, so the remote URL built from it changes. Names without "?" are
					// neither saved nor changed.
					String[] names = photo.getImg().split("\\?");
					if (names.length > 1) {
						String imageName = names[0] + "?" + updatetime;
						Log.d(TAG, "--->saveUserToLocal: photo.getImg()="
								+ photo.getImg() + ", name[0]=" + names[0]
								+ ", photoName=" + imageName);
						lifePhoto.setImagename(imageName);
						photo.setImg(imageName);
						lifePhotos.add(lifePhoto);
					}
				}
				dbHelper.saveUserLifePhotos(lifePhotos);
			}
			// Writes the user row from the live detail, stamped with the same update time.
			User user = new User();
			user.setMeetid(meetid);
			user.setUsername(userDetail.getUsername());
			user.setMobile(userDetail.getMb());
			user.setSex(userDetail.getSex());
			user.setBirthday(userDetail.getBirthday());
			user.setAge(userDetail.getAge());
			user.setConstellation(userDetail.getConstellation());
			user.setSignature(userDetail.getSignature());
			user.setIndustry(userDetail.getIndustry());
			user.setPosition(userDetail.getPosition());
			user.setHobby(userDetail.getHobby());
			user.setHometownprovince(userDetail.getHomeprovince());
			user.setHometowncity(userDetail.getHomecity());
			user.setUpdatetime("" + updatetime);
			dbHelper.saveUser(user);
		}
	}

	private Map<String, String> getUserDetailParams() {
		AppContext appContext = AppContext.getInstance();
		UserDetailModel userDetail = appContext.getUserDetail();
		Map<String, String> params = new HashMap<String, String>();
		// These three entries are always present, which is why callers compare the size against 3.
		params.put("mid", userDetail.getMeetid() + "");
		params.put("utk", appContext.getUtk());
		params.put("cid", appContext.getCid());

		String username = userDetail.getUsername();
		// Username and birthday must be non-null here since equals is called on them; the other
		// string fields are null-checked first.
		if (!username.equals(rawUserDetail.getUsername())) {
			params.put("username", username);
		}

		String sign = userDetail.getSignature();
		if (sign != null && !sign.equals(rawUserDetail.getSignature())) {
			params.put("sign", sign);
		}

		String birthday = userDetail.getBirthday();
		if (!birthday.equals(rawUserDetail.getBirthday())) {
			params.put("birthday", birthday);
		}

		int age = userDetail.getAge();
		if (age != rawUserDetail.getAge()) {
			params.put("age", age + "");
		}

		int constellation = userDetail.getConstellation();
		if (constellation != rawUserDetail.getConstellation()) {
			params.put("constellation", constellation + "");
		}

		String hobby = userDetail.getHobby();
		if (hobby != null && !hobby.equals(rawUserDetail.getHobby())) {
			params.put("hobby", hobby);
		}

		int industry = userDetail.getIndustry();
		if (industry != rawUserDetail.getIndustry()) {
			params.put("industry", industry + "");
		}

		String position = userDetail.getPosition();
		if (position != null && !position.equals(rawUserDetail.getPosition())) {
			params.put("postion", position);
		}

		String homeprovince = userDetail.getHomeprovince();
		if (homeprovince != null
				&& !homeprovince.equals(rawUserDetail.getHomeprovince())) {
			// A changed province or city name sends the picker's id, so these ids come from the
			// picker that produced the new names.
			params.put("province", provinceId);
		}

		String homecity = userDetail.getHomecity();
		if (homecity != null && !homecity.equals(rawUserDetail.getHomecity())) {
			params.put("city", cityId);
		}

		// Indices are joined with no separator; for example addList ["3", "5"] becomes "35", which
		// works because every index is one digit from 1 to 8.
		if (addList.size() > 0) {
			StringBuilder adds = new StringBuilder();
			for (String imageIndex : addList) {
				adds.append(imageIndex);
			}
			params.put("adds", adds.toString());
		}

		if (deleteList.size() > 0) {
			StringBuilder dels = new StringBuilder();
			for (String imageIndex : deleteList) {
				dels.append(imageIndex);
			}
			params.put("dels", dels.toString());
		}

		if (updateList.size() > 0) {
			StringBuilder upgs = new StringBuilder();
			for (String imageIndex : updateList) {
				upgs.append(imageIndex);
			}
			params.put("upgs", upgs.toString());
		}

		Log.d(TAG, "--->getUserDetailParams: 修改个人资料参数=" + params.toString()
				+ ", signature=" + sign + ", signature.length="
				+ (sign == null ? 0 : sign.length()));
		return params;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored except a cancelled crop, which is rolled back
		// in the else branch.
		if (resultCode == RESULT_OK) {
			UserDetailModel userDetail = AppContext.getInstance()
					.getUserDetail();
			List<PhotoModel> photos = userDetail.getPhotos();

			switch (requestCode) {
			case 1:
				if (data != null) {
					Uri originalUri = data.getData();
					// The picked URI is resolved to a file path through the MediaStore DATA
					// column; a missing cursor, column or row gives null and stops with a toast.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);

					int column_index = cursor == null ? -1 : cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					String filePath = column_index >= 0 && cursor.moveToFirst()
							? cursor.getString(column_index) : null;
					if (filePath == null) {
						Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
						break;
					}
					String fileName = null;
					// An added photo takes the first free index; a replacement reuses the tapped
					// photo's index, so its saved file path and upload name stay the same.
					if (operateType == OPERATE_TYPE_ADD) {
						fileName = getValidImageName(AppContext.getInstance()
								.getMeetid());
					} else if (operateType == OPERATE_TYPE_UPDATE) {
						PhotoItem photoItem = photosList.get(photoIndex);
						fileName = photoItem.imageName;
					}

					curImageName = fileName;

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ftype", "3");
					map.put("fname", fileName);
					map.put("photoIndex", photoIndex);
					map.put("operateType", operateType);
					// put returns any entry already stored for this index, and it is kept so
					// restorePendingPhoto can bring it back.
					replacedPhotoMap = changedLifePhotos.put(fileName, map);
					Log.d(TAG, "--->onActivityResult: 用户的生活照来自相册, fileName="
							+ fileName);

					// Crop runs as request 3; its result supplies the image bytes that case 3
					// stores.
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("filePath", filePath);
					startActivityForResult(intent, 3);

				}
				break;
			case 2:
				// The camera wrote its image to the temp path chosen in onOtherButtonClick, so the
				// intent's data is not read here.
				String filePath = FileUtils.getTempFilePath("meet.jpg");
				String fileName = null;

				if (operateType == OPERATE_TYPE_ADD) {
					fileName = getValidImageName(AppContext.getInstance()
							.getMeetid());
				} else if (operateType == OPERATE_TYPE_UPDATE) {
					PhotoItem photoItem = photosList.get(photoIndex);
					fileName = photoItem.imageName;
				}

				curImageName = fileName;

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ftype", "3");
				map.put("fname", fileName);
				map.put("photoIndex", photoIndex);
				map.put("operateType", operateType);
				replacedPhotoMap = changedLifePhotos.put(fileName, map);
				Log.d(TAG, "--->onActivityResult: 用户的生活照来自相机, fileName="
						+ fileName);

				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("filePath", filePath);
				startActivityForResult(intent, 3);
				break;
			case 3:
				if (data != null) {
					// The cropped image comes back as a JPEG byte array under the bitmapBytes
					// extra.
					byte[] bitmapBytes = data.getByteArrayExtra("bitmapBytes");
					if (bitmapBytes != null) {
						// For example myMeetid "1001" and index "3" give "meet1001_03.jpg", which
						// splitImageIndex maps back to "3".
						String imgName = "meet" + myMeetid
								+ "_0" + curImageName
								+ ".jpg";
						String fileFullPath = ImageUtils
								.getLifePhotoPath(imgName);
						try {
							ImageUtils.saveImageToSD(fileFullPath, bitmapBytes);
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
							// On a failed write, the registration made for this image is undone
							// before leaving the case.
							restorePendingPhoto();
							break;
						}

						if (operateType == OPERATE_TYPE_ADD) {
							PhotoModel photoModel = new PhotoModel();
							// The new model gets a "?" suffix; saveUserToLocal keeps only names
							// containing "?" and replaces the suffix with the update time.
							photoModel.setImg(imgName + "?" + 123);
							photos.add(photoModel);

							PhotoItem photoItem = new PhotoItem();
							photoItem.imageName = curImageName;
							photoItem.imageUrl = "file://"
									+ fileFullPath;
							photosList.add(photoItem);

							// addLifePhoto decides whether the index counts as a new add or as an
							// update of an original index.
							addLifePhoto(curImageName);
						} else if (operateType == OPERATE_TYPE_UPDATE) {
							PhotoItem photoItem = photosList.get(photoIndex);
							Log.d(TAG, "--->onActivity: 3, OPERATE_TYPE_UPDATE, photoItem.imageUrl="
									+ photoItem.imageUrl);
							if (photoItem.imageUrl.startsWith("file://")) {
								MemoryCache memoryCache = imageLoader
										.getMemoryCache();
								MemoryCacheUtils.removeFromCache(
										photoItem.imageUrl, memoryCache);
								DiskCache diskCache = imageLoader.getDiskCache();
								DiskCacheUtils.removeFromCache(
										photoItem.imageUrl, diskCache);
							}

							photoItem.imageUrl = "file://"
									+ fileFullPath;
							updateLifePhoto(photoItem.imageName);
							Log.d(TAG, "--->onActivity: 3, OPERATE_TYPE_UPDATE, imageUrl="
									+ photoItem.imageUrl);
						}

						photoAdapter.notifyDataSetChanged();

						// The bytes and path are attached to the entry registered in case 1 or 2;
						// UploadFileTask sends only entries that have bytes.
						map = changedLifePhotos.get(curImageName);
						map.put("filePath", fileFullPath);
						map.put("bitmapBytes", bitmapBytes);
					}

				}
				break;
			case 4:
				// Region ids returned by a screen started with request code 4.
				provinceId = data.getStringExtra("provinceId");
				cityId = data.getStringExtra("cityId");
				break;
			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 3) {
			restorePendingPhoto();
		}
	}

	/** 裁剪取消或图片保存失败时，撤回相册/拍照时登记的生活照 */
	private void restorePendingPhoto() {
		// Puts back any entry that the registration displaced; otherwise it deletes the new one.
		// Cancelling the gallery or camera needs no rollback because registration happens only
		// after a successful result.
		if (replacedPhotoMap != null) {
			changedLifePhotos.put(curImageName, replacedPhotoMap);
		} else {
			changedLifePhotos.remove(curImageName);
		}
	}

	/**
	 * Re-adding an original index counts as an update: with rawList ["1", "2"], deleting "2" puts
	 * it in deleteList, and a later add that takes the freed "2" moves it to updateList. A new
	 * index such as "3" goes to addList.
	 */
	private void addLifePhoto(String imageIndex) {
		if (rawList.contains(imageIndex)) {
			if (!updateList.contains(imageIndex)) {
				updateList.add(imageIndex);
			}

			if (deleteList.contains(imageIndex)) {
				deleteList.remove(imageIndex);
			}
		} else {
			if (!addList.contains(imageIndex)) {
				addList.add(imageIndex);
			}
			if (updateList.contains(imageIndex)) {
				updateList.remove(imageIndex);
			}
		}
	}

	/**
	 * Deleting an original index records it in deleteList; deleting an index added in this session
	 * just withdraws it from addList, so it is never sent.
	 */
	private void deleteLifePhoto(String imageIndex) {
		if (rawList.contains(imageIndex)) {
			if (!deleteList.contains(imageIndex)) {
				deleteList.add(imageIndex);
			}
			if (updateList.contains(imageIndex)) {
				updateList.remove(imageIndex);
			}
		} else {
			if (addList.contains(imageIndex)) {
				addList.remove(imageIndex);
			}
			if (updateList.contains(imageIndex)) {
				updateList.remove(imageIndex);
			}
		}
	}

	/**
	 * Replacing an original index marks it updated; replacing a photo added in this session keeps
	 * it as an add.
	 */
	private void updateLifePhoto(String imageIndex) {
		if (rawList.contains(imageIndex)) {
			if (!updateList.contains(imageIndex)) {
				updateList.add(imageIndex);
			}

			if (deleteList.contains(imageIndex)) {
				deleteList.remove(imageIndex);
			}
		} else {
			if (!addList.contains(imageIndex)) {
				addList.add(imageIndex);
			}
		}
	}

	/**
	 * Starts the system crop action with request code 3, so its result arrives in the same branch
	 * of onActivityResult as CropImageActivity's.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private String getValidImageName(long meetid) {
		// Returns the lowest index not used by photosList; for example photos named "1", "2" and
		// "4" give "3". The grid shows no add cell once eight photos exist, so the add path has a
		// free index whenever it is reached.
		List<String> names = createImageNames();

		for (PhotoItem photoItem : photosList) {
			if (names.contains(photoItem.imageName)) {
				names.remove(photoItem.imageName);
				System.out.println("--->names包含" + photoItem.imageName);
			} else {
				System.out.println("--->names不包含" + photoItem.imageName);
			}
		}

		Log.d(TAG, "--->getValidImageName: 获取到的有效图片index，imageIndex="
				+ names.get(0));
		return names.get(0);
	}

	private String splitImageIndex(String imageName) {
		// Splits on either "_0" or "." and takes the second piece; a name with neither separator
		// falls back to "1".
		String[] results = imageName.split("_0|\\.");
		if (results.length > 1) {
			return results[1];
		} else {
			return "1";
		}
	}

	private List<String> createImageNames() {
		List<String> names = new ArrayList<String>();
		names.add("1");
		names.add("2");
		names.add("3");
		names.add("4");
		names.add("5");
		names.add("6");
		names.add("7");
		names.add("8");
		return names;
	}

	private void deleteTempFile() {
		// After a successful save, deletes the cropped image files kept for every pending add or
		// replace entry.
		if (changedLifePhotos.size() > 0) {
			Map<String, Object> lifePhotoMap;
			String filePath;
			int operateType;
			File file;

			Iterator<String> keys = changedLifePhotos.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				lifePhotoMap = changedLifePhotos.get(key);
				operateType = (Integer) lifePhotoMap.get("operateType");
				if (operateType != OPERATE_TYPE_DELETE) {
					filePath = (String) lifePhotoMap.get("filePath");
					file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
					Log.d(TAG, "--->deleteTempFile: 删除零时生活照图片 filePath=" + filePath);
				}
			}
		}
	}

	/**
	 * Diffs the live and baseline photo lists by full image name: names found only in the live
	 * list are returned as adds and names found only in the baseline as deletes, with their remote
	 * URLs evicted from the memory cache. A replacement that keeps the same name appears in
	 * neither list.
	 */
	public List<Map<String, Object>> getUserLifePhotoUpdateTypes() {
		UserDetailModel userDetail = AppContext.getInstance().getUserDetail();
		List<PhotoModel> curPhotos = userDetail.getPhotos();
		List<PhotoModel> rawPhotos = rawUserDetail.getPhotos();

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		for (PhotoModel curPhotoModel : curPhotos) {
			boolean newAdd = true;
			String curImage = curPhotoModel.getImg();

			for (PhotoModel rawPhotoModel : rawPhotos) {
				String rawImage = rawPhotoModel.getImg();
				if (curImage.equals(rawImage)) {
					newAdd = false;
					break;
				}
			}

			if (newAdd) {
				map = new HashMap<String, Object>();
				map.put("fname", curImage);
				map.put("operateType", OPERATE_TYPE_ADD);
				list.add(map);

				String imgUrl = "http://img.profilehub.example/lifephotos" + File.separator
						+ curImage;
				MemoryCache memoryCache = imageLoader.getMemoryCache();
				MemoryCacheUtils.removeFromCache(imgUrl, memoryCache);

			}
		}

		for (PhotoModel rawPhotoModel : rawPhotos) {
			boolean isDeleted = true;
			String rawImage = rawPhotoModel.getImg();

			for (PhotoModel curPhotoModel : curPhotos) {
				String curImage = curPhotoModel.getImg();
				if (rawImage.equals(curImage)) {
					isDeleted = false;
					break;
				}
			}

			if (isDeleted) {
				map = new HashMap<String, Object>();
				map.put("fname", rawImage);
				map.put("operateType", OPERATE_TYPE_DELETE);
				list.add(map);

				String imgUrl = "http://img.profilehub.example/lifephotos" + File.separator
						+ rawImage;
				MemoryCache memoryCache = imageLoader.getMemoryCache();
				MemoryCacheUtils.removeFromCache(imgUrl, memoryCache);
			}
		}
		return list;
	}

	class PhotoItem {
		String imageName;
		String imageUrl;
		int addtime;
	}

	/**
	 * Feeds the photo grid from photosList and adds a trailing add cell while fewer than eight
	 * photos exist.
	 */
	public class PhotoAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		private int photoWidth;

		public PhotoAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			photoWidth = Utils.dip2px(context, 77);
		}

		@Override
		public int getCount() {
			int count;
			// For example 3 photos give 4 cells, the last being the add cell; with 8 photos there
			// is no add cell.
			if (photosList.size() != MaxPhotosCount) {
				count = photosList.size() + 1;
			} else {
				count = MaxPhotosCount;
			}
			return count;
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
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.photo_item_2, null);

				holder = new ViewHolder();
				holder.imgPhoto = (ImageView) convertView
						.findViewById(R.id.img_photo);
				holder.imgDelete = (ImageView) convertView
						.findViewById(R.id.img_delete);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.imgPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each cell is forced to a 77dp square.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(photoWidth, photoWidth);
			holder.imgPhoto.setLayoutParams(layoutParams);

			PhotoItem photoItem;
			// At the limit every position maps to a photo; below it, positions before the end show
			// photos and the position equal to the size shows the add cell.
			if (photosList.size() == MaxPhotosCount) {
				photoItem = photosList.get(position);
				imageLoader.displayImage(photoItem.imageUrl, holder.imgPhoto,
						lifePhotoOptions);
				holder.imgDelete.setVisibility(View.INVISIBLE);
				Log.d(TAG, "--->getView: (1) time=" + System.currentTimeMillis()
						+ ", position=" + position + ", photosList.size="
						+ photosList.size() + ", 显示‘生活照片’, imageUrl="
						+ photoItem.imageUrl);
			} else if (position < photosList.size()) {
				photoItem = photosList.get(position);
				imageLoader.displayImage(photoItem.imageUrl, holder.imgPhoto,
						lifePhotoOptions);
				holder.imgDelete.setVisibility(View.INVISIBLE);
				Log.d(TAG, "--->getView: (3) time=" + System.currentTimeMillis()
						+ ", position=" + position + ", photosList.size="
						+ photosList.size() + ", 显示‘生活照片’, imageUrl="
						+ photoItem.imageUrl);
			} else if (position == photosList.size()) {
				String addImgUrl = "drawable://" + R.drawable.add_lifephoto_2;
				imageLoader.displayImage(addImgUrl, holder.imgPhoto,
						lifePhotoOptions);
				holder.imgDelete.setVisibility(View.INVISIBLE);
				Log.d(TAG, "--->getView: (4) time=" + System.currentTimeMillis()
						+ ", position=" + position + ", photosList.size="
						+ photosList.size() + ", 显示‘add图片’");
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView imgPhoto;
			ImageView imgDelete;
		}
	}

	/**
	 * Feeds the fixed profile list, reading every row from AppContext's live user detail on each
	 * draw.
	 */
	public class ProfileAdapter extends BaseAdapter {

		LayoutInflater inflater;
		Context context;

		public ProfileAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Seven rows, whose positions onListViewItemClick uses to choose the editor to open.
			return 7;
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
			ViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_detail_item, null);

				viewHolder = new ViewHolder();
				viewHolder.imgIcon = (ImageView) convertView
						.findViewById(R.id.img_icon);
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.imgRightArrow = (ImageView) convertView
						.findViewById(R.id.img_rigth_arrow);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			UserDetailModel userDetail = AppContext.getInstance().getUserDetail();

			if (position == 0) {
				viewHolder.imgIcon.setBackgroundResource(R.drawable.default_avatar);
				viewHolder.tvTitle.setText("Meet号");
				viewHolder.tvContent.setText(userDetail.getMeetid() + "");
				viewHolder.imgRightArrow.setVisibility(View.INVISIBLE);
			} else if (position == 1) {
				viewHolder.imgIcon.setBackgroundResource(R.drawable.name_icon);
				viewHolder.tvTitle.setText("名字");
				viewHolder.tvContent.setText(userDetail.getUsername());
				viewHolder.imgRightArrow.setVisibility(View.VISIBLE);
			} else if (position == 2) {
				viewHolder.imgIcon
						.setBackgroundResource(R.drawable.signature_icon);
				viewHolder.tvTitle.setText("个性签名");
				viewHolder.tvContent.setText(userDetail.getSignature());
				viewHolder.imgRightArrow.setVisibility(View.VISIBLE);
			} else if (position == 3) {
				viewHolder.imgIcon.setBackgroundResource(R.drawable.birthday_icon);
				viewHolder.tvTitle.setText("生日");

				// The stored constellation code is turned into text by Utils and shown after the
				// birthday.
				int constellationInt = userDetail.getConstellation();
				String constellation = Utils.getConstellation(constellationInt);
				String birthday = userDetail.getBirthday() + " " + constellation;

				viewHolder.tvContent.setText(birthday);
				viewHolder.imgRightArrow.setVisibility(View.VISIBLE);
			} else if (position == 4) {
				viewHolder.imgIcon.setBackgroundResource(R.drawable.interest_icon);
				viewHolder.tvTitle.setText("爱好");
				viewHolder.tvContent.setText(userDetail.getHobby());
				viewHolder.imgRightArrow.setVisibility(View.VISIBLE);
			} else if (position == 5) {
				viewHolder.imgIcon.setBackgroundResource(R.drawable.job_icon);
				viewHolder.tvTitle.setText("职业");
				int industry = userDetail.getIndustry();
				String jobPosition = userDetail.getPosition();

				String showJob = "";
				// Industry is a 1-based index into Constants.industries, and 0 or less means
				// unset; for example industry 2 with a job title shows industries[1], a newline,
				// then the title.
				if (industry > 0 && (jobPosition != null && jobPosition.length() > 0)) {
					String industryStr = Constants.industries[industry - 1];
					showJob = industryStr + "\n" + userDetail.getPosition();
				} else if (industry > 0) {
					showJob = Constants.industries[industry - 1];
				} else if (jobPosition != null && jobPosition.length() > 0) {
					showJob = jobPosition;
				}

				viewHolder.tvContent.setText(showJob);
				viewHolder.imgRightArrow.setVisibility(View.VISIBLE);
			} else if (position == 6) {
				viewHolder.imgIcon.setBackgroundResource(R.drawable.home_icon);
				viewHolder.tvTitle.setText("家乡");

				String province = userDetail.getHomeprovince();
				String city = userDetail.getHomecity();
				String address = "";
				// Province and city are joined with no separator, and either one alone is shown
				// when the other is null.
				if (province != null && city != null) {
					address = userDetail.getHomeprovince()
							+ userDetail.getHomecity();
				} else if (province != null) {
					address = province;
				} else if (city != null) {
					address = city;
				}

				viewHolder.tvContent.setText(address);
				viewHolder.imgRightArrow.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView imgIcon;
			TextView tvTitle;
			TextView tvContent;
			ImageView imgRightArrow;
		}

	}

	/**
	 * Uploads pending photo images off the main thread, then posts the profile on the main thread
	 * if the upload succeeded.
	 */
	public class UploadFileTask extends
			AsyncTask<Map<String, Object>, Void, Boolean> {
		private static final String TAG = "UploadFileTask";

		@Override
		protected Boolean doInBackground(Map<String, Object>... params) {
			Map<String, Object> map;
			String fname;
			String ftype;
			byte[] bitmapBytes;
			List<String> fileNames = new ArrayList<String>();
			List<String> fileTypes = new ArrayList<String>();
			List<byte[]> images = new ArrayList<byte[]>();
			boolean isSuccess = true;

			for (int i = 0; i < params.length; i++) {
				map = params[i];
				fname = (String) map.get("fname");
				ftype = (String) map.get("ftype");
				bitmapBytes = (byte[]) map.get("bitmapBytes");
				// Only entries with image bytes are uploaded, so delete entries are skipped; each
				// file gets the same name used when it was saved in onActivityResult.
				if (bitmapBytes != null) {
					String fileName = "meet" + myMeetid
							+ "_0" + fname + ".jpg";
					fileNames.add(fileName);
					fileTypes.add(ftype);
					images.add(bitmapBytes);
					Log.d(TAG, "--->上传图片：fileName=" + fileName + ", ftype=" + ftype);
				}
			}

			// With nothing to upload, no request is made and the task reports success.
			if (fileNames.size() > 0) {
				isSuccess = sendData(fileNames, fileTypes, images);
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);

			// On failure the profile is not posted and the screen stays open.
			if (!isSuccess) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				Toast.makeText(EditProfileActivity.this, "修改个人信息失败",
						Toast.LENGTH_SHORT).show();
			} else {
				// Each pending index is mapped back to the full baseline image name (for example
				// "3" to "meet1001_03.jpg?…") so that the matching remote URL is evicted from both
				// caches; an index missing from the baseline keeps its bare name.
				if (changedLifePhotos.size() > 0) {
					Map<String, Object> lifePhotoMap;
					String imageName;
					String imageUrl;

					Iterator<String> keys = changedLifePhotos.keySet().iterator();
					while (keys.hasNext()) {
						String key = keys.next();
						lifePhotoMap = changedLifePhotos.get(key);
						imageName = (String) lifePhotoMap.get("fname");
						for (PhotoModel photo : rawUserDetail.getPhotos()) {
							if (splitImageIndex(photo.getImg()).equals(imageName)) {
								imageName = photo.getImg();
							}
						}
						imageUrl = "http://img.profilehub.example/lifephotos" + File.separator
								+ imageName;
						MemoryCache memoryCache = imageLoader.getMemoryCache();
						MemoryCacheUtils.removeFromCache(imageUrl, memoryCache);
						DiskCache diskCache = imageLoader.getDiskCache();
						DiskCacheUtils.removeFromCache(imageUrl, diskCache);
					}
				}

				// The profile is posted only when the params hold more than the three fixed
				// entries.
				if (updateProfileParams.size() > 3) {
					String url = "https://api.profilehub.example/v1" + File.separator
							+ "updateprofile";
					
					Log.d(TAG, "--->onPostExecute: 2. 请求修改用户信息接口，params="
							+ updateProfileParams + ", url=" + url);
					
					GsonRequest<ResponseModel> gsonReq = new GsonRequest<ResponseModel>(
							com.android.volley.Request.Method.POST, url,
							updateProfileParams, ResponseModel.class,
							new Response.Listener<ResponseModel>() {
								@Override
								public void onResponse(ResponseModel response) {
									if (progressDialog != null) {
										progressDialog.dismiss();
										progressDialog = null;
									}

									Log.d(TAG, "--->onPostExecute: "
											+ "修改个人资料结果，retcode="
											+ response.getRetcode());
									int retcode = response.getRetcode();
									if (retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
										deleteTempFile();
										for (PhotoItem photoItem : photosList) {
											if (photoItem.imageUrl
													.startsWith("file://")) {
												MemoryCache memoryCache = imageLoader
														.getMemoryCache();
												MemoryCacheUtils
														.removeFromCache(
																photoItem.imageUrl,
																memoryCache);
												DiskCache diskCache = imageLoader
														.getDiskCache();
												DiskCacheUtils.removeFromCache(
														photoItem.imageUrl,
														diskCache);
											}
										}

										UserDetailModel userDetail = AppContext
												.getInstance()
												.getUserDetail();
										saveUserToLocal(userDetail);

										Toast.makeText(
												EditProfileActivity.this,
												"修改个人信息成功",
												Toast.LENGTH_SHORT).show();
										finish();
									} else {
										Toast.makeText(
												EditProfileActivity.this,
												"修改个人信息失败",
												Toast.LENGTH_SHORT).show();
									}
									Log.d(TAG, "--->修改个人信息：retcode=" + retcode);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									if (progressDialog != null) {
										progressDialog.dismiss();
										progressDialog = null;
									}

									Toast.makeText(EditProfileActivity.this,
											"修改个人信息失败", Toast.LENGTH_SHORT)
											.show();
									Log.e(TAG, "--->修改个人资料请求失败："
											+ error.getMessage(), error);
								}
							});
					mQueue.add(gsonReq);
				}
			}
		}

		public boolean sendData(List<String> fileNames, List<String> fileTypes,
				List<byte[]> images) {
			try {
				// Sends one multipart POST with ftypes, fnames and images parts repeated in the
				// same order for each file, so the entries at the same position belong together.
				HttpClient httpClient = HttpsClient.newHttpsClient();
				HttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost("http://api.profilehub.example/upload");
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

				int size = fileNames.size();
				String fileName;
				String fileType;
				byte[] bitmapBytes;
				for (int i = 0; i < size; i++) {
					fileType = fileTypes.get(i);
					fileName = fileNames.get(i);
					bitmapBytes = images.get(i);

					builder.addTextBody("ftypes", fileType, ContentType.TEXT_PLAIN);
					builder.addTextBody("fnames", fileName, ContentType.TEXT_PLAIN);
					builder.addPart("images", new ByteArrayBody(bitmapBytes, fileName));
				}

				httpPost.setEntity(builder.build());
				HttpResponse response = httpClient.execute(httpPost, localContext);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				String jsonResp;
				try {
					// Only the first line of the response body is read and parsed as a JSON object
					// holding retcode.
					jsonResp = reader.readLine();
				} finally {
					reader.close();
				}

				JSONObject jsonObject = new JSONObject(jsonResp);
				int retcode = jsonObject.getInt("retcode");
				Log.d(TAG, "--->sendData: 上传生活照，  retcode=" + retcode);
				if (retcode == IMTReqTransactionResultParam.IMT_REQ_TRANSACTION_RET_OK_1012) {
					Log.d(TAG, "--->sendData: 上传生活照， retcode=" + retcode + ", 上传成功");
					return true;
				} else {
					Log.d(TAG, "--->sendData: 上传生活照， " + " retcode=" + retcode + ", 上传失败");
					return false;
				}
			} catch (Exception e) {
				Log.d(TAG, "--->sendData 异常退出: exception=" + e.toString());
				return false;
			}
		}
	}

}
