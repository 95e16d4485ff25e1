/*
 * Builds a year, month and day picker from three WheelViews placed side by side in the given view,
 * which must be a ViewGroup. initDateTimePicker must run before getTime or any change listener,
 * since it creates the wheels; it first empties the parent. Each wheel's item index maps to a
 * value by an offset: the year index plus 1900, and the month and day indices plus one. A listener
 * shared by the year and month wheels rebuilds the day wheel's adapter, so its length follows the
 * chosen month.
 */
package com.telraria.app.android.views.wheel.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.app.android.views.wheel.wheelcity.OnWheelChangedListener;
import com.telraria.app.android.views.wheel.wheelcity.WheelView;
import com.telraria.app.android.views.wheel.wheelcity.adapters.WheelViewAdapter;

import java.util.Calendar;

/**
 * 年、月、日三个滚轮，建在构造时给出的 ViewGroup 里；getTime 返回 yyyy-MM-dd。
 */
public class WheelMain {

	private static final int START_YEAR = 1900;

	/**
	 * Read each time an item view is made; while it is 0 or less, items use 16sp text.
	 */
	public int screenheight;
	private final View view;
	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;

	public WheelMain(View view) {
		this.view = view;
	}

	/**
	 * month is zero-based, as Calendar counts it (0 is January), while day is one-based; year is
	 * an absolute year, indexed from 1900.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		ViewGroup parent = (ViewGroup) view;
		parent.removeAllViews();
		LinearLayout group = new LinearLayout(view.getContext());
		group.setOrientation(LinearLayout.HORIZONTAL);
		parent.addView(group, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The range runs to the current year, or further to year when that is later, so the given
		// year always has an item; year 2030 gives 1900 to 2030.
		int endYear = Math.max(year, Calendar.getInstance().get(Calendar.YEAR));
		wvYear = addWheel(group, new NumberAdapter(START_YEAR, endYear, "年"), year - START_YEAR);
		wvMonth = addWheel(group, new NumberAdapter(1, 12, "月"), month);
		// daysOfMonth reads wvYear and wvMonth, so the day wheel must be made after both have
		// their current items; year index 90 with month 1 gives 28 items.
		wvDay = addWheel(group, new NumberAdapter(1, daysOfMonth(), "日"), day - 1);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Runs on every change of either wheel; moving from March to February 2000 swaps
				// in a 29-item adapter.
				wvDay.setViewAdapter(new NumberAdapter(1, daysOfMonth(), "日"));
			}
		};
		wvYear.addChangingListener(listener);
		wvMonth.addChangingListener(listener);
	}

	private WheelView addWheel(LinearLayout group, NumberAdapter adapter, int current) {
		WheelView wheel = new WheelView(view.getContext());
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(current);
		// Zero width with weight 1 splits the row's width equally among the three wheels.
		group.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	private int daysOfMonth() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time of day, so only the year, the month and day 1 decide
		// which month's length is read.
		c.clear();
		c.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public String getTime() {
		int month = wvMonth.getCurrentItem() + 1;
		int day = wvDay.getCurrentItem() + 1;
		// Month and day are zero-padded by hand: year index 90, month index 4 and day index 11
		// give 1990-05-12.
		return (START_YEAR + wvYear.getCurrentItem()) + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
	}

	/**
	 * Shows the numbers from min to max inclusive, each followed by unit; index 0 is min.
	 */
	private class NumberAdapter implements WheelViewAdapter {
		private final int min;
		private final int max;
		private final String unit;

		NumberAdapter(int min, int max, String unit) {
			this.min = min;
			this.max = max;
			this.unit = unit;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			Context context = view.getContext();
			// A recycled TextView is reused, otherwise a new one is made; every property is set
			// again on both paths, so a reused view keeps nothing from its old item.
			TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(Color.parseColor("#333333"));
			if (screenheight > 0) {
				// Integer division: a 1920-pixel-high screen gives 48-pixel text.
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenheight / 40);
			} else {
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			text.setPadding(0, padding, 0, padding);
			text.setText((min + index) + unit);
			return text;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			return null;
		}

		/**
		 * The numbers never change in place, since a change installs a new adapter, so observers
		 * are not kept.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}
}
