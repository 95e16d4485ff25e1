/*
 * Response carrying a flat list of VideoInfo records.
 */
package com.telraria.app.android.entity;

import java.util.ArrayList;

// 获取说标手的所有视频列表
public class ShuobiaoshouEntity extends BaseEntity {

	public ArrayList<KangFuFangAnEntity.VideoInfo> videos;
}
