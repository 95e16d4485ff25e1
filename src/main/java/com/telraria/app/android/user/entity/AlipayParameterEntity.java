/*
 * Groups the payment request parameters as public strings, including the sign and sign_type pair;
 * every field stays null until it is assigned.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;

public class AlipayParameterEntity extends BaseEntity {
	
	public String partner;
	public String sign;
	public String service;
	public String _input_charset;
	public String notify_url;
	public String out_trade_no;
	public String subject;
	public String payment_type;
	public String seller_id;
	public String total_fee;
	public String body;
	public String sign_type;

}
