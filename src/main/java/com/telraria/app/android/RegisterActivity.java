/*
 * Runs the first registration step: it asks for an SMS code, checks the form, then branches on the
 * chosen role. Doctors go to a second screen that receives the phone number and password, and no
 * registration request is sent from here. Other roles register at once through CommonApi.register
 * and then continue to the user-profile screen with the phone number.
 */
package com.telraria.app.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.doctor.ui.ContinueDoctorInfomationActivity;
import com.telraria.app.android.entity.RegisterEntity;
import com.telraria.app.android.entity.VerifyCodeEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.ui.ContinueUserInfomationActivity;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.UiUtil;

/**
 * 注册第一步：手机号、验证码、密码、身份
 */
public class RegisterActivity extends BaseActivity {

	private EditText etPhone;
	private EditText etVerify;
	private EditText etPwd;
	private RadioGroup rgRole;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		HeaderUtil.initLeftButton(this, -1);
		HeaderUtil.initTitleText(this, "注册");
		etPhone = (EditText) findViewById(R.id.et_user_tel);
		etVerify = (EditText) findViewById(R.id.et_user_verify);
		etPwd = (EditText) findViewById(R.id.et_user_pwd);
		rgRole = (RadioGroup) findViewById(R.id.rg_role);
		findViewById(R.id.btn_get_verify).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code request only needs the phone number; the code and password fields are
				// not checked here.
				String phone = etPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					UiUtil.showShortToast("请输入手机号码~");
					return;
				}
				CommonApi.getVerifyCode(phone, new MyHttpResponseHandler(true, true, RegisterActivity.this) {

					@Override
					public void processSucData(String responseString) {
						// Only response code 200 counts as a sent code; any other code shows the
						// failure toast.
						VerifyCodeEntity entity = new Gson().fromJson(responseString, VerifyCodeEntity.class);
						if (entity.code == 200) {
							UiUtil.showShortToast("验证码获取成功，请查收手机短信~");
						} else {
							UiUtil.showShortToast("验证码获取失败~");
						}
					}
				});
			}
		});
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				next();
			}
		});
	}

	private void next() {
		// phone and pwd are final because the anonymous response handler captures them.
		final String phone = etPhone.getText().toString().trim();
		String code = etVerify.getText().toString().trim();
		final String pwd = etPwd.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			UiUtil.showShortToast("请输入手机号码~");
			return;
		}
		if (TextUtils.isEmpty(code)) {
			UiUtil.showShortToast("验证码不能为空");
			return;
		}
		// The length is counted after trimming: "abc12" has 5 characters and is rejected, while
		// "abc123" passes.
		if (pwd.length() < 6) {
			UiUtil.showShortToast("密码长度至少6位");
			return;
		}
		if (rgRole.getCheckedRadioButtonId() == R.id.rb_doctor) {
			// 医生在第二步填完资料后再注册
			Intent intent = new Intent(this, ContinueDoctorInfomationActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("password", pwd);
			startActivity(intent);
			finish();
			return;
		}
		// The verification code is checked only by the server; the remaining string arguments are
		// passed empty.
		CommonApi.register(phone, pwd, phone, 1, code, 1, "", "", "", "", "",
				new MyHttpResponseHandler(true, true, this) {

					@Override
					public void processSucData(String responseString) {
						RegisterEntity result = new Gson().fromJson(responseString, RegisterEntity.class);
						// The password is not passed on, so the next screen only gets the phone
						// number.
						if (result.code == 200) {
							Intent intent = new Intent(RegisterActivity.this, ContinueUserInfomationActivity.class);
							intent.putExtra("phone", phone);
							startActivity(intent);
							finish();
						} else {
							UiUtil.showShortToast("注册失败!");
						}
					}
				});
	}
}
