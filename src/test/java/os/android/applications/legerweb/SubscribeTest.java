/*
 * Tests subscription from the login screen under Robolectric. It checks what step 1 saves in
 * LegerWebSharedPreferences, how a half-done subscription is resumed, and the error dialog each
 * invalid entry raises. Forms are filled through their views and sent by clicking. Results are
 * read from the latest dialog's message or the next screen started, using helpers shared with
 * LoginScreensTest. Usernames and emails carry System.nanoTime so repeated runs don't collide with
 * members the backend already holds.
 */
package os.android.applications.legerweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.android.applications.legerweb.LoginScreensTest.latestDialogMessage;
import static os.android.applications.legerweb.LoginScreensTest.nextScreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import os.android.applications.legerweb.controller.ProfileController;
import os.android.applications.legerweb.model.ProfileData;
import os.android.applications.legerweb.views.LoginActivity;
import os.android.applications.legerweb.views.SubscribeStep1Activity;
import os.android.applications.legerweb.views.SubscribeStep2Activity;

/** Subscription from the login screen: step 1, step 2, resuming, and each form's checks. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final LegerWebSharedPreferences prefs = new LegerWebSharedPreferences(context);

	private static void type(Activity activity, int iId, String sText) {
		((EditText) activity.findViewById(iId)).setText(sText);
	}

	/**
	 * Compares against the resource text, so the check follows the app's strings.
	 */
	private void assertDialog(int iMessage) {
		assertEquals(context.getString(iMessage), latestDialogMessage());
	}

	/**
	 * Reaches step 1 through the login screen's button, then builds it from the intent login
	 * started.
	 */
	private SubscribeStep1Activity openStep1() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.SigninButton).performClick();
		return Robolectric.buildActivity(SubscribeStep1Activity.class, nextScreen(login, SubscribeStep1Activity.class)).setup().get();
	}

	private static void pickBirthdate(SubscribeStep1Activity step1, int iYear, int iMonth, int iDay) {
		step1.findViewById(R.id.BirthdatePickButton).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month is Calendar's zero-based value, as updateDate expects.
		picker.updateDate(iYear, iMonth, iDay);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the date check and any error dialog run before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gender, names and a fresh username are fixed; the caller passes both email and password
	 * pairs so mismatches can be tested.
	 */
	private static void fillStep1(SubscribeStep1Activity step1, String sEmail, String sEmailConfirm, String sPassword, String sPasswordConfirm) {
		step1.findViewById(R.id.FemaleRadioButton).performClick();
		type(step1, R.id.FirstNameEditText, "Ann");
		type(step1, R.id.LastNameEditText, "Lee");
		type(step1, R.id.UsernameEditText, "ann" + System.nanoTime());
		type(step1, R.id.EmailEditText, sEmail);
		type(step1, R.id.EmailConfirmEditText, sEmailConfirm);
		type(step1, R.id.PasswordEditText, sPassword);
		type(step1, R.id.PasswordConfirmEditText, sPasswordConfirm);
	}

	/**
	 * A province index of -1 leaves the spinner as it is; each call ends in one submission.
	 */
	private static void fillStep2(SubscribeStep2Activity step2, int iProvince, String sPostalCode, String sPhone) {
		type(step2, R.id.AddressEditText, "12 Main Street");
		type(step2, R.id.CityEditText, "Springfield");
		if (iProvince >= 0) {
			((Spinner) step2.findViewById(R.id.ProvinceSpinner)).setSelection(iProvince);
		}
		type(step2, R.id.PostalCodeEditText, sPostalCode);
		type(step2, R.id.PhoneEditText, sPhone);
		step2.findViewById(R.id.SubmitStep2Button).performClick();
	}

	@Test
	public void step1CreatesTheProfileThenOpensStep2() {
		String sEmail = "ann" + System.nanoTime() + "@panel.example";
		SubscribeStep1Activity step1 = openStep1();
		fillStep1(step1, sEmail, sEmail, "pass12", "pass12");
		pickBirthdate(step1, 1980, Calendar.MAY, 12);
		// May 12 1980 (Calendar.MAY is 4) shows as 5-12-1980, month counted from 1, followed by a
		// space.
		assertEquals("5-12-1980 ", ((EditText) step1.findViewById(R.id.BirthdateEditText)).getText().toString());
		step1.findViewById(R.id.SubmitButton).performClick();
		nextScreen(step1, SubscribeStep2Activity.class);
		// Step 1 keeps the credentials, the new profile's GUID, the first name and the in-process
		// flag for step 2 and for a later resume.
		assertEquals(sEmail, prefs.getCurrentEmail());
		assertEquals("pass12", prefs.getCurrentPassword());
		assertNotNull(prefs.getCurrentProfileGUID());
		assertEquals("Ann", prefs.getCurrentFirstName());
		assertTrue(prefs.getSubscriptionIsInProcess());
	}

	@Test
	public void resumedStep2CompletesTheProfile() {
		// A subscription left after step 1, as step 1 leaves it
		String sEmail = "bob" + System.nanoTime() + "@panel.example";
		ProfileData[] created = new ProfileData[1];
		ProfileController objProfileController = new ProfileController(context);
		// The callback keeps the created profile and returns true once it is set.
		objProfileController.setAddProfileStep1SuccessHandler(new Handler(Looper.getMainLooper(), message -> (created[0] = (ProfileData) message.obj) != null));
		// The deprecated Date constructor counts years from 1900 and months from 0, so 80, 0, 2 is
		// 2 January 1980.
		objProfileController.AddProfileStep1("bob", sEmail, "pass34", "EN", "Bob", "Ray", new Date(80, 0, 2), "M", "0", "0");
		AppTestSupport.waitFor(() -> created[0] != null);
		// These preferences match what step 1 leaves.
		prefs.setCurrentProfileGUID(created[0].getGUID());
		prefs.setCurrentEmail(sEmail);
		prefs.setCurrentPassword("pass34");
		prefs.setCurrentFirstName("Bob");
		prefs.setCurrentLastName("Ray");
		prefs.setSubscriptionIsInProcess(true);

		// Sign-in on the login screen offers to resume: NO restarts at step 1, YES goes on at step 2
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.SigninButton).performClick();
		// The dialog text is the resource with [EMAIL] replaced by the pending email.
		assertEquals(context.getString(R.string.form_login_subscription_is_in_progress_dialog_message).replace("[EMAIL]", sEmail), latestDialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the No handler before looking for the next screen.
		shadowOf(Looper.getMainLooper()).idle();
		nextScreen(login, SubscribeStep1Activity.class);
		login.findViewById(R.id.SigninButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SubscribeStep2Activity step2 = Robolectric.buildActivity(SubscribeStep2Activity.class, nextScreen(login, SubscribeStep2Activity.class)).setup().get();

		step2.findViewById(R.id.USARadioButton).performClick();
		// USA is chosen first, then New York is looked up in the USA list, so the index matches
		// the list the spinner now shows.
		int iNewYork = java.util.Arrays.asList(context.getResources().getStringArray(R.array.form_subscribe_step2_usa_province_name)).indexOf("New York");
		// A ZIP+4 code and a ten-digit phone, both accepted.
		fillStep2(step2, iNewYork, "10001-1234", "2125551234");
		// Completion clears the in-process flag.
		AppTestSupport.waitFor(() -> !prefs.getSubscriptionIsInProcess());
		assertEquals("Your subscription is complete. Welcome to the panel!", latestDialogMessage());

		// The member's profile now holds step 2's address
		ProfileData[] profile = new ProfileData[1];
		objProfileController.setGetProfileInfoSuccessHandler(new Handler(Looper.getMainLooper(), message -> (profile[0] = (ProfileData) message.obj) != null));
		// Reads the profile back from the backend to see what step 2 stored.
		objProfileController.GetProfileInfo(created[0].getGUID(), sEmail, "pass34", "EN");
		AppTestSupport.waitFor(() -> profile[0] != null);
		assertEquals("NY", profile[0].getProvince());
		assertEquals("Springfield", profile[0].getCity());
		// No apartment, and a ZIP code in one part: nothing more is sent for them
		assertEquals("12 Main Street", profile[0].getAddress());
		assertEquals("10001-1234", profile[0].getPostalCode());
	}

	@Test
	public void step1Checks() {
		SubscribeStep1Activity step1 = openStep1();
		// Step 1 opens with its intro dialog.
		assertDialog(R.string.popup_inscription1_intro);

		// A birth date in the future or before 1900 is refused in the picker
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Tomorrow's date is refused as a birth date in the future.
		pickBirthdate(step1, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		assertDialog(R.string.form_subscribe_step1_birthdate_in_future_error_message);
		// 1 January 1900 is refused as too old.
		pickBirthdate(step1, 1900, Calendar.JANUARY, 1);
		assertDialog(R.string.form_subscribe_step1_birthdate_too_old_error_message);

		// No birth date taken: the form is incomplete
		fillStep1(step1, "ann@panel.example", "ann@panel.example", "pw", "pw");
		step1.findViewById(R.id.SubmitButton).performClick();
		assertDialog(R.string.form_subscribe_step1_fill_all_field_error_message);

		pickBirthdate(step1, 1975, Calendar.MARCH, 3);
		// Valid date but an empty last name: incomplete.
		type(step1, R.id.LastNameEditText, "");
		step1.findViewById(R.id.SubmitButton).performClick();
		assertDialog(R.string.form_subscribe_step1_fill_all_field_error_message);

		// A domain with no dot is refused.
		fillStep1(step1, "ann@panel", "ann@panel", "pw", "pw");
		step1.findViewById(R.id.SubmitButton).performClick();
		assertDialog(R.string.form_subscribe_step1_email_invalid_error_message);

		fillStep1(step1, "ann@panel.example", "anne@panel.example", "pw", "pw");
		step1.findViewById(R.id.SubmitButton).performClick();
		assertDialog(R.string.form_subscribe_step1_email_confirm_error_message);

		// Passwords differing only in letter case are refused, so the comparison is
		// case-sensitive.
		fillStep1(step1, "ann@panel.example", "ann@panel.example", "pw", "pW");
		step1.findViewById(R.id.SubmitButton).performClick();
		assertDialog(R.string.form_subscribe_step1_password_confirm_error_message);

		// An email already subscribed: the server's refusal
		fillStep1(step1, AppTestSupport.SEEDED_EMAIL, AppTestSupport.SEEDED_EMAIL, "pw", "pw");
		step1.findViewById(R.id.SubmitButton).performClick();
		// The refusal comes back from the server, so the test waits for it.
		AppTestSupport.waitFor(() -> ("The email address " + AppTestSupport.SEEDED_EMAIL + " is already subscribed.").equals(latestDialogMessage()));
		// Step 2 is not started and no subscription is marked in process.
		assertNull(shadowOf(step1).getNextStartedActivity());
		assertFalse(prefs.getSubscriptionIsInProcess());
	}

	@Test
	public void step2Checks() {
		// Built with no intent, without step 1.
		SubscribeStep2Activity step2 = Robolectric.buildActivity(SubscribeStep2Activity.class).setup().get();
		assertDialog(R.string.popup_inscription2_intro);

		// An empty form is incomplete.
		step2.findViewById(R.id.SubmitStep2Button).performClick();
		assertDialog(R.string.form_subscribe_step2_fill_all_field_error_message);
		// No province chosen
		fillStep2(step2, -1, "H2X1Y4", "5145551234");
		assertDialog(R.string.form_subscribe_step2_fill_all_field_error_message);
		// Nine digits are refused as a phone number.
		fillStep2(step2, 10, "H2X1Y4", "514555123");
		assertDialog(R.string.form_subscribe_step2_phone_number_invalid_error_message);
		// Before any country is picked, 12345 is refused as a postal code.
		fillStep2(step2, 10, "12345", "5145551234");
		assertDialog(R.string.form_subscribe_step2_postal_code_invalid_error_message);

		// Another country drops the province chosen and checks its own postal codes
		step2.findViewById(R.id.USARadioButton).performClick();
		fillStep2(step2, -1, "12345", "5145551234");
		assertDialog(R.string.form_subscribe_step2_fill_all_field_error_message);
		// A code in the shape used before the switch is refused under the USA.
		fillStep2(step2, 4, "H2X1Y4", "5145551234");
		assertDialog(R.string.form_subscribe_step2_postal_code_invalid_error_message);
		// Four digits are refused.
		fillStep2(step2, 4, "1234", "5145551234");
		assertDialog(R.string.form_subscribe_step2_postal_code_invalid_error_message);
	}
}
