/*
 * Shows the details of one order. launch passes the order id as an intent extra; onCreate reads it
 * and sends an HTTP GET for the detail, and the first element of the response's order_detail_info
 * array is mapped into data and drawn by refreshUI. When the order's status is 1, a button appears
 * whose click sends an update request keyed by the order number. A 200 reply to that request shows
 * a toast, sends a broadcast and closes the screen. Both requests sign their parameters with an
 * MD5 of the access code, the identifier and a fixed suffix.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.user.entity.OrderDetailEntity;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.Md5Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderInfoActivity extends BaseActivity {
	/**
	 * Zero means no id was given, because it is the default that getDataFromIntent passes to
	 * getIntExtra, so a caller passing 0 also lands on the error path.
	 */
	private int order_id;

	/**
	 * Stays null until a detail response with a non-empty array arrives; refreshUI and the confirm
	 * click read it without a null check.
	 */
	private OrderDetailEntity data;

	public static void launch(Context ctx, int order_id) {
		Intent intent = new Intent(ctx, UserOrderInfoActivity.class);
		intent.putExtra("order_id", order_id);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_order_info);
		initViews();
		// Has to run before requestOrderInfo, which reads order_id.
		getDataFromIntent();
		requestOrderInfo();
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title_Text)).setText("查看订单");
		HeaderUtil.initLeftButton(this, -1);
	}

	private void getDataFromIntent() {
		order_id = getIntent().getIntExtra("order_id", 0);
	}

	private void requestOrderInfo() {
		if (order_id == 0) {
			Toast.makeText(this, "订单信息出现错误", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			String access_code = "2009";

			RequestParams params = new RequestParams("GBK");
			params.addQueryStringParameter("access_code", access_code);
			params.addQueryStringParameter("order_id", order_id + "");
			params.addQueryStringParameter("date",
					String.valueOf(System.currentTimeMillis()));

			// The signature covers only access_code, the decimal order id and the suffix, not the
			// date. For example, order 57 hashes "200957" followed by the suffix.
			String sign = Md5Util.md5(access_code + order_id
					+ "SIGN_SECRET_PLACEHOLDER");
			params.addQueryStringParameter("sign", sign);

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_USER_ORDER_DETAIL,
					params, new BaseRequestCallBack<String>(this) {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							super.onSuccess(responseInfo);
							try {
								JSONObject result = new JSONObject(responseInfo.result);
								JSONArray jsonArray = result.optJSONArray("order_detail_info");
								// A missing or empty array leaves data null and the views
								// untouched. A body that is not valid JSON only prints a stack
								// trace, so the screen stays blank in both cases.
								if (jsonArray != null && jsonArray.length() != 0) {
									JSONObject order_detail_info = jsonArray.optJSONObject(0);
									data = BaseEntity.createEntityFromJson(order_detail_info,
											OrderDetailEntity.class);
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

	/**
	 * Runs only from the detail success callback, after data has been set.
	 */
	private void refreshUI() {
		((TextView) findViewById(R.id.tv_order_number)).setText("NO."
				+ data.order_number);

		((TextView) findViewById(R.id.tv_city_info)).setText(data.province_name
				+ "-" + data.city_name + "-" + data.county_name);
		((TextView) findViewById(R.id.tv_detail_address))
				.setText(data.service_site);
		((TextView) findViewById(R.id.tv_disease_info)).setText(data.dept_name
				+ "-" + data.disease_name);
		((TextView) findViewById(R.id.tv_time)).setText(data.service_time);
		((TextView) findViewById(R.id.tv_doctor_name))
				.setText(data.technician_name);
		((TextView) findViewById(R.id.tv_doctor_level))
				.setText(data.technician_level);
		((TextView) findViewById(R.id.tv_phone)).setText(data.phone);

		((TextView) findViewById(R.id.tv_total_price)).setText(data.price
				+ "元");

		// With no coupon the label reads "无" and the original price is hidden. With price 100 and
		// coupon_price 20, it shows "立减20元" and a struck-through "100元", and the actual price
		// comes from total_price.
		if (data.coupon_price == 0) {
			((TextView) findViewById(R.id.tv_coupon_info)).setText("无");
			findViewById(R.id.tv_original_price).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.tv_coupon_info)).setText("立减"
					+ data.coupon_price + "元");
			TextView tv_original_price = (TextView) findViewById(R.id.tv_original_price);
			tv_original_price.setVisibility(View.VISIBLE);
			tv_original_price.setText(data.price + "元");
			tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}

		((TextView) findViewById(R.id.tv_actual_price)).setText(data.total_price
				+ "元");

		((TextView) findViewById(R.id.tv_original_price)).setText(data.price
				+ "元");
		((TextView) findViewById(R.id.tv_pay_type))
				.setText("支付宝支付");

		// Only status 1 makes the button visible; for other statuses, its visibility is whatever
		// the layout declares.
		if (data.status == 1) {
			findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_confirm).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							updateOrder(data.order_number);
						}
					});
		}
	}

	/**
	 * Signed like the detail request, but over the order number string instead of the id, with
	 * type fixed at "2".
	 */
	private void updateOrder(String orderNo) {
		String access_code = "2011";
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("access_code", access_code);
		params.addQueryStringParameter("order_number", orderNo);
		params.addQueryStringParameter("type", "2");
		String sign = Md5Util.md5(access_code + orderNo
				+ "SIGN_SECRET_PLACEHOLDER");
		params.addQueryStringParameter("sign", sign);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_UPDATE_ORDER,
				params, new BaseRequestCallBack<String>(this) {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						try {
							JSONObject result = new JSONObject(
									responseInfo.result);
							int code = result.optInt("code", 0);
							// Any other code, including a missing one, which optInt turns into 0,
							// shows the server's message or "错误" and keeps the screen open.
							if (code != 200) {
								String message = result
										.optString("message", "错误");
								Toast.makeText(UserOrderInfoActivity.this,
										message, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(UserOrderInfoActivity.this,
										"退单成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								// The broadcast carries no extras; receivers registered for this
								// action only learn that an update succeeded.
								intent.setAction("cn.abel.action.broadcast");
								sendBroadcast(intent);
								finish();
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
