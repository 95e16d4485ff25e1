/*
 * Keeps a static handle to the Application and initialises the image loader with its default
 * configuration before any screen calls ImageLoader.getInstance().displayImage.
 */
package com.telraria.app.android;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class My99IconApplication extends Application {

	private static My99IconApplication instance;

	public static My99IconApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
