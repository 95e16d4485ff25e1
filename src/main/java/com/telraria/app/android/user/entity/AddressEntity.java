/*
 * Carries three region lists, for provinces, cities and counties; each is null until assigned.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;

import java.util.ArrayList;

public class AddressEntity extends BaseEntity {
		
	public ArrayList<ProvinceEntity> province_info;
	public ArrayList<CityEntity> city_info;
	public ArrayList<CountyEntity> county_info;

}
