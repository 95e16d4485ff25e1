/*
 * Full order record: total_price, price and coupon_price are doubles, status and pay_type are raw
 * ints whose meanings are not defined here, and the names and region parts are plain strings.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;

public class OrderDetailEntity extends BaseEntity {
	
	public String order_number;
	public String service_time;
	public String service_site;
	public String technician_name;
	public String technician_level;
	public String phone;
	public double total_price;
	public double price;
	public String user_name;
	public String disease_name;
	public String dept_name;
	public String province_name;
	public String city_name;
	public String county_name;
	public int order_id;
	public int status;
	public int pay_type;
	public double coupon_price;

}
