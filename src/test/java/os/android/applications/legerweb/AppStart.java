/*
 * Walks the app's launch path twice, printing each screen it reaches. follow builds each activity
 * through setup, waits for the next activity it starts, and moves on to it. It stops after three
 * screens, or at a screen that starts nothing within waitFor's limit. Between the two walks,
 * storeSeededSignIn fills the app's preferences, so the second walk begins signed in.
 */
package os.android.applications.legerweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): Robolectric, as the host, launches the manifest's launcher activity
 * and follows the screens the app opens, first with no stored sign-in, then with the stand-in's
 * seeded member signed in. Run by `mvn test -Pstart`; the tests leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		System.out.println("== start with no stored sign-in");
		follow(launch);
		AppTestSupport.storeSeededSignIn(context);
		System.out.println("== start with the stored sign-in of " + AppTestSupport.SEEDED_EMAIL);
		follow(launch);
	}

	private static void follow(Intent intent) throws Exception {
		for (int screens = 0; intent != null && screens < 3; screens++) {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the activity through create, start and resume, as a launch would.
			final Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			System.out.println("screen: " + screen.getSimpleName());
			final Intent[] next = new Intent[1];
			try {
				AppTestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
			} catch (AssertionError stays) {
				return;
			}
			intent = next[0];
		}
	}
}
