/*
 * The empty shadows replace Robolectric's own for these classes, and they declare no
 * implementations, so every call runs the framework's real code. Each extends the shadow class its
 * parent would have, so the shadow hierarchy still lines up. NoSdkSandbox alone overrides a
 * method.
 */
package vn.soldarix.womma.host;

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
 * Lets the real TabHost, TabActivity and ActivityGroup run (Robolectric's own shadows only record the
 * tabs and start no tab activity), as the phone does. Listed in robolectric.properties.
 */
public final class RealTabs {
	private RealTabs() {
	}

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

	/** No SDK sandbox on this phone: an activity intent is never one of its activities. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every activity intent is treated as an ordinary one, so starting it never goes down
			// the SDK sandbox path.
			return false;
		}
	}
}
