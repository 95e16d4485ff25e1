/*
 * Response adding a single verifycode string to the base status fields.
 */
package com.telraria.app.android.entity;

public class VerifyCodeEntity extends BaseEntity {
	
	public String verifycode;
	
	
}
