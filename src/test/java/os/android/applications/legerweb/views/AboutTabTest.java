/*
 * Tests the main screen's About tab under Robolectric: the version row, the winners flow and its
 * indicator, the expandable info rows, and the contact form with what it records for the seeded
 * member. Before each test, showAboutTab signs in, marks the push question as seen so no dialog
 * covers the screen, and selects tab 4. Tests reach the tab through its package-visible fields,
 * which is why this class sits in the views package. Sent messages are read from the member record
 * that ProfileTabTest.seededMember returns.
 */
package os.android.applications.legerweb.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.android.applications.legerweb.AppTestSupport.SEEDED_GUID;
import static os.android.applications.legerweb.AppTestSupport.waitFor;
import static os.android.applications.legerweb.views.ProfileTabTest.confirmMessage;
import static os.android.applications.legerweb.views.ProfileTabTest.seededMember;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import os.android.applications.legerweb.AppTestSupport;
import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.widgets.NoDefaultSpinner;

/** The About tab of the main screen: winners, info rows and the contact form. */
@RunWith(RobolectricTestRunner.class)
public class AboutTabTest {
	private InterfacePrincipaleActivity _activity;
	private TabAbout _about;

	/** Signs the seeded member in and opens the main screen on the About tab. */
	@Before
	public void showAboutTab() {
		AppTestSupport.storeSeededSignIn(RuntimeEnvironment.getApplication());
		// Without this the main screen would ask the push question over the tab.
		new LegerWebSharedPreferences(RuntimeEnvironment.getApplication()).setIsPopupViewedAskGcmForProfile(SEEDED_GUID, true);
		_activity = Robolectric.buildActivity(InterfacePrincipaleActivity.class).setup().get();
		_about = _activity._TabContentAbout;
		// Tab 4 is About.
		_activity.getTabWidget().getChildAt(4).performClick();
		// Runs the tab change on the main looper before any test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String winnerShown() {
		// Reads the description from the flow's first child view.
		return ((TextView) _about._WinnersViewflow.getChildAt(0).findViewById(R.id.WinnerDescriptionTextView)).getText().toString();
	}

	private static int arrowOf(View objRow) {
		// Resource the arrow drawable came from, compared with fleche_on and fleche_off.
		return shadowOf(((ImageView) objRow.findViewById(R.id.RightArrowImageView)).getDrawable()).getCreatedFromResId();
	}

	private static ContactActivity openContact(Intent objIntent) {
		ContactActivity objContact = Robolectric.buildActivity(ContactActivity.class, objIntent).setup().get();
		// The test takes an enabled Send button to mean the form is loaded.
		waitFor(() -> objContact.findViewById(R.id.SendContactButton).isEnabled());
		return objContact;
	}

	private static int messagesSent() throws Exception {
		JSONArray objMessages = seededMember().optJSONArray("MESSAGES");
		// A member with no MESSAGES array has sent zero.
		return objMessages == null ? 0 : objMessages.length();
	}

