/*
 * Settings screen whose onCreate sets the layout, the header back button and title, then makes the
 * modify-password row open UserModifyPwdActivity through UiUtil.openActivity.
 */
package com.telraria.app.android.user.ui;

import android.os.Bundle;
import android.view.View;

import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.UiUtil;

public class UserSettingActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_set_layout);
		HeaderUtil.initLeftButton(this, -1);
		HeaderUtil.initTitleText(this, "设置");
		//修改密码
		findViewById(R.id.set_modifypwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtil.openActivity(UserSettingActivity.this, UserModifyPwdActivity.class);
			}
		});
	}
}
