/*
 * Order list row; order_id is an int while user_id is a long, total_price is a double, and times
 * are kept as strings.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;

public class OrderListItemEntity extends BaseEntity {

	public int order_id;
	public String order_number;
	public String service_time;
	public String service_time_start;  //下单时间起始 查询用
	public String service_time_end;    //下单时间结束 查询用
	public String technician_name;
	public String user_name;
	public String disease_name;
	public String county_name;
	public int status;
	public String create_time;
	public double total_price;
	public long user_id;
	
}
