/*
 * Shows the issues linked to one body part: onCreate reads the part id from the launching intent,
 * initData queries the server with it, and the success callback parses the JSON into
 * IssuesNameListEntity and fills the list through DiseaseAdapter. Nothing is requested when the id
 * is missing.
 */
package com.telraria.app.android.common.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.adapter.DiseaseAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.entity.IssuesNameListEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.UiUtil;

import java.util.ArrayList;

/**
 * 按身体部位查询
 */
public class BodyPartActivity extends BaseActivity {
	private int bodyId;
	public ArrayList<IssuesNameListEntity.Issue> issues;
	private DiseaseAdapter mAdapter;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.body_part_detail_layout);
		HeaderUtil.initLeftButton(this, -1);
		HeaderUtil.initTitleText(this, "选取");

		mListView = (ListView) findViewById(R.id.lv_detail);

		// -1 is the fallback when the intent carries no bodyId; initData treats it as no part
		// chosen and returns without sending a request.
		bodyId = getIntent().getIntExtra("bodyId", -1);
		initData();
	}

	private void initData() {
		if (bodyId == -1) {
			return;
		}
		CommonApi.queryByBodyPart(bodyId,new MyHttpResponseHandler(true,true, BodyPartActivity.this) {
			
			@Override
			public void processSucData(String responseString) {
				Gson gson = new Gson();
				IssuesNameListEntity allIssue = gson.fromJson(responseString, IssuesNameListEntity.class);
				if(allIssue.code == 200){
					issues = allIssue.issues;
					// The first successful response builds the adapter from the returned list,
					// even when that list is null or empty; later responses append through
					// addData, or show a toast instead when they bring nothing.
					if (mAdapter == null) {
						mAdapter = new DiseaseAdapter(BodyPartActivity.this,
								issues);
						mListView.setAdapter(mAdapter);
					} else {
						if(issues == null || issues.size() == 0){
							UiUtil.showShortToast("数据返回为空");
							return;
						}
						mAdapter.addData(issues);
					}
					mAdapter.notifyDataSetChanged();
				}else {
					UiUtil.showShortToast("数据返回错误");
				}
			}
		});
	}
}
