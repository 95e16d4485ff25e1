/*
 * Passes every argument straight to the platform TimePickerDialog constructor and adds no
 * behaviour of its own.
 */
package com.telraria.app.android.views;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * 时间选择对话框，标题由调用者 setTitle 设置。
 */
public class CustomTimePickerDialog extends TimePickerDialog {

	public CustomTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}
}
