package com.miviren.flower.ordertime;

import android.view.View;

import com.miviren.flower.R;

import java.util.Calendar;

/**
 * Binds three wheels (year, month and day) for picking a birthday. The day wheel lists the days of
 * the chosen month; getTime gives the date as yyyy-MM-dd.
 */
public class BrithDayWheelMain {
	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private String[] years;
	private String[] months;
	/** Birthdays run from START_YEAR to the current year. */
	private static int START_YEAR = 1900;
	public int screenheight;

	public BrithDayWheelMain(View view) {
		super();
		this.view = view;
	}

	/**
	 * Set screenheight before calling this, because text size is read from it here. month is
	 * zero-based, as Calendar.MONTH gives it. A year outside the wheel leaves the first year.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		int endYear = Calendar.getInstance().get(Calendar.YEAR);
		years = new String[endYear - START_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(START_YEAR + i);
		}
		months = new String[12];
		for (int i = 0; i < months.length; i++) {
			months[i] = String.valueOf(i + 1);
		}

		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(years));
		wv_year.setCyclic(false);
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(months));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		setDays();
		wv_day.setCurrentItem(day - 1);

		// The days of the month depend on the year (February) and on the month.
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setDays();
			}
		};
		wv_year.addChangingListener(wheelListener);
		wv_month.addChangingListener(wheelListener);

		// 根据屏幕高度来指定选择器字体的大小
		int textSize = screenheight / 100 * 3;
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;
	}

	/**
	 * Fills the day wheel with the days of the chosen month. A day past the month's end moves to
	 * its last day.
	 */
	private void setDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		String[] days = new String[calendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
		for (int i = 0; i < days.length; i++) {
			days[i] = String.valueOf(i + 1);
		}
		wv_day.setAdapter(new NumericWheelAdapter(days));
		if (wv_day.getCurrentItem() >= days.length) {
			wv_day.setCurrentItem(days.length - 1);
		}
	}

	public String getTime() {
		return String.format("%s-%02d-%02d", years[wv_year.getCurrentItem()],
				getCurrentMonth(), getCurrentDay());
	}

	/**
	 * The chosen month, 1 to 12.
	 */
	public int getCurrentMonth() {
		return wv_month.getCurrentItem() + 1;
	}

	/**
	 * The chosen day of the month, from 1.
	 */
	public int getCurrentDay() {
		return wv_day.getCurrentItem() + 1;
	}
}
