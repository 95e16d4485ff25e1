// Stand-in for Vitamio's log helper (Vitamio is not served): hands on to android.util.Log.
package io.vov.vitamio.utils;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
