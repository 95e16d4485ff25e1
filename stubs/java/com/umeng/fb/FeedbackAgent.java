// Stand-in for Umeng's feedback service (a remote service, not rebuilt): it opens no remote conversation.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
	}

	public void sync() {
	}
}
