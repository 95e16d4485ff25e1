/*
 * Shows a list of projects fetched for the phone number in the launching intent, and opens
 * UserLsfaDetailActivity for a tapped row. onCreate binds the header views and then calls
 * initData. initData starts the query before initView creates mAdapter. The success handler calls
 * mAdapter, so it relies on the reply arriving after initView has run. When the "from" extra
 * equals "rili_", the title becomes the "name" extra and the doctor view is hidden.
 */
package com.telraria.app.android.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.adapter.LifaAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.entity.LishiFanganEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.api.UserApi;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class UserLsfaActivity extends BaseActivity {
	
	private ListView mListView;
	private LifaAdapter mAdapter;
	/**
	 * Starts empty and is given to the adapter in initView. A successful reply replaces it with
	 * entity.docProjects, and onItemClick indexes this same field by position.
	 */
	private List<LishiFanganEntity. project> mDataList = new ArrayList<LishiFanganEntity. project>();
	private TextView tvYishengName;
	
	/**
	 * Holds the parsed reply and stays null until a reply arrives.
	 */
	LishiFanganEntity entity =  null;
	
	private TextView tvTime ;
	/**
	 * Set after initView has run. The click listener reads this field when a row is tapped, not
	 * when the listener is created.
	 */
	private String from = "";
	private TextView tvJibingName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_lsfa_layout);
		HeaderUtil.initLeftButton(this, -1);
		HeaderUtil.initTitleText(this, "历史方案");
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvYishengName = (TextView) findViewById(R.id.tvKaifangyisheng);
		tvJibingName = (TextView) findViewById(R.id.tvJibingName);
		initData();
		initView();
		from = getIntent()
				.getStringExtra("from");
		// The extra may be absent, which makes from null, so the null check comes before equals.
		if(from!=null && from.equals("rili_")){
			
			HeaderUtil.initTitleText(this, ""+getIntent().getStringExtra("name"));
			
			findViewById(R.id.tvKaifangyisheng).setVisibility(View.GONE);
		}
	}
	
	private void initData() {
		String phone = getIntent().getStringExtra("phone");
		 
		UserApi.queryLiShiFangan(phone,
				new MyHttpResponseHandler(true, true, this) {
					@Override
					public void processSucData(final String responseString) {
						
							entity = new Gson().fromJson(
									responseString,
									LishiFanganEntity.class);
							// Only code 200 replaces the rows. Any other code leaves the current
							// rows on screen.
							if(entity.code==200){
								
								mDataList = entity.docProjects;
								
								mAdapter.refreshData(mDataList);
							}
							
						
					}
				});
	}
	
	private void initView() {
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new LifaAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
		mAdapter.setFrom(getIntent().getStringExtra("from"));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle b = new Bundle();
				// position indexes mDataList, the list that was last handed to refreshData.
				b.putString("ctime", mDataList.get(position).ctime);
				b.putString("from", from);
				// Every project must be Serializable, or the Bundle cannot carry it to the detail
				// screen.
				b.putSerializable("item", mDataList.get(position));
				UiUtil.openActivity(UserLsfaActivity.this, UserLsfaDetailActivity.class, b);
			}
		});
	}


}
