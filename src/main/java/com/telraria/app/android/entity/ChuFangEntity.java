/*
 * Prescription list response. Each Serializable entry gives the date, hospital, doctor,
 * prescription name and ID, and an image ID.
 */
package com.telraria.app.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ChuFangEntity extends BaseEntity {
	
	public ArrayList<prescribe> prescribes;

	public static class prescribe implements Serializable
	{
		public String ctime;      //开方日期
		public String hospital ;  //就诊医院
		public String doc;        //就诊医生
		public String imgid;      //图片ID
		public String preName;    //处方名称 
		public String id;  //处方id
	}
}
