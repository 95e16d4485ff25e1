/*
 * Shows one self-test question's answers as a single-choice list and records the tapped answer in
 * public fields that the caller reads. Each answer map must hold an "answer" text; the optional
 * "videoIds" value is copied out when that row is tapped.
 */
package com.telraria.app.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 自测问题的答案列表(单选)。每个答案含 answer(文字) 和 videoIds(选中后推荐的视频编号，逗号分隔，可无)
 */
public class ZiCeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> answers = new ArrayList<HashMap<String, String>>();

	/**
	 * True once any row has been tapped since the last refresh.
	 */
	public boolean isChoosed;
	/**
	 * Stays null when nothing is chosen or the chosen answer has no "videoIds" entry.
	 */
	public String currentSelectedVideoIds;
	/**
	 * -1 means no row matches, so nothing is drawn as checked.
	 */
	public int currentSelectPosition = -1;

	public ZiCeAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 换成下一个问题的答案，清除上一次的选择
	 */
	public void refresh(ArrayList<HashMap<String, String>> list) {
		// The new list is used directly rather than copied.
		answers = list;
		isChoosed = false;
		currentSelectedVideoIds = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView tvAnswer = (CheckedTextView) convertView;
		tvAnswer.setText(answers.get(position).get("answer"));
		// The check state is reset on every bind, so recycled rows don't carry over an old tick.
		tvAnswer.setChecked(position == currentSelectPosition);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection lives in the adapter, and notifyDataSetChanged redraws all rows so
				// only this one stays checked.
				isChoosed = true;
				currentSelectPosition = position;
				currentSelectedVideoIds = answers.get(position).get("videoIds");
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
