/*
 * Lists ChuFangEntity.prescribe items as rows showing a cover image, a creation time and a name,
 * and recycles rows through a ViewHolder stored in the view's tag. The cover is loaded by the
 * Universal Image Loader singleton from a URL that StringUtil.getImageUrl builds from each item's
 * imgid.
 */
package com.telraria.app.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.entity.ChuFangEntity;
import com.telraria.app.android.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 处方列表
 */
public class ChunFangAdapter extends BaseAdapter {

	/**
	 * Shared by reference with whoever passed it. It must be non-null whenever rows are requested,
	 * since getCount calls size on it.
	 */
	private ArrayList<ChuFangEntity.prescribe> list;

	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * Swaps the list reference only, so the caller must call notifyDataSetChanged for the change
	 * to show.
	 */
	public void setData(ArrayList<ChuFangEntity.prescribe> list) {
		this.list = list;
	}

	public ChunFangAdapter(Context c, ArrayList<ChuFangEntity.prescribe> list) {
		this.list = list;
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
		// A holder is created only for a freshly inflated row. Recycled rows fetch theirs from the
		// tag, and only the three fields are rebound.
		if (view == null) {
			mHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.user_yx_cf_list_layout, null);
			mHolder.imgCover = (ImageView) view.findViewById(R.id.imgCover);
			mHolder.tvCreateTime = (TextView) view
					.findViewById(R.id.tvCreateTime);
			mHolder.tvPillName = (TextView) view.findViewById(R.id.tvPillName);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}

		// A load is requested on every bind, recycled rows included, so each ImageView is given
		// the URL for the item now at that position.
		ImageLoader.getInstance().displayImage(
				StringUtil.getImageUrl(list.get(positon).imgid), mHolder.imgCover);
		mHolder.tvCreateTime.setText(list.get(positon).ctime);
		mHolder.tvPillName.setText(list.get(positon).preName);
		return view;
	}

	static class ViewHolder {
		public ImageView imgCover;
		public TextView tvCreateTime;
		public TextView tvPillName;

	}
}
