/*
 * Shows one service log for an order. launch puts the order number and an isUser flag into the
 * Intent, and onCreate reads the order number, sets up the header, then sends a signed GET
 * request. The response callback parses the first element of the log_info array into a LogEntity,
 * stores it in data, and only then calls refreshUI. refreshUI copies each field into its TextView,
 * turning numeric codes into fixed labels, and hides the technician-only notes when isUser is
 * true.
 */
package com.telraria.app.android.technician.ui;

import com.telraria.app.android.config.URLConstants;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.technician.entity.LogEntity;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.Md5Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckLogActivity extends BaseActivity {
    /**
     * Set by getDataFromIntent before requestLogInfo reads it. If the extra is missing it is null,
     * and Java string concatenation then puts the text null into the signature input.
     */
    private String order_number;
    /**
     * Stays null until a response with a non-empty log_info array arrives. refreshUI dereferences
     * it on every field, so it must run only after this is assigned.
     */
    private LogEntity data;

    /**
     * isUser is not read during setup. refreshUI reads it back from the Intent to decide whether
     * the technician notes are shown.
     */
    public static void launch(Context c, String order_number, boolean isUser){
        Intent i = new Intent(c, CheckLogActivity.class);
        i.putExtra("order_number", order_number);
        i.putExtra("isUser", isUser);
        c.startActivity(i);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_log);
        // Order matters here: order_number must be filled before requestLogInfo uses it for both
        // the query and the sign.
        getDataFromIntent();
        initViews();
        requestLogInfo();
    }

    private void getDataFromIntent() {
        order_number = getIntent().getStringExtra("order_number");
    }

    private void initViews() {
        ((TextView)findViewById(R.id.tv_title_Text)).setText("康复日志");
        HeaderUtil.initLeftButton(this, -1);
    }

    /**
     * The sign is the MD5 of access_code, the order number and a fixed suffix, joined in that
     * order. Changing either parameter value without recomputing the sign makes the two disagree.
     */
    private void requestLogInfo(){
        HttpUtils httpUtils = new HttpUtils();
        String access_code = "2016";
        // The GBK charset is used when the query parameters are encoded.
        RequestParams param = new RequestParams("GBK");
        param.addQueryStringParameter("access_code", access_code);
        param.addQueryStringParameter("order_number", order_number);
        String sign = Md5Util.md5(access_code + order_number + "SIGN_SALT_PLACEHOLDER");
        param.addQueryStringParameter("sign", sign);
        // Failures get no handling beyond BaseRequestCallBack, so the screen keeps its empty
        // layout when the request fails.
        httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_VIEW_LOG, param, new BaseRequestCallBack<String>(this) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                try {
                    // optJSONArray yields null when the key is missing or is not an array.
                    // Malformed JSON throws JSONException, which the catch below only prints,
                    // leaving data null and the views untouched.
                    JSONArray arr = new JSONObject(responseInfo.result).optJSONArray("log_info");
                    // An absent or empty array skips rendering entirely. When several entries are
                    // present, only element 0 is shown.
                    if(arr != null && arr.length() > 0){
                        JSONObject json = arr.optJSONObject(0);
                        data = BaseEntity.createEntityFromJson(json, LogEntity.class);
                        refreshUI();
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
     * Coded fields map to labels with fixed rules. Two-way fields show their first label only for
     * 1 and the second label for anything else. Three-way fields such as nutrition show the first
     * label for 1, the second for 2, and the third for every other value, including 0. The age is
     * concatenated with "" because TextView.setText(int) would treat a bare int as a string
     * resource id.
     */
    private void refreshUI(){
        ((TextView)findViewById(R.id.tv_date)).setText(data.service_time);
        ((TextView)findViewById(R.id.tv_doctor_name)).setText(data.technician_name);
        ((TextView)findViewById(R.id.tv_doctor_level)).setText(data.technician_level);
        ((TextView)findViewById(R.id.tv_patient_name)).setText(data.user_name);
        ((TextView)findViewById(R.id.tv_patient_sex)).setText(data.sex == 1 ? "男" : "女");
        ((TextView)findViewById(R.id.tv_patient_age)).setText(data.old + "");
        ((TextView)findViewById(R.id.tv_patient_disease)).setText(data.disease_main);
        ((TextView)findViewById(R.id.tv_patient_last_disease_time)).setText(data.disease_laset_time);
        ((TextView)findViewById(R.id.tv_operation)).setText(data.is_operation == 1 ? "是" : "否");
        ((TextView)findViewById(R.id.tv_patient_old_disease)).setText(data.disease_history);
        ((TextView)findViewById(R.id.tv_education)).setText(data.education);
        ((TextView)findViewById(R.id.tv_habit)).setText(data.life_style);
        ((TextView)findViewById(R.id.tv_nutrition)).setText(data.nutrition == 1 ? "不良" : (data.nutrition == 2 ? "良好" : "中等"));
        ((TextView)findViewById(R.id.tv_posture)).setText(data.position == 1 ? "被动" : (data.position == 2 ? "强迫" : "自动"));
        ((TextView)findViewById(R.id.tv_sanity)).setText(data.sense == 1 ? "昏迷" : (data.sense == 2 ? "模糊" : "清晰"));
        ((TextView)findViewById(R.id.tv_speech)).setText(data.language == 1 ? "不清" : (data.language == 2 ? "流利" : "失语"));
        ((TextView)findViewById(R.id.tv_check)).setText(data.physical == 1 ? "合作" : "不合作");
        ((TextView)findViewById(R.id.tv_shit)).setText(data.shit == 1 ? "正常" : "不正常");
        ((TextView)findViewById(R.id.tv_urine)).setText(data.piss == 1 ? "正常" : "不正常");
        ((TextView)findViewById(R.id.tv_sleep)).setText(data.sleep == 1 ? "正常" : "不正常");
        ((TextView)findViewById(R.id.tv_others)).setText(data.other);

        ((TextView)findViewById(R.id.tv_heart_rate)).setText(data.heart);
        ((TextView)findViewById(R.id.tv_blood_pressure_high)).setText(data.high_pressure);
        ((TextView)findViewById(R.id.tv_blood_pressure_low)).setText(data.low_pressure);
        ((TextView)findViewById(R.id.tv_temperature)).setText(data.temperature);
        ((TextView)findViewById(R.id.tv_breathing)).setText(data.breathe);

        ((TextView)findViewById(R.id.tv_sanity_2)).setText(data.sense_new == 1 ? "昏迷" : (data.sense_new == 2 ? "模糊" : "清晰"));
        ((TextView)findViewById(R.id.tv_speech_2)).setText(data.language_new == 1 ? "不清" : (data.language_new == 2 ? "流利" : "失语"));
        ((TextView)findViewById(R.id.tv_sleep_2)).setText(data.sleep_new == 1 ? "正常" : "不正常");
        ((TextView)findViewById(R.id.tv_shit_2)).setText(data.shit_new == 1 ? "正常" : "不正常");
        ((TextView)findViewById(R.id.tv_urine_2)).setText(data.piss_new == 1 ? "正常" : "不正常");
        ((TextView)findViewById(R.id.tv_motor_performance)).setText(data.sport_function);
        ((TextView)findViewById(R.id.tv_balance_performance)).setText(data.balance_function);
        ((TextView)findViewById(R.id.tv_balance_performance_2)).setText(data.balance_function_Berg);
        ((TextView)findViewById(R.id.tv_myospasm)).setText(data.muscle_spasm_table);
        ((TextView)findViewById(R.id.tv_brain_damage_hand)).setText(data.cerebral_hand_injury);
        ((TextView)findViewById(R.id.tv_brain_damage_foot)).setText(data.cerebral_injury);
        ((TextView)findViewById(R.id.tv_motion_of_joint)).setText(data.joint_move);
        ((TextView)findViewById(R.id.tv_barthel)).setText(data.barthel);
        ((TextView)findViewById(R.id.tv_work_content)).setText(data.technician_work_log);
        ((TextView)findViewById(R.id.tv_attention)).setText(data.remind_user);
        ((TextView)findViewById(R.id.tv_next_plan)).setText(data.next_countent);
        ((TextView)findViewById(R.id.tv_attention_for_doctor)).setText(data.technician_matters);
        // The flag defaults to false when it is absent, so the technician notes stay visible
        // unless the launcher asked to hide them.
        if(getIntent().getBooleanExtra("isUser", false)){
            findViewById(R.id.tv_attention_for_doctor_title).setVisibility(View.GONE);
            findViewById(R.id.tv_attention_for_doctor).setVisibility(View.GONE);
        }
    }
}
