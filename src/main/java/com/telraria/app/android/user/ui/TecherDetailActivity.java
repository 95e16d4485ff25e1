/*
 * Shows one technician's details from a serializable DoctorEntity that launch puts in the intent.
 * onCreate binds the views first, then load copies the entity's fields into them and starts the
 * photo download, so the two calls must stay in that order.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.user.entity.DoctorEntity;
import com.telraria.app.android.util.HeaderUtil;

public class TecherDetailActivity extends BaseActivity {

	public static void launch(Context context, DoctorEntity doctorEntity) {
		Intent intent = new Intent(context, TecherDetailActivity.class);
		intent.putExtra("doctorEntity", doctorEntity);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_techer_detail_layout);
		initUI();
		load();
	}

	private void initUI() {
		((TextView) findViewById(R.id.tv_title_Text)).setText("技师详情");
		HeaderUtil.initLeftButton(TecherDetailActivity.this, -1);
		iv_doctor_picture = (ImageView) findViewById(R.id.iv_doctor_picture);
		tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
		tv_doctor_sex = (TextView) findViewById(R.id.tv_doctor_sex);
		tv_doctor_level = (TextView) findViewById(R.id.tv_doctor_level);
		tv_doctor_fee = (TextView) findViewById(R.id.tv_doctor_fee);
		tv_doctor_skill = (TextView) findViewById(R.id.tv_doctor_skill);
		tv_doctor_hospital = (TextView) findViewById(R.id.tv_doctor_hospital);
		tv_doctor_resume = (TextView) findViewById(R.id.tv_doctor_resume);
	}

	private ImageView iv_doctor_picture;
	private TextView tv_doctor_name;
	private TextView tv_doctor_sex;
	private TextView tv_doctor_level;
	private TextView tv_doctor_fee;
	private TextView tv_doctor_skill;
	private TextView tv_doctor_hospital;
	private TextView tv_doctor_resume;

	private void load() {
		// BitmapUtils loads the picture into the image view from URL_IMAGE followed by the
		// entity's photo value.
		bitmapUtils = new BitmapUtils(this, "com.telraria", 0.6f);
		// The entity must have been put in by launch; without it doctorEntity is null and the
		// first field access throws.
		doctorEntity = (DoctorEntity) getIntent().getSerializableExtra(
				"doctorEntity");
		bitmapUtils.display(iv_doctor_picture,
				URLConstants.URL_IMAGE
						+ doctorEntity.photo);
		tv_doctor_name.setText(doctorEntity.name);
		tv_doctor_sex
				.setText(doctorEntity.sex == 2 ? "女"
						: (doctorEntity.sex == 1 ? "男" : "未知"));
		tv_doctor_level.setText(doctorEntity.level);
		tv_doctor_hospital.setText(doctorEntity.hospital);
		// The fee shows as a range with a per-unit suffix: fee_min 100 and fee 200 give
		// "100-200元/" followed by fuwu_time.
		tv_doctor_fee.setText(doctorEntity.fee_min + "-" + doctorEntity.fee + "元/" + doctorEntity.fuwu_time);
		tv_doctor_skill.setText(doctorEntity.skill);
		tv_doctor_resume.setText(doctorEntity.resume);
	}

	private DoctorEntity doctorEntity;
	private BitmapUtils bitmapUtils;
}
