/*
 * Hosts five child activities in a TabHost and switches between them from a RadioGroup. initTab
 * registers tabs tagged "0" to "4". onCheckedChanged reads the checked button's tag, shows the tab
 * with that tag, restyles every button and sets the header for that tab. changeTab and the
 * new-plan dialog both switch tabs through a radio button click, so every switch takes the same
 * path. While the activity is resumed, a Timer polls the server through CommonApi and offers to
 * jump to tab 1 when the reply reports a positive count. The static instance and the public
 * methods let other screens reach the running activity.
 */
package com.telraria.app.android;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.config.Constants;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.ui.HomeActivity;
import com.telraria.app.android.user.ui.UserKangFuFangAnActivity;
import com.telraria.app.android.user.ui.UserLsfaActivity;
import com.telraria.app.android.user.ui.UserMoreActivity;
import com.telraria.app.android.user.ui.UserOrderActivity;
import com.telraria.app.android.user.ui.UserTiXingActivity;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.UiUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMainActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	public TabHost mTabHost;
	private RadioGroup mRadioGroup;
	/**
	 * Normal icons, indexed by radio button position. onCheckedChanged reads entry i for each
	 * child, so the group must have no more children than this array and mTabDrawablePressIds have
	 * entries.
	 */
	private int[] mTabDrawableIds = { R.drawable.tab1_normal,
			R.drawable.tab2_normal, R.drawable.tab_6_normal,
			R.drawable.tab4_normal, R.drawable.tab_7_normal };

	/**
	 * Highlighted icons for the selected button, indexed by the position parsed from its tag.
	 */
	private int[] mTabDrawablePressIds = { R.drawable.tab1_press,
			R.drawable.tab2_press, R.drawable.tab_6_press,
			R.drawable.tab4_press, R.drawable.tab_7_press };
	/**
	 * Recreated in every onResume because onPause cancels it, and a cancelled java.util.Timer
	 * refuses new tasks.
	 */
	private Timer timer;
	/**
	 * Static handle to the running activity, set in onCreate and again in each onResume.
	 */
	public static UserMainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stores the display size in shared Constants before any tab activity is created.
		Constants.SCREEN_METRIC = UiUtil.getDisplayWH(this);
		// Starts the Umeng update check and enables push before the UI is built.
		UmengUpdateAgent.update(this);
		PushAgent.getInstance(this).enable();
		PushAgent.getInstance(this).onAppStart();
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_main_layout);
		initTab();
		// Shows the first tab. This call does not pass through the radio listener, so initTab
		// highlights button 0 by hand.
		mTabHost.setCurrentTabByTag("0");
		instance = this;
	}

	/**
	 * Flags new content on the plan tab's activity if it exists, and turns the second radio button
	 * orange with the red-dot icon.
	 */
	public void noticeHaveNewFangan() {
		if (UserKangFuFangAnActivity.instance != null) {
			UserKangFuFangAnActivity.instance.have_new = true;
		}
		// The orange text and red-dot icon last only until the next onCheckedChanged, which resets
		// every button to its mTabDrawableIds icon.
		RadioButton btn = (RadioButton) mRadioGroup.getChildAt(1);
		btn.setTextColor(getResources().getColor(R.color.orange));
		btn.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tab2_normal_red, 0, 0);
	}

	private void initTab() {
		mTabHost = getTabHost();
		// Tab tags must equal the radio buttons' tag strings, because onCheckedChanged parses the
		// tag to pick the tab. Labels are empty and each indicator uses the launcher icon.
		mTabHost.addTab(buildTabSpec("0", "", R.drawable.ic_launcher, new Intent(
		        UserMainActivity.this, HomeActivity.class)));
		mTabHost.addTab(buildTabSpec("1", "", R.drawable.ic_launcher,
				new Intent(UserMainActivity.this, UserKangFuFangAnActivity.class)));
		mTabHost.addTab(buildTabSpec("2", "", R.drawable.ic_launcher,
                new Intent(UserMainActivity.this, UserOrderActivity.class)));
		mTabHost.addTab(buildTabSpec("3", "", R.drawable.ic_launcher, new Intent(
				UserMainActivity.this, UserTiXingActivity.class)));
		mTabHost.addTab(buildTabSpec("4", "", R.drawable.ic_launcher,
				new Intent(UserMainActivity.this, UserMoreActivity.class)));
		mRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
		// The listener is attached after the tabs exist, since it switches mTabHost.
		mRadioGroup.setOnCheckedChangeListener(this);
		// Initial highlight of button 0, matching the tab chosen in onCreate.
		RadioButton btn = (RadioButton) mRadioGroup.getChildAt(0);
		btn.setTextColor(getResources().getColor(R.color.orange));
		btn.setCompoundDrawablesWithIntrinsicBounds(0,
				mTabDrawablePressIds[0], 0, 0);
	}

	public void changeTab(int tabId) {
		// The click checks the button and so runs onCheckedChanged, which switches the tab and the
		// header. Clicking a radio button that is already checked does not change its state, so in
		// that case nothing happens.
		mRadioGroup.getChildAt(tabId).performClick();
	}

	/**
	 * 设置Tab图标
	 */
	private TabHost.TabSpec buildTabSpec(String tag, String label,
			int resIcon, final Intent content) {
		// The tag identifies the tab for setCurrentTabByTag, and the content intent starts the
		// child activity when the tab is first shown.
		return mTabHost.newTabSpec(tag)
				.setIndicator(label, getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {

		// Maps the checked view id to a position through the button's tag string. For example, a
		// button tagged "3" gives position 3, shows tab "3" and applies mTabDrawablePressIds[3].
		final int position = Integer.valueOf((String) findViewById(id).getTag());
		mTabHost.setCurrentTabByTag(position + "");

		// Resets every button to black text and its normal icon before highlighting the selected
		// one, which also clears the red dot set by noticeHaveNewFangan.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton btn = (RadioButton) radioGroup.getChildAt(i);
			btn.setTextColor(getResources().getColor(R.color.black));
			btn.setCompoundDrawablesWithIntrinsicBounds(0,
					mTabDrawableIds[i], 0, 0);
		}

		RadioButton currentBtn = (RadioButton) radioGroup
				.getChildAt(position);
		currentBtn.setTextColor(getResources().getColor(R.color.orange));
		currentBtn.setCompoundDrawablesWithIntrinsicBounds(0,
				mTabDrawablePressIds[position], 0, 0);

		// Each tab sets its own header title and right-side control, replacing whatever the
		// previous tab put there.
		switch (position) {
		case 0:
		    HeaderUtil.initRightButtonWithPic(this,R.drawable.transtrant_back_bg, null);
		    HeaderUtil.initTitleText(this,getResources().getString(R.string.tab_shouye));
			break;

		case 1:
		    // Tab 1 wires both a text right button and a right text, and both open
		    // UserLsfaActivity.
		    HeaderUtil.initRightButtonWithText(this,R.string.history_fangan,
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
									// 历史方案
									UiUtil.openActivity(
											UserMainActivity.this,
											UserLsfaActivity.class);
								
							}
						});
		    HeaderUtil.initTitleText(this,getResources().getString(R.string.tab_kangfufangan));
		    HeaderUtil.initRightText(this,"历史方案",new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // 历史方案
                    UiUtil.openActivity(
                    		UserMainActivity.this,
                            UserLsfaActivity.class);
                }
            });
            
			break;

		case 2:
		    HeaderUtil.initRightButtonWithPic(this,R.drawable.transtrant_back_bg, null);
			HeaderUtil.initTitleText(this,getResources().getString(R.string.tab_order));
            break;
		case 3:
		    HeaderUtil.initTitleText(this,getResources().getString(R.string.tab_tixing));
		    // The calendar-icon button forwards its clicks only when the current child is a
		    // UserTiXingActivity.
		    HeaderUtil.initRightButtonWithPic(this,R.drawable.tixing_rili_nor, new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(getCurrentActivity() instanceof UserTiXingActivity){
                        UserTiXingActivity activity=(UserTiXingActivity)getCurrentActivity();
                        activity.onClickRightButton(v);
                    }
                }
            });
			// getCurrentActivity already returns the new tab's activity here, because the tab was
			// switched above. Its data is reloaded every time tab 3 is selected.
			if (getCurrentActivity() instanceof UserTiXingActivity) {
				UserTiXingActivity activity = (UserTiXingActivity) getCurrentActivity();
				activity.initData(null);
			}
			break;
		case 4:
			HeaderUtil.initRightButtonWithPic(this,R.drawable.transtrant_back_bg, null);
		    HeaderUtil.initTitleText(this,getResources().getString(R.string.tab_gengduo));
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume to Umeng analytics; onPause sends the matching pause.
		MobclickAgent.onResume(this);
		// 定点器 三秒后每20分钟调用一次
		instance = this;
		timer = new Timer();
		// The first run comes 3000 ms after resume, then every 20 * 60 * 1000 = 1,200,000 ms (20
		// minutes). The task runs on the Timer's own thread, and runOnUiThread moves the timer()
		// call onto the UI thread.
		timer.schedule(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						timer();
					}
				});
			}
		}, 3000, 20 * 60 * 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stops polling while the activity is not in front; onResume schedules a fresh Timer.
		timer.cancel();
	}

	public void timer() {
		// Sends the request through CommonApi.timeLineTimer. Only the success callback is
		// overridden here.
		CommonApi.timeLineTimer(new MyHttpResponseHandler(false, false, this) {

			@Override
			public void processSucData(String responseString) {
				JSONObject object;
				try {
					object = new JSONObject(responseString);
					// Acts only when "new" is present and not JSON null. Its string form is parsed
					// as a count, so "2" opens the dialog and "0" does nothing.
					if (!object.isNull("new")) {
						String isnew = object.optString("new", "0");
						if (isnew != null) {
							int newcount = Integer.parseInt(isnew);
							if (newcount > 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(UserMainActivity.this);
								builder.setTitle("新的康复计划");
								builder.setMessage("转到康复计划页面，刷新新的方案?");
								builder.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// Confirm goes through changeTab(1), so buttons and
												// header are restyled as on a user tap.
												changeTab(1);
											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										});
								builder.show();
							}
						}
					}
				} catch (JSONException e) {
					// A reply body that is not a JSON object is logged and otherwise ignored.
					e.printStackTrace();
				}
			}

		});
	}
}
