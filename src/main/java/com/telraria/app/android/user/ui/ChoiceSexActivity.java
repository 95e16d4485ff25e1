/*
 * Lets the user choose between two sex codes and saves the choice to the server. launch passes the
 * phone and the current code as extras. onCreate registers the listeners, then load pre-checks the
 * matching button, which also sets the sex field through onCheckedChanged. The confirm click sends
 * the code and phone in an update GET request. A 200 response is stored as the user's data before
 * the screen closes, and other codes show the server message.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceSexActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    RadioButton rb_men, rb_women;
    /**
     * Holds "1" or "2" from the checked button and stays null until a button is checked.
     */
    String sex;

    /**
     * context must be an Activity for the transition cast. sex is expected to be the numeric code
     * that load parses.
     */
    public static void launch(Context context, String phone, String sex) {
        Intent intent = new Intent(context, ChoiceSexActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("sex", sex);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_sex_layout);
        initUI();
        // Listeners are registered before load so that load's setChecked call reaches
        // onCheckedChanged and sets sex. If the order were reversed, sex would stay unset for the
        // preselected button.
        addListeners();
        load();
    }

    private void initUI() {
        rb_men = (RadioButton) findViewById(R.id.rb_men);
        rb_women = (RadioButton) findViewById(R.id.rb_women);
    }

    private void addListeners() {
        findViewById(R.id.tv_yes).setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.rg_sex)).setOnCheckedChangeListener(this);
    }

    private void load() {
        // The sex extra must be a numeric string, or parseInt throws NumberFormatException. For
        // example, "2" checks rb_women, and a value other than 1 or 2 checks nothing.
        switch (Integer.parseInt(getIntent().getStringExtra("sex"))) {
            case 1:
                rb_men.setChecked(true);
                break;
            case 2:
                rb_women.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_yes:

                HttpUtils httpUtils = new HttpUtils();
                RequestParams requestParams = new RequestParams("GBK");
                requestParams.addQueryStringParameter("access_code", "2004");
                requestParams.addQueryStringParameter("phone", getIntent().getStringExtra("phone"));
                // The code goes out as the raw string, without the double URL encoding that
                // ChoiceJobActivity applies to job.
                requestParams.addQueryStringParameter("sex", sex);
                requestParams.addQueryStringParameter("sign", "");
                httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_UPDATE, requestParams, new BaseRequestCallBack<String>(this) {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        super.onSuccess(responseInfo);
                        String reslut = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(reslut);

                            int code = jsonObject.optInt("code", 0);
                            // A missing code reads as 0 and takes the error branch, and the toast
                            // uses the default text if message is also missing.
                            if (code != 200) {
                                Toast.makeText(ChoiceSexActivity.this, jsonObject.optString("message", "错误"), Toast.LENGTH_SHORT).show();
                            } else {
                                Log.d("ChoiceSexActivity", reslut);
                                // On success the full response body becomes the stored user data
                                // under user_data in login_file.
                                SharedPreferenceUtil.getInstance().putString(ChoiceSexActivity.this, "login_file", "user_data", reslut);
                                ChoiceSexActivity.this.finish();
                                ChoiceSexActivity.this.overridePendingTransition(0, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                    }
                });
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Maps each button to the code the server receives: rb_men sends "1" and rb_women sends
        // "2", the same numbers load reads from the extra.
        switch (i) {
            case R.id.rb_men:
                sex = "1";
                break;
            case R.id.rb_women:
                sex = "2";
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean val = false;
        // Back closes the screen without animation and returns false. Other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            val = super.onKeyUp(keyCode, event);
        }

        return val;
    }
}
