/*
 * Collects the rest of a user's profile and sends it to the server, then goes back to login once
 * the server accepts it. onCreate sets up the views and seeds currentTime with today's date. The
 * birthday wheel dialog starts from currentTime and writes its pick back into currentTime and the
 * birthday field. The job sheet, the sex radio group and the text fields each hold their own value
 * until the finish button reads them all. The finish button checks the required fields, builds a
 * GET request with double-encoded text values, and acts on the JSON code in the reply.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telraria.app.android.LoginActivity;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.UiUtil;
import com.telraria.app.android.views.wheel.wheelview.JudgeDate;
import com.telraria.app.android.views.wheel.wheelview.ScreenInfo;
import com.telraria.app.android.views.wheel.wheelview.WheelMain;
import com.telraria.app.android.views.wheel.widget.ActionSheetDialog;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继续完成个人信息界面
 */
public class ContinueUserInfomationActivity extends BaseActivity {

	RadioGroup sexRadioGroup;

	private TextView tvBirthday;
	private TextView tvZhiye;
	private EditText tvYiZhenduan;
	private EditText etCity, etName;
	Button btnFinish;
	private String currentTime;
	private WheelMain wheelMain;
	private String[] zhiYeList = { "公务员", "国企员工", "事业单位", "企业员工", "教师", "个体户", "其他" };
	private int zhiyeIndex;
	/**
	 * 1 stands for the man button and 2 for any other choice; it starts at 1 to match the button
	 * checked in initView.
	 */
	private int selectedSex = 1;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.continue_info_user_layout);
		HeaderUtil.initLeftButton(this, -1);
		HeaderUtil.initTitleText(this, getResources().getString(R.string.beauty_personal_info));
		initView();

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Month gets 1 added because Calendar.MONTH starts at 0, and no part is zero-padded, so
		// March 5 gives "-3-5".
		currentTime = year + "-" + month + "-" + day;
	}

	private void initView() {
		tvBirthday = (TextView) findViewById(R.id.et_birthday);
		tvZhiye = (TextView) findViewById(R.id.et_zhiye);
		tvYiZhenduan = (EditText) findViewById(R.id.et_yi_zhenduan);
		etCity = (EditText) findViewById(R.id.etCity);
		etName = (EditText) findViewById(R.id.etName);
		sexRadioGroup = (RadioGroup) findViewById(R.id.rg_sex);
		// The check happens before the listener is set, so the listener does not fire here and
		// selectedSex keeps its field default of 1.
		sexRadioGroup.check(R.id.rb_sex_man);//默认选择男
		sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int id = group.getCheckedRadioButtonId();
				if (id == R.id.rb_sex_man) {
					selectedSex = 1;
				} else {
					selectedSex = 2;
				}

			}
		});
		tvBirthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(ContinueUserInfomationActivity.this);
				final View timepickerview = inflater.inflate(R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(ContinueUserInfomationActivity.this);
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();
				Calendar calendar = Calendar.getInstance();
				// If the check fails or parsing throws, the calendar stays at the current time, so
				// the wheel still opens on a real date.
				if (JudgeDate.isDate(currentTime, "yyyy-MM-dd")) {
					try {
						calendar.setTime(dateFormat.parse(currentTime));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH stays 0-based here, unlike the +1 used in onCreate.
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				wheelMain.initDateTimePicker(year, month, day);
				new AlertDialog.Builder(ContinueUserInfomationActivity.this)
						.setTitle("选择生日")
						.setView(timepickerview)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Saving the pick in currentTime makes the next opening of the
								// dialog start from this date.
								currentTime = wheelMain.getTime();
								tvBirthday.setText(currentTime);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
		tvZhiye.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ActionSheetDialog(ContinueUserInfomationActivity.this).builder().setTitle("选择职业")
						.setCancelable(false).setCanceledOnTouchOutside(false)
						.addSheetItem(zhiYeList[0], ActionSheetDialog.SheetItemColor.Blue, zhiyeListener)
						.addSheetItem(zhiYeList[1], ActionSheetDialog.SheetItemColor.Blue, zhiyeListener)
						.addSheetItem(zhiYeList[2], ActionSheetDialog.SheetItemColor.Blue, zhiyeListener)
						.addSheetItem(zhiYeList[3], ActionSheetDialog.SheetItemColor.Blue, zhiyeListener)
						.addSheetItem(zhiYeList[4], ActionSheetDialog.SheetItemColor.Blue, zhiyeListener)
						.addSheetItem(zhiYeList[5], ActionSheetDialog.SheetItemColor.Blue, zhiyeListener).show();
			}
		});
		btnFinish = (Button) findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int sex = selectedSex;
				String birthday = tvBirthday.getText().toString().trim();
				String city = etCity.getText().toString().trim();
				// The name, job and issue fields are optional, so only birthday and city stop the
				// request when they are blank.
				if (TextUtils.isEmpty(birthday) || TextUtils.isEmpty(city)) {
					UiUtil.showShortToast(getBaseContext().getString(R.string.tip_input_birthday_or_city));
					return;
				}
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// The text is parsed with the Date(String) constructor; if that throws, the
					// exception is caught and the birthday text is sent as typed.
					birthday = sdf.format(new Date(birthday));
				} catch (Exception e) {
					e.printStackTrace();
				}
				HttpUtils http = new HttpUtils();
				// Each text value below is encoded twice with UTF-8 before these GBK params are
				// built, so a literal "%" first becomes "%25" and then "%2525". The server must
				// decode twice to get the text back.
				RequestParams params = new RequestParams("GBK");
				try {
					params.addQueryStringParameter("access_code", "2004");
					// The phone comes from the starting intent's "phone" extra and is sent without
					// encoding.
					params.addQueryStringParameter("phone", getIntent().getStringExtra("phone"));
					params.addQueryStringParameter("realName",
							URLEncoder.encode(URLEncoder.encode(etName.getText().toString().trim(), "utf-8"), "utf-8"));
					params.addQueryStringParameter("sex", String.valueOf(sex));
					params.addQueryStringParameter("birthDay", birthday);
					params.addQueryStringParameter("city_name",
							URLEncoder.encode(URLEncoder.encode(city, "utf-8"), "utf-8"));
					params.addQueryStringParameter("job",
							URLEncoder.encode(URLEncoder.encode(tvZhiye.getText().toString().trim(), "utf-8"), "utf-8"));
					params.addQueryStringParameter("issue", URLEncoder.encode(
							URLEncoder.encode(tvYiZhenduan.getText().toString().trim(), "utf-8"), "utf-8"));
					params.addQueryStringParameter("sign", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				http.send(HttpRequest.HttpMethod.GET,
						URLConstants.URL_UPDATE,
						params,
						new BaseRequestCallBack<String>(ContinueUserInfomationActivity.this) {

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								super.onSuccess(info);
								String result = info.result;
								try {
									JSONObject json = new JSONObject(result);
									// A reply with no "code" field counts as 0, so it takes the
									// error branch and shows the reply's message, or "错误" if that
									// is missing.
									int code = json.optInt("code", 0);
									if (code != 200) {
										Toast.makeText(ContinueUserInfomationActivity.this,
												json.optString("message", "错误"), Toast.LENGTH_SHORT).show();
									} else {
										// Only code 200 opens the login screen, and finishing here
										// removes this screen from the back stack.
										UiUtil.openActivity(ContinueUserInfomationActivity.this, LoginActivity.class);
										ContinueUserInfomationActivity.this.finish();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								super.onFailure(arg0, arg1);
							}

						});

			}
		});
	}

	private ActionSheetDialog.OnSheetItemClickListener zhiyeListener = new ActionSheetDialog.OnSheetItemClickListener() {

		@Override
		public void onClick(int which) {
			// The subtraction assumes the sheet numbers its items from 1, so which = 1 selects
			// zhiYeList[0].
			zhiyeIndex = which - 1;
			tvZhiye.setText(zhiYeList[zhiyeIndex]);
		}
	};



}
