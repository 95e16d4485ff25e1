/*
 * Starts the gallery, camera and crop activities for a result, downscales an image file into a
 * JPEG, turns content, document or file Uris into filesystem paths, and sorts file names by
 * extension. Each launcher passes the caller's request code to startActivityForResult, so results
 * come back to the caller's onActivityResult. getPath sends content and media-document Uris
 * through getDataColumn, which reads the media store's data column. getFileType lower-cases the
 * extension, which isImage needs.
 */
package com.telraria.app.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选图、拍照、裁剪与压缩
 */
public class PhotoUtil {

	public static void openPhotosBrowser(Activity activity, int requestCode) {
		// ACTION_PICK on the external images collection lets the user choose one image; its Uri
		// comes back in the result intent.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void openCamera(Activity activity, int requestCode, Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full-size photo to that Uri, so the caller
		// reads the file rather than the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void cropImage(Activity activity, Uri src, Uri dst, int width, int height, int requestCode,
			boolean returnData) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		// Width and height set both the aspect ratio and the output size, so the crop box matches
		// the output; 300 and 200 give a 3:2 box and a 300x200 image.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		// When returnData is true, the crop activity is asked to put the bitmap in the result
		// extras as well as writing to dst.
		intent.putExtra("return-data", returnData);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 按目标宽高缩小图片并存为JPEG，宽高为0时不缩小
	 */
	public static void compressBitmap(String srcPath, String dstPath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight, without allocating pixels.
		BitmapFactory.decodeFile(srcPath, options);
		int sampleSize = 1;
		if (width > 0 && height > 0) {
			// Doubles the sample size while one more halving still meets both targets. For a
			// 4000x3000 source and an 800x600 target, 2 gives 2000x1500 and 4 gives 1000x750, but
			// 8 would give 500 wide, so it stops at 4.
			while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// If decoding fails, nothing is written at dstPath.
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dstPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 由Uri得到文件路径(兼容4.4的文档Uri)
	 */
	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// The part after the first colon of the document id is used either as a path under
			// external storage or as an image _id.
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
						new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			// A plain content Uri is queried directly for its data column; other document
			// authorities fall through to null.
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws if the provider has no data column; an empty cursor
				// returns null instead.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 文件扩展名(小写)
	 */
	public static String getFileType(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// Text after the last dot: "a.JPG" gives "jpg", "x.tar.gz" gives "gz", and a name with no
		// dot gives "".
		return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
	}

	public static boolean isImage(String fileType) {
		// Matches only lowercase names, so pass getFileType's result; "JPG" returns false.
		return "jpg".equals(fileType) || "jpeg".equals(fileType) || "png".equals(fileType)
				|| "gif".equals(fileType) || "bmp".equals(fileType);
	}
}
