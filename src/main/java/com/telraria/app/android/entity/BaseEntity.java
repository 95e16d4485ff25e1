/*
 * Status code and error message that the response entities below inherit.
 */
package com.telraria.app.android.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {

	public int code; // 状态码
	public String errorMsg; // 失败消息
}
