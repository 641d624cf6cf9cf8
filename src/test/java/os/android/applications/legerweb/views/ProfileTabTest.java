package os.android.applications.legerweb.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.android.applications.legerweb.AppTestSupport.SEEDED_GUID;
import static os.android.applications.legerweb.AppTestSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import os.android.applications.legerweb.AppTestSupport;
import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.gcm.GcmUtility;
import os.android.applications.legerweb.twitter.TwitterUtils;
import os.android.applications.legerweb.widgets.NoDefaultSpinner;

/** The Profile tab of the main screen: my profile, cashout and disconnect. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {
	/**
	 * Built fresh by showProfileTab before every test, so no test sees another's screen; the
	 * server's state, however, carries over between tests.
	 */
	private InterfacePrincipaleActivity _activity;

	/** Signs the seeded member in, opens the main screen on the Profile tab and waits for the profile. */
	@Before
	public void showProfileTab() {
		// Both preferences are written before buildActivity, so the activity's start-up in setup()
		// already finds the seeded sign-in and the flag for SEEDED_GUID.
		AppTestSupport.storeSeededSignIn(RuntimeEnvironment.getApplication());
		new LegerWebSharedPreferences(RuntimeEnvironment.getApplication()).setIsPopupViewedAskGcmForProfile(SEEDED_GUID, true);
		_activity = Robolectric.buildActivity(InterfacePrincipaleActivity.class).setup().get();
		// Child 3 of the tab widget is the Profile tab; the profile loads after the click, so the
		// wait below holds every test until ContentLinearLayout is visible.
		_activity.getTabWidget().getChildAt(3).performClick();
		waitFor(() -> view(R.id.ContentLinearLayout).getVisibility() == View.VISIBLE);
	}

	private View view(int iId) {
		// Looks only inside the Profile tab's content, so an id that another tab also uses still
		// resolves to this tab's view.
		return _activity._TabContentProfile.findViewById(iId);
	}

	private String text(int iId) {
		// Throws ClassCastException if the id names a view that is not a TextView.
		return ((TextView) view(iId)).getText().toString();
	}

	/** Waits for a message dialog (not a progress dialog), confirms it with OK and answers its message. */
	static String confirmMessage() {
		// ProgressDialog extends AlertDialog, so without the instanceof check a progress dialog
		// shown while a request runs would be taken for the message.
		waitFor(() -> {
			AlertDialog objDialog = ShadowAlertDialog.getLatestAlertDialog();
			return objDialog != null && !(objDialog instanceof ProgressDialog) && objDialog.isShowing();
		});
		AlertDialog objDialog = ShadowAlertDialog.getLatestAlertDialog();
		String sMessage = shadowOf(objDialog).getMessage().toString();
		objDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper, so effects of the OK button, such as the
		// cashout screen finishing, are visible when this returns.
		shadowOf(Looper.getMainLooper()).idle();
		return sMessage;
	}

	static JSONObject seededMember() throws Exception {
		// Uses the server's member.json route, which the app never calls; it returns the live
		// record, so DOLLARS and PUSH reflect earlier requests. A 404 for an unknown LMID makes
		// getInputStream throw.
		HttpURLConnection objConnection = (HttpURLConnection) new URL("https://app-backend.example/backend/member.json?LMID=" + SEEDED_GUID).openConnection();
		try (InputStream in = objConnection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static CashoutActivity openCashout(Intent objIntent) {
		CashoutActivity objCashout = Robolectric.buildActivity(CashoutActivity.class, objIntent).setup().get();
		// Returns only once CashoutButton is enabled, so callers never click it while it is
		// disabled.
		waitFor(() -> objCashout.findViewById(R.id.CashoutButton).isEnabled());
		return objCashout;
	}

	@Test
	public void myProfileShowsTheMembersDetailsChancesAndDollars() throws Exception {
		assertEquals("Marie Tremblay", text(R.id.NameTextView).trim());
		assertEquals("member@panel.example", text(R.id.EmailTextView));
		assertEquals("1234 rue Sherbrooke Ouest", text(R.id.AddressTextView));
		assertEquals("Montréal, QC", text(R.id.CityTextView));
		assertEquals("H3A 1B2", text(R.id.PostalCodeTextView));
		assertEquals("514-555-0134", text(R.id.PhoneTextView));
		assertEquals("12", text(R.id.ChancesQtyTextView));
		// Read from the server rather than fixed, since its state lasts for the whole JVM and the
		// cashout test takes $10 off each time it runs.
		assertEquals("$" + seededMember().getInt("DOLLARS"), text(R.id.DollarsQtyTextView));
	}

	@Test
	public void aCashoutIsSentAndTheProfileReloadsWithFewerDollars() {
		// substring(1) drops the dollar sign: "$25" gives 25.
		int iDollars = Integer.parseInt(text(R.id.DollarsQtyTextView).substring(1));
		view(R.id.CashoutButton).performClick();
		IntentForResult objStarted = shadowOf((Activity) _activity).getNextStartedActivityForResult();
		assertEquals(TabProfileMyProfile.PROFILE_CASHOUT_REQUEST_CODE, objStarted.requestCode);
		CashoutActivity objCashout = openCashout(objStarted.intent);
		NoDefaultSpinner objTypes = (NoDefaultSpinner) objCashout.findViewById(R.id.CashoutTypesSpinner);
		assertEquals(3, objTypes.getCount());
		assertEquals("$10 gift card", objTypes.getItemAtPosition(0));
		objTypes.setSelection(0);
		objCashout.findViewById(R.id.CashoutButton).performClick();

		// Worked example: with $25 before, the server keeps $15 and answers "Your request for a
		// $10 gift card is sent. You have $15 left."
		assertEquals("Your request for a $10 gift card is sent. You have $" + (iDollars - 10) + " left.", confirmMessage());
		assertTrue(objCashout.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(objCashout).getResultCode());
		// Delivers by hand the result that Robolectric only recorded; the wait below then needs
		// the profile reloaded with the new amount and shown again.
		shadowOf((Activity) _activity).receiveResult(objStarted.intent, Activity.RESULT_OK, shadowOf(objCashout).getResultIntent());
		waitFor(() -> text(R.id.DollarsQtyTextView).equals("$" + (iDollars - 10)) && view(R.id.ContentLinearLayout).isShown());
	}

	@Test
	public void aCashoutNeedsATypeAndMayBeRefused() {
		// Opened with a plain intent, not through the tab, since no result is handed back to the
		// main screen here.
		CashoutActivity objCashout = openCashout(new Intent(_activity, CashoutActivity.class));
		NoDefaultSpinner objTypes = (NoDefaultSpinner) objCashout.findViewById(R.id.CashoutTypesSpinner);

		// No type chosen: the prompt, no request (no progress shown), and the screen stays
		objCashout.findViewById(R.id.CashoutButton).performClick();
		// getLatestAlertDialog may still be null here, which also passes; either way no progress
		// dialog means no request was sent.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertEquals(_activity.getString(R.string.profile_Cashout_ErrorMessage_SelectCashoutType), confirmMessage());
		assertFalse(objCashout.isFinishing());

		// More dollars than the member has: the server's refusal, then the screen closes
		objTypes.setSelection(2);
		objCashout.findViewById(R.id.CashoutButton).performClick();
		String sMessage = confirmMessage();
		// Only the ends are checked, since the amount after "You have $" depends on earlier
		// cashouts; the message is passed as the assertion's text.
		assertTrue(sMessage, sMessage.startsWith("You have $") && sMessage.endsWith("a $50 bank transfer needs $50."));
		assertTrue(objCashout.isFinishing());
		// Even after a refusal the cashout screen ends with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(objCashout).getResultCode());
	}

	@Test
	public void disconnectFacebookTwitterThenSignOutAtOnceWithoutPush() {
		SharedPreferences objPrefs = PreferenceManager.getDefaultSharedPreferences(_activity);
		// Stores a Twitter token and secret so the member starts out authenticated; the check
		// after the Twitter disconnect shows both were cleared.
		objPrefs.edit().putString(TwitterUtils.OAUTH_TOKEN, "token").putString(TwitterUtils.OAUTH_TOKEN_SECRET, "secret").commit();
		view(R.id.DisconnectSubTabTextView).performClick();
		assertTrue(view(R.id.DisconnectLegerWebButton).isShown());

		view(R.id.DisconnectFacebookButton).performClick();
		assertEquals(_activity.getString(R.string.profile_disconnect_facebook_confirmation_message), confirmMessage());
		view(R.id.DisconnectTwitterButton).performClick();
		assertEquals(_activity.getString(R.string.profile_disconnect_twitter_confirmation_message), confirmMessage());
		assertFalse(TwitterUtils.isAuthenticated(objPrefs));

		// Push is not enabled in this test, so signing out needs no server call: LoginActivity is
		// started at once and the stored profile GUID is cleared.
		view(R.id.DisconnectLegerWebButton).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf((Activity) _activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(_activity.isFinishing());
		assertNull(new LegerWebSharedPreferences(_activity).getCurrentProfileGUID());
	}

	@Test
	public void signOutWithPushTellsThePushServiceFirst() throws Exception {
		LegerWebSharedPreferences objPrefs = new LegerWebSharedPreferences(_activity);
		objPrefs.setIsGcmEnabled(SEEDED_GUID, true);
		// nanoTime makes the registration id unique, so the PUSH record checked below can only
		// have been written by this run.
		String sRegistrationId = "APA91-" + System.nanoTime();
		new GcmUtility(_activity).setRegistrationId(sRegistrationId);
		view(R.id.DisconnectSubTabTextView).performClick();

		view(R.id.DisconnectLegerWebButton).performClick();
		// Nothing is started right after the click: the sign-out waits for the push service to
		// answer before it opens LoginActivity.
		assertNull(shadowOf((Activity) _activity).peekNextStartedActivity());
		waitFor(() -> shadowOf((Activity) _activity).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf((Activity) _activity).getNextStartedActivity().getComponent().getClassName());
		JSONObject objPush = seededMember().getJSONObject("PUSH");
		// The server's service/android.asp route stores the registration id, conn and push values
		// exactly as the app sent them.
		assertEquals(sRegistrationId, objPush.getString("REGISTRATION_ID"));
		assertEquals("0", objPush.getString("CONN"));
		assertEquals("1", objPush.getString("PUSH"));
		assertNull(objPrefs.getCurrentProfileGUID());
	}
}
