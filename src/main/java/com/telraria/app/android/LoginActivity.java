/*
 * Signs a user in by phone number and password and decides which home screen to open. After the
 * fields are checked locally, CommonApi.login posts them, and the JSON reply is parsed into
 * LoginEntity. On success the raw reply is saved to shared preferences, and the static userModel
 * flag is set from the first user's role. Other screens read that flag through getUserModel.
 */
package com.telraria.app.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.common.ui.FindPwdActivity;
import com.telraria.app.android.doctor.ui.HomeActivity;
import com.telraria.app.android.entity.LoginEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.util.SharedPreferenceUtil;
import com.telraria.app.android.util.UiUtil;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

	/** true: 患者模式; false: 医生/技师模式 */
	private static boolean userModel = true;

	private EditText etPhone;
	private EditText etPwd;

	public static boolean getUserModel() {
		return userModel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		etPhone = (EditText) findViewById(R.id.et_user_phone);
		etPwd = (EditText) findViewById(R.id.et_user_pwd);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.tv_find_pwd).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiUtil.openActivity(LoginActivity.this, FindPwdActivity.class);
			}
		});
		findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiUtil.openActivity(LoginActivity.this, RegisterActivity.class);
			}
		});
	}

	private void login() {
		// Both values are trimmed, so input made only of spaces counts as empty.
		String phone = etPhone.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			UiUtil.showShortToast("请输入手机号码");
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			UiUtil.showShortToast("请输入密码");
			return;
		}
		CommonApi.login(phone, pwd, new MyHttpResponseHandler(true, true, this) {

			@Override
			public void processSucData(String responseString) {
				LoginEntity entity = new Gson().fromJson(responseString, LoginEntity.class);
				// A non-200 code, or a missing or empty user_info list, counts as a failure, and
				// nothing is stored.
				if (entity.code != 200 || entity.user_info == null || entity.user_info.isEmpty()) {
					UiUtil.showShortToast("登录失败");
					return;
				}
				// The whole response string is kept under file "login_file", key "user_data", for
				// later screens to read.
				SharedPreferenceUtil.getInstance().putString(LoginActivity.this, "login_file", "user_data",
						responseString);
				// Only role 1 selects patient mode; any other role value goes to the doctor
				// HomeActivity.
				userModel = entity.user_info.get(0).role == 1;
				if (userModel) {
					UiUtil.openActivity(LoginActivity.this, UserMainActivity.class);
				} else {
					UiUtil.openActivity(LoginActivity.this, HomeActivity.class);
				}
				// Closing the login screen keeps Back from returning to it after a successful
				// sign-in.
				finish();
			}
		});
	}
}
