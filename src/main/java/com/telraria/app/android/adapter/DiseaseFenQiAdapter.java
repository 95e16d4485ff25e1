/*
 * Feeds an ExpandableListView with titled groups of text lines, taken from two parallel arrays.
 * The public constructor fills in three fixed cervical-spine rehabilitation phases; subclasses can
 * pass their own arrays. Group and child views are inflated once and then recycled by the list.
 */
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
 * 颈椎病的康复分期：每期为一组，组内为该期的康复要点
 */
public class DiseaseFenQiAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	/**
	 * Group titles; the number of entries sets the group count.
	 */
	private String[] phases;
	/**
	 * Rows of child text; there must be at least as many rows as phases, or getChildrenCount goes
	 * out of bounds.
	 */
	private String[][] items;

	public DiseaseFenQiAdapter(Context context) {
		this(context, new String[] { "急性期", "缓解期", "恢复期" }, new String[][] {
				{ "颈部制动，必要时佩戴颈托", "颈肩部热敷，放松肌肉" },
				{ "颈部前屈后伸练习", "颈部左右侧屈练习", "耸肩与肩部环绕练习" },
				{ "颈部抗阻力量练习", "扩胸运动", "保持正确坐姿和睡姿" } });
	}

	/**
	 * 每组一个标题，组内为若干条文字
	 */
	protected DiseaseFenQiAdapter(Context context, String[] phases, String[][] items) {
		mInflater = LayoutInflater.from(context);
		this.phases = phases;
		this.items = items;
	}

	@Override
	public int getGroupCount() {
		return phases.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return phases[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		// IDs are plain positions, which is why hasStableIds returns false.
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
			// Inflated with no parent, so the view is attached later by the list itself.
			convertView = mInflater.inflate(R.layout.groupview_layout, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.group_image);
		// The arrow image follows the group's expanded state each time the view is bound,
		// including recycled views.
		image.setImageResource(isExpanded ? R.drawable.expandablelist_shangla : R.drawable.expandablelist_xiala);
		TextView text = (TextView) convertView.findViewById(R.id.group_text);
		text.setText(phases[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is a TextView, which makes the cast below valid.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView).setText(items[groupPosition][childPosition]);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children can't be selected; rows are information only.
		return false;
	}
}
