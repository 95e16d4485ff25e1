/*
 * A doctor registration screen. It collects sex, birthday, city, department, name and hospital,
 * and reads the phone and password from the launching intent. Birthday and department are chosen
 * through a wheel date picker and an action sheet, and each writes its choice into a TextView. The
 * finish button reads those views, stops at the first empty field, and sends everything through
 * CommonApi.registerDoctor. When the server returns code 200, the stored user data is cleared and
 * the login screen replaces this one.
 */
package com.telraria.app.android.doctor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.app.android.LoginActivity;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.entity.RegisterEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.SharedPreferenceUtil;
import com.telraria.app.android.util.UiUtil;
import com.telraria.app.android.views.wheel.wheelview.JudgeDate;
import com.telraria.app.android.views.wheel.wheelview.ScreenInfo;
import com.telraria.app.android.views.wheel.wheelview.WheelMain;
import com.telraria.app.android.views.wheel.widget.ActionSheetDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 继续医生信息
 * 1.选择性别
 * 2.选择生日
 * 3.选择所在城市
 */
public class ContinueDoctorInfomationActivity extends BaseActivity {


    private TextView tvBirthday;
    Button btnFinish;
    private EditText etCity;
    private EditText etName;
    private TextView tvKeshi;
    /**
     * This is the zero-based index into keshiList of the last picked department. It is set only by
     * keshiListener.
     */
    private int keshiIndex ;

    private EditText tvYiYuan;

    /**
     * Set in onCreate to today's date in "yyyy-M-d" form, with month and day not zero-padded.
     * After each confirmed pick it is replaced by the picker's time, so the next picker opens at
     * that date.
     */
    private String currentTime;
    private WheelMain wheelMain;
    RadioGroup sexRadioGroup;
    /**
     * Sheet items are added by fixed positions 0–7, and keshiListener maps the click position back
     * into this array. A new entry needs both a new array element and another addSheetItem call.
     */
    private String[] keshiList={"骨科", "内科", "外科", "介入医学科", "运动医学科" , "康复医学科:理疗科，康复科","儿科","疼痛科"};

