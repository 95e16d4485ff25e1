/*
 * History plan response. Each Serializable project carries revisit and creation times, issue,
 * project ID, patient phone, doctor name and its VideoInfo list.
 */
package com.telraria.app.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class LishiFanganEntity extends BaseEntity {

	public ArrayList<project> docProjects;

	public static class project implements Serializable {
		public String rTime; // 时间
		public String ctime; // 创建时间
		public String issueName; // 疾病名称
		public String projectid; // 项目编号
		public String userPhone; // 患者手机
		public String  docName; //医生姓名
		public ArrayList<KangFuFangAnEntity.VideoInfo> videos;

		/**
		 * The videos field above holds VideoInfo, not this type.
		 */
		public static class video  implements Serializable{
			public String tp; //阶段
			public String tpd; //天数
			public String imgUrl; //视频图片
			public String videoid; //视频id
		}
	}
	
}
