/*
 * Medication list response. Each pill, itself a BaseEntity, holds dose, daily frequency, duration,
 * start and end times, owner phone and a list of dosing times, all as strings.
 */
package com.telraria.app.android.entity;

import java.util.ArrayList;

public class PillEntity extends BaseEntity {

	public ArrayList<pill> pills;
	public static class pill extends BaseEntity
	{
		public String id;  //药物id
		public String pillName;  //药物名称 
		public String count;  //一次用药量 
		public String times;  //每天服用次数 
		public String days;  //服用天数 
		public String endTime;  //结束时间
		public String startTime;  //开始时间 
		public String phone;   //电话号码，同用户帐号
		/**  
		 * 服用时间
		 */
		public ArrayList<String> timeList;
		
	}
	
}
