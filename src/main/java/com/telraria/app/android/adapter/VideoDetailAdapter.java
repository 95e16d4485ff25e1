package com.telraria.app.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.app.android.R;

/**
 * 视频详情：注意事项、康复说明、动作要领三组，每组一段文字
 */
public class VideoDetailAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private String[] groups = { "注意事项", "康复说明", "动作要领" };
	private String[] texts;

	public VideoDetailAdapter(Context context, String notice, String recoverDesc, String actionDesc) {
		mInflater = LayoutInflater.from(context);
		texts = new String[] { notice, recoverDesc, actionDesc };
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return texts[groupPosition];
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

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.groupview_layout, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.group_image);
		image.setImageResource(isExpanded ? R.drawable.expandablelist_shangla : R.drawable.expandablelist_xiala);
		TextView text = (TextView) convertView.findViewById(R.id.group_text);
		text.setText(groups[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView).setText(texts[groupPosition]);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
