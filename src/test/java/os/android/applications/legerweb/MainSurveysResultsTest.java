package os.android.applications.legerweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import os.android.applications.legerweb.views.FillSurveyWebViewActivity;
import os.android.applications.legerweb.views.HelpActivity;
import os.android.applications.legerweb.views.InterfacePrincipaleActivity;
import os.android.applications.legerweb.views.SurveyResultsWebViewActivity;
import os.android.applications.legerweb.views.TestActivity;

/** The main screen with its tabs, the Surveys and Results tabs, their browsers, TestActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainSurveysResultsTest {
	private InterfacePrincipaleActivity _activity;

	@Before
	public void signIn() {
		AppTestSupport.storeSeededSignIn(RuntimeEnvironment.getApplication());
	}

	private InterfacePrincipaleActivity open() {
		_activity = Robolectric.buildActivity(InterfacePrincipaleActivity.class).setup().get();
		return _activity;
	}

	private View find(int iParentId, int iId) {
		return _activity.findViewById(iParentId).findViewById(iId);
	}

	private static ListView list(View ptr) {
		return ((PullToRefreshListView) ptr).getRefreshableView();
	}

	/** The adapter's row at a position, as the list draws it. */
	private static View row(ListView list, int i) {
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
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 10, 150, 310, 310 };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0);
			ptr.dispatchTouchEvent(e);
			e.recycle();
		}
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
		for (int i : new int[] { 1, 2, 3, 4, 0 }) {
			assertEquals(labels[i], text(tabs.getChildTabViewAt(i), android.R.id.title));
			tabs.getChildAt(i).performClick();
			for (int j = 0; j < 5; j++)
				assertEquals(i == j, _activity.findViewById(contents[j]).getVisibility() == View.VISIBLE);
			assertEquals(i == 4, version.getVisibility() == View.VISIBLE);
		}
		assertEquals("1.0", ((TextView) _activity.findViewById(R.id.ApplicationVersionNumberTextView)).getText().toString());

		_activity.findViewById(R.id.AdviceOnChancesAndDollarsRelativeLayout).performClick();
		Intent help = shadowOf(_activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(R.string.help_title_advice_chances_and_dollars, help.getIntExtra("HelpTitleResId", 0));
	}

	@Test
	public void testActivityShowsThePictureAtItsUrl() {
		Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		ImageView picture = (ImageView) test.findViewById(R.id.TestImageView);
		AppTestSupport.waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160);
		assertEquals(120, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
	}
}
