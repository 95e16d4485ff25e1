/*
 * Plan response in two shapes: doctor plans, each with its own video list and metadata, and a flat
 * system plan of videos. Unlike most entities here it does not extend BaseEntity. VideoInfo is the
 * video record shared across the other entities, and VideoInfoList wraps one video together with
 * the base status fields.
 */
package com.telraria.app.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class KangFuFangAnEntity {
	public ArrayList<YiShengFangan> docProjects;  // 医生诊断方案

	public ArrayList<VideoInfo> projects;  // 系统方案
	
	public static class VideoInfo implements Serializable {

		public String videoid; // 视频Id
		public String name; // 视频名称
		public String imgUrl; // 视频缩略图地址
		public String actionDesc; // 视频功效
		public String recoverDesc; // 疾病康复
		public String notice; // 注意事项
		public String timeSec; // 视频时长
		public String size; // 视频大小
		public String videoId;
		public String fitness;
		public boolean choose;
		public String tpd; //天数
		public String tp; //阶段
	}

	public static class YiShengFangan {
		public ArrayList<VideoInfo> videos; // 医生推荐的视频列表
		public String size; // 视频大小
		public String timeSec; // 长度 s 为单位
		public String projectid; // 项目Id
		public String rTime; // 时间
		public String userPhone; // 用户电话
		public String docName; // 医生名字
		public String issueName; // 疾病名字
		public String ctime;
		public String voiceid;
		
		
		/**
		 * Builds a new plan whose fresh list holds the same VideoInfo objects, so editing a video
		 * through either plan changes both. Only the fields assigned below are carried over; size,
		 * timeSec and ctime stay null. Returns null for null input.
		 */
		public static YiShengFangan copy(YiShengFangan obj){
			if(obj == null) return null;
			YiShengFangan entity = new YiShengFangan();
			if(obj.videos != null){
				ArrayList<VideoInfo> videos = new ArrayList<KangFuFangAnEntity.VideoInfo>();
				for (int i = 0; i < obj.videos.size(); i++) {
					videos.add(obj.videos.get(i));
				}
				entity.videos = videos;
			}
			entity.issueName = obj.issueName;
			entity.docName = obj.docName;
			entity.projectid = obj.projectid;
			entity.rTime= obj.rTime;
			entity.userPhone = obj.userPhone;
			entity.voiceid = obj.voiceid;
			return entity;
			
		}
	}
	
	public static class VideoInfoList extends BaseEntity implements Serializable {
		public VideoInfo video;
	}
}
