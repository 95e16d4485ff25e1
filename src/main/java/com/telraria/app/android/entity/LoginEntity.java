/*
 * Login response: user list plus session ID; HomeActivity reads the role of user_info's first
 * entry.
 */
package com.telraria.app.android.entity;

import java.util.ArrayList;

public class LoginEntity extends BaseEntity {

	public ArrayList<UserEntity> user_info;// user info list
	public String sessionid;

}
