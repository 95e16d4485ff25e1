/*
 * Lists PillEntity.pill entries, showing count, times and pillName as given. It also shows a
 * remaining-days figure, worked out from the startTime and endTime millisecond strings against the
 * current clock.
 */
package com.telraria.app.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.entity.PillEntity;

import java.util.List;

public class DqypAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;

	private List<PillEntity.pill> list;

	static class ViewHolder {
		public TextView tvMeiciLi;
		public TextView tvMeiriCi;
		public TextView tvPillName;
		public TextView tvShengtyuTianshu;
	}

	public DqypAdapter(Context c, List<PillEntity.pill> list) {
		this.list = list;
		mContext = c;
		mInflater = LayoutInflater.from(c);
	}
	
	/**
	 * Swaps the list without notifying; the caller must call notifyDataSetChanged for the view to
	 * redraw.
	 */
	public void setData(List<PillEntity.pill> list){
		this.list=list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int positon, View convertView, ViewGroup arg2) {
		ViewHolder mHolder;
		if (null == convertView) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.user_dqyp_list_item_layout, null);
			mHolder.tvMeiciLi = (TextView) convertView.findViewById(R.id.tvMeiciLi);
			mHolder.tvMeiriCi = (TextView) convertView.findViewById(R.id.tvMeiriCi);
			mHolder.tvPillName = (TextView) convertView.findViewById(R.id.tvPillName);
			mHolder.tvShengtyuTianshu=(TextView)convertView.findViewById(R.id.tvShengtyuTianshu);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.tvMeiciLi.setText(list.get(positon).count);
		mHolder.tvMeiriCi.setText(list.get(positon).times);
		mHolder.tvPillName.setText(list.get(positon).pillName);
		double days=0;
		int shengyu=0;
		try {
			// Both spans are cut down to whole days. With endTime - startTime = 864000000 ms, days
			// is 10.0, and 3.5 days after startTime already is 3, so 7 is shown. Before startTime,
			// already is clamped to 0 and the full span shows; after endTime the difference turns
			// negative and is shown as it is.
			days = (Double.valueOf(list.get(positon).endTime) - Double
					.valueOf(list.get(positon).startTime)) / (1000F * 60 * 60 * 24);
			double already_days = (System.currentTimeMillis() - Long
					.valueOf(list.get(positon).startTime)) / (1000F * 60 * 60 * 24);
			int tatal=(int)days;
			int already=(int)already_days;
			if (already<0) {
				already=0;
			}
			shengyu=tatal-already;
		} catch (Exception e) {
		  e.printStackTrace();	
		}
		// A span of zero or less, or a parse failure before days is set, shows "0". If only the
		// Long parse of startTime fails, shengyu stays 0, which also shows "0".
		if(days>0){
		mHolder.tvShengtyuTianshu.setText(shengyu+"");
		}else{
			mHolder.tvShengtyuTianshu.setText("0");
		}
		return convertView;
	}
}
