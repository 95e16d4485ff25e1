/*
 * Base activity that adds a dp-to-pixel helper for its subclasses.
 */
package com.telraria.app.android.base;

import android.app.Activity;

import com.telraria.app.android.util.DisplayTool;

public class BaseActivity extends Activity {

	public int dp2Px(int dp) {
		return DisplayTool.dp2px(this, dp);
	}
}
