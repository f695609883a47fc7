/*
 * Full-screen image viewer that pages through a URL array by horizontal fling. onCreate reads the
 * URLs, image type and sex from the Intent; a GestureDetector fed from dispatchTouchEvent turns
 * flings into showPage calls, and showPage swaps in a new ImageDetailFragment and updates the page
 * counter.
 */
package com.vellenia.immeet.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vellenia.immeet.R;
import com.vellenia.immeet.view.ImageDetailFragment;

/**
 * 大图浏览：左右滑动翻页，底部显示 当前页/总页数
 */
public class ImagePagerActivity extends Activity {

	private String[] urls;
	private int showImageType;
	private int sex;
	private int index;
	private TextView indicator;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		Intent intent = getIntent();
		// Required: a missing array makes urls null and the next use of urls.length throws.
		urls = intent.getStringArrayExtra("image_urls");
		showImageType = intent.getIntExtra("image_type", ImageDetailFragment.SHOW_LIFE_PHOTO_IMAGE);
		sex = intent.getIntExtra("sex", 1);
		indicator = (TextView) findViewById(R.id.indicator);
		indicator.setVisibility(urls.length > 1 ? View.VISIBLE : View.GONE);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					// A leftward fling (negative velocityX) goes to the next page, a rightward one
					// to the previous; mostly vertical flings are ignored.
					showPage(velocityX < 0 ? index + 1 : index - 1);
				}
				return true;
			}
		});
		// An out-of-range starting index shows nothing and leaves index at 0.
		showPage(intent.getIntExtra("image_index", 0));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Fed before normal dispatch so flings are caught even over child views that consume
		// touches; the return value still comes from normal dispatch.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void showPage(int page) {
		// Flings past the first or last image are dropped here, so paging never wraps around.
		if (page < 0 || page >= urls.length) {
			return;
		}
		index = page;
		getFragmentManager().beginTransaction()
				.replace(R.id.pager, ImageDetailFragment.newInstance(urls[page], showImageType, sex))
				.commit();
		// Example: page 0 of 5 URLs shows "1/5".
		indicator.setText((page + 1) + "/" + urls.length);
	}
}
