/*
 * Holds doctor records in technician_info along with technician_sum, a separate count that is not
 * derived from the list here.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;

import java.util.ArrayList;

public class DoctorListDataEntity extends BaseEntity {
	
	public ArrayList<DoctorEntity> technician_info;
	public int technician_sum;

}
