/*
 * Shows a splash layout for about one second while optionally capturing a GPS fix into shared
 * preferences, then decides where the user goes. onCreate starts the location listener, or stores
 * "0" coordinates when the GPS provider is off, and launches SplashAsyncTask. That task waits on a
 * worker thread, then calls StartApp on the UI thread. If a profile, email and password are stored
 * and no subscription is in progress, StartApp authenticates through AuthentificationController,
 * whose success and error Handlers open InterfacePrincipaleActivity or LoginActivity with an error
 * message; otherwise it opens LoginActivity directly. An analytics session spans onStart to
 * onStop.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.GeoLocalisationListener;
import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.Utils;
import os.android.applications.legerweb.controller.AuthentificationController;
import os.android.applications.legerweb.controller.ResultGenericObject;

public class SplashScreenActivity extends Activity
{

	/**
	 * Splash duration in milliseconds, consumed in 100 ms sleeps: 1000 gives ten sleeps, while
	 * 1050 would give eleven, that is 1100 ms.
	 */
	private int _SplashScreenTime = 1000;
	private Context _context = null;
	
	private GeoLocalisationListener	_objGeoLocalisationListener	= null;
	AuthentificationController 		_objAuthentificationController = null;	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
		/*
		 * Refs
		 */
		ImageView SplashScreenImageView = (ImageView) findViewById(R.id.SplashScreenImageView);	
		// Kept so the listener callback, the handlers and startLogin can build preferences and
		// intents from this activity.
		_context = this;
		
		/*
		 * Object
		 */	
		_objAuthentificationController = new AuthentificationController(this);
		
		/*
		 * Initialisation gps
		 */
		if(Utils.IsGPSLocationProviderActive(this))
		{
			// Only this branch creates _objGeoLocalisationListener, so later code checks it for
			// null before stopping it.
			GetGpsCoordinate();
		}
		else
		{
			/*
			 * On sauvegarde la position par défaut
			 */
			LegerWebSharedPreferences objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
			// Coordinates are stored as strings, so the default position is the pair "0","0".
			objLegerWebSharedPreferences.setCurrentLatitude("0");	
			objLegerWebSharedPreferences.setCurrentLongitude("0");
		}		
		
		/*
		 * Déclenchement du splashscreen
		 */		
		SplashAsyncTask objSplashAsyncTask = new SplashAsyncTask();
		// execute returns at once, so onCreate finishes and the layout is drawn while
		// doInBackground sleeps.
		objSplashAsyncTask.execute();			
	}
	
	private void GetGpsCoordinate()
	{
		
		_objGeoLocalisationListener = new GeoLocalisationListener(_context);
		_objGeoLocalisationListener.setOnLocationChangeListener(new GeoLocalisationListener.OnLocationChangeListener()
		{
			@Override
			public void onLocationChanged(String sLongitude, String sLatitude)
			{
				LegerWebSharedPreferences objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
				objLegerWebSharedPreferences.setCurrentLatitude(sLatitude);	
				objLegerWebSharedPreferences.setCurrentLongitude(sLongitude);	
	
				// Listening stops after the first fix, so only one position is saved per launch
				// unless no fix arrives before the splash ends.
				_objGeoLocalisationListener.stopListening();
			}	
		});
        _objGeoLocalisationListener.startListening();
	}	
	
	private void StartApp()
	{
		Intent i = null;
		
		/*
		 * Attempt to authenticate if valid information is found
		 */
		LegerWebSharedPreferences objLegerWebSharedPreferences = new LegerWebSharedPreferences(this);
		// All three stored values must be non-null and no subscription may be pending; any missing
		// value sends the user to the login screen instead.
		if(objLegerWebSharedPreferences.getCurrentProfileGUID() != null &&
		   objLegerWebSharedPreferences.getCurrentEmail() != null &&
		   objLegerWebSharedPreferences.getCurrentPassword() != null &&
		   objLegerWebSharedPreferences.getSubscriptionIsInProcess() == false)
		{
			/*
			 * Valid authentification information found, attempt to connect now
			 */
			_objAuthentificationController.setDoAuthentificationSuccessHandler(getDoAuthentificationSuccessHandler());
			// Both handlers are registered before DoAuthentification is called, and each handler
			// clears them again when it runs.
			_objAuthentificationController.setDoAuthentificationErrorHandler(getGenericErrorHandler());
			
			_objAuthentificationController.DoAuthentification(objLegerWebSharedPreferences.getCurrentEmail(),
															  objLegerWebSharedPreferences.getCurrentEmail(),
															  objLegerWebSharedPreferences.getCurrentPassword(),
															  LocalisationHelper.GetCurrentLanguageCode());
		}
		else
		{			
			/*
			 * Stop GPS listener
			 */
			if(_objGeoLocalisationListener != null)
			{
				// Any exception from stopping the listener is swallowed so the redirect below
				// still happens.
				try
				{
					_objGeoLocalisationListener.stopListening();
				}
				catch (Exception e)
				{
					
				}
			}
			
			/*
			 * No valid authentification information found, redirecting user to Login screen
			 */
			i = new Intent(_context, LoginActivity.class);			
			// Same flag pair as the success and error paths, which set them in a different order
			// with the same result.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		
			startActivity(i);
			finish();
		}
	}
	
	private Handler getDoAuthentificationSuccessHandler()
	{
		// A Handler built with no arguments binds to the current thread's Looper; StartApp runs
		// from onPostExecute on the main thread, so handleMessage runs there too.
		Handler DoAuthentificationSuccessHandler = new Handler()
		{
			@Override
	        public void handleMessage(Message message)
	        {			
				Intent i = null;
						
				ResultGenericObject objResultGenericObject = (ResultGenericObject) message.obj;				
				// The success path clears both handlers, just as the error path does.
				_objAuthentificationController.removeDoAuthentificationSuccessHandler();
				_objAuthentificationController.removeDoAuthentificationErrorHandler();
				
				/*
				 * Redirect to main app
				 */
				i = new Intent(_context, InterfacePrincipaleActivity.class);			
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		
				startActivity(i);
				finish();
	           
	        }
	
		};

		/*
		 * Return handler
		 */				
		return DoAuthentificationSuccessHandler;		
	}	
	
	private Handler getGenericErrorHandler()
	{
		Handler GenericErrorHandler = new Handler()
		{
			@Override
	        public void handleMessage(Message message)
	        {			
				ResultGenericObject objResultGenericObject = (ResultGenericObject) message.obj;	
								
				/*
				 * Reset handlers
				 */
				_objAuthentificationController.removeDoAuthentificationSuccessHandler();
				_objAuthentificationController.removeDoAuthentificationErrorHandler();
	
				// The controller's error text travels as the "LoginGenericErrorMessage" extra so
				// the login screen can show why the automatic sign-in failed.
				startLogin(objResultGenericObject.getMessage());	            
	        }
	
		};

		/*
		 * Return handler
		 */		
		return GenericErrorHandler;		
	}
	
	private void startLogin(String sMessageError)
	{
		/*
		 * Redirecting user to login screen
		 */
		Intent i = new Intent(_context, LoginActivity.class);			
		i.putExtra("LoginGenericErrorMessage", sMessageError);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		startActivity(i);
		finish();	
	}
	
	class SplashAsyncTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			try 
			{					
				/*
				 * Wait for the splash screen time...
				 */
				int waited = 0;
				// Counts elapsed time by adding 100 per sleep rather than reading a clock, so the
				// real wait can exceed _SplashScreenTime slightly.
				while(waited < _SplashScreenTime)
				{
					Thread.sleep(100);
					waited += 100;
				}
				
				/*
				 * Arret du listener de gps
				 */
				if(_objGeoLocalisationListener != null)_objGeoLocalisationListener.stopListening();
						
				// The returned string only reaches onPostExecute, which ignores it.
				return "results";
			}
			catch (InterruptedException e) 
			{
					
			}		
			
			// Reached when the sleep is interrupted; onPostExecute still runs, so navigation
			// proceeds early.
			return "results";
		}
		
		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String sResult)
		{
			super.onPostExecute(sResult);
			
			// onPostExecute runs on the UI thread, so StartApp can start activities and create
			// main-thread Handlers.
			StartApp();	
		}
		
	}	
	
	@Override
	public void onStart() {
	  // Each onStart opens an analytics session keyed by ConfigFile.FlurryStatsKey, paired with
	  // the onEndSession call in onStop.
	  super.onStart();

	  // activity is now visible to the user, start counting up a session
	  FlurryAgent.onStartSession(this, ConfigFile.FlurryStatsKey);
	}

	@Override
	public void onStop()
	{
	   // Ending here keeps each session matched to one visible period of this activity.
	   super.onStop();

	   // stop session -- success or not, we want to end this session
	   FlurryAgent.onEndSession(this);
	}	
	
}
