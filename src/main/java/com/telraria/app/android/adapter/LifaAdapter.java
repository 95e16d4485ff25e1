/*
 * Shows past plans in a list, one row per LishiFanganEntity.project, with the creation date, the
 * issue name and the doctor name. setFrom hides the doctor column, and refreshData swaps the list
 * and redraws.
 */
package com.telraria.app.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.entity.LishiFanganEntity;
import com.telraria.app.android.util.StringUtil;

import java.util.List;

/**
 * 历史方案的adapter
 *
 */
public class LifaAdapter extends BaseAdapter{
	private List<LishiFanganEntity.project> list;
	private LayoutInflater mInflater;
	private Context mContext;
	private String from;
	
	/**
	 * The list is kept by reference, and a null list yields an empty view.
	 */
	public LifaAdapter(Context context,List<LishiFanganEntity.project> list){
		this.list = list;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int positon, View view, ViewGroup parent) {
		ViewHolder mHolder;
		if (view==null) {
			mHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.lsfa_list_item_layout, null);
			mHolder.tvriqi = (TextView) view.findViewById(R.id.tv_shijian);
			mHolder.tvJibing = (TextView) view.findViewById(R.id.tv_jibing);
			mHolder.tvYisheng = (TextView) view.findViewById(R.id.tv_yisheng);
			view.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) view.getTag();
		}
		// Any non-null from hides the doctor column; the doctor text is still set below.
		if (getFrom()!=null) {
			mHolder.tvYisheng.setVisibility(View.GONE);
		}
		LishiFanganEntity.project p = list.get(positon);
		mHolder.tvYisheng.setText(p.docName);
		mHolder.tvJibing.setText(p.issueName);
		// ctime is turned into a string and formatted by StringUtil.getStrTime with the pattern
		// yyyy-MM-dd.
		mHolder.tvriqi.setText(StringUtil.getStrTime(""+list.get(positon).ctime, "yyyy-MM-dd"));
		return view;
	}

	/**
	 * Replaces the list reference and redraws at once.
	 */
	public void refreshData(List<LishiFanganEntity.project> mDataList) {
		this.list=mDataList;
		notifyDataSetChanged();
	}

	static class ViewHolder{
		public TextView tvJibing,tvriqi,tvYisheng;//疾病、日期、医生
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}
	
}
