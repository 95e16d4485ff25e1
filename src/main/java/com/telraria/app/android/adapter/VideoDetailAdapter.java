/*
 * Reuses the expandable group layout to show three fixed sections, each with one line of text
 * taken from the video's details.
 */
package com.telraria.app.android.adapter;

import android.content.Context;

/**
 * 视频详情：注意事项、康复说明、动作要领三组，每组一段文字
 */
public class VideoDetailAdapter extends DiseaseFenQiAdapter {

	public VideoDetailAdapter(Context context, String notice, String recoverDesc, String actionDesc) {
		super(context, new String[] { "注意事项", "康复说明", "动作要领" },
				new String[][] { { notice }, { recoverDesc }, { actionDesc } });
	}
}
