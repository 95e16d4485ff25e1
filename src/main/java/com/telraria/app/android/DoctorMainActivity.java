/*
 * Runs the doctor's home screen: a TabActivity hosting five child screens, switched by a
 * RadioGroup of buttons instead of the TabHost's own indicators. initTab registers the tabs under
 * tags "0" to "4", and each radio button's tag must hold the same string as its child index.
 * onCheckedChanged maps a checked button to its tab and repaints every button from the two
 * drawable arrays. The current instance is exposed statically so other screens can call
 * noticeHaveNewFangan or changeTab.
 */
package com.telraria.app.android;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.telraria.app.android.config.Constants;
import com.telraria.app.android.doctor.ui.DoctorBingLiActivity;
import com.telraria.app.android.doctor.ui.DoctorRiLiActivity;
import com.telraria.app.android.doctor.ui.DoctorScfaActivity;
import com.telraria.app.android.user.ui.UserHomePageActivity;
import com.telraria.app.android.user.ui.UserMoreActivity;
import com.telraria.app.android.util.UiUtil;

/**
 * 医生主界面：首页、生成方案、病历、日历、更多，标签 "0" 到 "4" 同时是单选按钮的下标
 */
public class DoctorMainActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	public TabHost mTabHost;
	private RadioGroup mRadioGroup;
	/**
	 * Icons for unselected buttons, indexed by radio child position; it must have one entry per
	 * button.
	 */
	private int[] mTabDrawableIds = { R.drawable.tab1_normal,
			R.drawable.tab2_normal, R.drawable.tab_6_normal,
			R.drawable.tab4_normal, R.drawable.tab_7_normal };

	/**
	 * Icons for the selected button, using the same indexing as mTabDrawableIds.
	 */
	private int[] mTabDrawablePressIds = { R.drawable.tab1_press,
			R.drawable.tab2_press, R.drawable.tab_6_press,
			R.drawable.tab4_press, R.drawable.tab_7_press };

	/**
	 * Set in both onCreate and onResume, so it points at the most recently resumed instance.
	 */
	public static DoctorMainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores the display size in the shared Constants.SCREEN_METRIC, which PersonBodyFragment
		// reads to size its body picture.
		Constants.SCREEN_METRIC = UiUtil.getDisplayWH(this);
		// Android requires this call before setContentView; calling it later throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_doctor_main);
		initTab();
		mTabHost.setCurrentTabByTag("0");
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
	}

	/**
	 * 医生把视频加入方案后，生成方案标签变为橙色并显示红点
	 */
	public void noticeHaveNewFangan() {
		// Child 1 is the scheme-generation button; a later onCheckedChanged repaints it with its
		// normal icon and black text, which clears the red dot.
		RadioButton btn = (RadioButton) mRadioGroup.getChildAt(1);
		btn.setTextColor(getResources().getColor(R.color.orange));
		btn.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tab2_normal_red, 0, 0);
	}

	/**
	 * Tabs have to exist before setCurrentTabByTag("0") runs in onCreate; the first button is
	 * highlighted by hand because no check-change event fires at startup.
	 */
	private void initTab() {
		mTabHost = getTabHost();
		mTabHost.addTab(buildTabSpec("0", new Intent(this, UserHomePageActivity.class)));
		mTabHost.addTab(buildTabSpec("1", new Intent(this, DoctorScfaActivity.class)));
		mTabHost.addTab(buildTabSpec("2", new Intent(this, DoctorBingLiActivity.class)));
		mTabHost.addTab(buildTabSpec("3", new Intent(this, DoctorRiLiActivity.class)));
		mTabHost.addTab(buildTabSpec("4", new Intent(this, UserMoreActivity.class)));
		mRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
		mRadioGroup.setOnCheckedChangeListener(this);
		RadioButton btn = (RadioButton) mRadioGroup.getChildAt(0);
		btn.setTextColor(getResources().getColor(R.color.orange));
		btn.setCompoundDrawablesWithIntrinsicBounds(0,
				mTabDrawablePressIds[0], 0, 0);
	}

	/**
	 * performClick checks the button, and that fires onCheckedChanged; clicking a button that is
	 * already checked produces no change event.
	 */
	public void changeTab(int tabId) {
		mRadioGroup.getChildAt(tabId).performClick();
	}

	private TabHost.TabSpec buildTabSpec(String tag, Intent content) {
		// The indicator is an empty label with a placeholder icon, because tab selection goes
		// through the RadioGroup.
		return mTabHost.newTabSpec(tag)
				.setIndicator("", getResources().getDrawable(R.drawable.ic_launcher))
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		// Example: a button tagged "3" gives position 3, which shows tab "3" (the calendar screen)
		// and uses icon index 3.
		int position = Integer.valueOf((String) findViewById(id).getTag());
		mTabHost.setCurrentTabByTag(position + "");
		// Reset every button to black text and its normal icon first, so only the newly checked
		// one ends up highlighted.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton btn = (RadioButton) radioGroup.getChildAt(i);
			btn.setTextColor(getResources().getColor(R.color.black));
			btn.setCompoundDrawablesWithIntrinsicBounds(0,
					mTabDrawableIds[i], 0, 0);
		}
		RadioButton currentBtn = (RadioButton) radioGroup.getChildAt(position);
		currentBtn.setTextColor(getResources().getColor(R.color.orange));
		currentBtn.setCompoundDrawablesWithIntrinsicBounds(0,
				mTabDrawablePressIds[position], 0, 0);
	}
}
