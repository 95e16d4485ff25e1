/*
 * Builds a form screen that either creates a pill record or edits an existing one, chosen by the
 * integer intent extra actionType (1 or 2). In mode 2 the form is first filled from a serialized
 * pill extra. initAdd wires the +/- buttons that change currentCishu and currentYongliang.
 * initTimelistView and getContainerItem fill linearLayoutContainer with one time-picker row per
 * intake time, and the number of rows follows currentCishu as the buttons change it. On submit,
 * the handler validates the fields, calls addTimelist to copy the row texts into timeList, and
 * sends everything through UserApi.createPill. On success it closes the screen and asks
 * UserYaoXiangActivity's fragment to query again.
 */
package com.telraria.app.android.user.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.entity.PillEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.api.UserApi;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;
import com.telraria.app.android.views.CustomTimePickerDialog;
import com.telraria.app.android.views.wheel.wheelview.WheelMain;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UserAddDqypActivity extends BaseActivity {

    private EditText etPillName;

    private ImageView imgCishuJian;
    private TextView tvCishu;
    private ImageView imgCishuJia;

    private ImageView imgYongliangJia;
    private ImageView imgYongliangJian;
    private TextView tvYongliangGe;

    private EditText etYongyaoTianshu;
    private EditText etkaishishijian;
    private LinearLayout linearLayoutContainer;

    private WheelMain wheelMain;


    private TextView tvBtn;

    /**
     * 1 and 2 are the only modes handled in onCreate; any other value leaves the submit button
     * without a listener and the counters unwired.
     */
    private int actionType = 1;

    /**
     * Number of intake-time rows, kept between 1 and 6 by the buttons in initAdd; the starting 3
     * gives three blank rows in mode 1.
     */
    private int currentCishu = 3;

    /**
     * Overwritten from etYongyaoTianshu on every submit, so its initial value is never sent.
     */
    private int currentYongYaoTianshu = 3;

    /**
     * Dose count, kept between 1 and 6 by the buttons in initAdd; in mode 2 it starts from
     * pill.count.
     */
    private int currentYongliang = 3;

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Rebuilt by addTimelist just before each request; it holds only the rows whose text is not
     * empty.
     */
    private ArrayList<String> timeList = new ArrayList<>();

    private String currentTime;

    /**
     * Stays empty in mode 1; mode 2 copies pill.id here and sends it with the edit request.
     */
    private String pillId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_yx_dqyp_xiugai_layout);
        HeaderUtil.initLeftButton(this, -1);
        // Together with clearFocus on the name field, this stops the keyboard from opening when
        // the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        etPillName = (EditText) findViewById(R.id.etPillName);
        etPillName.clearFocus();
        etPillName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed (true); any other action returns false so the
                // default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 按下完成之后关闭软键盘
                    ((InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            v.getWindowToken(),
                            0);

                    return true;
                }
                return false;
            }
        });
        tvCishu = (TextView) findViewById(R.id.tvCishu);
        imgCishuJian = (ImageView) findViewById(R.id.imgCishuJian);
        imgCishuJia = (ImageView) findViewById(R.id.imgCiShuJia);
        imgYongliangJia = (ImageView) findViewById(R.id.imgYongliangJia);
        imgYongliangJian = (ImageView) findViewById(R.id.imgYongliangJian);
        tvYongliangGe = (TextView) findViewById(R.id.tvYongliangGe);
        etYongyaoTianshu = (EditText) findViewById(R.id.et_yongyao_tianshu);
        etkaishishijian = (EditText) findViewById(R.id.et_kaishishijian);
        linearLayoutContainer = (LinearLayout) findViewById(R.id.lieneayLayout_cishu_container);
        tvBtn = (TextView) findViewById(R.id.add);

        // TYPE_NULL means tapping opens no keyboard, so the date can only be entered through the
        // dialog below.
        etkaishishijian.setInputType(InputType.TYPE_NULL);
        etkaishishijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
                Date mydate = new Date();
                mycalendar.setTime(mydate);
                int year = mycalendar.get(Calendar.YEAR);
                // Calendar months are zero-based, so month is one less than the calendar month;
                // both the dialog and the padding below rely on this.
                int month = mycalendar.get(Calendar.MONTH);
                int day = mycalendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd;
                dpd = new DatePickerDialog(UserAddDqypActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so index 2 becomes month 3 in the text that
                        // the submit handlers later parse.
                        etkaishishijian.setText(selectedYear + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, year, month, day);
                // Pads month and day to two digits so the string fits yyyy-MM-dd, e.g. month index
                // 3 gives "04" and day 9 gives "09".
                String m = "" + (month + 1);
                if (m.length() == 1) {
                    m = "0" + m;
                }
                String d = "" + day;
                if (d.length() == 1) {
                    d = "0" + day;
                }
                // 不能选择今天之前的日期
                long min_date = StringUtil.getTime(year + "-" + m + "-" + d, "yyyy-MM-dd");

                // True at API level GINGERBREAD_MR1 and above; below it the inner test repeats the
                // outer comparison inverted and yields false, so no minimum date is set there.
                boolean canSetMinDate = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1 ? (Integer.parseInt(Build.VERSION.SDK_INT + "") >= Build.VERSION_CODES.GINGERBREAD_MR1) : true;
                if (canSetMinDate)
                    dpd.getDatePicker().setMinDate(min_date);
                dpd.show();
            }
        });
        // Falls back to mode 1 when the caller passes no actionType.
        actionType = getIntent().getIntExtra("actionType", 1);
        if (actionType == 1) { //添加
            initAdd();
            HeaderUtil.initTitleText(this, "添加");
            tvBtn.setText("添加药品");
            HeaderUtil.initRightButtonWithPic(this, R.drawable.transtrant_back_bg, null);
            // Replaces the title set a few lines above, so only this second text is shown.
            HeaderUtil.initTitleText(this, "添加药品");
            HeaderUtil.initLeftButton(this, -1);
            // A null pill makes initTimelistView add currentCishu blank rows.
            initTimelistView(null);
            tvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pillName = etPillName.getText().toString();
                    // Checks run in order (name, start date, days); the first empty field shows a
                    // toast and returns before any request is made.
                    if (TextUtils.isEmpty(pillName)) {
                        UiUtil.showLongToast("药品名称为空");
                        return;
                    }
                    String kaishi = etkaishishijian.getText().toString();
                    if (TextUtils.isEmpty(kaishi)) {
                        UiUtil.showLongToast("开始时间为空");
                        return;
                    }
                    String tianshu = etYongyaoTianshu.getText().toString();

                    if (!TextUtils.isEmpty(tianshu)) {
                        currentYongYaoTianshu = Integer.parseInt(tianshu);
                    } else {
                        UiUtil.showLongToast("用药天数为空！");

                        return;
                    }

                    long st = StringUtil.getTime(kaishi, "yyyy-MM-dd");

                    // Must run right before the request so timeList matches the rows on screen;
                    // blank rows are dropped, so timeList can be shorter than currentCishu.
                    addTimelist();
                    // When adding, currentCishu goes as the times argument and the dose
                    // currentYongliang as the count argument. Action code 1 is used with a null id.
                    UserApi.createPill(null, timeList, 1, pillName, "" + currentCishu, currentYongliang, st, currentYongYaoTianshu, new MyHttpResponseHandler(true, true, UserAddDqypActivity.this) {
                        @Override
                        public void processSucData(String responseString) {
                            UiUtil.showLongToast("添加成功");
                            // The screen closes first, then the list screen is refreshed through
                            // its static instance, but only if that instance still exists.
                            UserAddDqypActivity.this.finish();
                            if (UserYaoXiangActivity.instance != null)
                                UserYaoXiangActivity.instance.mDqypFragment.queryPill();
                        }
                    });

                }
            });
        } else if (actionType == 2) { //修改
            initAdd();
            HeaderUtil.initTitleText(this, "修改");
            tvBtn.setText("修改药品");
            HeaderUtil.initRightButtonWithPic(this, R.drawable.transtrant_back_bg, null);
            HeaderUtil.initTitleText(this, "修改药品");
            HeaderUtil.initLeftButton(this, -1);

            // Mode 2 requires the pill extra; times and count arrive as strings and are parsed to
            // ints for the counters.
            PillEntity.pill pill = (PillEntity.pill) getIntent().getSerializableExtra("pill");
            tvCishu.setText(pill.times);
            currentCishu = Integer.parseInt(pill.times);
            tvYongliangGe.setText(pill.count);
            currentYongliang = Integer.parseInt(pill.count);
            int days = 0;
            if (null != pill.endTime) {
                // startTime and endTime are millisecond strings, and the gap is divided by
                // 86,400,000 and truncated, e.g. a gap of 259,200,000 gives 3 and 1.5 days gives
                // 1; with no endTime, days stays 0.
                double exactDays = (Double.valueOf(pill.endTime) - Double.valueOf(pill.startTime)) / (1000 * 3600 * 24);
                days = (int) exactDays;
            }
            etYongyaoTianshu.setText(days + "");
            etPillName.setText(pill.pillName);
            // Turns the stored start time back into the same yyyy-MM-dd text that submit parses
            // again.
            etkaishishijian.setText(StringUtil.getStrTime(pill.startTime, "yyyy-MM-dd"));

            pillId = pill.id;
            // Rows come from pill.timeList, one per saved time; if that list is null, currentCishu
            // blank rows are built instead.
            initTimelistView(pill);
            tvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pillName = etPillName.getText().toString();
                    if (TextUtils.isEmpty(pillName)) {
                        UiUtil.showLongToast("药品名称为空");
                        return;
                    }
                    String kaishi = etkaishishijian.getText().toString();
                    if (TextUtils.isEmpty(kaishi)) {
                        UiUtil.showLongToast("开始时间为空");
                        return;
                    }

                    String tianshu = etYongyaoTianshu.getText().toString();

                    if (!TextUtils.isEmpty(tianshu)) {
                        currentYongYaoTianshu = Integer.parseInt(tianshu);
                    } else {
                        UiUtil.showLongToast("用药天数为空！");

                        return;
                    }
                    // The dose is read from the label, which the +/- buttons keep equal to
                    // currentYongliang; in mode 2 it starts from pill.count.
                    String yongliangge = tvYongliangGe.getText().toString().trim();

                    if (TextUtils.isEmpty(yongliangge)) {
                        UiUtil.showLongToast("用药粒数为空！");
                        return;
                    }

                    int yaoli = Integer.parseInt(yongliangge);

                    long st = StringUtil.getTime(kaishi, "yyyy-MM-dd");

                    addTimelist();
                    // Unlike mode 1, this sends pillId, action code 3, and the number of filled
                    // time rows as the fifth argument, not currentCishu.
                    UserApi.createPill(pillId, timeList, 3, pillName, "" + timeList.size(), yaoli, st, currentYongYaoTianshu, new MyHttpResponseHandler(true, true, UserAddDqypActivity.this) {
                        @Override
                        public void processSucData(String responseString) {
                            UiUtil.showLongToast("修改成功");
                            UserAddDqypActivity.this.finish();
                            if (UserYaoXiangActivity.instance != null)
                                UserYaoXiangActivity.instance.mDqypFragment.queryPill();
                        }
                    });

                }
            });


        }


    }

    /**
     * Each branch empties the container first, so calling this again replaces the rows instead of
     * adding to them; each row is tagged with the current time in milliseconds.
     */
    private void initTimelistView(PillEntity.pill pill) {
        if (pill == null) {
            linearLayoutContainer.removeAllViews();
            for (int i = 0; i < currentCishu; ++i) {

                linearLayoutContainer.addView(getContainerItem(null, System.currentTimeMillis()));
            }
        } else {
            linearLayoutContainer.removeAllViews();
            if (pill.timeList != null) {
                for (int i = 0; i < pill.timeList.size(); ++i) {

                    linearLayoutContainer.addView(getContainerItem(pill.timeList.get(i), System.currentTimeMillis()));
                }
            } else {
                for (int i = 0; i < currentCishu; ++i) {

                    linearLayoutContainer.addView(getContainerItem(null, System.currentTimeMillis()));
                }
            }
        }
    }

    /**
     * Rows are read in on-screen order; each text is trimmed, and empty ones are skipped, so the
     * list never holds blank entries.
     */
    private void addTimelist() {
        if (linearLayoutContainer != null) {
            timeList.clear();
            for (int i = 0; i < linearLayoutContainer.getChildCount(); i++) {
                TextView textView = (TextView) linearLayoutContainer.getChildAt(i).findViewById(R.id.et_fuyao_shijian_dian);
                String tmpValue = textView.getText().toString().trim();
                if (!TextUtils.isEmpty(tmpValue)) {
                    timeList.add(tmpValue);
                }
            }
        }
    }

    /**
     * Both counters clamp by stepping first and then correcting: pressing minus at 1 gives 0,
     * which is reset to 1 with a toast and no row removed.
     */
    public void initAdd() {
        tvCishu.setText(currentCishu + "");
        imgCishuJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCishu--;
                if (currentCishu <= 0) {
                    currentCishu = 1;
                    UiUtil.showLongToast("次数不能小于1");
                } else {
                    // Only rows at the end are removed or added, so the numbered titles set in
                    // getContainerItem stay in sequence.
                    if (currentCishu == 0) {
                    } else if (linearLayoutContainer.getChildCount() > 0) {
                        // In mode 2 the row count can start out different from currentCishu when
                        // it came from pill.timeList; this only removes the last row.
                        linearLayoutContainer.removeViewAt(linearLayoutContainer.getChildCount() - 1);
                    }
                }
                tvCishu.setText(currentCishu + "");
            }
        });
        imgCishuJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCishu++;
                // At 6, pressing plus gives 7, which is reset to 6 with a toast and no row added;
                // below that, one blank row is added.
                if (currentCishu >= 7) {
                    currentCishu = 6;
                    UiUtil.showLongToast("次数不能大于6");
                } else {
                    linearLayoutContainer.addView(getContainerItem(null, System.currentTimeMillis()));
                }
                tvCishu.setText(currentCishu + "");
            }
        });

        imgYongliangJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dose buttons change only the number and its label; they never touch the time
                // rows.
                currentYongliang--;
                if (currentYongliang <= 0) {
                    currentYongliang = 1;
                    UiUtil.showLongToast("粒数不能小于1");
                }
                tvYongliangGe.setText(currentYongliang + "");
            }
        });

        imgYongliangJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentYongliang++;
                if (currentYongliang > 6) {
                    currentYongliang = 6;
                    UiUtil.showLongToast("粒数不能大于6");
                }
                tvYongliangGe.setText(currentYongliang + "");
            }
        });
    }

    /**
     * The row title uses the layout's own text as a format string, filled with the 1-based
     * position that comes from the child count before this view is added; with 2 rows the new one
     * gets 3, so callers must add the row straight away.
     */
    private View getContainerItem(String value, long tag) {
        LinearLayout view = null;
        view = (LinearLayout) LayoutInflater.from(UserAddDqypActivity.this).inflate(R.layout.fuyao_shijian_item_layout, null);
        view.setTag(tag);
        final EditText etFuyaoShijian = (EditText) view.findViewById(R.id.et_fuyao_shijian_dian);
        TextView tv_time_title = (TextView) view.findViewById(R.id.tv_time_title);
        // TYPE_NULL keeps the keyboard closed; times are set only through the picker dialog opened
        // on click.
        etFuyaoShijian.setInputType(InputType.TYPE_NULL);

        String title = String.format(tv_time_title.getText().toString(), "" + (linearLayoutContainer.getChildCount() + 1));
        tv_time_title.setText(title);

        if (value != null) {
            etFuyaoShijian.setText(value);
        }

        etFuyaoShijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker starts at the current hour and minute, not at the time already shown
                // in the row.
                Calendar calendar = Calendar.getInstance();
                Dialog dialog = new CustomTimePickerDialog(UserAddDqypActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Pads hour and minute to two digits, e.g. 7 and 5 become "07:05", which
                        // is the text addTimelist later collects.
                        String m = minute + "";
                        if (m.length() == 1)
                            m = "0" + minute;
                        String h = hourOfDay + "";
                        if (h.length() == 1) {
                            h = "0" + hourOfDay;
                        }
                        etFuyaoShijian.setText(h + ":" + m);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                dialog.show();
            }
        });
        return view;
    }
}
