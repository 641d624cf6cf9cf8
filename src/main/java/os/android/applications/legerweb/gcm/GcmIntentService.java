/*
 * Handles GCM intents started by GcmBroadcastReceiver, on the worker thread of IntentService. Only
 * data messages are acted on. Their lmid extra is compared with the current profile GUID in
 * LegerWebSharedPreferences, and on a match a notification that opens SplashScreenActivity is
 * posted. Send errors, deleted messages and other types are only logged. Every path ends by
 * calling completeWakefulIntent so the receiver's wake lock is released.
 */
package os.android.applications.legerweb.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Calendar;

import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.views.SplashScreenActivity;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code completeWakefulIntent()} to
 * release the wake lock.
 */
public class GcmIntentService extends IntentService
{
	public static final int NOTIFICATION_ID = 1;
	public static final String TAG = GcmIntentService.class.getSimpleName();
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public GcmIntentService()
	{
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Log.d(GcmIntentService.class.getSimpleName(), "Appel de onHandleIntent()");
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);
		Log.d(GcmIntentService.class.getSimpleName(), "messageType = " + messageType);
		// An intent without extras skips all handling but still reaches completeWakefulIntent
		// below.
		if (!extras.isEmpty())
		{
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
			{
				Log.e(GcmIntentService.class.getSimpleName(), "GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR");
			} 
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
			{
				Log.d(GcmIntentService.class.getSimpleName(), "GoogleCloudMessaging.MESSAGE_TYPE_DELETED");
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
			{
				Log.d(GcmIntentService.class.getSimpleName(), "GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE");
				// Any exception while reading extras or comparing the GUID is logged and the
				// message is dropped; the wake lock is still released after this block.
				try
				{
					String sLMID = intent.getStringExtra("lmid");
					String sNotificationContentTitle = intent.getStringExtra("content_title");
					String sNotificationContentText = intent.getStringExtra("content_text");
					
					LegerWebSharedPreferences mLegerWebSharedPreferences = new LegerWebSharedPreferences(getApplicationContext());
					// Messages meant for another profile are ignored without a log entry;
					// String.equals makes the match exact and case-sensitive. The current time in
					// milliseconds then serves as the notification id, the data URI and the when
					// time.
					if(mLegerWebSharedPreferences.getCurrentProfileGUID().equals(sLMID))
						sendNotification(Calendar.getInstance().getTimeInMillis(), sLMID, sNotificationContentTitle, sNotificationContentText);
				}
				catch (Exception e)
				{
					Log.e(GcmIntentService.class.getSimpleName(), "Impossible de déchifrer le message");
				}
			}else{
				Log.d(GcmIntentService.class.getSimpleName(), "MessageType not handled");
			}
		}
		// This must run on every path, or the wake lock taken by the receiver stays held.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(long lNotificationUniqueId, String sLMID, String sNotificationContentTitle, String sNotificationContentText)
	{
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Only an empty text cancels the notification; a null text passes this check and a
		// notification is still posted.
		if(sNotificationContentText != null && sNotificationContentText.length() <= 0)
		{
			Log.w(GcmIntentService.class.getSimpleName(), "Le push notification a été cancellé car aucun nouveau sondage n'est présent selon compteur retourné.");
		}else{
			Intent mSplashIntent = new Intent(this, SplashScreenActivity.class);
			mSplashIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			mSplashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
			// A data URI unique to each notification makes every Intent differ under
			// Intent.filterEquals. Because of that, PendingIntent.getActivity with request code 0
			// creates a new PendingIntent rather than returning the one from an earlier
			// notification.
			mSplashIntent.setData(android.net.Uri.parse("content://"+lNotificationUniqueId));
			
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mSplashIntent, 0);
	
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle(sNotificationContentTitle).setContentText(sNotificationContentText).setSmallIcon(R.drawable.ic_stat_gcm).setWhen(lNotificationUniqueId)
					.setAutoCancel(true).setContentIntent(contentIntent);
			Calendar.getInstance();
			// The cast keeps the low 32 bits of the millisecond time. Notifications posted in
			// different milliseconds, less than about 49.7 days apart, get distinct ids and don't
			// replace each other.
			mNotificationManager.notify((int) lNotificationUniqueId, mBuilder.build());
		}
	}
}
