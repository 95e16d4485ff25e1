/*
 * Collects the first step of an appointment (a province, city and county address, a detailed
 * address line, a department, a disease and a day-plus-hour slot) and hands it to the second step.
 * Address, department and disease options come from three signed GET requests. Their callbacks
 * fill the list and map fields and then open a PickerDialog. This activity listens to every dialog
 * and tells them apart by comparing the dialog reference with the field holding it. Chosen ids and
 * labels stay in fields until the next button checks them, builds an OrderInfoItem and saves the
 * address to SharedPreferences, which initData reads back on a later launch.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.dialog.CommonDialog;
import com.telraria.app.android.dialog.CommonDialog.CommonDialogListener;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.user.entity.AddressEntity;
import com.telraria.app.android.user.entity.CityEntity;
import com.telraria.app.android.user.entity.CountyEntity;
import com.telraria.app.android.user.entity.DepartmentDataEntity;
import com.telraria.app.android.user.entity.DiseaseDataEntity;
import com.telraria.app.android.user.entity.OrderInfoItem;
import com.telraria.app.android.user.entity.ProvinceEntity;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.Md5Util;
import com.telraria.app.android.views.PickerDialog;
import com.telraria.app.android.views.PickerDialog.IPickerItem;
import com.telraria.app.android.views.PickerDialog.PickerDialogListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the option rows, the listener for every PickerDialog it opens,
 * and the listener for the call dialog shown for the "其他" department.
 */
