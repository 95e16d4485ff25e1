/*
 * Backs a list view in one of three modes held in type: record groups keyed by user name
 * (FROM_BINGLI), one flat list of records (FROM_GEREN_BINGLI), or HongDianEntity.rpersons entries
 * (FROM_RILI). refreshData fills list and userNames for the first mode. initGerenBingli and
 * initHongdian swap in their own data and switch type, so the last call made decides what getCount
 * counts and what getView binds. Every mode inflates the same row layout through a ViewHolder, and
 * each bound row gets a click listener that opens a different activity per mode, with a Bundle
 * built from that row.
 */
package com.telraria.app.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.doctor.SortByTime;
import com.telraria.app.android.doctor.ui.DoctorGeRenBingLiActivity;
import com.telraria.app.android.doctor.ui.FanganDetailActivity;
import com.telraria.app.android.entity.BingliDangan;
import com.telraria.app.android.entity.HongDianEntity;
import com.telraria.app.android.user.ui.UserLsfaActivity;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DoctorBingliAdapter extends BaseAdapter{
	/**
	 * The value in type picks the collection getCount sizes and the branch getView binds; any
	 * value other than these three gives zero rows.
	 */
	public static final int FROM_BINGLI=0;
	public static final int FROM_GEREN_BINGLI=1;
	public static final int FROM_RILI=2;

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Kept parallel to list: userNames[i] is the key whose sorted records sit at list.get(i), and
	 * refreshData rebuilds both together.
	 */
	private String[] userNames;
	private ArrayList<BingliDangan.Dangan> gerenBingli;
	private ArrayList<ArrayList<BingliDangan.Dangan>> list = new ArrayList< ArrayList<BingliDangan.Dangan>>();
	private int type = FROM_BINGLI;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private String date = null;
	
	static class ViewHolder {
		public TextView mUserName;
		public TextView mfuZhenshijian;
		public TextView mSex;
		public TextView mDisease;
	}

	List<HongDianEntity.rpersons> mDataList;

	public DoctorBingliAdapter(Context c,int type) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.type=type;
	}

	/**
	 * Each key's list is sorted in place with SortByTime, and copy holds those same list objects,
	 * so the caller's lists come back sorted too; StringUtil.sortByValues then orders the keys. If
	 * it returns key B before key A, userNames becomes [B, A] and list holds B's records, then
	 * A's. type is left unchanged, so these rows show only while it is FROM_BINGLI.
	 */
	public void refreshData(HashMap<String, ArrayList<BingliDangan.Dangan>> dangans){
		final HashMap<String,ArrayList<BingliDangan.Dangan>> copy = new HashMap<String,ArrayList<BingliDangan.Dangan>>();
		Iterator iter = dangans.entrySet().iterator();
		int k = 0;
		while (iter.hasNext()) {
			Map.Entry fangan_entry = (Map.Entry) iter.next();
			Object key = fangan_entry.getKey();
			Object val = fangan_entry.getValue();
			ArrayList<BingliDangan.Dangan> fangan = (ArrayList<BingliDangan.Dangan>) val;
			Collections.sort(fangan,new SortByTime());
			copy.put((String)key,fangan);
			k++;
		}
		iter = StringUtil.sortByValues(copy).entrySet().iterator();
		int index = 0;
		// Clearing first makes a repeat call replace the groups rather than add to them; userNames
		// gets one slot per key of dangans, filled in the sorted map's order.
		list.clear();
		userNames = new String[dangans.size()];
		while(iter.hasNext()){
			Map.Entry fangan_entry = (Map.Entry) iter.next();
			Object key = fangan_entry.getKey();
			Object val = fangan_entry.getValue();
			userNames[index] = (String)key;
			ArrayList<BingliDangan.Dangan> fangan = (ArrayList<BingliDangan.Dangan>) val;
			list.add(fangan);
			index++;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count=0;
		if (type==FROM_BINGLI) {
			count= list != null ? list.size() : 0;
		}else if(type==FROM_GEREN_BINGLI){
			count= gerenBingli != null ? gerenBingli.size() : 0;
		}else if(type==FROM_RILI){
			count= mDataList != null ? mDataList.size() : 0;
		}
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int positon, View convertView, ViewGroup arg2) {
		ViewHolder mHolder;
		if (null == convertView) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.doctor_bingli_list_item_layout, null);
			mHolder.mUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			mHolder.mfuZhenshijian = (TextView) convertView
					.findViewById(R.id.tv_fuzhen_shijian);
			mHolder.mSex = (TextView) convertView.findViewById(R.id.tvsex);
			mHolder.mDisease = (TextView) convertView
					.findViewById(R.id.diseaseName);

			// The gray background is set only when a row is inflated, so a recycled view keeps the
			// background it got under the type in force at that time.
			if (type==FROM_RILI) {
				convertView.findViewById(R.id.item_bg).setBackgroundResource(R.color.gray);
			}
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		BingliDangan.Dangan dangan=null;

		if(type==FROM_GEREN_BINGLI||type==FROM_RILI){
			mHolder.mSex.setVisibility(View.INVISIBLE);
			mHolder.mDisease.setVisibility(View.INVISIBLE);
		}

		// Every mode other than FROM_BINGLI enters here; for FROM_BINGLI neither inner branch
		// matches, so the gerenBingli checks change nothing.
		if (type!=FROM_BINGLI||gerenBingli == null||gerenBingli.size()<=0) {
			if(type==FROM_GEREN_BINGLI){
				dangan=gerenBingli.get(positon);
			}else if(type==FROM_RILI){
				mHolder.mSex.setVisibility(View.INVISIBLE);
				mHolder.mDisease.setVisibility(View.INVISIBLE);
				String name=mDataList.get(positon).name;
				// A null or empty name falls back to phone, and "复诊" is appended: a null name with
				// phone P shows P followed by "复诊".
				if (name==null||"".equals(name)) {
					name=mDataList.get(positon).phone;
				}
				mHolder.mUserName.setText(name+"复诊");
				mHolder.mUserName.setVisibility(View.VISIBLE);
				mHolder.mfuZhenshijian.setText(StringUtil.getStrTime(mDataList.get(positon).rtime, "yyyy-MM-dd"));
			}
		}
		
		// Each group row is described by its element 0, the first record after the SortByTime
		// sort, so every group must hold at least one record. ctime must parse as a long in
		// milliseconds, and sex "1" shows "男" while any other value shows "女".
		if (type==FROM_BINGLI&&userNames != null) {
			mHolder.mDisease.setText(list.get(positon).get(0).issueName);
			mHolder.mUserName.setText(userNames[positon]);
			mHolder.mfuZhenshijian.setText(sdf.format(new Date(Long.parseLong(list.get(positon).get(0).ctime))));
			mHolder.mSex.setText(list.get(positon).get(0).sex.equals("1") ? "男": "女");
		}
		if(type==FROM_GEREN_BINGLI){
			mHolder.mUserName.setText(dangan.issueName);
			mHolder.mfuZhenshijian.setText(sdf.format(new Date(Long.parseLong(dangan.ctime))));
		}

		final BingliDangan.Dangan finalDangan=dangan;
		// A new listener is set on every bind, and type is read when the row is clicked, so a
		// recycled row acts on its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					if (type==FROM_BINGLI) {
						try {
							Bundle bundle=new Bundle();
							// The row's whole record group goes under "dangans"; any failure while
							// building or opening is printed, and the click then does nothing
							// more.
							bundle.putSerializable("dangans",list.get(positon));
							UiUtil.openActivity(arg0.getContext(),DoctorGeRenBingLiActivity.class,bundle);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(type==FROM_GEREN_BINGLI){
							Bundle bundle = new Bundle();
							if (finalDangan!=null) {
								bundle.putSerializable("videos",finalDangan.videos);
								bundle.putString("issueName", finalDangan.issueName);
								bundle.putString("rTime", finalDangan.rTime);
								UiUtil.openActivity(arg0.getContext(),FanganDetailActivity.class,bundle);
							}
					}else if (type==FROM_RILI) {
						Bundle bundle=new Bundle();
						bundle.putString("phone", mDataList.get(positon).phone);
						bundle.putString("from", "rili_");
						bundle.putString("name", ""+mDataList.get(positon).name);
						UiUtil.openActivity(arg0.getContext(),UserLsfaActivity.class,bundle);
					}
			}
		});
		return convertView;
	}
	
	/**
	 * Switches to the single-list mode and redraws; the earlier groups stay in list but are no
	 * longer counted.
	 */
	public void initGerenBingli(ArrayList<BingliDangan.Dangan> gerenBingli){
		this.gerenBingli=gerenBingli;
		this.type=FROM_GEREN_BINGLI;
		this.notifyDataSetChanged();
	}
	
	public void initHongdian(String date,List<HongDianEntity.rpersons> mDataList){
		this.mDataList=mDataList;
		this.type=FROM_RILI;
		this.date=date;
		this.notifyDataSetChanged();
	}
}
