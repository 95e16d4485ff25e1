// Stand-in for Vitamio's playback controls (Vitamio, a video renderer, is not served).
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController {
	public MediaController(Context context) {
	}
}
