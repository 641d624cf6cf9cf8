/*
 * Helpers for Robolectric tests, where work posted to the main looper runs only when the test
 * idles it; waitFor idles it in a loop until a condition holds. post sends a form the way the
 * app's OSURLOperation does. storeSeededSignIn writes the seeded member's GUID, email and
 * password, as the backend knows them, into LegerWebSharedPreferences.
 */
package os.android.applications.legerweb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: waiting for the backend stand-in's answers, which come back on the main
 * looper, a POST to it as the app makes one, and a stored sign-in of the member that the stand-in
 * seeds.
 */
public final class AppTestSupport {
	public static final String SEEDED_GUID = "1001";
	public static final String SEEDED_EMAIL = "member@panel.example";
	public static final String SEEDED_PASSWORD = "secret1";

	private AppTestSupport() {
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs everything queued so far, including handler messages from background
			// requests that have finished.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				// fail throws an AssertionError, which AppStart catches to detect a screen that
				// starts nothing.
				fail("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** POSTs the form (which holds the password: the stand-in reads it from the body alone) and answers the body. */
	public static String post(String sUrl, String sForm) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(sUrl).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(sForm.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws an IOException for an error status, so a refused request fails the
		// calling test.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Stores the seeded member's sign-in, as a former sign-in leaves it. */
	public static void storeSeededSignIn(Context context) {
		LegerWebSharedPreferences objPrefs = new LegerWebSharedPreferences(context);
		objPrefs.setCurrentProfileGUID(SEEDED_GUID);
		objPrefs.setCurrentEmail(SEEDED_EMAIL);
		objPrefs.setCurrentPassword(SEEDED_PASSWORD);
	}
}
