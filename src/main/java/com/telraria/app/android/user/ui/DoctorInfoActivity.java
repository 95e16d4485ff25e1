/*
 * Shows one technician's profile, package prices and hourly availability, then either hands the
 * technician back to the caller or moves on to order confirmation. A caller starts it through
 * launchForResult with a DoctorEntity and an OrderInfoItem; onCreate reads both, fills the profile
 * from the passed entity, wires the click handlers, then sends a signed GET request for the
 * details. The reply fills the package prices and four hour-to-status maps, which refreshTimeUI
 * reads to draw the hourly grid for whichever day tab is chosen. The select button returns the
 * entity as the activity result, while the next button stores it in the order item and opens the
 * confirmation screen.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.user.entity.DoctorEntity;
import com.telraria.app.android.user.entity.OrderInfoItem;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.Md5Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself handles clicks for the arrows, package pickers, select and next buttons; the
 * day tabs get their own anonymous listeners inside refreshTimeUI.
 */
public class DoctorInfoActivity extends BaseActivity implements View.OnClickListener {

    private BitmapUtils bitmapUtils;
    /**
     * Received from the caller and passed on unchanged, except that the next button stores
     * doctorEntity in it before handing it on.
     */
    OrderInfoItem orderInfoItem;
    /**
     * The entity passed in by the caller. It is the object that both the select and next buttons
     * hand on; the entity parsed from the server reply is only used to fill the price views.
     */
    private DoctorEntity doctorEntity;

    private ImageView iv_doctor_picture;
    private TextView tv_doctor_name;
    private TextView tv_doctor_sex;
    private TextView tv_hospital;
    private TextView tv_doctor_level;
    private TextView tv_doctor_fee;
    private TextView tv_doctor_skill;
    private TextView tv_doctor_resume;
    private TextView tv_price_one;
    private TextView tv_price_two;
    private ImageButton ib_arrow_one;
    private TextView tv_tip_one;
    private ImageButton ib_arrow_two;
    private LinearLayout ll_two;
    private TextView tv_package1_fee1;
    private TextView tv_package1_fee3;
    private TextView tv_once_price_two;
    private TextView tv_price_three;
    private ImageButton ib_arrow_three;
    private LinearLayout ll_three;
    private TextView tv_package1_fee2;
    private TextView tv_package1_fee5;
    private TextView tv_once_price_three;
    private ImageView iv_select_one;
    private ImageView iv_select_two;
    private ImageView iv_select_three;
    private Button btn_select;
    private TextView tv_doctor_shangquan;
    // work-time status per hour (key: hour, value: 1 = bookable) for today and the next three days
    private HashMap<Integer,Integer>time1=new HashMap<>();
    private HashMap<Integer,Integer>time2=new HashMap<>();
    private HashMap<Integer,Integer>time3=new HashMap<>();
    private HashMap<Integer,Integer>time4=new HashMap<>();

    /**
     * Both extras are read back with getSerializableExtra under these same keys, so the key
     * strings must match getDataFromIntent. The requestCode comes back to the caller together with
     * the result set by the select button.
     */
    public static void launchForResult(Activity context, int requestCode,DoctorEntity entity,OrderInfoItem orderInfoItem) {
        Intent intent = new Intent(context, DoctorInfoActivity.class);
        intent.putExtra("doctorEntity", entity);
        intent.putExtra("orderInfoItem", orderInfoItem);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters. bitmapUtils must exist before initViews displays
        // the photo. The intent must be read before initViews dereferences doctorEntity. Views
        // must be found before addListeners uses them, and the request goes last because its
        // callback writes into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_info);
        bitmapUtils = new BitmapUtils(this, "com.telraria", 0.6f);
        getDataFromIntent();
        initViews();
        addListeners();
        requestDoctorInfo();
    }

