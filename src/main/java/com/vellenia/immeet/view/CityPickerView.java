/*
 * Shows a province and city picker as a fragment placed over the activity's content, with a
 * half-transparent backdrop and a bottom panel that holds two NumberPickers. A Builder sets the
 * initial names, the outside-tap behavior and the listener on a single instance, and show()
 * commits the add. onCreateView loads the province list from CityManager into mProvinces, and the
 * getters index that list with the pickers' current values. All three ways of closing go through
 * one dismiss path, which removes the fragment and calls the listener at most once; isCancel is
 * false only for the OK button.
 */
package com.vellenia.immeet.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.vellenia.immeet.R;
import com.vellenia.immeet.common.CityManager;
import com.vellenia.immeet.mode.CityModel;
import com.vellenia.immeet.mode.ProvinceModel;

import java.util.List;

/**
 * 底部弹出的省市选择器，省市数据来自CityManager。
 * 点确定、取消或（允许时）点击外部都会关闭并回调onDismiss，确定时isCancel为false。
 */
public class CityPickerView extends Fragment implements View.OnClickListener {

	public interface CityPickerViewListener {
		void onDismiss(CityPickerView cityPickerView, boolean isCancel);
	}

	/**
	 * Initial selections set by the Builder; a null or unmatched name leaves the first entry
	 * selected.
	 */
	private String mProvinceName;
	private String mCityName;
	private boolean mCancelableOnTouchOutside;
	private CityPickerViewListener mListener;
	/**
	 * Set on the first dismiss, so a button tap followed by a backdrop tap cannot remove the
	 * fragment twice or call the listener twice.
	 */
	private boolean mDismissed;
	private List<ProvinceModel> mProvinces;
	private NumberPicker mProvincePicker;
	private NumberPicker mCityPicker;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mListener == null) { // 界面重建后恢复的选择器已无回调，直接移除
			getFragmentManager().beginTransaction().remove(this).commit();
			return null;
		}
		FrameLayout root = new FrameLayout(getActivity());
		// ARGB color with alpha 0x88, giving a half-transparent black backdrop over the activity.
		root.setBackgroundColor(0x88000000);
		// A backdrop tap closes the picker as a cancel only when the Builder allowed it; otherwise
		// the tap is consumed and nothing happens.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelableOnTouchOutside) {
					dismiss();
				}
			}
		});
		// The root is passed only so the panel's layout params resolve; the panel is then added
		// with bottom gravity at its own height.
		View panel = inflater.inflate(R.layout.city_picker, root, false);
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		panel.findViewById(R.id.layout_cancel).setOnClickListener(this);
		panel.findViewById(R.id.btn_ok).setOnClickListener(this);

		mProvinces = CityManager.getInstance(getActivity()).getProvinceList();
		String[] provinceNames = new String[mProvinces.size()];
		// Index of mProvinceName, found while the display names are built; with duplicate names
		// the last match wins.
		int provinceIndex = 0;
		for (int i = 0; i < provinceNames.length; i++) {
			provinceNames[i] = mProvinces.get(i).getProvinceName();
			if (provinceNames[i].equals(mProvinceName)) {
				provinceIndex = i;
			}
		}
		mProvincePicker = (NumberPicker) panel.findViewById(R.id.province);
		mCityPicker = (NumberPicker) panel.findViewById(R.id.city);
		mProvincePicker.setMinValue(0);
		mProvincePicker.setMaxValue(provinceNames.length - 1);
		mProvincePicker.setDisplayedValues(provinceNames);
		mProvincePicker.setValue(provinceIndex);
		mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Passing null matches no name, so changing province rebuilds the city list with
				// its first city selected.
				showCities(null);
			}
		});
		showCities(mCityName);
		return root;
	}

	/** 列出所选省的城市，选中名为cityName的城市（没有则第一个） */
	private void showCities(String cityName) {
		// Reads the province from the picker's current value, so mProvincePicker must already be
		// configured before this runs.
		List<CityModel> cities = mProvinces.get(mProvincePicker.getValue()).getCitys();
		String[] cityNames = new String[cities.size()];
		int cityIndex = 0;
		for (int i = 0; i < cityNames.length; i++) {
			cityNames[i] = cities.get(i).getCityName();
			if (cityNames[i].equals(cityName)) {
				cityIndex = i;
			}
		}
		// Clears the old names before the range changes, so the old array never has to fit the new
		// range; for example, when moving from a 3-city province to a 10-city one, the 3-name
		// array would otherwise still be in place when max becomes 9.
		mCityPicker.setDisplayedValues(null);
		mCityPicker.setMinValue(0);
		mCityPicker.setMaxValue(cityNames.length - 1);
		mCityPicker.setDisplayedValues(cityNames);
		mCityPicker.setValue(cityIndex);
	}

	/**
	 * The getters read the pickers live, so they give correct results only while the views exist,
	 * for example inside onDismiss.
	 */
	private ProvinceModel province() {
		return mProvinces.get(mProvincePicker.getValue());
	}

	private CityModel city() {
		return province().getCitys().get(mCityPicker.getValue());
	}

	public String getProvinceName() {
		return province().getProvinceName();
	}

	public String getProvinceId() {
		return province().getProvinceId();
	}

	public String getCityName() {
		return city().getCityName();
	}

	public String getCityId() {
		return city().getCityId();
	}

	@Override
	public void onClick(View v) {
		// Every click other than OK, which here means the cancel area, counts as a cancel.
		dismiss(v.getId() != R.id.btn_ok);
	}

	/** 取消并关闭 */
	public void dismiss() {
		dismiss(true);
	}

	private void dismiss(boolean isCancel) {
		if (!mDismissed) {
			mDismissed = true;
			// commit() runs asynchronously, so the listener below still sees the attached views
			// and can call the getters.
			getFragmentManager().beginTransaction().remove(this).commit();
			mListener.onDismiss(this, isCancel);
		}
	}

	public static class Builder {
		private final FragmentManager mFragmentManager;
		/**
		 * Each Builder owns exactly one picker and writes its private fields directly before
		 * show().
		 */
		private final CityPickerView mCityPickerView = new CityPickerView();

		Builder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setProvinceName(String provinceName) {
			mCityPickerView.mProvinceName = provinceName;
			return this;
		}

		public Builder setCityName(String cityName) {
			mCityPickerView.mCityName = cityName;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCityPickerView.mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(CityPickerViewListener listener) {
			mCityPickerView.mListener = listener;
			return this;
		}

		public CityPickerView show() {
			// android.R.id.content is the activity's content frame, so the picker covers all of
			// the activity's content.
			mFragmentManager.beginTransaction().add(android.R.id.content, mCityPickerView).commit();
			return mCityPickerView;
		}
	}
}
