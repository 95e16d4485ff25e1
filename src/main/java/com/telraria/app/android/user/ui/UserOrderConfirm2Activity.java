/*
 * Shows one order's details from the server and drives its payment when the confirm button is
 * pressed. onCreate reads order_id and order_number from the launch intent, and requestOrderInfo
 * fills the data field before refreshUI copies it into the views. A click starts a chain of GET
 * requests: checkOrder must get is_ok back before goPay fetches the Alipay parameters and hands
 * them to PayManager. PayManager reports through the listener methods at the end. On success,
 * refreshOrderState updates the order on the server, broadcasts and opens the success screen; on
 * failure, the failure screen opens. Each request carries an MD5 sign built from its access code,
 * the order id or number, and a fixed suffix.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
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
import com.telraria.app.android.user.entity.OrderDetailEntity;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.Md5Util;
import com.telraria.app.android.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认界面
 */
public class UserOrderConfirm2Activity extends BaseActivity implements View.OnClickListener,
		PayManager.PayResultListener {

	/**
	 * The only view that registers this activity as its click listener, so each press starts
	 * checkOrder.
	 */
	private Button btn_confirm;

	private TextView tv_city_info;
	private TextView tv_detail_address;
	private TextView tv_disease_info;
	private TextView tv_date_info;
	private TextView tv_doctor_name;
	private TextView tv_doctor_level;
	private TextView tv_coupon_info;
	private TextView tv_actual_price;
	private TextView tv_original_price;
	/**
	 * Display-only: initViews disables it and makes it unfocusable, so the phone number loaded
	 * from the order can't be edited here.
	 */
	private EditText et_user_phone;

	/**
	 * Null until the order detail response parses, and refreshUI dereferences it, so refreshUI
	 * must only run after a successful parse.
	 */
	private OrderDetailEntity data;

	/**
	 * Zero when the intent lacks the extra, which requestOrderInfo treats as an error. It is also
	 * passed on to the success and failure screens.
	 */
	private int order_id;
	/**
	 * Keys the check, pay and state-update requests. It is null if the intent carried no such
	 * extra.
	 */
	private String order_number;

	/**
	 * Puts the two extras under the same keys that getDataFromIntent reads back.
	 */
	public static void launch(Context context, int order_id, String order_number) {
		Intent intent = new Intent(context, UserOrderConfirm2Activity.class);
		intent.putExtra("order_id", order_id);
		intent.putExtra("order_number", order_number);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		// Order matters: the ids must be read before requestOrderInfo tests order_id, and the
		// views must be bound before a response can reach refreshUI.
		getDataFromIntent();
		initViews();
		requestOrderInfo();
	}

	private void getDataFromIntent() {
		order_id = getIntent().getIntExtra("order_id", 0);
		order_number = getIntent().getStringExtra("order_number");
	}

	private void initViews() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title_Text);
		tv_title.setText("订单确认");
		HeaderUtil.initLeftButton(this, -1);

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
		et_user_phone.setEnabled(false);
		et_user_phone.setFocusable(false);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}

	/**
	 * 请求订单相关信息
	 */
	private void requestOrderInfo() {
		// Zero is getIntExtra's default, so a missing id shows a toast and closes the screen
		// without sending any request.
		if (order_id == 0) {
			Toast.makeText(this, "订单信息出现错误", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			RequestParams params = new RequestParams("GBK");
			String access_code = "2009";
			params.addQueryStringParameter("access_code", access_code);
			params.addQueryStringParameter("order_id", order_id + "");
			// The sign is the MD5 of a concatenation, so for order id 15 it hashes "2009" followed
			// by "15" and then the suffix.
			String sign = Md5Util.md5(access_code + order_id + "YOUR_SIGN_SECRET");
			params.addQueryStringParameter("sign", sign);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_USER_ORDER_DETAIL, params,
					new BaseRequestCallBack<String>(this) {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							super.onSuccess(responseInfo);
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								JSONArray jsonArray = jsonObject.optJSONArray("order_detail_info");
								// Only the first element of order_detail_info is used. An absent
								// or empty array leaves data null and the views unfilled, with no
								// message to the user.
								if (jsonArray != null && jsonArray.length() != 0) {
									JSONObject order = jsonArray.optJSONObject(0);
									data = BaseEntity.createEntityFromJson(order, OrderDetailEntity.class);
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
	}

	private void refreshUI() {
		tv_city_info.setText(data.province_name + "-" + data.city_name + "-" + data.county_name);
		String serviceSite = "";
		try {
			// Decoded twice, so a value encoded twice works out: "%2520" becomes "%20" after the
			// first pass and a space after the second. If the charset exception occurs, the
			// address shows as empty.
			serviceSite = URLDecoder.decode(URLDecoder.decode(data.service_site, "utf-8"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		tv_detail_address.setText(serviceSite);
		tv_disease_info.setText(data.dept_name + "-" + data.disease_name);
		tv_date_info.setText(data.service_time);
		tv_doctor_name.setText(data.technician_name);
		tv_doctor_level.setText(data.technician_level);
		et_user_phone.setText(data.phone);

		// A coupon of zero or less hides the original price. Otherwise, with price 100 and coupon
		// 20, a struck-through "100" and "立减20元" appear.
		if (data.coupon_price <= 0) {
			tv_coupon_info.setText("无优惠券");
			tv_original_price.setVisibility(View.GONE);
		} else {
			tv_original_price.setVisibility(View.VISIBLE);
			tv_original_price.setText(data.price + "");
			tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tv_coupon_info.setText("立减" + data.coupon_price + "元");
		}
		// Shown in every case, taken as the server sends it; nothing here subtracts the coupon.
		tv_actual_price.setText(data.total_price + "");
	}

	/**
	 * Every click delivered here starts the check, since only btn_confirm is registered.
	 */
	@Override
	public void onClick(View v) {
		// 在这里让用户验证当前的订单是否合法
		checkOrder(order_number);
	}

	/**
	 * 检查订单合法性
	 * @param orderNo
	 */
	private void checkOrder(String orderNo) {
		String access_code = "2011";
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("access_code", access_code);
		params.addQueryStringParameter("order_number", orderNo);
		String sign = Md5Util.md5(access_code + orderNo + "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_CHECK_ORDER, params,
				new BaseRequestCallBack<String>(UserOrderConfirm2Activity.this) {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// A missing code defaults to 0 and so counts as an error, showing the
							// server message or "错误".
							int code = jsonObject.optInt("code", 0);
							if (code != 200)
								Toast.makeText(UserOrderConfirm2Activity.this, jsonObject.optString("message", "错误"),
										Toast.LENGTH_SHORT).show();
							else {
								// optBoolean defaults to false, so a response without is_ok gets
								// the timeout toast instead of payment.
								boolean is_ok = jsonObject.optBoolean("is_ok");
								if (is_ok) {
									//ok 执行支付
									goPay(orderNo);
								} else {
									Toast.makeText(UserOrderConfirm2Activity.this, "订单支付已超时", Toast.LENGTH_SHORT)
											.show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						super.onFailure(exception, msg);
					}
				});
	}

	/**
	 * 支付
	 * @param orderNo
	 */
	private void goPay(String orderNo) {
		String access_code = "2012";
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("access_code", access_code);
		params.addQueryStringParameter("order_number", orderNo);
		// The fixed pay_type is sent but isn't part of the sign, which covers only the access code
		// and the order number.
		params.addQueryStringParameter("pay_type", "0");
		String sign = Md5Util.md5(access_code + orderNo + "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_ALIPAY_INFO, params,
				new BaseRequestCallBack<String>(UserOrderConfirm2Activity.this) {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							JSONArray parameterArray = jsonObject.optJSONArray("pay_parameters");
							// Only the first pay_parameters entry is used. If it is missing or not
							// an object, PayManager is never called and the user sees nothing.
							if (parameterArray != null && parameterArray.length() > 0) {
								JSONObject payParameter = parameterArray.optJSONObject(0);
								if (payParameter != null) {
									AlipayParameterEntity entity = BaseEntity
											.createEntityFromJson(payParameter, AlipayParameterEntity.class);
									// This activity is passed twice, once as the PayResultListener
									// whose callbacks below receive the payment outcome.
									PayManager.pay(UserOrderConfirm2Activity.this, UserOrderConfirm2Activity.this,
											entity);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						super.onFailure(exception, msg);
					}
				});
	}

	/**
	 * 刷新订单状态
	 */
	private void refreshOrderState() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("GBK");
		String access_code = "2008";
		LoginEntity loginEntity = StringUtil.getLoginEntity(UserOrderConfirm2Activity.this);
		// With no stored login, the update is skipped and the user stays on this screen even after
		// a successful payment.
		if (loginEntity == null) {
			return;
		}
		params.addQueryStringParameter("access_code", access_code);
		params.addQueryStringParameter("order_number", order_number);
		params.addQueryStringParameter("status", "1");
		params.addQueryStringParameter("type", "1");
		// The status and type values "1" and "1" are joined as "11" between the order number and
		// the suffix, in the order they are sent.
		String sign = Md5Util.md5(access_code + order_number + "11" + "YOUR_SIGN_SECRET");
		params.addQueryStringParameter("sign", sign);

		// The full query URL is built only for the debug log, with a trailing "&"; the request
		// itself is sent from params.
		StringBuffer sb = new StringBuffer(URLConstants.URL_UPDATE_ORDER);
		sb.append("?");
		for (NameValuePair pair : params.getQueryStringParams()) {
			sb.append(pair.getName()).append("=").append(pair.getValue()).append("&");
		}
		Log.d("URL_UPDATE_ORDER", sb.toString());

		httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_UPDATE_ORDER, params,
				new BaseRequestCallBack<String>(UserOrderConfirm2Activity.this) {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.optInt("code", 0);
							if (code != 200) {
								Toast.makeText(UserOrderConfirm2Activity.this, jsonObject.optString("message", "错误"),
										Toast.LENGTH_SHORT).show();
							} else {
								// 订单状态已更新，通知刷新并进入支付成功界面
								Intent broad = new Intent();
								// The broadcast carries only this action string and no extras.
								broad.setAction("cn.abel.action.broadcast");
								sendBroadcast(broad);
								PaySuccessActivity.launch(UserOrderConfirm2Activity.this, order_id);
								// The screen finishes after launching the success screen, so Back
								// doesn't return to this confirmation.
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						super.onFailure(exception, msg);
					}
				});
	}

	@Override
	public void onSuccess() {
		// Payment success alone doesn't open the success screen; it opens only after the server
		// answers the state update with code 200.
		refreshOrderState();
	}

	/**
	 * Nothing happens while PayManager reports a payment still being checked, and the screen stays
	 * as it is.
	 */
	@Override
	public void onChecking() {

	}

	@Override
	public void onFailed() {
		//跳到失败结果界面
		PayFailedActivity.launch(this, order_number, order_id);
		// Closed so that the failure screen replaces this one in the back stack.
		finish();
	}
}
