/*
 * Lets a logged-in user change the password after confirming a verification code requested for the
 * phone in the stored login record. Tapping the get-code button requests a code and keeps the
 * returned verifycode. It also posts VerifyCodeTimer on handler, which counts down once a second
 * on the button. The submit button checks the fields and compares the typed code with the stored
 * one before calling UserApi.resetPwd. verifyCode is saved in onSaveInstanceState and restored in
 * onCreate, so a recreated screen still accepts a code fetched earlier.
 */
package com.telraria.app.android.user.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.telraria.app.android.My99IconApplication;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.entity.BaseEntity;
import com.telraria.app.android.entity.LoginEntity;
import com.telraria.app.android.entity.VerifyCodeEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.api.UserApi;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;

public class UserModifyPwdActivity extends BaseActivity {

	private EditText etPwd;
	

	
	
	private EditText etRepwd;
	private Button btnGetVerify;
	private EditText etVerify;
	// 服务器返回的验证码
	private String verifyCode;
	// 确认按钮
	private Button btnSend;
	/**
	 * Has no message handling of its own. In this class it only posts VerifyCodeTimer runs with a
	 * delay.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	/**
	 * One 60-step timer is shared by every code request and reset before each new countdown.
	 */
	private VerifyCodeTimer verifyCodeTimer = new VerifyCodeTimer(60);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_resetpwd_layout);
		if (savedInstanceState != null) {
			verifyCode = savedInstanceState.getString("verifyCode");
		}
		HeaderUtil.initLeftButton(this,-1);
		HeaderUtil.initTitleText(this, "修改密码");
		etPwd = (EditText) findViewById(R.id.et_user_pwd);
		etRepwd = (EditText) findViewById(R.id.et_re_password);
		etVerify = (EditText) findViewById(R.id.et_user_verify);
		btnGetVerify = (Button) findViewById(R.id.btn_get_verify);
		btnSend = (Button) findViewById(R.id.btn_sumit);
		btnGetVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginEntity userInfo = StringUtil
						.getLoginEntity(My99IconApplication.getInstance());
				// A null login record, first user entry or phone leads to the failure toast in the
				// else branch instead of a request.
				if(userInfo!=null&&userInfo.user_info.get(0)!=null&&userInfo.user_info.get(0).phone!=null){
					String inputPhone = userInfo.user_info.get(0).phone;
					if (TextUtils.isEmpty(inputPhone)) {
						UiUtil.showShortToast("请输入手机号码~");
						return;
					}
					// Disabled before the request so repeated taps cannot send several codes;
					// the timer enables it again, or onFinish below when no countdown started.
					btnGetVerify.setEnabled(false);
					CommonApi.getVerifyCode(inputPhone,
							new MyHttpResponseHandler(true, true,
									UserModifyPwdActivity.this) {
								// Set only when the reply carries code 200. onFinish therefore
								// re-enables the button only when no countdown has taken it over.
								private boolean counting;

								@Override
								public void onFinish() {
									super.onFinish();
									if (!counting) {
										btnGetVerify.setEnabled(true);
									}
								}
					
								@Override
								public void processSucData(String responseString) {
									Gson gson = new Gson();
									VerifyCodeEntity verifyCodeEntity = gson.fromJson(
											responseString, VerifyCodeEntity.class);
									if (verifyCodeEntity.code == 200) {
										verifyCode = verifyCodeEntity.verifycode;
										UiUtil.showShortToast("验证码获取成功，请查收手机短信~");
										counting = true;
										verifyCodeTimer.reset();
										// The first run comes after one second. With totalTime 60
										// the runs with currentTime 1 to 59 show 59s down to 1s,
										// and the 60th run restores the label and enables the
										// button.
										handler.postDelayed(verifyCodeTimer, 1000);
									} else {
										UiUtil.showShortToast("验证码获取失败~");
									}
								}
							});
				}else{
					UiUtil.showShortToast("获取登录的手机号码失败");
					
				}
				
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String pwd = etPwd.getText().toString().trim();
				String repwd = etRepwd.getText().toString().trim();
				
				String inputPhone = "13900000000";
				String inputVerifyCode = etVerify.getText().toString().trim();
				
				if (TextUtils.isEmpty(inputPhone)) {
					UiUtil.showShortToast("请输入手机号码~");
					return;
				}

				// The new password (second field) must have at least 6 characters.
				if (repwd.length() < 6) {
					UiUtil.showShortToast("密码长度至少6位");
					return;
				}

				if (!pwd.equals(repwd)) {
				}

				// The entered code is checked against the one the verify reply returned; it is not
				// passed to resetPwd.
				if (TextUtils.isEmpty(inputVerifyCode)) {
					UiUtil.showShortToast("验证码不能为空");
					return;
				}
				if (!inputVerifyCode.equals(verifyCode)) {
					UiUtil.showShortToast("验证码错误");
					return;
				}
				
				// repwd goes as the first argument and pwd as the second. The entered code is not
				// sent.
				UserApi.resetPwd(repwd,
						pwd,
						new MyHttpResponseHandler(false, false,
								UserModifyPwdActivity.this) {

							@Override
							public void processSucData(String responseString) {
								Gson gson = new Gson();
								BaseEntity baseEntity = gson.fromJson(responseString,
										BaseEntity.class);
								// A null errorMsg counts as success. Any other value is shown to
								// the user as it is.
								if (baseEntity.errorMsg != null) {
									UiUtil.showLongToast(baseEntity.errorMsg);
								} else {
									UiUtil.showLongToast("修改成功,请重新登录");
								}
							}
						});

			

			}

		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("verifyCode", verifyCode);
	}

	/**
	 * Runnable that posts itself again on handler every second until currentTime reaches
	 * totalTime. Meanwhile it writes the seconds left onto btnGetVerify, and at the end it
	 * restores the label and enabled state.
	 */
	private class VerifyCodeTimer implements Runnable {
		private int totalTime;
		private int currentTime = 0;

		public VerifyCodeTimer(int time) {
			totalTime = time;
		}

		public void reset() {
			// Only clears the count. Runs already posted on handler are not removed.
			currentTime = 0;
		}

		@Override
		public void run() {
			currentTime++;
			if (currentTime < totalTime) {
				btnGetVerify.setText((totalTime - currentTime) + "s");
				handler.postDelayed(this, 1000);
			} else {
				btnGetVerify.setText("获取验证码");
				btnGetVerify.setEnabled(true);
			}
		}
	}

}
