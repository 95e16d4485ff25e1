/*
 * Shows the signed-in account's profile from the saved login data, choosing one of two layouts
 * based on LoginActivity.getUserModel(). When it is true, the personal layout shows real name, job
 * and diagnosed issue; otherwise the doctor layout shows nickname, department and hospital. Both
 * branches fill city, birthday and sex from the first user_info entry.
 */
package com.telraria.app.android.common.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.telraria.app.android.LoginActivity;
import com.telraria.app.android.My99IconApplication;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.entity.LoginEntity;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.StringUtil;

/**
 * 用户信息
 * 
 */
public class UserInfoActivity extends BaseActivity {
	
	private TextView tvName;
	private TextView tvZhiye;
	/**
	 * In the else branch this field holds the hospital view rather than the diagnosis view.
	 */
	private TextView yiZhenduan;
	private TextView tvBirthday;
	private TextView tvCity;
	private TextView tvSex;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(LoginActivity.getUserModel()){
			setContentView(R.layout.user_info_layout);
			tvSex = (TextView) findViewById(R.id.tvSex);
			tvBirthday = (TextView) findViewById(R.id.tvBirthday);
			tvCity = (TextView) findViewById(R.id.tvCity);
			HeaderUtil.initTitleText(this, "个人信息");
			HeaderUtil.initLeftButton(this, -1);
			 tvName = (TextView)findViewById(R.id.tvName);
			 tvZhiye = (TextView)findViewById(R.id.tvZhiye);
			 yiZhenduan = (TextView)findViewById(R.id.tvYizhenduan);
			 // Any failure here, such as missing login data or an empty user_info list, is printed
			 // and leaves the remaining fields at their layout defaults.
			 try {
				LoginEntity entity = StringUtil.getLoginEntity(My99IconApplication.getInstance());
				tvCity.setText("城市："+entity.user_info.get(0).city);
				// A birthday that cannot be formatted is skipped on its own, so the name, job,
				// diagnosis and sex lines are still filled.
				try {
					tvBirthday.setText("生日："+StringUtil.getStrTime(entity.user_info.get(0).birthDay, "yyyy-MM-dd"));
				} catch (Exception e) {
				}
				tvName.setText("姓名："+entity.user_info.get(0).realName);
				tvZhiye.setText("职业："+entity.user_info.get(0).job);
				yiZhenduan.setText("已诊断:"+entity.user_info.get(0).issue);
				// Only 1 maps to 男; 0 or any other value shows 女.
				String strSex = entity.user_info.get(0).sex == 1?"男":"女";
				tvSex.setText("性别："+strSex);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			setContentView(R.layout.doctor_info_layout);
			tvSex = (TextView) findViewById(R.id.tvSex);
			tvBirthday = (TextView) findViewById(R.id.tvBirthday);
			tvCity = (TextView) findViewById(R.id.tvCity);
			HeaderUtil.initTitleText(this, "个人信息");
			HeaderUtil.initLeftButton(this, -1);
			 tvName = (TextView)findViewById(R.id.tvName);
			
			// Only the doctor layout has a department field, so it is looked up locally rather
			// than kept as a field.
			TextView tvKeshi = (TextView) findViewById(R.id.tvKeshi);
			yiZhenduan = (TextView)findViewById(R.id.tvYiYuan);
			 try {
				LoginEntity entity = StringUtil.getLoginEntity(My99IconApplication.getInstance());
				tvCity.setText("城市："+entity.user_info.get(0).city);
				try {
					tvBirthday.setText("生日："+StringUtil.getStrTime(entity.user_info.get(0).birthDay, "yyyy-MM-dd"));
				} catch (Exception e) {
				}
				tvName.setText("姓名："+entity.user_info.get(0).nickName);
				tvKeshi.setText("科室："+entity.user_info.get(0).keshi);
				yiZhenduan.setText("医院："+entity.user_info.get(0).hospital);
				String strSex = entity.user_info.get(0).sex == 1?"男":"女";
				tvSex.setText("性别："+strSex);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}
