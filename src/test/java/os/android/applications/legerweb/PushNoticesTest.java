/*
 * Tests push notices under Robolectric from three sides: the question the main screen asks, what a
 * Yes, a sign-in or a sign-out reports to the backend, and what a received message posts as a
 * notification. Tests drive real activities, the receiver and GcmIntentService. They check results
 * in three places: the per-profile flags in LegerWebSharedPreferences, the member's push record
 * read back from the backend, and lines the controller logged, read through ShadowLog.
 * storeSeededSignIn runs before any screen is built, so each screen starts with the seeded member
 * signed in.
 */
package os.android.applications.legerweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import os.android.applications.legerweb.gcm.GcmIntentService;
import os.android.applications.legerweb.gcm.GcmUtility;
import os.android.applications.legerweb.views.InterfacePrincipaleActivity;
import os.android.applications.legerweb.views.LoginActivity;
import os.android.applications.legerweb.views.SplashScreenActivity;

/** Push notices: the main screen's question, the reports to the backend, the notification. */
@RunWith(RobolectricTestRunner.class)
public class PushNoticesTest {
	/**
	 * GUID of the seeded member: the key for the per-profile flags and the LMID asked of the
	 * backend.
	 */
	private static final String SEEDED = AppTestSupport.SEEDED_GUID;
	private final Application _app = RuntimeEnvironment.getApplication();
	/**
	 * Built on the same application the activities use, so flags set here are the ones the screens
	 * see, and flags they write show here.
	 */
	private final LegerWebSharedPreferences _prefs = new LegerWebSharedPreferences(_app);

	/** A line PushAuthentificationController logged that starts so, or null. */
	private static String logged(String sStart) {
		// Takes lines in the order they were logged and returns the first match, so an older line
		// from earlier in the same test wins; a test calls ShadowLog.clear() when only later lines
		// should count.
		for (ShadowLog.LogItem objItem : ShadowLog.getLogsForTag("PushAuthentificationController")) {
			if (objItem.msg.startsWith(sStart)) {
				return objItem.msg;
			}
		}
		// Null means no match; tests wait for non-null to know a reply came, and assert null to
		// show no request was made.
		return null;
	}

	/** What the backend stand-in keeps of the seeded member's push state: conn/push/registration id. */
	private static String pushRecord() throws Exception {
		// Read fresh on every call, so it shows what the latest report stored.
		try (InputStream in = new URL("https://app-backend.example/backend/member.json?LMID=" + SEEDED).openStream()) {
			// getJSONObject throws when PUSH is absent, which fails the test instead of comparing
			// a partial record.
			JSONObject objPush = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("PUSH");
			// Fields joined with slashes: connected, push on, id abc reads 1/1/abc; an empty id
			// leaves a trailing slash, as in 1/1/ or 0/1/.
			return objPush.getString("CONN") + "/" + objPush.getString("PUSH") + "/" + objPush.getString("REGISTRATION_ID");
		}
	}

	/** Opens the main screen and answers the push question it shows with the button given. */
	private void openMainScreenAndAnswer(int iButton) {
		// Throws NullPointerException when no push question is shown, because openMainScreen then
		// returns null.
		openMainScreen().getButton(iButton).performClick();
	}

	/** Opens the main screen and hands back the push question it shows, or null. */
	private AlertDialog openMainScreen() {
		// Forgets dialogs from earlier screens, so only this activity's dialogs are searched and a
		// later call can show that the question is gone.
		ShadowDialog.reset();
		Robolectric.buildActivity(InterfacePrincipaleActivity.class).setup();
		for (Dialog objDialog : ShadowDialog.getShownDialogs()) {
			// The question is found by its message text among all shown dialogs; getMessage gives
			// a CharSequence, hence String.valueOf before equals.
			if (objDialog instanceof AlertDialog && _app.getString(R.string.accept_gcm_alert_dialog_message)
					.equals(String.valueOf(shadowOf((AlertDialog) objDialog).getMessage()))) {
				return (AlertDialog) objDialog;
			}
		}
		// Null: this opening of the main screen asked nothing.
		return null;
	}

