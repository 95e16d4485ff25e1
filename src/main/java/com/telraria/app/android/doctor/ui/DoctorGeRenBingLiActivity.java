/*
 * Lists the records of one patient and titles the screen with that patient's name. The records
 * arrive as a serializable list under "dangans". The list view and adapter are created only when
 * that extra is present, and the adapter then receives the records through initGerenBingli.
 */
package com.telraria.app.android.doctor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.telraria.app.android.R;
import com.telraria.app.android.adapter.DoctorBingliAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.entity.BingliDangan;
import com.telraria.app.android.util.HeaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生端 医生日历-病例列表
 */
public class DoctorGeRenBingLiActivity extends BaseActivity {
	
	private ListView mListView;
	private DoctorBingliAdapter mAdapter;
	private List<String> mDataList = new ArrayList<String>();
	private ArrayList<BingliDangan.Dangan> dangans;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.doctor_bingli_details_layout);
		findViewById(R.id.title).setVisibility(View.VISIBLE);
		
		HeaderUtil.initLeftButton(this, -1);
		
		dangans = (ArrayList<BingliDangan.Dangan>) getIntent().getSerializableExtra("dangans");
		if(dangans != null){
			// initView must run before initGerenBingli because it creates mAdapter. Without the
			// extra, the screen keeps the layout's list with no adapter.
			initView();
			mAdapter.initGerenBingli(dangans);
			// The title comes from the first record, so a list that is present is expected to hold
			// at least one entry.
			HeaderUtil.initTitleText(this, dangans.get(0).userName);
		}
	}


	private void initView() {
		mListView = (ListView) findViewById(R.id.list);
		// Passes 1 as the adapter's second argument; the calendar screen builds the same adapter
		// with 2.
		mAdapter = new DoctorBingliAdapter(this, 1);
		mListView.setAdapter(mAdapter);
	}

}
