/*
 * Loads a day's reminder timeline from the server and shows it as an always-expanded list, one
 * group per reminder time, each holding that time's rehab videos and pill doses. initData fetches
 * the data and merges sorted reminder times, pill times and per-hour video lists into time
 * buckets. It then flattens the buckets into one sorted list, where each "remind" head is followed
 * by its items, and putInitData splits that list into groups at each head. Tapping a group opens a
 * time picker; a valid new time is sent back together with all other reminder times, and then
 * initData reloads. The click handler and the loader share the static remind_str_show list (group
 * heads in display order) and the modify_fist_time flag, and a calendar popup reloads the timeline
 * for a chosen day.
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

public class UserTiXingActivity_0501 extends BaseActivity {
    private ExpandableListView expandlistView;
    private StatusExpandAdapter statusAdapter;
    private List<OneStatusEntity> oneList;
    private Context context;
    /**
     * Last day picked in the calendar popup, or null until one is picked; it is parsed as year,
     * month and day separated by hyphens, both to reopen the popup on that month and to build the
     * query value.
     */
    String date = null;
    /**
     * Every "HH:mm" value is put on this one fixed day before parsing, so the millisecond results
     * compare only by time of day; for example "08:30" is parsed as "1990/01/01 08:30:00".
     */
    final String prefix = "1990/01/01 ";
    /**
     * Matches prefix followed by "HH:mm:ss", which is how every time string here is completed
     * before StringUtil.getTime.
     */
    final String time_format = "yyyy/MM/dd HH:mm:ss";
    /**
     * True when group 0 is a real reminder; initData sets it false when the earliest pill dose
     * comes before the first timeline hour, so that group 0 holds only those early pills, cannot
     * be edited and is not sent back.
     */
    private boolean modify_fist_time = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData only starts a request; the list view and context that its response handler
        // fills in are assigned in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_tixing_layout);
        initData(null);
        initView();

    }

    /**
     * Sets up the list view and the group-tap handler that edits a reminder time and sends the
     * whole set of times to the server.
     */
    public void initView() {
        context = this;
        expandlistView = (ExpandableListView)findViewById(R.id.expandlist);
        expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                Calendar.getInstance();
                // The group position indexes remind_str_show, because putInitData builds one group
                // for each "remind" head in the same order that initData appends the heads to that
                // list.
                String selectTime = remind_str_show.get(groupPosition).timeStr;
                if(selectTime!=null) {
                    // The stored value is "HH:mm", so "07:45" gives hour 7 and minute 45, which
                    // preset the picker.
                    String[] timeArr = selectTime.split(":");
                    if (timeArr != null) {
                        int hour = Integer.parseInt(timeArr[0]);
                        int minute = Integer.parseInt(timeArr[1]);
                        // The final argument true opens the picker in 24-hour mode, matching the
                        // two-digit hours the times are stored with.
                        com.telraria.app.android.views.CustomTimePickerDialog timePickerDialog = new com.telraria.app.android.views.CustomTimePickerDialog(UserTiXingActivity_0501.this, new TimePickerDialog.OnTimeSetListener(){
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                // When group 0 is the early-pill bucket, a time picked for it is
                                // ignored and the dialog just closes.
                                if(modify_fist_time || (groupPosition != 0)) {    //是否每天凌晨第一次提醒
                                    String hour;
                                    // Pads one-digit values so that hour 7 and minute 5 build
                                    // "07:05:00", the shape the fixed time_format expects.
                                    if (("" + hourOfDay).length() == 1) {
                                        hour = "0" + hourOfDay;
                                    } else {
                                        hour = hourOfDay + "";
                                    }
                                    String minute_0;
                                    if (("" + minute).length() == 1) {
                                        minute_0 = "0" + minute;
                                    } else {
                                        minute_0 = minute + "";
                                    }
                                    String time = hour + ":" + minute_0 + ":00";
                                    long t = StringUtil.getTime(prefix + time, time_format);
                                    // The first group only has to stay strictly before the next
                                    // group's parsed time; for example, with the next head at
                                    // 09:00, picking 09:00 is rejected with a toast and nothing is
                                    // sent.
                                    if (groupPosition == 0) {   //处理第一个时间段
                                        if ((groupPosition + 1) < remind_str_show.size()) {
                                            if (t >= remind_str_show.get(groupPosition + 1).time) { //大于下一个时间段，不能修改
                                                UiUtil.showShortToast("时间不能大于下一个时间段");
                                                return;
                                            }
                                        }
                                    } else if (groupPosition + 1 < remind_str_show.size()) {    //处理中间的时间段
                                        // The middle-group bounds are read from the groups before
                                        // and after the clicked one. The new time must be later
                                        // than the first and no later than the second.
                                        long tt1 = StringUtil.getTime(prefix + remind_str_show.get(groupPosition - 1).timeStr + ":00", time_format);
                                        long tt2 = StringUtil.getTime(prefix + remind_str_show.get(groupPosition + 1).timeStr + ":00", time_format);
                                        // With the previous group at 08:00 and the next at 12:00:
                                        // 08:00 is rejected, 08:01 and 12:00 are accepted, and
                                        // 12:01 is rejected.
                                        if ((t <= tt1) || (t > tt2)) {  //小于上一个时间段或者大于下一个时间段，不能修改
                                            UiUtil.showShortToast("时间不能大于下一个时间段，不能小于上一个时间段");
                                            return;
                                        }
                                    } else if (groupPosition + 1 == remind_str_show.size()) { //处理最后一个时间段
                                        long tt1 = StringUtil.getTime(prefix + remind_str_show.get(groupPosition - 1).timeStr + ":00", time_format);
                                        if (t < tt1) {  //小于上一个时间段，不能修改
                                            UiUtil.showShortToast("时间不能小于上一个时间段");
                                            return;
                                        }
                                    }
                                    // The shared head is changed in place so that the list built
                                    // below carries the new value. The visible group label only
                                    // changes after the reload.
                                    remind_str_show.get(groupPosition).timeStr = hour + ":" + minute_0; //设置时间
                                    final ArrayList<String> modify_time_list = new ArrayList<>();
                                    // All reminder times are sent together in display order, not
                                    // just the one that changed; an early pill bucket's head is no
                                    // reminder and is left out.
                                    for (int i = 0; i < remind_str_show.size(); i++) {  //生成修改时间字符串数组
                                        if (modify_fist_time || i != 0)
                                            modify_time_list.add(remind_str_show.get(i).timeStr);
                                    }
                                    // The server call receives the complete list of times in
                                    // display order. If the reply has code 200, the screen is
                                    // rebuilt through initData with no day argument, the same call
                                    // onCreate makes. Any other code leaves the screen unchanged
                                    // and shows no message.
                                    UserApi.modifyTixingShijian(modify_time_list, new MyHttpResponseHandler(false, false, UserTiXingActivity_0501.this) {
                                        @Override
                                        public void processSucData(String responseString) {
                                            BaseEntity baseEntity = new Gson().fromJson(responseString, BaseEntity.class);
                                            if (baseEntity.code == 200) {
                                                //更新UI
                                                initData(null);
                                            }
                                        }
                                    });
                                }
                            }
                        },hour,minute,true);
                        // The title shows the time as it was before this edit.
                        timePickerDialog.setTitle("修改提醒时间,即将修改的提醒时间为："+selectTime);
                        timePickerDialog.show();

                    }
                }
                // Returning true marks the tap as handled, so the list's own expand/collapse
                // toggle does not run and every group stays open.
                return true;
            }
        });
    }

    /**
     * Group heads in display order, cleared and refilled on every successful load. Because the
     * field is static, it outlives a single activity instance, and the click handler reads it by
     * group position.
     */
    public static ArrayList<TixingPaixuEntity> remind_str_show = new ArrayList<TixingPaixuEntity>();
    /**
     * Video id to video name, filled asynchronously by putInitData's lookups; entries are only
     * added, so an id already present is never fetched again.
     */
    public static HashMap<String,String> videoid_2_video_name_map = new HashMap<String, String>();

    /**
     * Time of the last request started by initData, in milliseconds; 0 lets the first call
     * through.
     */
    private long lastRefresh = 0;

    /**
     * Fetches the timeline for et and rebuilds every group. et is null from onCreate and after an
     * edit, and an epoch-millisecond string when a day is picked in the calendar.
     */
    public void initData(String et) {
        // Calls within 3.5 s of the last started request are dropped; for example, a call 3000 ms
        // after the previous one returns here. The stamp is set before the request runs, so a
        // failed request also blocks retries for that window.
        if (System.currentTimeMillis() - lastRefresh < 3500) {
            return;
        }
        lastRefresh = System.currentTimeMillis();
        UserApi.getTimeLine(et,new MyHttpResponseHandler(true,true,this) {
            @Override
            public void processSucData(String responseString) {
                TixingEntity tixingEntity = new Gson().fromJson(responseString, TixingEntity.class);
                if(tixingEntity.code == 200){
                    try {
                        // An empty timeline only shows a toast. A null timeline throws inside the
                        // try block and ends up in the catch below.
                        if(tixingEntity!=null&&tixingEntity.timeline.size()>0) {
                            HashMap<String,String> timelineMap = tixingEntity.timeline;

                            // Timeline keys are hour strings, completed with ":00:00" when parsed.
                            // Each value is a JSON array of video infos for that hour.
                            List<Map.Entry<String, String>> timelineList = new ArrayList<Map.Entry<String, String>>(timelineMap.entrySet());
                            //时间排序list
                            Collections.sort(timelineList, new SorByKey());
                            ArrayList<TixingPaixuEntity> pill_keys = new ArrayList<TixingPaixuEntity>();//服药时间list
                            ArrayList<TixingPaixuEntity> remind_keys = new ArrayList<TixingPaixuEntity>();//提醒时间list
                            // The whole rebuild depends on the server sending reminder times.
                            // Without them, neither remind_str_show nor the list is touched, and
                            // no message is shown.
                            if(tixingEntity.remindtime!=null&&tixingEntity.remindtime.size()>0){
                                for(int k=0;k<tixingEntity.remindtime.size();k++){
                                    TixingPaixuEntity paixuEntity = new TixingPaixuEntity();
                                    paixuEntity.type = "remind";
                                    paixuEntity.value = null;
                                    paixuEntity.timeStr = tixingEntity.remindtime.get(k);
                                    // A three-character time is given a leading "0" before it is
                                    // parsed and stored.
                                    if(paixuEntity.timeStr.length()==3){
                                        paixuEntity.timeStr = "0" + paixuEntity.timeStr;
                                    }
                                    // time holds the parsed value on the fixed day; the sorting
                                    // and the range checks in the click handler compare this
                                    // value.
                                    paixuEntity.time = StringUtil.getTime(prefix+paixuEntity.timeStr+":00",time_format);
                                    remind_keys.add(paixuEntity);
                                }

                                //提醒时间按照时间先后排序
                                Collections.sort(remind_keys, new SoryByTime());
                                // Each (pill, dose time) pair becomes its own entry that points
                                // back to the pill object; a pill with three dose times gives
                                // three entries.
                                if (tixingEntity.pills != null) {
                                    for (int j = 0; j < tixingEntity.pills.size(); j++) {
                                        if (tixingEntity.pills.get(j).timeList != null && tixingEntity.pills.get(j).timeList.size() > 0) {
                                            for (int x = 0; x < tixingEntity.pills.get(j).timeList.size(); x++) {
                                                TixingPaixuEntity paixuEntity = new TixingPaixuEntity();
                                                paixuEntity.type = "pill";
                                                paixuEntity.timeStr = tixingEntity.pills.get(j).timeList.get(x);
                                                paixuEntity.value = tixingEntity.pills.get(j);
                                                paixuEntity.time = StringUtil.getTime(prefix+tixingEntity.pills.get(j).timeList.get(x) + ":00", time_format);
                                                pill_keys.add(paixuEntity);
                                            }
                                        }
                                    }
                                }

                                //服药时间按照时间先后排序
                                Collections.sort(pill_keys,
                                        new SoryByTime());
                                HashMap<String, ArrayList<TixingPaixuEntity>> maplist = new HashMap<String, ArrayList<TixingPaixuEntity>>();
                                // Reset on every load, so the flag reflects only the data just
                                // received.
                                modify_fist_time = true;
                                if (timelineList != null && timelineList.size() != 0) {
                                    if (pill_keys != null && pill_keys.size() > 0) {    //服药时间不为空，同时方案时间轴不为空
                                        Map.Entry<String, String> entry = timelineList.get(0);
                                        Object key = entry.getKey();
                                        // tempkey is the earliest timeline hour, because
                                        // timelineList was sorted by hour above.
                                        long tempkey = StringUtil.getTime(prefix + key + ":00:00", time_format);
                                        // Example: with timeline hours 08 and 12 and pill times
                                        // 06:30 and 07:00, both pills come before 08:00. They go
                                        // into one bucket keyed "06:30", and group 0 becomes that
                                        // pill-only bucket.
                                        if (pill_keys.get(0).time < tempkey) {  //服药时间早于第一个方案时间点
                                            TixingPaixuEntity entity = new TixingPaixuEntity();
                                            entity.type = "remind";
                                            entity.video_id = "0";
                                            entity.time = pill_keys.get(0).time;
                                            entity.value = null;
                                            entity.timeStr = pill_keys.get(0).timeStr;
                                            ArrayList<TixingPaixuEntity> l = new ArrayList<TixingPaixuEntity>();
                                            l.add(entity);
                                            if (pill_keys.get(0).timeStr.length() == 1) {
                                                pill_keys.get(0).timeStr = "0" + pill_keys.get(0).timeStr;
                                            }
                                            maplist.put(pill_keys.get(0).timeStr, l);
                                            modify_fist_time = false;
                                        }
                                        // Every pill earlier than the first timeline hour is
                                        // copied with the earliest pill's time and time string, so
                                        // all of them land in the same bucket. Marking them
                                        // removed keeps the timeline loop below from placing them
                                        // a second time.
                                        ArrayList<TixingPaixuEntity> list_pill = new ArrayList<TixingPaixuEntity>();
                                        for (int yu = 0; yu < pill_keys.size(); yu++) {
                                            if (pill_keys.get(yu).time < tempkey) {
                                                TixingPaixuEntity entity = new TixingPaixuEntity();
                                                entity.type = "pill";
                                                entity.video_id = "0";
                                                entity.time = pill_keys.get(0).time;
                                                entity.value = pill_keys.get(yu).value;
                                                entity.timeStr = pill_keys.get(0).timeStr;
                                                if (entity.timeStr.length() == 1) {
                                                    entity.timeStr = "0" + entity.timeStr;
                                                }
                                                list_pill.add(entity);
                                                pill_keys.get(yu).removed = true;
                                            }
                                        }
                                        // Whenever the early branch above ran, this list holds at
                                        // least the earliest pill. It is stored under the same
                                        // key, so it replaces the one-entry list l that was put
                                        // there.
                                        if (list_pill != null && list_pill.size() > 0) {
                                            maplist.put(pill_keys.get(0).timeStr, list_pill);//在早晨补全该时间点的药品
                                        }
                                        //以下将服药时间插入timeline 的时间点之中
                                        for (int index = 0; index < timelineList.size(); index++) {
                                            Map.Entry<String, String> entry1 = timelineList.get(index);
                                            Object key1 = entry1.getKey();
                                            String tmpJson = entry1.getValue();
                                            long tempkey1 = StringUtil.getTime(prefix + key1 + ":00:00", time_format);
                                            ArrayList<KangFuFangAnEntity.VideoInfo> fangan = getFanganVideoList(tmpJson);
                                            ArrayList<TixingPaixuEntity> video_list = new ArrayList<TixingPaixuEntity>();
                                            // When the hour's JSON parses to null, the bucket
                                            // stays empty and no pills are placed at that hour
                                            // either, because the pill loop sits inside this
                                            // check.
                                            if (fangan != null) {
                                                for (int jk = 0; jk < fangan.size(); jk++) {
                                                    TixingPaixuEntity entity = new TixingPaixuEntity();
                                                    entity.type = "video";
                                                    entity.video_id = fangan.get(jk).videoid;
                                                    entity.time = tempkey1;
                                                    entity.value = fangan.get(jk);
                                                    entity.timeStr = key1 + "";
                                                    // Pads a one-digit hour key, so "8" becomes "08".
                                                    if (entity.timeStr.length() == 1) {
                                                        entity.timeStr = "0" + entity.timeStr;
                                                    }
                                                    video_list.add(entity);
                                                }

                                                for (int yu = 0; yu < pill_keys.size(); yu++) {
                                                    if (pill_keys.get(yu).removed) {
                                                        continue;
                                                    }
                                                    // A pill falls into this point's bucket when it is
                                                    // at or after the point. It must also be strictly
                                                    // earlier than the next point, or come after the
                                                    // last point.
                                                    if (pill_keys.get(yu).time >= tempkey1) {
                                                        // Example with hours 08, 12 and 18: a 13:00 pill is
                                                        // at or after 12:00 and before 18:00, so it joins
                                                        // the 12 bucket. A 19:00 pill passes no earlier
                                                        // hour's upper bound and joins the 18 bucket at the
                                                        // last index.
                                                        if (index + 1 < timelineList.size()) {  //服药时间在时间轴b-c之间
                                                            Map.Entry<String, String> entry2 = timelineList.get(index + 1);
                                                            long tempkey2_1 = StringUtil.getTime(prefix + entry2.getKey() + ":00:00", time_format);
                                                            if (pill_keys.get(yu).time < tempkey2_1) {
                                                                TixingPaixuEntity entity = new TixingPaixuEntity();
                                                                entity.type = "pill";
                                                                entity.video_id = null;
                                                                entity.time = tempkey;
                                                                entity.value = pill_keys.get(yu).value;
                                                                entity.timeStr = key1 + "";
                                                                video_list.add(entity);
                                                                pill_keys.get(yu).removed = true;
                                                            }
                                                        } else if (index + 1 >= timelineList.size()) {  //服药时间在最后一个时间点之后
                                                            TixingPaixuEntity entity = new TixingPaixuEntity();
                                                            entity.type = "pill";
                                                            entity.video_id = null;
                                                            entity.time = tempkey;
                                                            entity.value = pill_keys.get(yu).value;
                                                            entity.timeStr = key1 + "";
                                                            video_list.add(entity);
                                                            pill_keys.get(yu).removed = true;
                                                        }
                                                    }
                                                }
                                            }
                                            Log.i("UserTiXingActivity_0501", remind_keys.get(index).timeStr);
                                            // Buckets are paired with reminders by position: the
                                            // index-th timeline hour's items are filed under the
                                            // index-th earliest reminder time, not under the hour
                                            // itself.
                                            maplist.put(remind_keys.get(index).timeStr, video_list);
                                        }
                                    } else {    //无服药时间
                                        // Without pills, each timeline hour's videos are still
                                        // filed under the reminder at the same position.
                                        for (int index = 0; index < timelineList.size(); index++) {
                                            Map.Entry<String, String> entry = timelineList.get(index);
                                            Object key = entry.getKey();    //方案时间点，例如08,09,14,20
                                            String tmpJson = entry.getValue();  //此时间段的方案
                                            long tempkey = StringUtil.getTime(prefix + key + ":00:00", time_format);
                                            ArrayList<KangFuFangAnEntity.VideoInfo> fangan = getFanganVideoList(tmpJson);//此时间段的视频列表
                                            ArrayList<TixingPaixuEntity> video_list = new ArrayList<TixingPaixuEntity>();
                                            if (fangan != null) {
                                                for (int jk = 0; jk < fangan.size(); jk++) {
                                                    TixingPaixuEntity entity = new TixingPaixuEntity();
                                                    entity.type = "video";
                                                    entity.video_id = fangan.get(jk).videoid;
                                                    entity.time = tempkey;
                                                    entity.value = fangan.get(jk);
                                                    entity.timeStr = key + "";
                                                    video_list.add(entity);
                                                }
                                            }
                                            maplist.put(remind_keys.get(index).timeStr, video_list);
                                        }
                                    }
                                } else {
                                    for (int x = 0; x < pill_keys.size(); x++) {
                                    }
                                }
                                // A reminder that no timeline point was paired with still gets its
                                // (empty) bucket, so it is shown and sent back with the others.
                                for (int k = 0; k < remind_keys.size(); k++) {
                                    if (!maplist.containsKey(remind_keys.get(k).timeStr)) {
                                        maplist.put(remind_keys.get(k).timeStr, new ArrayList<TixingPaixuEntity>());
                                    }
                                }
                                // Cleared only here, after the buckets are built, so an exception
                                // earlier in the build leaves the previous heads in place.
                                remind_str_show.clear();
                                ArrayList<TixingPaixuEntity> paixulist = new ArrayList<TixingPaixuEntity>();
                                // Bucket keys are "HH:mm" strings, either reminder times or the
                                // early pill time, and are sorted by their parsed time of day. The
                                // comparator never returns 0, which works here because map keys
                                // are distinct.
                                List<Map.Entry<String, ArrayList<TixingPaixuEntity>>> list_entry = new ArrayList<Map.Entry<String, ArrayList<TixingPaixuEntity>>>(maplist.entrySet());
                                //按照时间桶key，提醒时间进行排序
                                Collections.sort(list_entry,
                                        new Comparator() {
                                            @Override
                                            public int compare(Object obj1, Object obj2) {
                                                long t1 = 0;
                                                long t2 = 0;
                                                Map.Entry<String, ArrayList<TixingPaixuEntity>> obj1_1 = (Map.Entry<String, ArrayList<TixingPaixuEntity>>) obj1;
                                                Map.Entry<String, ArrayList<TixingPaixuEntity>> obj2_1 = (Map.Entry<String, ArrayList<TixingPaixuEntity>>) obj2;
                                                Log.i("UserTiXingActivity_0501", obj1_1.getKey().toString());
                                                Log.i("UserTiXingActivity_0501", obj2_1.getKey().toString());
                                                t1 = StringUtil.getTime(prefix + obj1_1.getKey() + ":00", time_format);
                                                t2 = StringUtil.getTime(prefix + obj2_1.getKey() + ":00", time_format);
                                                return t1 > t2 ? 1 : -1;
                                            }
                                        }
                                );
                                for (int index = 0; index < list_entry.size(); index++) {
                                    Map.Entry entry1 = list_entry.get(index);
                                    Object key1 = entry1.getKey();
                                    Object val1 = entry1.getValue();
                                    // Each bucket gets a fresh head whose time string is the
                                    // bucket key. The "remind" type is what putInitData uses to
                                    // start a new group.
                                    TixingPaixuEntity remindtime = new TixingPaixuEntity();
                                    remindtime.type = "remind"; //获取每个时间点的头节点，用remind标记时间桶内的头节点
                                    remindtime.timeStr = key1.toString();//时间点
                                    remindtime.time = StringUtil.getTime(prefix + remindtime.timeStr + ":00", time_format);
                                    if(val1 != null){
                                        ArrayList<TixingPaixuEntity> list = (ArrayList<TixingPaixuEntity>) val1;

                                        // Both branches put the head first; an empty bucket
                                        // becomes a group with only its head.
                                        if (list.size() > 0) {
                                            list.add(0, remindtime);//将时间点的头节点插入到每个时间点的服药计划之前
                                        } else {
                                            list.add(remindtime);
                                        }
                                        // Heads are appended in sorted bucket order, which is the
                                        // order of the groups on screen.
                                        remind_str_show.add(remindtime);
                                        paixulist.addAll(list);//显示排列完整的时间计划
                                    }
                                }
                                putInitData(paixulist);
                            }
                        }else{
                            UiUtil.showLongToast("数据列表为空");
                        }

                    }catch (Exception e){
                        // Any exception while building, such as a time string that does not parse
                        // or a reminder index past the end of remind_keys, is only printed; the
                        // screen keeps its previous content.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Parses one timeline value as a JSON array of video infos through a Gson TypeToken; for null
     * input Gson returns null, and callers then add no video entries.
     */
    private ArrayList<KangFuFangAnEntity.VideoInfo> getFanganVideoList(String json){
        Type listType = new TypeToken<ArrayList<KangFuFangAnEntity.VideoInfo>>() {}.getType();
        return new Gson().fromJson(json, listType);
    }

    /**
     * Constructing PopupWindows also shows it, anchored below the tapped view.
     */
    public void onClickRightButton(View v){
        new PopupWindows(this, v);
    }

    /**
     * Orders timeline entries by their hour key, parsed as that hour on the fixed day. It never
     * returns 0.
     */
    class SorByKey implements Comparator{

        public int compare(Object obj1, Object obj2)
        {
            Map.Entry<String,String> obj1_1 = (Map.Entry<String,String>)obj1;
            Map.Entry<String,String> obj2_1 = (Map.Entry<String,String>)obj2;
            long t1 = StringUtil.getTime(prefix+obj1_1.getKey()+":00:00",time_format);
            long t2 = StringUtil.getTime(prefix+obj2_1.getKey()+":00:00",time_format);
            return t1 > t2 ? 1 :-1;
        }
    }

    /**
     * Orders entries by ascending time; ties return 1, so equal times keep no defined order.
     */
    class SoryByTime implements Comparator{

        public int compare(Object obj1, Object obj2)
        {
            TixingPaixuEntity t1 = (TixingPaixuEntity)obj1;
            TixingPaixuEntity t2= (TixingPaixuEntity)obj2;
            return t1.time < t2.time ? -1 :1;
        }
    }

    private TixingPaixuEntity addedTixingEntity;

    /**
     * Turns the flat sorted list into groups. Example: [remind 08:00, video A, pill P, remind
     * 12:00] gives group "08:00" holding A and P, and group "12:00" holding nothing. An empty or
     * null list changes nothing on screen.
     */
    private void putInitData(final ArrayList<TixingPaixuEntity> sorted_list) {
        Log.i("UserTiXingActivity_0501",sorted_list.toString());
        if (sorted_list != null && sorted_list.size() > 0) {
            for (int i = 0; i < sorted_list.size(); i++) {
                // Fires one name lookup for each video id not yet cached. The results arrive later
                // and are not waited for, so a video repeated in the list before its reply comes
                // back is requested again.
                if (sorted_list.get(i).type.equals("video")) {
                    final String video_id = sorted_list.get(i).video_id;
                    if (!videoid_2_video_name_map.containsKey(video_id)) {
                        CommonApi.getVideoByVideoId(video_id, new MyHttpResponseHandler(false, false, null) {
                            @Override
                            public void processSucData(String responseString) {
                                KangfuVideoEntity kangfuVideoEntity = new Gson().fromJson(responseString, KangfuVideoEntity.class);
                                videoid_2_video_name_map.put(video_id, kangfuVideoEntity.video.name);
                            }
                        });
                    }
                }
            }


            oneList = new ArrayList<OneStatusEntity>();
            List<TixingPaixuEntity> twoList = null;
            OneStatusEntity one = null;
            // 装二级状态
            for (int i = 0; i < sorted_list.size(); i++) {
                String type = sorted_list.get(i).type;
                if("remind".equals(type)){
                    // A new head closes the group being built, then starts a fresh group labelled
                    // with the head's time.
                    if(twoList != null && one != null){
                        one.setTwoList(twoList);
                        oneList.add(one);
                    }
                    one = new OneStatusEntity();
                    twoList = new ArrayList<TixingPaixuEntity>();
                    String statusName = sorted_list.get(i).timeStr;
                    one.setStatusName(statusName);
                }else{

                    // An item that comes before any head gets a list, but the first head replaces
                    // that list, so the item is not shown.
                    if(twoList == null){
                        twoList = new ArrayList<TixingPaixuEntity>();
                    }
                    twoList.add(sorted_list.get(i));
                }
            }
            // The last group has no following head to close it, so it is added here.
            if(one != null && oneList != null){
                one.setTwoList(twoList);
                oneList.add(one);
            }
            // A new adapter is built on every load instead of updating the old one.
            statusAdapter = new StatusExpandAdapter(context, oneList);

            expandlistView.setAdapter(statusAdapter);

            //不分组箭头
            expandlistView.setGroupIndicator(null);

            //设置全部展开
            int groupCount = expandlistView.getCount();
            // The count is read right after setAdapter, while every group is still collapsed, so
            // the visible row count equals the number of groups.
            for (int i=0; i<groupCount; i++) {
                expandlistView.expandGroup(i);
            }
        }
    }


    /**
     * Calendar popup for picking the day whose timeline is shown; picking a day reloads the list
     * through initData.
     */
    public class PopupWindows extends PopupWindow {


        public PopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.popupwindow_calendar, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.calendar_fade_in));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.calendar_push_bottom_in_1));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Together with the focusable and outside-touchable settings, a background lets
            // touches outside the popup dismiss it; older Android versions need the background for
            // that.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Shown 40 pixels below the anchor view.
            showAsDropDown(parent, 0, 40);
            update();

            TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
            final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
            Button popupwindow_calendar_bt_enter = (Button) view.findViewById(R.id.popupwindow_calendar_bt_enter);
            popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
            // Reopens on the month of the previous pick and highlights that day, with year and
            // month cut out between the hyphens of the stored string.
            if ( date != null) {
                int years = Integer.parseInt(date.substring(0,date.indexOf("-")));
                int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
                popupwindow_calendar_month.setText(years + "年" + month+ "月");
                calendar.showCalendar(years,month );
                calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
            }


            List<String> list = new ArrayList<String>();
            //设置标记列表
            list.add("2014-04-01");
            list.add("2014-04-02");


            // A fixed list of marked days is added with mark style 0.
            calendar.addMarks(list, 0);
            //点击回调
            calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

                @Override
                public void onCalendarClick(int row, int col, String dateFormat) {
                    // The month is read between the two hyphens of the tapped day's string.
                    int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
                    // A tap on a day from the previous month only pages back. Across a year
                    // boundary the difference is -11: shown month 1 and tapped month 12 gives 1 -
                    // 12 = -11.
                    if (calendar.getCalendarMonth() - month == 1//跨年跳转
                            || calendar.getCalendarMonth() - month == -11) {
                        calendar.lastMonth();
                        return;
                    } else if (month - calendar.getCalendarMonth() == 1 //跨年跳转
                            || month - calendar.getCalendarMonth() == -11) {
                        calendar.nextMonth();
                        return;
                    } else {
                        // Only one day stays highlighted, and the pick is kept in date for the
                        // next time the popup opens.
                        calendar.removeAllBgColor();
                        calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
                        date = dateFormat;//最后返回给全局 date
                    }


                    // The picked day is turned into epoch milliseconds and sent as the timeline
                    // query.
                    String timespan = StringUtil.getTime(date, "yyyy-MM-dd") + "";
                    // This reload is still subject to initData's 3.5-second limit, so a pick made
                    // right after another load is dropped.
                    initData(timespan);


                    // The popup closes after a day is picked; a tap that only pages the month keeps it.
                    PopupWindows.this.dismiss();

                }
            });
            //监听月份切换
            calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

                @Override
                public void onCalendarDateChanged(int year, int month) {

                    // Keeps the header text in step with paging, whether the paging comes from the
                    // buttons or from tapping a day in a neighbouring month.
                    popupwindow_calendar_month.setText(year + "年" + month + "月");

                }
            });


            RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_last_month);

            popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Pages the calendar back one month; the header follows through the
                    // date-changed listener above.
                    calendar.lastMonth();

                }
            });
            RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_next_month);
            popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Pages the calendar forward one month; the header again updates through the
                    // same listener.
                    calendar.nextMonth();

                }
            });

            popupwindow_calendar_bt_enter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The confirm button only closes the popup; any reload already started when
                    // the day was tapped.
                    PopupWindows.this.dismiss();

                }
            });
        }


    }


}
