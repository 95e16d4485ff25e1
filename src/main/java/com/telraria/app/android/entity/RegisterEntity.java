package com.telraria.app.android.entity;

/*
 * 注册接口返回的是BaseEntity,没有自已的数据结构
 * */
public class RegisterEntity extends BaseEntity {

}
