/*
 * Shows the full list of disease issues and a search box that suggests their names. onCreate
 * starts the request, and the reply handler fills both the list adapter and the autocomplete
 * adapter. The handler therefore relies on the views from onCreateView already being assigned when
 * the reply is processed. Picking a suggestion maps its name back to an index in issues and opens
 * one of two screens depending on the issue id. The static instance, items and id arrays are
 * shared state that other classes can read.
 */
package com.telraria.app.android.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.adapter.AutoCompleteAdapter;
import com.telraria.app.android.adapter.DiseaseAdapter;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.entity.IssuesNameListEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.ui.ShouDongXuanquActivity;
import com.telraria.app.android.user.ui.UserDiseaseZiCeActivity;
import com.telraria.app.android.util.UiUtil;

import java.util.ArrayList;

public class DiseaseNameFragment extends Fragment {
	
	private DiseaseAdapter mAdapter;
	
	private ListView mListView;
	
	/**
	 * Set in onCreateView, so it points to the latest fragment whose view was built.
	 */
	public static DiseaseNameFragment instance;
	
	public ArrayList<IssuesNameListEntity.Issue> issues;
	
	private AutoCompleteTextView al_user_search;
	
	public static ArrayList<String> items = new ArrayList<String>();
	
	private AutoCompleteAdapter arrayAdapter;
	
	/**
	 * Both arrays are static and filled in step with issues, so index i in each matches
	 * issues.get(i). Both hold the issue id.
	 */
	public static String[] issuse_ids = new String[0];
	public static String[] video_ids = new String[0];

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		View rootView = inflater.inflate(R.layout.doctor_home_disease_layout, container, false);
		
		mListView = (ListView)rootView.findViewById(R.id.list);
		al_user_search = (AutoCompleteTextView)rootView.findViewById(R.id.al_user_search);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
			}
		});
		return rootView;
	}
	
	private void initData(){
		CommonApi.queryAllIssueName(new MyHttpResponseHandler(true, true, getActivity()) {
			@Override
			public void processSucData(String str) {
				Gson gson = new Gson();
				IssuesNameListEntity allIssue = gson.fromJson(str, IssuesNameListEntity.class);
				if(allIssue.code == 200){
					issues = allIssue.issues;
					
					if(issues != null && issues.size() > 0){
						issuse_ids = new String[issues.size()];
						video_ids  = new String[issues.size()];
						// Cleared before refilling so that a second reply does not duplicate names
						// in the shared list.
						items.clear();
						for(int i =0; i < issues.size(); i++){
							items.add(issues.get(i).name);
							issuse_ids[i] = issues.get(i).id;
							video_ids[i] = issues.get(i).id;
						}
						
						arrayAdapter = new AutoCompleteAdapter(getActivity(), R.layout.search_dropdown_list_item, R.id.tv_name , items);
						al_user_search.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							@Override
							public void onItemClick(AdapterView<?> parent ,View view,int position,long id) {
								// The dropdown position counts only the filtered suggestions, so
								// the chosen name is looked up again to find its index in the full
								// issues list.
								int positon = getPositionByName(parent.getItemAtPosition(position).toString());
								// These three ids open UserDiseaseZiCeActivity with the id passed
								// as video_id. Every other issue opens ShouDongXuanquActivity with
								// its id and name.
								if(issues.get(positon).id.equals("11008") //错位
									|| issues.get(positon).id.equals("10905") //扁平
									|| issues.get(positon).id.equals("10101") //内外翻扭转
								){
									Intent intent = new Intent(getActivity(), UserDiseaseZiCeActivity.class);
									intent.putExtra("video_id", issues.get(positon).id);
									getActivity().startActivity(intent);
									return;
								}
								
								Intent intent = new Intent(getActivity(), ShouDongXuanquActivity.class);
								intent.putExtra("issuse_id", issues.get(positon).id);
								intent.putExtra("issuse_name", issues.get(positon).name);
								getActivity().startActivity(intent);
							}
						});
						
						al_user_search.setAdapter(arrayAdapter);
						arrayAdapter.notifyDataSetChanged();
						
						// With a threshold of 1, suggestions appear after one typed character.
						// Tapping the box shows the dropdown even before anything is typed.
						al_user_search.setThreshold(1);
						al_user_search.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								AutoCompleteTextView view = (AutoCompleteTextView)v;
	                            view.showDropDown();
							}
						});
					}

					// The first reply creates the adapter even when the list is null or empty.
					// Later replies append with addData, but if the list is empty they show a
					// toast and return before notifying.
					if(mAdapter == null){
						mAdapter = new DiseaseAdapter(getActivity() , issues);
						mListView.setAdapter(mAdapter);
					}else{
						if(issues == null || issues.size() == 0){
							UiUtil.showShortToast("数据返回为空");
							return;
						}
						mAdapter.addData(issues);
					}
					mAdapter.notifyDataSetChanged();
				}else
					UiUtil.showShortToast("数据返回错误");
			}
		});
	}

	
	/**
	 * Returns the index of the first issue whose name equals the given name, so with duplicate
	 * names the earliest wins. Returns -1 when issues or name is null or nothing matches.
	 */
	public int getPositionByName(String name){
		if(issues == null || name == null)
			return -1;
		for(int i = 0 ;i <issues.size() ;i++ ){
			if(issues.get(i).name.equals(name))
				return i;
		}
		return -1;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
