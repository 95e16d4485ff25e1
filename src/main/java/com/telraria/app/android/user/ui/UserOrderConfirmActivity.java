/*
 * Shows a booking's address, disease, date and doctor for the user to confirm, loads the user's
 * coupons to lower the price, then submits the order and drives payment. onCreate reads the
 * OrderInfoItem extra, fills the views and fetches coupons. refreshCouponUI reruns whenever the
 * coupon list or the chosen coupon changes. Tapping the confirm button starts a chain of GET
 * requests: submitOrder stores the returned order number in orderNumber, checkOrder verifies it,
 * and goPay fetches payment parameters and hands them to PayManager with this activity as
 * listener. The listener callbacks then update the order on the server or open the failure screen,
 * both reading the same orderNumber field.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telraria.app.android.R;
import com.telraria.app.android.alipay.PayManager;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.entity.LoginEntity;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.user.entity.AlipayParameterEntity;
import com.telraria.app.android.user.entity.CouponEntity;
import com.telraria.app.android.user.entity.OrderInfoItem;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.Md5Util;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述: 订单确认
 */
public class UserOrderConfirmActivity extends BaseActivity implements View.OnClickListener ,PayManager.PayResultListener{

    private TextView tv_city_info;
    private TextView tv_detail_address;
    private TextView tv_disease_info;
    private TextView tv_date_info;
    private TextView tv_doctor_name;
    private TextView tv_doctor_level;
    private TextView tv_coupon_info;
    private TextView tv_actual_price;
    private TextView tv_original_price;
    private EditText et_user_phone;
    private Button btn_confirm;

    /**
     * Coupon chosen on the selection screen; null means no discount, and both the price display
     * and the submitted total read it.
     */
    private CouponEntity selectedCoupon;

    OrderInfoItem orderInfoItem;
    /**
     * Filled from the coupon response in requestCouponInfo and passed whole to
     * CouponSelectActivity; while it is empty and no coupon is chosen, the coupon row has no click
     * handler.
     */
    ArrayList<CouponEntity> coupons = new ArrayList<>();

    /**
     * Preferred way to open this screen, since onCreate and initViews expect a non-null
     * OrderInfoItem with a doctorEntity under the "orderInfoItem" key, read back with
     * getSerializableExtra.
     */
    public static void launch(Context context, OrderInfoItem orderInfoItem) {
        Intent intent = new Intent(context, UserOrderConfirmActivity.class);
        intent.putExtra("orderInfoItem", orderInfoItem);
        context.startActivity(intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        // Order matters: the item must be read before initViews, which dereferences it. The coupon
        // request comes last because its callback calls refreshCouponUI on views set up in
        // initViews.
        getDataFromIntent();
        initViews();
        requestCouponInfo();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The selection screen must return RESULT_OK with the chosen coupon under
        // "selected_coupon"; any other result leaves the current choice and display unchanged.
        if (requestCode == CouponSelectActivity.REQUEST_CODE_COUPON_SELECT && resultCode == Activity.RESULT_OK) {
            selectedCoupon = (CouponEntity) data.getSerializableExtra("selected_coupon");
            refreshCouponUI();
        }
    }

    private void getDataFromIntent() {
        orderInfoItem = (OrderInfoItem) getIntent().getSerializableExtra("orderInfoItem");
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title_Text)).setText("订单确认");
        HeaderUtil.initLeftButton(this, -1);

