// Stand-in for xUtils 2's image loader (xUtils 2 is not served): hands the work on to universal-image-loader.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {

	/**
	 * Cache path and percent are ignored.
	 */
	public BitmapUtils(Context context, String diskCachePath, float memoryCachePercent) {
	}

	public void display(ImageView view, String url) {
		ImageLoader.getInstance().displayImage(url, view);
	}

	public void display(ImageView view, String url, boolean unused) {
		display(view, url);
	}
}
