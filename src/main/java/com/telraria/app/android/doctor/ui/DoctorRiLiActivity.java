/*
 * Runs the doctor's calendar, which marks days that have entries and lists the records for a
 * chosen day. Each onResume asks DoctorApi.getHongdian for the marked days, turns their yyyyMMdd
 * keys into yyyy-MM-dd, and passes them to the KCalendar. Tapping a day, or the check for today on
 * resume, calls initByDate. That method fetches the day's records and hands them, with the day as
 * a millisecond string, to the shared DoctorBingliAdapter through initHongDian. onCreate builds
 * the calendar before any resume response can use it.
 */
package com.telraria.app.android.doctor.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.app.android.My99IconApplication;
import com.telraria.app.android.R;
import com.telraria.app.android.adapter.DoctorBingliAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.doctor.api.DoctorApi;
import com.telraria.app.android.entity.HongDianEntity;
import com.telraria.app.android.entity.LoginEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.views.KCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 医生端 医生日历
 */
public class DoctorRiLiActivity extends BaseActivity {

	private KCalendar calendar;
	/** 对话框显示的年月日 */
	private String date;
	/**
	 * Replaced as a whole by each initHongDian call, not appended to.
	 */
	private List<HongDianEntity.rpersons> mDataList = new ArrayList<HongDianEntity.rpersons>();
	private DoctorBingliAdapter mAdapter;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_rili_layout);

		initCalender();
		
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new DoctorBingliAdapter(this, 2);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the marks are reloaded each time the screen comes back to the
		// front.
		DoctorApi.getHongdian(new MyHttpResponseHandler(true, true, this) {
			@Override
			public void processSucData(final String responseString) {
				if (responseString != null) {
					try {
						JSONObject allJson = new JSONObject(responseString);
						if (allJson != null) {
							String code = allJson.optString("code", "");
							// Only a "200" code is handled; any other code, or none, leaves the
							// calendar unchanged.
							if (!TextUtils.isEmpty(code) && code.equals("200")) {
								// repeatCounts is an object whose keys are days in yyyyMMdd form;
								// only the keys are read, not their values.
								JSONObject item = allJson.optJSONObject("repeatCounts");
								if (item != null) {
									item.keys();
									Iterator<String> keysToCopyIterator = item.keys();
									List<String> keysList = new ArrayList<String>();
									ArrayList<Long> timeS = new ArrayList<Long>();
									while(keysToCopyIterator.hasNext()){
										
										String key = keysToCopyIterator.next();
										// Each key becomes epoch millis and then a yyyy-MM-dd
										// string, the form that addMarks and initByDate take.
										// keysList keeps the order the keys were read in, while
										// timeS is sorted below.
										long t = StringUtil.getTime(key, "yyyyMMdd");
										String date_new = StringUtil.getStrTime(
												t + "", "yyyy-MM-dd");
										keysList.add(date_new);
										timeS.add(t);
									}
									// Sorts timeS ascending so that timeS.get(0) is the earliest
									// marked day; equal times compare as 0.
									Collections.sort(timeS, new Comparator<Long>() {
										
										@Override
										  public int compare(Long aLong, Long aLong2) {
										     if (aLong.longValue() > aLong2.longValue())
										      return 1;
										     if (aLong.longValue() < aLong2.longValue())
										      return -1;
										     return 0;
										   }
										});
									if(keysList.size() > 0){
										String now = StringUtil.getStrTime(System.currentTimeMillis() + "", "yyyy-MM-dd");
										// When the first key read is today's date, the records for
										// the earliest marked day load without a tap.
										if(now.equals(keysList.get(0))){
											if(timeS.size() > 0){
												initByDate(StringUtil.getStrTime(timeS.get(0) + "", "yyyy-MM-dd"), "yyyy-MM-dd");
											}
										}
									}
									// Marks every key that was read, whether or not any records
									// were loaded above.
									calendar.addMarks(keysList, 0);
								}
							}
						}
					} catch (Exception e) {
						// Any parse failure is only logged, and the calendar keeps the marks it
						// had before.
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Loads the records for one day. The date is parsed with the given pattern into epoch millis.
	 * That value is sent to getByRiLi and also passed to the adapter as a string. Only a reply
	 * whose code is 200 reaches initHongDian.
	 */
	public void initByDate(final String date, String format){
		Log.e("DoctorRiLiActivity", "initByDate  date: " + date );
		final String dateMillis = StringUtil.getTime(date, format) + "";
		DoctorApi.getByRiLi(dateMillis, new MyHttpResponseHandler(true, true, this) {

			@Override
			public void processSucData(String responseString) {
				HongDianEntity  mHongDianEntity = new Gson().fromJson(responseString, HongDianEntity.class);
				if (mHongDianEntity.code == 200) {
					initHongDian(dateMillis, mHongDianEntity.rpersons);
				}
			}
		});
	}

	// 初始化日历控件
	@SuppressLint("ResourceAsColor")
	private void initCalender() {

		// Both entry animations start once, when onCreate builds the calendar.
		View mcalender = findViewById(R.id.rili);
		// 渐隐渐现动画效果
		mcalender.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.calendar_fade_in));
		// 底部弹入效果
		LinearLayout ll_popup = (LinearLayout) findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.calendar_push_bottom_in_1));
		// 月份
		final TextView popupwindow_calendar_month = (TextView) findViewById(R.id.popupwindow_calendar_month);

		calendar = (KCalendar) findViewById(R.id.popupwindow_calendar);

		// 日历确定
		Button popupwindow_calendar_bt_enter = (Button) findViewById(R.id.popupwindow_calendar_bt_enter);
		// 月份默认为当前
		popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");
		// With a saved date in yyyy-MM-dd form, the year is the text before the first hyphen and
		// the month is the text between the first and last hyphens. The calendar then jumps to
		// that month and highlights the day.
		if (date != null) {
			int years = Integer
					.parseInt(date.substring(0, date.indexOf("-")));
			int month = Integer.parseInt(date.substring(date.indexOf("-") + 1,
					date.lastIndexOf("-")));
			popupwindow_calendar_month.setText(years + "年" + month + "月");
			calendar.showCalendar(years, month);
			calendar.setCalendarDayBgColor(date,
					R.drawable.calendar_date_focused); // 点中日期

		}
		// 监听曰历的点击

		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			// Records for the tapped day load in every case. A tap on a day from the neighbouring
			// month flips the page instead of highlighting. The difference from the shown month is
			// checked both ways, and 11 covers the wrap at the end of a year. For example, viewing
			// month 1 and tapping a day of month 12 gives 1 - 12 = -11, so lastMonth runs.
			public void onCalendarClick(int row, int col, String dateFormat) {
				int month = Integer.parseInt(dateFormat.substring(
						dateFormat.indexOf("-") + 1,
						dateFormat.lastIndexOf("-")));

				initByDate(dateFormat, "yyyy-MM-dd");
				if (calendar.getCalendarMonth() - month == 1// 跨年跳转
						|| calendar.getCalendarMonth() - month == -11) {
					calendar.lastMonth();
				} else if (month - calendar.getCalendarMonth() == 1 //
						|| month - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();
				} else {
					// Only a day in the shown month is highlighted and stored in date. Earlier
					// highlights are cleared first so that just one day stays marked.
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateFormat,
							R.drawable.calendar_date_focused);
					date = dateFormat;// 最后返回给全局 date
				}
			}
		});

		// 监听所选中的月份
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			public void onCalendarDateChanged(int year, int month) {
				// Keeps the header text in step whenever the page changes, whether from a tap on a
				// neighbouring month's day or from the arrow buttons.
				popupwindow_calendar_month.setText(year + "年" + month + "月");
			}
		});
		// 上月监听按钮
		RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.lastMonth();
			}
		});

		// 下月监听按钮
		RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) findViewById(R.id.popupwindow_calendar_next_month);
		popupwindow_calendar_next_month
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						calendar.nextMonth();
					}
				});

		// 日历底部确定按钮
		popupwindow_calendar_bt_enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * Passes the day's records to the adapter together with the day in millis; mDataList is
	 * pointed at the same list.
	 */
	private void initHongDian(String date, ArrayList<HongDianEntity.rpersons> rpersons) {
		mDataList = rpersons;
		LoginEntity mEntity = StringUtil.getLoginEntity(My99IconApplication
				.getInstance());
		mEntity.user_info.get(0).phone.trim();
		for (int i = 0; i < mDataList.size(); i++) {
		}
		mAdapter.initHongdian(date, rpersons);
	}

}
