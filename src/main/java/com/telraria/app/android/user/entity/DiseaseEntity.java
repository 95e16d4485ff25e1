/*
 * Disease option for a picker: getId returns disease_id and getDisplayValue returns disease_name,
 * with no other state involved.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.views.PickerDialog;

public class DiseaseEntity extends BaseEntity implements PickerDialog.IPickerItem {

	public int disease_id;
	public String disease_name;
	@Override
	public int getId() {
		return disease_id;
	}
	@Override
	public String getDisplayValue() {
		return disease_name;
	}

}
