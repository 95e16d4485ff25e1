/*
 * Shows a video's detail screen: a cover image that plays the video when tapped and an expandable
 * list built from its notice, recovery and action text. The values come from intent extras. When
 * the screen is opened from "bingli_list", the video is fetched by id, its fields overwrite the
 * extras, and initView runs again to rebuild the list and the cover.
 */
package com.telraria.app.android.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.adapter.VideoDetailAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.entity.KangfuVideoEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserVideoDetailActivity extends BaseActivity {
	private ExpandableListView mList;
	private VideoDetailAdapter mAdapter;
	
	private String issueId;
	private String issueName;
	
	private String recoverDesc;
	private String actionDesc;
	private String notice;
	private String video_id;
	
	private String imgurl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videodetail_layout);
		recoverDesc = this.getIntent().getStringExtra("recoverDesc");
		actionDesc = this.getIntent().getStringExtra("actionDesc");
		notice = this.getIntent().getStringExtra("notice");
		issueId = this.getIntent().getStringExtra("issue_id");
		video_id = this.getIntent().getStringExtra("video_id");
		HeaderUtil.initLeftButton(this, -1);
		issueName = this.getIntent().getStringExtra("issue_name");
		HeaderUtil.initTitleText(this, issueName);
		initView();

		// Only the "bingli_list" source triggers the fetch; any other source shows the extras as
		// given.
		String from = getIntent().getStringExtra("from");

		// 如果是从病例提醒过来的, 则需要单独查询数据
		if(from!=null&&from.equals("bingli_list")){
			CommonApi.getVideoByVideoId(video_id, new MyHttpResponseHandler(true,true,UserVideoDetailActivity.this) {
				@Override
				public void processSucData(String responseString) {
					KangfuVideoEntity kangfuVideoEntity = new Gson().fromJson(responseString, KangfuVideoEntity.class);

					notice = kangfuVideoEntity.video.notice;
					recoverDesc = kangfuVideoEntity.video.recoverDesc;
					actionDesc = kangfuVideoEntity.video.actionDesc;
					imgurl = kangfuVideoEntity.video.imgUrl;
					// The second initView builds a new adapter with the fetched text and loads the
					// fetched cover image.
					UserVideoDetailActivity.this.initView();
				}
			});
		}
	}
	
	public void initView() {
		mList = (ExpandableListView)findViewById(R.id.groupList);
		mAdapter = new VideoDetailAdapter(this,notice,recoverDesc,actionDesc);
		mList.setAdapter(mAdapter);

		ImageView img_video_cover = (ImageView)findViewById(R.id.img_video_cover);
		img_video_cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no video id, tapping shows a toast instead of starting playback.
				if(video_id==null){
					UiUtil.showLongToast("视频编号错误");
				}else{
					UiUtil.playVideo(v.getContext(), video_id,false,1);
				}
			}
		});

		// The intent's image address is used unless the fetch filled imgurl. In both cases it
		// passes through getImageUrl before loading.
		String rawImgurl = getIntent().getStringExtra("imgurl");
		if(this.imgurl!=null){
			rawImgurl = this.imgurl;
		}
		this.imgurl = StringUtil.getImageUrl(rawImgurl);

		ImageLoader.getInstance().displayImage(this.imgurl, img_video_cover);

		
		// The count is read before expanding, so it equals the group count and all groups open.
		int groupCount=mList.getCount();
		for (int i=0; i<groupCount; i++) {
			mList.expandGroup(i);
		}
	}

}
