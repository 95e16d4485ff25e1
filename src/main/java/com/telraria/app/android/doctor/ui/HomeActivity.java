/*
 * Start screen with two paths. One opens the doctor main screen. The other opens the technician
 * main screen, unless the logged-in user's role is 2; then a dialog asks the user to phone
 * customer service for review. The activity is its own click and dialog listener, and confirming
 * the dialog starts a phone call.
 */
package com.telraria.app.android.doctor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telraria.app.android.DoctorMainActivity;
import com.telraria.app.android.R;
import com.telraria.app.android.TechnicianMainActivity;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.dialog.CommonDialog;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;

public class HomeActivity extends BaseActivity implements View.OnClickListener, CommonDialog.CommonDialogListener {

	TextView tv_send_video;
	TextView tv_go_home;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_tech_home_layout);
		
		tv_send_video = (TextView) findViewById(R.id.tv_send_video);
		tv_go_home = (TextView) findViewById(R.id.tv_go_home);
		tv_send_video.setOnClickListener(this);
		tv_go_home.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_video:
			UiUtil.openActivity(this, DoctorMainActivity.class);
			finish();
			break;
		case R.id.tv_go_home:
			// Reads the first entry of the saved login's user_info, so that list must not be
			// empty.
			if(2==StringUtil.getLoginEntity(this).user_info.get(0).role){
				CommonDialog.showDialog(this, "取消", "拨打电话", "上门技师需要审核，请拨打客服电话", this);
			}else{
				UiUtil.openActivity(this, TechnicianMainActivity.class);
				finish();
			}
			break;
		default:
			break;
		}

	}
	@Override
	public void onConfirm() {
		// ACTION_CALL dials at once instead of opening the dialer.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
		startActivity(intent);
	}
	@Override
	public void onCancel() {
	}
}