	@Test
	public void yesRegistersAndReportsPushOnThenIsNotAskedAgain() throws Exception {
		AppTestSupport.storeSeededSignIn(_app);
		openMainScreenAndAnswer(AlertDialog.BUTTON_POSITIVE);
		// The registration and report finish after the click returns; the profile's push flag
		// turning on is what the test waits for.
		AppTestSupport.waitFor(() -> _prefs.getIsGcmEnabled(SEEDED));

		// The id the app kept must be non-empty, and the backend must hold that same id with
		// connected and push both 1.
		String sRegistrationId = new GcmUtility(_app).getRegistrationId();
		assertFalse(sRegistrationId.isEmpty());
		assertEquals("1/1/" + sRegistrationId, pushRecord());
		// Yes also marks the question as seen, so opening the main screen again shows no question.
		assertTrue(_prefs.getIsPopupViewedAskGcmForProfile(SEEDED));
		assertNull(openMainScreen());
	}

	/** A failed report leaves the question, and Yes then sends the id kept; No is remembered without a call. */
	@Test
	public void failedReportAsksAgainAndNoIsRemembered() throws Exception {
		AppTestSupport.storeSeededSignIn(_app);
		// An email that does not match the seeded member makes the report fail.
		_prefs.setCurrentEmail("nobody@panel.example");
		openMainScreenAndAnswer(AlertDialog.BUTTON_POSITIVE);
		// Waits for the controller's error-case line before checking anything.
		AppTestSupport.waitFor(() -> logged("setIsProfileConnectedGcmWeb case OSURLOperation.OSURLOPT_DID_ERROR") != null);
		// Runs what the error handling posted to the main thread, so the flags are final when
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// After a failed report neither flag is set, so the question is asked again on the next
		// opening.
		assertFalse(_prefs.getIsPopupViewedAskGcmForProfile(SEEDED) || _prefs.getIsGcmEnabled(SEEDED));

		// With the right email back, the second Yes must store the registration id already kept.
		_prefs.setCurrentEmail(AppTestSupport.SEEDED_EMAIL);
		openMainScreenAndAnswer(AlertDialog.BUTTON_POSITIVE);
		AppTestSupport.waitFor(() -> _prefs.getIsGcmEnabled(SEEDED));
		assertEquals("1/1/" + new GcmUtility(_app).getRegistrationId(), pushRecord());

		// Profile 2002 has no flags yet, so the question is shown for it.
		_prefs.setCurrentProfileGUID("2002");
		// Clears the log so a POST line from the earlier Yes cannot break the assertNull below.
		ShadowLog.clear();
		openMainScreenAndAnswer(AlertDialog.BUTTON_NEGATIVE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(_prefs.getIsPopupViewedAskGcmForProfile("2002"));
		assertFalse(_prefs.getIsGcmEnabled("2002"));
		// No POST URL line logged: No makes no backend call.
		assertNull(logged("PushAuthentificationController POST URL = "));
		assertNull(openMainScreen());
	}

	@Test
	public void signInReportsTheProfileConnectedWithItsPushFlag() throws Exception {
		// Push turned on before sign-in; the report must then carry push 1, with an empty
		// registration id, as the 1/1/ below shows.
		_prefs.setIsGcmEnabled(SEEDED, true);
		Activity objLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) objLogin.findViewById(R.id.LoginEditText)).setText(AppTestSupport.SEEDED_EMAIL);
		((EditText) objLogin.findViewById(R.id.PasswordEditText)).setText(AppTestSupport.SEEDED_PASSWORD);
		objLogin.findViewById(R.id.LoginButton).performClick();
		// Login starts the next screen only after its request completes.
		AppTestSupport.waitFor(() -> shadowOf(objLogin).getNextStartedActivity() != null);

