package os.android.applications.legerweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import os.android.applications.legerweb.gcm.GcmIntentService;
import os.android.applications.legerweb.views.SplashScreenActivity;

/** Push notices: the main screen's question, the reports to the backend, the notification. */
@RunWith(RobolectricTestRunner.class)
public class PushNoticesTest {
	private final Application _app = RuntimeEnvironment.getApplication();

	/** Delivers a message as the push service does and runs the service the receiver starts. */
	private NotificationManager deliver(String sLMID, String sTitle, String sText, String sType) {
		Intent objMessage = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(_app.getPackageName())
				.putExtra("lmid", sLMID).putExtra("content_title", sTitle).putExtra("content_text", sText);
		if (sType != null) {
			objMessage.putExtra("message_type", sType);
		}
		_app.sendOrderedBroadcast(objMessage, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent objStarted = shadowOf(_app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), objStarted.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, objStarted).create().handleIntent();
		return _app.getSystemService(NotificationManager.class);
	}

	@Test
	public void messageForSignedInProfileShowsNotificationOpeningTheApp() {
		AppTestSupport.storeSeededSignIn(_app);
		NotificationManager objManager = deliver(AppTestSupport.SEEDED_GUID, "New surveys", "2 surveys are waiting", null);

		assertEquals(1, shadowOf(objManager).size());
		Notification objNotification = shadowOf(objManager).getAllNotifications().get(0);
		assertEquals("New surveys", objNotification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("2 surveys are waiting", objNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(shadowOf(objNotification.contentIntent).isActivityIntent());
		assertEquals(SplashScreenActivity.class.getName(),
				shadowOf(objNotification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** Another profile's message, an empty text, a service error or no sign-in post nothing. */
	@Test
	public void messagesThatPostNoNotification() {
		AppTestSupport.storeSeededSignIn(_app);
		assertEquals(0, shadowOf(deliver("2002", "New surveys", "2 surveys are waiting", null)).size());
		assertEquals(0, shadowOf(deliver(AppTestSupport.SEEDED_GUID, "New surveys", "", null)).size());
		assertEquals(0, shadowOf(deliver(AppTestSupport.SEEDED_GUID, "New surveys", "x", "send_error")).size());
		new LegerWebSharedPreferences(_app).setCurrentProfileGUID(null);
		assertEquals(0, shadowOf(deliver(AppTestSupport.SEEDED_GUID, "New surveys", "x", null)).size());
	}
}
