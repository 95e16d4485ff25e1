/*
 * Loads a list of videos through UserApi.queryJianShenFangVideo and shows them in a list. The list
 * reuses the disease screen's layout with its search area hidden. The request starts in onCreate,
 * which also sets instance.
 */
package com.telraria.app.android.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.adapter.GymAdapter;
import com.telraria.app.android.entity.JianshenFangEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.api.UserApi;
import com.telraria.app.android.util.UiUtil;

public class GymFragment extends Fragment {

	private ListView mListView;
	
	private GymAdapter mAdapter;
	
	public static GymFragment instance;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		initData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.doctor_home_disease_layout, container , false);
		
		rootView.findViewById(R.id.search_layout).setVisibility(View.GONE);
		mListView = (ListView)rootView.findViewById(R.id.list);
		mListView.setOnItemClickListener(null);
		// When the view is recreated, this reattaches an adapter built by an earlier reply. Before
		// the first reply arrives, it passes null.
		mListView.setAdapter(mAdapter);
		
		return rootView;
	}
	
	public void initData(){
		UserApi.queryJianShenFangVideo(new MyHttpResponseHandler(true, true, getActivity()) {

			@Override
			public void processSucData(String str) {
				Gson gson = new Gson();
				JianshenFangEntity videoListEntity = gson.fromJson(str, JianshenFangEntity.class);
				if(videoListEntity.code == 200){
					// A null or empty video list leaves the current list untouched and shows no
					// message.
					if(videoListEntity.videos == null || videoListEntity.videos.size() == 0)
						return;
					if(mAdapter == null){
						mAdapter = new GymAdapter(getActivity() , videoListEntity.videos);
						mListView.setAdapter(mAdapter);
					}else{
						// Later replies hand the new list to the existing adapter instead of
						// creating another one.
						mAdapter.setData(videoListEntity.videos);
					}
					mAdapter.notifyDataSetChanged();
				}else{
					UiUtil.showShortToast("数据返回异常");
				}
			}

		});
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