	@Test
	public void winnersArePagedWithTheirPicturesAndTheIndicatorFollows() throws Exception {
		assertTrue(_activity.findViewById(R.id.ApplicationVersionNumberRelativeLayout).isShown());
		assertEquals("1.0", ((TextView) _activity.findViewById(R.id.ApplicationVersionNumberTextView)).getText().toString());

		// Winners arrive after setup, so the test waits for the first view.
		waitFor(() -> _about._WinnersViewflow.getChildCount() > 0);
		assertTrue(_about.findViewById(R.id.WinnersContentLinearLayout).isShown());
		assertEquals("Julie B. of QC won $500 on 2024-10-31", winnerShown());
		ImageView objPicture = (ImageView) _about._WinnersViewflow.getChildAt(0).findViewById(R.id.WinnerImageView);
		// Waits until the picture replaces the no-photo frame.
		waitFor(() -> shadowOf(objPicture.getDrawable()).getCreatedFromResId() != R.drawable.winner_cadre_no_photo);

		// A fling to the left shows the next winner, and the indicator moves to it
		long t = SystemClock.uptimeMillis();
		// Down at x 250, move to 150, up at 50 within 100 ms: a 200-pixel drag to the left, taken
		// as a fling to the next winner.
		_about._WinnersViewflow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 20, 0));
		_about._WinnersViewflow.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 20, 0));
		_about._WinnersViewflow.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 20, 0));
		assertEquals("Kevin L. of ON won $250 on 2024-09-30", winnerShown());
		// The indicator's position is private, so it is read by reflection; 1 means the second
		// winner.
		Field objPosition = _about._WinnersViewFlowIndic.getClass().getDeclaredField("mCurrentPosition");
		objPosition.setAccessible(true);
		assertEquals(1, objPosition.getInt(_about._WinnersViewFlowIndic));
	}

	@Test
	public void anInfoRowOpensAndClosesFromItsHandle() {
		View objRow = _about.findViewById(R.id.RulesSubItemView);
		View objPanel = objRow.findViewById(R.id.MyExpandablePanel);
		// Closed at the start: arrow off and the panel has no height.
		assertEquals(R.drawable.fleche_off, arrowOf(objRow));
		assertEquals(0, objPanel.getHeight());

		objRow.findViewById(R.id.MyHandleButtonRelativeLayout).performClick();
		// One second lets the opening animation finish before sizes are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.fleche_on, arrowOf(objRow));
		assertTrue(objPanel.getHeight() > 0);

		// A second click on the same handle closes the panel again.
		objRow.findViewById(R.id.MyHandleButtonRelativeLayout).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.fleche_off, arrowOf(objRow));
		assertEquals(0, objPanel.getHeight());
	}

	@Test
	public void theContactRowOpensTheFormAndTheMessageIsRecorded() throws Exception {
		// The contact row's handle starts ContactActivity instead of expanding.
		_about.findViewById(R.id.ContactSubItemView).findViewById(R.id.MyHandleButtonRelativeLayout).performClick();
		Intent objStarted = shadowOf((Activity) _activity).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), objStarted.getComponent().getClassName());
		ContactActivity objContact = openContact(objStarted);
		NoDefaultSpinner objReasons = (NoDefaultSpinner) objContact.findViewById(R.id.ContactTypesSpinner);
		// Four entries, with My profile at position 1.
		assertEquals(4, objReasons.getCount());
		assertEquals("My profile", objReasons.getItemAtPosition(1));

		objReasons.setSelection(1);
		String sMessage = "Please update my phone number " + System.nanoTime();
		((EditText) objContact.findViewById(R.id.CommentEditText)).setText(sMessage);
		objContact.findViewById(R.id.SendContactButton).performClick();
		// Sending shows the confirmation and closes the form.
		assertEquals(objContact.getString(R.string.contact_SuccessMessage_ProvideMessage), confirmMessage());
		assertTrue(objContact.isFinishing());
		JSONArray objMessages = seededMember().getJSONArray("MESSAGES");
		// The new message is the last entry, stored with its reason and text.
		assertEquals("My profile", objMessages.getJSONObject(objMessages.length() - 1).getString("REASON"));
		assertEquals(sMessage, objMessages.getJSONObject(objMessages.length() - 1).getString("MESSAGE"));
	}

	@Test
	public void theContactFormNeedsAReasonAndAMessage() throws Exception {
		// Opened directly, not from the row.
		ContactActivity objContact = openContact(new Intent(_activity, ContactActivity.class));
		// Count taken first so the end can show nothing was recorded.
		int iSent = messagesSent();
		EditText objComment = (EditText) objContact.findViewById(R.id.CommentEditText);

		objComment.setText("Hello");
		objContact.findViewById(R.id.SendContactButton).performClick();
		// Text without a reason is refused.
		assertEquals(objContact.getString(R.string.contact_ErrorMessage_SelectContactType), confirmMessage());

		((NoDefaultSpinner) objContact.findViewById(R.id.ContactTypesSpinner)).setSelection(0);
		// A reason with a message of only spaces is refused as empty.
		objComment.setText("   ");
		objContact.findViewById(R.id.SendContactButton).performClick();
		assertEquals(objContact.getString(R.string.contact_ErrorMessage_ProvideMessage), confirmMessage());

		// Neither refusal closes the form or records a message.
		assertFalse(objContact.isFinishing());
		assertEquals(iSent, messagesSent());
	}
}
