/*
 * Adds no fields; a response of this type carries only code and errorMsg.
 */
package com.telraria.app.android.entity;

public class TimelineTimerEntity extends BaseEntity{
}
