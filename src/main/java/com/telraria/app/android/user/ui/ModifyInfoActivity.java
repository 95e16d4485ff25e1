/*
 * Edits one profile field and saves it on the server. The caller passes a phone number, a screen
 * title and a numeric code; the code decides which query parameter carries the typed text when
 * Save is tapped. On a 200 reply the whole response is stored as the cached login data, and the
 * screen closes without a transition, just as it opened.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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

public class ModifyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The context must be an Activity, because it is cast to one to turn off the opening
     * animation. requestCode is only stored as an extra and read back in submit; startActivity is
     * used, so no result is returned to the caller.
     */
    public static void launch(Context context, String phone, String title, int requestCode) {
        Intent intent = new Intent(context, ModifyInfoActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("title", title);
        intent.putExtra("requestCode", requestCode);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    TextView tv_title;
    EditText et_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info_layout);

        initUI();

        addListeners();
    }


    private void initUI() {
        tv_title = (TextView) findViewById(R.id.tv_title);

        et_date = (EditText) findViewById(R.id.et_date);

        tv_title.setText(getIntent().getStringExtra("title"));
    }

    private void addListeners() {
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                submit();
                break;
        }
    }

    private void submit() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams("GBK");
        params.addQueryStringParameter("access_code", "2004");
        params.addQueryStringParameter("phone", getIntent().getStringExtra("phone"));
        try {
            // Codes 3001 to 3005 each map to one field; any other code, including the -1 default,
            // sends the request without a field value.
            switch (getIntent().getIntExtra("requestCode", -1)) {
                case 3001:
                    // The trimmed text is URL-encoded twice with UTF-8, so a space becomes "+" and
                    // then "%2B", and every "%" from the first pass becomes "%25" on the second.
                    params.addQueryStringParameter("realName", URLEncoder.encode(URLEncoder.encode(et_date.getText().toString().trim(), "utf-8"), "utf-8"));
                    break;
                case 3002:
                    params.addQueryStringParameter("issue", URLEncoder.encode(URLEncoder.encode(et_date.getText().toString().trim(), "utf-8"), "utf-8"));
                    break;

                case 3003:
                    params.addQueryStringParameter("city_name", URLEncoder.encode(URLEncoder.encode(et_date.getText().toString().trim(), "utf-8"), "utf-8"));
                    break;

                case 3004:
                    params.addQueryStringParameter("hospital", URLEncoder.encode(URLEncoder.encode(et_date.getText().toString().trim(), "utf-8"), "utf-8"));
                    break;

                case 3005:
                    params.addQueryStringParameter("dept_name", URLEncoder.encode(URLEncoder.encode(et_date.getText().toString().trim(), "utf-8"), "utf-8"));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.addQueryStringParameter("sign", "");
        http.send(HttpRequest.HttpMethod.GET, URLConstants.URL_UPDATE, params, new BaseRequestCallBack<String>(this) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                String result = responseInfo.result;
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing code counts as 0 and is treated as an error, which shows the
                    // server's message or a default text.
                    if (object.optInt("code", 0) != 200) {
                        Toast.makeText(ModifyInfoActivity.this, object.optString("message", "错误"), Toast.LENGTH_SHORT).show();
                    } else {
                        // The full response JSON replaces user_data in the login_file preferences,
                        // so other screens that read the login data see the updated value.
                        SharedPreferenceUtil.getInstance().putString(ModifyInfoActivity.this, "login_file", "user_data", result);
                        finish();
                        overridePendingTransition(0, 0);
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
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back closes the screen with no transition, matching launch; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }
}
