/*
 * Lists BingliDangan.Dangan records as rows, each showing its userName and ctime. The records
 * arrive through setData, which also asks the list to redraw.
 */
package com.telraria.app.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.entity.BingliDangan;

import java.util.ArrayList;

/**
 * 医生端——病历档案
 */
public class BingliSummaryAdapter extends BaseAdapter {
    
    /**
     * Null until setData is called; getCount reports 0 in that state.
     */
    private ArrayList<BingliDangan.Dangan> data;
    private Context context;

    public BingliSummaryAdapter(Context context){
        this.context=context;
    }
    
    @Override
    public int getCount() {
        return data==null?0:data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }
    
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so no row state carries over
        // between positions.
        View view=LayoutInflater.from(context).inflate(R.layout.doctor_summart_item_layout, null);
        TextView tvUserName=(TextView)view.findViewById(R.id.tvUserName);
        TextView tvTime=(TextView)view.findViewById(R.id.tvTime);
        tvUserName.setText(data.get(position).userName);
        tvTime.setText(data.get(position).ctime);
        return view;
    }
    
    /**
     * Keeps the caller's list by reference, so later changes to it appear on the next redraw.
     * Until this is called, getCount returns 0 and no rows are requested.
     */
    public void setData(ArrayList<BingliDangan.Dangan> data) {
        this.data = data;
        notifyDataSetChanged();
    }
    

}
