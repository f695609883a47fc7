/*
 * List row that slides left to show the button held in mHolder, driven by the touch events
 * ListViewCompat passes to onRequireTouchEvent. A drag starts once horizontal travel passes the
 * touch slop and exceeds vertical travel. On release the row snaps open or closed through
 * mScroller, and computeScroll moves it frame by frame. The listener gets status 1 when a drag
 * starts, then 2 or 0 when the row snaps open or closed.
 */
package com.vellenia.immeet.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.vellenia.immeet.R;

/**
 * 可左滑出删除按钮的列表项。滑动状态：0 收起，1 开始滑动，2 展开。
 * 触摸事件由ListViewCompat转来。
 */
public class SlideView extends LinearLayout {

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private final Scroller mScroller;
	private final ViewGroup mViewContent;
	private final View mHolder;
	private final int mTouchSlop;
	private OnSlideListener mOnSlideListener;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	public SlideView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(HORIZONTAL);
		inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (ViewGroup) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setButtonText(CharSequence text) {
		((TextView) findViewById(R.id.delete)).setText(text);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** 收起删除按钮 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/** 移入列表的回收堆时（如该项被删除、列表刷新）收起，并告知监听者已收起 */
	@Override
	public void onStartTemporaryDetach() {
		super.onStartTemporaryDetach();
		if (getScrollX() != 0) {
			shrink();
			// shrink() does not notify, so the listener is told about the close here.
			notifySlide(0);
		}
	}

	void onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap, so a new drag starts from the current offset.
			mScroller.abortAnimation();
			mDownX = mLastX = x;
			mDownY = event.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// With a 16px slop, a move of 20px sideways and 5px down starts a drag; 20px in both
			// directions does not.
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop && Math.abs(x - mDownX) > Math.abs(event.getY() - mDownY)) {
				mDragging = true;
				notifySlide(1);
			}
			if (mDragging) {
				// A finger moving left raises scrollX; the offset is clamped between 0 and the
				// holder width, so the row cannot move right or past the button.
				int scrollX = (int) (getScrollX() + mLastX - x);
				scrollTo(Math.max(0, Math.min(scrollX, mHolder.getWidth())), 0);
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// Snaps open only past half the holder width: with a 200px holder, 101 opens and
				// 100 closes.
				boolean open = getScrollX() > mHolder.getWidth() / 2;
				smoothScrollTo(open ? mHolder.getWidth() : 0);
				notifySlide(open ? 2 : 0);
			}
			break;
		}
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	private void smoothScrollTo(int destX) {
		// The duration is 3 ms per pixel of travel, for example 300 ms to close from 100px.
		mScroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, Math.abs(destX - getScrollX()) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame advances the scroller and requests another frame until the scroll finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
