/*
 * City option for a picker, identified by city_id and shown as city_name; province_id is carried
 * but is not used by either picker method.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.views.PickerDialog;

public class CityEntity extends BaseEntity implements PickerDialog.IPickerItem {

	public int city_id;
	public String city_name;
	public int province_id;
	@Override
	public int getId() {
		return city_id;
	}
	@Override
	public String getDisplayValue() {
		return city_name;
	}
	
}
