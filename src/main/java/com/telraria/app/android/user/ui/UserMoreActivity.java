/*
 * Builds a menu screen whose rows open other screens or actions, with some rows depending on
 * LoginActivity.getUserModel(). initView uses that flag to decide whether the header, coupon and
 * share rows are shown, and attaches a click listener to each row. The class also implements
 * ShareDialog.OnClickShareListener. Two of its callbacks share the same web page through
 * WeixinShareManager with different target values, and the QQ and QZone callbacks do nothing.
 * Logging out clears the stored login record, opens LoginActivity and finishes this screen.
 */
package com.telraria.app.android.user.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.telraria.app.android.LoginActivity;
import com.telraria.app.android.R;
import com.telraria.app.android.WebActivity;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.entity.LoginEntity;
import com.telraria.app.android.util.SharedPreferenceUtil;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;
import com.telraria.app.android.util.WeixinShareManager;
import com.telraria.app.android.views.ShareDialog;
import com.umeng.fb.FeedbackAgent;

public class UserMoreActivity extends BaseActivity implements
		ShareDialog.OnClickShareListener {
	/**
	 * Built on the first tap of ll_yuyue and reused on later taps.
	 */
	Dialog phoneCallDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_more_layout);
		initView();
	}
	
	
	public void initView(){
		// When the flag is true, the header is hidden and the coupon and share rows are shown with
		// listeners. When it is false, those rows are hidden and get no listener.
		if(LoginActivity.getUserModel()){
			this.findViewById(R.id.layout_header).setVisibility(View.GONE);
			
		}else{
			this.findViewById(R.id.layout_header).setVisibility(View.VISIBLE);

		}
		if(LoginActivity.getUserModel()){
			this.findViewById(R.id.ll_coupon_info).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_coupon_info).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyCouponActivity.launch(UserMoreActivity.this);
				}
			});
		}else{
			this.findViewById(R.id.ll_coupon_info).setVisibility(View.GONE);

		}
		
		// The rows from here on get listeners whatever the flag is.
		findViewById(R.id.ll_rizhi).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginEntity entity = StringUtil.getLoginEntity(UserMoreActivity.this);
				// Reads the first user entry of the stored login record and passes its user_id,
				// with "1" and true, to UserLogListActivity.launch.
				UserLogListActivity.launch(UserMoreActivity.this, entity.user_info.get(0).user_id, "1", true);
			}
		});
		if(LoginActivity.getUserModel()){
			this.findViewById(R.id.ll_share_wx).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_share_wx).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickWeiXinQuan();
				}
			});
		}else{
			this.findViewById(R.id.ll_share_wx).setVisibility(View.GONE);

		}
		
		findViewById(R.id.ll_setting).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UiUtil.openActivity(UserMoreActivity.this, UserSettingActivity.class);
			}
		});
		
		findViewById(R.id.ll_about_us).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle b = new Bundle();
				b.putString("url", "http://www.app.example/about.html");
				b.putString("name", "关于我们");
				UiUtil.openActivity(UserMoreActivity.this, WebActivity.class, b);
			}
		});
		
		findViewById(R.id.ll_person_info).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UserInfoActivity.launch(UserMoreActivity.this);
			}
		});
		
		findViewById(R.id.ll_yijianfankui).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UiUtil.showShortToast("意见反馈");
				// Each tap creates a new FeedbackAgent, opens the feedback screen, and then calls
				// sync on that same agent.
				FeedbackAgent fb = new FeedbackAgent(UserMoreActivity.this);
				fb.startFeedbackActivity();
				
				 

				fb.sync();
				
			}
		});
		
		
		
		findViewById(R.id.ll_tuichu_denglu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UiUtil.showShortToast("已退出");
				String account = SharedPreferenceUtil.getInstance().getString(
						UserMoreActivity.this, "login_file",
						"user_data", "");
				// The saved login is cleared by storing an empty string under user_data in
				// login_file.
				SharedPreferenceUtil.getInstance().putString(
						UserMoreActivity.this, "login_file",
						"user_data", "");
				
				UiUtil.openActivity(UserMoreActivity.this, LoginActivity.class);
				// finish removes this screen, so going back from LoginActivity does not return to
				// it.
				UserMoreActivity.this.finish();
			}
		});
		
		findViewById(R.id.ll_yuyue).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (phoneCallDialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(UserMoreActivity.this);
					// Not cancelable, so the dialog closes only through its two buttons.
					builder.setCancelable(false);
					builder.setTitle("Title");
					builder.setMessage("客服电话:" + "4000000000");
					builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// ACTION_DIAL opens the dialer with the number filled in but does not
							// place the call.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
							startActivity(intent);
						}
					});
					
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					
					// builder.show() creates the dialog, shows it and returns it. On the first tap
					// the check below therefore finds it already showing.
					phoneCallDialog = builder.show();
				}
				
				// On later taps the saved dialog is shown again, once it has been dismissed.
				if (phoneCallDialog != null && !phoneCallDialog.isShowing())
					phoneCallDialog.show();
			}
		});
	}
	
	
	
	@Override
	public void onClickWeiXinQuan() {
		// Both share callbacks build the same page content. Only the second argument to
		// shareByWeixin differs: 1 here and 0 in onClickWeiFriend.
		WeixinShareManager.ShareContentWebpage mContent = WeixinShareManager.getInstance(UserMoreActivity.this )
				.new ShareContentWebpage(
						"示例应用，您的随身康复师", "示例应用，您的随身康复师",
						"http://www.app.example:8080",
						R.drawable.ic_launcher, 3);
		WeixinShareManager.getInstance(this)
				.shareByWeixin(mContent, 1);

	}

	@Override
	public void onClickWeiFriend() {
		WeixinShareManager.ShareContentWebpage mContent = WeixinShareManager.getInstance(UserMoreActivity.this )
				.new ShareContentWebpage(
						"示例应用，您的随身康复师", "示例应用，您的随身康复师",
						 "http://www.app.example:8080",
						R.drawable.ic_launcher, 3);
		WeixinShareManager.getInstance(this)
				.shareByWeixin(mContent, 0);
	}
	@Override
	public void onClickQQ() {
		
	}

	@Override
	public void onClickQZone() {
	}
	

}
