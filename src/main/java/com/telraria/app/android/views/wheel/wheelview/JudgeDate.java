/*
 * Checks that a non-null string parses under a SimpleDateFormat pattern; a null string gives false
 * without building a formatter.
 */
package com.telraria.app.android.views.wheel.wheelview;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为给定格式的合法日期。
 */
public class JudgeDate {

	public static boolean isDate(String date, String pattern) {
		if (date == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing makes a value such as month 13 or day 32 fail, where lenient parsing
		// would roll it over into the next month or year.
		format.setLenient(false);
		try {
			format.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
