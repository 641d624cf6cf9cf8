/*
 * Manages GCM registration for the app. It checks for Google Play Services, reuses a registration
 * ID cached in a private SharedPreferences file, and otherwise registers on a background
 * AsyncTask. The cached ID is tied to the app versionCode and counts as absent after an upgrade,
 * which forces a new registration. A caller-supplied Handler hears the result: what 1 with the ID,
 * or what 0 with an error text. registerWithGcmService is the entry point.
 */
package os.android.applications.legerweb.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import os.android.applications.legerweb.Utils;

public class GcmUtility
{
	GoogleCloudMessaging _gcm;
	AtomicInteger _msgId = new AtomicInteger();
	/**
	 * Holds the latest ID, taken from the cache or from a fresh registration; it is written from
	 * the AsyncTask worker thread.
	 */
	String _regid;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	static final String TAG = GcmUtility.class.getSimpleName();
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	private Context _mContext = null;
	
	//REGISTER IN BACKGROUND
	private Handler _mOnRegisteredInBackgroundHandler;
	public void setOnRegisteredInBackgroundHandler(Handler mOnRegisteredInBackgroundHandler) {
		this._mOnRegisteredInBackgroundHandler = mOnRegisteredInBackgroundHandler;
	}
	

	public GcmUtility(Context mContext)
	{
		this._mContext = mContext;
	}

	public void registerWithGcmService()
	{
		if (checkPlayServices()) 
		{
			_gcm = GoogleCloudMessaging.getInstance(_mContext);
			_regid = getRegistrationId();
			// A null or empty ID, which includes a cache cleared by a version change, triggers
			// registration; otherwise the cached ID is kept.
			if (!(_regid != null && _regid.length() > 0)) 
			{
				registerInBackground();
				}else{
				Log.i(TAG, "regid = " +_regid);
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices()
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_mContext);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				// For a user-recoverable error the context must be an Activity because of this
				// cast. Either way false is returned, so nothing is registered on this call.
				GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) _mContext, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else
			{
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param regId
	 *            registration ID
	 */
	public void setRegistrationId(String regId)
	{
		SharedPreferences prefs = getGcmPreferences(_mContext);
		int appVersion = Utils.getAppVersionCode(_mContext);
		
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously; when called from registerInBackground this runs on the
		// worker thread, not the UI thread.
		editor.commit();
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public String getRegistrationId()
	{
		SharedPreferences prefs = getGcmPreferences(_mContext);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if ( (registrationId == null) || (!(registrationId.length() > 0))) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		
		// Check if app was updated; if so, the stored registration ID is discarded.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = Utils.getAppVersionCode(_mContext);
		if (registeredVersion != currentVersion)
		{
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground()
	{
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				String msg = "";
				try
				{
					if (_gcm == null) 
						_gcm = GoogleCloudMessaging.getInstance(_mContext);
					// register blocks on the network, which is why it runs in doInBackground. The
					// ID is saved before the handler is notified, so a listener calling
					// getRegistrationId sees the new value.
					_regid = _gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + _regid;
					setRegistrationId(_regid);
					if (_mOnRegisteredInBackgroundHandler != null) {
						Message mMessage = new Message();
						mMessage.obj = _regid;
						mMessage.what = 1;
						_mOnRegisteredInBackgroundHandler.sendMessage(mMessage);
					}
				} catch (IOException ex)
				{
					// Only IOException is caught here; its text goes to the handler with what 0.
					msg = "Error :" + ex.getMessage();

					if (_mOnRegisteredInBackgroundHandler != null) {
						Message mMessage = new Message();
						mMessage.obj = msg;
						mMessage.what = 0;
						_mOnRegisteredInBackgroundHandler.sendMessage(mMessage);
					}
				}
				// The returned text is only logged in onPostExecute, on the UI thread.
				return msg;
			}

			@Override
			protected void onPostExecute(String msg)
			{
				Log.i(TAG, "msg=" + msg);
			}
		}.execute(null, null, null);
	}

	private SharedPreferences getGcmPreferences(Context context)
	{
		// The preference file is named after this class and is private to the app, so every
		// GcmUtility instance shares the same cached ID and version.
		return context.getSharedPreferences(GcmUtility.class.getSimpleName(), Context.MODE_PRIVATE);
	}
}