    /**
     * The default 1 matches the initial check of rb_sex_man below.
     */
    private int selectedSex = 1; //1- male 2- female
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.continue_info_doctor_layout);
        HeaderUtil.initLeftButton(ContinueDoctorInfomationActivity.this, -1);
        HeaderUtil.initTitleText(ContinueDoctorInfomationActivity.this, getResources().getString(R.string.beauty_personal_info));

        initView();

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1.
        currentTime = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) + "-" + calendar.get(Calendar.DATE);
    }


    private void initView() {
        tvBirthday = (TextView) findViewById(R.id.et_birthday);
        tvKeshi = (TextView) findViewById(R.id.et_keshi);
        tvYiYuan = (EditText) findViewById(R.id.et_yiyuan);
        etCity = (EditText) findViewById(R.id.etCity);
        etName = (EditText) findViewById(R.id.etName);
        sexRadioGroup = (RadioGroup) findViewById(R.id.rg_sex);

        // The button is checked before the listener is attached, so this initial check does not
        // run the listener; selectedSex is already 1.
        sexRadioGroup.check(R.id.rb_sex_man);
        sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                // Any checked id other than rb_sex_man is recorded as 2.
                if(id==R.id.rb_sex_man){
                    selectedSex = 1;
                }else{
                    selectedSex = 2;
                }
            }
        });

        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater = LayoutInflater.from(ContinueDoctorInfomationActivity.this);
                final View timepickerview = inflater.inflate(R.layout.timepicker,
                        null);
                ScreenInfo screenInfo = new ScreenInfo(ContinueDoctorInfomationActivity.this);
                // A new WheelMain is built on every tap. The confirm handler reads the field, so
                // it always sees the picker from the dialog currently shown.
                wheelMain = new WheelMain(timepickerview);
                wheelMain.screenheight = screenInfo.getHeight();
                Calendar calendar = Calendar.getInstance();
                // If currentTime does not match the pattern, or parsing throws, the calendar stays
                // at the current date and the picker opens there.
                if (JudgeDate.isDate(currentTime, "yyyy-MM-dd")) {
                    try {
                        calendar.setTime(dateFormat.parse(currentTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                // The month is passed as Calendar's zero-based value.
                wheelMain.initDateTimePicker(year, month, day);
                new AlertDialog.Builder(ContinueDoctorInfomationActivity.this)
                        .setTitle("选择生日")
                        .setView(timepickerview)
                        .setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The text written here is the birthday that the finish
                                        // button validates and sends.
                                        currentTime = wheelMain.getTime();
                                        tvBirthday.setText(currentTime);
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });


        tvKeshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item is added with the same keshiListener, which tells the items apart only
                // by the click position.
                new ActionSheetDialog(ContinueDoctorInfomationActivity.this).builder()
                        .setTitle("选择科室")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem(keshiList[0], ActionSheetDialog.SheetItemColor.Blue,
                                keshiListener)
                        .addSheetItem(keshiList[1], ActionSheetDialog.SheetItemColor.Blue,
                                keshiListener)
                        .addSheetItem(keshiList[2], ActionSheetDialog.SheetItemColor.Blue,
                                keshiListener)
                        .addSheetItem(keshiList[3], ActionSheetDialog.SheetItemColor.Blue,
                                keshiListener)
                        .addSheetItem(keshiList[4], ActionSheetDialog.SheetItemColor.Blue,
                                keshiListener)
                        .addSheetItem(keshiList[5], ActionSheetDialog.SheetItemColor.Blue,
                                keshiListener)
                        .addSheetItem(keshiList[6], ActionSheetDialog.SheetItemColor.Blue,
                                keshiListener)
                        .addSheetItem(keshiList[7], ActionSheetDialog.SheetItemColor.Blue,
                                keshiListener)

                        .show();

            }
        });


        btnFinish = (Button) findViewById(R.id.btnFinish);

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are copied into finals so the anonymous response handler can use
                // them.
                final int mSelectedSex = selectedSex;
                final String birthday = tvBirthday.getText().toString().trim();
                final String cityPrefix = etCity.getText().toString().trim();
                // Checks run in the order birthday and city, department, name, then hospital. The
                // first empty value shows a toast and ends the click without a request.
                if (TextUtils.isEmpty(birthday) || TextUtils.isEmpty(cityPrefix)) {
                    UiUtil.showShortToast(getBaseContext().getString(R.string.tip_input_birthday_or_city));
                    return;
                }

                final String keshi = tvKeshi.getText().toString().trim();
                if(TextUtils.isEmpty(keshi)){
                    UiUtil.showShortToast("请填写科室");
                    return ;
                }

                final String realName = etName.getText().toString().trim();
                if(TextUtils.isEmpty(realName)){
                    UiUtil.showShortToast("请填写姓名");
                    return ;
                }

                final String hospital = tvYiYuan.getText().toString().trim();
                if(TextUtils.isEmpty(hospital)){
                    UiUtil.showShortToast("请填写医院");
                    return ;
                }

                // The phone and password come from intent extras. getStringExtra returns null when
                // an extra is missing, and that null is passed on as is.
                CommonApi.registerDoctor(keshi,
                        hospital, getIntent().getStringExtra("phone"),
                        getIntent().getStringExtra("password"), getIntent().getStringExtra("phone"), 2, ""
                        , mSelectedSex, birthday, cityPrefix, realName, new MyHttpResponseHandler(true, true, ContinueDoctorInfomationActivity.this) {
                            @Override
                            public void processSucData(String responseString) {
                                Gson gson = new Gson();
                                // The response is parsed with Gson into RegisterEntity. Only code
                                // 200 counts as success; any other code shows the failure toast.
                                RegisterEntity result = gson.fromJson(responseString, RegisterEntity.class);
                                if (result.code == 200) {
                                    // The "user_data" entry in "login_file" is overwritten with an
                                    // empty string, so the saved login is not reused and the user
                                    // has to log in again.
                                    SharedPreferenceUtil.getInstance().putString(ContinueDoctorInfomationActivity.this, "login_file", "user_data", "");
                                    UiUtil.showShortToast("注册成功!,请重新登录");
                                    UiUtil.openActivity(ContinueDoctorInfomationActivity.this, LoginActivity.class);
                                    finish();
                                } else {
                                    UiUtil.showShortToast("注册失败!");
                                }
                            }
                        });
            }
        });

    }


    private ActionSheetDialog.OnSheetItemClickListener keshiListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // The click position is treated as one-based: which 1 selects keshiList[0], and which
            // 8 selects keshiList[7].
            keshiIndex = which - 1;
            tvKeshi.setText(keshiList[keshiIndex]);
        }
    };


}
