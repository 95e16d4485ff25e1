/*
 * Resets a forgotten password by phone. One button asks the server to text a verification code and
 * then counts down before it can be pressed again; the other checks the form and submits the
 * phone, code and new password. The countdown is a Runnable re-posted every second on the
 * activity's Handler, and it shares the get-code button with the request callback that decides
 * whether to re-enable it. A successful reset closes the screen.
 */
package com.telraria.app.android.common.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.entity.BaseEntity;
import com.telraria.app.android.entity.VerifyCodeEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.UiUtil;

/**
 * 忘记密码
 */
public class FindPwdActivity extends BaseActivity {
	private Button btnSend;
	private Button btnGetVerify;
	private EditText etPwd;
	private EditText etRepwd;
	private EditText etTel;
	private EditText etVerify;
	/**
	 * One timer instance is reused for every request; reset() rewinds it so each new countdown
	 * starts from the full 60 seconds.
	 */
	private VerifyCodeTimer verifyCodeTimer = new VerifyCodeTimer(60);
	/**
	 * Only used to post the countdown with delays; no messages are sent to it in this class.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_layoug);
		HeaderUtil.initLeftButton(this, -1);
		HeaderUtil.initTitleText(this, "忘记密码");
		etPwd = (EditText) findViewById(R.id.et_user_pwd);
		etRepwd = (EditText) findViewById(R.id.et_re_password);
		etTel = (EditText) findViewById(R.id.et_user_tel);
		etVerify = (EditText) findViewById(R.id.et_tel_verify);
		btnGetVerify = (Button) findViewById(R.id.btn_get_verify);
		btnSend = (Button) findViewById(R.id.btn_sumit);
		btnGetVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String strTel = etTel.getText().toString().trim();
				if (TextUtils.isEmpty(strTel)) {
					UiUtil.showShortToast("请输入手机号码~");
					return;
				}
				// Disabled before the request; after a sent code the timer's final tick enables it
				// again, after a failed request onFinish does.
				btnGetVerify.setEnabled(false);
				CommonApi.getVerifyCode(strTel,new MyHttpResponseHandler(true,true,FindPwdActivity.this) {
					// Belongs to this one request's handler, so an earlier request's result cannot
					// affect whether this one re-enables the button.
					private boolean sent;
					
					@Override
					public void processSucData(String responseString) {
						Gson gson = new Gson();
						VerifyCodeEntity entity = gson.fromJson(
								responseString, VerifyCodeEntity.class);
						if(entity.code == 200){
							String verifycode = entity.verifycode;
							UiUtil.showShortToast("验证码获取成功，请查收手机短信~");
							sent = true;
							verifyCodeTimer.reset();
							// The first tick runs one second later, so the button first shows 59s.
							handler.postDelayed(verifyCodeTimer, 1000);
						}else {
							UiUtil.showShortToast("验证码获取失败~");
						}
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						if (!sent) {
							btnGetVerify.setEnabled(true);
						}
					}
				});
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String strPwd =  etPwd.getText().toString().trim();
				String strRePwd = etRepwd.getText().toString().trim();
				String strTel = etTel.getText().toString().trim();
				String strVerifyCode = etVerify.getText().toString().trim();
				if (TextUtils.isEmpty(strTel)) {
					UiUtil.showShortToast("请输入手机号码~");
					return;
				}
				// Checks run in this order and stop at the first failure: phone present, password
				// of at least 6 characters after trimming, both entries equal, code present.
				if (strPwd.length() < 6) {
					UiUtil.showShortToast("密码长度至少6位");
					return;
				}
				if (!strPwd.equals(strRePwd)) {
					UiUtil.showShortToast("两次输入密码不一致");
					return;
				}
				if(TextUtils.isEmpty(strVerifyCode)){
					UiUtil.showShortToast("验证码不能为空");
					return;
				}
				// The confirmation entry is sent; it equals strPwd once the check above has
				// passed.
				CommonApi.repwd(strTel, strVerifyCode, strRePwd,new MyHttpResponseHandler(true,true,FindPwdActivity.this) {
					
					@Override
					public void processSucData(String responseString) {
						BaseEntity entity = new Gson().fromJson(responseString, BaseEntity.class);
						if (entity.code == 200) {
							UiUtil.showLongToast("修改成功,请重新登录");
							finish();
						} else {
							UiUtil.showShortToast("修改失败~");
						}
					}
				});
			}
		});
	}

	private class VerifyCodeTimer implements Runnable {
		private int currentTime = 0;
		private int totalTime;

		public VerifyCodeTimer(int time) {
			this.totalTime = time;
		}

		public void reset() {
			currentTime = 0;
		}

		/**
		 * Each tick adds one second. With totalTime 60 the label counts down from 59s to 1s, and
		 * on the 60th tick it shows the original text, enables the button and stops re-posting.
		 */
		public void run() {
			currentTime++;
			if (currentTime < totalTime) {
				btnGetVerify.setText(totalTime - currentTime + "s");
				handler.postDelayed(this, 1000);
			} else {
				btnGetVerify.setText("获取验证码");
				btnGetVerify.setEnabled(true);
			}
		}
	}
}
