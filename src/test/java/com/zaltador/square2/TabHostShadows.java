/*
 * Robolectric shadows for TabActivity, TabHost, TabSpec and the SDK sandbox authority class.
 * RealTabActivity's getTabHost and getTabWidget call the framework's own methods through a @Direct
 * reflector, so they find the views inflated in the content view. The empty RealTabHost and
 * RealTabSpec stand in place of Robolectric's shadows for those classes, which leaves their
 * framework code to run.
 */
package com.zaltador.square2;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part, not app code (named in robolectric.properties). Robolectric's own shadows fake the
 * tab host: TabActivity.getTabHost() answers a new, empty TabHost instead of the one in the content
 * view, and TabHost and TabSpec keep the tabs in lists without views, making every tab's content at
 * once. These shadows let the framework's own code run, as on a device, so MainTabActivity's tabs
 * work through LocalActivityManager; the one shadow with a body keeps ActivityThread from asking
 * the system context (which Robolectric leaves null) whether an embedded activity belongs to an
 * SDK sandbox.
 */
public class TabHostShadows {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowTabActivity {

		/**
		 * The shadowed activity, injected by Robolectric; the reflector calls run against it.
		 */
		@RealObject
		private TabActivity real;

		@Implementation
		protected TabHost getTabHost() {
			// @Direct calls the real TabActivity method; an ordinary call on real would dispatch
			// back into this shadow method and recurse.
			return reflector(TabActivityReflector.class, real).getTabHost();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(TabActivityReflector.class, real).getTabWidget();
		}
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority")
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so launching an embedded activity never reaches the sandbox check that
			// needs the system context.
			return false;
		}
	}
}
