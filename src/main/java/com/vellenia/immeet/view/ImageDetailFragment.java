/*
 * Displays one full-size image loaded from a URL by Universal Image Loader, with a spinner shown
 * while it loads. newInstance stores the URL, image type and sex in the arguments. onCreateView
 * reads them back to choose the placeholder used for an empty URI or a failed load. The listener
 * shows the spinner when loading starts and hides it on success or failure.
 */
package com.vellenia.immeet.view;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.vellenia.immeet.R;

/**
 * 单张大图，由ImagePagerActivity翻页显示
 */
public class ImageDetailFragment extends Fragment {

	public static final int SHOW_AVATAR_IMAGE = 1;		// 头像，加载失败时按性别显示默认大头像
	public static final int SHOW_LIFE_PHOTO_IMAGE = 2;	// 生活照

	public static ImageDetailFragment newInstance(String imageUrl, int showImageType, int sex) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		args.putInt("type", showImageType);
		args.putInt("sex", sex);
		// Arguments survive re-creation of the fragment, which values kept only in fields would
		// not.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		final ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);

		Bundle args = getArguments();
		// The life-photo default covers SHOW_LIFE_PHOTO_IMAGE and any unknown type; for avatars,
		// sex 2 selects default_big_woman_avatar, and any other value, including a missing value
		// read as 0, selects default_big_man_avatar.
		int defaultImage = R.drawable.default_lifephoto;
		if (args.getInt("type") == SHOW_AVATAR_IMAGE) {
			defaultImage = args.getInt("sex") == 2 ? R.drawable.default_big_woman_avatar : R.drawable.default_big_man_avatar;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(args.getString("url"), image, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// The spinner is also hidden on failure, leaving the placeholder visible.
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loading.setVisibility(View.GONE);
			}
		});
		return view;
	}
}
