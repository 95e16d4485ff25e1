// Stand-in for Vitamio's native-library check (Vitamio, a video renderer, is not served): the stand-in renderer needs no libraries.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
