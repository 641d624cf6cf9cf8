/*
 * Exercises InterfacePrincipaleActivity and the screens it opens, with the seeded member signed in
 * before every test. Each PullToRefreshListView wraps a ListView whose adapter is awaited, and
 * rows are read by asking that adapter for views rather than through layout. Row clicks start
 * activities, which are taken from the shadow and built from their intents to check the URL loaded
 * in their WebView. Results returned to the main screen reload its lists, and a new adapter
 * instance tells a reload apart. Pulls are simulated as raw touch events on the wrapper view.
 */
package os.android.applications.legerweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import os.android.applications.legerweb.views.FillSurveyWebViewActivity;
import os.android.applications.legerweb.views.HelpActivity;
import os.android.applications.legerweb.views.InterfacePrincipaleActivity;
import os.android.applications.legerweb.views.SurveyResultsWebViewActivity;
import os.android.applications.legerweb.views.TestActivity;

/** The main screen with its tabs, the Surveys and Results tabs, their browsers, TestActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainSurveysResultsTest {
	/**
	 * Set by open(); find and every assertion on the main screen use it, so open must come first.
	 */
	private InterfacePrincipaleActivity _activity;

	@Before
	public void signIn() {
		// Runs before every test; tests that need another member overwrite the stored values after
		// this and before open.
		AppTestSupport.storeSeededSignIn(RuntimeEnvironment.getApplication());
	}

	private InterfacePrincipaleActivity open() {
		_activity = Robolectric.buildActivity(InterfacePrincipaleActivity.class).setup().get();
		return _activity;
	}

	private View find(int iParentId, int iId) {
		// Looking the parent up first resolves ids repeated in several tabs, such as
		// LoadContentProgressBar, to the copy inside the given tab.
		return _activity.findViewById(iParentId).findViewById(iId);
	}

	private static ListView list(View ptr) {
		// The ids name pull-to-refresh wrappers; the adapter sits on their inner refreshable
		// ListView.
		return ((PullToRefreshListView) ptr).getRefreshableView();
	}

	/** The adapter's row at a position, as the list draws it. */
	private static View row(ListView list, int i) {
		// The row comes from the adapter, not from the list's children, so it exists even when the
		// list has not been laid out.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int iId) {
		return ((TextView) row.findViewById(iId)).getText().toString();
	}

	/** Waits for the list's adapter and answers it. */
	private static ListAdapter loaded(ListView list) {
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	/** Drags the list down from its top by 300 pixels and lets go. */
	private static void pull(View ptr) {
		// All four events share one down time and come 50 ms apart at x 50: down at y 10, moves to
		// 150 and 310, up at 310, which makes the 300-pixel drag.
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 10, 150, 310, 310 };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0);
			ptr.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Draws the picture, which then takes its frame's size, and measures and lays out its screen again. */
	private static void drawAndLayOutAgain(View screen, View picture) {
		// The layout is 480 wide exactly and at most 800 high. After it the picture must be 100 by
		// 100, although the bitmap loaded into it is 160 wide.
		picture.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		screen.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST));
		screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
		assertEquals(100, picture.getWidth());
		assertEquals(100, picture.getHeight());
		// drawn again at its size, it asks for no other layout
		picture.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		assertFalse(picture.isLayoutRequested());
	}

	@Test
	public void mainScreenHasFiveTabsAndTheBanner() {
		open();
		TabWidget tabs = _activity.getTabWidget();
		String[] labels = { "Surveys", "Results", "Invite", "Profile", "About" };
		int[] contents = { R.id.TabContentSurveys, R.id.TabContentResults, R.id.TabContentInvite, R.id.TabContentProfile, R.id.TabContentAbout };
		assertEquals(5, tabs.getTabCount());
		View version = _activity.findViewById(R.id.ApplicationVersionNumberRelativeLayout);
		assertEquals(View.GONE, version.getVisibility());
		// Visits tabs 1 to 4 and ends on 0, so tab 0 is really switched to rather than clicked
		// while already shown. After each click only the matching content is visible, and the
		// version banner only on tab 4, About.
		for (int i : new int[] { 1, 2, 3, 4, 0 }) {
			assertEquals(labels[i], text(tabs.getChildTabViewAt(i), android.R.id.title));
			tabs.getChildAt(i).performClick();
			for (int j = 0; j < 5; j++)
				assertEquals(i == j, _activity.findViewById(contents[j]).getVisibility() == View.VISIBLE);
			assertEquals(i == 4, version.getVisibility() == View.VISIBLE);
		}
		assertEquals("1.0", ((TextView) _activity.findViewById(R.id.ApplicationVersionNumberTextView)).getText().toString());

		// This click starts HelpActivity with the title resource passed in the HelpTitleResId
		// extra.
		_activity.findViewById(R.id.AdviceOnChancesAndDollarsRelativeLayout).performClick();
		Intent help = shadowOf((Activity) _activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(R.string.help_title_advice_chances_and_dollars, help.getIntExtra("HelpTitleResId", 0));
	}

	@Test
	public void surveysTabListsQuizAndSurveysAndReloadsAfterASurvey() {
		open();
		ListView pending = list(_activity.findViewById(R.id.SurveysPendingListView));
		ListView history = list(_activity.findViewById(R.id.SurveysHistoryListView));
		// Both lists load when the screen opens; their first adapters are kept so a later reload
		// shows as a different instance.
		ListAdapter adapter = loaded(pending);
		ListAdapter historyAdapter = loaded(history);
		// Four pending rows: row 0 is the daily quiz, whose subject joins title and question with
		// a newline, and row 2 a survey with its chances, dollars and duration.
		assertEquals(4, adapter.getCount());
		assertEquals("Daily quiz\nWhich province has the most lakes?", text(row(pending, 0), R.id.SubjectTextView));
		View survey = row(pending, 2);
		assertEquals("Banking and mobile payments", text(survey, R.id.SubjectTextView));
		assertEquals("3", text(survey, R.id.ChanceQtyTextView));
		assertEquals("2", text(survey, R.id.DollarsQtyTextView));
		assertEquals("15 minutes", text(survey, R.id.DurationInMinutesTextView));

		// A survey is started for result under request code 311; the quiz uses 312.
		survey.findViewById(R.id.FillSurveyButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf((Activity) _activity).getNextStartedActivityForResult();
		assertEquals(311, started.requestCode);
		String sUrl = "https://surveys.example/survey.asp?CODESURVEY=S202&LMID=1001";
		assertEquals(sUrl, started.intent.getStringExtra("SurveyUrlToLoad"));
		FillSurveyWebViewActivity fill = Robolectric.buildActivity(FillSurveyWebViewActivity.class, started.intent).setup().get();
		assertEquals(sUrl, shadowOf((WebView) fill.findViewById(R.id.FillSurveyWebView)).getLastLoadedUrl());
		// Back finishes the survey browser with RESULT_OK, and receiveResult hands that result to
		// the main screen.
		fill.onBackPressed();
		assertTrue(fill.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(fill).getResultCode());
		shadowOf((Activity) _activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(fill).getResultIntent());
		// The reload shows the tab's progress bar at once and hides it after both lists have new
		// adapters.
		assertEquals(View.VISIBLE, find(R.id.TabContentSurveysPending, R.id.LoadContentProgressBar).getVisibility());
		AppTestSupport.waitFor(() -> pending.getAdapter() != adapter && history.getAdapter() != historyAdapter);
		assertEquals(View.GONE, find(R.id.TabContentSurveysPending, R.id.LoadContentProgressBar).getVisibility());

		_activity.findViewById(R.id.SurveysHistorySubTabTextView).performClick();
		assertEquals(View.GONE, _activity.findViewById(R.id.TabContentSurveysPending).getVisibility());
		assertEquals(View.VISIBLE, _activity.findViewById(R.id.TabContentSurveysHistory).getVisibility());
		// Three history rows after the reload: row 0 approved and honored, row 2 still in
		// approval.
		assertEquals(3, history.getAdapter().getCount());
		View done = row(history, 0);
		assertEquals("Grocery shopping habits", text(done, R.id.SubjectTextView));
		assertEquals("2024-09-10", text(done, R.id.DateTextView));
		assertEquals("Approved and honored", text(done, R.id.InProcessStatesTextView));
		assertEquals("Approval in progress", text(row(history, 2), R.id.InProcessStatesTextView));
	}

	@Test
	public void resultsTabShowsResultsWithPicturesOpensAndShares() {
		open();
		ListView results = list(_activity.findViewById(R.id.SurveysResultsListView));
		// The results list loads before its tab is shown, so after the switch the same adapter is
		// still in place and no progress bar shows.
		ListAdapter adapter = loaded(results);
		_activity.getTabWidget().getChildAt(1).performClick();
		assertEquals(View.VISIBLE, _activity.findViewById(R.id.TabContentResults).getVisibility());
		assertEquals(View.GONE, find(R.id.TabContentResults, R.id.LoadContentProgressBar).getVisibility());
		assertSame(adapter, results.getAdapter());
		assertEquals(3, adapter.getCount());
		View result = row(results, 0);
		assertEquals("Canadians and their summer holidays", text(result, R.id.SubjectTextView));
		assertEquals("2024-11-20", text(result, R.id.DateTextView));
		ImageView picture = (ImageView) result.findViewById(R.id.SondageResultImageView);
		// Waits for the downloaded 160-pixel-wide bitmap to become the drawable before checking
		// the picture's laid-out size.
		AppTestSupport.waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160);
		drawAndLayOutAgain(result, picture);

		// The arrow starts the results browser with the row's URL in the SurveyResultsUrlToLoad
		// extra.
		result.findViewById(R.id.RightArrowButtonImageView).performClick();
		Intent open = shadowOf((Activity) _activity).getNextStartedActivity();
		assertEquals(SurveyResultsWebViewActivity.class.getName(), open.getComponent().getClassName());
		String sUrl = "https://surveys.example/results/R301.html";
		assertEquals(sUrl, open.getStringExtra("SurveyResultsUrlToLoad"));
		Activity browser = Robolectric.buildActivity(SurveyResultsWebViewActivity.class, open).setup().get();
		assertEquals(sUrl, shadowOf((WebView) browser.findViewById(R.id.ResultsWebView)).getLastLoadedUrl());

		// Sharing shows a dialog rather than starting an activity, so the latest dialog is
		// checked.
		result.findViewById(R.id.ShareButton).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertNotNull(share);
		assertTrue(share.isShowing());
	}

	/** Signs in a new member, who has answered no survey yet, and answers its LMID. */
	private static String signInNewMember(LegerWebSharedPreferences prefs) throws Exception {
		// The nanoTime suffix gives an email never subscribed, so the member starts with no
		// answered survey.
		String sEmail = "fresh" + System.nanoTime() + "@panel.example";
		// Reads LMID from the first object of the JSON array the subscription returns. It is
		// stored as the profile GUID, which the survey URLs then carry as LMID.
		String sLMID = new JSONArray(AppTestSupport.post("https://panel.example/json/jSubscription1.asp?EMAIL=" + sEmail, "PASSWORD=pw1")).getJSONObject(0).getString("LMID");
		prefs.setCurrentProfileGUID(sLMID);
		prefs.setCurrentEmail(sEmail);
		prefs.setCurrentPassword("pw1");
		return sLMID;
	}

	private static void pullAndWait(View ptr) {
		pull(ptr);
		// The wrapper's first child is its header: visible with "Refreshing..." right after the
		// pull, and gone once the reload ends.
		TextView header = (TextView) ((ViewGroup) ptr).getChildAt(0);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("Refreshing...", header.getText().toString());
		AppTestSupport.waitFor(() -> header.getVisibility() == View.GONE);
	}

	@Test
	public void pullingEachListDownReloadsIt() throws Exception {
		String sLMID = signInNewMember(new LegerWebSharedPreferences(RuntimeEnvironment.getApplication()));
		open();
		View pendingPtr = _activity.findViewById(R.id.SurveysPendingListView);
		View historyPtr = _activity.findViewById(R.id.SurveysHistoryListView);
		View resultsPtr = _activity.findViewById(R.id.SurveysResultsListView);
		// A new member sees four pending surveys, and the history holds a single no-result row.
		assertEquals(4, loaded(list(pendingPtr)).getCount());
		assertEquals(1, loaded(list(historyPtr)).getCount());
		assertNotNull(row(list(historyPtr), 0).findViewById(R.id.NoResultTextView));
		ListAdapter results = loaded(list(resultsPtr));

		// The member answers a survey in the browser: its form is posted
		HttpURLConnection answer = (HttpURLConnection) new URL("https://surveys.example/survey.asp?CODESURVEY=S201&LMID=" + sLMID).openConnection();
		// Opening the output and closing it sends a POST with an empty body. After a 200 the
		// pulled lists reflect one answered survey.
		answer.setDoOutput(true);
		answer.getOutputStream().close();
		assertEquals(200, answer.getResponseCode());

		pullAndWait(pendingPtr);
		assertEquals(View.GONE, find(R.id.TabContentSurveysPending, R.id.LoadContentProgressBar).getVisibility());
		// One survey fewer pending, 4 to 3, and that survey now heads the history as in approval.
		assertEquals(3, list(pendingPtr).getAdapter().getCount());
		pullAndWait(historyPtr);
		assertEquals("Your summer activities", text(row(list(historyPtr), 0), R.id.SubjectTextView));
		assertEquals("Approval in progress", text(row(list(historyPtr), 0), R.id.InProcessStatesTextView));
		pullAndWait(resultsPtr);
		assertEquals(View.GONE, find(R.id.TabContentResults, R.id.LoadContentProgressBar).getVisibility());
		// the rows show the results that the pull brought back
		assertNotSame(results.getItem(0), list(resultsPtr).getAdapter().getItem(0));
	}

	@Test
	public void aQuizReturnsUnderItsOwnCodeAndOnlyResultOkReloads() {
		open();
		ListView pending = list(_activity.findViewById(R.id.SurveysPendingListView));
		ListAdapter adapter = loaded(pending);
		row(pending, 0).findViewById(R.id.FillQuizButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf((Activity) _activity).getNextStartedActivityForResult();
		assertEquals(312, started.requestCode);
		assertEquals("https://surveys.example/quiz.asp?QUIZ=Q1", started.intent.getStringExtra("SurveyUrlToLoad"));
		View progress = find(R.id.TabContentSurveysPending, R.id.LoadContentProgressBar);
		// A cancelled result must not reload: the progress bar stays gone. Only RESULT_OK shows it
		// and brings a new adapter.
		shadowOf((Activity) _activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, progress.getVisibility());
		shadowOf((Activity) _activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, progress.getVisibility());
		AppTestSupport.waitFor(() -> pending.getAdapter() != adapter);
	}

	@Test
	public void refusedListsLeaveTheNoContentRowAndTheirMessage() {
		// A member the stand-in does not know: both pending requests are refused
		LegerWebSharedPreferences prefs = new LegerWebSharedPreferences(RuntimeEnvironment.getApplication());
		// The GUID 999999 replaces the seeded one before open, so the lists are requested for that
		// profile.
		prefs.setCurrentProfileGUID("999999");
		prefs.setIsPopupViewedAskGcmForProfile("999999", true);
		open();
		ListView pending = list(_activity.findViewById(R.id.SurveysPendingListView));
		assertEquals(1, loaded(pending).getCount());
		assertNotNull(row(pending, 0).findViewById(R.id.NoResultTextView));
		// The refusal surfaces as an alert whose message begins with the HTTP status.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("HTTP 403"));
	}

	@Test
	public void aPdfResultOpensThroughTheDocumentViewer() throws Exception {
		// The PDF address carries its own query, L and V, which must survive inside the viewer
		// address.
		String sPdf = "https://surveys.example/results/R302.pdf?L=en&V=2";
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SurveyResultsWebViewActivity.class).putExtra("SurveyResultsUrlToLoad", sPdf);
		ActivityController<SurveyResultsWebViewActivity> browser = Robolectric.buildActivity(SurveyResultsWebViewActivity.class, open).setup();
		WebView web = (WebView) browser.get().findViewById(R.id.ResultsWebView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Calling onPageStarted directly with the PDF address makes the client load the viewer
		// address instead. The PDF URL is percent-encoded as one url parameter, so its & and =
		// stay inside it.
		client.onPageStarted(web, sPdf, null);
		// the viewer gets the whole address, its own query with it
		String sViewer = "http://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(sPdf, "UTF-8");
		assertEquals(sViewer, shadowOf(web).getLastLoadedUrl());
		// Starting on the viewer address itself loads nothing new, so the rerouting does not
		// repeat.
		client.onPageStarted(web, sViewer, null);
		assertEquals(sViewer, shadowOf(web).getLastLoadedUrl());
		// closed while the page loads, the screen takes its progress dialog with it
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		browser.pause().stop().destroy();
		assertFalse(progress.isShowing());
	}

	@Test
	public void testActivityShowsThePictureAtItsUrl() {
		Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		ImageView picture = (ImageView) test.findViewById(R.id.TestImageView);
		// Waits for the 160-wide bitmap and checks its height of 120. The same draw and layout
		// check as for a result row then runs on the whole window.
		AppTestSupport.waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160);
		assertEquals(120, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
		drawAndLayOutAgain(test.getWindow().getDecorView(), picture);
	}
}
