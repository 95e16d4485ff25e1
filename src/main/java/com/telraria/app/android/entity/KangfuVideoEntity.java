/*
 * Single-video response that FanganDetailActivity parses to fill in a missing name and image URL.
 */
package com.telraria.app.android.entity;

public class KangfuVideoEntity extends BaseEntity{

	// 根据视频videoid获取视频信息(医生端查看历史档案用)
	public KangFuFangAnEntity.VideoInfo video;
	
	
}
