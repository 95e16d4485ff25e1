/*
 * Adds a new prescription or edits an existing one. An edit prefills the form and keeps the
 * record's id and image id. Picking a photo returns to onActivityResult, which uploads the file
 * and stores the returned image id in imgId. save sends the form through UserApi.createRecipet; a
 * null recipeId marks it as new. On success the screen closes and asks the open medicine-box
 * screen to reload its prescription list.
 */
package com.telraria.app.android.user.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.common.api.CommonApi;
import com.telraria.app.android.entity.BaseEntity;
import com.telraria.app.android.entity.ChuFangEntity;
import com.telraria.app.android.entity.UploadEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.user.api.UserApi;
import com.telraria.app.android.util.HeaderUtil;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.util.UiUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

/**
 * 添加或修改处方：extras "entity"（修改的处方）和 "actionType"（1 添加）
 */
public class UserAddChuFanActivity extends BaseActivity {

	private static final int REQUEST_PHOTO = 3006;

	private EditText etName;
	private EditText etDoc;
	private EditText etHospital;
	private EditText etDate;
	private ImageView ivPic;

	/**
	 * Null unless an existing record was passed for editing; save uses it to tell adding from
	 * updating.
	 */
	private String recipeId;
	/**
	 * Image id on the server; set from the edited record or after a successful upload.
	 */
	private String imgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_chufang);
		HeaderUtil.initLeftButton(this, -1);

		etName = (EditText) findViewById(R.id.et_cf_name);
		etDoc = (EditText) findViewById(R.id.et_cf_doc);
		etHospital = (EditText) findViewById(R.id.et_cf_hospital);
		etDate = (EditText) findViewById(R.id.et_cf_date);
		ivPic = (ImageView) findViewById(R.id.iv_cf_pic);
		TextView tvBtn = (TextView) findViewById(R.id.add);

		ChuFangEntity.prescribe entity = (ChuFangEntity.prescribe) getIntent().getSerializableExtra("entity");
		// The default is 1 without an entity and 2 with one. An entity sent with actionType 1 is
		// still treated as a new record, and recipeId stays null.
		int actionType = getIntent().getIntExtra("actionType", entity == null ? 1 : 2);
		if (actionType == 2 && entity != null) {
			HeaderUtil.initTitleText(this, "修改处方");
			tvBtn.setText("修改处方");
			recipeId = entity.id;
			imgId = entity.imgid;
			etName.setText(entity.preName);
			etDoc.setText(entity.doc);
			etHospital.setText(entity.hospital);
			etDate.setText(entity.ctime);
			if (!TextUtils.isEmpty(imgId)) {
				ImageLoader.getInstance().displayImage(StringUtil.getImageUrl(imgId), ivPic);
			}
		} else {
			HeaderUtil.initTitleText(this, "添加处方");
			tvBtn.setText("添加处方");
		}

		// TYPE_NULL keeps the soft keyboard from appearing, so the date comes only from the picker
		// below.
		etDate.setInputType(InputType.TYPE_NULL);
		etDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(UserAddChuFanActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// DatePicker months start at 0, so month 0 becomes "01"; day 5 is padded
						// to "05".
						etDate.setText(String.format("%d-%02d-%02d", year, month + 1, day));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		findViewById(R.id.tv_cf_upload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen photo comes back through onActivityResult with request code
				// REQUEST_PHOTO.
				PhotoActivity.launch(UserAddChuFanActivity.this, 600, 800, false, REQUEST_PHOTO);
			}
		});
		ivPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing until an image id exists, whether from the edited record or from
				// an upload.
				if (!TextUtils.isEmpty(imgId)) {
					Intent intent = new Intent(UserAddChuFanActivity.this, ViewPicActivity.class);
					intent.putExtra("video_id", imgId);
					startActivity(intent);
				}
			}
		});
		tvBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String name = etName.getText().toString().trim();
		// Only the name and date are required; the doctor and hospital fields may be empty.
		if (TextUtils.isEmpty(name)) {
			UiUtil.showLongToast("处方名称为空");
			return;
		}
		String date = etDate.getText().toString().trim();
		if (TextUtils.isEmpty(date)) {
			UiUtil.showLongToast("开方日期为空");
			return;
		}
		// Captured before the request, so the toast text matches the action that was sent.
		final boolean add = recipeId == null;
		UserApi.createRecipet(recipeId, imgId, name, etDoc.getText().toString().trim(),
				etHospital.getText().toString().trim(), date,
				new MyHttpResponseHandler(true, true, this) {
					@Override
					public void processSucData(String responseString) {
						BaseEntity baseEntity = new Gson().fromJson(responseString, BaseEntity.class);
						if (baseEntity.code != 200) {
							UiUtil.showLongToast(add ? "添加失败" : "修改失败");
							return;
						}
						UiUtil.showLongToast(add ? "添加成功" : "修改成功");
						finish();
						// Runs only if that screen is still alive, so its list shows the new or
						// changed prescription.
						if (UserYaoXiangActivity.instance != null && UserYaoXiangActivity.instance.mCFFragment != null)
							UserYaoXiangActivity.instance.mCFFragment.queryFangan();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code, including a cancelled picker, returns before the
		// "file" extra is read.
		if (requestCode != REQUEST_PHOTO || resultCode != 6034) {
			return;
		}
		final String file = data.getStringExtra("file");
		try {
			// The upload runs before save. The returned imgid replaces any earlier one and is only
			// stored on the next save.
			CommonApi.upload(1, new File(file), new MyHttpResponseHandler(true, true, this) {
				@Override
				public void processSucData(String responseString) {
					UploadEntity entity = new Gson().fromJson(responseString, UploadEntity.class);
					imgId = entity.imgid;
					// The preview is decoded from the local file, not downloaded again.
					ivPic.setImageBitmap(BitmapFactory.decodeFile(file));
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			UiUtil.showLongToast("上传照片失败");
		}
	}
}
