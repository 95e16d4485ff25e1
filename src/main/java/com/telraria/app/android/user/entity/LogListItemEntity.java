/*
 * Log list row made of four strings; service_time stays as text and is not a parsed date.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;

public class LogListItemEntity extends BaseEntity {
	
	public String service_time;
	public String order_number;
	public String technician_name;
	public String user_name;
	
}