    private void getDataFromIntent() {
        // Both casts rely on launchForResult having stored objects of these exact types; an intent
        // built some other way would fail here or leave the fields null.
        doctorEntity = (DoctorEntity) getIntent().getSerializableExtra("doctorEntity");
        orderInfoItem = (OrderInfoItem) getIntent().getSerializableExtra("orderInfoItem");
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title_Text)).setText("技师详情");
        HeaderUtil.initLeftButton(this, -1);
        iv_doctor_picture = (ImageView) findViewById(R.id.iv_doctor_picture);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_doctor_sex = (TextView) findViewById(R.id.tv_doctor_sex);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_doctor_level = (TextView) findViewById(R.id.tv_doctor_level);
        tv_doctor_fee = (TextView) findViewById(R.id.tv_doctor_fee);
        tv_doctor_skill = (TextView) findViewById(R.id.tv_doctor_skill);
        tv_doctor_resume = (TextView) findViewById(R.id.tv_doctor_resume);
        tv_doctor_shangquan = (TextView) findViewById(R.id.tv_doctor_shangquan);
        tv_price_one = (TextView) findViewById(R.id.tv_price_one);
        tv_price_two = (TextView) findViewById(R.id.tv_price_two);
        ib_arrow_one = (ImageButton) findViewById(R.id.ib_arrow_one);
        tv_tip_one = (TextView) findViewById(R.id.tv_tip_one);
        ib_arrow_two = (ImageButton) findViewById(R.id.ib_arrow_two);
        ll_two = (LinearLayout) findViewById(R.id.ll_two);
        tv_package1_fee1 = (TextView) findViewById(R.id.tv_package1_fee1);
        tv_package1_fee3 = (TextView) findViewById(R.id.tv_package1_fee3);
        tv_once_price_two = (TextView) findViewById(R.id.tv_once_price_two);
        tv_price_three = (TextView) findViewById(R.id.tv_price_three);
        ib_arrow_three = (ImageButton) findViewById(R.id.ib_arrow_three);
        ll_three = (LinearLayout) findViewById(R.id.ll_three);
        tv_package1_fee2 = (TextView) findViewById(R.id.tv_package1_fee2);
        tv_package1_fee5 = (TextView) findViewById(R.id.tv_package1_fee5);
        tv_once_price_three = (TextView) findViewById(R.id.tv_once_price_three);
        iv_select_one = (ImageView) findViewById(R.id.iv_select_one);
        iv_select_two = (ImageView) findViewById(R.id.iv_select_two);
        iv_select_three = (ImageView) findViewById(R.id.iv_select_three);
        btn_select = (Button) findViewById(R.id.btn_select);

        // The photo URL is the image base URL followed directly by the entity's photo value, with
        // no separator added here.
        bitmapUtils.display(iv_doctor_picture, URLConstants.URL_IMAGE + doctorEntity.photo);
        tv_doctor_name.setText(doctorEntity.name);
        // Maps the numeric sex code to a label: 2 shows 女, 1 shows 男, and any other value, such as
        // 0, shows 未知.
        tv_doctor_sex.setText(doctorEntity.sex == 2 ? "女" : doctorEntity.sex == 1 ? "男" : "未知");
        tv_hospital.setText(doctorEntity.hospital);
        tv_doctor_level.setText(doctorEntity.level);
        // Builds a range label, so fee_min 100 and fee 200 give "100-200元/" followed by the
        // fuwu_time value.
        tv_doctor_fee.setText(doctorEntity.fee_min + "-" + doctorEntity.fee + "元/" + doctorEntity.fuwu_time);
        tv_doctor_skill.setText(doctorEntity.skill);
        tv_doctor_resume.setText(doctorEntity.resume);
        // The button's look reflects whether the caller had already chosen this technician.
        // Clicking it always returns the entity, whatever its current state.
        if (!doctorEntity.isSelected){
            btn_select.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_choose_unselected));
            btn_select.setText("选择");
            btn_select.setTextColor(getResources().getColor(R.color.orange2));
        }else{
            btn_select.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_choose_selected));
            btn_select.setText("已选择");
            btn_select.setTextColor(getResources().getColor(R.color.white));
        }
        btn_select.setOnClickListener(this);
    }

    private void addListeners() {
        ib_arrow_one.setOnClickListener(this);
        ib_arrow_two.setOnClickListener(this);
        ib_arrow_three.setOnClickListener(this);
        iv_select_one.setOnClickListener(this);
        iv_select_two.setOnClickListener(this);
        iv_select_three.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    /**
     * Sends one GET for the technician's details. The query carries the access code, the
     * technician id and a sign computed from both. The callback fills the price views and the four
     * time maps.
     */
    private void requestDoctorInfo() {
        HttpUtils httpUtils = new HttpUtils();
        // The query parameters are encoded as GBK.
        RequestParams params = new RequestParams("GBK");
        String access_code = "2021";
        params.addQueryStringParameter("access_code", access_code);
        // The id is turned into a string by concatenation. The same value, concatenated the same
        // way, goes into the sign on the next line, so the two must stay in step.
        params.addQueryStringParameter("technician_id", doctorEntity.id + "");
        // sign = md5(access code + technician id + shared secret)
        params.addQueryStringParameter("sign", Md5Util.md5(access_code + doctorEntity.id + "SIGN_SECRET_PLACEHOLDER"));
        httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_DOCTOR_INFO, params, new BaseRequestCallBack<String>(DoctorInfoActivity.this) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Runs the base callback's handling before parsing the reply.
                super.onSuccess(responseInfo);
                String result = responseInfo.result;
                Log.d("DoctorInfo", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // optInt falls back to 0 when "code" is missing. Any value other than 200
                    // skips all parsing, so the prices, the time maps and the hourly grid are left
                    // untouched.
                    int code = object.optInt("code", 0);
                    if (code == 200) {
                        // Only the first element of the array is used; extra entries are ignored.
                        JSONArray technician_info = object.optJSONArray("technician_info");
                        if (technician_info != null) {
                            DoctorEntity entity = BaseEntity.createEntityFromJson(technician_info.optJSONObject(0), DoctorEntity.class);
                            refreshUI(entity);
                        }
                        // Each of the four day arrays has the same shape, a list of objects with
                        // "time" and "status". optInt yields 0 for a missing field, so an entry
                        // without "time" lands under key 0, which no slot reads. If an hour
                        // appears twice, the later entry overwrites the earlier one.
                        JSONArray array = object.optJSONArray("user_work_time_now");
                        if(array!=null){
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject time = array.optJSONObject(i);
                                int key = time.optInt("time");
                                int status = time.optInt("status");
                                time1.put(key,status);
                            }
                        }
                        // Second day's array, stored in time2 for the second tab.
                        array = object.optJSONArray("user_work_time_tomorrow");
                        if(array!=null){
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject time = array.optJSONObject(i);
                                int key = time.optInt("time");
                                int status = time.optInt("status");
                                time2.put(key,status);
                            }
                        }
                        // Third day's array, stored in time3 for the third tab.
                        array = object.optJSONArray("user_work_time_houtian");
                        if(array!=null){
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject time = array.optJSONObject(i);
                                int key = time.optInt("time");
                                int status = time.optInt("status");
                                time3.put(key,status);
                            }
                        }
                        // Fourth day's array, stored in time4 for the fourth tab.
                        array = object.optJSONArray("user_work_time_dahoutian");
                        if(array!=null){
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject time = array.optJSONObject(i);
                                int key = time.optInt("time");
                                int status = time.optInt("status");
                                time4.put(key,status);
                            }
                        }
                        // Shows the first day by default. This is also the first call to
                        // refreshTimeUI, so the day tabs get their click listeners only once a
                        // reply with code 200 has been parsed.
                        refreshTimeUI(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
            }
        });
    }

    /**
     * Fills the package price views from the entity parsed from the reply, not from the one passed
     * in the intent.
     */
    private void refreshUI(DoctorEntity entity) {
        // The int cast drops any fraction before the number is shown, so a package0 of 99.9 would
        // read "99元/次".
        tv_price_one.setText(String.valueOf((int)entity.package0) + "元/次");
        tv_price_two.setText("平均" + String.valueOf((int)entity.package1) + "元/次");
        tv_package1_fee1.setText("￥" + String.valueOf((int)entity.package1_fee1));
        tv_package1_fee3.setText("￥" + String.valueOf((int)entity.package1_fee3) + "X3");
        // The single-visit price line repeats package1_fee1, the same value shown two lines above.
        tv_once_price_two.setText(String.valueOf((int)entity.package1_fee1) + "元");
        tv_price_three.setText("平均" + String.valueOf((int)entity.package2) + "元/次");
        tv_package1_fee2.setText("￥" + String.valueOf((int)entity.package2_fee1));
        tv_package1_fee5.setText("￥" + String.valueOf((int)entity.package2_fee5) + "X5");
        tv_once_price_three.setText(String.valueOf((int)entity.package2_fee1) + "元");
        tv_doctor_shangquan.setText(entity.shangquan);
    }

    /**
     * Redraws the day tabs and the hourly grid for day 1 to 4. Each call first resets all four
     * tabs to the unselected colours, then highlights the chosen one. It then rewrites every slot
     * from that day's map, so nothing from the previously shown day is left behind.
     */
    private void refreshTimeUI(int day){
        Log.d("refreshTimeUI","refreshTimeUI");
        TextView day1= (TextView) findViewById(R.id.tv_day_1);
        TextView day2= (TextView) findViewById(R.id.tv_day_2);
        TextView day3= (TextView) findViewById(R.id.tv_day_3);
        TextView day4= (TextView) findViewById(R.id.tv_day_4);
        // Listeners are set again on every call. Each replaces the one before, so a tab still
        // triggers only one redraw per tap.
        day1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTimeUI(1);
            }
        });
        day2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTimeUI(2);
            }
        });
        day3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTimeUI(3);
            }
        });
        day4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTimeUI(4);
            }
        });
        // All four tabs are reset before the chosen one is highlighted; otherwise the previously
        // chosen tab would stay highlighted.
        day1.setTextColor(getResources().getColor(R.color.color_4b4b4b));
        day1.setBackgroundColor(getResources().getColor(R.color.white));
        day2.setTextColor(getResources().getColor(R.color.color_4b4b4b));
        day2.setBackgroundColor(getResources().getColor(R.color.white));
        day3.setTextColor(getResources().getColor(R.color.color_4b4b4b));
        day3.setBackgroundColor(getResources().getColor(R.color.white));
        day4.setTextColor(getResources().getColor(R.color.color_4b4b4b));
        day4.setBackgroundColor(getResources().getColor(R.color.white));
        // Both stay null for a day outside 1 to 4. The guard below then skips the grid, leaving
        // all four tabs unselected and the slots as they were.
        TextView focus=null;
        HashMap<Integer,Integer> dataSource=null;
        switch (day){
            case 1:
                focus=day1;
                dataSource=time1;
                break;
            case 2:
                focus=day2;
                dataSource=time2;
                break;
            case 3:
                focus=day3;
                dataSource=time3;
                break;
            case 4:
                focus=day4;
                dataSource=time4;
                break;
            default:
                break;
        }
        // For day 2, for example, the second tab turns white on green and every slot is drawn from
        // time2. An hour missing from time2 falls into the else branch of its slot.
        if(focus!=null&&dataSource!=null){
            focus.setTextColor(getResources().getColor(R.color.white));
            focus.setBackgroundColor(getResources().getColor(R.color.color_a1ec1f));
            // Hour keys and slot views are offset by one: hour 9 is read into tv_time_8, hour 10
            // into tv_time_9, and so on up to hour 20 in tv_time_19. A status of 1 marks the slot
            // as bookable; any other value, or an hour missing from the reply, shows it as taken.
            Integer status=dataSource.get(9);
            TextView time= (TextView) findViewById(R.id.tv_time_8);
            if(status!=null&&status==1){
                time.setText("9点\n可预约");
                time.setTextColor(getResources().getColor(R.color.white));
                time.setBackgroundColor(getResources().getColor(R.color.orange2));
            }else{
                time.setText("9点\n被预约");
                time.setTextColor(getResources().getColor(R.color.color_9f9f9f));
                time.setBackgroundColor(getResources().getColor(R.color.color_f0ece5));
            }
            status=dataSource.get(10);
            time= (TextView) findViewById(R.id.tv_time_9);
            if(status!=null&&status==1){
                time.setText("10点\n可预约");
                time.setTextColor(getResources().getColor(R.color.white));
                time.setBackgroundColor(getResources().getColor(R.color.orange2));
            }else{
                time.setText("10点\n被预约");
                time.setTextColor(getResources().getColor(R.color.color_9f9f9f));
                time.setBackgroundColor(getResources().getColor(R.color.color_f0ece5));
            }
            status=dataSource.get(11);
            time= (TextView) findViewById(R.id.tv_time_10);
            if(status!=null&&status==1){
                time.setText("11点\n可预约");
                time.setTextColor(getResources().getColor(R.color.white));
                time.setBackgroundColor(getResources().getColor(R.color.orange2));
            }else{
                time.setText("11点\n被预约");
                time.setTextColor(getResources().getColor(R.color.color_9f9f9f));
                time.setBackgroundColor(getResources().getColor(R.color.color_f0ece5));
            }
            status=dataSource.get(12);
            time= (TextView) findViewById(R.id.tv_time_11);
            if(status!=null&&status==1){
                time.setText("12点\n可预约");
                time.setTextColor(getResources().getColor(R.color.white));
                time.setBackgroundColor(getResources().getColor(R.color.orange2));
            }else{
                time.setText("12点\n被预约");
                time.setTextColor(getResources().getColor(R.color.color_9f9f9f));
                time.setBackgroundColor(getResources().getColor(R.color.color_f0ece5));
            }
            status=dataSource.get(13);
            time= (TextView) findViewById(R.id.tv_time_12);
            if(status!=null&&status==1){
                time.setText("13点\n可预约");
                time.setTextColor(getResources().getColor(R.color.white));
                time.setBackgroundColor(getResources().getColor(R.color.orange2));
            }else{
                time.setText("13点\n被预约");
                time.setTextColor(getResources().getColor(R.color.color_9f9f9f));
                time.setBackgroundColor(getResources().getColor(R.color.color_f0ece5));
            }
            status=dataSource.get(14);
            time= (TextView) findViewById(R.id.tv_time_13);
            if(status!=null&&status==1){
                time.setText("14点\n可预约");
                time.setTextColor(getResources().getColor(R.color.white));
                time.setBackgroundColor(getResources().getColor(R.color.orange2));
            }else{
                time.setText("14点\n被预约");
                time.setTextColor(getResources().getColor(R.color.color_9f9f9f));
                time.setBackgroundColor(getResources().getColor(R.color.color_f0ece5));
            }
            status=dataSource.get(15);
            time= (TextView) findViewById(R.id.tv_time_14);
            if(status!=null&&status==1){
                time.setText("15点\n可预约");
                time.setTextColor(getResources().getColor(R.color.white));
                time.setBackgroundColor(getResources().getColor(R.color.orange2));
            }else{
                time.setText("15点\n被预约");
                time.setTextColor(getResources().getColor(R.color.color_9f9f9f));
                time.setBackgroundColor(getResources().getColor(R.color.color_f0ece5));
            }
            status=dataSource.get(16);
            time= (TextView) findViewById(R.id.tv_time_15);
            if(status!=null&&status==1){
                time.setText("16点\n可预约");
                time.setTextColor(getResources().getColor(R.color.white));
                time.setBackgroundColor(getResources().getColor(R.color.orange2));
            }else{
                time.setText("16点\n被预约");
                time.setTextColor(getResources().getColor(R.color.color_9f9f9f));
                time.setBackgroundColor(getResources().getColor(R.color.color_f0ece5));
            }
            status=dataSource.get(17);
            time= (TextView) findViewById(R.id.tv_time_16);
            if(status!=null&&status==1){
                time.setText("17点\n可预约");
                time.setTextColor(getResources().getColor(R.color.white));
                time.setBackgroundColor(getResources().getColor(R.color.orange2));
            }else{
                time.setText("17点\n被预约");
                time.setTextColor(getResources().getColor(R.color.color_9f9f9f));
                time.setBackgroundColor(getResources().getColor(R.color.color_f0ece5));
            }
            status=dataSource.get(18);
            time= (TextView) findViewById(R.id.tv_time_17);
            if(status!=null&&status==1){
                time.setText("18点\n可预约");
                time.setTextColor(getResources().getColor(R.color.white));
                time.setBackgroundColor(getResources().getColor(R.color.orange2));
            }else{
                time.setText("18点\n被预约");
                time.setTextColor(getResources().getColor(R.color.color_9f9f9f));
                time.setBackgroundColor(getResources().getColor(R.color.color_f0ece5));
            }
            status=dataSource.get(19);
            time= (TextView) findViewById(R.id.tv_time_18);
            if(status!=null&&status==1){
                time.setText("19点\n可预约");
                time.setTextColor(getResources().getColor(R.color.white));
                time.setBackgroundColor(getResources().getColor(R.color.orange2));
            }else{
                time.setText("19点\n被预约");
                time.setTextColor(getResources().getColor(R.color.color_9f9f9f));
                time.setBackgroundColor(getResources().getColor(R.color.color_f0ece5));
            }
            status=dataSource.get(20);
            time= (TextView) findViewById(R.id.tv_time_19);
            if(status!=null&&status==1){
                time.setText("20点\n可预约");
                time.setTextColor(getResources().getColor(R.color.white));
                time.setBackgroundColor(getResources().getColor(R.color.orange2));
            }else{
                time.setText("20点\n被预约");
                time.setTextColor(getResources().getColor(R.color.color_9f9f9f));
                time.setBackgroundColor(getResources().getColor(R.color.color_f0ece5));
            }
        }
    }

    /**
     * Dispatches on view id for every control wired to this activity. The day tabs are not handled
     * here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_arrow_one:
                // The panel's visibility is flipped first. The next line reads the new state, so
                // the icon shows an up arrow while the panel is open and a down arrow while it is
                // closed.
                tv_tip_one.setVisibility(tv_tip_one.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ib_arrow_one.setImageResource(tv_tip_one.getVisibility() == View.VISIBLE ? R.drawable.up_arrow_icon : R.drawable.down_arrow_icon);
                break;
            case R.id.ib_arrow_two:
                // Same toggle as the first arrow, applied to the second package's detail panel.
                ll_two.setVisibility(ll_two.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ib_arrow_two.setImageResource(ll_two.getVisibility() == View.VISIBLE ? R.drawable.up_arrow_icon : R.drawable.down_arrow_icon);
                break;
            case R.id.ib_arrow_three:
                // Same toggle again, for the third package's detail panel.
                ll_three.setVisibility(ll_three.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ib_arrow_three.setImageResource(ll_three.getVisibility() == View.VISIBLE ? R.drawable.up_arrow_icon : R.drawable.down_arrow_icon);
                break;
            // The three package pickers act as a single choice: each click marks one image as
            // chosen and resets the other two. The choice is kept only in these images.
            case R.id.iv_select_one:
                iv_select_one.setImageResource(R.drawable.choose_select);
                iv_select_two.setImageResource(R.drawable.choose_normal);
                iv_select_three.setImageResource(R.drawable.choose_normal);
                break;
            case R.id.iv_select_two:
                iv_select_one.setImageResource(R.drawable.choose_normal);
                iv_select_two.setImageResource(R.drawable.choose_select);
                iv_select_three.setImageResource(R.drawable.choose_normal);
                break;
            case R.id.iv_select_three:
                iv_select_one.setImageResource(R.drawable.choose_normal);
                iv_select_two.setImageResource(R.drawable.choose_normal);
                iv_select_three.setImageResource(R.drawable.choose_select);
                break;
            // Returns the technician to the caller instead of continuing the order.
            case R.id.btn_select: {
                Intent intent = new Intent();
                // Sets the flag on the intent's entity, so that the copy sent back in the result
                // carries it.
                doctorEntity.isSelected = true;
                intent.putExtra("doctorEntity", doctorEntity);
                setResult(Activity.RESULT_OK, intent);
                // setResult comes before leaving the screen, so the caller's onActivityResult
                // receives RESULT_OK along with the entity.
                onBackPressed();
                break;
            }
            case R.id.btn_next:
                // The intent's entity is attached to the order item before launching. This
                // activity stays on the back stack beneath the confirmation screen.
                orderInfoItem.doctorEntity=doctorEntity;
                UserOrderConfirmActivity.launch(DoctorInfoActivity.this,orderInfoItem);
                break;
        }
    }
}
