/*
 * Wraps the disease list in disease_info, which is null until assigned.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;

import java.util.ArrayList;

public class DiseaseDataEntity extends BaseEntity {

	public ArrayList<DiseaseEntity> disease_info;
	
}
