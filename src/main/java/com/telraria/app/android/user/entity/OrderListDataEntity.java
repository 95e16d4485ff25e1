/*
 * Holds order rows in order_info along with order_sum, a separate count that is not derived from
 * the list here.
 */
package com.telraria.app.android.user.entity;

import com.telraria.app.android.base.BaseEntity;

import java.util.ArrayList;

public class OrderListDataEntity extends BaseEntity {

	public ArrayList<OrderListItemEntity> order_info;
	public int order_sum;
	
}
