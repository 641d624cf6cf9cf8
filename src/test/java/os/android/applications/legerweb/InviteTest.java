/*
 * Drives the main screen's Invite and Results tabs under Robolectric against the backend and the
 * Twitter service that the tests reach over the network. Each test starts from the seeded member's
 * stored sign-in. Because answers come from background threads, every step waits through
 * AppTestSupport.waitFor: awaitDialog for the next alert, awaitToast for a toast's text, and
 * awaitInvite for a history row. Robolectric only records an activity the app starts for a result,
 * so the test builds that screen itself and hands its result back with receiveResult.
 */
package os.android.applications.legerweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

import os.android.applications.legerweb.model.InviteData;
import os.android.applications.legerweb.twitter.PrepareRequestTokenActivity;
import os.android.applications.legerweb.twitter.TwitterUtils;
import os.android.applications.legerweb.views.BecomeAffiliate;
import os.android.applications.legerweb.views.InterfacePrincipaleActivity;
import os.android.applications.legerweb.views.InviteByEmail;
import os.android.applications.legerweb.views.SocialNetworkDialog;

/**
 * The Invite tab: by email, from the address book, through Facebook and Twitter, as an affiliate,
 * and its history; and sharing a result from the Results tab.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
	/**
	 * The affiliate link expected in the Facebook post, in the tweet and in the affiliate message,
	 * built from the seeded GUID.
	 */
	private static final String LINK = "https://panel.example/join.asp?REF=" + AppTestSupport.SEEDED_GUID;

	private Context _context;
	private InterfacePrincipaleActivity _activity;

	/**
	 * Runs before each test: stores the seeded sign-in and marks the profile's ask-GCM popup as
	 * viewed, so that popup does not appear in place of the dialogs the tests wait for.
	 */
	@Before
	public void signIn() {
		_context = RuntimeEnvironment.getApplication();
		AppTestSupport.storeSeededSignIn(_context);
		new LegerWebSharedPreferences(_context).setIsPopupViewedAskGcmForProfile(AppTestSupport.SEEDED_GUID, true);
	}

	/** The main screen on its Invite tab; the tab's intro shows the first time. */
	private void openInviteTab() {
		_activity = Robolectric.buildActivity(InterfacePrincipaleActivity.class).setup().get();
		// The latest dialog is kept before tab index 2 is clicked, so awaitDialog returns only a
		// dialog opened after the click.
		Dialog before = ShadowDialog.getLatestDialog();
		_activity.getTabWidget().getChildAt(2).performClick();
		Dialog intro = awaitDialog(before);
		// The intro shows here because its popup flag is still false.
		assertEquals(_context.getString(R.string.popup_invite_intro), message(intro));
		intro.dismiss();
	}

	private ShadowActivity main() {
		return shadowOf((Activity) _activity);
	}

	/** Clicks a view of the main screen and answers the dialog it opens. */
	private Dialog click(int iId) {
		Dialog before = ShadowDialog.getLatestDialog();
		_activity.findViewById(iId).performClick();
		return awaitDialog(before);
	}

	/** Waits for a dialog other than before and than a progress dialog, on screen. */
	private static Dialog awaitDialog(Dialog before) {
		// Skips the previous dialog, a null dialog, progress dialogs and hidden dialogs, so the
		// wait ends on the answer a request brings rather than on its progress spinner.
		AppTestSupport.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != before && d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog d) {
		return shadowOf((AlertDialog) d).getMessage().toString();
	}

	/**
	 * Presses the positive button, then idles the main looper once through a condition that is
	 * already true, so work posted by the click runs before the test goes on.
	 */
	private static void ok(Dialog d) {
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> true);
	}

	/**
	 * True if ShadowDialog has recorded any ProgressDialog as shown; the tests read false as proof
	 * that no request was started.
	 */
	private static boolean progressShown() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				return true;
		return false;
	}

	private static void awaitToast(String sText) {
		AppTestSupport.waitFor(() -> sText.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * System.nanoTime makes each address new, so the backend never refuses it as already invited,
	 * even across runs.
	 */
	private static String fresh(String sName) {
		return sName + System.nanoTime() + "@mail.example";
	}

	private ListView historyList() {
		return ((PullToRefreshListView) _activity.findViewById(R.id.InviteHistoryListView)).getRefreshableView();
	}

	/** The history's row of an email, once the list shows it. */
	private InviteData awaitInvite(String sEmail) {
		// A one-slot array, because the lambda can only assign into an effectively final holder;
		// the last matching row in the adapter wins.
		InviteData[] found = new InviteData[1];
		AppTestSupport.waitFor(() -> {
			ListAdapter a = historyList().getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++)
				if (sEmail.equals(((InviteData) a.getItem(i)).getEmail()))
					found[0] = (InviteData) a.getItem(i);
			return found[0] != null;
		});
		return found[0];
	}

	/** The adapter's row at a position, as the list draws it. */
	private static View row(ListView list, int i) {
		// getView with no convertView builds a fresh row from the adapter, so the test does not
		// depend on the list having laid out its children.
		return list.getAdapter().getView(i, null, list);
	}

	/** A GET on the backend stand-in as a browser makes it; answers the body, or the redirect. */
	private static String get(String sUrl) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(sUrl).openConnection();
		// Redirects are not followed: a 3xx status, e.g. 302 / 100 == 3, returns its Location
		// header, which carries the callback and its verifier.
		c.setInstanceFollowRedirects(false);
		if (c.getResponseCode() / 100 == 3)
			return c.getHeaderField("Location");
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * URL-encodes a query value as UTF-8, e.g. the @ of an email becomes %40.
	 */
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** A Twitter client of the application, signed in as the member's browser would, its token stored. */
	private Twitter signInToTwitter() throws Exception {
		// Uses the app's own consumer keys and callback, so the tokens this client gets are valid
		// for the app.
		Twitter t = new TwitterFactory(new ConfigurationBuilder().setUseSSL(true)
				.setOAuthConsumerKey(ConfigFile.TWITTER_CONSUMER_KEY).setOAuthConsumerSecret(ConfigFile.TWITTER_CONSUMER_SECRET)
				.build()).getInstance();
		RequestToken request = t.getOAuthRequestToken(ConfigFile.TWITTER_OAUTH_CALLBACK_URL);
		// The authorization URL redirects to the callback, and oauth_verifier is read from that
		// redirect, as the browser would hand it to the app.
		String sVerifier = Uri.parse(get(request.getAuthorizationURL())).getQueryParameter("oauth_verifier");
		AccessToken access = t.getOAuthAccessToken(request, sVerifier);
		// Stored under the same key strings as TwitterUtils.OAUTH_TOKEN and OAUTH_TOKEN_SECRET, so
		// the app counts the member as signed in.
		PreferenceManager.getDefaultSharedPreferences(_context).edit().putString("oauth_token", access.getToken())
				.putString("oauth_token_secret", access.getTokenSecret()).commit();
		return t;
	}

	/** The device's address book: contact 1 has an email, contact 2 none. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance; a test sets it before picking
		 * contact 1.
		 */
		static String sEmail;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// An email lookup returns a row only for the exact selection on contact 1, so contact
			// 2 yields an empty cursor.
			if (uri.getPath().startsWith("/data/emails")) {
				MatrixCursor emails = new MatrixCursor(new String[] { Email.CONTACT_ID, Email.DATA });
				if ((Email.CONTACT_ID + " = 1").equals(selection))
					emails.addRow(new Object[] { 1, sEmail });
				return emails;
			}
			MatrixCursor contact = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME });
			// Any other URI is a contact lookup: its id is read from the end of the URI, and the
			// display name depends on that id.
			long lId = ContentUris.parseId(uri);
			contact.addRow(new Object[] { lId, lId == 1 ? "Jean Paul Martin" : "Nadia Roy" });
			return contact;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private void pickContact(long lId) {
		// Registered under the contacts authority, so the app's ContactsContract queries reach
		// AddressBook.
		Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
		_activity.findViewById(R.id.InviteFromAddressBookButtonRelativeLayout).performClick();
		IntentForResult pick = main().getNextStartedActivityForResult();
		// Robolectric only records the pick started for a result; receiveResult then returns the
		// chosen contact's URI as the picker would.
		assertEquals(107, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		main().receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, lId)));
	}

	@Test
	public void invitesByEmailAndTheHistoryShowsIt() {
		openInviteTab();
		// The email button first shows its explanatory popup; pressing OK on it starts the form
		// for a result.
		Dialog popup = click(R.id.InviteByEmailButtonRelativeLayout);
		assertEquals(_context.getString(R.string.popup_invite_email), message(popup));
		ok(popup);
		IntentForResult form = main().getNextStartedActivityForResult();
		assertEquals(106, form.requestCode);
		// Robolectric does not run the started activity, so the form is built from the recorded
		// intent.
		InviteByEmail screen = Robolectric.buildActivity(InviteByEmail.class, form.intent).setup().get();
		String sEmail = fresh("anne");
		((EditText) screen.findViewById(R.id.FirstNameEditText)).setText("Anne");
		((EditText) screen.findViewById(R.id.LastNameEditText)).setText("Roy");
		((EditText) screen.findViewById(R.id.EmailEditText)).setText(sEmail);
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.ConfirmButton).performClick();
		Dialog answer = awaitDialog(before);
		assertEquals("Your invitation has been sent to " + sEmail + ".", message(answer));
		ok(answer);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The form's result is handed back to the main screen, after which the history must list
		// the new invitation.
		main().receiveResult(form.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertEquals("Anne Roy", awaitInvite(sEmail).getName());
	}

	@Test
	public void inviteByEmailChecksItsFieldsAndShowsARefusal() {
		InviteByEmail screen = Robolectric.buildActivity(InviteByEmail.class).setup().get();
		EditText email = (EditText) screen.findViewById(R.id.EmailEditText);
		((EditText) screen.findViewById(R.id.FirstNameEditText)).setText("Anne");
		email.setText("anne@mail.example");
		Dialog before = ShadowDialog.getLatestDialog();
		// The last name is left empty, so the missing-field dialog appears and the form stays
		// open.
		screen.findViewById(R.id.ConfirmButton).performClick();
		Dialog missing = awaitDialog(before);
		assertEquals(_context.getString(R.string.form_missing_field_title_error_message), shadowOf((AlertDialog) missing).getTitle().toString());
		assertEquals(_context.getString(R.string.invite_by_email_fill_all_field_error_message), message(missing));
		ok(missing);
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.LastNameEditText)).setText("Roy");
		// An address with no dot after the @: the wrong-info dialog appears with focus on the
		// email field, and the absence of a progress dialog shows that no request was sent.
		email.setText("anne@mail");
		screen.findViewById(R.id.ConfirmButton).performClick();
		Dialog wrong = awaitDialog(missing);
		assertEquals(_context.getString(R.string.form_wrong_info_title_error_message), shadowOf((AlertDialog) wrong).getTitle().toString());
		assertEquals(_context.getString(R.string.invite_by_email_invalid_email_error_message), message(wrong));
		assertTrue(email.hasFocus());
		assertFalse(progressShown());
		// the form stays open for the fix
		ok(wrong);
		assertFalse(screen.isFinishing());

		// an address already invited is refused by the server, with its message
		email.setText("luc.gagnon@mail.example");
		screen.findViewById(R.id.ConfirmButton).performClick();
		assertEquals("luc.gagnon@mail.example has already been invited.", message(awaitDialog(wrong)));
	}

	@Test
	public void invitesAnAddressBookContact() {
		// A new address for each run, returned by AddressBook when the app asks for contact 1's
		// emails.
		AddressBook.sEmail = fresh("jean");
		openInviteTab();
		Dialog before = ShadowDialog.getLatestDialog();
		// before is taken ahead of the pick, because the answer dialog can appear as soon as the
		// result is received.
		pickContact(1);
		assertEquals("Your invitation has been sent to " + AddressBook.sEmail + ".", message(awaitDialog(before)));
		// first name "Jean", last name "Paul Martin"
		assertEquals("Jean Paul Martin", awaitInvite(AddressBook.sEmail).getName());
	}

	@Test
	public void aContactWithNoEmailIsNotInvited() {
		openInviteTab();
		Dialog before = ShadowDialog.getLatestDialog();
		pickContact(2);
		// Contact 2 has no email, so the app shows its own message and no progress dialog appears.
		assertEquals(_context.getString(R.string.invite_from_address_book_no_email_error_message), message(awaitDialog(before)));
		assertFalse(progressShown());
	}

	@Test
	public void invitesThroughFacebookWithTheAffiliateLink() {
		openInviteTab();
		Dialog popup = click(R.id.InviteFromSocialNetworkButtonRelativeLayout);
		assertEquals(_context.getString(R.string.popup_invite_social_network), message(popup));
		ok(popup);
		Dialog social = ShadowDialog.getLatestDialog();
		assertTrue(social instanceof SocialNetworkDialog && social.isShowing());
		// Posts are counted first, so the new post sits at that index, whatever earlier tests
		// posted.
		int iPosts = Facebook.getPosts().size();
		social.findViewById(R.id.FacebookButton).performClick();
		awaitToast(_context.getString(R.string.invite_from_social_network_facebook_send_feed_success_message));
		List<Bundle> posts = new ArrayList<Bundle>(Facebook.getPosts().values());
		assertEquals(iPosts + 1, posts.size());
		Bundle post = posts.get(iPosts);
		assertEquals(LINK, post.getString("link"));
		assertEquals(_context.getString(R.string.invite_from_social_network_facebook_message_content), post.getString("description"));
		// An invitation post has no caption; a shared result's post carries the result's title as
		// its caption.
		assertFalse(post.containsKey("caption"));
	}

	/** Not signed in to Twitter, PrepareRequestTokenActivity signs in and sends; signed in, the same tweet is a duplicate. */
	@Test
	public void invitesThroughTwitterSigningInFirst() throws Exception {
		// The social-network popup is marked as viewed, so the click goes straight to the dialog.
		new LegerWebSharedPreferences(_context).setIsPopupViewedInviteSocialNetwork(true);
		openInviteTab();
		_activity.findViewById(R.id.InviteFromSocialNetworkButtonRelativeLayout).performClick();
		Dialog social = ShadowDialog.getLatestDialog();
		social.findViewById(R.id.TwitterButton).performClick();
		Intent[] next = new Intent[1];
		// No token is stored yet, so the app starts PrepareRequestTokenActivity with the tweet
		// text, the link filled into the message.
		AppTestSupport.waitFor(() -> (next[0] = main().getNextStartedActivity()) != null);
		assertEquals(PrepareRequestTokenActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(_context.getString(R.string.invite_from_social_network_twitter_message_content).replace("<legerweb:UrlToShare>", LINK),
				next[0].getStringExtra("tweet_msg"));

		ActivityController<PrepareRequestTokenActivity> signIn = Robolectric.buildActivity(PrepareRequestTokenActivity.class, next[0]).setup();
		AppTestSupport.waitFor(() -> (next[0] = shadowOf(signIn.get()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, next[0].getAction());
		// The authorization URL the activity opened is requested once, and its redirect is the
		// callback with the verifier.
		String sCallback = get(next[0].getDataString());
		assertTrue(sCallback.startsWith(ConfigFile.TWITTER_OAUTH_CALLBACK_URL));
		// Delivered through newIntent, the way the browser's callback reaches the single-task
		// activity.
		signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(sCallback)));
		AppTestSupport.waitFor(() -> signIn.get().isFinishing());
		assertEquals(_context.getString(R.string.invite_from_social_network_tweeter_send_feed_success_message), ShadowToast.getTextOfLatestToast());
		assertTrue(TwitterUtils.isAuthenticated(PreferenceManager.getDefaultSharedPreferences(_context)));

		// Now signed in, the same click sends the same tweet directly; Twitter refuses it as a
		// duplicate and no activity is started.
		social.findViewById(R.id.TwitterButton).performClick();
		awaitToast(_context.getString(R.string.invite_from_social_network_tweeter_doublons_error_message));
		assertNull(main().getNextStartedActivity());
	}

	@Test
	public void becomeAffiliateShowsTheLinkAndThePost() {
		openInviteTab();
		_activity.findViewById(R.id.InviteBecomeLegerwebAffiliateButtonRelativeLayout).performClick();
		// BecomeAffiliate is started without a result, so getNextStartedActivity sees it.
		Intent next = main().getNextStartedActivity();
		assertEquals(BecomeAffiliate.class.getName(), next.getComponent().getClassName());
		BecomeAffiliate screen = Robolectric.buildActivity(BecomeAffiliate.class, next).setup().get();
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.BecomeAffiliateButton).performClick();
		String sMessage = message(awaitDialog(before));
		// The message shows the link, then the post's text, and ends with the link again.
		assertTrue(sMessage, sMessage.contains("Your link: " + LINK + "\nYour post: Join me on the survey panel"));
		assertTrue(sMessage, sMessage.endsWith(LINK));
	}

	@Test
	public void historyListsTheInvitationsAndReloadsOnPull() throws Exception {
		openInviteTab();
		// The sub-tab switch is checked by visibility: the history is shown and the invite content
		// is hidden.
		_activity.findViewById(R.id.HistorySubTabTextView).performClick();
		assertEquals(View.VISIBLE, _activity.findViewById(R.id.TabContentHistory).getVisibility());
		assertEquals(View.GONE, _activity.findViewById(R.id.TabContentInvite2).getVisibility());
		awaitInvite("luc.gagnon@mail.example");
		// Row 0 is the backend's seeded invitation, still pending, with the waiting status text
		// and icon.
		View seeded = row(historyList(), 0);
		assertEquals("Luc Gagnon", ((TextView) seeded.findViewById(R.id.NameTextView)).getText().toString());
		assertEquals("Invitation sent, waiting for the subs...", ((TextView) seeded.findViewById(R.id.StatutTextView)).getText().toString());
		assertEquals(R.drawable.invite_status_en_attente,
				shadowOf(((ImageView) seeded.findViewById(R.id.StatutImageView)).getDrawable()).getCreatedFromResId());

		// an invitation sent meanwhile (from another device) shows once the list is pulled down
		String sEmail = fresh("eve");
		// Sent straight to the backend the way the app sends it, password in the body, so the list
		// can only learn of it by reloading.
		AppTestSupport.post("https://survey-panel.example/json/jInvite.asp?L=en&EMAIL=" + enc(AppTestSupport.SEEDED_EMAIL) + "&LMID=1001&FIRSTNAME=Eve&LastNAme=Roy&EMAILINVITE="
				+ enc(sEmail) + "&MODEL=x", "PASSWORD=" + AppTestSupport.SEEDED_PASSWORD);
		View ptr = _activity.findViewById(R.id.InviteHistoryListView);
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to 310, in events 50 ms apart, pulls the list 300 pixels down and
		// releases it, which starts the refresh.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 10, 150, 310, 310 };
		for (int i = 0; i < actions.length; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
		assertEquals("Eve Roy", awaitInvite(sEmail).getName());
	}

	@Test
	public void historyWithNoInvitationShowsTheNoContentRow() throws Exception {
		String sEmail = fresh("new");
		// A new member is subscribed first; the LMID comes from the first object of the returned
		// JSON array.
		String sLMID = new JSONArray(AppTestSupport.post("https://panel.example/json/jsubscription1.asp?EMAIL=" + enc(sEmail), "PASSWORD=secret2"))
				.getJSONObject(0).getString("LMID");
		LegerWebSharedPreferences prefs = new LegerWebSharedPreferences(_context);
		// Signed in as that new member, whose history has no invitation.
		prefs.setCurrentProfileGUID(sLMID);
		prefs.setCurrentEmail(sEmail);
		prefs.setCurrentPassword("secret2");
		prefs.setIsPopupViewedAskGcmForProfile(sLMID, true);
		openInviteTab();
		_activity.findViewById(R.id.HistorySubTabTextView).performClick();
		AppTestSupport.waitFor(() -> historyList().getAdapter() != null);
		// An empty history still shows one row, the no-content row.
		assertEquals(1, historyList().getAdapter().getCount());
		assertNotNull(row(historyList(), 0).findViewById(R.id.NoResultTextView));
	}

	/** A result row's Share posts the result's URL with its title on Facebook, and tweets its title and URL. */
	@Test
	public void sharesAResultOnFacebookAndTwitter() throws Exception {
		// Signed in first, so both Twitter sends go out directly, without
		// PrepareRequestTokenActivity.
		Twitter twitter = signInToTwitter();
		_activity = Robolectric.buildActivity(InterfacePrincipaleActivity.class).setup().get();
		// Tab index 1 holds the results list; the Share button on row 0 opens the same social
		// dialog as the Invite tab.
		_activity.getTabWidget().getChildAt(1).performClick();
		ListView results = ((PullToRefreshListView) _activity.findViewById(R.id.SurveysResultsListView)).getRefreshableView();
		AppTestSupport.waitFor(() -> results.getAdapter() != null);
		row(results, 0).findViewById(R.id.ShareButton).performClick();
		Dialog social = ShadowDialog.getLatestDialog();
		assertTrue(social instanceof SocialNetworkDialog && social.isShowing());

		int iPosts = Facebook.getPosts().size();
		social.findViewById(R.id.FacebookButton).performClick();
		awaitToast(_context.getString(R.string.invite_from_social_network_facebook_send_feed_success_message));
		// The shared result's link, with its title as the caption.
		Bundle post = new ArrayList<Bundle>(Facebook.getPosts().values()).get(iPosts);
		assertEquals("https://surveys.example/results/R301.html", post.getString("link"));
		assertEquals("Canadians and their summer holidays", post.getString("caption"));

		// sent twice in quick succession: one is posted, the other refused as a duplicate, and neither send fails
		List<Throwable> failures = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on the app's worker threads would otherwise not fail the test, so they
		// are collected here and the list must stay empty.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
		try {
			social.findViewById(R.id.TwitterButton).performClick();
			social.findViewById(R.id.TwitterButton).performClick();
			AppTestSupport.waitFor(() -> ShadowToast.showedToast(_context.getString(R.string.invite_from_social_network_tweeter_send_feed_success_message))
					&& ShadowToast.showedToast(_context.getString(R.string.invite_from_social_network_tweeter_doublons_error_message)));
		} finally {
			// Restored in finally, so later tests keep the default handler.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(new ArrayList<Throwable>(), failures);
		// the status sent was the title and the URL: the same again is a duplicate
		try {
			// Any other error code, or a successful post, fails the test.
			twitter.updateStatus("Canadians and their summer holidays https://surveys.example/results/R301.html");
			fail();
		} catch (TwitterException e) {
			assertEquals(187, e.getErrorCode());
		}
	}
}
