/*
 * One user record. role is an int that HomeActivity compares with 2. birthDay and birthday, like
 * realName and realname, are separate fields that differ only in case.
 */
package com.telraria.app.android.entity;

public class UserEntity extends BaseEntity {
	
	public long user_id;
	public String phone;
	public String photo;
	public String nickName;
	public int role;
	
	public String passWord;
	public String hospital;
	public String realName;
	public String issue;
	
	public int sex;
	public String birthDay;
	public String birthday;
	public String job;
	public String city;
	public String city_name;
	public String keshi;
	public String dept_name;
	public String realname;
	
}
