/*
 * Loads the current user's plan with UserApi.queryUserFangan, parses it with Gson and shows it in
 * an ExpandableListView whose groups are all expanded after loading. For every video in the user's
 * own projects and in each docProjects group, details come either from the StringUtil cache or
 * from a separate CommonApi.getVideoByVideoId request. The copy method writes those details into
 * the parsed entity in place. The adapter is handed the entity again after each fill. onResume
 * reloads the plan at most once every 3.5 seconds, and the button opens TecherListActivity.
 */
package com.telraria.app.android.user.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.adapter.KangFuFangAnAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.entity.KangFuFangAnEntity;
import com.telraria.app.android.entity.KangFuFangAnEntity.VideoInfo;
import com.telraria.app.android.entity.KangFuFangAnEntity.VideoInfoList;
import com.telraria.app.android.entity.KangFuFangAnEntity.YiShengFangan;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.api.UserApi;
import com.telraria.app.android.util.StringUtil;

import java.util.ArrayList;

public class UserKangFuFangAnActivity extends BaseActivity {
    private ExpandableListView mList;
    private KangFuFangAnAdapter mAdapter;
    /**
     * Replaced on every successful load; the video callbacks read this field when they run, so a
     * late response writes into whichever entity is current at that time.
     */
    KangFuFangAnEntity kangFuFangAnEntity;

	/**
	 * Time of the last reload started from onResume, in milliseconds. Because it starts at 0, the
	 * first onResume after onCreate also reloads.
	 */
	private long lastUpdate = 0;

