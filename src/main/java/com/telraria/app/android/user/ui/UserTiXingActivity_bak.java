/*
 * Shows a day's reminder schedule as an expandable list: each reminder time is a group, and the
 * videos and pills due from that time until the next reminder are its children. initData fetches
 * the timeline and turns timeline videos, reminder times and pill times into entries on one fixed
 * day. It then sorts and interleaves them, and putInitData groups them and binds the adapter.
 * Tapping a group opens a time picker that rewrites that reminder's time, uploads the whole
 * reminder list and reloads, and a calendar popup picks another day to load. The static
 * remind_str_show list links group positions to reminder entries and is shared by the loader and
 * the click handler.
 */
package com.telraria.app.android.user.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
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
import com.telraria.app.android.entity.KangFuFangAnEntity;
import com.telraria.app.android.entity.KangfuVideoEntity;
import com.telraria.app.android.entity.OneStatusEntity;
import com.telraria.app.android.entity.TixingEntity;
import com.telraria.app.android.entity.TixingPaixuEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.api.UserApi;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;
import com.telraria.app.android.views.KCalendar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserTiXingActivity_bak extends BaseActivity {
	/**
	 * Selected calendar day as "yyyy-MM-dd", or null until a day is tapped in the popup; it is
	 * kept on the activity, so a reopened popup shows that month and highlights the day.
	 */
	String date = null;

	private ExpandableListView expandlistView;
	private StatusExpandAdapter statusAdapter;
	private List<OneStatusEntity> oneList;
	/**
	 * Set in initView and used by putInitData when it builds the adapter.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_tixing_layout);
		// initData only starts a request; putInitData later needs context and expandlistView, so
		// initView must have run before the response is handled.
		initData(null);

		initView();
	}

	public void initView() {
		context = this;
		expandlistView = (ExpandableListView) findViewById(R.id.expandlist);

		expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					final int groupPosition, long id) {

				Calendar calendar = Calendar.getInstance();

				TixingPaixuEntity tixingPaixuEntity;

				// Group i matches remind_str_show entry i: the merged list holds the reminders in
				// sorted order and putInitData opens one group per reminder, so group order equals
				// the sorted reminder order.
				tixingPaixuEntity = remind_str_show.get(groupPosition);
				String selectTime = tixingPaixuEntity.timeStr;

				if (selectTime == null) {
					return true;
				}
				final String[] timeArr = selectTime.split(":");

				if (timeArr == null) {
					return true;
				}
				// Only two-part times go on, e.g. "08:30" gives hour 8 and minute 30; a
				// non-numeric part makes parseInt throw.
				if (timeArr.length != 2) {
					return true;
				}

				int hour = Integer.parseInt(timeArr[0]);
				int minute = Integer.parseInt(timeArr[1]);

				TimePickerDialog d = new TimePickerDialog(UserTiXingActivity_bak.this,
						new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {

								// No zero padding: 8:05 becomes "8:5".
								String time = hourOfDay + ":" + minute;
								TixingPaixuEntity tixingPaixuEntity = remind_str_show.get(groupPosition);
								// Writes into the shared list, then uploads every reminder time in
								// current list order, not just the changed one.
								tixingPaixuEntity.timeStr = time;
								ArrayList<String> modify_time_list=new ArrayList<String>();
								for (int i = 0; i < remind_str_show.size(); i++) {
									tixingPaixuEntity = remind_str_show.get(i);
									modify_time_list.add(tixingPaixuEntity.timeStr);
								}
								UserApi.modifyTixingShijian(modify_time_list, new MyHttpResponseHandler(false,false,UserTiXingActivity_bak.this){
									@Override
									public void processSucData(String responseString) {
										BaseEntity baseEntity = new Gson().fromJson(responseString, BaseEntity.class);
										// The reload goes through initData's 3.5 second throttle,
										// so an edit made soon after the last load is saved but
										// the list is not redrawn.
										if (baseEntity.code == 200) {
											//修改成功
											UserTiXingActivity_bak.this.initData(null);
										}
									}
								});
							}
						}, hour, minute, true);
				d.setTitle("修改提醒时间,即将修改的提醒时间为："+selectTime);

				d.show();

				// Returning true marks the click handled, so the tap does not collapse or expand
				// the group.
				return true;
			}
		});
	}

	/**
	 * Time in milliseconds when initData last started a request.
	 */
	private long lastRefresh=0;
	public void initData(String et) {
		// Calls within 3500 ms of the last started request are dropped, including reloads after an
		// edit or a calendar pick; the stamp is set before the request, so a failed request still
		// blocks the next 3.5 s.
		if (System.currentTimeMillis() - lastRefresh < 3500) {
			return;
		}
		lastRefresh = System.currentTimeMillis();

			// et is null for the default view, or the picked day from the calendar popup as a
			// number string.
			UserApi.getTimeLine(et, new MyHttpResponseHandler(true, true,this){
				@Override
				public void processSucData(String responseString) {
					Type mapType = new TypeToken<HashMap<String, ArrayList<KangFuFangAnEntity.VideoInfo>>>() {}.getType();
					
					TixingEntity tixingEntity = new Gson().fromJson(responseString, TixingEntity.class);
					
					if(tixingEntity.code==200){
						try {
							HashMap<String, ArrayList<KangFuFangAnEntity.VideoInfo>> timeline_video =new HashMap<String, ArrayList<KangFuFangAnEntity.VideoInfo>>();
							
							Iterator<Map.Entry<String, String>> iter;
							// Each timeline key is an hour and its value is a JSON array of video
							// entries.
							iter = tixingEntity.timeline.entrySet().iterator();
							
							ArrayList<TixingPaixuEntity> video_keys= new ArrayList<TixingPaixuEntity>();
							ArrayList<TixingPaixuEntity> pill_keys = new ArrayList<TixingPaixuEntity>();
							ArrayList<TixingPaixuEntity> remind_keys = new ArrayList<TixingPaixuEntity>();
							
							ArrayList<TixingPaixuEntity> sorted_keys = new ArrayList<TixingPaixuEntity>();
							
							String prefix = "1990/01/01 ";
							String time_format = "yyyy/MM/dd HH:mm:ss";
							
							while (iter.hasNext()) {
								Map.Entry<String, String> entry = iter.next();
								Object key = entry.getKey();
								String tmpJson = entry.getValue();
								
								ArrayList<KangFuFangAnEntity.VideoInfo> fangan = UserTiXingActivity_bak.this.getFanganVideoList(tmpJson);
								if (fangan!=null) {
									for (int jk=0;jk<fangan.size();jk++) {
										TixingPaixuEntity entity=new TixingPaixuEntity();
										entity.type = "video";
										entity.video_id = fangan.get(jk).videoid;
										// Key "8" gives "1990/01/01 8:00:00"; reminder and pill
										// times use the same prefix with ":00" added to an
										// hour-and-minute value.
										entity.time = StringUtil.getTime(prefix+key+":00:00", time_format);
										entity.value = fangan.get(jk);
										video_keys.add(entity);
									}
								}
								
							}//每个日程视频的时间都变成同一天的时间
							tixingEntity.timeline_video=timeline_video;
						
							// Without reminders there are no groups, so the method returns and
							// both the list on screen and remind_str_show stay as they were.
							if (tixingEntity.remindtime == null ||  tixingEntity.remindtime.size() == 0){
								
								return;
							}
							//转换remindtime 为TixingPaixuEntity 加进去
							for (int k = 0; k < tixingEntity.remindtime.size(); k++) {
								TixingPaixuEntity paixuEntity=new TixingPaixuEntity();
								paixuEntity.type="remind";
								paixuEntity.value=null;
								paixuEntity.timeStr=tixingEntity.remindtime.get(k);
								// Reminder "07:30" becomes "1990/01/01 07:30:00"; timeStr keeps
								// the raw text for the group title and the time picker.
								paixuEntity.time=StringUtil.getTime(prefix+tixingEntity.remindtime.get(k)+":00", time_format);
								
								remind_keys.add(paixuEntity);
							}
							
							//转换pill 为TixingPaixuEntity
							if (tixingEntity.pills != null){
								for (int j = 0; j< tixingEntity.pills.size(); j++){
									// Pills with no times add nothing; a pill with several times
									// yields one entry per time, each pointing at the same pill
									// object.
									if (tixingEntity.pills.get(j).timeList == null || tixingEntity.pills.get(j).timeList.size()<=0) continue;
									for (int x = 0; x < tixingEntity.pills.get(j).timeList.size(); x++) {
										TixingPaixuEntity paixuEntity=new TixingPaixuEntity();
										paixuEntity.type="pill";
										paixuEntity.value=tixingEntity.pills.get(j);
										paixuEntity.time=StringUtil.getTime(prefix + tixingEntity.pills.get(j).timeList.get(x) + ":00", time_format);
										pill_keys.add(paixuEntity);
									}
								}
								
							}
							//合并时间表的和pill的
							sorted_keys.addAll(video_keys);
							sorted_keys.addAll(pill_keys);
							
							
							// Orders entries by ascending time; the merge below relies on
							// sorted_keys being in this order.
							Collections.sort(sorted_keys, new SoryByTime());//合并后整体排序
							Collections.sort(remind_keys, new SoryByTime());//提醒列表排序
							
							// Refilled only here, after sorting, so it stays in the order that
							// putInitData turns into groups.
							UserTiXingActivity_bak.remind_str_show.clear();
							UserTiXingActivity_bak.remind_str_show.addAll(remind_keys);
							
							//合并
							ArrayList<String> All_to_String = new ArrayList<String>();
							// Worked trace: with reminders 08:00, 12:00 and 20:00, a video at
							// 07:00 goes before 12:00, giving [08, 07v, 12, 20]. A pill at 10:00
							// then passes 07v and lands before 12:00, giving [08, 07v, 10p, 12,
							// 20]. Both thus belong to the 08:00 group, and an entry at 21:00 is
							// appended after 20:00.
							for(int kl=0;kl<sorted_keys.size();kl++){
								TixingPaixuEntity entity=sorted_keys.get(kl);
								
								boolean added = false;
								if (remind_keys.size() > 0) {
									// Each video or pill entry goes just before the first
									// reminder, from index 1 on, whose time is later than its
									// own. Index 0 is never an insert point, so the list always
									// starts with a reminder. Entries not earlier than the last
									// reminder go to the end.
									for (int kk=1;kk< remind_keys.size();kk++) {//如果时间排在前面就插入到前面去吧
										if (entity.type.equals("remind") == false){//不是提醒的
											if (entity.time < remind_keys.get(kk).time) {
												remind_keys.add(kk,entity);
												added = true;
												break;
													
											}
										}
								}

									if (added == false){
										remind_keys.add(entity);//加进去
										
									}
								}
								
							}	
								// remind_keys now holds the merged list, starting with a reminder.
								UserTiXingActivity_bak.this.putInitData(remind_keys);
								
					}catch(Exception e) {
							// Any failure while parsing or merging is only printed; the screen
							// keeps its previous list.
							e.printStackTrace();
						}
						
					}else{
						// A non-200 code shows a long toast and leaves the list untouched.
						UiUtil.showLongToast("数据列表为空");
						
					}
					
				}
			});
	}
	
	/**
	 * Parses one timeline value as a list of video entries; a null result is skipped by the
	 * caller.
	 */
	private ArrayList<KangFuFangAnEntity.VideoInfo> getFanganVideoList(String json){
		Type listType = new TypeToken<ArrayList<KangFuFangAnEntity.VideoInfo>>() {}.getType();
		
		return new Gson().fromJson(json, listType);
	}

	/**
	 * Static, so shared across all instances of this activity; filled only by initData after a
	 * successful load.
	 */
	public static ArrayList<TixingPaixuEntity> remind_str_show = new ArrayList<TixingPaixuEntity>();
	/**
	 * Cleared and refilled by putInitData through one request per video entry; responses arrive
	 * after the adapter is set, in any order.
	 */
	public static HashMap<String,String> videoid_2_video_name_map = new HashMap<String,String>();
	
	/**
	 * Orders entries by their parsed time, earliest first.
	 */
	class SoryByTime implements Comparator{   
		  
	    public int compare(Object obj1, Object obj2) {   
	    	TixingPaixuEntity t1 = (TixingPaixuEntity)obj1;//先获取传进来的对象
	    	TixingPaixuEntity t2 = (TixingPaixuEntity)obj2;  
	        if(t1.time<t2.time){//然后对他们两个排序的字段对比   
	            return -1;  //这里是返回正负数来确定排序的顺序
	        }else{   
	                return 1;   
	        }   
	    }   
	}  
	private void putInitData(ArrayList<TixingPaixuEntity> sorted_list){
		
		// An empty list leaves the adapter and the groups as they were.
		if(sorted_list==null||sorted_list.size()<=0){
			return;
		}
		videoid_2_video_name_map.clear();
		for (int i=0;i<sorted_list.size();i++) {
			if (sorted_list.get(i).type.equals("video")) {
				final String video_id = sorted_list.get(i).video_id;
				
				// Duplicate video ids send duplicate requests and write the same key.
				CommonApi.getVideoByVideoId(video_id, new MyHttpResponseHandler(false,false,null){
					@Override
					public void processSucData(String responseString) {
						KangfuVideoEntity kangfuVideoEntity = new Gson().fromJson(responseString,KangfuVideoEntity.class);
						videoid_2_video_name_map.put(video_id,kangfuVideoEntity.video.name);
					}
				});
			}
		}
		
		List<TixingPaixuEntity> twoList = null;
		oneList = new ArrayList<OneStatusEntity>();
		String type;
		OneStatusEntity one = null;
		for (int i = 0; i < sorted_list.size(); i++) {
			type = sorted_list.get(i).type;
			// Each reminder closes the group in progress and opens a new one titled with its
			// timeStr; other entries join the group in progress. The list must start with a
			// reminder, since twoList is null until then; initData's merge keeps one at index 0.
			if ("remind".equals(type)) {
				if (twoList != null && one != null) {
					one.setTwoList(twoList);
					oneList.add(one);
				}

				one = new OneStatusEntity();
				twoList = new ArrayList<TixingPaixuEntity>();
				one.setStatusName(sorted_list.get(i).timeStr);

			} else {
				twoList.add(sorted_list.get(i));

			}

		}
		// Adds the last group, which no later reminder closed.
		if(one!=null&&oneList!=null){
			one.setTwoList(twoList);
			oneList.add(one);
		}
		statusAdapter = new StatusExpandAdapter(context, oneList);
		expandlistView.setAdapter(statusAdapter);
		expandlistView.setGroupIndicator(null);
		// Right after setAdapter no group is expanded, so getCount equals the number of groups,
		// and each group is then expanded.
		int groupCount = expandlistView.getCount();
		for (int i = 0; i < groupCount; i++) {
			expandlistView.expandGroup(i);
		}

	}
	
	public void onClickRightButton(View v) {
		// Opens the calendar popup below v; the popup shows itself in its constructor.
		new PopupWindows(this, v);
	}

	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext,
					R.layout.popupwindow_calendar, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.calendar_fade_in));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.calendar_push_bottom_in_1));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			// An empty background drawable together with outside touch lets a touch outside the
			// window close it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);

			// Placed 40 pixels below the anchor view.
			showAsDropDown(parent, 0, 40);
			update();

			final TextView popupwindow_calendar_month = (TextView) view
					.findViewById(R.id.popupwindow_calendar_month);
			final KCalendar calendar = (KCalendar) view
					.findViewById(R.id.popupwindow_calendar);
			Button popupwindow_calendar_bt_enter = (Button) view
					.findViewById(R.id.popupwindow_calendar_bt_enter);

			popupwindow_calendar_month.setText(calendar.getCalendarYear()
					+ "年" + calendar.getCalendarMonth() + "月");

			if (date != null) {
				// The year is the text before the first "-" and the month the text between the
				// first and last "-".
				int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
				int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));

				popupwindow_calendar_month.setText(years + "年" + month + "月");
				calendar.showCalendar(years, month);
				calendar.setCalendarDayBgColor(date,
						R.drawable.calendar_date_focused);

			}

			List<String> list = new ArrayList<String>();
			list.add("2014-04-01");
			list.add("2014-04-02");
			calendar.addMarks(list, 0);

			calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

				@Override
				public void onCalendarClick(int row, int col, String dateFormat) {

					int month = Integer.parseInt(dateFormat.substring(
							dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));

					// Tapping a day of an adjacent month turns the page instead of choosing it:
					// with month 1 shown and month 12 tapped, 1 - 12 = -11, so lastMonth runs;
					// with 12 shown and 1 tapped, nextMonth runs.
					if (calendar.getCalendarMonth() - month == 1//跨年了
							|| calendar.getCalendarMonth() - month == -11) {
						calendar.lastMonth();
						return;
					} else if (month - calendar.getCalendarMonth() == 1 
							|| month - calendar.getCalendarMonth() == -11) {
						calendar.nextMonth();
						return;
					} else {
						calendar.removeAllBgColor();
						calendar.setCalendarDayBgColor(dateFormat,
								R.drawable.calendar_date_focused);
						date = dateFormat;
					}
					
					// Only a day of the shown month gets here, so date holds it.
					String timespan = "" + StringUtil.getTime(date, "yyyy-MM-dd");
					
					// Loads the timeline for the chosen day, subject to the 3.5 s throttle, then
					// closes the popup.
					initData(timespan);
					PopupWindows.this.dismiss();
				}
			});

			calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

				@Override
				public void onCalendarDateChanged(int year, int month) {
					// Keeps the header in step whenever the shown month changes.
					popupwindow_calendar_month.setText(year + "年" + month + "月");
				}
			});
			RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_last_month);
			popupwindow_calendar_last_month
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							calendar.lastMonth();
						}
					});

			RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_next_month);
			popupwindow_calendar_next_month
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							calendar.nextMonth();

						}
					});

			popupwindow_calendar_bt_enter.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Closes without loading; only a day tap reloads.
							PopupWindows.this.dismiss();
						}
					});

		}
	}
}
