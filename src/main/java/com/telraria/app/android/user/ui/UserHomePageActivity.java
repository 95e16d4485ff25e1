/*
 * Home screen whose segmented radio group switches the shared `main_content` container between a
 * body view, a disease-name list and, in user mode only, a gym view. LoginActivity.getUserModel()
 * decides the mode. In user mode the header gets a back button and the title "自我康复". Otherwise the
 * third tab is hidden and the header's left button leads to the technician side, or to a dialog
 * that offers a phone call. Each fragment is created on its first visit and afterwards only hidden
 * and shown, so it keeps its state between tab switches.
 */
package com.telraria.app.android.user.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telraria.app.android.LoginActivity;
import com.telraria.app.android.R;
import com.telraria.app.android.TechnicianMainActivity;
import com.telraria.app.android.common.fragment.DiseaseNameFragment;
import com.telraria.app.android.common.fragment.GymFragment;
import com.telraria.app.android.common.fragment.PersonBodyFragment;
import com.telraria.app.android.dialog.CommonDialog;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;
import com.telraria.app.android.views.SegmentedRadioGroup;

public class UserHomePageActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, CommonDialog.CommonDialogListener {

	private SegmentedRadioGroup mRadioGroup;
	private FragmentManager mFragmentManager;
	/**
	 * The three fragment fields stay null until their tab is first chosen; switchFragment() uses
	 * null to mean "not yet added".
	 */
	private PersonBodyFragment mBodyFragment;
	private DiseaseNameFragment mDiseaseNameFragment;
	private GymFragment mGymFragment;
	private View layout_header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_homepage_layout);
		initView();

		// Outside user mode the third segment is removed, and the second is given the right-end
		// background so that it looks like the last segment.
		if(!LoginActivity.getUserModel()){

			findViewById(R.id.button_three).setVisibility(View.GONE);
			findViewById(R.id.button_two).setBackgroundResource(R.drawable.segment_radio_right);

		}

		// Shows the first tab on start without waiting for a radio check event.
		switchFragment(0);
	}

	public void initView(){
		layout_header = findViewById(R.id.layout_header);
		TextView title = (TextView) layout_header
				.findViewById(R.id.tv_title_Text);
		if(LoginActivity.getUserModel()){
			title.setText("自我康复");
			//左上角返回
			HeaderUtil.initLeftButton(UserHomePageActivity.this, -1);
		}else{
			TextView left = (TextView) layout_header
					.findViewById(R.id.tv_header_left);
			left.setVisibility(View.VISIBLE);
			left.setOnClickListener(this);
			title.setText("首页");
		}

		mRadioGroup = (SegmentedRadioGroup) findViewById(R.id.home_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		mFragmentManager = getSupportFragmentManager();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.button_one) {
			switchFragment(0);
		} else if (checkedId == R.id.button_two) {
			switchFragment(1);
		} else if (checkedId == R.id.button_three && LoginActivity.getUserModel()) {
			switchFragment(2);
		}
	}

	/**
	 * Hides every fragment that has already been added, then adds or shows the requested one, all
	 * in one transaction. For example, the first switch to flag 1 after flag 0 hides the body
	 * fragment and adds a new DiseaseNameFragment. A later switch back to flag 0 hides that
	 * fragment and shows the existing body fragment.
	 */
	private void switchFragment(int flag) {
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		if (mBodyFragment != null) {
			fragmentTransaction.hide(mBodyFragment);
		}
		if (mDiseaseNameFragment != null) {
			fragmentTransaction.hide(mDiseaseNameFragment);
		}
		// The gym fragment only exists in user mode, so it is only hidden in that mode.
		if (mGymFragment != null && LoginActivity.getUserModel()) {
			fragmentTransaction.hide(mGymFragment);
		}
		if (flag == 0) {
			if (mBodyFragment == null) {
				mBodyFragment = new PersonBodyFragment();
				fragmentTransaction.add(R.id.main_content, mBodyFragment);
			} else {
				fragmentTransaction.show(mBodyFragment);
			}
		} else if (flag == 1) {
			if (mDiseaseNameFragment == null) {
				mDiseaseNameFragment = new DiseaseNameFragment();
				fragmentTransaction.add(R.id.main_content,
						mDiseaseNameFragment);
			} else {
				fragmentTransaction.show(mDiseaseNameFragment);
			}
		} else if (flag == 2 && LoginActivity.getUserModel()) {
			if (mGymFragment == null) {
				mGymFragment = new GymFragment();
				fragmentTransaction.add(R.id.main_content, mGymFragment);
			} else {
				fragmentTransaction.show(mGymFragment);
				// Showing an already added fragment does not create it again, so the gym data is
				// reloaded here explicitly through its static instance.
				if (GymFragment.instance != null) {
					GymFragment.instance.initData();
				}
			}
		}

		// A single commit applies all the hide, add and show steps together, so two fragments are
		// not left visible at once.
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_header_left:
			// The role is read from the first user_info entry. Role 2 gets a dialog saying that
			// technicians need review and offering a call; any other role opens
			// TechnicianMainActivity.
			if (2 == StringUtil.getLoginEntity(this).user_info.get(0).role) {
				CommonDialog.showDialog(this, "取消", "拨打电话",
						"上门技师需要审核，请拨打客服电话", this);

			} else {
				UiUtil.openActivity(UserHomePageActivity.this,
						TechnicianMainActivity.class);
				// Finishing removes this screen, so pressing back in the technician screen does
				// not return here.
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Cancelling the dialog needs no action here.
	 */
	@Override
	public void onCancel() {

	}

	@Override
	public void onConfirm() {
		// ACTION_CALL starts the call directly instead of opening the dialer; on Android this
		// needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:4001234567"));
        startActivity(intent);
	}
}
