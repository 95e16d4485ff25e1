/*
 * Gives an AutoCompleteTextView its suggestions: the items containing the typed text, taken from a
 * full list that never changes. The filter builds a new list, and publishResults swaps it in as
 * the shown list that getCount and getItem read.
 */
package com.telraria.app.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

/**
 * 搜索下拉提示：显示包含输入文字的疾病名称
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

	/**
	 * The unfiltered source list; filtering only reads from it.
	 */
	private ArrayList<String> allItems;
	/**
	 * Starts as the same list as allItems and is replaced with each published filter result.
	 */
	private ArrayList<String> shownItems;
	private Filter filter;

	public AutoCompleteAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> items) {
		super(context, resource, textViewResourceId, items);
		allItems = items;
		shownItems = items;
	}

	@Override
	public int getCount() {
		return shownItems.size();
	}

	@Override
	public String getItem(int position) {
		return shownItems.get(position);
	}

	@Override
	public Filter getFilter() {
		// The filter is created on first request and reused afterwards.
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					ArrayList<String> list = new ArrayList<String>();
					for (String item : allItems) {
						// A null constraint keeps every item; otherwise the match is a
						// case-sensitive substring test, so "neck" matches "stiff neck" but not
						// "Neck".
						if (constraint == null || item.contains(constraint)) {
							list.add(item);
						}
					}
					FilterResults results = new FilterResults();
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					shownItems = (ArrayList<String>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
