/*
 * Shows a plan's video list. onCreate reads the serialized videos, issue name and revisit time
 * from the launching Intent, fills the header and two labels, then binds the list to
 * FangAnDetailsAdapter through initView. For each video whose name is null, it requests that
 * video's record by videoid. On success it writes the returned name and image URL into that same
 * list element and refreshes the adapter, so the loop, the callbacks and the adapter all work on
 * the one videos list.
 */
package com.telraria.app.android.doctor.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.adapter.FangAnDetailsAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.entity.KangFuFangAnEntity;
import com.telraria.app.android.entity.KangfuVideoEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.StringUtil;

import java.util.ArrayList;

public class FanganDetailActivity extends BaseActivity{

	private  ListView mListView;
	private FangAnDetailsAdapter mAdapter;
	public ArrayList<KangFuFangAnEntity.VideoInfo> videos ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_fangan_detail);
		videos = (ArrayList<KangFuFangAnEntity.VideoInfo>) getIntent().getSerializableExtra("videos");
		HeaderUtil.initLeftButton(this, -1);
		String issueName=getIntent().getStringExtra("issueName");
		HeaderUtil.initTitleText(this,issueName);
		String rTime=getIntent().getStringExtra("rTime");
		TextView tvTime=(TextView)findViewById(R.id.tvTime);
		TextView tvName=(TextView)findViewById(R.id.tvName);
		
		if(rTime!=null){
			tvTime.setText("复诊时间:"+StringUtil.getStrTime(rTime,"yyyy-MM-dd"));
		}
		if(issueName!=null){
			tvName.setText("诊断疾病:"+issueName);
		}
		
		if(videos!=null){
			for (int i = 0; i < videos.size(); i++) {
				// 缺少名称的视频需要按videoid补全信息
				if(videos.get(i).name==null){
					// The loop index is copied into a final local so each callback patches the
					// element it was issued for.
					final int index = i;
					CommonApi.getVideoByVideoId(videos.get(i).videoid, new MyHttpResponseHandler(true, true, this) {
	
						@Override
						public void processSucData(String arg2) {
							Gson g = new Gson();
							KangfuVideoEntity kangfuVideoEntity = g.fromJson(arg2, KangfuVideoEntity.class);
							videos.get(index).imgUrl = kangfuVideoEntity.video.imgUrl;
							videos.get(index).name = kangfuVideoEntity.video.name;
							// This depends on mAdapter having been set by initView, which runs
							// right after this loop.
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}
			
			// Reached only when the videos extra is present; without it the list never gets an
			// adapter.
			initView();
		}
	}
	
	private void initView(){
		
		mListView=(ListView) findViewById(R.id.list);
		mAdapter=new FangAnDetailsAdapter(videos, this);
		mListView.setAdapter(mAdapter);
		
	}
}
