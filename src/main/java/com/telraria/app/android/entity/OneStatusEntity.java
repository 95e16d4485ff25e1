/*
 * Groups reminders under one reminder time: the time's label and the list of reminder entries.
 */
package com.telraria.app.android.entity;

import java.util.List;

/**
 * 提醒时间分组：一个提醒时间及其下的提醒
 */
public class OneStatusEntity {

	private String statusName;
	private List<TixingPaixuEntity> twoList;

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public List<TixingPaixuEntity> getTwoList() {
		return twoList;
	}

	public void setTwoList(List<TixingPaixuEntity> twoList) {
		this.twoList = twoList;
	}
}
