/*
 * Shows an unread count as centered text; the constructor applies the numeric badge drawable only
 * when the layout set no background, so a background given in the layout always wins.
 */
package com.vellenia.immeet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.vellenia.immeet.R;

/**
 * 未读数角标：文字居中，布局未给背景时用数字背景图
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.number_sum_bg);
		}
	}
}
