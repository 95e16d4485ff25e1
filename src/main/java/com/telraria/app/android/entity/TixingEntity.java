/*
 * Reminder response: pills, two string-keyed maps for video days left and video lists, and dosing
 * reminder times.
 */
package com.telraria.app.android.entity;

import java.util.ArrayList;
import java.util.HashMap;

public class TixingEntity extends BaseEntity {
	public ArrayList<PillEntity.pill> pills;
	public HashMap<String, String> timeline;// 康复视频剩余天数Map
	public HashMap<String, ArrayList<KangFuFangAnEntity.VideoInfo>> timeline_video;// 康复视频Map
	public ArrayList<String> remindtime;//服用时间
}
