/*
 * Runs the technician's home screen: a TabActivity with three child screens, switched by a
 * RadioGroup. The tab tags "0" to "2" must match the radio buttons' tags and their child order,
 * because onCheckedChanged uses the tag both as the tab tag and as the index into the two icon
 * arrays.
 */
package com.telraria.app.android;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.telraria.app.android.technician.ui.DoctorMoreActivity;
import com.telraria.app.android.technician.ui.DoctorOrderActivity;
import com.telraria.app.android.technician.ui.HomeActivity;

/**
 * 技师主界面：今日任务、订单、更多，标签 "0" 到 "2" 同时是单选按钮的下标
 */
public class TechnicianMainActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	public TabHost mTabHost;
	private RadioGroup mRadioGroup;
	/**
	 * Unselected icons, one per radio button, in child order.
	 */
	private int[] mTabDrawableIds = { R.drawable.tab1_normal,
			R.drawable.tab_6_normal, R.drawable.tab_7_normal };

	/**
	 * Selected icons, indexed the same way as mTabDrawableIds.
	 */
	private int[] mTabDrawablePressIds = { R.drawable.tab1_press,
			R.drawable.tab_6_press, R.drawable.tab_7_press };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_technician_main);
		mTabHost = getTabHost();
		mTabHost.addTab(buildTabSpec("0", new Intent(this, HomeActivity.class)));
		mTabHost.addTab(buildTabSpec("1", new Intent(this, DoctorOrderActivity.class)));
		mTabHost.addTab(buildTabSpec("2", new Intent(this, DoctorMoreActivity.class)));
		mRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
		mRadioGroup.setOnCheckedChangeListener(this);
		// The first button is highlighted by hand because no check-change event fires for the
		// starting tab.
		RadioButton btn = (RadioButton) mRadioGroup.getChildAt(0);
		btn.setTextColor(getResources().getColor(R.color.orange));
		btn.setCompoundDrawablesWithIntrinsicBounds(0,
				mTabDrawablePressIds[0], 0, 0);
		mTabHost.setCurrentTabByTag("0");
	}

	private TabHost.TabSpec buildTabSpec(String tag, Intent content) {
		return mTabHost.newTabSpec(tag)
				.setIndicator("", getResources().getDrawable(R.drawable.ic_launcher))
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		// Example: the button tagged "1" shows the order screen and takes icon index 1.
		int position = Integer.valueOf((String) findViewById(id).getTag());
		mTabHost.setCurrentTabByTag(position + "");
		// Reset all buttons before highlighting one, so a previously selected button loses its
		// orange state.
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
