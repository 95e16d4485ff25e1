/*
 * County option for a picker, identified by county_id and shown as county_name; city_id is carried
 * but is not used by either picker method.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.views.PickerDialog;

public class CountyEntity extends BaseEntity implements PickerDialog.IPickerItem {

	public int city_id;
	public int county_id;
	public String county_name;
	@Override
	public int getId() {
		return county_id;
	}
	@Override
	public String getDisplayValue() {
		return county_name;
	}

}