		assertNotNull(logged("R\u00c9PONSE JSON : "));
		// Connected and push both 1, and no registration id.
		assertEquals("1/1/", pushRecord());
	}

	@Test
	public void signOutWithPushEnabledReportsDisconnected() throws Exception {
		AppTestSupport.storeSeededSignIn(_app);
		// Marking the question as seen keeps a dialog from covering the tabs.
		_prefs.setIsPopupViewedAskGcmForProfile(SEEDED, true);
		_prefs.setIsGcmEnabled(SEEDED, true);
		Activity objMain = Robolectric.buildActivity(InterfacePrincipaleActivity.class).setup().get();
		((InterfacePrincipaleActivity) objMain).getTabWidget().getChildAt(3).performClick();
		// With tab 3 chosen, the disconnect sub-tab and its button sign the member out.
		objMain.findViewById(R.id.DisconnectSubTabTextView).performClick();
		objMain.findViewById(R.id.DisconnectLegerWebButton).performClick();
		AppTestSupport.waitFor(() -> shadowOf(objMain).getNextStartedActivity() != null);

		assertNotNull(logged("R\u00c9PONSE JSON : "));
		// Sign-out reports connected 0 and keeps push 1.
		assertEquals("0/1/", pushRecord());
	}

	/** Delivers a message as the push service does and runs the service the receiver starts. */
	private NotificationManager deliver(String sLMID, String sTitle, String sText, String sType) {
		// Shaped as the push service sends it: RECEIVE action, the app's package as category, and
		// lmid, content_title and content_text extras.
		Intent objMessage = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(_app.getPackageName())
				.putExtra("lmid", sLMID).putExtra("content_title", sTitle).putExtra("content_text", sText);
		// Null type stands for an ordinary message; anything else is put in message_type.
		if (sType != null) {
			objMessage.putExtra("message_type", sType);
		}
		_app.sendOrderedBroadcast(objMessage, null);
		// Lets the receiver run on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService removes the intent it returns, so each delivery sees the service
		// its own broadcast started.
		Intent objStarted = shadowOf(_app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), objStarted.getComponent().getClassName());
		// Robolectric does not run started services, so the service is built with that intent and
		// handleIntent runs its work here.
		Robolectric.buildIntentService(GcmIntentService.class, objStarted).create().handleIntent();
		// The same manager comes back on every call, so notification counts add up across
		// deliveries in one test.
		return _app.getSystemService(NotificationManager.class);
	}

	@Test
	public void messageForSignedInProfileShowsNotificationOpeningTheApp() {
		AppTestSupport.storeSeededSignIn(_app);
		NotificationManager objManager = deliver(AppTestSupport.SEEDED_GUID, "New surveys", "2 surveys are waiting", null);

		// Exactly one notification, carrying the message's title and text.
		assertEquals(1, shadowOf(objManager).size());
		Notification objNotification = shadowOf(objManager).getAllNotifications().get(0);
		assertEquals("New surveys", objNotification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("2 surveys are waiting", objNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification starts SplashScreenActivity.
		assertTrue(shadowOf(objNotification.contentIntent).isActivityIntent());
		assertEquals(SplashScreenActivity.class.getName(),
				shadowOf(objNotification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** Another profile's message, an empty text, a service error or no sign-in post nothing. */
	@Test
	public void messagesThatPostNoNotification() {
		AppTestSupport.storeSeededSignIn(_app);
		// Because counts add up, each zero also shows that no earlier delivery in this test posted
		// anything. First case: a message for profile 2002 while the seeded member is signed in.
		assertEquals(0, shadowOf(deliver("2002", "New surveys", "2 surveys are waiting", null)).size());
		// Empty content text.
		assertEquals(0, shadowOf(deliver(AppTestSupport.SEEDED_GUID, "New surveys", "", null)).size());
		// A send_error message type.
		assertEquals(0, shadowOf(deliver(AppTestSupport.SEEDED_GUID, "New surveys", "x", "send_error")).size());
		// Clearing the current profile leaves no one signed in.
		new LegerWebSharedPreferences(_app).setCurrentProfileGUID(null);
		assertEquals(0, shadowOf(deliver(AppTestSupport.SEEDED_GUID, "New surveys", "x", null)).size());
	}
}
