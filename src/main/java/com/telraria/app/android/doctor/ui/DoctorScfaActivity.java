/*
 * Collects a follow-up date and a disease name for a treatment plan, lists the plan's current
 * items, and hands off to DoctorSendFangAnActivity to send it. The sent items are the shared
 * Constants.yiShengChildList, and the adapter is refreshed through refreshData at creation and on
 * each resume. When the send screen returns under request code 10 with its static suc flag set,
 * the shared list and both fields are cleared. A static instance gives other code a way to reach
 * this activity, as resetHeight does.
 */
package com.telraria.app.android.doctor.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telraria.app.android.DoctorMainActivity;
import com.telraria.app.android.R;
import com.telraria.app.android.adapter.YiShengFanganAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.config.Constants;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 创建方案
 */
public class DoctorScfaActivity extends BaseActivity {
	/**
	 * Set in onCreate and not cleared here; resetHeight reads its list view.
	 */
	public static DoctorScfaActivity instance;

	private EditText etJibingmingcheng;
	private TextView etFuzhenshijian;
	private Button btnLuYin;
	private YiShengFanganAdapter mAdapter;
	public ListView mListView;
	TextView tvAdd;
	private TextView tvKffaJia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.doctor_scfa_activity);
		initView();
		// Keeps the keyboard hidden when the screen opens, even though the disease field is
		// editable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	private void initView() {
		etJibingmingcheng = (EditText) findViewById(R.id.et_jibingmingcheng);
		etFuzhenshijian = (TextView) findViewById(R.id.et_fuzhenshijian);
		btnLuYin = (Button) findViewById(R.id.btn_luyin);
		// The record button is hidden, and nothing here gives it a listener.
		btnLuYin.setVisibility(View.GONE);
		tvKffaJia = (TextView) findViewById(R.id.kffa_jia);
		tvAdd = (TextView) findViewById(R.id.add);

		etFuzhenshijian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int year, month, day;
				// Today's year, 0-based month and day seed both the picker and its lower bound.
				Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
				// 获取系统的日期
				Date mydate = new Date(); // 获取当前日期Date对象
				mycalendar.setTime(mydate);// 为Calendar对象加载date数据
				year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
				month = mycalendar.get(Calendar.MONTH);// 获取Calendar对象中的月
				day = mycalendar.get(Calendar.DATE);// 获取这个月的第几天

				DatePickerDialog dpd = new DatePickerDialog(
						DoctorScfaActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							// The picker reports a 0-based month, so one is added. Month and day
							// are written without zero padding.
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// 鉴于month是从0开始算起，所以加1

								etFuzhenshijian.setText(year + "-"
										+ (monthOfYear + 1) + "-" + dayOfMonth);
							}

						}, year, month, day);

				String m;
				if (("" + month).length() == 1) {
					m = "0" + (month + 1);
				} else {
					m = "" + (month + 1);
				}

				String d;
				// The day gets a leading zero below 10; for example, 5 becomes "05".
				if (("" + day).length() == 1) {
					d = "0" + day;
				} else {
					d = "" + day;
				}
				// Today's date is parsed back to millis and set as the picker's minimum, so a
				// follow-up date before today cannot be chosen.
				long min_date = StringUtil.getTime(year + "-" + m + "-" + d,
						"yyyy-MM-dd");

				// Below this SDK level the picker gets no lower bound.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
					// 设置日期的最小值
					dpd.getDatePicker().setMinDate(min_date);
				}

				dpd.show();
			}
		});

		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new YiShengFanganAdapter(DoctorScfaActivity.this);
		mListView.setAdapter(mAdapter);
		// Fills the list once at creation; onResume repeats this on later returns.
		mAdapter.refreshData();

		// 点击+跳到身体部位选择
		tvKffaJia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UiUtil.showLongToast("跳到身体部位选择");
				// Adding items goes through tab 0 of DoctorMainActivity, which is reached through
				// its static instance.
				DoctorMainActivity.instance.changeTab(0);

			}
		});

		// 确定-发送方案
		tvAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String diseaseName = etJibingmingcheng.getText().toString()
						.trim();
				String shijian = etFuzhenshijian.getText().toString();

				// Both the follow-up date and the disease name must be filled in; nothing else is
				// checked here.
				if (TextUtils.isEmpty(shijian)
						|| TextUtils.isEmpty(diseaseName)) {
					UiUtil.showLongToast("复诊时间和疾病名称必须！");
					return;
				}

				Bundle b = new Bundle();
				b.putString("diseaseName", diseaseName);
				b.putString("rtime", shijian);

				Intent intent = new Intent(DoctorScfaActivity.this,
						DoctorSendFangAnActivity.class);
				intent.putExtras(b);
				// Request code 10 is the one matched in onActivityResult.
				DoctorScfaActivity.this.startActivityForResult(intent, 10);

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The outcome is read from DoctorSendFangAnActivity.suc, not from resultCode, so backing
		// out of the send screen leaves the form as it was.
		if (requestCode == 10) {
			if (DoctorSendFangAnActivity.suc) {
				// Clearing the shared list empties the plan that was just sent, and the adapter is
				// told so the list redraws.
				Constants.yiShengChildList.clear();
				mAdapter.notifyDataSetChanged();
				etFuzhenshijian.setText("");
				etJibingmingcheng.setText("");
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdapter != null) {
			// Reloads the items whenever the screen comes back to the front.
			mAdapter.refreshData();
		}
	}

	/**
	 * Sizes the list view to the total height of its rows, going through the static instance
	 * rather than this.
	 */
	public void resetHeight() {
		UiUtil.setListViewHeightBasedOnChildren(instance.mListView);
	}

}
