/*
 * Sends a treatment plan to a patient's phone. The disease name and follow-up date come from the
 * starting intent. A send tap checks them and the phone number, then parses the date to millis. It
 * builds a YiShengShengChengFangan from these values and the shared Constants.yiShengChildList,
 * and posts it as JSON through DoctorApi.docPr. A 200 reply sets suc, refreshes
 * DoctorBingLiActivity if it is open, and closes the screen; any other code keeps the screen open
 * with suc false.
 */
package com.telraria.app.android.doctor.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.config.Constants;
import com.telraria.app.android.doctor.api.DoctorApi;
import com.telraria.app.android.entity.BaseEntity;
import com.telraria.app.android.entity.YiShengShengChengFangan;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 发送方案界面
 */
public class DoctorSendFangAnActivity extends BaseActivity {

	private TextView btnSend;
	private EditText etUserPhone;
	
	private String diseaseName;//疾病名称
	/**
	 * Follow-up date from the "rtime" extra; it is parsed with the yyyy-MM-dd pattern when
	 * sending.
	 */
	public String fuzhenShijian;

	/**
	 * Read by DoctorScfaActivity after this screen returns. Cleared when the screen opens and set
	 * when the server replies, so backing out leaves it false.
	 */
	public static boolean suc = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_sendfangan_layout);
		suc = false;
		HeaderUtil.initLeftButton(this, -1);
		HeaderUtil.initTitleText(this, "发送方案");
		diseaseName = getIntent().getStringExtra("diseaseName");
		fuzhenShijian = getIntent().getStringExtra("rtime");
		// Missing extras only raise a toast here; the screen stays open, and the send tap checks
		// them again.
		if (TextUtils.isEmpty(diseaseName) || TextUtils.isEmpty(fuzhenShijian)) {
			UiUtil.showLongToast("参数错误");
		}

		btnSend = (TextView) findViewById(R.id.send);
		etUserPhone = (EditText) findViewById(R.id.et_user_phone);

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(diseaseName)
						|| TextUtils.isEmpty(fuzhenShijian)) {
					UiUtil.showLongToast("参数错误");
					return;
				}
				if (TextUtils.isEmpty(etUserPhone.getText().toString().trim())) {
					UiUtil.showLongToast("手机号码必填");
					return;
				}

				// Writes the trimmed number back into the field so it shows exactly what is sent.
				etUserPhone.setText(etUserPhone.getText().toString().trim());

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				long time = 0;
				int luyin_id = 0;
				try {
					// SimpleDateFormat reads numeric fields by value, so an unpadded month or day
					// such as 3 still parses. Text that cannot be parsed stops the send with a
					// toast.
					time = sdf.parse(fuzhenShijian).getTime();
					luyin_id = 9;
					if (luyin_id == -1) {
						return;
					}
				} catch (ParseException e1) {
					e1.printStackTrace();
					UiUtil.showLongToast("日期转换失败");
					return;
				}

				YiShengShengChengFangan mYiShengShengChengFangan = new YiShengShengChengFangan();
				// The plan's items are the shared list object itself, which DoctorScfaActivity
				// clears after a successful send.
				mYiShengShengChengFangan.videos = Constants.yiShengChildList;
				for (int i = 0; i < mYiShengShengChengFangan.videos.size(); i++) {
				}
				mYiShengShengChengFangan.issueName = diseaseName;
				// The follow-up time and voice id go out as decimal strings, while ctime stays a
				// number.
				mYiShengShengChengFangan.rTime = time + "";
				mYiShengShengChengFangan.voiceid = luyin_id + "";
				// The doctor's phone is taken from the first user_info entry of the stored login.
				mYiShengShengChengFangan.docPhone = StringUtil
						.getLoginEntity(DoctorSendFangAnActivity.this).user_info
						.get(0).phone;
				mYiShengShengChengFangan.userPhone = etUserPhone.getText()
						.toString().trim();
				mYiShengShengChengFangan.ctime = System.currentTimeMillis();
				DoctorApi.docPr(new Gson().toJson(mYiShengShengChengFangan),
						new MyHttpResponseHandler(true, true,
								DoctorSendFangAnActivity.this) {

							@Override
							public void processSucData(String responseString) {

								BaseEntity mBaseEntity = new Gson().fromJson(
										responseString, BaseEntity.class);
								if (mBaseEntity.code == 200) {
									UiUtil.showLongToast("发送成功");
									if (DoctorBingLiActivity.instance != null) {
										DoctorBingLiActivity.instance
												.initData();
									}
									// suc is set before finish so that DoctorScfaActivity sees it
									// in onActivityResult.
									suc = true;
									DoctorSendFangAnActivity.this.finish();
								} else {
									suc = false;
									UiUtil.showLongToast("发送失败");
								}

							}

						});

			}
		});
	}
}
