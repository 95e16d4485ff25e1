/*
 * Case-record response: each archive entry holds patient, issue, revisit time, voice ID and its
 * prescribed videos.
 */
package com.telraria.app.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class BingliDangan extends BaseEntity {

	public ArrayList<Dangan> projects;

	public static class Dangan implements Serializable{

		public String issueName;  //疾病名称
		public String userName;   //患者姓名
		public String docPhone;   //医生手机
		public String sex;        //性别
		public String rTime;   //复诊时间
		public String voiceid;    //语音数据ID
		public String ctime;        //创建时间
		/**
		 * VideoInfo is Serializable, so an entry can go into a Bundle.
		 */
		public ArrayList<KangFuFangAnEntity.VideoInfo> videos;
	}

}
