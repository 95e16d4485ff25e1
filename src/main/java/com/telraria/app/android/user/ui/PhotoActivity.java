/*
 * Lets the user pick an image from the gallery or take one with the camera, then hands the caller
 * a resized, optionally cropped JPEG path. Both choices first reserve a timestamped output file;
 * that path is kept in saved state so it survives recreation while the picker or camera is in
 * front. onActivityResult routes by request code: camera and gallery results are either sent to
 * the crop screen or compressed to the target size straight away. Each success path puts the
 * output path into the launching intent's "file" extra and returns it with result code 6034.
 */
package com.telraria.app.android.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.util.PhotoUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Starts this screen for a result; context is cast to BaseActivity and Activity, so it must be
	 * an activity, and its onActivityResult later receives requestCode. Passing zero to
	 * overridePendingTransition turns off the opening animation.
	 */
	public static void launch(Context context, int targetWidth,
			int targetHeight, boolean isCrop, int requestCode) {
		Intent intent = new Intent(context, PhotoActivity.class);
		intent.putExtra("targetWidth", targetWidth);
		intent.putExtra("targetHeight", targetHeight);
		intent.putExtra("isCrop", isCrop);

		((BaseActivity) context).startActivityForResult(intent, requestCode);
		((Activity) context).overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_layout);
		initUI();
		addListeners();
		load();
		// 选图、拍照时界面被系统重建，取回输出文件
		if (savedInstanceState != null && savedInstanceState.getString("file") != null) {
			file = new File(savedInstanceState.getString("file"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a reserved path is saved; without it a recreation during picking or shooting would
		// leave file null when the result arrives.
		if (file != null) {
			outState.putString("file", file.getPath());
		}
	}

	private void initUI() {
		tv_wxd_photo = (TextView) findViewById(R.id.tv_wxd_photo);
		tv_wxd_camera = (TextView) findViewById(R.id.tv_wxd_camera);
		tv_wxd_cancle = (TextView) findViewById(R.id.tv_wxd_cancle);
	}

	private void addListeners() {
		tv_wxd_photo.setOnClickListener(this);
		tv_wxd_camera.setOnClickListener(this);
		tv_wxd_cancle.setOnClickListener(this);
	}

	/**
	 * Missing extras give 0 for both target sizes and true for isCrop, so callers that leave out
	 * isCrop get the crop step.
	 */
	private void load() {
		this.targetWidth = this.getIntent().getIntExtra("targetWidth", 0);
		this.targetHeight = this.getIntent().getIntExtra("targetHeight", 0);
		this.isCrop = this.getIntent().getBooleanExtra("isCrop", true);
	}

	TextView tv_wxd_photo;
	TextView tv_wxd_camera;
	TextView tv_wxd_cancle;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_wxd_photo:
			isPhoto = true;
			// Gallery and camera both reserve the destination file before leaving this screen;
			// null means the Pictures folder could not be found or created, and the toast replaces
			// the launch.
			file = getOutputMediaFile();
			if (file == null) {
				Toast.makeText(PhotoActivity.this, "无法保存图片", Toast.LENGTH_SHORT).show();
				break;
			}
			PhotoUtil.openPhotosBrowser(PhotoActivity.this,
					PHOTO_IMAGE_ACTIVITY_REQUEST_CODE);
			break;
		case R.id.tv_wxd_camera:
			isPhoto = false;
			file = getOutputMediaFile();
			if (file == null) {
				Toast.makeText(PhotoActivity.this, "无法保存图片", Toast.LENGTH_SHORT).show();
				break;
			}
			// The camera gets a file URI, so it writes the full-size photo straight into the
			// reserved file.
			PhotoUtil.openCamera(PhotoActivity.this,
					CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE, Uri.fromFile(file));
			break;
		case R.id.tv_wxd_cancle:
			finish();
			overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
			if (RESULT_OK == resultCode) {
				// When the camera returned an intent but wrote nothing to the reserved file, only
				// the thumbnail extra is read and the screen stays open; a null intent or an
				// existing file goes on to crop or compress.
				if (null != data && !file.exists()) {
					if (data.hasExtra("data")) {
						Bitmap thumbnail = data.getParcelableExtra("data");
					}
				} else {
					if (isCrop) {
						// Source and output are the same URI, so the crop overwrites the captured
						// photo in place; finishing waits for the crop request's own result.
						PhotoUtil.cropImage(PhotoActivity.this,
								Uri.fromFile(file), Uri.fromFile(file),
								targetWidth, targetHeight,
								CROP_IMAGE_ACTIVITY_REQUEST_CODE, false);
					} else {
						// Compression also reads and writes the same path, scaling toward
						// targetWidth by targetHeight.
						PhotoUtil.compressBitmap(file.getPath(), file.getPath(),
								targetWidth, targetHeight);
						getIntent().putExtra("file", file.getPath());
						setResult(6034, getIntent());
						finish();
						overridePendingTransition(0, 0);
					}
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(PhotoActivity.this, "拍照取消", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(PhotoActivity.this, "拍照失败", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (PHOTO_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
			if (RESULT_OK == resultCode) {
				originalUri = data.getData();
				if (isCrop) {
					PhotoUtil.cropImage(PhotoActivity.this, originalUri,
							Uri.fromFile(file), targetWidth, targetHeight,
							CROP_IMAGE_ACTIVITY_REQUEST_CODE, false);
				} else {
					Cursor cursor = null;
					try {
						String path = "";
						// From KitKat on, the content URI is resolved by PhotoUtil.getPath; older
						// versions read the DATA column of the media store row through
						// managedQuery.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							path = PhotoUtil.getPath(PhotoActivity.this,
									originalUri);
						} else {
							String[] proj = { MediaStore.Images.Media.DATA };
							cursor = managedQuery(originalUri, proj, null, null,
									null);
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							path = cursor.getString(column_index);
						}
						photoFile = new File(path);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					// The source is accepted only when its name's file type counts as an image; it
					// is compressed into the reserved file, so the caller gets that path instead
					// of the gallery path. Otherwise result code 6077 is returned without a "file"
					// extra.
					if (photoFile != null && PhotoUtil.isImage(PhotoUtil.getFileType(photoFile
							.getName()))) {
						PhotoUtil.compressBitmap(photoFile.getPath(),
								file.getPath(), targetWidth, targetHeight);
						getIntent().putExtra("file", file.getPath());
						setResult(6034, getIntent());
					} else {
						setResult(6077, getIntent());
					}
					finish();
					overridePendingTransition(0, 0);
				}
			}
		} else if (CROP_IMAGE_ACTIVITY_REQUEST_CODE == requestCode && RESULT_OK == resultCode) {
			getIntent().putExtra("file", file.getPath());
			setResult(6034, getIntent());
			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Builds a path in a "PaipaiApp" folder under the public Pictures directory, creating the
	 * folder if needed. Returns null when the directory lookup throws or the folder cannot be
	 * made; the file itself is not created here.
	 */
	private File getOutputMediaFile() {
		File mediaStorageDir = null;
		try {
			mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"PaipaiApp");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mediaStorageDir == null || (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()))
			return null;

		// Names have one-second resolution: "IMG_", an 8-digit date, an underscore, a 6-digit
		// time, then ".jpg". Two calls within the same second give the same path.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");
		return mediaFile;
	}

	private Uri originalUri;
	/**
	 * file is the reserved output shared by onClick, onActivityResult and saved state; photoFile
	 * is the resolved gallery source.
	 */
	private File file;
	private File photoFile;
	private boolean isPhoto;
	private boolean isCrop;
	private int targetWidth;
	private int targetHeight;

	private static final int PHOTO_IMAGE_ACTIVITY_REQUEST_CODE = 6633;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 6033;
	private static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 6833;

	/**
	 * Back finishes without animation and returns false; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
