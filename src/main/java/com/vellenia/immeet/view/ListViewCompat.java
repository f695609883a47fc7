/*
 * Passes each touch event on the list to the SlideView of the row that was pressed, so that row
 * can slide sideways while the list keeps handling the same events. The target row is chosen on
 * each ACTION_DOWN and kept for the rest of that gesture.
 */
package com.vellenia.immeet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.vellenia.immeet.mode.BaseItem;

/**
 * 把触摸事件转给按下的那一项（BaseItem）的SlideView，使其可左右滑动
 */
public class ListViewCompat extends ListView {

	private SlideView mFocusedItemView;

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			// A press on empty space or on an item that is not a BaseItem clears the target, so a
			// row from an earlier gesture stops receiving events.
			Object item = position == INVALID_POSITION ? null : getItemAtPosition(position);
			mFocusedItemView = item instanceof BaseItem ? ((BaseItem) item).slideView : null;
		}
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(event);
		}
		// The list still receives every event, after the row has seen it.
		return super.dispatchTouchEvent(event);
	}
}
