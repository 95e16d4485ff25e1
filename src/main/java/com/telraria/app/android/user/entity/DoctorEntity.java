/*
 * Doctor record with profile text, fee and fee_min as ints and the package prices as doubles, so
 * arithmetic that mixes them widens to double. isSelected is the only field with an explicit
 * initial value, false.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;

public class DoctorEntity extends BaseEntity {

	public int id;
	public String photo;
	public String name;
	public int sex;
	public String type;
	public String skill;
	public String resume;
	public int fee;
	public String hospital;
	public String fuwu_time;
	public boolean isSelected = false;
	public double package0;
	public double package1;
	public double package2;
	public double package1_fee1;
	public double package1_fee3;
	public double package2_fee1;
	public double package2_fee5;
	public String service_time;
	public int fee_min;
	public String level;
	public String shangquan;
}
