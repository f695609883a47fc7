/*
 * Bottom action menu built in code as a Fragment: Builder sets fields directly on one instance,
 * and show adds it over the activity's content view. onCreateView reads sizes, colors and
 * backgrounds from the current theme, stacks the optional title and the other buttons as one
 * grouped block followed by a separate cancel button, and wraps them in a dimmed full-screen
 * layer. Clicks route through onClick to the listener and then to dismiss, which removes the
 * fragment once and reports whether the close was a cancel.
 */
package com.vellenia.immeet.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenia.immeet.R;

/**
 * 底部弹出的操作菜单（仿iOS）。样式取自当前主题中的ActionSheet属性，所以调用前先setTheme(R.style.ActionSheetStyleIOS7)。
 * 点击其它按钮回调onOtherButtonClick，随后关闭；取消按钮或点击外部（允许时）关闭并视为取消。
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	/**
	 * onOtherButtonClick gets the zero-based index into the other-button titles, not counting the
	 * title row; onDismiss follows each dismissal, with isCancel false only after an other-button
	 * click.
	 */
	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private String mTitle;
	private String mCancelButtonTitle;
	private String[] mOtherButtonTitles;
	private boolean mCancelableOnTouchOutside;
	/**
	 * Negative means use the theme's actionSheetPaddingBottom; zero or more is a dp value.
	 */
	private int mPaddingBottom = -1;
	private ActionSheetListener mListener;
	/**
	 * Guards dismiss so the removal and the onDismiss callback happen at most once per instance.
	 */
	private boolean mDismissed;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mListener == null) { // 界面重建后恢复的菜单已无内容和回调，直接移除
			getFragmentManager().beginTransaction().remove(this).commit();
			return null;
		}
		Context context = getActivity();
		TypedArray a = context.obtainStyledAttributes(R.styleable.ActionSheet);
		// Falls back to 16sp converted to pixels, since setTextSize later treats the value as px.
		float textSize = a.getDimension(R.styleable.ActionSheet_actionSheetTextSize, 16 * getResources().getDisplayMetrics().scaledDensity);
		int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, 0);
		// Example: setPaddingBottom(10) at density 2.0 gives 20 px; the default -1 takes the theme
		// value, or 0 if the theme has none.
		int paddingBottom = mPaddingBottom >= 0
				? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mPaddingBottom, getResources().getDisplayMetrics())
				: a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPaddingBottom, 0);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackground(a.getDrawable(R.styleable.ActionSheet_actionSheetBackground));
		panel.setPadding(padding, padding, padding, paddingBottom);
		// Clickable so taps inside the panel are consumed and never reach the backdrop's
		// outside-tap handler.
		panel.setClickable(true);

		// 标题与其它按钮组成一组，按位置用上、中、下或单个的背景
		int count = mOtherButtonTitles.length + (mTitle != null ? 1 : 0);
		for (int i = 0; i < count; i++) {
			boolean isTitle = mTitle != null && i == 0;
			int index = mTitle != null ? i - 1 : i;
			TextView item = addItem(panel, isTitle ? mTitle : mOtherButtonTitles[index], textSize,
					a.getColor(isTitle ? R.styleable.ActionSheet_titleTextColor : R.styleable.ActionSheet_otherButtonTextColor, Color.BLACK),
					i == 0 ? 0 : a.getDimensionPixelSize(R.styleable.ActionSheet_otherButtonSpacing, 0));
			// A lone row gets the single background; otherwise the first row takes the top one,
			// the last the bottom one and the rest the middle one.
			item.setBackground(a.getDrawable(count == 1 ? R.styleable.ActionSheet_otherButtonSingleBackground
					: i == 0 ? R.styleable.ActionSheet_otherButtonTopBackground
					: i == count - 1 ? R.styleable.ActionSheet_otherButtonBottomBackground
					: R.styleable.ActionSheet_otherButtonMiddleBackground));
			// The title row gets no tag or listener, so it cannot trigger onClick.
			if (!isTitle) {
				item.setTag(index);
				item.setOnClickListener(this);
			}
		}
		TextView cancel = addItem(panel, mCancelButtonTitle, textSize,
				a.getColor(R.styleable.ActionSheet_cancelButtonTextColor, Color.BLACK),
				a.getDimensionPixelSize(R.styleable.ActionSheet_cancelButtonMarginTop, 0));
		cancel.setBackground(a.getDrawable(R.styleable.ActionSheet_cancelButtonBackground));
		// -1 marks cancel; onClick treats any negative tag as a cancel.
		cancel.setTag(-1);
		cancel.setOnClickListener(this);
		// Recycled only after every attribute read above, since a recycled TypedArray must not be
		// used again.
		a.recycle();

		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(0x88000000);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When outside touch is not allowed, the tap is swallowed and the sheet stays
				// open.
				if (mCancelableOnTouchOutside) {
					dismiss(true);
				}
			}
		});
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	private TextView addItem(LinearLayout panel, String text, float textSize, int textColor, int marginTop) {
		TextView item = new TextView(panel.getContext());
		item.setText(text);
		item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		item.setTextColor(textColor);
		item.setGravity(Gravity.CENTER);
		// Minimum row height of 45dp; at density 3.0 that is 135 px.
		item.setMinHeight((int) (45 * getResources().getDisplayMetrics().density));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = marginTop;
		panel.addView(item, params);
		return item;
	}

	@Override
	public void onClick(View v) {
		// Every clickable row carries an Integer tag set in onCreateView, so this unboxing cast
		// holds.
		int index = (Integer) v.getTag();
		if (index >= 0) {
			mListener.onOtherButtonClick(this, index);
		}
		// Other-button clicks close as non-cancel after their callback; the cancel button closes
		// as a cancel.
		dismiss(index < 0);
	}

	private void dismiss(boolean isCancel) {
		if (!mDismissed) {
			mDismissed = true;
			// Removal is requested before the listener hears of the dismissal.
			getFragmentManager().beginTransaction().remove(this).commit();
			mListener.onDismiss(this, isCancel);
		}
	}

	public static class Builder {
		private final FragmentManager mFragmentManager;
		/**
		 * Each Builder configures exactly one ActionSheet, created along with the builder.
		 */
		private final ActionSheet mActionSheet = new ActionSheet();
		private String mTag;

		Builder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setTag(String tag) {
			mTag = tag;
			return this;
		}

		public Builder setTitle(String title) {
			mActionSheet.mTitle = title;
			return this;
		}

		public Builder setCancelButtonTitle(String title) {
			mActionSheet.mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mActionSheet.mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mActionSheet.mCancelableOnTouchOutside = cancelable;
			return this;
		}

		/** 底部留白（dp），代替主题中的actionSheetPaddingBottom */
		public Builder setPaddingBottom(int paddingBottom) {
			mActionSheet.mPaddingBottom = paddingBottom;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mActionSheet.mListener = listener;
			return this;
		}

		public ActionSheet show() {
			// Adds the sheet over android.R.id.content, the activity's root content view, under
			// the optional tag; the same instance is returned for later reference.
			mFragmentManager.beginTransaction().add(android.R.id.content, mActionSheet, mTag).commit();
			return mActionSheet;
		}
	}
}
