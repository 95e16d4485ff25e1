/*
 * Upload response whose only added field is an image ID.
 */
package com.telraria.app.android.entity;

public class UploadEntity extends BaseEntity {
	
	public String imgid;
	
	
}
