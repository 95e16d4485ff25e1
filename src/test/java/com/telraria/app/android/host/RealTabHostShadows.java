package com.telraria.app.android.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host configuration, not app code: Robolectric's stock shadows of TabActivity, ActivityGroup, TabHost and TabSpec
 * only record, so no tab activity would ever be created. These empty shadows let the framework's own code run,
 * registered for every test in robolectric.properties.
 */
public class RealTabHostShadows {

	/**
	 * Empty shadows leave the framework's methods running; each superclass keeps Robolectric's
	 * usual view or activity handling.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/** LocalActivityManager asks this with a null system context under the host; no tab is a sandbox activity. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandboxActivities {
		/**
		 * False makes LocalActivityManager start each tab as an ordinary activity without using
		 * the null system context.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
