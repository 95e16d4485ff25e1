/*
 * Wraps the list of departments in dept_info, which is null until assigned.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;

import java.util.ArrayList;

public class DepartmentDataEntity extends BaseEntity {

	public ArrayList<DepartmentEntity> dept_info;
	
}