	/**
	 * Static reference set at the end of onCreate; onResume reloads through it, so it acts on the
	 * most recently created instance.
	 */
	public static UserKangFuFangAnActivity instance;
	/**
	 * Cleared on every resume; nothing in this class sets it to true.
	 */
	public  boolean have_new = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_kangfufangan_layout);
        initView();
        initList();
        instance = this;
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Throttle example: with lastUpdate at 8000 and a resume at 10000, 10000 > 11500 is false,
		// so no reload happens.
		if (System.currentTimeMillis() > lastUpdate + 3500){
			lastUpdate = System.currentTimeMillis();
			instance.initList();
		}

		have_new = false;
	}
    public void initView(){
    	mList = (ExpandableListView)findViewById(R.id.groupList);
    	mAdapter = new KangFuFangAnAdapter(this);
    	
    	mList.setAdapter(mAdapter);
    	this.findViewById(R.id.btn_make_an_appointment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TecherListActivity.launch(UserKangFuFangAnActivity.this);
            }
        });
    }
    
    public void initList(){
    	UserApi.queryUserFangan(new MyHttpResponseHandler(true, false, this) {
    		
    		@Override
    		public void processSucData(String responseString) {
    			// If the response has no projects or docProjects, those fields stay null and the
    			// matching block below is skipped.
    			kangFuFangAnEntity = new Gson().fromJson(responseString, KangFuFangAnEntity.class);
    			if (kangFuFangAnEntity.projects != null) {
    				
    				// Snapshot of the project list; each callback captures its index tmp and uses
    				// it on the live entity list.
    				final ArrayList<VideoInfo> tmpProject = new ArrayList<VideoInfo>();
    				for (int uu = 0; uu < kangFuFangAnEntity.projects.size(); uu++) {
						tmpProject.add(kangFuFangAnEntity.projects.get(uu));
					}
    				
    				for (int k = 0; k < tmpProject.size(); k++) {
    					
    					final int tmp=k;
						
						// A null cache string means no stored details, so they are fetched over
						// the network; otherwise they are filled in right away from the cache.
						if (StringUtil.getCacheVideoString(tmpProject.get(k).videoid)==null)
 						{
    					
	 						// One request per uncached video. Responses may arrive in any order,
	 						// and each one refreshes the adapter.
	 						CommonApi.getVideoByVideoId(tmpProject.get(k).videoid, new MyHttpResponseHandler(false, false, null) {
	 							
	 							@Override
	 							public void processSucData(String responseString) {
	 								VideoInfoList fangan = new Gson().fromJson(responseString, VideoInfoList.class);
	 								
	 								// copy requires fangan.video to be non-null.
	 								copy(kangFuFangAnEntity.projects.get(tmp), fangan.video);
	 								
	 								// progressVideoInfo is called here with the fetched video, and
	 								// with null on the cached path, where its return value
	 								// supplies the details.
	 								StringUtil.progressVideoInfo(tmpProject.get(tmp).videoid, fangan.video);
	 					    		
	 					    		mAdapter.setData(kangFuFangAnEntity);
	 							}
	 						});
	 					} else if (tmpProject.size() > 0) {
	 						final VideoInfo cacheVideoInfo =  StringUtil.progressVideoInfo(tmpProject.get(tmp).videoid, null);
	 						
	 						copy(kangFuFangAnEntity.projects.get(tmp), cacheVideoInfo);
				    		
				    		mAdapter.setData(kangFuFangAnEntity);
	 					}
					}
    				
    			}
                // Each group is copied with YiShengFangan.copy and the loop runs over the copies.
                // Writes still go into kangFuFangAnEntity.docProjects at the same group and video
                // indexes.
                if (kangFuFangAnEntity.docProjects!=null){
                    final ArrayList<YiShengFangan> fangans = new ArrayList<>();
                    for(int hj=0;hj<kangFuFangAnEntity.docProjects.size(); hj++){
                        fangans.add(YiShengFangan.copy(kangFuFangAnEntity.docProjects.get(hj)));
                    }
                    for(int k=0;k<fangans.size(); k++){
                        final YiShengFangan yiShengFangan = fangans.get(k);
                        final int outIndex = k;
                        // Null groups and groups without a video list are skipped.
                        if (yiShengFangan!=null&&yiShengFangan.videos!=null){

                            for (int jk = 0;jk<yiShengFangan.videos.size(); jk++){
                                final int tmp=jk;
                                if (StringUtil.getCacheVideoString(yiShengFangan.videos.get(jk).videoid)==null){
                                    CommonApi.getVideoByVideoId(yiShengFangan.videos.get(jk).videoid, new MyHttpResponseHandler(false, false, null) {

                                        @Override
                                        public void processSucData(String responseString) {
                                            VideoInfoList fangan = new Gson().fromJson(responseString, VideoInfoList.class);

                                            copy(kangFuFangAnEntity.docProjects.get(outIndex).videos.get(tmp), fangan.video);

                                            StringUtil.progressVideoInfo(fangans.get(outIndex).videos.get(tmp).videoId, fangan.video);

                                            mAdapter.setData(kangFuFangAnEntity);
                                        }
                                    });
                                }else if (kangFuFangAnEntity.docProjects.size()>0&&yiShengFangan.videos!=null&&yiShengFangan.videos.size()>0){
                                    final VideoInfo cacheVideoInfo =  StringUtil.progressVideoInfo(yiShengFangan.videos.get(jk).videoid, null);
                                    copy(kangFuFangAnEntity.docProjects.get(outIndex).videos.get(tmp), cacheVideoInfo);

                                    mAdapter.setData(kangFuFangAnEntity);
                                }
                            }
                        }
                    }
                }
                // Always runs, so the parsed plan appears before any network video response comes
                // back.
                mAdapter.setData(kangFuFangAnEntity);
    			//将展开菜单始终展开
				int groupCount = mList.getCount();
				for (int i=0; i<groupCount; i++) {
				    // Each expandGroup call has its own try block, so an exception at one index
				    // does not stop the remaining indexes.
				    try {
				        mList.expandGroup(i);
				    }
				    catch(Exception e) {
				        e.printStackTrace();
				    }
				}
    		}
    	});
    }
    

    /**
     * Overwrites the listed fields of target with those of source and returns target; fields not
     * listed keep their old values. Both videoid and videoId on target receive source.videoId.
     */
    private VideoInfo copy(VideoInfo target,VideoInfo source) {
    	target.videoid = source.videoId;
    	target.videoId = source.videoId;
    	target.actionDesc = source.actionDesc;
    	target.choose = source.choose;
    	target.fitness = source.fitness;
    	target.imgUrl = source.imgUrl;
    	target.imgUrl = source.imgUrl;
    	target.name = source.name;
    	target.notice = source.notice;
    	target.timeSec = source.timeSec;
    	target.size = source.size;
    	Log.e("UserKangFuFangAn", source.videoId+","+source.name+","+source.tp);
    	return target;
	}
}
