/*
 * Lets the user pick a birth date and shows the matching age and constellation as the picker
 * changes. onCreate seeds the selection from the intent extras. When no birthday is passed it uses
 * the date twelve years before today, and it bounds the picker between the start of 1960 and the
 * end of the year twelve years back. The date listener keeps selectedAge, selectedDate and
 * constellationIndex in step, and goBack writes all three into the shared user detail before
 * leaving.
 */
package com.vellenia.immeet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenia.immeet.BaseActivity;
import com.vellenia.immeet.R;
import com.vellenia.immeet.common.AppContext;
import com.vellenia.immeet.common.Utils;
import com.vellenia.immeet.mode.UserDetailModel;

import java.util.Calendar;
import java.util.Date;

/**
 * 设置生日Activity
 *
 */
public class ChangeBirthdayAct extends BaseActivity implements View.OnClickListener {
	private int selectedAge;
	private String selectedDate;
	private int constellationIndex;

	private TextView tvAge;
	private TextView tvConstellation;
	private DatePicker datePicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_birthday_layout);
		
		// 获取传递数据
		Intent intent = getIntent();
		int age = intent.getIntExtra("age", 0);
		String birthday = intent.getStringExtra("birthday");
		// Defaults to index 10 when the extra is absent; kept as passed when a birthday is
		// supplied.
		constellationIndex = intent.getIntExtra("constellation", 10);
		String constellation = Utils.getConstellation(constellationIndex);
		
		LinearLayout layoutBack = (LinearLayout)this.findViewById(R.id.layout_back);
		tvAge = (TextView)this.findViewById(R.id.tv_age);
		tvConstellation = (TextView)this.findViewById(R.id.tv_constellation);

		layoutBack.setOnClickListener(this);
		
		tvConstellation.setText(constellation);
		
		Calendar calendar = Calendar.getInstance(); 
		if (birthday != null && !"".equals(birthday)) {
			selectedDate = birthday;
			selectedAge = age;
		} else {
			// 没有生日时取12年前的今天, 在可选范围之内
			calendar.setTime(new Date());
			int year = calendar.get(Calendar.YEAR) - 12;
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// Stored as year-month-day with a 1-based month and no zero padding, for example month
			// index 2 and day 7 give "-3-7" at the end; the split below relies on this three-part
			// form.
			selectedDate = year + "-" + (month + 1) + "-" + day;
			selectedAge = 12;
			constellationIndex = Utils.date2ConstellationInt(month, day);
			tvConstellation.setText(Utils.getConstellation(constellationIndex));
		}
		
		String[] date = selectedDate.split("-");
		int birthYear = Integer.parseInt(date[0]);
		// Converted back to the 0-based month that DatePicker.init expects.
		int birthMonthOfYear = Integer.parseInt(date[1]) - 1;
		int birthDayOfMonth = Integer.parseInt(date[2]);
		
		// date picker, min date = 1960-01-01, max date = Dec 31 of (current year - 12)
		calendar.set(1960, Calendar.JANUARY, 1);
		datePicker = (DatePicker)findViewById(R.id.date_picker);
		datePicker.setMinDate(calendar.getTimeInMillis());
		calendar.setTime(new Date());
		final int curYear = calendar.get(Calendar.YEAR);
		final int curMonth = calendar.get(Calendar.MONTH);
		final int curDay = calendar.get(Calendar.DAY_OF_MONTH);
		// The upper bound is Dec 31 of twelve years ago, so the default date of twelve years ago
		// today always lies inside the range.
		calendar.set(curYear - 12, Calendar.DECEMBER, 31);
		datePicker.setMaxDate(calendar.getTimeInMillis());

		tvAge.setText("" + selectedAge);
		datePicker.init(birthYear, birthMonthOfYear, birthDayOfMonth, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
				// Age is the year difference, reduced by one if the birthday is still ahead this
				// year: with today at month index 5, day 10, picking month index 8 in year
				// curYear−20 gives 19.
				selectedAge = curYear - year;
				if (monthOfYear > curMonth || (monthOfYear == curMonth && dayOfMonth > curDay)) {
					selectedAge--; // 今年的生日还没到
				}
				tvAge.setText(String.valueOf(selectedAge));
				constellationIndex = Utils.date2ConstellationInt(monthOfYear, dayOfMonth);
				String constellation = Utils.date2ConstellationStr(monthOfYear, dayOfMonth);
				tvConstellation.setText(constellation);
				Log.d(TAG, "--->onDateChanged: month=" + monthOfYear + ", dayOfMonth=" + dayOfMonth
						   + ", constellation=" + constellation + ", constellationIndex=" + constellationIndex);
				selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			}
		});
		// Blocks focus on the picker's inner text fields, so no keyboard opens and dates change
		// through the picker's own controls, which fire onDateChanged.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * 点击事件监听
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.layout_back) {
			goBack();
		}
	}

	@Override
	protected void goBack() {
		UserDetailModel userDetail = AppContext.getInstance().getUserDetail();
		// Written when leaving rather than on each change, so the shared user detail ends up with
		// the last picked values.
		userDetail.setAge(selectedAge);
		userDetail.setBirthday(selectedDate);
		userDetail.setConstellation(constellationIndex);
		
		super.goBack();
	}
	
}
