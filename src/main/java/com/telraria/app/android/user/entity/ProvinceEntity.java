/*
 * Province option for a picker: getId returns province_id and getDisplayValue returns
 * province_name, with no other state involved.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.views.PickerDialog;

public class ProvinceEntity extends BaseEntity implements PickerDialog.IPickerItem {

	public int province_id;
	public String province_name;
	@Override
	public int getId() {
		return province_id;
	}
	@Override
	public String getDisplayValue() {
		return province_name;
	}
	
}
