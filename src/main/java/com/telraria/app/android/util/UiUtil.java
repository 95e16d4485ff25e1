/*
 * UI helpers: toasts built on the application instance, so no Activity is needed, launching an
 * activity with optional extras, opening the video player with a repeat count, reading the display
 * size in pixels, and giving a ListView the full height of its items so it can sit inside a
 * scrolling parent.
 */
package com.telraria.app.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.telraria.app.android.My99IconApplication;
import com.telraria.app.android.common.ui.VideoPlayActivity;

/**
 * 界面公用方法
 */
public class UiUtil {

	public static void showShortToast(String msg) {
		Toast.makeText(My99IconApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(String msg) {
		Toast.makeText(My99IconApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
	}

	public static void openActivity(Context context, Class<?> cls) {
		openActivity(context, cls, null);
	}

	/**
	 * A null bundle launches the activity with no extras.
	 */
	public static void openActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	/**
	 * 播放视频，repeat为true时按count重复播放
	 */
	public static void playVideo(Context context, String videoId, boolean repeat, int count) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra("videoId", videoId);
		// "count" is only added when repeat is true; otherwise the player sees the extra as absent
		// and uses its own default.
		if (repeat) {
			intent.putExtra("count", count);
		}
		context.startActivity(intent);
	}

	/**
	 * 屏幕宽高(像素)：[0]宽，[1]高
	 */
	public static int[] getDisplayWH(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 按所有子项的高度设置ListView的高度(ListView放在ScrollView中时使用)
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// A spec of 0 means UNSPECIFIED with size 0, so each item reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n items have n-1 dividers: three 50px items with a 1px divider give 152px.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
