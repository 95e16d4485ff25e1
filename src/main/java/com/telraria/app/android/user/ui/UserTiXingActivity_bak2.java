/*
 * Shows a day's reminder timeline as an expandable list: each reminder time is a group header, and
 * the videos and pill doses due after it are its children. initData asks the server for the
 * timeline and turns videos, reminder times and pill times into time-stamped entries on one fixed
 * day. It sorts them and weaves them into one list, which putInitData splits into groups for the
 * adapter. Tapping a header opens a time picker, sends the whole list of reminder times back and
 * reloads. The static remind_str_show holds the headers in group order, so a clicked group
 * position indexes into it; the calendar popup picks a day and reloads the timeline for it.
 */
package com.telraria.app.android.user.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.telraria.app.android.views.KCalendar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserTiXingActivity_bak2 extends BaseActivity {


    /**
     * The day last picked in the calendar popup, as year-month-day text split on '-'. It stays
     * null until a day is picked, and then the popup opens on the calendar's own month.
     */
    String date = null;// 2014-04-02

    // 用来保存所有提醒列表
    public static ArrayList<TixingPaixuEntity> remind_str_show = new ArrayList<TixingPaixuEntity>();
    // 用来保存视频id 到 视频名字的 映射map
    public static HashMap<String, String> videoid_2_video_name_map = new HashMap<String, String>();
    /**
     * Kept for putInitData, which builds the adapter with it.
     */
    private Context context;
    private ExpandableListView expandlistView;
    private StatusExpandAdapter statusAdapter;
    /**
     * Rebuilt on every load by putInitData, with one entry per header in display order.
     */
    private List<OneStatusEntity> oneList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_tixing_layout);
        // A null timespan passes no day to getTimeLine. This first call also starts the 3500 ms
        // throttle window in initData.
        initData(null);
        initView();
    }


    public void initView() {
        this.context = this;
        expandlistView = (ExpandableListView) findViewById(R.id.expandlist);


        expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                // 当给定的位置是系统提醒时,，弹出时间调节框


                final Calendar calendar = Calendar.getInstance();
                // groupPosition can index remind_str_show because it holds the headers in the same
                // order as the groups putInitData builds: the sorted reminders, with a pill-time
                // header in front when one was added.
                String selectTime = remind_str_show.get(groupPosition).timeStr;
                if (selectTime != null) {
                    String[] timeArr = selectTime.split(":");
                    // Only text with exactly one colon opens the picker, and any other text makes
                    // the click do nothing. Non-numeric parts make parseInt throw.
                    if (timeArr != null && timeArr.length == 2) {
                        int hour = Integer.parseInt(timeArr[0]);
                        int minute = Integer.parseInt(timeArr[1]);
                        // The picker opens in 24-hour mode at the header's current hour and
                        // minute.
                        TimePickerDialog dialog = new TimePickerDialog(UserTiXingActivity_bak2.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                // The time is not zero-padded, so hour 8 and minute 5 give "8:5".
                                String time = hourOfDay + ":" + minute;
                                Date date = new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                                date = new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                                date = new Date(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                                long timeInMillis = date.getTime();

                                long currTimeInMillis = System.currentTimeMillis();


                                if (timeInMillis > currTimeInMillis) {
                                }

                                // The header is edited in place before the request is built, so
                                // the list sent carries the new time at the old position.
                                remind_str_show.get(groupPosition).timeStr = time;
                                // 把当前提醒时间通知给服务器


                                ArrayList<String> modify_time_list = new ArrayList<String>();
                                // The server receives the full list of reminder times in display
                                // order, not just the edited one. A header built from a pill time
                                // (its value set) is no reminder and is left out.
                                for (int i = 0; i < remind_str_show.size(); i++) {
                                    if (remind_str_show.get(i).value == null)
                                        modify_time_list.add(remind_str_show.get(i).timeStr);
                                }
                                UserApi.modifyTixingShijian(modify_time_list, new MyHttpResponseHandler(false, false, UserTiXingActivity_bak2.this) {
                                    @Override
                                    public void processSucData(String responseString) {
                                        BaseEntity baseEntity = new Gson().fromJson(responseString, BaseEntity.class);
                                        // The reload happens only on code 200. initData drops it
                                        // if the last accepted load began less than 3500 ms ago,
                                        // so a quick edit may not show until a later load.
                                        if (baseEntity.code == 200) {
                                            // 重新加载数据
                                            initData(null);
                                        }

                                    }
                                });

                            }
                        }, hour, minute, true);
                        dialog.setTitle("修改提醒时间,即将修改的提醒时间为：" + selectTime);
                        dialog.show();
                    }
                }
                // Returning true consumes the click, so tapping a header never collapses or
                // expands it, and groups stay as putInitData expanded them.
                return true;
            }
        });
    }

    /**
     * Start time in milliseconds of the last accepted load. Zero lets the first call through.
     */
    private long lastRefresh = 0;

    /**
     * timespan is a day's millisecond timestamp as text from the calendar, or null. Every caller
     * goes through the 3500 ms gate below, including calendar picks and reloads after an edit.
     */
    public void initData(String timespan) {
        // 当距离上一次加载时间超过3500毫秒时.
        if ((System.currentTimeMillis() - lastRefresh) >= 3500) {
            // The stamp is set before the request goes out, so a failed request still blocks
            // further loads for 3500 ms.
            lastRefresh = System.currentTimeMillis();
            UserApi.getTimeLine(timespan, new MyHttpResponseHandler(true,true, UserTiXingActivity_bak2.this) {
                @Override
                public void processSucData(String responseString) {
                    Type type = new TypeToken<HashMap<String, ArrayList<KangFuFangAnEntity.VideoInfo>>>() {
                    }.getType();
                    TixingEntity tixingEntity = new Gson().fromJson(responseString, TixingEntity.class);
                    // On any other code a toast is shown and the list keeps its previous content.
                    if (tixingEntity.code == 200) {
                        try {
                            HashMap<String, ArrayList<KangFuFangAnEntity.VideoInfo>> timeline_video = new HashMap<String, ArrayList<KangFuFangAnEntity.VideoInfo>>();

                            // Each timeline entry maps a slot key to a JSON array of videos held
                            // as a string.
                            Iterator<Map.Entry<String, String>> iter = tixingEntity.timeline.entrySet().iterator();

                            ArrayList<TixingPaixuEntity> video_keys = new ArrayList<TixingPaixuEntity>();
                            ArrayList<TixingPaixuEntity> pill_keys = new ArrayList<TixingPaixuEntity>();

                            ArrayList<TixingPaixuEntity> remind_keys = new ArrayList<TixingPaixuEntity>();
                            ArrayList<TixingPaixuEntity> sorted_keys = new ArrayList<TixingPaixuEntity>();

                            // 先解析视频的数据

                            String prefix = "1990/01/01 ";
                            // Every entry is parsed on the same fixed date, so only the time of
                            // day decides the order. A timeline key "8" becomes "8:00:00", and a
                            // reminder "07:30" becomes "07:30:00" on that date.
                            String time_format = "yyyy/MM/dd HH:mm:ss";

                            // Each video in each slot becomes its own "video" entry stamped with
                            // the slot's hour. HashMap iteration order is undefined, and the sort
                            // below sets the final order.
                            while (iter.hasNext()) {
                                Map.Entry<String, String> entry = iter.next();
                                Object key = entry.getKey();
                                String tmpJson = entry.getValue();
                                // Malformed JSON throws out to the catch below, which abandons the
                                // whole rebuild.
                                ArrayList<KangFuFangAnEntity.VideoInfo> fangan = getFanganVideoList(tmpJson);
                                if (fangan != null) {
                                    for (int jk = 0; jk < fangan.size(); jk++) {
                                        TixingPaixuEntity entity = new TixingPaixuEntity();
                                        entity.type = "video";
                                        entity.video_id = fangan.get(jk).videoid;
                                        entity.time = StringUtil.getTime(prefix + key + ":00:00", time_format);
                                        entity.value = fangan.get(jk);
                                        video_keys.add(entity);
                                    }
                                }
                            }
                            tixingEntity.timeline_video = timeline_video;

                            // 视频列表获取完成.下面进行的操作包括
                            // 1. 把所有的提醒信息存到列表
                            // 2. 把所有的吃药时间存到列表
                            // 3. 把所有的视频时间存到列表
                            // 4. 把上述3者按照时间先后进行合并.

                            // 如果提醒列表为空,则不显示任何东西
                            if (tixingEntity.remindtime != null && tixingEntity.remindtime.size() > 0) {
                                // Reminder entries keep a null value. The modify request later
                                // uses that to tell real reminders from headers made from pill
                                // times.
                                for (int k = 0; k < tixingEntity.remindtime.size(); k++) {
                                    TixingPaixuEntity paixuEntity = new TixingPaixuEntity();
                                    paixuEntity.type = "remind";
                                    paixuEntity.value = null;
                                    paixuEntity.timeStr = tixingEntity.remindtime.get(k);
                                    paixuEntity.time = StringUtil.getTime(prefix + tixingEntity.remindtime.get(k) + ":00", time_format);
                                    remind_keys.add(paixuEntity);
                                }

                                // 后面的吃药列表,都是插入到前面生成的提醒列表中的.
                                if (tixingEntity.pills != null) {
                                    for (int j = 0; j < tixingEntity.pills.size(); j++) {
                                        // Each dose time of a pill gives one "pill" entry whose
                                        // value is the pill object, so a pill with three times
                                        // yields three entries.
                                        if (tixingEntity.pills.get(j).timeList != null && tixingEntity.pills.get(j).timeList.size() > 0) {
                                            for (int x = 0; x < tixingEntity.pills.get(j).timeList.size(); x++) {
                                                TixingPaixuEntity paixuEntity = new TixingPaixuEntity();
                                                paixuEntity.type = "pill";
                                                paixuEntity.timeStr = tixingEntity.pills.get(j).timeList.get(x);
                                                paixuEntity.value = tixingEntity.pills.get(j);
                                                paixuEntity.time = StringUtil.getTime(prefix + tixingEntity.pills.get(j).timeList.get(x) + ":00", time_format);
                                                pill_keys.add(paixuEntity);
                                            }
                                        }
                                    }
                                }


                                sorted_keys.addAll(video_keys);

                                // SoryByTime sorts by time ascending. Collections.sort is stable,
                                // so entries with equal times keep their earlier order.
                                Collections.sort(pill_keys, new SoryByTime());

                                Collections.sort(sorted_keys, new SoryByTime());
                                Collections.sort(remind_keys, new SoryByTime());
                                // remind_str_show is replaced with the sorted reminders here,
                                // before a pill-time header may be put at its front.
                                remind_str_show.clear();
                                remind_str_show.addAll(remind_keys);

                                // 将视频列表插入到提醒列表中指定的位置
                                ArrayList<TixingPaixuEntity> futu = new ArrayList<TixingPaixuEntity>();
                                futu = new ArrayList<TixingPaixuEntity>();

                                // Each video goes just before the first entry after index 0 that
                                // has a later time. The scan starts at 1, so a video earlier than
                                // the first reminder still lands in that reminder's group.
                                // Example: with [08:00, 12:00], a 10:00 video gives [08:00, v10,
                                // 12:00], and a 06:00 video then meets v10 at index 1, giving
                                // [08:00, v06, v10, 12:00]. A video later than everything is
                                // appended.
                                for (int kl = 0; kl < sorted_keys.size(); kl++) {
                                    TixingPaixuEntity entity = sorted_keys.get(kl);
                                    boolean does_add_success = false;
                                    // 提醒提前是本条视频的执行时间大于提前的执行时间,则插入到前面
                                    if (remind_keys.size() > 0) {
                                        for (int kk = 1; kk < remind_keys.size(); kk++) {
                                            if (!entity.type.equals("remind")) {
                                                if (entity.time < remind_keys.get(kk).time) {
                                                    remind_keys.add(kk, entity);
                                                    does_add_success = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!does_add_success) {
                                            remind_keys.add(entity);
                                        }
                                    }
                                }


                                // When the earliest pill comes before the first reminder, a header
                                // with that pill's time goes in front of both lists so the pill
                                // has a group. Its value is set to the time as text rather than
                                // null, so the modify request leaves it out.
                                if (pill_keys.size() > 0) {
                                    boolean add = true;
                                    if (add) {
                                        // 首部添加当前的默认时间提醒
                                        if (remind_keys.get(0).type.equals("remind")) {
                                            if (pill_keys.get(0).time < remind_keys.get(0).time) {
                                                add = false;
                                                TixingPaixuEntity paixuEntity = new TixingPaixuEntity();
                                                paixuEntity.type = "remind";
                                                paixuEntity.value = "" + pill_keys.get(0).time;
                                                paixuEntity.time = pill_keys.get(0).time;
                                                paixuEntity.timeStr = pill_keys.get(0).timeStr;
                                                remind_keys.add(0, paixuEntity);
                                                remind_str_show.add(0, paixuEntity);

                                            }
                                        }
                                    }

                                }


                                for (int t = 0; t < pill_keys.size(); t++) {
                                    // 把药片列表插入到列表中去
                                    boolean add = false;
                                    // Example: with [08:00, v10, 12:00], a 09:00 pill skips h=0
                                    // because the next entry is a video. At h=1 the next entry is
                                    // the 12:00 reminder, which is later, so the pill goes to
                                    // index 2: [08:00, v10, p09, 12:00]. Within a group, pills
                                    // therefore follow the videos whatever their times.
                                    TixingPaixuEntity entity = pill_keys.get(t);
                                    // Each pill is placed just before the next reminder header
                                    // whose time is later. That way it lands in the group of the
                                    // preceding reminder.
                                    for (int h = 0; h < remind_keys.size(); h++) {
                                        if (h + 1 < remind_keys.size()) {
                                            if (remind_keys.get(h + 1).type.equals("remind")) {
                                                // 当前时间戳小于提醒列表中第二项，或者第三项时间
                                                if (remind_keys.get(h + 1).time > entity.time) {
                                                    remind_keys.add(h + 1, entity);
                                                    add = true;
                                                    break;
                                                }
                                            }
                                        }

                                    }
                                    // 如果药品列表循环完已经走完整个药品列表，这时应该把药品插入到列表中去了.
                                    if (entity != null && !add && entity.type.equals("pill")) {
                                        remind_keys.add(entity);
                                    }
                                }

                                // 到此为止函数.已经把天数列表重新排序.


                                // 重新设置数据.

                                putInitData(remind_keys);

                            }


                        } catch (Exception e) {
                            // Any failure while parsing or merging is printed, and the displayed
                            // list keeps its previous content.
                            e.printStackTrace();

                        }
                    } else {
                        UiUtil.showLongToast("数据列表为空");
                    }
                }
            });
        }
    }

    // 通过字符串转换为视频方案
    private ArrayList<KangFuFangAnEntity.VideoInfo> getFanganVideoList(String json) {
        // Gson reads the string as a JSON array of video info. The caller skips a null result.
        Type listType = new TypeToken<ArrayList<KangFuFangAnEntity.VideoInfo>>() {
        }.getType();
        return new Gson().fromJson(json, listType);
    }


    /**
     * Opens the calendar popup under v; the constructor shows it.
     */
    public void onClickRightButton(View v) {
        new PopupWindows(this, v);
    }

    /**
     * Builds the calendar popup and shows it from its constructor. Picking a day of the shown
     * month stores it in date, reloads the timeline for that day and dismisses the popup.
     */
    public class PopupWindows extends PopupWindow {
        public PopupWindows(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.popupwindow_calendar, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.calendar_fade_in));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.calendar_push_bottom_in_1));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background is set together with outside-touchable, so a touch outside the popup
            // dismisses it.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);

            // The popup is shown 40 pixels below the anchor, and update applies the settings made
            // above.
            showAsDropDown(parent, 0, 40);
            update();

            final TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
            final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
            Button popupwindow_calendar_bt_enter = (Button) view.findViewById(R.id.popupwindow_calendar_bt_enter);
            // The label first shows the calendar's own month and is overwritten below when a day
            // was picked before.
            popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");

            if (date != null) {
                // The year is the text before the first '-', and the month is the text between the
                // first and last '-'. This needs date in year-month-day form.
                int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
                int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
                popupwindow_calendar_month.setText(years + "年" + month + "月");
                calendar.showCalendar(years, month);
                calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
            }

            // 标记操作,有标记内容的号码,代表有活动,例如有康复方案提醒等
            List<String> list = new ArrayList<String>();
            list.add("2014-04-01");
            list.add("2014-04-02");
            calendar.addMarks(list, 0);

            // 监听所选中的日期
            calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
                public void onCalendarClick(int row, int col, String dateFormat) {
                    // The clicked month is read from the clicked text the same way.
                    int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
                    // A click on a day of the neighbouring month pages the calendar instead of
                    // selecting. Shown 3 and clicked 2 gives 1, so it goes to lastMonth. Shown 1
                    // and clicked 12 gives -11, also lastMonth. Shown 12 and clicked 1 gives 1 -
                    // 12 = -11 in the second test, so it goes to nextMonth.
                    if (calendar.getCalendarMonth() - month == 1 // 跨年跳转
                            || calendar.getCalendarMonth() - month == -11) {
                        calendar.lastMonth();
                        return;
                    } else if (month - calendar.getCalendarMonth() == 1 // 跨年跳转
                            || month - calendar.getCalendarMonth() == -11) {
                        calendar.nextMonth();
                        return;
                    } else {
                        // Highlights are cleared first so that only the picked day stays marked.
                        calendar.removeAllBgColor();
                        calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
                        date = dateFormat;// 最后返回给全局 date
                    }

                    // Only a day of the shown month gets here, so date holds it.
                    String timespan = "" + StringUtil.getTime(date, "yyyy-MM-dd");
                    initData(timespan);
                    PopupWindows.this.dismiss();
                }
            });

            // 监听当前月份
            calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
                public void onCalendarDateChanged(int year, int month) {
                    // Keeps the label in step with the month shown while paging.
                    popupwindow_calendar_month.setText(year + "年" + month + "月");
                }
            });

            // 上月监听按钮
            RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_last_month);
            popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    calendar.lastMonth();

                }
            });

            // 下月监听按钮
            RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_next_month);
            popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    calendar.nextMonth();

                }
            });

            // 关闭窗口
            popupwindow_calendar_bt_enter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PopupWindows.this.dismiss();
                }
            });
        }
    }


    /**
     * Expects a list whose first entry is a "remind" header, which the merge in initData provides.
     * A null or empty list leaves the displayed list untouched.
     */
    private void putInitData(ArrayList<TixingPaixuEntity> sorted_list) {
        if (sorted_list != null && sorted_list.size() > 0) {
            // The map is emptied on each rebuild and refilled as each lookup answers, possibly
            // after the adapter below is already set.
            videoid_2_video_name_map.clear();


			// 提醒总列表中需要查询每个视频编号对应的视频名字,所以先进行查询

            for (int i = 0; i < sorted_list.size(); i++) {
                if(sorted_list.get(i).type.equals("video")){
                    final String video_id = sorted_list.get(i).video_id;
                    // One lookup is made per video entry, so a repeated id is fetched again and
                    // its last answer wins.
                    CommonApi.getVideoByVideoId(video_id, new MyHttpResponseHandler(false,false,null) {
                        @Override
                        public void processSucData(String responseString) {
                            KangfuVideoEntity kangfuVideoEntity = new Gson().fromJson(responseString, KangfuVideoEntity.class);
                            videoid_2_video_name_map.put(video_id, kangfuVideoEntity.video.name);
                        }
                    });
                }
            }

            oneList = new ArrayList<OneStatusEntity>();

            List<TixingPaixuEntity> twoList = null;
            OneStatusEntity one = null;


            for (int i = 0; i < sorted_list.size(); i++) {
                String type = sorted_list.get(i).type;
                // Each "remind" entry closes the previous group and starts a new one titled by its
                // timeStr, and other entries join the current group. The list always starts with a
                // header, so twoList exists before the first child is added.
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
            // The last group is flushed here; a header with no children still gets an empty child
            // list.
            if (one != null && oneList != null) {
                one.setTwoList(twoList);
                oneList.add(one);
            }


            statusAdapter = new StatusExpandAdapter(context, oneList);
            expandlistView.setAdapter(statusAdapter);
            expandlistView.setGroupIndicator(null);

            // The count is read before any group is expanded, so it equals the number of groups
            // and every group ends up open.
            int groupCount = expandlistView.getCount();
            for (int i = 0; i < groupCount; i++) {
                expandlistView.expandGroup(i);
            }

        }
    }


    // 日期排序
    class SoryByTime implements Comparator {
        /**
         * Orders entries by time ascending and returns 0 for equal times, which lets the stable
         * sorts keep input order for ties.
         */
        public int compare(Object obj1, Object obj2) {
            TixingPaixuEntity t1 = (TixingPaixuEntity) obj1;
            TixingPaixuEntity t2 = (TixingPaixuEntity) obj2;
            return (t1.time < t2.time ? -1 : (t1.time == t2.time ? 0 : 1));
        }
    }


}
