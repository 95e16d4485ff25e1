/*
 * Collects a rehabilitation log for one service order and sends it to the server. The order number
 * and header values arrive through the launch intent, and the last saved log for that order is
 * fetched to prefill part of the form. Radio selections are turned into numeric code strings as
 * soon as they change. Each camera photo is saved to external storage, uploaded, and shown as a
 * thumbnail, and its returned image id is stored under the request code of its section. After the
 * user confirms, the text fields and the stored image ids are read and sent in a single GET
 * request.
 */
package com.telraria.app.android.technician.ui;

import com.telraria.app.android.config.URLConstants;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telraria.app.android.My99IconApplication;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseEntity;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.dialog.CommonDialog;
import com.telraria.app.android.http.BaseRequestCallBack;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.technician.entity.LogEntity;
import com.telraria.app.android.util.DisplayTool;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.Md5Util;
import com.telraria.app.android.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for every radio group, for the confirm button and for the confirmation
 * dialog, so the form state lives in the fields below rather than in separate handler objects.
 */
public class RecoveryLogActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, CommonDialog.CommonDialogListener {
	/**
	 * Code strings for the first set of radio groups; they start at "1" and are sent as they are
	 * if the user never touches the group and no earlier log sets them.
	 */
	private String is_operation = "1";
	private String nutrition = "1";
	private String position = "1";
	private String sense = "1";
	private String language = "1";
	private String physical = "1";
	private String shit = "1";
	private String piss = "1";
	private String sleep = "1";

	/**
	 * Codes for the second set of radio groups (the views whose ids end in _2), kept apart from
	 * the first set and sent under their own parameter names.
	 */
	private String sense_new = "1";
	private String language_new = "1";
	private String sleep_new = "1";
	private String shit_new = "1";
	private String piss_new = "1";

	/**
	 * Each section has a text value and up to two image ids; onConfirm overwrites the "123"
	 * defaults with the section's text and clears both image ids before submitLog fills them from
	 * images.
	 */
	private String sport_function = "123";
	private String sport_function_img1;
	private String sport_function_img2;

	private String balance_function = "123";
	private String balance_function_img1;
	private String balance_function_img2;

	private String balance_function_Berg = "123";
	private String balance_function_Berg_img1;
	private String balance_function_Berg_img2;

	private String muscle_spasm_table = "123";
	private String muscle_spasm_table_img1;
	private String muscle_spasm_table_img2;

	private String cerebral_hand_injury = "123";
	private String cerebral_hand_injury_img1;
	private String cerebral_hand_injury_img2;

	private String cerebral_injury = "123";
	private String cerebral_injury_img1;
	private String cerebral_injury_img2;

	private String barthel = "123";
	private String barthel_img1;
	private String barthel_img2;

	private String joint_move = "123";
	private String joint_move_img1;
	private String joint_move_img2;

	private TextView tv_date;
	private TextView tv_doctor_name;
	private TextView tv_doctor_level;
	private EditText et_patient_name;
	private EditText et_patient_sex;
	private EditText et_patient_age;
	private EditText et_patient_disease;
	private EditText et_patient_last_disease_time;
	private EditText et_patient_old_disease;
	private EditText et_education;
	private EditText et_habit;
	private EditText et_others;

	private EditText et_heart_rate;
	private EditText et_blood_pressure_high;
	private EditText et_blood_pressure_low;
	private EditText et_temperature;
	private EditText et_breathing;

	private EditText et_motor_performance;
	private EditText et_balance_performance;
	private EditText et_balance_performance_2;
	private EditText et_myospasm;
	private EditText et_brain_damage_hand;
	private EditText et_brain_damage_foot;
	private EditText et_barthel;
	private EditText et_motion_of_joint;
	private EditText et_work_content;
	private EditText et_attention;
	private EditText et_next_plan;
	private EditText et_attention_for_doctor;

	private RadioGroup rg_operation;
	private RadioGroup rg_nutrition;
	private RadioGroup rg_posture;
	private RadioGroup rg_sanity;
	private RadioGroup rg_speech;
	private RadioGroup rg_check;
	private RadioGroup rg_shit;
	private RadioGroup rg_urine;
	private RadioGroup rg_sleep;

	private RadioGroup rg_sanity_2;
	private RadioGroup rg_speech_2;
	private RadioGroup rg_sleep_2;
	private RadioGroup rg_shit_2;
	private RadioGroup rg_urine_2;

	/**
	 * Values from the launch intent: the first three only fill the header text views, and
	 * order_number identifies the log in both requests.
	 */
	private String doctor_name;
	private String doctor_level;
	private String service_time;
	private String order_number;

