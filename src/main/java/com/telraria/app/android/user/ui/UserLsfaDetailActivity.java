/*
 * Shows one project, which arrives as the serializable "item" extra. Its rTime is shown as
 * yyyy-MM-dd and its content is listed by LifaDetailAdapter. If the item is missing, the screen
 * only shows a toast and never builds the list. A non-empty "from" extra titles the screen with
 * issueName; otherwise the title is built from docName. The "ctime" extra goes into the static
 * kaifangShijian, where other classes can read it.
 */
package com.telraria.app.android.user.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.adapter.LifaDetailAdapter;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.entity.LishiFanganEntity;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class UserLsfaDetailActivity extends BaseActivity {

	/**
	 * Static, so the value outlives this activity and is overwritten each time a detail screen is
	 * created.
	 */
	public static String kaifangShijian = "";
	private List<String> mDataList = new ArrayList<String>();
	private LifaDetailAdapter mAdapter;
	private LishiFanganEntity.project project;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lsfa_detail_layout);
		HeaderUtil.initLeftButton(this, -1);
		project = (LishiFanganEntity. project) getIntent().getExtras()
				.get("item");
		
		kaifangShijian = getIntent().getStringExtra("ctime");
		
		// initView reads project.rTime, so it is reached only with a non-null project.
		if(project==null){
			UiUtil.showLongToast("参数错误");
		}else{
			String from = getIntent().getStringExtra("from");
			TextView tvKaifangyisheng = (TextView) findViewById(R.id.tvKaifangyisheng);
			tvKaifangyisheng.setText("复诊时间");
			// Both a null and an empty from give the title built from docName.
			if(from!=null && !"".equals(from)){
				HeaderUtil.initTitleText(this, project.issueName);
			}else{
				HeaderUtil.initTitleText(this, project.docName + "的历史方案详情");
			}
			
			initView();
		}
	}

	
	

	private void initView() {
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new LifaDetailAdapter(this, project);
		mAdapter.setFrom(getIntent().getStringExtra("from"));
		TextView tvTime = (TextView) findViewById(R.id.tvTime);
		
		tvTime.setText(StringUtil.getStrTime(project.rTime, "yyyy-MM-dd"));
		mListView.setAdapter(mAdapter);
	}

}