public class UserAppointmentStep1Activity extends BaseActivity implements
		View.OnClickListener, PickerDialogListener, CommonDialogListener {

	/**
	 * Province items in server order; only the city response fills it, and showAddressPicker uses
	 * its first entry for the initial columns.
	 */
	private ArrayList<IPickerItem> provinceList = new ArrayList<IPickerItem>();

	private ArrayList<IPickerItem> departmentList = new ArrayList<IPickerItem>();

	private ArrayList<IPickerItem> diseaseList = new ArrayList<IPickerItem>();

	/**
	 * Maps a province_id to that province's cities; each province from the response gets an entry,
	 * possibly an empty list.
	 */
	private HashMap<Integer, ArrayList<IPickerItem>> cityMap = new HashMap<Integer, ArrayList<IPickerItem>>();

	/**
	 * Maps a city_id to that city's counties, built the same way from the same response.
	 */
	private HashMap<Integer, ArrayList<IPickerItem>> countyMap = new HashMap<Integer, ArrayList<IPickerItem>>();

	/**
	 * 默认-1，选择之后再赋值，未选择时无法进入下一步
	 */
	private int province_id = -1, city_id = -1, county_id = -1,
			department_id = -1, disease_id = -1, date_id = -1, time_id = -1;
	/**
	 * Labels paired with the ids above; they are copied into the OrderInfoItem and joined with "-"
	 * when the address is saved.
	 */
	private String provinceStr, cityStr, countyStr, departmentStr, diseaseStr;

	private TextView addressTxt;
	private EditText editText;
	private Button btn_next;

	/**
	 * Each field is replaced whenever its picker is shown again, so the callbacks match against
	 * the most recent instance.
	 */
	PickerDialog addressPickerDialog, departmentPickerDialog,
			diseasePickerDialog, datePickerDialog;
	/**
	 * Today's hours run from two hours after the current hour (never earlier than 9) up to 20; the
	 * list is built on the first date-picker open and then reused.
	 */
	ArrayList<IPickerItem> timeListToday;
	/**
	 * Hours 9 to 20 for any day after today.
	 */
	ArrayList<IPickerItem> timeListAfter;

	/**
	 * Starts the screen with no extras; it restores earlier input from SharedPreferences instead.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, UserAppointmentStep1Activity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_step1);
		initViews();
		// Must run after initViews, because it writes into addressTxt and editText.
		initData();
	}

	private void initData() {
		SharedPreferences sp = getSharedPreferences("uesr_address_group",
				MODE_PRIVATE);
		String uesr_address_str = sp.getString("uesr_address_str", "");
		String uesr_address_id = sp.getString("uesr_address_id", "");
		// A county left unchosen is saved as the text "null", because a null countyStr is
		// concatenated, for example "P-C-null". Such a value restores nothing, and the user must
		// pick the address again.
		if (TextUtils.isEmpty(uesr_address_str)
				|| TextUtils.isEmpty(uesr_address_id)
				|| uesr_address_str.contains("null")) {
			return;
		}
		addressTxt.setText(uesr_address_str);
		// Both keys are expected to hold three parts, in the province, city, county order that the
		// next button writes.
		String[] str = uesr_address_str.split("\\-");
		provinceStr = str[0];
		cityStr = str[1];
		countyStr = str[2];
		String[] ids = uesr_address_id.split("\\|");
		province_id = Integer.parseInt(ids[0]);
		city_id = Integer.parseInt(ids[1]);
		county_id = Integer.parseInt(ids[2]);
		String user_address_detail = sp
				.getString("user_address_detail", null);
		if (user_address_detail != null) {
			editText.setText(user_address_detail);
		}
	}

	private void initViews() {
		TextView textView = (TextView) findViewById(R.id.tv_title_Text);
		textView.setText("预约");
		textView.setOnClickListener(this);

		HeaderUtil.initLeftButton(this, -1);

		addressTxt = (TextView) findViewById(R.id.tv_check_city);
		editText = (EditText) findViewById(R.id.et_detailed_address);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in this order, so only the first missing item is reported; the
				// county id itself is not checked here.
				if (province_id <= 0) {
					Toast.makeText(UserAppointmentStep1Activity.this, "请选择省市",
							Toast.LENGTH_LONG).show();
				} else if (department_id <= 0) {
					Toast.makeText(UserAppointmentStep1Activity.this, "请选择科室",
							Toast.LENGTH_LONG).show();
				} else if (disease_id <= 0) {
					Toast.makeText(UserAppointmentStep1Activity.this, "请选择疾病",
							Toast.LENGTH_LONG).show();
				} else if (editText.getText().toString().trim().length() == 0) {
					Toast.makeText(UserAppointmentStep1Activity.this, "请填写详细地址",
							Toast.LENGTH_LONG).show();
				} else if (date_id < 0 || time_id < 0) {
					Toast.makeText(UserAppointmentStep1Activity.this, "请选择预约时间",
							Toast.LENGTH_LONG).show();
				} else {
					// The date id is a day offset and the time id an hour. For example, date 2 and
					// time 14 give two days from now at 14:00. The seconds left over from the
					// current time are dropped by the "yyyy-MM-dd HH:mm" format.
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DAY_OF_MONTH, date_id);
					calendar.set(Calendar.HOUR_OF_DAY, time_id);
					calendar.set(Calendar.MINUTE, 0);
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String timeStr = df.format(calendar.getTime());

					OrderInfoItem infoItem = new OrderInfoItem();
					infoItem.province_id = province_id;
					infoItem.provinceStr = provinceStr;
					infoItem.city_id = city_id;
					infoItem.cityStr = cityStr;
					infoItem.county_id = county_id;
					infoItem.countyStr = countyStr;
					infoItem.department_id = department_id;
					infoItem.departmentStr = departmentStr;
					infoItem.disease_id = disease_id;
					infoItem.diseaseStr = diseaseStr;
					infoItem.dateStr = timeStr;
					infoItem.detailedAddress = editText.getText().toString();

					// Same file and keys that initData reads, so the next visit starts with this
					// address.
					SharedPreferences sp = getSharedPreferences(
							"uesr_address_group", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("uesr_address_str", provinceStr + "-"
							+ cityStr + "-" + countyStr);
					editor.putString("uesr_address_id", province_id + "|"
							+ city_id + "|" + county_id);
					editor.putString("user_address_detail",
							infoItem.detailedAddress);
					// commit writes synchronously, so the values are stored before step two
					// starts.
					editor.commit();

					UserAppointmentStep2Activity.launch(
							UserAppointmentStep1Activity.this, infoItem);
				}
			}
		});

		View rl_check_city = findViewById(R.id.rl_check_city);
		rl_check_city.setOnClickListener(this);
		View rl_check_department = findViewById(R.id.rl_check_department);
		rl_check_department.setOnClickListener(this);
		View rl_check_disease = findViewById(R.id.rl_check_disease);
		rl_check_disease.setOnClickListener(this);
		View rl_check_date = findViewById(R.id.rl_check_date);
		rl_check_date.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// City and department data are fetched only while their dialog is null, then shown again
		// from the cached lists. Disease data depends on the department, so it is fetched on every
		// tap.
		switch (v.getId()) {
		case R.id.rl_check_city:
			if (addressPickerDialog == null) {
				requestCityData();
			} else {
				showAddressPicker();
			}
			break;

		case R.id.rl_check_department:
			if (departmentPickerDialog == null) {
				requestDepartmentData();
			} else {
				showDepartmentPicker();
			}
			break;

		case R.id.rl_check_disease:
			if (department_id > 0 && !"其他".equals(departmentStr)) {
				requestDiseaseData();
			} else {
				Toast.makeText(UserAppointmentStep1Activity.this, "请先选择科室",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.rl_check_date:
			showDatePicker();
			break;

		default:
			break;
		}
	}

	@Override
	public void onConfirm(PickerDialog dialog, IPickerItem value1,
			IPickerItem value2, IPickerItem value3) {
		// Dialogs are told apart by reference, using the fields that the show methods assign.
		if (dialog == addressPickerDialog) {
			String v1 = "", v2 = "", v3 = "";
			if (value1 != null) {
				v1 = value1.getDisplayValue();
				province_id = value1.getId();
				provinceStr = v1;
			}
			if (value2 != null) {
				v2 = value2.getDisplayValue();
				city_id = value2.getId();
				cityStr = v2;
			}
			// 所选城市没有区县时，第三列仍是上一个城市的区县，不可采用
			if (value3 != null && ((CountyEntity) value3).city_id == city_id) {
				v3 = value3.getDisplayValue();
				county_id = value3.getId();
				countyStr = v3;
			} else {
				county_id = -1;
				countyStr = null;
			}
			// Only non-empty parts are joined, so an address without a county shows as
			// "province-city".
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(v1);
			if (!TextUtils.isEmpty(v2)) {
				stringBuffer.append("-");
				stringBuffer.append(v2);
			}
			if (!TextUtils.isEmpty(v3)) {
				stringBuffer.append("-");
				stringBuffer.append(v3);
			}
			addressTxt.setText(stringBuffer.toString());
		} else if (dialog == departmentPickerDialog) {
			String v1 = "";
			if (value1 != null) {
				v1 = value1.getDisplayValue();
				// Picking a different department clears the chosen disease and its label, so a
				// disease from another department cannot be submitted.
				if (department_id != value1.getId()) {
					disease_id = -1;
					TextView textView = (TextView) findViewById(R.id.tv_check_disease);
					textView.setText("选择疾病");
				}
				department_id = value1.getId();
				departmentStr = v1;
			}
			TextView textView = (TextView) findViewById(R.id.tv_check_department);
			textView.setText(v1);
			// For this department the disease row refuses to open (see onClick), and the user is
			// offered a phone call instead.
			if ("其他".equals(v1)) {
				CommonDialog.showDialog(this, "取消", "拨打电话",
						"请拨打客服电话，客服为您安排合适的康复技师\n客服电话 4000000000",
						UserAppointmentStep1Activity.this);
			}
		} else if (dialog == diseasePickerDialog) {
			String v1 = "";
			if (value1 != null) {
				v1 = value1.getDisplayValue();
				disease_id = value1.getId();
				diseaseStr = v1;
			}
			TextView textView = (TextView) findViewById(R.id.tv_check_disease);
			textView.setText(v1);
		} else if (dialog == datePickerDialog) {
			String v1 = "", v2 = "";
			// Both columns must be set; otherwise the ids keep their earlier values and the label
			// becomes a single space.
			if (value1 != null && value2 != null) {
				v1 = value1.getDisplayValue();
				v2 = value2.getDisplayValue();
				date_id = value1.getId();
				time_id = value2.getId();
			}
			TextView textView = (TextView) findViewById(R.id.tv_check_date);
			textView.setText(v1 + " " + v2);
		}
	}

	@Override
	public void onCancel() {
	}

	/**
	 * Confirming the call dialog starts ACTION_CALL, which Android only allows with the CALL_PHONE
	 * permission.
	 */
	@Override
	public void onConfirm() {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ "4000000000"));
		startActivity(intent);
	}

	@Override
	public void onPicker1ValueChanged(PickerDialog dialog,
			IPickerItem newVal) {
		if (dialog == addressPickerDialog) {
			// Moving column one replaces column two with the new province's cities. Column three
			// is refreshed only when the first city has counties, otherwise it keeps the old ones,
			// which is why onConfirm compares city ids.
			ArrayList<IPickerItem> list2 = cityMap.get(newVal.getId());
			addressPickerDialog.setValues2(list2);

			if (list2.size() > 0) {
				ArrayList<IPickerItem> list3 = countyMap.get(list2.get(0).getId());
				if (list3 != null && list3.size() > 0) {
					addressPickerDialog.setValues3(list3);
				}
			}
		} else if (dialog == datePickerDialog) {
			// 今天已无可选时间时，不切换时间列表
			if (timeListToday.size() != 0) {
				// Id 0 is the "today" item, which is listed only before 19:00.
				if (newVal.getId() == 0) {
					datePickerDialog.setValues2(timeListToday);
				} else {
					datePickerDialog.setValues2(timeListAfter);
				}
			}
		}
	}

	@Override
	public void onPicker2ValueChanged(PickerDialog dialog,
			IPickerItem newVal) {
		if (dialog == addressPickerDialog) {
			// Same rule as above: an empty or missing county list leaves column three unchanged.
			ArrayList<IPickerItem> list3 = countyMap.get(newVal.getId());
			if (list3 != null && list3.size() > 0) {
				addressPickerDialog.setValues3(list3);
			}
		}
	}

	@Override
	public void onPicker3ValueChanged(PickerDialog dialog,
			IPickerItem newVal) {

	}

	/**
	 * The signature is the MD5 of the access code followed by a fixed suffix; the server selects
	 * the data set by access code.
	 */
	private void requestCityData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("GBK");
		String access_code = "2002";
		params.addQueryStringParameter("access_code", access_code);
		params.addQueryStringParameter("sign",
				Md5Util.md5(access_code + "SIGN_SALT_PLACEHOLDER"));

		// This string is built only for the debug log; the request itself passes params directly.
		StringBuffer sb = new StringBuffer(URLConstants.URL_GET_CITY);
		sb.append("?");
		for (NameValuePair pair : params.getQueryStringParams()) {
			sb.append(pair.getName()).append("=").append(pair.getValue())
					.append("&");
		}
		Log.d("appointment", sb.toString());

		httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_CITY, params,
				new BaseRequestCallBack<String>(this) {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);

						String result = responseInfo.result;
						try {
							JSONObject object = new JSONObject(result);
							AddressEntity entity = BaseEntity
									.createEntityFromJson(object,
											AddressEntity.class);
							// The nested loops pair each province with its cities by province_id,
							// then each city with its counties by city_id, costing provinces times
							// cities plus cities times counties comparisons.
							for (ProvinceEntity pe : entity.province_info) {
								provinceList.add(pe);
								ArrayList<IPickerItem> cityEntities = new ArrayList<IPickerItem>();
								for (CityEntity ce : entity.city_info) {
									if (pe.province_id == ce.province_id) {
										cityEntities.add(ce);
									}
								}
								cityMap.put(pe.province_id, cityEntities);
							}
							for (CityEntity ce : entity.city_info) {
								ArrayList<IPickerItem> countyEntities = new ArrayList<IPickerItem>();
								for (CountyEntity countyEntity : entity.county_info) {
									if (ce.city_id == countyEntity.city_id) {
										countyEntities.add(countyEntity);
									}
								}
								countyMap.put(ce.city_id, countyEntities);
							}

							// Logs only the city ids that got a county list.
							Iterator iter = countyMap.entrySet().iterator();
							while (iter.hasNext()) {
								Map.Entry entry = (Map.Entry<Integer, ArrayList<IPickerItem>>) iter
										.next();
								Log.d("appointmentmap", entry.getKey() + ":");
							}

							// Shown only after both maps are filled. If the JSON fails to parse,
							// addressPickerDialog stays null, so the next tap requests the data
							// again.
							showAddressPicker();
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

	private void requestDepartmentData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("GBK");
		String access_code = "2003";
		params.addQueryStringParameter("access_code", access_code);
		params.addQueryStringParameter("sign",
				Md5Util.md5(access_code + "SIGN_SALT_PLACEHOLDER"));

		httpUtils.send(HttpRequest.HttpMethod.GET,
				URLConstants.URL_GET_DEPARTMENT, params,
				new BaseRequestCallBack<String>(this) {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						String result = responseInfo.result;
						try {
							JSONObject object = new JSONObject(result);
							DepartmentDataEntity entity = BaseEntity
									.createEntityFromJson(object,
											DepartmentDataEntity.class);
							// Appended without clearing; this runs only while
							// departmentPickerDialog is still null.
							departmentList.addAll(entity.dept_info);
							showDepartmentPicker();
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

	private void requestDiseaseData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("GBK");
		String access_code = "2004";
		params.addQueryStringParameter("access_code", access_code);
		// The department id is sent as a parameter and also placed between the access code and the
		// suffix in the signature.
		params.addQueryStringParameter("dept_id", department_id + "");
		params.addQueryStringParameter("sign",
				Md5Util.md5(access_code + department_id + "SIGN_SALT_PLACEHOLDER"));

		httpUtils.send(HttpRequest.HttpMethod.GET,
				URLConstants.URL_GET_DISEASE, params,
				new BaseRequestCallBack<String>(this) {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						String result = responseInfo.result;
						try {
							JSONObject object = new JSONObject(result);
							DiseaseDataEntity entity = BaseEntity
									.createEntityFromJson(object,
											DiseaseDataEntity.class);
							// Cleared first, because the list belongs to the department currently
							// chosen.
							diseaseList.clear();
							diseaseList.addAll(entity.disease_info);
							showDiseasePicker();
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

	private void showAddressPicker() {
		// With no provinces nothing is shown and addressPickerDialog stays null.
		if (provinceList.size() == 0) {
			return;
		}
		// The opening columns are the first province's cities and the first city's counties; list3
		// stays null when that province has no cities.
		ProvinceEntity provinceEntity = (ProvinceEntity) provinceList.get(0);
		ArrayList<IPickerItem> list2 = cityMap
				.get(provinceEntity.province_id);
		ArrayList<IPickerItem> list3 = null;
		if (list2.size() > 0) {
			CityEntity cityEntity = (CityEntity) list2.get(0);
			list3 = countyMap.get(cityEntity.city_id);
		}

		addressPickerDialog = PickerDialog.showDialog(this,
				UserAppointmentStep1Activity.this, provinceList, list2, list3);
	}

	private void showDepartmentPicker() {
		departmentPickerDialog = PickerDialog.showDialog(this,
				UserAppointmentStep1Activity.this, departmentList, null, null);
	}

	private void showDiseasePicker() {
		diseasePickerDialog = PickerDialog.showDialog(this,
				UserAppointmentStep1Activity.this, diseaseList, null, null);
	}

	/**
	 * The date column is rebuilt on every call, so its first day follows the current hour.
	 */
	private void showDatePicker() {
		ArrayList<IPickerItem> list = new ArrayList<PickerDialog.IPickerItem>();

		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// 19点起今天已无可选时间（从当前小时+2开始，到20点为止）
		if (hour < 19) {
			DateItem todayItem = new DateItem("今天", 0);
			DateItem tomorrowItem = new DateItem("明天", 1);
			DateItem afterTomorrowItem = new DateItem("后天", 2);
			DateItem afterAfterTomorrowItem = new DateItem("大后天", 3);
			list.add(todayItem);
			list.add(tomorrowItem);
			list.add(afterTomorrowItem);
			list.add(afterAfterTomorrowItem);
		} else {
			DateItem tomorrowItem = new DateItem("明天", 1);
			DateItem afterTomorrowItem = new DateItem("后天", 2);
			DateItem afterAfterTomorrowItem = new DateItem("大后天", 3);
			list.add(tomorrowItem);
			list.add(afterTomorrowItem);
			list.add(afterAfterTomorrowItem);
		}

		if (timeListToday == null) {
			timeListToday = new ArrayList<PickerDialog.IPickerItem>();
			// Examples: at 15:xx today offers 17:00 to 20:00; at 3:xx the hour is raised to 7,
			// giving 9:00 to 20:00; from 19:00 on the list is empty.
			hour = hour < 7 ? 7 : hour;
			for (int i = (hour + 2); i < 21; i++) {
				DateItem item = new DateItem(i + ":00", i);
				timeListToday.add(item);
			}
		}

		if (timeListAfter == null) {
			timeListAfter = new ArrayList<PickerDialog.IPickerItem>();
			for (int i = 9; i < 21; i++) {
				DateItem item = new DateItem(i + ":00", i);
				timeListAfter.add(item);
			}
		}

		// When today has no hours, the date column starts at tomorrow, so the second column starts
		// with the later-day hours and onPicker1ValueChanged never swaps lists.
		datePickerDialog = PickerDialog.showDialog(this,
				UserAppointmentStep1Activity.this, list,
				timeListToday.size() == 0 ? timeListAfter : timeListToday, null);
	}

	/**
	 * Picker entry whose id holds a day offset (0 to 3) in the date column or an hour (9 to 20) in
	 * the time column.
	 */
	class DateItem implements IPickerItem {

		String displayValue;
		int id;

		public DateItem(String displayValue, int id) {
			this.displayValue = displayValue;
			this.id = id;
		}

		@Override
		public String getDisplayValue() {
			return displayValue;
		}

		@Override
		public int getId() {
			return id;
		}

	}
}
