/*
 * Shows one order's details to a technician and lets them start or finish the service. The launch
 * extras give the order id, status and user id. onCreate reads them, builds the status-dependent
 * buttons from the passed status, then fetches the order detail and fills the views from it. The
 * fetched entity in data is read by the log buttons, updateOrderStatus and onConfirm, so those
 * rely on the fetch having finished. After a status change succeeds, the screen either broadcasts
 * a refresh action and closes, or, after finishing, asks through a dialog whether to write a
 * recovery log and handles the answer in onCancel or onConfirm.
 */
package com.telraria.app.android.technician.ui;

import com.telraria.app.android.config.URLConstants;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.telraria.app.android.dialog.CommonDialog;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.user.entity.OrderDetailEntity;
import com.telraria.app.android.user.ui.UserLogListActivity;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.Md5Util;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorOrderInfoActivity extends BaseActivity implements CommonDialog.CommonDialogListener {

	/**
	 * order_id 0 makes requestOrderInfo show an error and close. The status picks which buttons
	 * appear, and user_id is read only when a log list is opened.
	 */
	public static void launch(Context context, int order_id, int order_status, long user_id) {
		Intent intent = new Intent(context, DoctorOrderInfoActivity.class);
		intent.putExtra("order_id", order_id);
		intent.putExtra("order_status", order_status);
		intent.putExtra("user_id", user_id);
		context.startActivity(intent);
	}

	/**
	 * Both values come from the caller's extras, not from the fetched detail, so the buttons
	 * reflect the status at launch time.
	 */
	int order_id;
	int order_status;
	/**
	 * Stays null until the detail request returns a non-empty order_detail_info array; click
	 * handlers and refreshUI read its fields.
	 */
	OrderDetailEntity data;

	TextView tv_order_status;
	Button btn_confirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_order_info);
		getDataFromIntent();
		initViews();
		requestOrderInfo();
	}

	private void getDataFromIntent() {
		order_id = getIntent().getIntExtra("order_id", 0);
		order_status = getIntent().getIntExtra("order_status", 0);
	}

	private void initViews() {

		// init title
		((TextView) (findViewById(R.id.tv_title_Text))).setText("订单详情");
		HeaderUtil.initLeftButton(this, -1);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);

		tv_order_status = (TextView) findViewById(R.id.tv_order_status);

		// init status text view
		switch (order_status) {
		case 1:
			tv_order_status.setBackgroundResource(R.drawable.bg_btn_doctor_order_info);
			break;
		case 2:
			tv_order_status.setBackgroundResource(R.drawable.bg_btn_doctor_order_status_2);
			break;
		case 3:
			tv_order_status.setBackgroundResource(R.drawable.bg_btn_doctor_order_status_3);
			break;
		case 4:
			tv_order_status.setBackgroundResource(R.drawable.bg_btn_doctor_order_status_4);
			break;

		default:
			tv_order_status.setBackgroundResource(R.drawable.bg_btn_doctor_order_info);
			break;
		}

		// 如果已服务，显示填写日志按钮
		if (order_status == 3) {
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps before the detail has loaded are ignored, because the log screen needs
					// the order number, technician and service time from data.
					if (data == null) {
						return;
					}
					RecoveryLogActivity.launch(DoctorOrderInfoActivity.this, data.order_number, data.technician_name, data.technician_level, data.service_time);
					// The screen closes here, so navigating back from the log screen skips this
					// detail page.
					finish();
				}
			};

			HeaderUtil.initRightButtonWithTextAndBackground(this, R.drawable.bg_btn_go_log, getResources().getColor(R.color.orange2), "填写日志", listener);
		}

		// 如果已服务完成，则显示查看日志按钮
		if (order_status == 4) {
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the user id from the launch extras, or 0 if absent; "2" and false are
					// passed to the log list unchanged.
					UserLogListActivity.launch(DoctorOrderInfoActivity.this, getIntent().getLongExtra("user_id", 0), "2", false);
				}
			};
			HeaderUtil.initRightButtonWithTextAndBackground(this, R.drawable.bg_btn_go_log, getResources().getColor(R.color.orange2), "查看日志", listener);
		}

		// The int is turned into text because getStatusString compares strings, e.g. 3 becomes
		// "3", which maps to the write-log label.
		tv_order_status.setText(getStatusString(order_status + ""));

		// 1 待服务：显示开始按钮
		if (order_status == 1) {
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserLogListActivity.launch(DoctorOrderInfoActivity.this, getIntent().getLongExtra("user_id", 0), "2", false);
				}
			};
			HeaderUtil.initRightButtonWithTextAndBackground(this, R.drawable.bg_btn_go_log, getResources().getColor(R.color.orange2), "查看日志", listener);
			btn_confirm.setVisibility(View.VISIBLE);
			btn_confirm.setText("开始");
			btn_confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateOrderStatus(1);
				}
			});
		}
		// 2 服务中：显示完成按钮
		else if (order_status == 2) {
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserLogListActivity.launch(DoctorOrderInfoActivity.this, getIntent().getLongExtra("user_id", 0), "2", false);
				}
			};
			HeaderUtil.initRightButtonWithTextAndBackground(this, R.drawable.bg_btn_go_log, getResources().getColor(R.color.orange2), "查看日志", listener);
			btn_confirm.setVisibility(View.VISIBLE);
			btn_confirm.setText("完成");
			btn_confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateOrderStatus(2);
				}
			});
		} else {
			btn_confirm.setVisibility(View.GONE);
		}

	}

	/**
	 * Any text other than "1" to "5", including "0", yields the pending-payment label.
	 */
	private String getStatusString(String statusTag) {
		if (statusTag.equals("1")) {
			return "待服务";
		} else if (statusTag.equals("2")) {
			return "服务中";
		} else if (statusTag.equals("3")) {
			return "写日志";
		} else if (statusTag.equals("4")) {
			return "已完成";
		} else if (statusTag.equals("5")) {
			return "已退单";
		} else {
			return "待付款";
		}
	}

	private void updateOrderStatus(final int status) {
		// Only the date part before the first space is parsed, so a start is allowed from midnight
		// of the service day. A service time dated today at 18:00 parses to today's midnight,
		// which is not after now, so the request goes ahead; a service time dated tomorrow is
		// blocked.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(sdf.parse(data.service_time.split(" ")[0]));
			long tragetTimeMillis = calendar.getTimeInMillis();
			if (1 == status && tragetTimeMillis > System.currentTimeMillis()) {
				CommonDialog.showDialog(DoctorOrderInfoActivity.this, "", "好的，知道了", "还没到服务时间哦", null);
				return;
			}

		} catch (Exception e) {
			CommonDialog.showDialog(DoctorOrderInfoActivity.this, "", "好的，知道了", "还没到服务时间哦", null);
			return;
		}
		// The sign is the MD5 of the access code, the order number and the salt; service_status is
		// sent but is not part of the signed string.
		String access_code = "2014";
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("access_code", access_code);
		params.addQueryStringParameter("order_number", data.order_number);
		params.addQueryStringParameter("service_status", status + "");
		String md5String = access_code + data.order_number + "SIGN_SALT_PLACEHOLDER";
		params.addQueryStringParameter("sign", Md5Util.md5(md5String));

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_START_OR_FINISH_ORDER, params, new BaseRequestCallBack<String>(this) {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					String code = object.optString("code");
					// Only code "200" counts as success; any other code shows the server's
					// message, or a generic error text if the message is missing.
					if ("200".equals(code)) {
						// 如果要弹出确认窗口
						if (2 == status) {
							CommonDialog.showDialog(DoctorOrderInfoActivity.this, "否", "是", "是否去写康复日志", DoctorOrderInfoActivity.this);
						}
						// 开始服务成功
						else {
							Intent intent = new Intent();
							// Receivers of this action are notified of the status change before
							// the screen closes.
							intent.setAction("cn.abel.action.doctor");
							sendBroadcast(intent);

							finish();
						}

					} else {
						Toast.makeText(DoctorOrderInfoActivity.this, object.optString("message", "错误"), Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request is only logged; the user gets no message and the screen stays
				// open.
				Log.d("request", msg);

			}
		});
	}

	@Override
	public void onCancel() {
		Intent intent = new Intent();
		intent.setAction("cn.abel.action.doctor");
		sendBroadcast(intent);

		finish();
	}

	@Override
	public void onConfirm() {
		Intent intent = new Intent();
		intent.setAction("cn.abel.action.doctor");
		sendBroadcast(intent);

		RecoveryLogActivity.launch(DoctorOrderInfoActivity.this, data.order_number, data.technician_name, data.technician_level, data.service_time);
		finish();

	}

	private void requestOrderInfo() {
		// 0 is the default from getDataFromIntent when the extra is missing, so no request is sent
		// and the screen closes.
		if (order_id == 0) {
			Toast.makeText(DoctorOrderInfoActivity.this, "订单信息错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		RequestParams params = new RequestParams("GBK");
		String access_code = "2009";
		params.addQueryStringParameter("access_code", access_code);
		params.addQueryStringParameter("order_id", order_id + "");
		// Signed as the MD5 of the access code, the order id and the salt, the same scheme
		// updateOrderStatus uses.
		String md5String = access_code + order_id + "SIGN_SALT_PLACEHOLDER";
		params.addQueryStringParameter("sign", Md5Util.md5(md5String));

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_USER_ORDER_DETAIL, params, new BaseRequestCallBack<String>(this) {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					JSONArray dataArray = object.optJSONArray("order_detail_info");
					// Only the first element is used; a missing or empty array leaves data null
					// and the views unfilled, with no message.
					if(dataArray != null && dataArray.length() != 0) {
						JSONObject dataObj = dataArray.optJSONObject(0);
						data = BaseEntity.createEntityFromJson(dataObj, OrderDetailEntity.class);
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
	 * Runs only after data has been set from a successful response.
	 */
	private void refreshUI() {
		((TextView) findViewById(R.id.tv_order_number)).setText("NO." + data.order_number);

		String address = "";
		try{
			// service_site is URL-decoded twice as UTF-8, e.g. "%2541" becomes "%41" and then "A";
			// if decoding throws, the address stays empty.
			address = URLDecoder.decode(URLDecoder.decode(data.service_site, "utf-8"), "utf-8");
		}catch (Exception e){}

		((TextView) findViewById(R.id.tv_city_info)).setText(data.province_name + "-" + data.city_name + "-" + data.county_name);

		((TextView) findViewById(R.id.tv_detail_address)).setText(address);
		((TextView) findViewById(R.id.tv_disease_info)).setText(data.dept_name + "-" + data.disease_name);
		((TextView) findViewById(R.id.tv_time)).setText(data.service_time);
		((TextView) findViewById(R.id.tv_doctor_name)).setText(data.technician_name);
		((TextView) findViewById(R.id.tv_doctor_level)).setText(data.technician_level);
		((TextView) findViewById(R.id.tv_phone)).setText(data.phone);
		((TextView) findViewById(R.id.tv_patient_name)).setText(data.user_name);
		
		findViewById(R.id.tv_phone).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拨打电话
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.phone)); 
				startActivity(intent); 

			}
		});

	}
}
