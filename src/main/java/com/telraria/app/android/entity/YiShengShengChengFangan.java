package com.telraria.app.android.entity;

import java.util.List;

// 医生生成方案
public class YiShengShengChengFangan {
	public List<KangFuFangAnEntity.VideoInfo> videos; //视频列表
	/**
	 * Stored as a long here, while other entities hold ctime as a string.
	 */
	public long ctime; //创建时间
	public String docPhone; //医生电话
	public String issueName; //疾病名称
	public String rTime; //就诊时间
	public String userPhone; //用户电话
	public String voiceid; //音频ID
}