        findViewById(R.id.tv_law).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                LawInformedActivity.launch(UserOrderConfirmActivity.this);
            }
        });

        tv_city_info = (TextView) findViewById(R.id.tv_city_info);
        tv_detail_address = (TextView) findViewById(R.id.tv_detail_address);
        tv_disease_info = (TextView) findViewById(R.id.tv_disease_info);
        tv_date_info = (TextView) findViewById(R.id.tv_date_info);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_doctor_level = (TextView) findViewById(R.id.tv_doctor_level);
        tv_coupon_info = (TextView) findViewById(R.id.tv_coupon_info);
        tv_actual_price = (TextView) findViewById(R.id.tv_actual_price);
        tv_original_price = (TextView) findViewById(R.id.tv_original_price);

        et_user_phone = (EditText) findViewById(R.id.et_user_phone);
        // Prefills the contact phone from the first user_info entry of the stored login; the user
        // may edit it, and submitOrder sends the edited value as input_phone alongside the login
        // phone.
        LoginEntity loginEntity = StringUtil.getLoginEntity(this);
        if (loginEntity != null) {
            et_user_phone.setText(loginEntity.user_info.get(0).phone);
        }
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        //同步数据
        tv_city_info.setText(
                (orderInfoItem.provinceStr == null ? "" : orderInfoItem.provinceStr) + "-"
                        + (orderInfoItem.cityStr == null ? "" : orderInfoItem.cityStr) + "-" + (orderInfoItem.countyStr == null ? ""
                        : orderInfoItem.countyStr));
        // Province, city and county above fall back to empty text when null, so a missing city
        // gives e.g. "P--C"; the address, department, disease and doctor fields here are set
        // without such guards.
        tv_detail_address.setText(orderInfoItem.detailedAddress);
        tv_disease_info.setText(orderInfoItem.departmentStr + "-" + orderInfoItem.diseaseStr);
        tv_date_info.setText(orderInfoItem.dateStr);
        tv_doctor_name.setText(orderInfoItem.doctorEntity.name);
        tv_doctor_level.setText(orderInfoItem.doctorEntity.level);

        btn_confirm.setOnClickListener(this);
        // This first refresh runs before any coupon has loaded, so it shows the full fee and the
        // no-coupon text until the request returns.
        refreshCouponUI();
    }

    private void requestCouponInfo() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams("GBK");
        String access_code = "2017";
        LoginEntity loginEntity = StringUtil.getLoginEntity(this);
        // Without a stored login no request is sent and the coupon list stays empty, so the row
        // keeps the no-coupon text.
        if (loginEntity != null) {
            params.addQueryStringParameter("access_code", access_code);
            params.addQueryStringParameter("sessionid", loginEntity.sessionid);
            params.addQueryStringParameter("phone", loginEntity.user_info.get(0).phone);
            params.addQueryStringParameter("date_status", "0");
            params.addQueryStringParameter("use_status", "0");
            // The sign is the MD5 of access code, session id, phone and key concatenated in that
            // order; date_status and use_status are sent but are not part of it.
            params.addQueryStringParameter("sign", Md5Util.md5(
                    access_code + loginEntity.sessionid + loginEntity.user_info.get(0).phone
                            + "YOUR_SIGN_KEY"));

            httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_USER_COUPON, params,
                    new BaseRequestCallBack<String>(this) {
                        @Override public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                            super.onSuccess(responseInfo);
                            String result = responseInfo.result;
                            try {
                                JSONArray array = new JSONObject(result).optJSONArray(
                                        "coupon_info");
                                // An absent or empty coupon_info array returns before
                                // refreshCouponUI, leaving the no-coupon display from initViews in
                                // place.
                                if (array == null || array.length() == 0) {
                                    return;
                                }

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject couponJSON = array.optJSONObject(i);
                                    CouponEntity couponEntity = BaseEntity.createEntityFromJson(
                                            couponJSON, CouponEntity.class);
                                    // Entries are appended to the existing list; the request runs
                                    // once, from onCreate.
                                    coupons.add(couponEntity);
                                }
                                refreshCouponUI();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override public void onFailure(HttpException error,
                                                        String msg) {
                            super.onFailure(error, msg);
                        }
                    });
        }
    }

    /**
     * Rebuilds the coupon row and price text from selectedCoupon and coupons; with a coupon the
     * original fee is shown struck through and the payable price is fee minus coupon, never below
     * 1.
     */
    private void refreshCouponUI() {
        if (selectedCoupon != null) {
            tv_coupon_info.setText("立减" + selectedCoupon.price + "元");
            tv_original_price.setVisibility(View.VISIBLE);
            // setFlags replaces the paint's flags rather than adding to them, so only
            // strike-through and anti-aliasing remain set.
            tv_original_price.getPaint()
                    .setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            tv_original_price.setText("" + orderInfoItem.doctorEntity.fee);

            // Worked example: fee 50 and coupon 20 show "￥30.0". Fee 50 and coupon 60 give -10,
            // which is raised to 1 and shows "￥1.0". payPrice is a double, so the text carries a
            // decimal part. This rule must stay in step with totalFee in submitOrder.
            double payPrice = orderInfoItem.doctorEntity.fee - selectedCoupon.price;
            if (1 > payPrice) {
                payPrice = 1;
            }
            tv_actual_price.setText("￥" + payPrice);

            // The row stays clickable after a choice so the user can reopen the selection; the
            // current choice is passed along with the full list.
            findViewById(R.id.ll_coupon).setOnClickListener(
                    new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            CouponSelectActivity.launch(UserOrderConfirmActivity.this,
                                    coupons, selectedCoupon);
                        }
                    });
        } else {
            // Without a chosen coupon the full fee is shown as is and the struck-through original
            // price is hidden.
            tv_original_price.setVisibility(View.GONE);
            tv_actual_price.setText("￥" + orderInfoItem.doctorEntity.fee);
            // The row is clickable only when the list is non-empty; otherwise the listener is
            // cleared.
            if (coupons.size() > 0) {
                tv_coupon_info.setText("有可用券");
                findViewById(R.id.ll_coupon).setOnClickListener(
                        new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                CouponSelectActivity.launch(UserOrderConfirmActivity.this,
                                        coupons, selectedCoupon);
                            }
                        });
            } else {
                tv_coupon_info.setText("无可用券");
                findViewById(R.id.ll_coupon).setOnClickListener(null);
            }
        }
    }

    /**
     * Only the confirm button is registered with this listener. Any exception thrown by
     * submitOrder, including UnsupportedEncodingException from URL encoding, becomes a failure
     * toast; errors inside the asynchronous callbacks are not caught here.
     */
    @Override public void onClick(View v) {
        try {
            submitOrder();
        } catch (Exception e) {
            Toast.makeText(this, "订单提交失败", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Set from the submit response and read later by refreshOrderState and onFailed, after
     * PayManager reports; stays null until a submit response arrives.
     */
    String orderNumber;
    public void submitOrder() throws UnsupportedEncodingException {
        //验证手机号
        String regex = "^(1(([35][0-9])|(47)|[78][0-9]))\\d{8}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(et_user_phone.getText().toString());
        boolean isPhone = m.matches();
        if (!isPhone) {
            UiUtil.showShortToast("请输入正确的手机号");
            return;
        }
        String access_code = "2007";
        LoginEntity loginEntity = StringUtil.getLoginEntity(this);
        // Without a stored login nothing is sent and no message is shown.
        if (loginEntity != null) {
            RequestParams params = new RequestParams("GBK");

            params.addQueryStringParameter("access_code", access_code);
            params.addQueryStringParameter("sessionid", loginEntity.sessionid);
            params.addQueryStringParameter("phone", loginEntity.user_info.get(0).phone);
            params.addQueryStringParameter("input_phone", et_user_phone.getText().toString());
            params.addQueryStringParameter("service_time", orderInfoItem.dateStr);
            params.addQueryStringParameter("province_id", orderInfoItem.province_id + "");
            params.addQueryStringParameter("city_id", orderInfoItem.city_id + "");
            params.addQueryStringParameter("county_id", orderInfoItem.county_id + "");
            // The address is URL-encoded twice as UTF-8 before being added, e.g. "A B" becomes
            // "A+B" and then "A%2BB". The same doubly encoded string goes into the sign, so the
            // two must change together.
            String paramServiceSite = URLEncoder.encode(URLEncoder.encode(orderInfoItem.detailedAddress,"utf-8"),"utf-8");
            params.addQueryStringParameter("service_site", paramServiceSite);
            params.addQueryStringParameter("dept_id", orderInfoItem.department_id + "");
            params.addQueryStringParameter("disease_id", orderInfoItem.disease_id + "");
            params.addQueryStringParameter("technician_id", orderInfoItem.doctorEntity.id + "");
            String couponNum = "";
            // totalFee repeats the price rule of refreshCouponUI (fee minus coupon, floored at 1),
            // so the submitted amount matches what was shown.
            double totalFee = orderInfoItem.doctorEntity.fee;
            if (selectedCoupon != null) {
                couponNum = selectedCoupon.coupon_number;
                totalFee -= selectedCoupon.price;
            }
            if (1 > totalFee) {
                totalFee = 1;
            }
            // price carries the undiscounted fee and total_price the discounted one; with no
            // coupon, coupon_number is sent empty.
            params.addQueryStringParameter("price", orderInfoItem.doctorEntity.fee + "");
            params.addQueryStringParameter("coupon_number", couponNum);
            params.addQueryStringParameter("total_price", totalFee + "");
            String payType = "0";
            params.addQueryStringParameter("pay_type", payType);
            // The sign concatenates the signed values in one fixed order ending with the key.
            // Numbers are appended in their string form, so totalFee appears as e.g. "30.0",
            // exactly as in total_price. Any added, removed or reordered parameter needs the same
            // change here.
            String sign = Md5Util.md5(
                    access_code + loginEntity.sessionid + loginEntity.user_info.get(
                            0).phone + et_user_phone.getText().toString()
                            + orderInfoItem.dateStr + orderInfoItem.province_id + orderInfoItem.city_id + orderInfoItem.county_id + paramServiceSite
                            + orderInfoItem.department_id + orderInfoItem.disease_id
                            + orderInfoItem.doctorEntity.id + orderInfoItem.doctorEntity.fee + couponNum + totalFee + payType + "YOUR_SIGN_KEY");
            params.addQueryStringParameter("sign", sign);

            // Builds a readable copy of the request URL only for the debug log, with the session
            // id masked as "***"; the actual request is built by HttpUtils from params.
            StringBuffer sb = new StringBuffer(URLConstants.URL_SUBMIT_ORDER);
            sb.append("?");
            for (NameValuePair pair : params.getQueryStringParams()) {
                sb.append(pair.getName()).append("=").append("sessionid".equals(pair.getName()) ? "***" : pair.getValue()).append("&");
            }
            Log.d("URL_SUBMIT_ORDER", sb.toString());

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_SUBMIT_ORDER,
                    params, new BaseRequestCallBack<String>(this) {
                        @Override public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                            super.onSuccess(responseInfo);

                            Log.d("result", responseInfo.result);
                            try {
                                JSONObject result = new JSONObject(responseInfo.result);
                                // Kept in the field because the payment listener callbacks need it
                                // later, after this callback has returned.
                                orderNumber = result.optString("order_number");
                                if (orderNumber != null) {
                                    checkOrder(orderNumber);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override public void onFailure(HttpException error,
                                                        String msg) {
                            super.onFailure(error, msg);
                        }
                    });
        }
    }

    /**
     * Asks the server whether the order can still be paid. Code 200 with is_ok true leads to
     * goPay; other codes show the server message, defaulting to "错误"; is_ok false shows a timeout
     * toast.
     */
    private void checkOrder(final String orderNo) {
        String access_code = "2011";
        RequestParams params = new RequestParams("GBK");
        params.addQueryStringParameter("access_code", access_code);
        params.addQueryStringParameter("order_number", orderNo);
        String sign = Md5Util.md5(access_code + orderNo + "YOUR_SIGN_KEY");
        params.addQueryStringParameter("sign", sign);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_CHECK_ORDER, params,
                new BaseRequestCallBack<String>(this) {
                    @Override public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        super.onSuccess(responseInfo);
                        try {
                            JSONObject result = new JSONObject(responseInfo.result);
                            // A missing code defaults to 0 and is treated as an error; a missing
                            // is_ok reads as false.
                            int code = result.optInt("code", 0);
                            if (code != 200) {
                                Toast.makeText(UserOrderConfirmActivity.this,
                                        result.optString("message", "错误"), Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                boolean is_ok = result.optBoolean("is_ok");
                                if (is_ok) {
                                    goPay(orderNo);
                                } else {
                                    Toast.makeText(UserOrderConfirmActivity.this,
                                            "订单支付已超时", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override public void onFailure(HttpException error,
                                                    String msg) {
                        super.onFailure(error, msg);
                    }
                });
    }

    /**
     * Fetches payment parameters for the order, with pay_type 0 as in submitOrder; its sign covers
     * only access code, order number and key.
     */
    private void goPay(final String orderNo) {
        String access_code = "2012";
        RequestParams params = new RequestParams("GBK");
        params.addQueryStringParameter("access_code", access_code);
        params.addQueryStringParameter("order_number", orderNo);
        params.addQueryStringParameter("pay_type", "0");
        String sign = Md5Util.md5(access_code + orderNo + "YOUR_SIGN_KEY");
        params.addQueryStringParameter("sign", sign);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_ALIPAY_INFO, params,
                new BaseRequestCallBack<String>(this) {
                    @Override public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        super.onSuccess(responseInfo);
                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            JSONArray array = object.optJSONArray("pay_parameters");
                            // Only the first entry of pay_parameters is used; an empty or missing
                            // array ends the flow with no message.
                            if (array != null && array.length() > 0) {
                                JSONObject json = array.optJSONObject(0);
                                if (json != null) {
                                    AlipayParameterEntity alipayParameterEntity = BaseEntity.createEntityFromJson(
                                            json, AlipayParameterEntity.class);

                                    // This activity is both the context and the PayResultListener,
                                    // so the result arrives at onSuccess, onFailed or onChecking
                                    // below.
                                    PayManager.pay(UserOrderConfirmActivity.this, UserOrderConfirmActivity.this, alipayParameterEntity);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override public void onFailure(HttpException error,
                                                    String msg) {
                        super.onFailure(error, msg);
                    }
                });
    }

    //刷新订单状态
    private void refreshOrderState() {
        // Reports the paid order to the server using the orderNumber field. On code 200 it
        // broadcasts, opens the success screen and closes this one; otherwise it shows the server
        // message.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams("GBK");
        String access_code = "2008";
        LoginEntity loginEntity = StringUtil.getLoginEntity(this);
        if (loginEntity != null) {
            params.addQueryStringParameter("access_code", access_code);
            params.addQueryStringParameter("order_number", orderNumber);
            params.addQueryStringParameter("status", "1");
            params.addQueryStringParameter("type", "1");
            // status and type are both "1", and the literal "11" in the sign sits where those two
            // values follow the order number.
            params.addQueryStringParameter("sign", Md5Util.md5(
                    access_code + orderNumber + "11YOUR_SIGN_KEY"));

            // Builds a debug log of the full URL; no session id is among these parameters.
            StringBuffer sb = new StringBuffer(URLConstants.URL_UPDATE_ORDER);
            sb.append("?");
            for (NameValuePair pair : params.getQueryStringParams()) {
                sb.append(pair.getName()).append("=").append(pair.getValue()).append("&");
            }
            Log.d("URL_UPDATE_ORDER", sb.toString());

            httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_UPDATE_ORDER, params,
                    new BaseRequestCallBack<String>(this) {
                        @Override public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                            super.onSuccess(responseInfo);
                            String result = responseInfo.result;
                            try {
                                JSONObject object = new JSONObject(result);
                                int code = object.optInt("code", 0);
                                if (code == 200) {
                                    Intent intent = new Intent();
                                    // The broadcast goes out before the success screen opens and
                                    // this activity finishes.
                                    intent.setAction("cn.abel.action.broadcast");
                                    sendBroadcast(intent);
                                    PaySuccessActivity.launch(UserOrderConfirmActivity.this,0);
                                    finish();
                                } else {
                                    Toast.makeText(UserOrderConfirmActivity.this,
                                            object.optString("message", "错误"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override public void onFailure(HttpException error,
                                                        String msg) {
                            super.onFailure(error, msg);
                        }
                    });
        }
    }

    /**
     * A successful payment does not open the success screen directly. It first updates the order
     * state, and only that request's 200 reply leads there.
     */
    @Override public void onSuccess() {
        refreshOrderState();
    }

    /**
     * A failed payment opens the failure screen with the stored order number and closes this one.
     */
    @Override public void onFailed() {
        PayFailedActivity.launch(this,orderNumber,0);
        finish();
    }

    @Override public void onChecking() {

    }
}
