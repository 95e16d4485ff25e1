/*
 * Shows the logged-in user's profile, taken from the first user_info entry of
 * StringUtil.getLoginEntity. The profile is reloaded in every onResume, so changes made in the
 * editor screens appear on return. Each row except the avatar opens an editor screen. A tap on the
 * avatar opens PhotoActivity. Its result is uploaded through CommonApi.upload, and the returned
 * image id goes to submit(). submit() sends the update request and, on code 200, stores the
 * response as the new login data and redisplays it. In user mode the last two rows show job and
 * diagnosed disease; otherwise they show hospital and department.
 */
package com.telraria.app.android.user.ui;

import com.telraria.app.android.config.URLConstants;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telraria.app.android.LoginActivity;
import com.telraria.app.android.My99IconApplication;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.entity.LoginEntity;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.util.SharedPreferenceUtil;
import com.telraria.app.android.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

//this layout are informations of user which need to be filled in
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static entry point that starts the screen with no extras.
	 */
	public static void launch(Context context) {
		Intent it = new Intent(context, UserInfoActivity.class);
		context.startActivity(it);
	}

	ImageView eiv_icon;
	TextView tv_name;
	TextView tv_nickname;
	TextView tv_sex;
	TextView tv_birthday;
	TextView tv_city;
	TextView tv_job;
	TextView tv_pain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_layout);
		initUI();
		addListeners();
		// Created in onCreate so that it already exists when onResume calls load() for the first
		// time.
		bitmapUtils = new BitmapUtils(this,"com.telraria",0.6f);
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	private void initUI() {
		eiv_icon = (ImageView) findViewById(R.id.eiv_icon);

		tv_name = (TextView) findViewById(R.id.tv_name);

		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_job = (TextView) findViewById(R.id.tv_job);
		tv_pain = (TextView) findViewById(R.id.tv_pain);
	}

	private void addListeners() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		//role 3 gets no listeners, so its information cannot be edited here
		int role = StringUtil.getLoginEntity(My99IconApplication.getInstance()).user_info.get(0).role;
		if(3 != role){
			eiv_icon.setOnClickListener(this);
			findViewById(R.id.rl_nickname).setOnClickListener(this);
			findViewById(R.id.rl_sex).setOnClickListener(this);
			findViewById(R.id.rl_birthday).setOnClickListener(this);
			findViewById(R.id.rl_city).setOnClickListener(this);
			findViewById(R.id.rl_job).setOnClickListener(this);
			findViewById(R.id.rl_pain).setOnClickListener(this);
		}
	}

	/**
	 * Set by load(); onClick and submit() read the phone number and other fields from it, so they
	 * depend on load() having run in onResume.
	 */
	LoginEntity loginEntity;
	BitmapUtils bitmapUtils;
	/**
	 * Fetches the login entity again on every call instead of keeping an old copy, so data saved
	 * by submit() or by the editor screens is picked up.
	 */
	private void load() {
		// my head pic
		loginEntity = StringUtil.getLoginEntity(My99IconApplication
				.getInstance());
		String photo = loginEntity.user_info.get(0).photo;
		// When there is no photo, the ImageView keeps whatever it showed before.
		if(!TextUtils.isEmpty(photo)){
			bitmapUtils.display(eiv_icon, 
					URLConstants.URL_IMAGE + photo,
					true);
		}
		// user name
		tv_name.setText(loginEntity.user_info.get(0).phone);
		tv_nickname.setText(loginEntity.user_info.get(0).realName);
		// Only 1 is shown as "男"; any other value, such as 0 or 2, is shown as "女".
		tv_sex.setText(loginEntity.user_info.get(0).sex == 1 ? "男" : "女");
		tv_birthday.setText(loginEntity.user_info.get(0).birthDay);
		tv_city.setText(loginEntity.user_info.get(0).city_name);
		//user mode: job and diagnosed disease
		if(LoginActivity.getUserModel()){
			((TextView)findViewById(R.id.tv_job_title)).setText("职业");
			((TextView)findViewById(R.id.tv_pain_title)).setText("已诊断疾病");
			// The row titles and values change together with the mode, so the job and pain rows
			// mean different fields for users and for others.
			tv_job.setText(loginEntity.user_info.get(0).job);
			tv_pain.setText(loginEntity.user_info.get(0).issue);
		}else{
			//otherwise hospital and department
			((TextView)findViewById(R.id.tv_job_title)).setText("医院");
			((TextView)findViewById(R.id.tv_pain_title)).setText("科室");
			tv_job.setText(loginEntity.user_info.get(0).hospital);
			tv_pain.setText(loginEntity.user_info.get(0).dept_name);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3003:
			// Only a result of 6034 from the photo screen carries a file path under "file"; any
			// other result code is ignored.
			if (6034 == resultCode) {
				String file=data.getStringExtra("file");
				try {
					// The upload runs asynchronously. A FileNotFoundException raised while it
					// starts shows "上传照片失败".
					CommonApi.upload(1,new File(file),new MyHttpResponseHandler(true) {

						@Override
						public void processSucData(String responseString) {
							Log.d("FILE UPLOAD",responseString);
							JSONObject json=null;
							try {
								json=new JSONObject(responseString);
								// optLong gives 0 when "imgid" is missing, so "0" would then be
								// submitted as the photo id.
								submit(String.valueOf(json.optLong("imgid")));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
						
					});
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(this, "上传照片失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			onBackPressed();
			break;
		case R.id.eiv_icon:
			// Uses request code 3003, which onActivityResult handles; the other editors are opened
			// without a result handler here, and their changes show through onResume.
			PhotoActivity.launch(this, 120, 120, false, 3003);
			break;
		case R.id.rl_nickname:
			ModifyInfoActivity.launch(this, loginEntity.user_info.get(0).phone,
					"设置姓名", 3001);
			break;
		case R.id.rl_sex:
			// The current sex code is passed as a string so that the chooser can start from it.
			ChoiceSexActivity.launch(this, loginEntity.user_info.get(0).phone,
					String.valueOf(loginEntity.user_info.get(0).sex));
			break;
		case R.id.rl_birthday:
			SelectorInfoActivity.launch(this, loginEntity.user_info.get(0).phone);
			break;
		case R.id.rl_city:
			ModifyInfoActivity.launch(this, loginEntity.user_info.get(0).phone,
					"设置城市", 3003);
			break;
		case R.id.rl_job:
			// The same row opens a job chooser in user mode and a free-text hospital editor
			// otherwise, which matches the titles set in load().
			if(LoginActivity.getUserModel()){
				ChoiceJobActivity.launch(this, loginEntity.user_info.get(0).phone);
			}else{
				ModifyInfoActivity.launch(this, loginEntity.user_info.get(0).phone,
						"设置医院", 3004);

			}
			break;
		case R.id.rl_pain:
			if(LoginActivity.getUserModel()){
				ModifyInfoActivity.launch(this, loginEntity.user_info.get(0).phone,
						"已诊断疾病", 3002);
			}else{
				ModifyInfoActivity.launch(this, loginEntity.user_info.get(0).phone,
						"设置科室", 3005);

			}
			break;
		}
	}

	/**
	 * Sends the new photo id together with the user's phone as GET query parameters to URL_UPDATE.
	 */
	private void submit(String id){
		HttpUtils http=new HttpUtils();
		// The query parameters are encoded as GBK.
		RequestParams params=new RequestParams("GBK");
		params.addQueryStringParameter("access_code", "2004");
		params.addQueryStringParameter("phone", loginEntity.user_info.get(0).phone);
		params.addQueryStringParameter("photo", id);
		params.addQueryStringParameter("sign", "");
		http.send(HttpRequest.HttpMethod.GET, URLConstants.URL_UPDATE, params, new BaseRequestCallBack<String>(this) {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String json=responseInfo.result;
				JSONObject top=null;
				try {
					top=new JSONObject(json);
					// A missing "code" is read as 0 and so counts as failure; the server's
					// "message" is shown, or "错误" if it has none.
					if(top.optInt("code", 0)!=200){
						Toast.makeText(UserInfoActivity.this, top.optString("message","错误"), Toast.LENGTH_SHORT).show();
					}else{
						//保存用户信息
						SharedPreferenceUtil.getInstance().putString(UserInfoActivity.this,
								"login_file", "user_data", json);
						load();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure gets no handling beyond the base callback.
				super.onFailure(error, msg);
				
			}
		});
	}
}
