/*
 * Shows the doctor's home layout and adds nothing beyond BaseActivity.
 */
package com.telraria.app.android.doctor.ui;

import android.os.Bundle;

import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;

/**
 * 首页 主界面
 */
public class DoctorIndexActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.doctor_index_layout);
	}

}
