/*
 * Lets tab tests run the platform's real tab classes: each nested shadow binds to its class
 * through @Implements but overrides nothing. The private constructor means the holder class is
 * never built.
 */
package os.android.applications.legerweb;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabHost.TabSpec fake the tabs: the
 * indicators never reach the TabWidget and changing tab shows no other content. These shadows,
 * registered in robolectric.properties, implement nothing, so the framework's real classes run as
 * on a device.
 */
public final class RealTabs {
	private RealTabs() {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
