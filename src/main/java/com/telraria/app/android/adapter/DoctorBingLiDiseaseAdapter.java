/*
 * Shows one row per inner list in dangans. Each row is inflated fresh from kffa_list_item_layout
 * with several of its controls hidden, and only the first row keeps the kffa_disease_name
 * container, laba_btn and jia. The video cover on every row opens UserVideoDetailActivity.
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
import com.telraria.app.android.entity.BingliDangan;
import com.telraria.app.android.user.ui.UserVideoDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class DoctorBingLiDiseaseAdapter extends BaseAdapter {

	private List<String> list;

	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * The outer list sets the row count; when it is null, no rows are shown.
	 */
	ArrayList<ArrayList<BingliDangan.Dangan>> dangans;

	public DoctorBingLiDiseaseAdapter(Context c, ArrayList<ArrayList<BingliDangan.Dangan>> dangans) {

		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.dangans = dangans;
	}

	@Override
	public int getCount() {
		return dangans == null ? 0 : dangans.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int positon, View view, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the visibility
		// changes below never carry over to another position.
		View rowView = mInflater.inflate(R.layout.kffa_list_item_layout, null);
		LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.gym_top_check);
		TextView xiugai_btn = (TextView) rowView.findViewById(R.id.kffa_item_xiugai);
		ImageView laba_btn = (ImageView) rowView.findViewById(R.id.kffa_item_laba);
		ImageView jian = (ImageView) rowView.findViewById(R.id.kffa_jian);
		TextView jia = (TextView) rowView.findViewById(R.id.kffa_jia);
		LinearLayout kffa_disease_name = (LinearLayout) rowView.findViewById(R.id.kffa_disease_name);
		ImageView video = (ImageView) rowView.findViewById(R.id.video_cover);
		TextView diseaseName = (TextView) rowView.findViewById(R.id.tv_issue_name);
		diseaseName.setVisibility(View.GONE);
		xiugai_btn.setVisibility(View.GONE);
		jian.setVisibility(View.GONE);
		// Starts UserVideoDetailActivity with no extras, so the cover on every row opens it the
		// same way.
		video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserVideoDetailActivity.class);
				mContext.startActivity(intent);
			}
		});
		// Rows after the first also hide the kffa_disease_name container, xiugai_btn, laba_btn and
		// jia. For example, position 0 keeps the container, laba_btn and jia visible, while at
		// position 2 all of them are gone.
		if (positon >= 1) {
			kffa_disease_name.setVisibility(View.GONE);
			xiugai_btn.setVisibility(View.GONE);
			laba_btn.setVisibility(View.GONE);
			jia.setVisibility(View.GONE);

		}
		return rowView;
	}
}
