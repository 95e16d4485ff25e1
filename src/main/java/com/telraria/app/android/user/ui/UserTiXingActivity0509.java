/*
 * Shows one day's reminder schedule as an expandable list and lets the user move reminder times.
 * initData fetches the day's timeline, reminder times and pill times, orders them as times on one
 * fixed dummy date, merges them into groups keyed by "HH:mm" strings, and flattens each group into
 * a header entry followed by its video and pill entries. putInitData turns that flat list into
 * adapter groups and expands them all. Clicking a group opens a 24-hour time picker; the chosen
 * time is checked against the neighbouring groups, all group times are sent to the server, and the
 * list is reloaded. A calendar popup loads another day, from today on.
 */
package com.telraria.app.android.user.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.telraria.app.android.views.CustomTimePickerDialog;
import com.telraria.app.android.views.KCalendar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提醒设置
 */
public class UserTiXingActivity0509 extends BaseActivity {
	private TextView tvTimeTitle;
	/**
	 * Assigned in initView and used by putInitData to build the adapter.
	 */
	private Context context;

	private ExpandableListView expandlistView;
	private StatusExpandAdapter statusAdapter;
	/**
	 * Adapter groups built by putInitData, one per "remind" header in the flattened list.
	 */
	private List<OneStatusEntity> oneList;
	/**
	 * Group headers in display order, rebuilt by each initData response, so the index here equals
	 * the group position in the list. The click handler reads and edits times through this list.
	 * Being static, it is shared by every instance of the activity.
	 */
	public static ArrayList<TixingPaixuEntity> remind_str_show = new ArrayList<TixingPaixuEntity>();	
	private TixingPaixuEntity addedTixingEntity;
	/**
	 * Cache of video id to video name, filled by the lookups putInitData starts. Being static, it
	 * survives across instances, so an id fetched once is not requested again.
	 */
	public static HashMap<String, String> videoid_2_video_name_map = new HashMap<String, String>();
	/**
	 * Video id to the video's timeSec string, filled by the same lookup as the name map.
	 */
	public static HashMap<String, String> videoid_2_video_time_span = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_tixing_layout);
		// initData runs before initView. Its response handler null-checks tvTimeTitle and, through
		// putInitData, uses context and expandlistView, which initView assigns.
		initData(null);
		initView();
	}

	public void initView() {
		context = this;
		tvTimeTitle = (TextView) findViewById(R.id.tvTitle);
		expandlistView = (ExpandableListView) findViewById(R.id.expandlist);
		 // A group click edits that group's reminder time. The group position indexes
		 // remind_str_show directly.
		 expandlistView.setOnGroupClickListener(new
		 ExpandableListView.OnGroupClickListener() {
		
		
		 @Override
		 public boolean onGroupClick(ExpandableListView parent,
				 View v, final int groupPosition, long id) {
		 /*设置提醒时间段*/
		 boolean flag = true;
		 Calendar calendar = Calendar.getInstance();
		 // With no headers loaded, the click is not consumed, and the list performs its default
		 // expand or collapse.
		 if (remind_str_show.size()==0 ) {
		        	flag =false;			        	 			        	
		        }else{
		        	// Header times are "HH:mm" strings and may carry a trailing space (see
		        	// initData), so they are trimmed before splitting.
		        	String selectTime = remind_str_show.get(groupPosition).timeStr;
		        	if (selectTime!=null) {
		        		selectTime=selectTime.trim();
		        		String[] timeArr = selectTime.split(":"); 
		        		if (timeArr!=null) {
		        			 int hour = Integer.parseInt(timeArr[0]); 
					         int minute = Integer.parseInt(timeArr[1]); 
					         // The picker opens on the group's current hour and minute in 24-hour
					         // mode. All checks happen in onTimeSet.
					         CustomTimePickerDialog dialog = new CustomTimePickerDialog( 
					                   UserTiXingActivity0509.this, new TimePickerDialog.OnTimeSetListener() { 
					                        									
					                         @Override 
					                         public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) { 
					                        	// When modify_fist_time is false, group 0 is the
					                        	// synthetic group built from pills taken before the
					                        	// first reminder, so its time cannot be edited.
					                        	if (!modify_fist_time) {
					                        		if (groupPosition==0) {
					                        			UiUtil.showShortToast("该时间不允许修改");
					                        			return;
												}
												} 					                        	
												// The picked values are zero-padded to two digits,
												// for example hour 7 and minute 5 become "07" and
												// "05".
												String time_formate_hour = hourOfDay+"";
												String time_formate_minute = minute+"";
												if (time_formate_hour.length()==1) {
													time_formate_hour = "0"+hourOfDay;
												}else {
													time_formate_hour=hourOfDay+"";
												}
												if (time_formate_minute.length()==1) {
													time_formate_minute = "0"+minute;
												}else {
													time_formate_minute=minute+"";
												}
												
												// These are the indices of the previous and next
												// groups, clamped to the list. For group 0,
												// index_top is 0. For the last group, index_bottom
												// is the group itself.
												int index_top = groupPosition-1>0?groupPosition-1:0;
												int index_bottom = groupPosition+1<remind_str_show.size()?groupPosition+1:remind_str_show.size()-1;
												String time = time_formate_hour+":"+time_formate_minute+":00";
												// Times are compared as millisecond values of
												// "HH:mm:ss" on the fixed prefix date, so only the
												// time of day matters.
												long t = StringUtil.getTime(prefix+time, time_format);
												if (index_bottom<=remind_str_show.size()) {
													long tt1=0;
													long tt2=0;
													
													long show_time = StringUtil.getTime(prefix+remind_str_show.get(index_bottom).timeStr+":00", time_format);
													// The first group only has to stay strictly before
													// the second one, when a second one exists.
													if (groupPosition == 0) {
														if(groupPosition+1 < remind_str_show.size()){
															if (t>=show_time) {
																UiUtil.showShortToast("时间不能大于下一个时间段");
																return;
															}
														}
													}else{
														// tt1 is the previous group's time and tt2 the next
														// group's time. With groups 08:00, 12:00 and 18:00,
														// moving 12:00 to 10:30 passes, and moving it to
														// 19:00 is rejected.
														tt1 = StringUtil.getTime(prefix+remind_str_show.get(index_top).timeStr+":00", time_format);
														tt2 = StringUtil.getTime(prefix+remind_str_show.get(index_bottom).timeStr+":00", time_format);
														 
														// The edit is accepted when it falls strictly
														// between the previous and next group times. The
														// first reminder after a synthetic pill group may
														// also move before that group.
														if (!modify_fist_time && groupPosition==1 && t<=tt1 || t>tt1 && t<tt2) {
														}else if (groupPosition == remind_str_show.size()-1){
															 // For the last group, tt2 is its own old time, so it
															 // only has to stay after the previous group. Moving
															 // 18:00 to 20:00 after 12:00 passes.
															 if ( t>tt1) {
																
															}else{
																UiUtil.showShortToast("时间不能大于下一个时间段，不能小于上一个时间段");
																return;
															}
														} else {
															UiUtil.showShortToast("时间不能大于下一个时间段，不能小于上一个时间段");
															return;
														}
														if (index_bottom == remind_str_show.size()) {
															long tt3 = StringUtil.getTime(prefix+remind_str_show.get(groupPosition).timeStr+":00", time_format);
															if (t<tt3) {
																UiUtil.showShortToast("时间不能小于上一个时间段哦");
																return;
															}
														}
													}
												}else {
													if (index_bottom != remind_str_show.size()) {
														return;
													}
													if (groupPosition-1>=0) {
														long last = StringUtil.getTime(prefix+remind_str_show.get(groupPosition-1).timeStr+":00", time_format);
														if (t<=last) {
															UiUtil.showShortToast("时间不能小于上一个时间段");
															return;
														}	
													}
												}
												// The edited time is written into the header before
												// the request, and the reload on success rebuilds
												// the list from the server.
												remind_str_show.get(groupPosition).timeStr = time_formate_hour+":"+time_formate_minute;
												// The server receives every group time in display
												// order. The synthetic pill group at index 0 is left
												// out when modify_fist_time is false.
												final ArrayList<String> modify_time_list = new ArrayList<String>();
												for (int j=0;j<remind_str_show.size();j++) {
													if (modify_fist_time || j!=0) {
														modify_time_list.add(remind_str_show.get(j).timeStr);
													}
												}
												// After a success code of 200, initData(null)
												// refetches the data. Any other code leaves the
												// locally edited time in place.
												UserApi.modifyTixingShijian(modify_time_list, new MyHttpResponseHandler(false, false, UserTiXingActivity0509.this) {

													@Override
													public void processSucData(String responseString) {
														BaseEntity baseEntity =	new Gson().fromJson(responseString, BaseEntity.class);
														if (baseEntity.code==200) {																
															initData(null);																
														}															
													}
												});								 
												}  
					                         },				                        
					                         hour, minute, true //是否是24小时制 
					         		); 							
					         // The title shows the time being replaced, and the new value arrives
					         // in onTimeSet.
					         dialog.setTitle("修改提醒时间,即将修改的提醒时间为："+selectTime);
					         dialog.show(); 
							
						}
					}		                
		        }
		            // Returning true consumes the click, so the group does not collapse. Groups
		            // stay expanded as putInitData left them.
		            return flag;
		         }
		 });
		 
	}

	/**
	 * The day last picked in the calendar popup, as "yyyy-MM-dd". It is used to reopen the
	 * calendar on that month.
	 */
	String date=null;
	/**
	 * et is a millisecond timestamp string of the day to load, or null for the current time. The
	 * success handler rebuilds remind_str_show and hands a flattened, time-ordered entry list to
	 * putInitData.
	 */
	public void initData(String et) {
		// The header list is emptied before the throttle check, so it is also empty when the call
		// is skipped.
		remind_str_show.clear();
		// Calls within 3500 ms of the previous request are dropped.
		if (System.currentTimeMillis()-lastRefresh<3500) {
			return;
		}
		long dayTimespan = 0;
		 if(et == null){
			 dayTimespan = System.currentTimeMillis();
		 }
		 else {
			 dayTimespan = Long.parseLong(et);
		}
		 // The title date is computed now, from the requested day, and applied only when the
		 // response succeeds.
		 final String tvTitle = StringUtil.getStrTime(""+dayTimespan, "yyyy-MM-dd"); 
		 Log.i("UserTiXingActivity0509", et+"");
		
		 // This is reset before every load. The response sets it to false again if it creates a
		 // synthetic first group from early pills.
		 modify_fist_time=true;
		 lastRefresh = System.currentTimeMillis();
		 UserApi.getTimeLine(et, new MyHttpResponseHandler(true, true, UserTiXingActivity0509.this) {
						
			@Override
			public void processSucData(String responseString) {
				final TixingEntity tixingEntity = new Gson()
						.fromJson(responseString, TixingEntity.class);
				if (tixingEntity.code == 200) {
					if (tvTimeTitle != null) {
						tvTimeTitle.setText(tvTitle+"");
					}
					try {
						if (tixingEntity != null) {
							// Each timeline key is an hour (parsed with ":00:00" appended), and
							// each value is a JSON array of video info for that hour.
							HashMap<String, String> timelineMap = tixingEntity.timeline;
							List arrayList = new ArrayList(timelineMap
									.entrySet());
							
							 // Entries are sorted by hour so that index i of the timeline pairs
							 // with the i-th reminder time below.
							 Collections.sort(arrayList, new Comparator() {  
			            		  
			                   public int compare(Object o1, Object o2) {  
			                         Map.Entry obj1 = (Map.Entry) o1;  
			                         Map.Entry obj2 = (Map.Entry) o2;  			                                 
			            	  		 long t1 = StringUtil.getTime(prefix+obj1.getKey()+time_hour, time_format);
			            	  		 long t2 = StringUtil.getTime(prefix+obj2.getKey()+time_hour, time_format);
			            	  		 return t1 > t2 ? 1 : -1;			            	  		  
			                   }  
			          	  });							 
							 ArrayList<TixingPaixuEntity> pill_keys = new ArrayList<TixingPaixuEntity>();							 
							 ArrayList<TixingPaixuEntity> remind_keys = new ArrayList<TixingPaixuEntity>(); 
							 //提醒时间字符串转为时间戳
							 for(int k=0;k<tixingEntity.remindtime.size();k++)
							 {
								 TixingPaixuEntity paixuEntity = new TixingPaixuEntity();
								 paixuEntity.type="remind";
								 paixuEntity.value = null;
								 paixuEntity.timeStr = tixingEntity.remindtime.get(k); 
								 // A three-character reminder time gets a leading zero, for
								 // example "8:00" becomes "08:00", to match the "HH:mm" keys.
								 if (paixuEntity.timeStr.length()==3) {
									 paixuEntity.timeStr= "0"+paixuEntity.timeStr;
								}
								 paixuEntity.time = StringUtil.getTime(prefix+paixuEntity.timeStr+time_format_min, time_format);
								 remind_keys.add(paixuEntity); 
							 }
							 // Reminder times are sorted ascending. remind_keys.get(0) is then the
							 // earliest reminder, which the pill placement relies on.
							 Collections.sort(remind_keys, new SoryByTime());							 
							 
							 //pill时间列表内所有时间进行分别保存（不同时间相同药品情况），
						 	 if(tixingEntity.pills != null)
							 for(int j=0;j<tixingEntity.pills.size();j++){
								   // A pill with several times becomes one entry per time, each
								   // pointing to the same pill object.
								   if (tixingEntity.pills.get(j).timeList!=null) {
									   if (tixingEntity.pills.get(j).timeList.size()>0) {									
										 for (int x=0;x<tixingEntity.pills.get(j).timeList.size();x++) {
											TixingPaixuEntity paixuEntity = new TixingPaixuEntity();
											paixuEntity.type="pill";
											paixuEntity.timeStr = tixingEntity.pills.get(j).timeList.get(x);
											paixuEntity.value = tixingEntity.pills.get(j); 
											paixuEntity.time = StringUtil.getTime(prefix+tixingEntity.pills.get(j).timeList.get(x)+time_format_min, time_format);											
											pill_keys.add(paixuEntity); 
										}														 
									}
								}
							 }														 
							 
							 // Set when the earliest pill falls exactly on the first reminder. The
							 // early-pill group then uses a key with a trailing space so it does
							 // not replace that reminder's own group.
							 boolean yaoEqualRemind = false;
							 Collections.sort(pill_keys, new SoryByTime());
							 
							 
							 
							 // Group key ("HH:mm", possibly with a trailing space) mapped to that
							 // group's entries, without a header. Grouping per key is what
							 // produces one list group per time.
							 HashMap<String , ArrayList<TixingPaixuEntity>> maplist = new HashMap<String, ArrayList<TixingPaixuEntity>>(); 
							 
							 // Without any timeline entries, pills are grouped by their own time
							 // string; pills at the same time share one group.
							 if (arrayList==null||arrayList.size()==0) {
								// Pills are grouped by equal time, and the removed flag keeps a
								// pill from being placed twice. Pills at 08:00, 08:00 and 12:00
								// give groups "08:00" with two pills and "12:00" with one.
								for(int x = 0;x<pill_keys.size();x++ ){
									if (pill_keys.get(x).removed) {
										continue;
									}
									ArrayList<TixingPaixuEntity> list = new ArrayList<TixingPaixuEntity>();
									list.add(pill_keys.get(x));
									pill_keys.get(x).removed = true;
									for(int jj=0;jj<pill_keys.size();jj++){
										if (pill_keys.get(jj).removed==false && pill_keys.get(jj).time==pill_keys.get(x).time) {
											list.add(pill_keys.get(jj));
											pill_keys.get(jj).removed = true;
										}
									}																								 
									maplist.put(pill_keys.get(x).timeStr, list);	
								 }							 
							 }else{	
								// The earliest pill decides whether an extra first group is
								// needed. Then each timeline hour is paired with a real reminder
								// and takes the pills that fall in that reminder's window.
								if (pill_keys!=null && pill_keys.size()>0) {
									//最小时间
									Map.Entry<String, String> firstEntry = (Map.Entry<String, String>) arrayList.get(0);		 
									final Object key = firstEntry.getKey();
									final Object val = firstEntry.getValue();
									// tempkey is the time of the earliest reminder.
									long tempkey = StringUtil.getTime(prefix+remind_keys.get(0).timeStr+time_format_min, time_format);  
									
									// When a pill comes before every reminder, a synthetic
									// reminder at that pill's time is added to remind_keys.
									// modify_fist_time becomes false, so later indexing into
									// remind_keys skips position 0.
									if (pill_keys.get(0).time < tempkey) {
										TixingPaixuEntity entity = new TixingPaixuEntity();
										entity.type = "remind"; 
										entity.video_id = "0";
										entity.time= pill_keys.get(0).time;
										entity.value =null;
										entity.timeStr = pill_keys.get(0).timeStr;
										ArrayList<TixingPaixuEntity> l = new ArrayList<TixingPaixuEntity>();
										l.add(entity);
										if (pill_keys.get(0).timeStr.length()==1) {
											pill_keys.get(0).timeStr="0"+pill_keys.get(0).timeStr;
										}
										maplist.put(pill_keys.get(0).timeStr, l);
										remind_keys.add(entity);
										modify_fist_time=false;
									}else if (pill_keys.get(0).time  == tempkey) {
										// A pill exactly at the first reminder is handled like the
										// earlier case, but yaoEqualRemind makes its group key
										// differ by a trailing space.
										yaoEqualRemind=true;
										TixingPaixuEntity entity = new TixingPaixuEntity();
										entity.type = "remind";
										entity.video_id = "0";
										entity.time= pill_keys.get(0).time;
										entity.value =null;
										entity.timeStr =pill_keys.get(0).timeStr;
										ArrayList<TixingPaixuEntity> l = new ArrayList<TixingPaixuEntity>();
										l.add(entity);
										if (pill_keys.get(0).timeStr.length()==1) {
											pill_keys.get(0).timeStr="0"+pill_keys.get(0).timeStr;
										}
										maplist.put(pill_keys.get(0).timeStr+" ", l);
										remind_keys.add(entity);
										modify_fist_time=false; 
									}
									
									// This collects every pill at or before the first real
									// reminder. remind_keys.get(0) is still that reminder here,
									// because the synthetic entry was appended and the list is
									// only re-sorted afterwards.
									ArrayList<TixingPaixuEntity> list_pill = new ArrayList<TixingPaixuEntity>();
									for(int yu = 0;yu<pill_keys.size();yu++){
										if(pill_keys.get(yu).time <= remind_keys.get(0).time){
											TixingPaixuEntity entity = new TixingPaixuEntity();
											entity.type = "pill";
											entity.video_id = "0";
											// Each collected pill copies the earliest pill's time
											// and timeStr, so all of them show under the early
											// group. For example, pills at 07:00 and 08:00 with a
											// first reminder at 08:00 both land in group "07:00".
											entity.time= pill_keys.get(0).time;
											entity.value =pill_keys.get(yu).value;
											entity.timeStr = pill_keys.get(0).timeStr;
											if (entity.timeStr.length()==1) {
												entity.timeStr = "0"+entity.timeStr;
			                                }
											list_pill.add(entity);
											pill_keys.get(yu).removed = true;
			                            }
			                    	}
									// The re-sort moves a synthetic reminder that is earlier than
									// the rest to index 0, which the index+1 lookups below depend
									// on.
									Collections.sort(remind_keys, new SoryByTime());
									// The collected pills replace the synthetic entry's one-item
									// list under the same key.
									if (list_pill.size()>0) {						
										if(yaoEqualRemind){
											maplist.put(pill_keys.get(0).timeStr+" ", list_pill);
										}else {
											maplist.put(pill_keys.get(0).timeStr, list_pill);
					                    }
										 
			                        }						
									
									// Trace for reminders 07:00 (synthetic), 08:00 and 12:00,
									// hours "8" and "12", and a pill at 13:00. Index 0 uses 08:00,
									// and 13:00 is not before the next reminder 12:00, so it is
									// skipped. Index 1 is the last index, so the pill goes to
									// group "12:00".
									for (int index = 0;index<arrayList.size();index++) {
											Map.Entry<String, String> entry = (Map.Entry<String, String>) arrayList.get(index);		 
											final Object key1 = entry.getKey();
											final Object val1 = entry.getValue();								 
											long tempkey1 = StringUtil.getTime(prefix+key1+time_hour, time_format);  
											String tmpJson = (String) val1;
											long remind_time;
											// Pairs timeline index i with real reminder i, which
											// is shifted by one when index 0 holds the synthetic
											// group.
											if (modify_fist_time) {
												remind_time= StringUtil.getTime(prefix+remind_keys.get(index).timeStr+time_format_min, time_format);  
											}else{
												remind_time = StringUtil.getTime(prefix+remind_keys.get(index+1).timeStr+time_format_min, time_format);  
											}												
											if (tmpJson != null) {
												ArrayList<KangFuFangAnEntity.VideoInfo> fangan = getFanganVideoList(tmpJson);
												ArrayList<TixingPaixuEntity> video_list = new ArrayList<TixingPaixuEntity>();
												if (fangan != null) {							
													for (int jk = 0; jk < fangan.size(); jk++) {
														TixingPaixuEntity entity = new TixingPaixuEntity();
														entity.type = "video";
														entity.video_id = fangan.get(jk).videoid;
														entity.time = tempkey1;
														entity.value = fangan.get(jk); 
														entity.timeStr = key1+""; 
														if (entity.timeStr.length()==1) {
															entity.timeStr = "0"+entity.timeStr;
														}
														video_list.add(entity);
													}
													for (int yu = 0;yu<pill_keys.size();yu++) {
														// A pill joins this group when it is not yet placed
														// and falls in the window from this group's reminder
														// up to the next reminder. The last group's window
														// has no end.
														if (!pill_keys.get(yu).removed && pill_keys.get(yu).time  >= remind_time) {
															// The last timeline entry takes every later pill in
															// the else branch below.
															if (index+1 < arrayList.size()) {
																// tempkey2 is the next real reminder after the
																// paired one. When there is none, it falls back to
																// the paired reminder itself or to the last
																// reminder.
																long tempkey2;
																if (modify_fist_time) {
																	if (index+1 <= remind_keys.size()-1) {
																		tempkey2 = StringUtil.getTime(prefix+remind_keys.get(index+1).timeStr+time_format_min, time_format);  
																	}else{
																		tempkey2 = StringUtil.getTime(prefix+remind_keys.get(index).timeStr+time_format_min, time_format);  
																	}
																}else{
																	if (index+2 <= remind_keys.size()-1) {
																		tempkey2 = StringUtil.getTime(prefix+remind_keys.get(index+2).timeStr+time_format_min, time_format);  
																	}else {
																		tempkey2 = StringUtil.getTime(prefix+remind_keys.get(remind_keys.size()-1).timeStr+time_format_min, time_format);
																	}
																}												
																if (pill_keys.get(yu).time < tempkey2  ) {
																	TixingPaixuEntity entity = new TixingPaixuEntity();
																	entity.type = "pill";
																	entity.video_id = null;
																	entity.time = tempkey1;
																	entity.value = pill_keys.get(yu).value;
																	entity.timeStr = key1+"";
																	video_list.add(entity);
																	pill_keys.get(yu).removed = true;
																}
															}
														    //最大时间点
															else if (index+1 >= arrayList.size()) {
																// Pills placed in the last group keep this group's
																// key as their timeStr, like the other grouped
																// pills.
																TixingPaixuEntity entity = new TixingPaixuEntity();
																entity.type = "pill";
																entity.video_id = null;
																entity.time = tempkey;
																entity.value = pill_keys.get(yu).value;
																entity.timeStr = key1+"";
																video_list.add(entity);
																pill_keys.get(yu).removed = true;
															}				
														}
													}														
												}
												Log.i("UserTiXingActivity0509", remind_keys.get(index).timeStr+"");
												// The group is keyed by the paired reminder's time
												// string, not by the timeline hour, so an edited
												// reminder time shows as the group name.
												if (modify_fist_time){								
													maplist.put(remind_keys.get(index).timeStr, video_list);
												}else{
													maplist.put(remind_keys.get(index+1).timeStr, video_list);
												}				
											}						
												
										}
									
								}else{				
									// With no pills, timeline entry i simply takes reminder i's
									// time as its key and holds only videos.
									for (int index = 0;index<arrayList.size();index++) {
										Map.Entry<String, String> entry = (Map.Entry<String, String>) arrayList.get(index);		 
										final Object key1 = entry.getKey();
										final Object val1 = entry.getValue();								 
										long tempkey1 = StringUtil.getTime(prefix+key1+time_hour, time_format);  
										String tmpJson = (String) val1;											
										ArrayList<KangFuFangAnEntity.VideoInfo> fangan = getFanganVideoList(tmpJson);
										ArrayList<TixingPaixuEntity> video_list = new ArrayList<TixingPaixuEntity>();
										if (fangan != null) {							
											for (int jk = 0; jk < fangan.size(); jk++) {
												TixingPaixuEntity entity = new TixingPaixuEntity();
												entity.type = "video";
												entity.video_id = fangan.get(jk).videoid;
												entity.time = tempkey1;
												entity.value = fangan.get(jk); 
												entity.timeStr = key1+""; 
												video_list.add(entity);
											}	
										}
										// This assumes remind_keys has at least as many entries as
										// the timeline. An index error here lands in the catch
										// below, and no list is rebuilt.
										maplist.put(remind_keys.get(index).timeStr, video_list);
									}	
									
								}
						 }
							
							
							// Cleared again in case a previous response filled it since the
							// request started.
							remind_str_show.clear();
							ArrayList<TixingPaixuEntity> paixulists = new ArrayList<TixingPaixuEntity>();
							List arrayLists = new ArrayList(maplist.entrySet());
							// Group keys are ordered by parsing them as "HH:mm" on the prefix
							// date, which puts a synthetic early group first.
							Collections.sort(arrayLists, new Comparator() {  
								  
				                   public int compare(Object o1, Object o2) {  
				                         Map.Entry obj1 = (Map.Entry) o1;  
				                         Map.Entry obj2 = (Map.Entry) o2; 
				                         Log.i("UserTiXingActivity0509", obj1.getKey().toString());
				                         Log.i("UserTiXingActivity0509", obj2.getKey().toString());
				                         long t1 = StringUtil.getTime(prefix + obj1.getKey() + time_format_min,time_format);
				                         long t2 = StringUtil.getTime(prefix + obj2.getKey() + time_format_min,time_format);
				                         return t1 > t2 ? 1 : -1; 
				                   }  
				          });			
							// Each group is emitted as a "remind" header followed by its entries.
							// The header is also recorded in remind_str_show, so both lists stay
							// in the same group order.
							for (int index = 0; index < arrayLists.size(); index++) {  
			                    Map.Entry entry = (Map.Entry) arrayLists.get(index);  
			                    Object key = entry.getKey();  
			                    Object value = entry.getValue();																
								TixingPaixuEntity header = new TixingPaixuEntity();																
								header.type = "remind";
								header.timeStr = key+"";
								if (value != null) {							
									ArrayList<TixingPaixuEntity> list = (ArrayList<TixingPaixuEntity>) value;
									if (list.size()>0) {
										list.add(0, header);
									}else{
										list.add(header);
									}
									// A group's position in remind_str_show matches its position
									// as a list group, because putInitData starts a group at each
									// "remind" header.
									remind_str_show.add(header);
									paixulists.addAll(list);									
			                    }
			                }		 
							
							// The flat list is now ordered by group time, and each group starts
							// with its header.
							putInitData(paixulists);
						}else {
							UiUtil.showLongToast("数据列表为空");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}				
							
				}
			}
		});
		
	}				 
		 
	/**
	 * Parses a JSON array of video info using a Gson TypeToken to keep the element type. It
	 * returns whatever Gson returns for the given text.
	 */
	private ArrayList<KangFuFangAnEntity.VideoInfo> getFanganVideoList(String json) {
        Type listType = new TypeToken<ArrayList<KangFuFangAnEntity.VideoInfo>>() {
        }.getType();
        return new Gson().fromJson(json, listType);
       
    }
 
	/**
	 * Opens the calendar popup anchored below v.
	 */
	public void onClickRightButton(View v) {
		new PopupWindows(this, v);
	}
  
    	
	/**
	 * Calendar popup for picking the day to load. It remembers the picked day in the outer date
	 * field and calls initData for days from today on.
	 */
	public  class PopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.popupwindow_calendar, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.calendar_fade_in));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.calendar_push_bottom_in_1));
			
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable together with outside touch lets a tap outside the popup close
			// it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shown below the anchor, 40 pixels down.
			showAsDropDown(parent, 0, 40);
			update();
			
			final TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
			final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
			Button popupwindow_calendar_bt_enter = (Button) view.findViewById(R.id.popupwindow_calendar_bt_enter);
			popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
			// date is "yyyy-MM-dd", so the year is read before the first dash and the month
			// between the dashes.
			if (date != null) {
				int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
				int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
				popupwindow_calendar_month.setText(years + "年" + month + "月");
				calendar.showCalendar(years, month);
				calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
			}

			List<String> list = new ArrayList<String>();
			list.add("2014-04-01");
			list.add("2014-04-02");
			// Marks a fixed list of days on the calendar.
			calendar.addMarks(list, 0);

			calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
				public void onCalendarClick(int row, int col, String dateFormat) {
					// The month is read from the clicked "yyyy-MM-dd" string, between its two
					// dashes.
					int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
					// A click on a day of an adjacent month flips the calendar. The -11 and 11
					// differences cover the December–January wrap, for example showing month 1 and
					// clicking month 12 gives 1-12 = -11, so the calendar goes back one month.
					if (calendar.getCalendarMonth() - month == 1 || calendar.getCalendarMonth() - month == -11) {
						calendar.lastMonth();
					} else if (month - calendar.getCalendarMonth() == 1 || month - calendar.getCalendarMonth() == -11) {
						calendar.nextMonth();
					} else {
						calendar.removeAllBgColor();
						calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
						date = dateFormat;
					}
					Log.i("UserTiXingActivity0509", ""+dateFormat);
					long timespan=0;
					// This is midnight of the clicked day, compared with midnight of today.
					timespan=StringUtil.getTime(dateFormat, "yyyy-MM-dd");	
					
					// Only days from today on are loaded.
					if (timespan>=StringUtil.getTime(StringUtil.getStrTime(System.currentTimeMillis()+"", "yyyy-MM-dd"), "yyyy-MM-dd")) {
						// initData expects the day as a millisecond string, which it parses back
						// with Long.parseLong.
						initData(timespan+"");
					}
					
					// The popup closes after any day click, including one that only flipped the
					// month.
					dismiss();
				}
			});

			calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
				public void onCalendarDateChanged(int year, int month) {
					popupwindow_calendar_month.setText(year + "年" + month + "月");
				}
			});

			RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_last_month);
			popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					calendar.lastMonth();
				}
			});

			RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_next_month);
			popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					calendar.nextMonth();
				}
			});

			popupwindow_calendar_bt_enter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	/**
	 * 时间排序
	 *
	 */
	class SoryByTime implements Comparator {
		/**
		 * Orders entries by ascending time and never returns 0, so entries with equal times
		 * compare as greater.
		 */
		@Override
		public int compare(Object arg0, Object arg1) {
			TixingPaixuEntity t1 = (TixingPaixuEntity) arg0;
			TixingPaixuEntity t2 = (TixingPaixuEntity) arg1;			
			return t1.time <t2.time ? -1 : 1;
		}
	
	}	
	
	/**
	 * Fixed date put in front of "HH:mm" strings, so they parse into comparable millisecond values
	 * with time_format.
	 */
	final String prefix = "1990/01/01 ";
	final String time_format = "yyyy/MM/dd HH:mm:ss";
	/**
	 * Appended to an "HH:mm" string to fill the seconds for time_format.
	 */
	final String time_format_min = ":00";	
	/**
	 * Appended to a bare hour key to form "HH:00:00".
	 */
	final String time_hour = ":00:00";
	/**
	 * True when group 0 is a real reminder. False when initData built a synthetic first group from
	 * pills taken before the first reminder. It shifts remind_keys indexing by one and blocks
	 * editing group 0.
	 */
	private boolean modify_fist_time =true;
	
	@Override
	protected void onResume() {
		super.onResume();
		// From here on, titles set by load responses go to the tvHeader view instead of the
		// tvTitle view looked up in initView.
		tvTimeTitle = (TextView) findViewById(R.id.tvHeader);
	}

	/**
	 * Time of the last initData request in milliseconds, used for the 3500 ms throttle.
	 */
	private long lastRefresh=0;
	/**
	 * Starts name lookups for uncached videos, then splits the flat list into adapter groups at
	 * each "remind" header, installs a new adapter and expands every group.
	 */
	private void putInitData(ArrayList<TixingPaixuEntity> sorted_list) {
		Log.i("UserTiXingActivity0509", sorted_list.toString());
		if (sorted_list != null)
			{
				for (int index = 0; index < sorted_list.size(); index++) {
					
					if (sorted_list.get(index).type.equals("video")) {
						final String video_id = sorted_list.get(index).video_id;										
						// The cache is filled only when a lookup answers, so the same id seen
						// again in this loop starts another request.
						if (!videoid_2_video_name_map.containsKey(video_id)) {							
							CommonApi.getVideoByVideoId(video_id, new MyHttpResponseHandler(false, false, null) {
								
								@Override
								public void processSucData(String responseString) {
									KangfuVideoEntity kangfuVideoEntity = new Gson().fromJson(responseString,
											KangfuVideoEntity.class);
									videoid_2_video_name_map.put(video_id, kangfuVideoEntity.video.name);
									videoid_2_video_time_span.put(video_id, kangfuVideoEntity.video.timeSec);
									// Rows already shown are refreshed once the name and duration
									// arrive.
									statusAdapter.notifyDataSetChanged();																				
								}
							}); 							
						}
					}
				}			
				// Each "remind" entry closes the previous group and starts a new one named by its
				// time. Every other entry joins the current group.
				oneList = new ArrayList<OneStatusEntity>();
				List<TixingPaixuEntity> twoList = null;
				OneStatusEntity one = null;
				for (int index = 0; index < sorted_list.size(); index++) {
					String type = sorted_list.get(index).type;
					if ("remind".equals(type)) {
						// The first header has no previous group, so nothing is added for it.
						if (twoList != null && one != null) {
							one.setTwoList(twoList);
							oneList.add(one);
						}
						one = new OneStatusEntity();
						twoList = new ArrayList<TixingPaixuEntity>();
						one.setStatusName(sorted_list.get(index).timeStr);
					} else {
						if (twoList == null) {
							twoList = new ArrayList<TixingPaixuEntity>();
						}
						twoList.add(sorted_list.get(index));
					}
				}
				// The last group is closed after the loop, since no later header does it.
				if (one != null && oneList != null) {
					one.setTwoList(twoList);
					oneList.add(one);
				}
				statusAdapter = new StatusExpandAdapter(context, oneList);
				expandlistView.setAdapter(statusAdapter);
				expandlistView.setGroupIndicator(null);	
				statusAdapter.notifyDataSetChanged();
				// Every group is expanded, and the click handler keeps them open by consuming
				// group clicks.
				int groupCount = expandlistView.getCount();
				for (int i = 0; i < groupCount; i++) {
					expandlistView.expandGroup(i);
				}
			}
	
	}

}
