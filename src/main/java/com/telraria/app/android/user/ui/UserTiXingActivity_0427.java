/*
 * Shows one day's schedule of reminder times, pill times and videos as an expandable list whose
 * groups are headed by reminder times. initData fetches the timeline and turns hours, reminders
 * and pills into TixingPaixuEntity rows placed on one shared reference day. It merges them into
 * one ordered list and hands it to putInitData, which cuts the list into groups at each remind
 * row. Tapping a group edits that reminder through a time picker, uploads all reminder times and
 * reloads; the calendar popup reloads for a chosen day. remind_str_show links groups to reminders
 * by position.
 */
package com.telraria.app.android.user.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telraria.app.android.R;
import com.telraria.app.android.adapter.StatusExpandAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.entity.BaseEntity;
import com.telraria.app.android.entity.KangFuFangAnEntity.VideoInfo;
import com.telraria.app.android.entity.KangfuVideoEntity;
import com.telraria.app.android.entity.OneStatusEntity;
import com.telraria.app.android.entity.TixingEntity;
import com.telraria.app.android.entity.TixingPaixuEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.api.UserApi;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;
import com.telraria.app.android.views.KCalendar;
import com.telraria.app.android.views.KCalendar.OnCalendarClickListener;
import com.telraria.app.android.views.KCalendar.OnCalendarDateChangedListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class UserTiXingActivity_0427 extends BaseActivity {

	/**
	 * Groups built by putInitData; each holds one reminder header and the rows that follow it.
	 */
	private List<OneStatusEntity> oneList;
	private StatusExpandAdapter statusAdapter;
	private Context context;
	/**
	 * Day last picked in the calendar popup, as "yyyy-MM-dd" text; null until a day is picked,
	 * then used to reopen the popup on that month.
	 */
	String date = null;
	private ExpandableListView expandlistView ;
	/**
	 * Reminder rows in the same order as the list groups, read by position in onGroupClick; being
	 * static, it is shared by every instance of this screen and outlives it.
	 */
	public static ArrayList<TixingPaixuEntity> remind_str_show = new ArrayList<TixingPaixuEntity>();
	/**
	 * Video id to video name, cleared and refilled by putInitData from asynchronous lookups, so a
	 * name may be absent until its response arrives.
	 */
	public static HashMap<String, String> videoid_2_video_name_map = new HashMap<String, String>();
	/**
	 * The extra header put at position 0 when a pill is due no later than the first reminder, or
	 * null. It is left out of uploads and blocks editing group 0.
	 */
	private TixingPaixuEntity addedTixingEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_tixing_layout);
		// The response handler reaches putInitData, which uses the context and expandlistView that
		// initView sets.
		initData(null);
		initView();
		
	}

	@SuppressWarnings("deprecation")
	public void initView(){
		context = this;
		expandlistView = (ExpandableListView) findViewById(R.id.expandlist);
		expandlistView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					final int groupPosition, long id) {
				Calendar calendar = Calendar.getInstance();
				// Group positions map straight to remind_str_show indices, so the clicked group's
				// reminder is found by position.
				String selectTime = remind_str_show.get(groupPosition).timeStr;
				if(selectTime == null) return true;
				String timeArr[] = selectTime.split(":");
				// A time not in "h:m" form, such as "9" or "9:30:00", consumes the click without
				// opening the picker; a non-numeric part makes parseInt throw.
				if(timeArr == null || timeArr.length!=2) return true;
				int hour = Integer.parseInt(timeArr[0]);
				int minute = Integer.parseInt(timeArr[1]);
				// The picker opens at the current reminder time in 24-hour mode.
				TimePickerDialog dialog = new TimePickerDialog(UserTiXingActivity_0427.this,  
						new TimePickerDialog.OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker timePicker, int hour, int minute) {
						// No zero padding is added: hour 9 and minute 5 give "9:5".
						String time = hour + ":" + minute;
						// When addedTixingEntity is set, group 0 is the header built from a pill;
						// its time follows the pill and is not edited.
						if(addedTixingEntity != null && groupPosition == 0)
							return;
						Date selectDate = new Date(calendar.get(Calendar.YEAR) , 
								calendar.get(Calendar.MONTH) , 
								calendar.get(Calendar.DAY_OF_MONTH), 
								hour, minute);
						new Date(calendar.get(Calendar.YEAR) , 
								calendar.get(Calendar.MONTH) , 
								calendar.get(Calendar.DAY_OF_MONTH), 
								hour, minute);
						new Date(calendar.get(Calendar.YEAR) , 
								calendar.get(Calendar.MONTH) , 
								calendar.get(Calendar.DAY_OF_MONTH), 
								hour, minute);
						if(selectDate.getTime()>System.currentTimeMillis()){
							
						}
						// The entry is changed in place before the upload so the new time is what
						// gets sent; it is not restored if the request fails.
						remind_str_show.get(groupPosition).timeStr = time;
						// Every reminder time in display order is sent, not just the edited one; a
						// header built from a pill is no reminder and is left out.
						ArrayList<String> modify_time_list = new ArrayList<String>();
						for(int i = 0 ; i<remind_str_show.size(); i++){
							if(remind_str_show.get(i) != addedTixingEntity)
								modify_time_list.add(remind_str_show.get(i).timeStr);
						}
						UserApi.modifyTixingShijian(modify_time_list, new MyHttpResponseHandler(false,false,UserTiXingActivity_0427.this) {
									
									@Override
									public void processSucData(String responseString) {
										BaseEntity baseEntity = new Gson().fromJson(responseString, BaseEntity.class);
										// Only code 200 reloads, and initData still skips the
										// reload if it ran less than 3.5 seconds earlier.
										if(baseEntity.code ==200){
											initData(null);
										}
									}
							
								});
												
					}
				}, hour, minute, true);  
				dialog.setTitle("修改提醒时间,即将修改的提醒时间为："+selectTime);  
				dialog.show();
				return true;
			}
		});
	} 
	
	/**
	 * Time of the last accepted initData call, used to drop refreshes that come too soon.
	 */
	private long lastRefresh =0;
	@SuppressWarnings("deprecation")
	public void initData(String et){
		// A call within 3500 ms of the last accepted one returns with no request, e.g. a call at
		// 2000 ms after one at 0 ms is dropped; the first call passes because lastRefresh starts
		// at 0.
		if(System.currentTimeMillis()-lastRefresh>=3500){
			lastRefresh = System.currentTimeMillis();
		}else{
			return ;
		}
		UserApi.getTimeLine(et,new MyHttpResponseHandler(true,true,this) {

					@Override
					public void processSucData(String responseString) {
						TixingEntity tixingEntity = new Gson().fromJson(
								responseString, TixingEntity.class);
						if (tixingEntity != null && tixingEntity.code == 200) {
							try {
								if (tixingEntity != null
										&& tixingEntity.timeline.size() > 0) {
									// timeline maps an hour key, such as "9", to a JSON array of
									// the videos for that hour.
									HashMap<String, String> timelineMap = tixingEntity.timeline;
									List<Map.Entry<String, String>> arrayList = new ArrayList<Map.Entry<String, String>>(
											timelineMap.entrySet());
									Collections.sort(arrayList,
											new Comparator() {
												public int compare(Object o1,
														Object o2) {
													Map.Entry obj1 = (Map.Entry) o1;
													Map.Entry obj2 = (Map.Entry) o2;
													// Hour keys become times on one fixed reference day,
													// "9" becoming 9:00:00, so entries order by hour of
													// day; the comparator never returns 0, so equal keys
													// keep no fixed order.
													long t1 = StringUtil.getTime(
															"1990/01/01 "
																	+ obj1.getKey()
																	+ ":00:00",
															"yyyy/MM/dd HH:mm:ss");
													long t2 = StringUtil.getTime(
															"1990/01/01 "+ obj2.getKey()+ ":00:00",
															"yyyy/MM/dd HH:mm:ss");
													return t1 > t2 ? 1 : -1;
												}
											});
									// pill_keys gets a row per pill time, remind_keys a row per
									// reminder time, and sorted_list receives the merged display
									// order.
									ArrayList<TixingPaixuEntity> pill_keys = new ArrayList<TixingPaixuEntity>();
									ArrayList<TixingPaixuEntity> remind_keys = new ArrayList<TixingPaixuEntity>();
									ArrayList<TixingPaixuEntity> sorted_list = new ArrayList<TixingPaixuEntity>();
									// 提醒重整
									if (tixingEntity.remindtime != null
											&& tixingEntity.remindtime.size() > 0) {
										for (int k = 0; k < tixingEntity.remindtime
												.size(); k++) {
											TixingPaixuEntity paixuEntity = new TixingPaixuEntity();
											paixuEntity.type = "remind";
											paixuEntity.value = null;
											paixuEntity.timeStr = tixingEntity.remindtime
													.get(k);
											// A reminder time such as "9:30" gets ":00" appended
											// and lands on the same reference day as the hours and
											// pills, so all their time values compare directly.
											paixuEntity.time = StringUtil.getTime(
													"1990/01/01 "
															+ tixingEntity.remindtime
																	.get(k)
															+ ":00",
													"yyyy/MM/dd HH:mm:ss");
											remind_keys.add(paixuEntity);
										}
										// remind_str_show holds the server reminders in time
										// order, as the groups are. A synthetic header may then
										// be put in front of them.
										Collections.sort(remind_keys, new SoryByTime());
										remind_str_show.clear();
										remind_str_show.addAll(remind_keys);
										if (tixingEntity.pills != null) {
											for (int j = 0; j < tixingEntity.pills
													.size(); j++) {
												if (tixingEntity.pills.get(j).timeList != null
														&& tixingEntity.pills
																.get(j).timeList
																.size() > 0) {
													for (int x = 0; x < tixingEntity.pills
															.get(j).timeList
															.size(); x++) {
														TixingPaixuEntity paixuEntity = new TixingPaixuEntity();
														// One row is made per time of a pill, each keeping
														// the pill in value, so a pill taken three times a
														// day gives three rows.
														paixuEntity.type = "pill";
														paixuEntity.timeStr = tixingEntity.pills
																.get(j).timeList
																.get(x);
														paixuEntity.value = tixingEntity.pills
																.get(j);
														paixuEntity.time = StringUtil
																.getTime(
																		"1990/01/01 "
																				+ tixingEntity.pills
																						.get(j).timeList
																						.get(x)
																				+ ":00",
																		"yyyy/MM/dd HH:mm:ss");
														pill_keys
																.add(paixuEntity);
													}
												}
											}
										}
										Collections.sort(pill_keys,
												new SoryByTime());
										Collections.sort(remind_keys,
												new SoryByTime());
										// Reset on every rebuild so a header from an earlier load
										// does not linger.
										addedTixingEntity = null ;
										if (pill_keys.size() > 0) {

											boolean add = true;
											if (add) {
												// remind_keys has at least one entry here, since
												// this branch needs a non-empty remindtime.
												if (remind_keys.get(0).type
														.equals("remind")
														&& pill_keys.get(0).time <= remind_keys
																.get(0).time) {
													// The earliest pill is due no later than the
													// earliest reminder, so a remind row at the pill's
													// time heads a new first group, with the time as
													// text in value; a 7:00 pill before a 9:00 reminder
													// gives a "7:00" header.
													TixingPaixuEntity paixuEntity = new TixingPaixuEntity();
													paixuEntity.type = "remind";
													paixuEntity.value = ""
															+ pill_keys.get(0).time;
													paixuEntity.time = pill_keys
															.get(0).time;
													paixuEntity.timeStr = pill_keys
															.get(0).timeStr;
													sorted_list.add(0,
															paixuEntity);	
													remind_str_show.add(0, paixuEntity);
													addedTixingEntity = paixuEntity; 
												}
												if(remind_str_show.size()>0){
													// Pills due at or before the first entry of
													// remind_str_show go under it and are marked removed
													// so later passes skip them; with a 7:00 header this
													// takes every 7:00 pill, and with no header none
													// qualify because every pill is later than the first
													// reminder.
													for (int ii = 0; ii < pill_keys
															.size(); ii++) {
														if (pill_keys
																.get(ii).time <= remind_str_show.get(0).time) {
															sorted_list
																	.add(pill_keys
																			.get(ii));
															pill_keys.get(ii).removed = true;
														}
													}
												}
											}
										}
										// 视频列表

										for (int index = 0; index < arrayList
												.size(); index++) {
											Entry<String, String> entry = arrayList
													.get(index);
											Object key = entry.getKey();
											String tmpJson = entry.getValue();
											// The hour key gets the same reference day so tempkey
											// compares with pill and reminder times; perHour
											// throws on a non-numeric key, and the outer catch
											// then keeps putInitData from running.
											long tempkey = StringUtil.getTime(
													"1990/01/01 " + key
															+ ":00:00",
													"yyyy/MM/dd HH:mm:ss");
											int perHour = Integer
													.parseInt(key + "");
											ArrayList<VideoInfo> fangan = getFanganVideoList(tmpJson);
											if (fangan != null) {
												boolean addtime = false; 
												// at starts as the hour's index in arrayList and
												// becomes the matched reminder's index in
												// remind_keys once a match is found.
												int at = index;
												
												for (int jk = 0; jk < fangan
														.size(); jk++) {
													TixingPaixuEntity entity = new TixingPaixuEntity();
													entity.type = "video";
													entity.video_id = fangan
															.get(jk).videoid;
													entity.time = tempkey;
													entity.value = fangan
															.get(jk);
													entity.timeStr = key + "";
													// A video goes under the reminder of its hour, e.g.
													// hour "9" matches remind "9:00" or "9:30". The
													// matching reminder header is added once, before the
													// hour's first video.
													for (int iu = 0; iu < remind_keys
															.size(); iu++) {
														// A video whose hour matches no reminder is not
														// added to sorted_list.
														if (Integer.parseInt(remind_keys
																.get(iu).timeStr.split(":")[0]) == perHour) {
															if(!addtime){
																at = iu;
																sorted_list
																.add(remind_keys
																		.get(iu));
																addtime =true;
															}
															sorted_list
																	.add(entity);
															break;
														}
													}
													// After the hour's last video, pills due at or after
													// this hour and not yet placed are tried for the
													// slot after its videos.
													if (fangan.size()>0 && jk == fangan.size()-1) {
														for (int ii = 0; ii < pill_keys
																.size(); ii++) {
															if (tempkey <= pill_keys
																	.get(ii).time
																	&& !pill_keys
																			.get(ii).removed) {
																if (addedTixingEntity == null) {
																	// at is this hour's reminder's position in
																	// remind_str_show. A pill joins this hour only if it
																	// is due before the next reminder, or if there is no
																	// later reminder.
																	if (at + 1 < remind_str_show
																			.size()
																			&& pill_keys
																					.get(ii).time < remind_str_show
																					.get(at + 1).time) {
																		sorted_list
																				.add(pill_keys
																						.get(ii));
																		pill_keys
																				.get(ii).removed = true;
																	} else if (at + 1 >= remind_str_show
																			.size()) {
																		sorted_list
																				.add(pill_keys
																						.get(ii));
																		pill_keys
																				.get(ii).removed = true;
																	}
																} else {
																	// With the header at index 0, remind_str_show is
																	// shifted one place from remind_keys, so the next
																	// reminder is at at + 2. With header 7:00 and
																	// reminders 9:00 and 12:00, hour 9 has at 0 and at +
																	// 2 is 12:00, so a 10:00 pill joins hour 9 while a
																	// 13:00 pill waits.
																	if (at + 2 < remind_str_show
																			.size()
																			) {
																		if (pill_keys.get(ii).time < remind_str_show
																				.get(at + 2).time) {
																			sorted_list
																					.add(pill_keys
																							.get(ii));
																			pill_keys
																					.get(ii).removed = true;
																		}
																	} else if (at + 2 >= remind_str_show
																			.size()) {
																		sorted_list
																				.add(pill_keys
																						.get(ii));
																		pill_keys
																				.get(ii).removed = true;
																	}
																}
															}
														}
													}
												}
											}
										}
										// A reminder with no video of its hour still heads a group,
										// before the first later entry, so the groups stay in step
										// with remind_str_show.
										for (int iu = 0; iu < remind_keys.size(); iu++) {
											if (!sorted_list.contains(remind_keys.get(iu))) {
												int at = 0;
												while (at < sorted_list.size() && sorted_list.get(at).time <= remind_keys.get(iu).time)
													at++;
												sorted_list.add(at, remind_keys.get(iu));
											}
										}
										// Pills placed nowhere above go to the end of the list, so
										// they fall in the last group.
										if (pill_keys.size() > 0) {
											for (int ii = 0; ii < pill_keys
													.size(); ii++) {
												if (pill_keys.get(ii).removed == false) {
													sorted_list
															.add(pill_keys.get(ii));
												}
											}
										}
										putInitData(sorted_list);
									}
								} else {
									// Reached when the timeline map is empty, even if reminders
									// exist.
									UiUtil.showLongToast("数据列表为空");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Also reached when the response parses to null or carries a code
							// other than 200.
							UiUtil.showLongToast("数据列表为空");
						}

					}
				});

	}

	/**
	 * Parses the JSON array of one hour's videos; a null string gives null, which the caller
	 * skips.
	 */
	private ArrayList<VideoInfo> getFanganVideoList(String json){
		Type listType = new TypeToken<ArrayList<VideoInfo>>() {
		}.getType();
		return new Gson().fromJson(json,
				listType);
	}
	
	/**
	 * 右侧日历按钮点击
	 */
	public void onClickRightButton(View v) {
		// Constructing the popup shows it at once, below the tapped view.
		new PopupWindows(this, v);
	}

	/**
	 * 日历
	 * 
	 */
	public class PopupWindows extends PopupWindow {
		/**
		 * The popup shows itself in the constructor, 40 pixels below the anchor, then wires the
		 * month arrows, the day click and the close button to the KCalendar inside it.
		 */
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext,
					R.layout.popupwindow_calendar, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.calendar_fade_in));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.calendar_push_bottom_in_1));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			// A background drawable is set so that touches outside, enabled next, can close the
			// popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAsDropDown(parent, 0, 40);
			update();

			TextView popupwindow_calendar_month = (TextView) view
					.findViewById(R.id.popupwindow_calendar_month);
			final KCalendar calendar = (KCalendar) view
					.findViewById(R.id.popupwindow_calendar);

			Button popupwindow_calendar_bt_enter = (Button) view
					.findViewById(R.id.popupwindow_calendar_bt_enter);
			popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年"
					+ calendar.getCalendarMonth() + "月");
			// The year is the text before the first dash of date and the month the text between
			// the first and last dash, so the popup reopens on the last picked month with that day
			// highlighted.
			if (date != null) {
				int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
				int month = Integer.parseInt(date.substring(
						date.indexOf("-") + 1, date.lastIndexOf("-")));
				popupwindow_calendar_month.setText(years + "年" + month + "月");
				calendar.showCalendar(years, month);
				calendar.setCalendarDayBgColor(date,
						R.drawable.calendar_date_focused);
			}
			// 设置标记列表
			List<String> list = new ArrayList();
			list.add("2014-04-01");
			list.add("2014-04-02");
			calendar.addMarks(list, 0);

			// 监听所选中的日期
			calendar.setOnCalendarClickListener(new OnCalendarClickListener() {

				@Override
				public void onCalendarClick(int row, int col,
						String dateFormat) {
					// The month is the text between the first and last dash of dateFormat.
					int month = Integer.parseInt(dateFormat.substring(
							dateFormat.indexOf("-") + 1,
							dateFormat.lastIndexOf("-")));

					// A day from a neighbouring month in the grid only turns the page: showing
					// month 3 and clicking month 2 differ by 1, and showing 1 and clicking 12
					// differ by -11 across the year end, so both go back one month.
					if (calendar.getCalendarMonth() - month == 1//点击上月日期，含跨年
							|| calendar.getCalendarMonth() - month == -11) {
						calendar.lastMonth();
						return;
					} else if (month - calendar.getCalendarMonth() == 1 //点击下月日期，含跨年
							|| month - calendar.getCalendarMonth() == -11) {
						calendar.nextMonth();
						return;
					} else {
						// Clearing all colours first keeps only one day highlighted.
						calendar.removeAllBgColor();
						calendar.setCalendarDayBgColor(dateFormat,
								R.drawable.calendar_date_focused);
						date = dateFormat;// 最后返回给全局 date
					}
					// Only a day of the shown month gets here, so date holds it.
					String timespan = StringUtil.getTime(date, "yyyy-MM-dd")+"";

					// This reload is dropped if initData ran less than 3.5 seconds ago, yet the
					// popup still closes.
					initData(timespan);
					
					dismiss();
				}
			});

			// 监听当前月份
			calendar.setOnCalendarDateChangedListener(new OnCalendarDateChangedListener() {
				@Override
				public void onCalendarDateChanged(int year, int month) {
					// Keeps the title in step when the month changes through the arrows or a
					// neighbouring day.
					popupwindow_calendar_month.setText(year + "年" + month + "月");
				}
			});

			// 上月监听按钮
			RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_last_month);
			popupwindow_calendar_last_month
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							calendar.lastMonth();
						}
					});

			// 下月监听按钮
			RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_next_month);
			popupwindow_calendar_next_month
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							calendar.nextMonth();

						}
					});

			// 关闭窗口
			popupwindow_calendar_bt_enter
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});

		}
	}

	/**
	 * Does nothing for a null or empty list, so the previous groups stay shown.
	 */
	private void putInitData(ArrayList<TixingPaixuEntity> sorted_list) {
		if(sorted_list!=null && sorted_list.size()>0){
			// A lookup is started for each video id not yet in the map; the responses arrive later
			// and fill it.
			videoid_2_video_name_map.clear();
			for(int i = 0 ; i < sorted_list.size();i++){
				if(sorted_list.get(i).type.equals("video")){
					final String video_id = sorted_list.get(i).video_id;
					if(!videoid_2_video_name_map.containsKey(video_id)){
					CommonApi.getVideoByVideoId(video_id, new MyHttpResponseHandler(false,
									false, null) {
								@Override
								public void processSucData(String responseString) {
									KangfuVideoEntity kangfuVideoEntity = new Gson()
											.fromJson(responseString,
													KangfuVideoEntity.class);
										videoid_2_video_name_map.put(video_id, kangfuVideoEntity.video.name);
								}
							});
					}
				}
			}
			// Each remind row opens a new group named by its time string and every other row joins
			// the current group: remind 9:00, video, pill, remind 12:00, video gives two groups
			// with two and one children. Rows before the first remind row belong to no group,
			// since one is still null then.
			oneList = new ArrayList<OneStatusEntity>(); 
			List<TixingPaixuEntity> twoList = null;
			String type = "";
			OneStatusEntity one = null ;
			for(int i = 0 ; i<sorted_list.size(); i++){
				type = sorted_list.get(i).type;
				if("remind".equals(type)){
					if(twoList != null && one != null){
						one.setTwoList(twoList);
						oneList.add(one);
					}
					one = new OneStatusEntity();
					twoList = new ArrayList<TixingPaixuEntity>();
					one.setStatusName(sorted_list.get(i).timeStr);
				}else{
					if(twoList == null){
						twoList = new ArrayList<TixingPaixuEntity>();
					}
					twoList.add(sorted_list.get(i));
				}
			}
			
			
			// Closes the last group, which the loop leaves open.
			if(one != null&&oneList!=null)
				{
				one.setTwoList(twoList);
				oneList.add(one);
				}
			
			// A new adapter is made on every rebuild instead of the old one being refreshed.
			statusAdapter = new StatusExpandAdapter(context, oneList);
				
			expandlistView.setAdapter(statusAdapter);
			
			// 去掉默认带的箭头
			expandlistView.setGroupIndicator(null);
			// 遍历所有group,将所有项设置成默认展开
			int groupCount = expandlistView.getCount();
			for (int i = 0; i < groupCount; i++) {
				expandlistView.expandGroup(i);
			}
			
			
		}
	}
	/**
	 * Orders rows by ascending time and never returns 0, so rows with equal times keep no fixed
	 * order; both reminders and pills are sorted with it.
	 */
	class SoryByTime implements Comparator {  
		public int compare(Object obj1, Object obj2) {     
			TixingPaixuEntity t1 = (TixingPaixuEntity) obj1;
			TixingPaixuEntity t2 = (TixingPaixuEntity) obj2;
			return t1.time<t2.time?(-1):1;  
		}  
	} 
}
