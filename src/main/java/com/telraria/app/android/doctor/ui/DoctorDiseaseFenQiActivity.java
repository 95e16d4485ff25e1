/*
 * Displays a screen with a fixed title whose expandable list is filled entirely by
 * DiseaseFenQiAdapter, which gets only this activity as context.
 */
package com.telraria.app.android.doctor.ui;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.telraria.app.android.R;
import com.telraria.app.android.adapter.DiseaseFenQiAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.util.HeaderUtil;

public class DoctorDiseaseFenQiActivity extends BaseActivity {
	
	private ExpandableListView mList;
	private DiseaseFenQiAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.doctor_home_disease_fenqi_layout);

		// Views are looked up only after setContentView, because findViewById returns null before
		// a layout is set.
		initView();
		
		HeaderUtil.initLeftButton(this, R.drawable.transtrant_back_bg);
		HeaderUtil.initTitleText(this, "颈椎病");
	}

	
	public void initView(){
		mList = (ExpandableListView) findViewById(R.id.groupList);
		mAdapter = new DiseaseFenQiAdapter(this);
		mList.setAdapter(mAdapter);
	}

}
