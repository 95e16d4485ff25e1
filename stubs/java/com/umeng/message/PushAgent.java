// Stand-in for Umeng's push service (a remote service, not rebuilt): it registers nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	public static PushAgent getInstance(Context context) {
		// A new agent per call.
		return new PushAgent();
	}

	public void enable() {
	}

	public void onAppStart() {
	}
}
