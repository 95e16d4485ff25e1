/*
 * Lets the user retry paying an order after a failed payment. Confirm starts a chain of requests.
 * checkOrder asks whether the order can still be paid. goPay then fetches payment parameters and
 * hands them to PayManager, with this activity as the listener. When payment succeeds,
 * refreshOrderState marks the order paid, sends a broadcast, opens the success screen and
 * finishes. Cancel sends the same broadcast and goes to the main screen. order_number and order_id
 * come from the launch intent and are read before any view is wired up.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telraria.app.android.R;
import com.telraria.app.android.UserMainActivity;
import com.telraria.app.android.alipay.PayManager;
import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.entity.LoginEntity;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.user.entity.AlipayParameterEntity;
import com.telraria.app.android.util.Md5Util;
import com.telraria.app.android.util.StringUtil;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayFailedActivity extends Activity implements PayManager.PayResultListener {
    public static void launch(Context context, String order_number, int order_id) {
        Intent intent = new Intent(context, PayFailedActivity.class);
        intent.putExtra("order_number", order_number);
        intent.putExtra("order_id", order_id);
        context.startActivity(intent);
    }

    private String order_number;
    /**
     * Defaults to 0 when absent; it is passed on to PaySuccessActivity, which treats 0 as a signal
     * to open the main screen.
     */
    private int order_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_failed);

        getDataFromIntent();

        initViews();
    }

    private void getDataFromIntent() {
        order_number = getIntent().getStringExtra("order_number");
        order_id = getIntent().getIntExtra("order_id", 0);
        Log.d("PayFailed", order_number);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title_Text)).setText("支付结果");
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOrder(order_number);
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Same broadcast action that refreshOrderState sends after a successful update.
                intent.setAction("cn.abel.action.broadcast");
                sendBroadcast(intent);
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, UserMainActivity.class);
        startActivity(intent);
    }

    private void checkOrder(final String orderNo) {
        String access_code = "2011";
        RequestParams params = new RequestParams("GBK");
        params.addQueryStringParameter("access_code", access_code);
        params.addQueryStringParameter("order_number", orderNo);
        // The signature is the MD5 of the access code, the order number and a fixed suffix joined
        // in that order; goPay builds its signature the same way with its own access code.
        String sign = Md5Util.md5(access_code + orderNo + "SIGN_SALT_PLACEHOLDER");
        params.addQueryStringParameter("sign", sign);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, URLConstants.URL_CHECK_ORDER, params, new BaseRequestCallBack<String>(this) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                try {
                    JSONObject result = new JSONObject(responseInfo.result);
                    if (result.optInt("code", 0) != 200) {
                        Toast.makeText(PayFailedActivity.this, result.optString("message", "错误"), Toast.LENGTH_SHORT).show();
                    } else {
                        // A missing is_ok reads as false, which shows the timeout message instead
                        // of paying.
                        boolean is_ok = result.optBoolean("is_ok");
                        if (is_ok) {
                            goPay(orderNo);
                        }else{
                            Toast.makeText(PayFailedActivity.this, "订单支付已超时", Toast.LENGTH_SHORT).show();
                        }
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

    private void goPay(String orderNo) {
        String access_code = "2012";
        RequestParams params = new RequestParams("GBK");
        params.addQueryStringParameter("access_code", access_code);
        params.addQueryStringParameter("order_number", orderNo);
        // pay_type is not part of the signed string; only the access code and the order number
        // are.
        params.addQueryStringParameter("pay_type", "0");
        String sign = Md5Util.md5(access_code + orderNo + "SIGN_SALT_PLACEHOLDER");
        params.addQueryStringParameter("sign", sign);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_ALIPAY_INFO, params, new BaseRequestCallBack<String>(this) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                try {
                    JSONArray array = new JSONObject(responseInfo.result).optJSONArray("pay_parameters");
                    // Only the first entry of pay_parameters is used; a missing or empty array, or
                    // a first entry that is not an object, ends the flow without any message.
                    if (array != null && array.length() > 0) {
                        JSONObject object = array.optJSONObject(0);
                        if (object != null) {
                            AlipayParameterEntity entity = BaseEntity.createEntityFromJson(object, AlipayParameterEntity.class);
                            // This activity is both the context and the result listener, so
                            // onSuccess below continues the flow.
                            PayManager.pay(PayFailedActivity.this, PayFailedActivity.this, entity);
                        }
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

    private void refreshOrderState() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams("GBK");
        String access_code = "2008";
        LoginEntity loginEntity = StringUtil.getLoginEntity(PayFailedActivity.this);
        // Nothing is sent unless a login is stored, though the login is not otherwise used in the
        // request.
        if (null != loginEntity) {
            params.addQueryStringParameter("access_code", access_code);
            params.addQueryStringParameter("order_number", order_number);
            params.addQueryStringParameter("status", "1");
            params.addQueryStringParameter("type", "1");
            // status and type are both "1", so the signed string is the access code + order number
            // + "11" + the fixed suffix.
            params.addQueryStringParameter("sign", Md5Util.md5(access_code + order_number + "11SIGN_SALT_PLACEHOLDER"));
            // This string copy of the full URL is only logged; the request itself is sent from
            // params.
            StringBuffer sb = new StringBuffer(URLConstants.URL_UPDATE_ORDER);
            sb.append("?");
            for (NameValuePair pair : params.getQueryStringParams()) {
                sb.append(pair.getName()).append("=").append(pair.getValue()).append("&");
            }
            Log.d("URL_UPDATE_ORDER", sb.toString());
            http.send(HttpRequest.HttpMethod.GET, URLConstants.URL_UPDATE_ORDER, params, new BaseRequestCallBack<String>(PayFailedActivity.this) {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    super.onSuccess(responseInfo);

                    String result = responseInfo.result;
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.optInt("code", 0) != 200) {
                            Toast.makeText(PayFailedActivity.this, object.optString("message", "错误"), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("cn.abel.action.broadcast");
                            PayFailedActivity.this.sendBroadcast(intent);
                            // The broadcast goes out before the success screen opens, and finish
                            // then removes this screen from the back stack.
                            PaySuccessActivity.launch(PayFailedActivity.this, order_id);
                            finish();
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
    }

    @Override
    public void onChecking() {

    }

    @Override
    public void onSuccess() {
        refreshOrderState();
    }

    @Override
    public void onFailed() {

    }
}
