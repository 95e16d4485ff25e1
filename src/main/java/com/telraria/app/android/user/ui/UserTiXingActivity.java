/*
 * Builds and edits one day's reminder timeline as an expandable list. initData asks
 * UserApi.getTimeLine for the day and gets reminder times, medication entries with their times,
 * and a timeline of hour keys holding video-plan JSON. It merges these into groups, each headed by
 * a "remind" entry, and flattens them in display order. putInitData then turns the flat list into
 * OneStatusEntity groups for StatusExpandAdapter. Tapping a group opens a time picker, checks the
 * new time against its neighbours and sends every reminder time to UserApi.modifyTixingShijian.
 * The calendar popup reloads a chosen day. The static remind_str_show list links the built headers
 * to the click handler by group position.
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
 * 
 * @title: 我的--》提醒页面
 * 
 */
public class UserTiXingActivity extends BaseActivity{
	
	private ExpandableListView expandlistView;
	private Context context;
	private List<OneStatusEntity> oneList;
	private StatusExpandAdapter statusAdapter;
	private TextView tvTimeTitle;
	/**
	 * Last day picked in the calendar popup, as "yyyy-MM-dd". The popup uses it to reopen on that
	 * month with the day highlighted.
	 */
	String date=null;
	
	private TixingPaixuEntity addedTixingEntity;
	/**
	 * Group headers in display order, rebuilt on every successful load. The group-click listener
	 * reads them by group position.
	 */
	public static ArrayList<TixingPaixuEntity> remind_str_show=new ArrayList<TixingPaixuEntity>();
	/**
	 * Fixed day put before each time-of-day string, so that times parse to millisecond values that
	 * can be compared with each other. Only their order and equality are used.
	 */
	final String prefix="1990/01/01 ";
	final String time_format="yyyy/MM/dd HH:mm:ss";
	/**
	 * Set to false when a medication time falls at or before the first reminder time, which adds a
	 * leading group of its own. That group then cannot be edited and its time is left out of the
	 * list sent to the server.
	 */
	private boolean modify_fist_time=true;
	/**
	 * Video id to name and duration caches, filled by putInitData from CommonApi responses and
	 * read by the adapter through these static maps.
	 */
	public static HashMap<String, String> videoid_2_video_name_map = new HashMap<String, String>();
	public static HashMap<String, String> videoid_2_video_time_span = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initData runs before initView here. Its response handler needs expandlistView and
		// context, which initView assigns, and it checks tvTimeTitle for null.
		setContentView(R.layout.user_tixing_layout);
		//初始化数据
		initData(null);
		initView();
	}
	
	public void initView()
	{ 
		context=this;
		tvTimeTitle=(TextView)findViewById(R.id.tvTitle);
		expandlistView = (ExpandableListView) findViewById(R.id.expandlist);
		// Group clicks are consumed while data is loaded, so a tap opens the time picker instead
		// of collapsing the group.
		expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					final int groupPosition, long id) {
				Calendar.getInstance();
				boolean consumed=true;
				// With nothing loaded, return false so the list handles the click itself.
				if(remind_str_show.size()==0){
					consumed = false;
					return consumed;
				}
				final String tiemStr=remind_str_show.get(groupPosition).timeStr;
				if(tiemStr==null) return consumed;
				// The picker opens at the group's current time.
				String dateStr=tiemStr.trim();
				// Headers hold "HH:MM", sometimes with a trailing space, which trim removes. For
				// example, "07:30 " gives hour 7 and minute 30, the picker's starting values.
				String[] arrs=dateStr.split(":");	
				if(arrs==null) return consumed;
				int hour=Integer.parseInt(arrs[0]);
				int minute =Integer.parseInt(arrs[1]);
				
				CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(UserTiXingActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay,
									int minute) {
								// The synthetic first group, made from an early medication time,
								// is locked.
								if(false==modify_fist_time&&groupPosition==0){
									UiUtil.showShortToast("该时间不允许修改");
									return;
								}
								
								// Pads the hour and minute to two digits, for example 7 and 5
								// becoming "07" and "05", so the string has the "HH:MM" form used
								// everywhere else.
								String hours = hourOfDay + "";
								if (hours.length() == 1) {
									hours = "0" + hourOfDay;
								} else {
									hours = hourOfDay + "";
								}
								String minutes = minute + "";
								if (minutes.length() == 1) {
									minutes = "0" + minute;
								} else {
									minutes = minute + "";
								}
								String time_want_to_modify=hours+":"+minutes+":00";
								int indextop,indexbottom;
								// Neighbour indexes clamped to the list. With 4 groups, group 0
								// gets neighbours 0 and 1, and group 3 gets neighbours 2 and 3.
								indextop=groupPosition-1<=0?0:groupPosition-1;
								indexbottom=groupPosition+1>=remind_str_show.size()?remind_str_show.size()-1:groupPosition+1;
								
								long want_t=StringUtil.getTime(prefix+time_want_to_modify, time_format);
								if(indexbottom<=remind_str_show.size()){//判断是否大于下一个时间段
									long t2=StringUtil.getTime(prefix+remind_str_show.get(indexbottom).timeStr.trim()+":00", time_format);
									// The first group is only checked against the next group. When
									// it is the only group, any time is accepted.
									if(groupPosition==0){//选中第一个,可以选择现在的时间段，只需要判断是否大于下一个时间段
										if(groupPosition+1<remind_str_show.size()){
											if(want_t>=t2){
												UiUtil.showShortToast("时间不能大于下一个时间段");
												return;
											}
										}
									}else{
										
										long t1=StringUtil.getTime(prefix+remind_str_show.get(indextop).timeStr.trim()+":00", time_format);
										long t3=StringUtil.getTime(prefix+remind_str_show.get(indexbottom).timeStr.trim()+":00", time_format);
										// When group 0 is locked, group 1 may be moved to or
										// before group 0's time, because group 0 is not sent to
										// the server.
										if(!modify_fist_time&&groupPosition==1&&want_t<=t1){//去除第一时间段
											
										}else if(want_t>t1&&(want_t<t3||(groupPosition==remind_str_show.size()-1))) {//可以选中的
										
										}else{
											if(groupPosition==remind_str_show.size()-1 &&(want_t<=t1)){
												//不能小于0点~8点的时间
												UiUtil.showShortToast("时间不能大于下一个时间段，不能小于上一个时间段");
												return;
											}else if(groupPosition==remind_str_show.size()-1 &&(want_t>t1)){
											}else{
												UiUtil.showShortToast("时间不能大于下一个时间段，不能小于上一个时间段");
												return;
											}
										}
										
										if(indexbottom==remind_str_show.size()){
											//判断是否小于上一个时间段
											long t4=StringUtil.getTime(prefix+remind_str_show.get(groupPosition).timeStr+":00", time_format);
											if(want_t<t4){
												UiUtil.showShortToast("时间不能小于上一个时间段哦");
												return;
											}
										}
									}
									
								}else{//判断是否小于上一个时间段
									if(indexbottom==remind_str_show.size()){//最后一个,判断上一个
										if(groupPosition-1>=0){
											long t4=StringUtil.getTime(prefix+remind_str_show.get(groupPosition-1).timeStr.trim()+":00", time_format);
											if(want_t<=t4){
												UiUtil.showShortToast("时间不能小于上一个时间段");
												return;
											}
										}
									}else{
										return;
									}
								}
								
								// The new time is stored in the header before the request. The
								// list sent next reads every time from remind_str_show.
								remind_str_show.get(groupPosition).timeStr=hours+":"+minutes;
								ArrayList<String> modify_time_list=new ArrayList<String>();
								for(int i=0;i<remind_str_show.size();i++){
									// The locked first group is skipped, so the server only
									// receives times it set itself.
									if(modify_fist_time||i!=0){
										modify_time_list.add(remind_str_show.get(i).timeStr.trim());
									}
								}
								
								UserApi.modifyTixingShijian(modify_time_list, new MyHttpResponseHandler(
										false, false, UserTiXingActivity.this) {
									@Override
									public void processSucData(String responseString) {
										BaseEntity baseEntity = new Gson().fromJson(
												responseString, BaseEntity.class);
										// On code 200 the data is reloaded for today, since null
										// is passed. The 3.5 second throttle in initData still
										// applies to this reload.
										if (baseEntity.code == 200) {
											//修改成功
											initData(null);
										}
									}
								});
								statusAdapter.notifyDataSetChanged();
							}
						}, hour, minute, true);
				timePickerDialog.setTitle("修改提醒时间,即将修改的提醒时间为："+dateStr);
				timePickerDialog.show();
				return consumed;
			}
		});
	}
	//初始化数据
	public void initData(String et)
	{
		// Calls made within 3.5 seconds of the last request are dropped. lastRefresh is set before
		// the request goes out, so repeated calls while a request is pending are dropped too.
		if(System.currentTimeMillis()-lastRefresh<3500){
			return;
		}
		
		long dayTimespan;
		// et is a day's start in milliseconds, as text, from the calendar. When it is null,
		// today's midnight is used for the title, but null itself is what goes to getTimeLine.
		if(et==null){
			//跳转到今天
			long today=System.currentTimeMillis();
			String date=StringUtil.getStrTime(today+"", "yyyy-MM-dd");
			dayTimespan=StringUtil.getTime(date,
					"yyyy-MM-dd");
		}else{
			dayTimespan=Long.parseLong(et);
		}
		final String tvTitle=StringUtil.getStrTime(dayTimespan+"", "yyyy-MM-dd");
		Log.i("UserTiXingActivity",et+"");
		
		// Reset before every rebuild. The merge below clears it again only when a medication time
		// reaches the first reminder time.
		modify_fist_time=true;
		lastRefresh=System.currentTimeMillis();
		UserApi.getTimeLine(et, new MyHttpResponseHandler(
				true, true, UserTiXingActivity.this) {
			@Override
			public void processSucData(String responseString) {
				TixingEntity tixingEntity= new Gson().fromJson(
						responseString, TixingEntity.class);
				if (tixingEntity.code == 200) {
						if(tvTimeTitle!=null)tvTimeTitle.setText(tvTitle);
						
						   try {
							   if(tixingEntity!=null)
							   {
								    HashMap<String,String> timelineMap=tixingEntity.timeline;
									// Timeline keys are hours. Each key is parsed as
									// "<prefix><key>:00:00", so key "8" becomes 08:00:00 and the
									// entries are sorted by hour.
									List<Map.Entry<String, String>> arrayList = new ArrayList<Map.Entry<String, String>>(timelineMap.entrySet());
									Collections.sort(arrayList, new Comparator() {
										public int compare(Object o1, Object o2) {
											Map.Entry obj1 = (Map.Entry) o1;
											Map.Entry obj2 = (Map.Entry) o2;
											long t1=StringUtil.getTime(prefix+obj1.getKey()+":00:00", time_format);
											long t2=StringUtil.getTime(prefix+obj2.getKey()+":00:00", time_format);
											if(t1>t2){
												return 1;
											}else{
												return -1;
											}
										}
									});
									
									ArrayList<TixingPaixuEntity> pill_keys=new ArrayList<TixingPaixuEntity>();
									ArrayList<TixingPaixuEntity> remind_keys=new ArrayList<TixingPaixuEntity>();
									
									for(int k=0;k<tixingEntity.remindtime.size();k++){//控制台自己设置的提醒时间
										TixingPaixuEntity b=new TixingPaixuEntity();
										b.type="remind";
										b.value=null;
										b.timeStr=tixingEntity.remindtime.get(k);
										// A three-character reminder time gets a leading zero
										// before parsing.
										if(b.timeStr.length()==3){
											b.timeStr="0"+b.timeStr;
										}
										b.time=StringUtil.getTime(prefix+b.timeStr.trim()+":00", time_format);
										remind_keys.add(b);
									}
									Collections.sort(remind_keys,new SoryByTime());
									
									if (null != tixingEntity && null != tixingEntity.pills) {
										// One "pill" entry is made for each time in each
										// medication's timeList. value keeps the whole medication
										// object.
										for (int j = 0; j < tixingEntity.pills.size(); j++) {//药的用药时间
												if(tixingEntity.pills.get(j).timeList!=null&&tixingEntity.pills.get(j).timeList.size()>0){
													for(int x=0;x<tixingEntity.pills.get(j).timeList.size();x++){
														TixingPaixuEntity b=new TixingPaixuEntity();
														b.type="pill";
														b.timeStr=tixingEntity.pills.get(j).timeList.get(x);
														b.value=tixingEntity.pills.get(j);
														b.time=StringUtil.getTime(prefix+tixingEntity.pills.get(j).timeList.get(x)+":00", time_format);
														pill_keys.add(b);
													}
												}
											}
										}
									Collections.sort(pill_keys,new SoryByTime());
								
									HashMap<String,ArrayList<TixingPaixuEntity>> maplist =new HashMap<String,ArrayList<TixingPaixuEntity>>();
									// With no timeline, medication entries with the same time are
									// grouped together under that time's string. Each entry is
									// marked removed once it is placed, so it joins only one
									// group.
									if(arrayList==null||arrayList.size()==0){//没有放案
										for(int x=0;x<pill_keys.size();x++){
											if(pill_keys.get(x).removed){
												continue;
											}
											ArrayList<TixingPaixuEntity> list =new ArrayList<TixingPaixuEntity>();
											list.add(pill_keys.get(x));
											pill_keys.get(x).removed=true;
											for(int jj=0;jj<pill_keys.size();jj++){
												if(!pill_keys.get(jj).removed&&pill_keys.get(jj).time==pill_keys.get(x).time){
													list.add(pill_keys.get(jj));
													pill_keys.get(jj).removed=true;
												}
											}
											maplist.put(pill_keys.get(x).timeStr, list);
										}
									}else{
										if(pill_keys==null||pill_keys.size()<=0){
											//有放案,无用药
											for(int index=0;index<arrayList.size();index++){
												Map.Entry<String, String> entry = arrayList.get(index);
												Object key1 =  entry.getKey();
												
												String tmpJson = entry.getValue();
												long tempkey1=StringUtil.getTime(prefix+key1+":00:00", time_format);
												ArrayList<KangFuFangAnEntity.VideoInfo> fangan=getFanganVideoList(tmpJson);
												ArrayList<TixingPaixuEntity> video_list =new ArrayList<TixingPaixuEntity>();
												if(null != fangan) {
													for(int jk=0;jk<fangan.size();jk++){
														TixingPaixuEntity entity=new TixingPaixuEntity();
														entity.type="video";
														entity.video_id=fangan.get(jk).videoid;
														entity.time=tempkey1;
														entity.value=fangan.get(jk);
														entity.timeStr=key1+"";
														video_list.add(entity);
													}
												}
												maplist.put(remind_keys.get(index).timeStr, video_list);
											}
										}else{
											Map.Entry<String, String> firstEntry = arrayList.get(0);
											Object key1 =  firstEntry.getKey();
											Object val1 =firstEntry.getValue();
											// tempkey is the first reminder time, taken before any
											// synthetic reminder is inserted.
											long tempkey=StringUtil.getTime(prefix+remind_keys.get(0).timeStr.trim()+":00", time_format);
											int property=1;
											int index;
											Collections.sort(remind_keys,new SoryByTime());
											// When the earliest medication time equals the first
											// reminder time, a synthetic "remind" header is
											// inserted at the front of remind_keys. Its key gets a
											// trailing space, and its number is 1.
											if(pill_keys.get(0).time==tempkey){//如果跟第一个提醒时间相等则放进去
												TixingPaixuEntity entity=new TixingPaixuEntity();
												entity.type="remind";
												entity.video_id="0";
												entity.time=pill_keys.get(0).time;
												entity.value=null;
												entity.timeStr=pill_keys.get(0).timeStr+" ";
												entity.property=1;
												ArrayList<TixingPaixuEntity> l=new ArrayList<TixingPaixuEntity>();
												l.add(entity);
												if(pill_keys.get(0).timeStr.length()==1){
													pill_keys.get(0).timeStr="0"+pill_keys.get(0).timeStr;
												}
												maplist.put(property+"@"+pill_keys.get(0).timeStr+" ", l);
												remind_keys.add(0,entity);
												modify_fist_time=false;
											}else	if(pill_keys.get(0).time<tempkey){//如果在第一个提醒时间之前则添加进去
												TixingPaixuEntity entity=new TixingPaixuEntity();
												entity.type="remind";
												entity.video_id="0";
												entity.time=pill_keys.get(0).time;
												entity.value=null;
												entity.timeStr=pill_keys.get(0).timeStr.trim();
												entity.property=1;
												ArrayList<TixingPaixuEntity> l=new ArrayList<TixingPaixuEntity>();
												l.add(entity);
												if(pill_keys.get(0).timeStr.length()==1){
													pill_keys.get(0).timeStr="0"+pill_keys.get(0).timeStr;
												}
												maplist.put(property+"@"+pill_keys.get(0).timeStr, l);
												remind_keys.add(0,entity);
												modify_fist_time=false;
											}
												//将所有不大于第一个提醒时间的加入
												ArrayList<TixingPaixuEntity> list_pill =new ArrayList<TixingPaixuEntity>();
												// Every medication time at or before the first
												// reminder time goes into one early group. Each copy
												// takes the earliest medication's time, minus 10 ms,
												// and its time string. With reminders at 08:00 and
												// medications at 06:00 and 07:30, both are listed
												// under 06:00.
												for(int yu=0;yu<pill_keys.size();yu++){
													if(pill_keys.get(yu).time<=tempkey){
														TixingPaixuEntity entity=new TixingPaixuEntity();
														entity.type="pill";
														entity.video_id="0";
														entity.time=pill_keys.get(0).time-10;
														entity.value=pill_keys.get(yu).value;
														entity.property=2;
														entity.timeStr=pill_keys.get(0).timeStr;
														if(entity.timeStr.length()==1){
															entity.timeStr="0"+entity.timeStr;
														}
														list_pill.add(entity);
														pill_keys.get(yu).removed=true;
													}
												}
												if(list_pill.size()>0){
													maplist.put(property+"@"+remind_keys.get(0).timeStr, list_pill);
													// Group keys are "number@time". The number rises
													// with each stored group, and the later sort uses it
													// to fix the display order.
													property++;
												}
												for(index=0;index<arrayList.size();index++){
													Map.Entry<String, String> obj1 = arrayList.get(index);
													Object key2 =  obj1.getKey();
													String tmpJson = obj1.getValue();
													long tempkey1=StringUtil.getTime(prefix+key2+":00:00", time_format);
													int currentRemindIndex;
													long remind_time;
													// Picks the reminder slot for this timeline entry.
													// When a synthetic first reminder was inserted, slot
													// n is remind_keys[n+1].
													if(modify_fist_time){
														//第一次,不含0点~8点
														currentRemindIndex=index;
														remind_time=StringUtil.getTime(prefix+remind_keys.get(index).timeStr.trim()+":00", time_format);
													}else{
														currentRemindIndex=index+1;
														//后来在改变了,含0点~8点	
														remind_time=StringUtil.getTime(prefix+remind_keys.get(index+1).timeStr.trim()+":00", time_format);
													}
													// Entries with no JSON are skipped without using up
													// a group number.
													if(tmpJson==null){
														continue;
													}else{
														ArrayList<KangFuFangAnEntity.VideoInfo> fangan=getFanganVideoList(tmpJson);
														ArrayList<TixingPaixuEntity> video_list =new ArrayList<TixingPaixuEntity>();
														if(null != fangan) {
															for(int jk=0;jk<fangan.size();jk++){//增加视频放案
																TixingPaixuEntity entity=new TixingPaixuEntity();
																entity.type="video";
																entity.video_id=fangan.get(jk).videoid;
																entity.time=tempkey1;
																entity.value=fangan.get(jk);
																entity.timeStr=key2+"";
																if(entity.timeStr.length()==1){
																	entity.timeStr="0"+entity.timeStr.trim();
																}
																video_list.add(entity);
															}
														// Each unused medication time from this slot's
														// reminder time up to the next reminder time joins
														// this slot. With reminders at 08:00, 12:00 and
														// 18:00, slot 12:00 takes times from 12:00 up to
														// 17:59, and slot 18:00 takes every later time
														// through the equality check below.
														for(int yu=0;yu<pill_keys.size();yu++){
															if(pill_keys.get(yu).removed){
																continue;
															}
															if(pill_keys.get(yu).time<remind_time){
																continue;//小于第一个提醒时间和大于开始时间,0-8点的用药单独添加
															}else{
																if(currentRemindIndex<=arrayList.size()){
																	long t1;
																	if(currentRemindIndex+1>=remind_keys.size()){
																		//如果已经到尽头了
																		t1=StringUtil.getTime(prefix+remind_keys.get(remind_keys.size()-1).timeStr.trim()+":00", time_format);
																	}else{
																		t1=StringUtil.getTime(prefix+remind_keys.get(currentRemindIndex+1).timeStr.trim()+":00", time_format);
																	}
																	if(pill_keys.get(yu).time<t1){//小于下一时间点,则为视频的用药时间
																		TixingPaixuEntity entity=new TixingPaixuEntity();
																		entity.type="pill";
																		entity.video_id=null;
																		// Medication entries placed in a slot take the
																		// timeline entry's time and hour key, not their own
																		// time.
																		entity.time=tempkey1;
																		entity.value=pill_keys.get(yu).value;
																		entity.timeStr=key2+"";
																		video_list.add(entity);
																		pill_keys.get(yu).removed=true;
																	}else if(currentRemindIndex+1==remind_keys.size()){//直接添加
																		TixingPaixuEntity entity=new TixingPaixuEntity();
																		entity.type="pill";
																		entity.video_id=null;
																		entity.time=tempkey1;
																		entity.value=pill_keys.get(yu).value;
																		entity.timeStr=key2+"";
																		video_list.add(entity);
																		pill_keys.get(yu).removed=true;
																	}
																	
																}else{//最后一个时间段到23:59:59
																	// When the slot index is past the timeline size,
																	// only the last timeline entry takes the remaining
																	// medications.
																	if(index+1>=arrayList.size()){
																		TixingPaixuEntity entity=new TixingPaixuEntity();
																		entity.type="pill";
																		entity.video_id=null;
																		entity.time=tempkey;
																		entity.value=pill_keys.get(yu).value;
																		entity.timeStr=key2+"";
																		video_list.add(entity);
																		pill_keys.get(yu).removed=true;
																	}
																}
															}
													
														}
														}
														// The slot's videos and medications are stored under
														// the next group number and the slot's reminder
														// time.
														if(maplist.containsKey(remind_keys.get(currentRemindIndex).timeStr)){
															video_list.addAll(maplist.get(remind_keys.get(currentRemindIndex).timeStr));
															maplist.put(property+"@"+remind_keys.get(currentRemindIndex).timeStr, video_list);
															property++;
														}else{
															maplist.put(property+"@"+remind_keys.get(currentRemindIndex).timeStr, video_list);
															property++;
														}
													}
												}
										}
									}
									
									// Within one load, the keys are either all "number@time" (both
									// timeline and medications present) or all plain times. So the
									// comparator below uses a single rule for any given map.
									remind_str_show.clear();
									ArrayList<TixingPaixuEntity> paixulist =new ArrayList<TixingPaixuEntity>();
									List<Map.Entry<String, ArrayList<TixingPaixuEntity>>> groupEntries = new ArrayList<Map.Entry<String, ArrayList<TixingPaixuEntity>>>(maplist.entrySet());
									Collections.sort(groupEntries, new Comparator() {
										public int compare(Object o1, Object o2) {
											Map.Entry obj1 = (Map.Entry) o1;
											Map.Entry obj2 = (Map.Entry) o2;
											int ret=0;
											String k1 = obj1.getKey().toString().trim();
											String k2 = obj2.getKey().toString().trim();
											// Number prefixes are compared as integers, so
											// "2@12:00" sorts before "10@20:00", which a string
											// comparison would reverse.
											if(k1.contains("@")&&k2.contains("@")){
												String[] k11=k1.split("@");
												String[] k22=k2.split("@");
												Integer i1=Integer.parseInt(k11[0]);
												Integer i2=Integer.parseInt(k22[0]);
												Log.i("UserTiXingActivity",obj2.getKey().toString()+":"+i1+","+i2);
												if(i1 > i2) {  
										             ret = 1;  
										          } else if(i1 == i2){  
										             ret = 0;  
										           } else {  
										             ret = -1;  
										           }
												
											}else{//轮训列表--》提醒时间
												// Plain keys are compared as parsed times of day.
												long t1=StringUtil.getTime(prefix+obj1.getKey().toString().trim()+":00", time_format);
												long t2=StringUtil.getTime(prefix+obj2.getKey().toString().trim()+":00", time_format);
												Log.i("UserTiXingActivity",obj1.getKey().toString());
												if(t1>t2){
													ret=1;
												}else if(t1==t2){
													ret=0;
												}else{
													ret=-1;
												}
											}
											return ret;
										}
		
											
									});
									for(int index=0;index<groupEntries.size();index++){
										 Map.Entry entry  = groupEntries.get(index);
										Object key =  entry.getKey();
										Object value = entry.getValue();
										
								          TixingPaixuEntity b=new TixingPaixuEntity();
									 		b.type="remind";
									 		b.timeStr=key.toString().trim();
									 		// The header shows only the time, so "3@12:00" becomes
									 		// "12:00".
									 		if(key.toString().trim().contains("@")){
									 			b.timeStr=(key.toString().trim().split("@"))[1];
									 		}
								 		
								 		if(value==null){
								 			continue;
								 		}else{
								 			ArrayList<TixingPaixuEntity> list = (ArrayList<TixingPaixuEntity>) value;
								 			if(list.size()>0){
								 				// The header is put first in its group's items so
								 				// that putInitData starts a new group there. The
								 				// same header goes into remind_str_show, keeping
								 				// that list in group order.
								 				list.add(0,b);
								 			}else{
								 				list.add(b);
								 			}
								 			remind_str_show.add(b);
								 			paixulist.addAll(list);
								 		}
								         
							        }
									
									putInitData(paixulist);
									
							   }else{
								   UiUtil.showLongToast("数据列表为空");
							   }
						   
						   } catch (Exception e) {
							   // Any parsing or index failure during the rebuild ends it here, and
							   // the stack trace is printed.
							   e.printStackTrace();
						   }
				}
			}
		});
	}
	private long lastRefresh=0;
	/**
	 * Parses a JSON array of video info from a timeline entry. Callers check the result for null.
	 */
	private ArrayList<KangFuFangAnEntity.VideoInfo> getFanganVideoList(String json){
		  Gson gson=new Gson();
		  Type listType = new TypeToken<ArrayList<KangFuFangAnEntity.VideoInfo>>(){}.getType();
		  return gson.fromJson(json, listType);
		
	}
	public void onClickRightButton(View v){
		// Opens the calendar popup below the clicked view. The popup shows itself from its own
		// constructor.
		new PopupWindows(UserTiXingActivity.this, v);
	}
	
	public class PopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.popupwindow_calendar, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.calendar_fade_in));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.calendar_push_bottom_in_1));

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			// A background is set together with outside-touchable so that a touch outside the
			// popup closes it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);

			showAsDropDown(parent, 0, 40);

			update();

			final TextView popupwindow_calendar_month = (TextView) view
					.findViewById(R.id.popupwindow_calendar_month);
			final KCalendar calendar = (KCalendar) view
					.findViewById(R.id.popupwindow_calendar);
			Button popupwindow_calendar_bt_enter = (Button) view
					.findViewById(R.id.popupwindow_calendar_bt_enter);
			popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年"
					+ calendar.getCalendarMonth() + "月");
			// The year is the text before the first '-' of date, and the month is the text between
			// the first and last '-'.
			if(date!=null)
			{
				int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
				int month = Integer.parseInt(date
						.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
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
				public void onCalendarClick(int row, int col, String dateFormat) {
					int month = Integer.parseInt(dateFormat.substring(
							dateFormat.indexOf("-") + 1,
							dateFormat.lastIndexOf("-")));

					// A tapped day from the neighbouring month flips the calendar instead of
					// selecting. When month 1 is shown and a day in month 12 is tapped, 1 − 12 =
					// −11, so lastMonth runs. date is updated only on a same-month tap.
					if (calendar.getCalendarMonth() - month == 1//跨年跳转
							|| calendar.getCalendarMonth() - month == -11) {
						calendar.lastMonth();

					} else if (month - calendar.getCalendarMonth() == 1 //跨年跳转
							|| month - calendar.getCalendarMonth() == -11) {
						calendar.nextMonth();

					} else {
						calendar.removeAllBgColor();
						calendar.setCalendarDayBgColor(dateFormat,
								R.drawable.calendar_date_focused);
						date = dateFormat;//最后返回给全局 date
						
					}
					Log.i("UserTiXingActivity",dateFormat+"");
					long chosenTimespan = StringUtil.getTime(dateFormat,
							"yyyy-MM-dd");
					
					
					long todayTimespan = StringUtil.getTime(StringUtil.getStrTime(System
							.currentTimeMillis() + "", "yyyy-MM-dd"),
							"yyyy-MM-dd");
					
					// Days before today do not reload. The popup closes after any tap.
					if(chosenTimespan>=todayTimespan){
						initData(chosenTimespan+"");
					}
					PopupWindows.this.dismiss();
				}
			});
			calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
						public void onCalendarDateChanged(int year, int month) {
							popupwindow_calendar_month.setText(year + "年" + month
									+ "月");
						}
					});
			RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_last_month);
			popupwindow_calendar_last_month
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							calendar.lastMonth();
						}
					});

			RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_next_month);
			popupwindow_calendar_next_month
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							calendar.nextMonth();
						}
					});

			popupwindow_calendar_bt_enter
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							PopupWindows.this.dismiss();
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the title view to tvHeader, replacing the tvTitle view found in initView. The
		// load handler writes the date into whichever view is bound when it runs.
		tvTimeTitle=(TextView)findViewById(R.id.tvHeader);
	}
	/**
	 * Orders entries by time, earliest first. Equal times return 1, so this comparator never
	 * reports a tie.
	 */
	class SoryByTime implements Comparator
	{
	    public int compare(Object arg0,Object arg1)
	    {
	    	TixingPaixuEntity r1=(TixingPaixuEntity)arg0; 
	    	TixingPaixuEntity r2=(TixingPaixuEntity)arg1; 
	    	
	        return (r1.time>=r2.time)?1:-1;
	    }
	}
	
	/*从时间链表里面去取菜单头*/
	private void putInitData(ArrayList<TixingPaixuEntity> sorted_list) {
		
		Log.i("UserTiXingActivity",sorted_list.toString());
		if(null == sorted_list) return ;
		for(int i=0;i<sorted_list.size();i++){
			String type=sorted_list.get(i).type;
			if(type.equals("video")){
				final String video_id=sorted_list.get(i).video_id;
				if(!videoid_2_video_name_map.containsKey(video_id)){
					CommonApi.getVideoByVideoId(video_id, new MyHttpResponseHandler(
			                false, false, null) {
			            @Override
			            public void processSucData(String responseString) {
			                KangfuVideoEntity kangfuVideoEntity = new Gson().fromJson(responseString,
			                        KangfuVideoEntity.class);
			                videoid_2_video_name_map.put(video_id, kangfuVideoEntity.video.name);
			                videoid_2_video_time_span.put(video_id, kangfuVideoEntity.video.timeSec);
			                statusAdapter.notifyDataSetChanged();
			            }
			        });
				}
				
			}
		}
		
		oneList=new ArrayList<OneStatusEntity>();
		OneStatusEntity one=null;
		List<TixingPaixuEntity >twoList=null;
		int i=0;
		for(;i<sorted_list.size();i++){
			String type=sorted_list.get(i).type;
			if("remind".equals(type)){
				if(twoList!=null&&one!=null){
					one.setTwoList(twoList);
					oneList.add(one);
				}
				one=new OneStatusEntity();
				twoList=new ArrayList<TixingPaixuEntity>(); 
				one.setStatusName(sorted_list.get(i).timeStr);
			}else{
				if(twoList==null){
					twoList=new ArrayList<TixingPaixuEntity>();
				}
				twoList.add(sorted_list.get(i));
			}
		}
		// Closes the last open group, which no later header closes.
		if(one!=null&&oneList!=null)
		{
			 one.setTwoList(twoList);
			 oneList.add(one);
		}
		statusAdapter=new StatusExpandAdapter(context,oneList);
		expandlistView.setAdapter(statusAdapter);
		expandlistView.setGroupIndicator(null);
		statusAdapter.notifyDataSetChanged();
		
		long today=System.currentTimeMillis();
		String date=StringUtil.getStrTime(today+"", "yyyy-MM-dd");
		long todayTimespan = StringUtil.getTime(date,"yyyy-MM-dd");
		// The adapter always receives today's midnight.
		statusAdapter.setCurrentSelectTime(todayTimespan);
		
		int groupCount = expandlistView.getCount();
		for (i=0; i<groupCount; i++){
			// Every group is expanded so all items show. Clicks are consumed by the listener, so
			// groups stay open.
			expandlistView.expandGroup(i);
		}
	}
	
	
}
