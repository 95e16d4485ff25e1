/*
 * Phase list response; each phase pairs a name with its VideoInfo list.
 */
package com.telraria.app.android.entity;

import java.util.ArrayList;

public class KangfuFenqi extends BaseEntity {

	public ArrayList<phase> phases;

	public static class phase {
		public String phaseName; // 分期名称
		public ArrayList<KangFuFangAnEntity.VideoInfo> vidoes; // 视频list
	}

	
}
