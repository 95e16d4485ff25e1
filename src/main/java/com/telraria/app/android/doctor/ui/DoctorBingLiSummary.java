/*
 * Shows a read-only list of medical record entries passed in by the caller. The list arrives as a
 * serializable extra under "dangans", is handed to BingliSummaryAdapter, and the adapter is
 * attached to the layout's list view. Nothing here fetches or changes data.
 */
package com.telraria.app.android.doctor.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.telraria.app.android.R;
import com.telraria.app.android.adapter.BingliSummaryAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.entity.BingliDangan;
import com.telraria.app.android.util.HeaderUtil;

import java.util.ArrayList;

/**
 * 个人病历 病历摘要
 */
public class DoctorBingLiSummary extends BaseActivity {
	private ListView mlist = null;
	private ArrayList<BingliDangan.Dangan> dangans = null;
	BingliSummaryAdapter summaryAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_bingli_details_layout);

		HeaderUtil.initLeftButton(this, -1);
		HeaderUtil.initTitleText(this, "病历");

		mlist = (ListView) findViewById(R.id.list);
		dangans = (ArrayList<BingliDangan.Dangan>) getIntent().getSerializableExtra(
				"dangans");

		summaryAdapter = new BingliSummaryAdapter(this);
		// A missing extra leaves dangans null, and that null is passed straight to the adapter.
		summaryAdapter.setData(dangans);
		mlist.setAdapter(summaryAdapter);
		summaryAdapter.notifyDataSetChanged();

	}
}
