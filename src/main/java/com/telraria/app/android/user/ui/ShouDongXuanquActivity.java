/*
 * Shows the video list for one issue id in an expandable list, titled with the issue name from the
 * launch intent. The id goes to CommonApi.queryVideoByDisease, and the response becomes a list of
 * phases for KangfuFenqiAdapter. The adapter is created on the first usable response and refreshed
 * after that. After each response, every group the adapter holds is expanded.
 */
package com.telraria.app.android.user.ui;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.adapter.KangfuFenqiAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.entity.KangfuFenqi;
import com.telraria.app.android.entity.ShuobiaoshouEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.UiUtil;

import java.util.ArrayList;

public class ShouDongXuanquActivity extends BaseActivity {

	private ExpandableListView listView;
	private KangfuFenqiAdapter mAdapter;
	/**
	 * onCreate overwrites both defaults with the intent extras; a null issuse_id stops the request
	 * and shows a toast instead.
	 */
	private String issuse_id = "-1";
	private String issueName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shoudong_layout);
		HeaderUtil.initLeftButton(this, -1);
		issueName = getIntent().getStringExtra("issuse_name");
		if(issueName!=null){
			HeaderUtil.initTitleText(this, issueName);
		}
		listView = (ExpandableListView) findViewById(R.id.groupList);
		issuse_id = getIntent().getStringExtra("issuse_id");
		if (issuse_id != null) {
			init();
		} else {
			UiUtil.showLongToast("参数错误！");
		}
		
	}

	public void init() {
		// issuse_id must be a decimal integer string, since Integer.parseInt throws otherwise.
		CommonApi.queryVideoByDisease(Integer.parseInt(issuse_id),// 根据疾病id获取康复视频
				new MyHttpResponseHandler(true, true, this) {

					@Override
					public void processSucData(String responseString) {
						// Ids "10602" and "10401" return a flat video list. It is parsed as
						// ShuobiaoshouEntity and wrapped in one phase named after issueName, so
						// the adapter gets the same shape as for other ids.
						if(issuse_id.equals("10602")){
							ShuobiaoshouEntity entity = new Gson()
							.fromJson(responseString,
									ShuobiaoshouEntity.class);
							if(entity!=null&&entity.videos!=null){
								ArrayList<KangfuFenqi.phase> phases=new ArrayList<KangfuFenqi.phase>();
								KangfuFenqi.phase temp_phase=new KangfuFenqi.phase();
								temp_phase.phaseName=issueName;
								temp_phase.vidoes=entity.videos;
								phases.add(temp_phase);
								if (mAdapter == null) {
									mAdapter = new KangfuFenqiAdapter(
											ShouDongXuanquActivity.this,issuse_id,issueName);
									mAdapter.setData(phases);
									listView.setAdapter(mAdapter);
								}
								mAdapter.setData(phases);
								mAdapter.notifyDataSetChanged();
							}
						}else if(issuse_id.equals("10401")){
							ShuobiaoshouEntity entity = new Gson()
							.fromJson(responseString,
									ShuobiaoshouEntity.class);
							if(entity!=null&&entity.videos!=null){
								ArrayList<KangfuFenqi.phase> phases=new ArrayList<KangfuFenqi.phase>();
								KangfuFenqi.phase temp_phase=new KangfuFenqi.phase();
								temp_phase.phaseName=issueName;
								temp_phase.vidoes=entity.videos;
								phases.add(temp_phase);
								if (mAdapter == null) {
									mAdapter = new KangfuFenqiAdapter(
											ShouDongXuanquActivity.this,issuse_id,issueName);
									mAdapter.setData(phases);
									listView.setAdapter(mAdapter);
								}
								mAdapter.setData(phases);
								mAdapter.notifyDataSetChanged();
							}
						}else{
							// Other ids are parsed as KangfuFenqi. A code other than 200, or a
							// null or empty phase list, only shows the coming-soon toast and
							// leaves any earlier data in place.
							KangfuFenqi kangfuFenqi = new Gson().fromJson(responseString,
									KangfuFenqi.class);
							if(kangfuFenqi.code==200){
								if(kangfuFenqi.phases!=null && kangfuFenqi.phases.size()!=0){
									if (mAdapter == null) {
										mAdapter = new KangfuFenqiAdapter(
												ShouDongXuanquActivity.this,issuse_id,issueName);
											listView.setAdapter(mAdapter);
									}
									mAdapter.setData(kangfuFenqi.phases);
									mAdapter.notifyDataSetChanged();
								}else{
									UiUtil.showShortToast("视频内容即将上线,敬请期待!");
								}
							}else{
								UiUtil.showShortToast("视频内容即将上线,敬请期待!");
							}
						}
						
						// Expansion runs after every branch; if no adapter was ever made, nothing
						// is expanded.
						if (mAdapter != null) {// 展开所有分组
							for (int i = 0; i < mAdapter.getGroupCount(); i++) {
								listView.expandGroup(i);
							}

						}
					}
				});
	}
}
