/*
 * Serializable order draft holding the ids and display strings for disease, department and region,
 * plus a chosen doctor.
 */
package com.telraria.app.android.user.entity;

import java.io.Serializable;

public class OrderInfoItem implements Serializable {

	public int disease_id;
	public int department_id;
	public String diseaseStr;
	public String departmentStr;
	public int province_id;
	public int city_id;
	public int county_id;
	public String provinceStr;
	public String cityStr;
	public String countyStr;
	public String dateStr;
	public String detailedAddress;
	/**
	 * Java serialization of this object also needs DoctorEntity to be serializable, or a non-null
	 * value fails with NotSerializableException.
	 */
	public DoctorEntity doctorEntity;
	
}
