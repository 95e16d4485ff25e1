/*
 * Department option for a picker: getId returns dept_id and getDisplayValue returns dept_name,
 * with no other state.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.views.PickerDialog;

public class DepartmentEntity extends BaseEntity implements PickerDialog.IPickerItem {

	public int dept_id;
	public String dept_name;
	@Override
	public int getId() {
		return dept_id;
	}
	@Override
	public String getDisplayValue() {
		return dept_name;
	}

}
