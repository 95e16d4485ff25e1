/*
 * Lets the user pick a job from a radio group and saves it to the server. launch starts the screen
 * with the phone number as an extra and no transition animation, and onCheckedChanged keeps the
 * job field in step with the checked button. The confirm click sends an update GET request to
 * URLConstants.URL_UPDATE with the phone and job. A 200 response is stored as the user's data and
 * closes the screen, while other codes show the server message. Cancel and the back key close the
 * screen without sending anything.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.util.SharedPreferenceUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceJobActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    RadioButton rb_gongwuyuan, rb_guoqiyuangong, rb_shiyedanwei, rb_complay, rb_teacher, rb_personal, rb_other;
    /**
     * This starts at the value the rb_gongwuyuan case sets, so confirming before any change sends
     * that job.
     */
    String job = "公务员";

    /**
     * context must be an Activity because it is cast to one to turn off the transition; any other
     * Context throws ClassCastException.
     */
    public static void launch(Context context, String phone) {
        Intent intent = new Intent(context, ChoiceJobActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_job_layout);
        initUI();
        addListeners();
    }

    private void initUI() {
        rb_gongwuyuan = (RadioButton) findViewById(R.id.rb_gongwuyuan);
        rb_guoqiyuangong = (RadioButton) findViewById(R.id.rb_guoqiyuangong);
        rb_shiyedanwei = (RadioButton) findViewById(R.id.rb_shiyedanwei);
        rb_complay = (RadioButton) findViewById(R.id.rb_complay);
        rb_teacher = (RadioButton) findViewById(R.id.rb_teacher);
        rb_personal = (RadioButton) findViewById(R.id.rb_personal);
        rb_other = (RadioButton) findViewById(R.id.rb_other);
    }

    private void addListeners() {
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        findViewById(R.id.tv_confim).setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.rg_job)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Maps the checked button id to the job string sent on confirm. An id that is not listed,
        // such as -1 when the group is cleared, leaves job unchanged.
        switch (i) {
            case R.id.rb_gongwuyuan:
                job = "公务员";
                break;
            case R.id.rb_guoqiyuangong:
                job = "国企员工";
                break;
            case R.id.rb_shiyedanwei:
                job = "事业单位";
                break;
            case R.id.rb_complay:
                job = "企业员工";
                break;
            case R.id.rb_teacher:
                job = "教师";
                break;
            case R.id.rb_personal:
                job = "个体户";
                break;
            case R.id.rb_other:
                job = "其他";
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancle:
                // Cancel sends no request, so the server keeps its current value.
                onBackPressed();
                overridePendingTransition(0, 0);
                break;
            case R.id.tv_confim:

                HttpUtils httpUtils = new HttpUtils();
                // The params use GBK as their charset. access_code, phone, job and sign all go
                // into the query string of a GET request.
                RequestParams requestParams = new RequestParams("GBK");
                requestParams.addQueryStringParameter("access_code", "2004");
                // phone comes from the extra that launch sets.
                requestParams.addQueryStringParameter("phone", getIntent().getStringExtra("phone"));

                try {
                    // job is URL-encoded as UTF-8 twice, so each percent sign produced by the
                    // first pass becomes %25 in the second. If encoding throws, the stack trace is
                    // printed and the request goes out without a job parameter.
                    requestParams.addQueryStringParameter("job", URLEncoder.encode(URLEncoder.encode(job, "utf-8"), "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                requestParams.addQueryStringParameter("sign", "");
                httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_UPDATE, requestParams, new BaseRequestCallBack<String>(this) {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        super.onSuccess(responseInfo);
                        String reslut = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(reslut);

                            // A missing or non-numeric code reads as 0 and takes the error branch
                            // like any other non-200 code. The toast falls back to the default
                            // text when message is absent.
                            int code = jsonObject.optInt("code", 0);
                            if (code != 200) {
                                Toast.makeText(ChoiceJobActivity.this, jsonObject.optString("message", "错误"), Toast.LENGTH_SHORT).show();
                            } else {
                                // The whole response body replaces the value stored under
                                // user_data in login_file, then the screen closes without
                                // animation.
                                SharedPreferenceUtil.getInstance().putString(ChoiceJobActivity.this, "login_file", "user_data", reslut);
                                ChoiceJobActivity.this.finish();
                                ChoiceJobActivity.this.overridePendingTransition(0, 0);
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON is only logged: the screen stays open and no
                            // toast is shown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Failure handling is left entirely to BaseRequestCallBack.
                        super.onFailure(e, s);
                    }
                });

                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean val = false;
        // Back closes the screen directly with no transition animation and returns false. Any
        // other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            val = super.onKeyUp(keyCode, event);
        }

        return val;
    }
}
