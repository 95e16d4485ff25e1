/*
 * Shows one row per string in list, but only the count matters: no string is bound into a row.
 * Each row hides four of its controls, and its video_cover image opens UserVideoDetailActivity
 * with no extras.
 */
package com.telraria.app.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.user.ui.UserVideoDetailActivity;

import java.util.List;

public class DoctorScfaAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;

	private List<String> list;

	/**
	 * Holds no views, so the tag only marks a recycled row, and every bind repeats its
	 * findViewById lookups.
	 */
	static class ViewHolder {
	}

	public DoctorScfaAdapter(Context c, List<String> list) {
		this.list = list;
		mContext = c;
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// list must be non-null, since its size is read directly.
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
			convertView = mInflater.inflate(R.layout.kffa_list_item_layout, null);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		LinearLayout app_layout=(LinearLayout)convertView.findViewById(R.id.gym_top_check);
		TextView xiugai_btn=(TextView)convertView.findViewById(R.id.kffa_item_xiugai);
		ImageView laba_btn=(ImageView)convertView.findViewById(R.id.kffa_item_laba);
		ImageView jian=(ImageView)convertView.findViewById(R.id.kffa_jian);
		ImageView jia=(ImageView)convertView.findViewById(R.id.kffa_jia);
		LinearLayout kffa_disease_name=(LinearLayout)convertView.findViewById(R.id.kffa_disease_name);
		ImageView video=(ImageView)convertView.findViewById(R.id.video_cover);
		// The listener is replaced on every bind and starts the activity from the adapter's
		// Context, not the clicked view's.
		video.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//adapter中的点击操作 click
				Intent intent=new Intent(mContext,UserVideoDetailActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		// Nothing makes these views visible again, so every row, fresh or recycled, shows them
		// hidden.
		kffa_disease_name.setVisibility(View.GONE);
		xiugai_btn.setVisibility(View.GONE);
		laba_btn.setVisibility(View.GONE);
		jia.setVisibility(View.GONE);
		return convertView;
	}
}
