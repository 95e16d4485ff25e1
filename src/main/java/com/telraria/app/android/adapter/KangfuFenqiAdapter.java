/*
 * Shows treatment phases as groups and each phase's videos as children in an ExpandableListView.
 * Group rows show the phase name with an expand or collapse icon. Child rows show a video's cover,
 * name, size and duration; tapping the cover plays the video, and tapping the row opens
 * UserVideoDetailActivity with the video's details and this adapter's issue id and name. Each
 * child has an add button with two paths chosen by LoginActivity.getUserModel(): when true it
 * sends an add request through UserApi, otherwise it appends a copy of the video to the shared
 * Constants.yiShengChildList.
 */
package com.telraria.app.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.app.android.DoctorMainActivity;
import com.telraria.app.android.LoginActivity;
import com.telraria.app.android.R;
import com.telraria.app.android.UserMainActivity;
import com.telraria.app.android.config.Constants;
import com.telraria.app.android.entity.BaseEntity;
import com.telraria.app.android.entity.KangFuFangAnEntity;
import com.telraria.app.android.entity.KangfuFenqi;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.api.UserApi;
import com.telraria.app.android.user.ui.ShouDongXuanquActivity;
import com.telraria.app.android.user.ui.UserVideoDetailActivity;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class KangfuFenqiAdapter extends BaseExpandableListAdapter{
	private LayoutInflater mInflater;
	private ArrayList<KangfuFenqi.phase> phases;//分期
	private ShouDongXuanquActivity activity;
	private String issueId,issueName;
	
	public KangfuFenqiAdapter(Context context,String issue_id,String issue_name) {
		mInflater = LayoutInflater.from(context);
		// The context must be a ShouDongXuanquActivity or this cast throws ClassCastException; the
		// add-request callback later calls init() on it.
		activity = (ShouDongXuanquActivity) context;
		issueId = issue_id;
		issueName = issue_name;
	}
	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the caller must trigger
	 * a redraw after setting new phases.
	 */
	public void setData(ArrayList<KangfuFenqi.phase> phases){
		this.phases = phases;
	}
	@Override
	public int getGroupCount() {
		return phases==null?0:phases.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Only reached when getGroupCount returned more than zero, so phases is non-null here, but
		// each phase's vidoes list must be non-null.
		return phases.get(groupPosition).vidoes.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return phases.get(groupPosition);
	}

	@Override
	public KangFuFangAnEntity.VideoInfo getChild(int groupPosition, int childPosition) {
		return phases.get(groupPosition).vidoes.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they change when the data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.groupview_layout, null);
		}
		convertView.setBackgroundColor(Color.parseColor("#FFF88808"));
		ImageView image = (ImageView) convertView
				.findViewById(R.id.group_image);
		// The icon is set on every bind because a recycled group view still carries the icon from
		// its previous state; the up icon is the default and the down icon replaces it when the
		// group is collapsed.
		image.setImageResource(R.drawable.expandablelist_shangla);//设置图标
		if (!isExpanded)//判断当前的分组Group是否处于展开状态
			image.setImageResource(R.drawable.expandablelist_xiala);
		TextView text = (TextView) convertView.findViewById(R.id.group_text);
		text.setText(phases.get(groupPosition).phaseName);//设置显示的文字
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View view, ViewGroup viewGroup) {
		final ViewHolder mHolder;
		final KangFuFangAnEntity.VideoInfo videoInfo = getChild(groupPosition, childPosition);
		if (view == null) {
			mHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.gym_list_item_layout, null);
			mHolder.tvVideoName = (TextView) view.findViewById(R.id.tv_video_name);
			mHolder.tvAddFangan = (TextView) view.findViewById(R.id.tvAddFangan);
			mHolder.imgVideoCover = (ImageView) view.findViewById(R.id.imgVideoCover);
			mHolder.tvVideoSize = (TextView) view.findViewById(R.id.video_size);
			mHolder.tvVideoTime = (TextView) view.findViewById(R.id.video_time);
			view.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) view.getTag();
		}
		
		// Listeners are set again on every bind because the holder is reused across rows, and each
		// new listener captures this row's videoInfo.
		mHolder.imgVideoCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UiUtil.playVideo(view.getContext(),videoInfo.videoId,false,1);
			}
		});
		
		mHolder.tvVideoSize.setText(videoInfo.size);
		// timeSec is shown with an "s" suffix, so a value of 30 displays as "30s".
		mHolder.tvVideoTime.setText(videoInfo.timeSec+"s");
		mHolder.tvVideoName.setText(videoInfo.name);
		ImageLoader.getInstance().displayImage(StringUtil.getImageUrl(videoInfo.imgUrl), mHolder.imgVideoCover);
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("imgurl", videoInfo.imgUrl);
				bundle.putString("issue_id", issueId);
				bundle.putString("video_id", videoInfo.videoId);
				bundle.putString("issue_name", issueName);
				bundle.putString("recoverDesc", videoInfo.recoverDesc);
				bundle.putString("notice", videoInfo.notice);
				bundle.putString("actionDesc", videoInfo.actionDesc);
				UiUtil.openActivity(view.getContext(), UserVideoDetailActivity.class, bundle);
			}
		});
		
		//最后加入按钮
		final int group = groupPosition;
		final int child = childPosition;
			if (!LoginActivity.getUserModel()&&StringUtil.existsFangan(videoInfo,false)) {
				mHolder.tvAddFangan.setBackgroundResource(R.drawable.fangan_yijiaru);
				mHolder.tvAddFangan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UiUtil.showLongToast("已经在方案中!");
					}
				});
			}
			// choose decides the button's final look: the "already added" background with a
			// toast-only listener, or the add background with the listener that performs the add.
			if (videoInfo.choose) {
				mHolder.tvAddFangan.setBackgroundResource(R.drawable.fangan_yijiaru);
				mHolder.tvAddFangan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UiUtil.showLongToast("已经在方案中!");
					}
				});
			}else{
				mHolder.tvAddFangan.setBackgroundResource(R.drawable.gym_addfangan);
				// The holder is captured so the success callback can switch this button to the
				// "already added" background.
				final ViewHolder holder = mHolder;
				mHolder.tvAddFangan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The true branch sends a server request and notifies
						// UserMainActivity.instance; the other branch works only in memory and
						// notifies DoctorMainActivity.instance.
						if (LoginActivity.getUserModel()) {
							ArrayList<String> ids = new ArrayList<String>();
							ids.add(phases.get(group).vidoes.get(child).videoId);
							//添加方案中的视频
							UserApi.addUserFangan(false,ids,new MyHttpResponseHandler(true,true,activity) {
								@Override
								public void processSucData(String responseString) {
									BaseEntity baseEntity = new Gson().fromJson(responseString, BaseEntity.class);
									// A code of 200 is treated as success; any other code only
									// shows a failure toast and leaves the button unchanged.
									if (baseEntity.code==200) {
										UiUtil.showLongToast("加入成功!");
										UserMainActivity.instance.noticeHaveNewFangan();
										holder.tvAddFangan.setBackgroundResource(R.drawable.fangan_yijiaru);
										// After a successful add the hosting activity's init()
										// runs, after the new-plan notice and the button change.
										activity.init();
									}else{
										UiUtil.showLongToast("加入失败!");
									}
								}
							});
						}else{
							// The copy stores the id in the lowercase videoid field, along with
							// tp, tpd and imgUrl, and existsFangan checks this copy rather than
							// the list's original entry.
							KangFuFangAnEntity.VideoInfo fangan = new KangFuFangAnEntity.VideoInfo();
							fangan.videoid = phases.get(group).vidoes.get(child).videoId;
							fangan.tp = phases.get(group).vidoes.get(child).tp;
							fangan.tpd = phases.get(group).vidoes.get(child).tpd;
							fangan.imgUrl = phases.get(group).vidoes.get(child).imgUrl;
							// Checking for a duplicate first keeps the same video from being added
							// to Constants.yiShengChildList twice.
							if (StringUtil.existsFangan(fangan,false)) {
								UiUtil.showLongToast("已在生成方案，不能重复添加");
							}else{
								holder.tvAddFangan.setBackgroundResource(R.drawable.fangan_yijiaru);
								Constants.yiShengChildList.add(fangan);	
								// DoctorMainActivity.instance is read from a static field, so it
								// must be set before this button is tapped.
								DoctorMainActivity.instance.noticeHaveNewFangan();
							}
						}
					}
				});
			}
		return view;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; taps are handled by the click listeners set in
		// getChildView.
		return false;
	}
	
	static class ViewHolder{
		public ImageView imgVideoCover;
		public TextView tvVideoName,tvVideoSize,tvVideoTime,tvAddFangan;
	}
}
