/*
 * Drives an ExpandableListView of reminders. Groups come from oneList, and each group's title is
 * taken by position from UserTiXingActivity.remind_str_show. Children are the TixingPaixuEntity
 * items in each group's twoList, and each child is drawn as either a video reminder or a pill
 * reminder according to its type string. Video rows read names and durations from static maps on
 * UserTiXingActivity. Pill rows work out days taken and days left against now, which
 * setCurrentSelectTime can move.
 */
package com.telraria.app.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.entity.KangFuFangAnEntity;
import com.telraria.app.android.entity.OneStatusEntity;
import com.telraria.app.android.entity.PillEntity;
import com.telraria.app.android.entity.TixingPaixuEntity;
import com.telraria.app.android.user.ui.UserTiXingActivity;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StatusExpandAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater = null;
	private List<OneStatusEntity> oneList;
	/**
	 * Epoch milliseconds used as "today" for the pill day counts; it defaults to the time the
	 * adapter was created.
	 */
	long now = System.currentTimeMillis();
	private int groupCount = 0;// 一级标签
	private Context context;
	
	public StatusExpandAdapter(Context context,List<OneStatusEntity> oneList) {
		this.oneList = oneList;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	/**
	 * Does not redraw, so the caller must call notifyDataSetChanged for the new time to show.
	 */
	public void setCurrentSelectTime(long time){
		now=time;
	}

	@Override
	public int getGroupCount() {
		// oneList must be non-null; unlike the child count, there is no null check here.
		return oneList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose twoList is null has zero children.
		return oneList.get(groupPosition).getTwoList()==null?0:oneList.get(groupPosition).getTwoList().size();
	}

	@Override
	public OneStatusEntity getGroup(int groupPosition) {
		return oneList.get(groupPosition);
	}

	@Override
	public TixingPaixuEntity getChild(int groupPosition, int childPosition) {
		// Every element of a twoList must be a TixingPaixuEntity, or this throws.
		return oneList.get(groupPosition).getTwoList().get(childPosition);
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
		return false;
	}

	private class GroupViewHolder {
		public TextView group_tiao;
		TextView groupName;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The group holder is not stored as a tag, so both views are looked up again on every
		// call.
		GroupViewHolder holder = new GroupViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.one_status_item, null);
		}
		holder.groupName = (TextView) convertView.findViewById(R.id.one_status_name);
		holder.group_tiao = (TextView) convertView.findViewById(R.id.group_tiao);
		// The title is set only when remind_str_show has at least groupPosition + 1 entries; for
		// example, with 2 entries, group 2 gets no text set.
		if (UserTiXingActivity.remind_str_show.size()>groupPosition) {
			holder.groupName.setText(UserTiXingActivity.remind_str_show.get(groupPosition).timeStr);
		}
		holder.group_tiao.setBackgroundColor(context.getResources().getColor(R.color.orange2));
		return convertView;
	}

	private class ChildViewHolder {
		public TextView tvVideoMiddle;
		public TextView tvVideoThree;
		public TextView tvPillThree;
		public TextView tvPillFist;
		public TextView tvPillMiddle;
		public LinearLayout linearLayout1;
		public LinearLayout linearLayout2;
		public ImageView imgVideoCover;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final TixingPaixuEntity entity = this.getChild(groupPosition, childPosition);
		ChildViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ChildViewHolder) convertView.getTag();
		} else {
			viewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.two_status_item, null);
			viewHolder.tvPillFist = (TextView) convertView.findViewById(R.id.tv_pill_fist);
			viewHolder.tvPillMiddle = (TextView) convertView.findViewById(R.id.tv_pill_middle);
			viewHolder.tvPillThree = (TextView) convertView.findViewById(R.id.tv_pill_three_text);
			viewHolder.imgVideoCover = (ImageView) convertView.findViewById(R.id.img_video_cover);
			viewHolder.tvVideoMiddle = (TextView) convertView.findViewById(R.id.tv_video_middle_two_text);
			viewHolder.tvVideoThree = (TextView) convertView.findViewById(R.id.tv_video_middle_ththree_text);
			viewHolder.linearLayout1 = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
			viewHolder.linearLayout2 = (LinearLayout) convertView.findViewById(R.id.linearLayout2);
			convertView.setTag(viewHolder);
		}

		// type must be non-null because equals is called on it; "video" shows linearLayout2 and
		// "pill" shows linearLayout1.
		if (entity.type.equals("video")) {
			viewHolder.linearLayout1.setVisibility(View.GONE);
			viewHolder.linearLayout2.setVisibility(View.VISIBLE);
			
			// For type "video", value must be a KangFuFangAnEntity.VideoInfo, or this cast throws
			// ClassCastException.
			final KangFuFangAnEntity.VideoInfo fangan = (KangFuFangAnEntity.VideoInfo) entity.value;
			
			ImageLoader.getInstance().displayImage(StringUtil.getImageUrl(""+fangan.videoid)==null?"":StringUtil.getImageUrl(""+fangan.videoid), viewHolder.imgVideoCover);
			if (UserTiXingActivity.videoid_2_video_name_map!=null&&UserTiXingActivity.videoid_2_video_name_map.containsKey(fangan.videoid)) {
				viewHolder.tvVideoMiddle.setText(UserTiXingActivity.videoid_2_video_name_map.get(fangan.videoid));
			}
			
			// A videoid longer than four characters hides the minutes-per-session text; for
			// example, "1234" shows it and "12345" hides it.
			if(fangan.videoid.length()>4){
				viewHolder.tvVideoThree.setVisibility(View.GONE);
			}else{
				viewHolder.tvVideoThree.setVisibility(View.VISIBLE);
			}
			
			viewHolder.tvVideoThree.setText(fangan.tp+"分钟/次");
			viewHolder.imgVideoCover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String video_id = fangan.videoid;
					if (video_id!=null) {
						int count = 1;
						try {
							// The play count is tp minutes × 60 divided by the video's span in
							// seconds, using integer division: tp "5" with span "60" gives 5, and
							// tp "2" with span "50" gives 120 / 50 = 2. A parse failure, a missing
							// span or a span of 0 throws, and count stays at 1.
							count = Integer.parseInt(fangan.tp)*60/Integer.parseInt(UserTiXingActivity.videoid_2_video_time_span.get(fangan.videoid));
						} catch (Exception e) {
							e.printStackTrace();
						}
						UiUtil.playVideo(view.getContext(),video_id,true,count);
					}else{
						UiUtil.showLongToast("视频编号有误");
					}
				}
			});
		}else if (entity.type.equals("pill")) {
			viewHolder.linearLayout1.setVisibility(View.VISIBLE);
			viewHolder.linearLayout2.setVisibility(View.GONE);
			// For type "pill", value must be a PillEntity.pill, and its startTime and endTime must
			// parse as numbers.
			PillEntity.pill pill = (PillEntity.pill) entity.value;
			viewHolder.tvPillFist.setText(pill.pillName);
			viewHolder.tvPillMiddle.setText(pill.count+"粒(片)/次");
			// Milliseconds are divided by 86,400,000 to get days; for example, an end time
			// 864,000,000 ms after the start gives 10 days.
			double total_days = (Double.valueOf(pill.endTime)-Double.valueOf(pill.startTime))/(1000*60*60*24);
			double already_days = (now-Double.valueOf(pill.startTime))/(1000*60*60*24);
			// A start time later than now would give negative days, so the count is clamped to 0.
			if (already_days < 0) {
				already_days = 0;
			}
			// The remainder is truncated: 10 total days and 3.5 days taken gives 6.5, shown as 6,
			// while the days-taken part shows (int) 3.5 = 3.
			int value = (int) (total_days - already_days);
			if (value<0) {
				value = 0;
			}
			viewHolder.tvPillThree.setText("已服药"+(int)already_days+"天，还剩"+ value+"天");
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
