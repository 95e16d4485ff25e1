/*
 * Shows IssuesNameListEntity.Issue names, one TextView per row, and reuses rows through a
 * ViewHolder kept in the view's tag. addData extends the backing list in place.
 */
package com.telraria.app.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.entity.IssuesNameListEntity;

import java.util.ArrayList;
import java.util.List;

public class BodyPartDiseaseAdapter extends BaseAdapter {

	/**
	 * Must be non-null before the list asks for rows, because getCount calls size on it directly.
	 */
	private List<IssuesNameListEntity.Issue> list;

	private LayoutInflater mInflater;
	private Context mContext;

	public BodyPartDiseaseAdapter(Context c, ArrayList<IssuesNameListEntity.Issue> issues) {
		list = issues;
		mContext = c;
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int positon, View view, ViewGroup parent) {
		ViewHolder mHolder;
		// A row is inflated only when none is offered for recycling. Recycled rows keep their
		// holder in the tag, so only the text is rebound.
		if (view == null) {
			mHolder = new ViewHolder();
			view = mInflater.inflate(
					R.layout.body_part_disease_list_item_layout, null);
			mHolder.diseaseName = (TextView) view
					.findViewById(R.id.disease_name_txt);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		mHolder.diseaseName.setText(list.get(positon).name);
		return view;
	}

	static class ViewHolder {
		TextView diseaseName;
	}
	
	/**
	 * Null or empty input is ignored. If the current list is null or empty, the given list is
	 * adopted by reference; otherwise its items are appended. No redraw is requested here, so the
	 * caller must call notifyDataSetChanged.
	 */
	public void addData(ArrayList<IssuesNameListEntity.Issue> l){
        if (l == null || l.size() == 0) {
        }else {
            if(list==null||list.size()==0){
                list=l;
            }else{
                list.addAll(l);
            }
        }
    }
}
