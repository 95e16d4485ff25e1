/*
 * Shows the logged-in technician's profile from the login response cached in shared preferences,
 * not from a new request; only the photo is fetched over the network. onCreate binds the views
 * first, then parses the cached JSON into a TecherInfo and fills them. refreshUI depends on
 * initViews having run and on techerInfo being set.
 */
package com.telraria.app.android.technician.ui;

import com.telraria.app.android.config.URLConstants;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.technician.entity.TecherInfo;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TechInfoActivity extends Activity {

	public static void launch(Context context) {
		Intent intent = new Intent(context, TechInfoActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tech_info);
		initViews();
		requestDoctorInfo();
	}

	private ImageView iv_doctor_picture;
	private TextView tv_doctor_name;
	private TextView tv_doctor_sex;
	private TextView tv_doctor_level;
	private TextView tv_doctor_birth;
	private TextView tv_doctor_company;
	private TextView tv_doctor_phone;
	private TextView tv_doctor_resume;
	private TextView tv_doctor_education;
	private TecherInfo techerInfo;

	private void initViews() {

		((TextView) (findViewById(R.id.tv_title_Text))).setText("我的信息");
		HeaderUtil.initLeftButton(this, -1);

		iv_doctor_picture = (ImageView) findViewById(R.id.iv_doctor_picture);
		tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
		tv_doctor_sex = (TextView) findViewById(R.id.tv_doctor_sex);
		tv_doctor_level = (TextView) findViewById(R.id.tv_doctor_level);
		tv_doctor_birth = (TextView) findViewById(R.id.tv_doctor_birth);
		tv_doctor_company = (TextView) findViewById(R.id.tv_doctor_company);
		tv_doctor_phone = (TextView) findViewById(R.id.tv_doctor_phone);
		tv_doctor_resume = (TextView) findViewById(R.id.tv_doctor_resume);
		tv_doctor_education = (TextView) findViewById(R.id.tv_doctor_education);

	}

	private void requestDoctorInfo() {
		// Reads "user_data" from the "login_file" preferences. A missing value returns "", which
		// fails to parse as JSON; the exception is caught and logged, and the views keep their
		// layout defaults.
		String responseString = SharedPreferenceUtil.getInstance().getString(this, "login_file", "user_data", "");
		try {
			JSONObject technician_info = new JSONObject(responseString).optJSONObject("user");
			// Without a "user" object, techerInfo stays null and refreshUI is not called.
			if (technician_info != null) {
				techerInfo = BaseEntity.createEntityFromJson(technician_info, TecherInfo.class);
				refreshUI();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void refreshUI() {
		// The photo is loaded into the ImageView from URL_IMAGE followed by the stored photo path,
		// using the "com.telraria" and 0.6f settings passed to this BitmapUtils.
		BitmapUtils bitmapUtils = new BitmapUtils(this, "com.telraria", 0.6f);
		bitmapUtils.display(iv_doctor_picture, URLConstants.URL_IMAGE + techerInfo.photo);
		tv_doctor_name.setText(techerInfo.realName);
		// sex 1 shows the male label; any other value, including 0, shows the female label.
		tv_doctor_sex.setText(1 == techerInfo.sex ? "男" : "女");
		tv_doctor_level.setText(techerInfo.level);
		tv_doctor_birth.setText(techerInfo.birthDay);
		tv_doctor_company.setText(techerInfo.hospital);
		tv_doctor_phone.setText(techerInfo.phone);
		tv_doctor_resume.setText(techerInfo.resume);
		tv_doctor_education.setText(techerInfo.resume);

	}
}
