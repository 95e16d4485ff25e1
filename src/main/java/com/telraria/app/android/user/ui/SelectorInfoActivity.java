/*
 * Lets the user pick a date on a wheel picker that starts at today, then sends it as the birth day
 * for the phone number given to launch. On confirm the request goes out by GET. A code of 200
 * stores the whole response as the saved user data and closes the screen; any other code shows the
 * server message. Cancel and the back key close the screen without sending.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.telraria.app.android.views.wheel.wheelview.JudgeDate;
import com.telraria.app.android.views.wheel.wheelview.ScreenInfo;
import com.telraria.app.android.views.wheel.wheelview.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectorInfoActivity extends BaseActivity implements
		View.OnClickListener {

	public static void launch(Context context, String phone) {
		Intent intent = new Intent(context, SelectorInfoActivity.class);
		intent.putExtra("phone", phone);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selector_info_layout);

		// Calendar.MONTH is zero-based, hence the +1; parts are not zero-padded, so month index 2
		// and day 5 end the string in "-3-5".
		Calendar calendar = Calendar.getInstance();
		currentTime = calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DATE);

		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(findViewById(R.id.timePicker1));
		wheelMain.screenheight = screenInfo.getHeight();

		// dateFormat is a field initialized before onCreate runs, so it is ready here. A parse
		// failure is printed and the calendar keeps the current time, so the same year, month and
		// day reach the picker either way.
		if (JudgeDate.isDate(currentTime, "yyyy-MM-dd") == true) {
			try {
				calendar.setTime(dateFormat.parse(currentTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// month is read back zero-based, as Calendar stores it, before it goes to
		// initDateTimePicker.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		wheelMain.initDateTimePicker(year, month, day);

		findViewById(R.id.tv_cancle).setOnClickListener(this);
		findViewById(R.id.tv_confim).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			onBackPressed();
			overridePendingTransition(0, 0);
			break;
		case R.id.tv_confim:
			// 修改个人资料
			currentTime = wheelMain.getTime();
			HttpUtils httpUtils = new HttpUtils();
			// Query parameters are encoded as GBK; phone comes from the extra set by launch and is
			// null if the screen was started without it.
			RequestParams rp = new RequestParams("GBK");
			rp.addQueryStringParameter("access_code", "2004");
			rp.addQueryStringParameter("phone", getIntent().getStringExtra("phone"));
			rp.addQueryStringParameter("birthDay", currentTime);
			rp.addQueryStringParameter("sign", "");
			httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_UPDATE, rp,
					new BaseRequestCallBack<String>(this) {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							super.onSuccess(responseInfo);
							String jsonStr = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(jsonStr);
								// A missing code reads as 0 and is handled like any other non-200
								// code; a missing message falls back to the literal "错误".
								int status = jsonObject.optInt("code", 0);
								if (status != 200) {
									Toast.makeText(SelectorInfoActivity.this,
											jsonObject
													.optString("message", "错误"),
											Toast.LENGTH_SHORT).show();
								} else {
									// On success the raw response text, not a parsed object, is
									// stored under file "login_file" and key "user_data".
									SharedPreferenceUtil.getInstance()
											.putString(SelectorInfoActivity.this,
													"login_file", "user_data",
													jsonStr);
									SelectorInfoActivity.this.finish();
									SelectorInfoActivity.this.overridePendingTransition(0, 0);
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
			break;
		default:
			break;
		}
	}

	WheelMain wheelMain;
	String currentTime;

	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Back finishes without animation and returns false; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
