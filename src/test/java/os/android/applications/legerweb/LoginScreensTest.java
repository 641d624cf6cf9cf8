/*
 * Drives the app's first screens under Robolectric. Each test sets the GPS state or a stored
 * sign-in through the shared preferences, builds an activity and clicks its views. It then checks
 * the next started activity, the latest alert dialog and the values the screens stored. Server
 * answers arrive later, so nextScreen and waitForDialog hand their condition to
 * AppTestSupport.waitFor before asserting. The activities and the prefs field use the same
 * application preferences, so setGps and storeSeededSignIn must run before the activity under test
 * is built.
 */
package os.android.applications.legerweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import os.android.applications.legerweb.views.HelpActivity;
import os.android.applications.legerweb.views.InterfacePrincipaleActivity;
import os.android.applications.legerweb.views.InviteByEmail;
import os.android.applications.legerweb.views.LoginActivity;
import os.android.applications.legerweb.views.SplashScreenActivity;
import os.android.applications.legerweb.views.SubscribeStep1Activity;
import os.android.applications.legerweb.views.SubscribeStep2Activity;

/** The start, the login screen (sign in, forgotten password), help screens and analytics sessions. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
	/**
	 * The application context gives both the location manager shadow and the preferences, so the
	 * screens under test see the same GPS state and stored values as the assertions.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Reads back what the activities store, such as the saved latitude or the profile GUID, after
	 * a screen has run.
	 */
	private final LegerWebSharedPreferences prefs = new LegerWebSharedPreferences(context);

	/**
	 * Waits until some start is recorded, peeking so nothing is consumed, then takes that intent
	 * off the queue and checks its target class. Because the intent is consumed, a second call on
	 * the same activity sees the following start, not this one. The intent is returned so a test
	 * can build the next screen from it.
	 */
	static Intent nextScreen(Activity activity, Class<?> expected) {
		AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Returns the message of the most recent alert dialog in the test, or null when none was
	 * shown. String.valueOf turns a null message into the string "null", not null.
	 */
	static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * Switches only the GPS provider; callers set it before building SplashScreenActivity so the
	 * screen sees it from creation.
	 */
	private void setGps(boolean bEnabled) {
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, bEnabled);
	}

	/**
	 * Builds and fully sets up a fresh LoginActivity and fills its two fields without submitting;
	 * callers click LoginButton or SendPasswordButton themselves.
	 */
	private LoginActivity login(String sEmail, String sPassword) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.LoginEditText)).setText(sEmail);
		((EditText) login.findViewById(R.id.PasswordEditText)).setText(sPassword);
		return login;
	}

	/**
	 * For messages that come from a server reply; the local field checks show their dialog at once
	 * and are asserted directly.
	 */
	private void waitForDialog(String sMessage) {
		AppTestSupport.waitFor(() -> sMessage.equals(latestDialogMessage()));
	}

	@Test
	public void startWithGpsSavesTheFixThenOpensLogin() {
		setGps(true);
		// The splash listens for one second from onCreate: the fix comes right after it, whatever the rest of setup costs
		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).create();
		// A fix at 45.5, -73.25, which must come back from the preferences as the strings "45.5"
		// and "-73.25".
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.5);
		fix.setLongitude(-73.25);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling the main looper delivers the simulated fix to whatever create registered, before
		// the rest of the lifecycle runs.
		shadowOf(Looper.getMainLooper()).idle();
		// Finishing start, postCreate, resume and visible by hand does what setup would have done,
		// only after the fix.
		SplashScreenActivity splash = controller.start().postCreate(null).resume().visible().get();
		nextScreen(splash, LoginActivity.class);
		assertEquals("45.5", prefs.getCurrentLatitude());
		assertEquals("-73.25", prefs.getCurrentLongitude());
	}

	@Test
	public void startWithoutGpsAndAStoredSignInOpensTheMainScreen() {
		setGps(false);
		AppTestSupport.storeSeededSignIn(context);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// With GPS off no fix arrives and both coordinates read "0"; the stored sign-in then takes
		// the splash straight to the main screen.
		assertEquals("0", prefs.getCurrentLatitude());
		assertEquals("0", prefs.getCurrentLongitude());
		nextScreen(splash, InterfacePrincipaleActivity.class);
	}

	@Test
	public void startWithARefusedStoredSignInShowsTheServersMessageOnLogin() {
		setGps(false);
		AppTestSupport.storeSeededSignIn(context);
		// Changing only the stored password makes the stored sign-in one the server refuses.
		prefs.setCurrentPassword("changed");
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent login = nextScreen(splash, LoginActivity.class);
		// The refusal clears the stored GUID before the login screen opens.
		assertNull(prefs.getCurrentProfileGUID());
		// The message is asserted right after setup with no wait, so it must reach LoginActivity
		// through the intent the splash started it with.
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		assertEquals("The email address or the password is wrong.", latestDialogMessage());
	}

	@Test
	public void signInOpensTheMainScreen() {
		LoginActivity login = login(AppTestSupport.SEEDED_EMAIL, AppTestSupport.SEEDED_PASSWORD);
		// The click starts the sign-in; nextScreen waits for the main screen, and by then the GUID
		// and password are stored.
		login.findViewById(R.id.LoginButton).performClick();
		nextScreen(login, InterfacePrincipaleActivity.class);
		assertEquals(AppTestSupport.SEEDED_GUID, prefs.getCurrentProfileGUID());
		assertEquals(AppTestSupport.SEEDED_PASSWORD, prefs.getCurrentPassword());
	}

	@Test
	public void theLoginScreensPicturesChangeUntilItCloses() {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		ImageSwitcher pictures = (ImageSwitcher) ((ViewGroup) controller.get().findViewById(R.id.objEquipeTransitionView)).getChildAt(0);
		int iShown = pictures.getDisplayedChild();
		// Moving the main looper's clock three seconds on must run at least one scheduled picture
		// change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotEquals(iShown, pictures.getDisplayedChild());
		// After destroy no change may run: nine more seconds leave the same picture shown.
		controller.pause().stop().destroy();
		iShown = pictures.getDisplayedChild();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(iShown, pictures.getDisplayedChild());
	}

	@Test
	public void forgottenPasswordShowsTheServersAnswer() {
		// An empty password is enough here: the forgotten-password request needs only the email.
		LoginActivity login = login(AppTestSupport.SEEDED_EMAIL, "");
		login.findViewById(R.id.SendPasswordButton).performClick();
		waitForDialog("Your password has been sent to " + AppTestSupport.SEEDED_EMAIL + ".");
	}

	@Test
	public void loginScreenChecks() {
		// A refused sign-in shows the server's message and clears the stored sign-in
		AppTestSupport.storeSeededSignIn(context);
		LoginActivity login = login(AppTestSupport.SEEDED_EMAIL, "wrong");
		login.findViewById(R.id.LoginButton).performClick();
		// The cleared password is awaited first, then the dialog; by then the GUID is null and no
		// screen was started.
		AppTestSupport.waitFor(() -> prefs.getCurrentPassword() == null);
		waitForDialog("The email address or the password is wrong.");
		assertNull(prefs.getCurrentProfileGUID());
		assertNull(shadowOf(login).getNextStartedActivity());

		// An empty login field: the missing-field dialog, nothing sent
		login = login("", "secret1");
		// Both buttons check the empty field locally, so each dialog is asserted at once with no
		// wait.
		login.findViewById(R.id.LoginButton).performClick();
		assertEquals(context.getString(R.string.form_send_password_no_email_error_message), latestDialogMessage());
		login.findViewById(R.id.SendPasswordButton).performClick();
		assertEquals(context.getString(R.string.form_send_password_no_email_error_message), latestDialogMessage());

		// Forgotten password: a badly formed email is caught, an unknown one refused by the server
		login = login("member@panel", "");
		// "member@panel" has no dot after the @ and is refused locally before any request.
		login.findViewById(R.id.SendPasswordButton).performClick();
		assertEquals(context.getString(R.string.form_email_invalid_error_message), latestDialogMessage());
		// The nanoTime suffix makes an address never registered before, so the server answers with
		// the unknown-member message on every run.
		String sUnknown = "nobody" + System.nanoTime() + "@panel.example";
		((EditText) login.findViewById(R.id.LoginEditText)).setText(sUnknown);
		login.findViewById(R.id.SendPasswordButton).performClick();
		waitForDialog("No member has the email address " + sUnknown + ".");
	}

	@Test
	public void helpButtonsOpenTheirHelp() {
		helpButtonOpens(SubscribeStep1Activity.class, R.string.help_header_subscribe, R.string.help_title_subscribe, R.string.help_content_subscribe);
		helpButtonOpens(SubscribeStep2Activity.class, R.string.help_header_subscribe, R.string.help_title_subscribe, R.string.help_content_subscribe);
		// The invite screen's content comes from an about_ string, unlike the other help texts.
		helpButtonOpens(InviteByEmail.class, R.string.help_invite_a_friend_header, R.string.help_invite_a_friend_title, R.string.about_invite_a_friend_content);
	}

	/**
	 * Sets up the screen and clicks its HelpButton. It then builds HelpActivity from the intent
	 * that click started and compares the header, title and content texts with the given string
	 * resources.
	 */
	private void helpButtonOpens(Class<? extends Activity> screen, int iHeader, int iTitle, int iContent) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		activity.findViewById(R.id.HelpButton).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, nextScreen(activity, HelpActivity.class)).setup().get();
		assertEquals(context.getString(iHeader), ((TextView) help.findViewById(R.id.HeaderTitleTextView)).getText().toString());
		assertEquals(context.getString(iTitle), ((TextView) help.findViewById(R.id.HelpTitleTextView)).getText().toString());
		assertEquals(context.getString(iContent), ((TextView) help.findViewById(R.id.HelpContentTextView)).getText().toString());
	}

	@Test
	public void analyticsSessionsFollowEachScreen() {
		setGps(false);
		Activity first = null;
		// Each screen must hold one open analytics session once set up and none after pause and
		// stop, so every screen opens its session by resume and closes it by stop.
		for (Class<? extends Activity> screen : new Class[] {SplashScreenActivity.class, LoginActivity.class, HelpActivity.class, SubscribeStep1Activity.class, SubscribeStep2Activity.class}) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			assertEquals(screen.getSimpleName(), 1, FlurryAgent.getOpenSessionCount(controller.get()));
			controller.pause().stop();
			assertEquals(screen.getSimpleName(), 0, FlurryAgent.getOpenSessionCount(controller.get()));
			// Keeps the first screen, the splash, whose delayed start of the login screen is
			// checked after the loop.
			first = first == null ? controller.get() : first;
		}
		// the splash still opens the login screen after its delay
		nextScreen(first, LoginActivity.class);
	}
}
