/*
 * Shows the list of ChuFangEntity.prescribe entries from UserApi.queryRecipt and lets the user
 * open, add or delete them. onCreate creates the adapter over mDataList. onCreateView wires item
 * tap (opens UserAddChuFanActivity with the entry), long press (a delete dialog) and the add
 * button, then calls queryFangan. queryFangan replaces mDataList with the server's list and passes
 * it to the adapter. A delete that returns code 200 reruns queryFangan so the list matches the
 * server.
 */
package com.telraria.app.android.user.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.adapter.ChunFangAdapter;
import com.telraria.app.android.entity.BaseEntity;
import com.telraria.app.android.entity.ChuFangEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.api.UserApi;
import com.telraria.app.android.user.ui.UserAddChuFanActivity;
import com.telraria.app.android.util.UiUtil;

import java.util.ArrayList;

public class UserYaoXiangChunFanFragment extends Fragment {
	
	/**
	 * queryFangan reassigns this field, and the click handlers read the field, so they index into
	 * the latest list.
	 */
	private ArrayList<ChuFangEntity.prescribe> mDataList = new ArrayList<ChuFangEntity.prescribe>();
	private ChunFangAdapter mAdapter;
	private ListView mListView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created in onCreate rather than in onCreateView; queryFangan later hands it each new
		// list through setData.
		mAdapter = new ChunFangAdapter(getActivity(), mDataList);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = (View) inflater.inflate(R.layout.user_yx_cf_layout,
				container, false);
		
		mListView = (ListView) rootView.findViewById(R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent(getActivity(),
						UserAddChuFanActivity.class);
				// No header is added to this ListView, so the position is used directly as the
				// list index.
				intent.putExtra("entity", mDataList.get(arg2));
				startActivity(intent);
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (mDataList != null) {
					final String id = String.valueOf(mDataList.get(i).id);
					if (id != null) {
						// Item 0 deletes; item 1 only closes the dialog, because the switch has no
						// case for it.
						final CharSequence[] items = {"删除该处方", "取消" };
						AlertDialog deleteDialog = new AlertDialog.Builder(getActivity())
								.setItems(items, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int item) {
										dialog.dismiss();
										switch (item) {

										case 0:

											// 删除
											UserApi.delChufang(id,
													new MyHttpResponseHandler(true, true,
															getActivity()) {

														@Override
														public void processSucData(String responseString) {
															BaseEntity baseEntity = new Gson().fromJson(
																	responseString, BaseEntity.class);

															// Only code 200 reloads the list; this handler does
															// nothing for other codes.
															if (baseEntity.code == 200) {
																queryFangan();
															}
														}
													});
	
											break;
										}
	
	
									}
								}).create();
						deleteDialog.show();
					}
					else {
						UiUtil.showLongToast("参数不对");
					}
				}
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});

		rootView.findViewById(R.id.add).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(),
								UserAddChuFanActivity.class);
						startActivity(intent);
					}
				});

		// Setting a listener on the same view replaces the one set just above, so the add button
		// launches the screen with actionType 1.
		TextView tvBtn = (TextView) rootView.findViewById(R.id.add);
		tvBtn.setText("添加处方");
		tvBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent=new Intent(getActivity(),UserAddChuFanActivity.class);
				intent.putExtra("actionType", 1);
				startActivity(intent);
			}
		});
		queryFangan();
		return rootView;
	}

	
	/**
	 * Replaces mDataList with the response's prescribes and gives the adapter that same list, so
	 * the fragment and the adapter share one list.
	 */
	public void queryFangan() {

		UserApi.queryRecipt(new MyHttpResponseHandler(true, true,
				getActivity()) {

			@Override
			public void processSucData(String responseString) {
				ChuFangEntity chuFangEntity = new Gson().fromJson(responseString,
						ChuFangEntity.class);
				
				mDataList = chuFangEntity.prescribes;
				mAdapter.setData(mDataList);
				mAdapter.notifyDataSetChanged();
			}
		});
	}	


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