	/**
	 * Snapshot of the text inputs, filled only in onConfirm just before submitLog reads it.
	 */
	private String user_name;
	private String sex;
	private String old;
	private String disease_main;
	private String disease_laset_time;
	private String disease_history;
	private String education;
	private String life_style;
	private String other;
	private String heart;
	private String high_pressure;
	private String low_pressure;
	private String temperature;
	private String breathe;

	private String technician_work_log;
	private String remind_user;
	private String next_countent;
	private String technician_matters;

	/**
	 * Starts the activity with the four values that getDataFromIntent reads back under the same
	 * extra keys.
	 */
	public static void launch(Context context, String order_number, String doctor_name, String doctor_level, String service_time) {
		Intent intent = new Intent(context, RecoveryLogActivity.class);
		intent.putExtra("doctor_name", doctor_name);
		intent.putExtra("doctor_level", doctor_level);
		intent.putExtra("service_time", service_time);
		intent.putExtra("order_number", order_number);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recovery_log);
		// Order matters: initViews writes the intent values into the header views, and getLastInfo
		// can call refreshUI, which needs the views that initViews looks up.
		getDataFromIntent();
		initViews();
		getLastInfo();
	}

	private void getDataFromIntent() {
		doctor_name = getIntent().getStringExtra("doctor_name");
		doctor_level = getIntent().getStringExtra("doctor_level");
		service_time = getIntent().getStringExtra("service_time");
		order_number = getIntent().getStringExtra("order_number");
	}

	/**
	 * Asks the server for the log last saved on this order by the logged-in technician, and
	 * prefills the form from it.
	 */
	private void getLastInfo() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("access_code", "2020");
		// The phone comes from the first user_info entry of the stored login, so a login must
		// already exist before this screen opens.
		params.addQueryStringParameter("technician_phone", StringUtil.getLoginEntity(My99IconApplication.getInstance()).user_info.get(0).phone);
		params.addQueryStringParameter("order_number", order_number);
		params.addQueryStringParameter("sign", "");
		httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_GET_LAST_LOG, params, new BaseRequestCallBack<String>(this) {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// Only code 200 prefills the form, and only the first element of log_info is
					// used.
					if (object.optInt("code", 0) == 200) {
						JSONArray array = object.optJSONArray("log_info");
						// A missing or empty log_info leaves every field at its default, which is
						// the normal case for a first log.
						if (array != null && array.length() > 0) {
							JSONObject logInfo = array.optJSONObject(0);
							RecoveryLogActivity.this.data = BaseEntity.createEntityFromJson(logInfo, LogEntity.class);
							refreshUI();
						}
					} else {
						// Any other code shows the server's errorMsg, or the fixed fallback text
						// when that key is absent; a malformed body is only printed.
						Toast.makeText(RecoveryLogActivity.this, object.optString("errorMsg", "错误"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
			}
		});
	}

	/**
	 * The earlier log from getLastInfo; it stays null until a response arrives, and refreshUI
	 * reads it.
	 */
	LogEntity data;

	/**
	 * Copies the patient details and four radio selections from data into the form; the sense,
	 * speech, stool, urine and sleep groups keep their defaults.
	 */
	private void refreshUI() {
		et_patient_name.setText(data.user_name);
		// Sex 1 shows the first label and any other value shows the second; onConfirm turns the
		// first label back into "1" and anything else into "2".
		et_patient_sex.setText(data.sex == 1 ? "男" : "女");
		et_patient_age.setText(data.old + "");
		et_patient_disease.setText(data.disease_main);
		et_patient_last_disease_time.setText(data.disease_laset_time);
		// check() may fire onCheckedChanged, which sets is_operation from the button; the next
		// line then overwrites it with the raw server number, so the field always ends up holding
		// that number.
		rg_operation.check(data.is_operation == 1 ? R.id.rb_operation_yes : R.id.rb_operation_no);
		this.is_operation = data.is_operation + "";
		et_patient_old_disease.setText(data.disease_history);
		et_education.setText(data.education);
		et_habit.setText(data.life_style);
		// Server value 1 selects the bad button, 2 the good one and any other value the medium
		// one; for example, 2 checks rb_nutrition_good and sets nutrition to "2".
		rg_nutrition.check(data.nutrition == 1 ? R.id.rb_nutrition_bad : (data.nutrition == 2 ? R.id.rb_nutrition_good : R.id.rb_nutrition_medium));
		this.nutrition = data.nutrition + "";
		rg_posture.check(data.position == 1 ? R.id.rb_posture_1 : (data.position == 2 ? R.id.rb_posture_2 : R.id.rb_posture_3));
		this.position = data.position + "";
		rg_check.check(data.physical == 1 ? R.id.rb_check_1 : R.id.rb_check_2);
		this.physical = data.physical + "";
		et_others.setText(data.other);
	}

	/**
	 * Looks up every view, fills the header from the intent values, and wires the radio groups,
	 * the confirm button and the eight camera buttons.
	 */
	private void initViews() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title_Text);
		tv_title.setText("康复日志");
		HeaderUtil.initLeftButton(this, -1);
		TextView config_hidden = (TextView) findViewById(R.id.config_hidden);
		// Giving the hidden view focus first keeps any EditText from taking the initial focus when
		// the screen opens.
		config_hidden.requestFocus();

        findViewById(R.id.btn_confirm).setOnClickListener(this);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_date.setText(service_time);
		tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
		tv_doctor_name.setText(doctor_name);
		tv_doctor_level = (TextView) findViewById(R.id.tv_doctor_level);
		tv_doctor_level.setText(doctor_level);

		et_patient_name = (EditText) findViewById(R.id.et_patient_name);
		et_patient_sex = (EditText) findViewById(R.id.et_patient_sex);
		et_patient_age = (EditText) findViewById(R.id.et_patient_age);
		et_patient_disease = (EditText) findViewById(R.id.et_patient_disease);
		et_patient_last_disease_time = (EditText) findViewById(R.id.et_patient_last_disease_time);
		et_patient_old_disease = (EditText) findViewById(R.id.et_patient_old_disease);
		et_education = (EditText) findViewById(R.id.et_education);

		rg_operation = (RadioGroup) findViewById(R.id.rg_operation);
		rg_nutrition = (RadioGroup) findViewById(R.id.rg_nutrition);
		rg_posture = (RadioGroup) findViewById(R.id.rg_posture);
		rg_sanity = (RadioGroup) findViewById(R.id.rg_sanity);
		rg_speech = (RadioGroup) findViewById(R.id.rg_speech);
		rg_check = (RadioGroup) findViewById(R.id.rg_check);
		rg_shit = (RadioGroup) findViewById(R.id.rg_shit);
		rg_urine = (RadioGroup) findViewById(R.id.rg_urine);
		rg_sleep = (RadioGroup) findViewById(R.id.rg_sleep);

		et_habit = (EditText) findViewById(R.id.et_habit);
		et_others = (EditText) findViewById(R.id.et_others);

		et_heart_rate = (EditText) findViewById(R.id.et_heart_rate);
		et_blood_pressure_high = (EditText) findViewById(R.id.et_blood_pressure_high);
		et_blood_pressure_low = (EditText) findViewById(R.id.et_blood_pressure_low);
		et_temperature = (EditText) findViewById(R.id.et_temperature);
		et_breathing = (EditText) findViewById(R.id.et_breathing);

		rg_sanity_2 = (RadioGroup) findViewById(R.id.rg_sanity_2);
		rg_speech_2 = (RadioGroup) findViewById(R.id.rg_speech_2);
		rg_sleep_2 = (RadioGroup) findViewById(R.id.rg_sleep_2);
		rg_shit_2 = (RadioGroup) findViewById(R.id.rg_shit_2);
		rg_urine_2 = (RadioGroup) findViewById(R.id.rg_urine_2);

		et_motor_performance = (EditText) findViewById(R.id.et_motor_performance);
		et_balance_performance = (EditText) findViewById(R.id.et_balance_performance);
		et_balance_performance_2 = (EditText) findViewById(R.id.et_balance_performance_2);
		et_myospasm = (EditText) findViewById(R.id.et_myospasm);
		et_brain_damage_hand = (EditText) findViewById(R.id.et_brain_damage_hand);
		et_brain_damage_foot = (EditText) findViewById(R.id.et_brain_damage_foot);
		et_barthel = (EditText) findViewById(R.id.et_barthel);
		et_motion_of_joint = (EditText) findViewById(R.id.et_motion_of_joint);
		et_work_content = (EditText) findViewById(R.id.et_work_content);
		et_attention = (EditText) findViewById(R.id.et_attention);
		et_next_plan = (EditText) findViewById(R.id.et_next_plan);
		et_attention_for_doctor = (EditText) findViewById(R.id.et_attention_for_doctor);

		rg_operation.setOnCheckedChangeListener(this);
		rg_nutrition.setOnCheckedChangeListener(this);
		rg_posture.setOnCheckedChangeListener(this);
		rg_sanity.setOnCheckedChangeListener(this);
		rg_speech.setOnCheckedChangeListener(this);
		rg_check.setOnCheckedChangeListener(this);
		rg_shit.setOnCheckedChangeListener(this);
		rg_urine.setOnCheckedChangeListener(this);
		rg_sleep.setOnCheckedChangeListener(this);

		rg_sanity_2.setOnCheckedChangeListener(this);
		rg_speech_2.setOnCheckedChangeListener(this);
		rg_sleep_2.setOnCheckedChangeListener(this);
		rg_shit_2.setOnCheckedChangeListener(this);
		rg_urine_2.setOnCheckedChangeListener(this);

		// One handler serves all eight camera buttons; the tag of the tapped view says which image
		// section the photo belongs to.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// the view tag holds the request code of the image section
				int code = Integer.parseInt((String) v.getTag());
				ArrayList<String> list = images.get(code);
				// The limit counts image ids already returned by uploads, so photos whose upload
				// has not finished yet are not counted.
				if (list != null && list.size() == 2) {
					CommonDialog.showDialog(RecoveryLogActivity.this, "", "知道了", "最多上传2张图片", null);
				} else {
					// The request code comes back in onActivityResult, which uses it to pick the
					// section layout and the images key.
					startActivityForResult(intent, code);
				}
			}
		};

		this.findViewById(R.id.iv_motor_performance).setOnClickListener(clickListener);
		this.findViewById(R.id.iv_balance_performance).setOnClickListener(clickListener);
		this.findViewById(R.id.iv_balance_performance_2).setOnClickListener(clickListener);
		this.findViewById(R.id.iv_myospasm).setOnClickListener(clickListener);
		this.findViewById(R.id.iv_brain_damage_hand).setOnClickListener(clickListener);
		this.findViewById(R.id.iv_brain_damage_foot).setOnClickListener(clickListener);
		this.findViewById(R.id.iv_motion_of_joint).setOnClickListener(clickListener);
		this.findViewById(R.id.iv_barthel).setOnClickListener(clickListener);
	}

	/**
	 * Image ids returned by uploads, keyed by request code (10001 to 10008); each list is created
	 * by the first successful upload for its section.
	 */
	private HashMap<Integer, ArrayList<String>> images = new HashMap<Integer, ArrayList<String>>();

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			FileOutputStream out = null;

			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
				Log.i("RecoveryLogActivity", "SD card is not avaiable/writeable right now.");
			} else {
				// The file name is built from the current time, so each capture gets its own file
				// in the 99icon folder.
				CharSequence s = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
				String fileName = s + ".jpg";
				// Without an output URI in the capture intent, the camera returns the picture as a
				// Bitmap in the "data" extra, and that Bitmap is both saved and displayed.
				Bitmap bmp = (Bitmap) data.getExtras().get("data");
				File directory = new File(Environment.getExternalStorageDirectory(), "99icon");
				// Creates the folder on first use; if it already exists, mkdirs simply returns
				// false.
				directory.mkdirs();
				final String pathName = directory + "/" + fileName;
				try {
					out = new FileOutputStream(pathName);
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// The upload starts whether or not the write above succeeded; images only gains an
				// id when the upload callback gets a response.
				uploadImage(pathName, requestCode);

				// Maps each request code to the LinearLayout of its section, using the same
				// numbering that submitLog uses to read images.
				int layoutId = 0;
				switch (requestCode) {
				case 10001:
					layoutId = R.id.ll_motor_performance;
					break;
				case 10002:
					layoutId = R.id.ll_balance_performance;
					break;
				case 10003:
					layoutId = R.id.ll_balance_performance_2;
					break;
				case 10004:
					layoutId = R.id.ll_myospasm;
					break;
				case 10005:
					layoutId = R.id.ll_brain_damage_hand;
					break;
				case 10006:
					layoutId = R.id.ll_brain_damage_foot;
					break;
				case 10007:
					layoutId = R.id.ll_motion_of_joint;
					break;
				case 10008:
					layoutId = R.id.ll_barthel;
					break;
				}
				LinearLayout ll_images = (LinearLayout) findViewById(layoutId);
				ImageView imageView = new ImageView(this);
				imageView.setImageBitmap(bmp);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showLargeImage(pathName);
					}
				});
				// Thumbnails are fixed at 80 by 80 dp and are appended after any earlier ones in
				// the section.
				ll_images.addView(imageView, new LinearLayout.LayoutParams(DisplayTool.dp2px(this, 80), DisplayTool.dp2px(this, 80)));
			}
		}

	}

	/**
	 * Tells onKeyUp whether the full-screen overlay is open, so Back can close it instead of
	 * leaving the screen.
	 */
	boolean isShowLarge = false;

	/**
	 * Shows the saved photo full width in the overlay, with the height scaled to keep the aspect
	 * ratio.
	 */
	private void showLargeImage(String pathName) {
		isShowLarge = true;
		// 检查图片的宽
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding bounds only reads the image size without loading its pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		int imgWidth = options.outWidth;
		int imgHeight = options.outHeight;

		int sWidth = DisplayTool.getScreenWidth(this);
		// Height is imgHeight times screen width over imgWidth; for example, a 120x160 photo on a
		// 1080 px wide screen gets a height of 160*1080/120 = 1440.
		int sHeight = (int) (imgHeight * sWidth * 1.0 / imgWidth);

		findViewById(R.id.rl_large_image).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_large_image).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.rl_large_image).setVisibility(View.GONE);
			}
		});
		ImageView imageView = (ImageView) findViewById(R.id.iv_large_image);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = sWidth;
		params.height = sHeight;
		imageView.setLayoutParams(params);
		// This empty handler consumes taps on the image, so only taps outside it reach the overlay
		// and close it.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// BitmapUtils loads the file into the view asynchronously; it is created with a cache name
		// and a 0.6 memory share.
		BitmapUtils bitmapUtils = new BitmapUtils(this, "com.telraria", 0.6f);
		bitmapUtils.display(imageView, pathName);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isConsumer = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowLarge) {
			findViewById(R.id.rl_large_image).setVisibility(View.GONE);
			isShowLarge = false;
			isConsumer = true;
        }else{
        	isConsumer = super.onKeyUp(keyCode, event);
        }
		return isConsumer;
	}

	/**
	 * Uploads a saved photo and, on success, files the returned image id under the section's
	 * request code; a missing file is only printed and records nothing.
	 */
	private void uploadImage(String pathName, final int requestCode) {

		try {
			CommonApi.upload(1, new File(pathName), new MyHttpResponseHandler(true) {

				@Override
				public void processSucData(String responseString) {
					Log.d("FILE UPLOAD", responseString);
					try {
						JSONObject object = new JSONObject(responseString);
						// optLong returns 0 when imgid is absent, so a response without an id
						// still adds "0" to the list.
						long imgid = object.optLong("imgid");
						ArrayList<String> list = images.get(requestCode);
						// The list is created on the first successful upload for a section, which
						// is why readers check for null.
						if (list == null) {
							list = new ArrayList<String>();
							images.put(requestCode, list);
						}
						list.add(imgid + "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The buttons may sit directly in the group or one level down inside LinearLayout rows;
		// both cases are scanned, and the checked one gets the true drawable while the rest get
		// the false one.
		for (int index = 0; index < group.getChildCount(); index++) {
			View layout = group.getChildAt(index);
			if (layout instanceof LinearLayout) {
				for (int childIndex = 0; childIndex < ((LinearLayout) layout).getChildCount(); childIndex++) {
					View button = ((LinearLayout) layout).getChildAt(childIndex);
					if (button instanceof RadioButton) {
						if (button.getId() == checkedId) {
							((RadioButton) button).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.log_check_true), null, null, null);
						} else {
							((RadioButton) button).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.log_check_false), null, null, null);
						}

					}
				}
			} else if (layout instanceof RadioButton) {
				if (layout.getId() == checkedId) {
					((RadioButton) layout).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.log_check_true), null, null, null);
				} else {
					((RadioButton) layout).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.log_check_false), null, null, null);
				}

			}
		}

		// The group is compared by identity, and each matching block maps the button id to a code;
		// any id that matches no named button, including -1 when the group is cleared, falls into
		// the else branch.
		if (group == rg_operation) {
			if (checkedId == R.id.rb_operation_yes) {
				is_operation = "1";
			} else {
				is_operation = "0";
			}
		}

		if (group == rg_nutrition) {
			if (checkedId == R.id.rb_nutrition_bad) {
				nutrition = "1";
			} else if (checkedId == R.id.rb_nutrition_good) {
				nutrition = "2";
			} else {
				nutrition = "3";
			}
		}

		if (group == rg_posture) {
			if (checkedId == R.id.rb_posture_1) {
				position = "1";
			} else if (checkedId == R.id.rb_posture_2) {
				position = "2";
			} else {
				position = "3";
			}
		}

		if (group == rg_sanity) {
			if (checkedId == R.id.rb_sanity_1) {
				sense = "1";
			} else if (checkedId == R.id.rb_sanity_2) {
				sense = "2";
			} else {
				sense = "3";
			}
		}

		if (group == rg_sanity_2) {
			if (checkedId == R.id.rb_sanity_2_1) {
				sense_new = "1";
			} else if (checkedId == R.id.rb_sanity_2_2) {
				sense_new = "2";
			} else {
				sense_new = "3";
			}
		}

		if (group == rg_speech) {
			if (checkedId == R.id.rb_speech_1) {
				language = "1";
			} else if (checkedId == R.id.rb_speech_2) {
				language = "2";
			} else {
				language = "3";
			}
		}

		if (group == rg_speech_2) {
			if (checkedId == R.id.rb_speech_2_1) {
				language_new = "1";
			} else if (checkedId == R.id.rb_speech_2_2) {
				language_new = "2";
			} else {
				language_new = "3";
			}
		}

		// In this group and the urine and sleep groups the else branch stores "", whereas the
		// other groups store "3".
		if (group == rg_check) {
			if (checkedId == R.id.rb_check_1) {
				physical = "1";
			} else if (checkedId == R.id.rb_check_2) {
				physical = "2";
			} else {
				physical = "";
			}
		}

		if (group == rg_shit) {
			if (checkedId == R.id.rb_shit_1) {
				shit = "1";
			} else if (checkedId == R.id.rb_shit_2) {
				shit = "2";
			} else {
				shit = "3";
			}
		}
		if (group == rg_shit_2) {
			if (checkedId == R.id.rb_shit_2_1) {
				shit_new = "1";
			} else if (checkedId == R.id.rb_shit_2_2) {
				shit_new = "2";
			} else {
				shit_new = "3";
			}
		}
		if (group == rg_urine) {
			if (checkedId == R.id.rb_urine_1) {
				piss = "1";
			} else if (checkedId == R.id.rb_urine_2) {
				piss = "2";
			} else {
				piss = "";
			}
		}
		if (group == rg_urine_2) {
			if (checkedId == R.id.rb_urine_2_1) {
				piss_new = "1";
			} else if (checkedId == R.id.rb_urine_2_2) {
				piss_new = "2";
			} else {
				piss_new = "";
			}
		}
		if (group == rg_sleep) {
			if (checkedId == R.id.rb_sleep_1) {
				sleep = "1";
			} else if (checkedId == R.id.rb_sleep_2) {
				sleep = "2";
			} else {
				sleep = "";
			}
		}
		if (group == rg_sleep_2) {
			if (checkedId == R.id.rb_sleep_2_1) {
				sleep_new = "1";
			} else if (checkedId == R.id.rb_sleep_2_2) {
				sleep_new = "2";
			} else {
				sleep_new = "";
			}
		}

	}

	@Override
	public void onClick(View v) {
		CommonDialog.showDialog(this, "取消", "确定", "确认提交，保存后不可修改", this);
	}

	/**
	 * Builds the full GET query from the fields that onConfirm filled and the ids in images, then
	 * sends it to URL_SAVE_LOG. It must only run after onConfirm has filled the text fields.
	 */
	private void submitLog() throws UnsupportedEncodingException {
		String access_code = "2015";
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("access_code", access_code);
		params.addQueryStringParameter("order_number", order_number);
		// Free text is URL-encoded twice as UTF-8; for example, "a b" becomes "a+b" and then
		// "a%2Bb". An empty user_name is sent as "" without encoding.
		params.addQueryStringParameter("user_name", TextUtils.isEmpty(user_name) ? "" : URLEncoder.encode(URLEncoder.encode(user_name, "utf-8"), "utf-8"));
		params.addQueryStringParameter("sex", sex);
		params.addQueryStringParameter("old", old);
		params.addQueryStringParameter("disease_main", URLEncoder.encode(URLEncoder.encode(disease_main, "utf-8"), "utf-8"));
		params.addQueryStringParameter("disease_laset_time", disease_laset_time);
		params.addQueryStringParameter("is_operation", this.is_operation);
		params.addQueryStringParameter("disease_history", URLEncoder.encode(URLEncoder.encode(disease_history, "utf-8"), "utf-8"));
		params.addQueryStringParameter("nutrition", this.nutrition);
		params.addQueryStringParameter("position", this.position);
		params.addQueryStringParameter("sense", this.sense);
		params.addQueryStringParameter("language", this.language);
		params.addQueryStringParameter("physical", this.physical);
		params.addQueryStringParameter("shit", this.shit);
		params.addQueryStringParameter("piss", this.piss);
		params.addQueryStringParameter("sleep", sleep);
		params.addQueryStringParameter("education", URLEncoder.encode(URLEncoder.encode(education, "utf-8"), "utf-8"));
		params.addQueryStringParameter("life_style", URLEncoder.encode(URLEncoder.encode(life_style, "utf-8"), "utf-8"));
		params.addQueryStringParameter("other", URLEncoder.encode(URLEncoder.encode(other, "utf-8"), "utf-8"));
		params.addQueryStringParameter("heart", heart);
		params.addQueryStringParameter("high_pressure", high_pressure);
		params.addQueryStringParameter("high_pressure", high_pressure);
		params.addQueryStringParameter("low_pressure", low_pressure);
		params.addQueryStringParameter("temperature", temperature);
		params.addQueryStringParameter("breathe", breathe);

		params.addQueryStringParameter("sense_new", sense_new);
		params.addQueryStringParameter("language_new", language_new);
		params.addQueryStringParameter("sleep_new", sleep_new);
		params.addQueryStringParameter("shit_new", this.shit_new);
		params.addQueryStringParameter("piss_new", this.piss_new);

		params.addQueryStringParameter("sport_function", sport_function);
		// The first and second ids in a section's list become img1 and img2; sections with fewer
		// uploads keep the "" that onConfirm set.
		ArrayList<String> list_image = images.get(10001);
		if (list_image != null) {
			if (list_image.size() >= 1) {
				sport_function_img1 = list_image.get(0);
			}
			if (list_image.size() >= 2) {
				sport_function_img2 = list_image.get(1);
			}
		}
		params.addQueryStringParameter("sport_function_img1", sport_function_img1);
		params.addQueryStringParameter("sport_function_img2", sport_function_img2);

		params.addQueryStringParameter("balance_function", balance_function);
		list_image = images.get(10002);
		if (list_image != null) {
			if (list_image.size() >= 1) {
				balance_function_img1 = list_image.get(0);
			}
			if (list_image.size() >= 2) {
				balance_function_img2 = list_image.get(1);
			}
		}
		params.addQueryStringParameter("balance_function_img1", balance_function_img1);
		params.addQueryStringParameter("balance_function_img2", balance_function_img2);

		params.addQueryStringParameter("balance_function_Berg", balance_function_Berg);
		list_image = images.get(10003);
		if (list_image != null) {
			if (list_image.size() >= 1) {
				balance_function_Berg_img1 = list_image.get(0);
			}
			if (list_image.size() >= 2) {
				balance_function_Berg_img2 = list_image.get(1);
			}
		}
		params.addQueryStringParameter("balance_function_Berg_img1", balance_function_Berg_img1);
		params.addQueryStringParameter("balance_function_Berg_img2", balance_function_Berg_img2);

		params.addQueryStringParameter("muscle_spasm_table", muscle_spasm_table);
		list_image = images.get(10004);
		if (list_image != null) {
			if (list_image.size() >= 1) {
				muscle_spasm_table_img1 = list_image.get(0);
			}
			if (list_image.size() >= 2) {
				muscle_spasm_table_img2 = list_image.get(1);
			}
		}
		params.addQueryStringParameter("muscle_spasm_table_img1", muscle_spasm_table_img1);
		params.addQueryStringParameter("muscle_spasm_table_img2", muscle_spasm_table_img2);

		params.addQueryStringParameter("cerebral_hand_injury", cerebral_hand_injury);
		list_image = images.get(10005);
		if (list_image != null) {
			if (list_image.size() >= 1) {
				cerebral_hand_injury_img1 = list_image.get(0);
			}
			if (list_image.size() >= 2) {
				cerebral_hand_injury_img2 = list_image.get(1);
			}
		}
		params.addQueryStringParameter("cerebral_hand_injury_img1", cerebral_hand_injury_img1);
		params.addQueryStringParameter("cerebral_hand_injury_img2", cerebral_hand_injury_img2);

		params.addQueryStringParameter("cerebral_injury", cerebral_injury);
		list_image = images.get(10006);
		if (list_image != null) {
			if (list_image.size() >= 1) {
				cerebral_injury_img1 = list_image.get(0);
			}
			if (list_image.size() >= 2) {
				cerebral_injury_img2 = list_image.get(1);
			}
		}
		params.addQueryStringParameter("cerebral_injury_img1", cerebral_injury_img1);
		params.addQueryStringParameter("cerebral_injury_img2", cerebral_injury_img2);

		params.addQueryStringParameter("barthel", barthel);
		list_image = images.get(10008);
		if (list_image != null) {
			if (list_image.size() >= 1) {
				barthel_img1 = list_image.get(0);
			}
			if (list_image.size() >= 2) {
				barthel_img2 = list_image.get(1);
			}
		}
		params.addQueryStringParameter("barthel_img1", barthel_img1);
		params.addQueryStringParameter("barthel_img2", barthel_img2);

		params.addQueryStringParameter("joint_move", joint_move);
		list_image = images.get(10007);
		if (list_image != null) {
			if (list_image.size() >= 1) {
				joint_move_img1 = list_image.get(0);
			}
			if (list_image.size() >= 2) {
				joint_move_img2 = list_image.get(1);
			}
		}
		params.addQueryStringParameter("joint_move_img1", joint_move_img1);
		params.addQueryStringParameter("joint_move_img2", joint_move_img2);

		params.addQueryStringParameter("technician_work_log", URLEncoder.encode(URLEncoder.encode(technician_work_log, "utf-8"), "utf-8"));
		params.addQueryStringParameter("remind_user", URLEncoder.encode(URLEncoder.encode(remind_user, "utf-8"), "utf-8"));
		params.addQueryStringParameter("next_countent", URLEncoder.encode(URLEncoder.encode(next_countent, "utf-8"), "utf-8"));
		params.addQueryStringParameter("technician_matters", URLEncoder.encode(URLEncoder.encode(technician_matters, "utf-8"), "utf-8"));
		// The signature is the MD5 of the access code joined to a fixed string, so it is the same
		// for every request.
		String sign = Md5Util.md5(access_code + "SIGN_SALT_PLACEHOLDER");
		params.addQueryStringParameter("sign", sign);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, URLConstants.URL_SAVE_LOG, params, new BaseRequestCallBack<String>(this) {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					String code = object.optString("code");
					Log.d("onSuccess", code);
					// Only code "200" confirms the save; other codes leave the form open with no
					// message.
					if ("200".equals(code)) {
						Toast.makeText(RecoveryLogActivity.this, "编辑日志成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						// Broadcasts this action so that receivers elsewhere can react to the
						// saved log, then closes the screen.
						intent.setAction("cn.abel.action.doctor");
						RecoveryLogActivity.this.sendBroadcast(intent);
						RecoveryLogActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("onFailure", "onFailure");
				super.onFailure(error, msg);
			}
		});

	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onConfirm() {
		user_name = et_patient_name.getText().toString();
		// Maps the sex text back to a code: "1" only for the exact first label written by
		// refreshUI, and "2" for anything else, including an empty field.
		sex = et_patient_sex.getText().toString().equals("男") ? "1" : "2";
		old = et_patient_age.getText().toString();
		disease_main = et_patient_disease.getText().toString();
		disease_laset_time = et_patient_last_disease_time.getText().toString();
		disease_history = et_patient_old_disease.getText().toString();
		education = et_education.getText().toString();
		life_style = et_habit.getText().toString();
		other = et_others.getText().toString();
		heart = et_heart_rate.getText().toString();
		high_pressure = et_blood_pressure_high.getText().toString();
		low_pressure = et_blood_pressure_low.getText().toString();
		temperature = et_temperature.getText().toString();
		breathe = et_breathing.getText().toString();
		sport_function = et_motor_performance.getText().toString();
		// The image ids are cleared here so that a second submit, or a section without uploads,
		// sends "" instead of an id left over from before.
		sport_function_img1 = "";
		sport_function_img2 = "";
		balance_function = et_balance_performance.getText().toString();
		balance_function_img1 = "";
		balance_function_img2 = "";
		balance_function_Berg = et_balance_performance_2.getText().toString();
		balance_function_Berg_img1 = "";
		balance_function_Berg_img2 = "";
		muscle_spasm_table = et_myospasm.getText().toString();
		muscle_spasm_table_img1 = "";
		muscle_spasm_table_img2 = "";
		cerebral_hand_injury = et_brain_damage_hand.getText().toString();
		cerebral_hand_injury_img1 = "";
		cerebral_hand_injury_img2 = "";
		cerebral_injury = et_brain_damage_foot.getText().toString();
		cerebral_injury_img1 = "";
		cerebral_injury_img2 = "";
		barthel = et_barthel.getText().toString();
		barthel_img1 = "";
		barthel_img2 = "";
		joint_move = et_motion_of_joint.getText().toString();
		joint_move_img1 = "";
		joint_move_img2 = "";
		technician_work_log = et_work_content.getText().toString();
		remind_user = et_attention.getText().toString();
		next_countent = et_next_plan.getText().toString();
		technician_matters = et_attention_for_doctor.getText().toString();

		// UTF-8 is always supported, so this catch exists only because URLEncoder.encode declares
		// the exception.
		try {
			submitLog();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
