/*
 * Red-dot notice response listing people by name, phone and revisit time.
 */
package com.telraria.app.android.entity;

import java.util.ArrayList;

/*
 * 红点和消息提示
 * */
public class HongDianEntity extends BaseEntity{

	public ArrayList<rpersons> rpersons;
	
	public static  class rpersons {
		public String name;//姓名
		public String phone;//电话
		public String rtime;//复诊时间
	}
}
