/*
 * Lists gym videos, each row with a name, a cover that plays the video, and a button that adds the
 * video to the user's fangan through UserApi.addUserFangan. getVideoIdByPosition supplies the
 * video id for both actions. Each item's isChoose flag drives the button: false shows an active
 * add button, true a disabled "已加入" one. A successful add sets the flag and rebinds.
 */
package com.telraria.app.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.UserMainActivity;
import com.telraria.app.android.entity.BaseEntity;
import com.telraria.app.android.entity.JianshenFangEntity;
import com.telraria.app.android.entity.VideoEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.api.UserApi;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GymAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<JianshenFangEntity.JianShenFangVideo> list;
	private ArrayList<VideoEntity> data;
	
	public GymAdapter(Context c, ArrayList<JianshenFangEntity.JianShenFangVideo> list) {
		this.list = list;
		mContext = c;
		mInflater = LayoutInflater.from(c);
	}
	
	/**
	 * Replaces the list without notifying; the caller must call notifyDataSetChanged.
	 */
	public void setData(ArrayList<JianshenFangEntity.JianShenFangVideo> data){
		this.list=data;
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
	public View getView(final int positon, View convertView, ViewGroup arg2) {
		ViewHolder mHolder;
		if (null == convertView) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gym_list_item_layout, null);
			mHolder.videoName = (TextView) convertView.findViewById(R.id.tv_video_name);
			mHolder.tvAddFangan = (TextView) convertView.findViewById(R.id.tvAddFangan);
			mHolder.imgVideoCover = (ImageView) convertView.findViewById(R.id.imgVideoCover);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		mHolder.videoName.setText(list.get(positon).name);
		
		// The listener is attached only on this branch; a recycled row gets back its "加入方案" text
		// and background.
		if (!list.get(positon).isChoose) {
			mHolder.tvAddFangan.setEnabled(true);
			mHolder.tvAddFangan.setText("加入方案");
			mHolder.tvAddFangan.setBackgroundResource(R.drawable.gym_addfangan);
			// The callback marks the item chosen and rebinds, so whichever row shows the item
			// by then gets the "已加入" state.
			mHolder.tvAddFangan.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					//选择方案
					ArrayList<String> ids = new ArrayList<String>();
					// The id is worked out at click time from the captured position.
					ids.add(getVideoIdByPosition(positon));
					UserApi.addUserFangan(true, ids, new MyHttpResponseHandler(true,true,null) {
						@Override
						public void processSucData(String responseString) {
							BaseEntity baseEntity = new Gson().fromJson(responseString,BaseEntity.class);
							// Only code 200 counts as success; any other code leaves isChoose
							// false, so the button stays active for another try.
							if ( baseEntity.code == 200) {
								UiUtil.showLongToast("加入成功!");
								// UserMainActivity.instance must be set by the time the response
								// arrives.
								UserMainActivity.instance.noticeHaveNewFangan();
								// list is read when the response arrives, so the flag lands on
								// whatever item sits at this position at that moment.
								list.get(positon).isChoose = true;
								notifyDataSetChanged();
							} else {
								UiUtil.showLongToast("加入失败!");
							}
						}
					});
				}
			});
		}else{
			mHolder.tvAddFangan.setBackgroundResource(R.drawable.fangan_yijiaru);
			mHolder.tvAddFangan.setText("已加入");
			// Disabling also blocks a listener left from an earlier binding of this recycled view,
			// since a disabled view does not run its click listener.
			mHolder.tvAddFangan.setEnabled(false);
		}
		
		ImageLoader.getInstance().displayImage(StringUtil.getImageUrl(list.get(positon).imgUrl), mHolder.imgVideoCover);
		mHolder.imgVideoCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UiUtil.playVideo(view.getContext(),getVideoIdByPosition(positon),false,1);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Appends the first timelist entry to video_prefix: prefix "abc" with timelist [30, 60] gives
	 * "abc30", and a null or empty timelist gives the prefix alone.
	 */
	private String getVideoIdByPosition(int positon){
		String video_id;
		if (list.get(positon).timelist != null) {
			if (list.get(positon).timelist.size() > 0) {
				video_id = list.get(positon).video_prefix + String.valueOf(list.get(positon).timelist.get(0));
			}else{
				video_id = list.get(positon).video_prefix;
			}
		}else{
			video_id = list.get(positon).video_prefix;
		}
		return video_id;
	}

	static class ViewHolder {
		public TextView videoName;
		public TextView tvAddFangan;
		public ImageView imgVideoCover;
	}
}
