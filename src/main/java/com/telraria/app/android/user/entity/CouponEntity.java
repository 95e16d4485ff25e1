/*
 * Coupon record with a double price, two int status fields and dates kept as strings that are not
 * parsed here.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;

public class CouponEntity extends BaseEntity {
	
	public String coupon_from;
	public String coupon_number;
	public int date_status;
	public String use_order_number;
	public String use_time;
	public String valid_date;
	public double price;
	
	public int id;
	public int use_status;
	public String create_time;

}
