/*
 * Presents a profile tab with three buttons that sign the user out of Facebook, Twitter and the
 * app's own account. The view is built from XML: the constructor only keeps the context, and
 * onFinishInflate then inflates the tab layout into this view and wires each button's click
 * listener. The Facebook and Twitter sign-outs end in a dialog. The app sign-out ends in
 * redirectToLogin, either at once or after the server answers a push-state report. The hosting
 * context must be an Activity, because both inflation and redirectToLogin cast it.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.android.Facebook;

import java.io.IOException;
import java.net.MalformedURLException;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.controller.AuthentificationController;
import os.android.applications.legerweb.controller.PushAuthentificationController;
import os.android.applications.legerweb.gcm.GcmUtility;
import os.android.applications.legerweb.twitter.TwitterUtils;

public class TabProfileDisconnect extends LinearLayout
{
//Context
	private Context _context = null;

//Controls
	private Button _DisconnectFacebookButton = null;
	private Button _DisconnectTwitterButton = null;
	private Button _DisconnectLegerWebButton = null;

//Default Shared Preferences
	private SharedPreferences _mDefaultPrefs;

	/**
	 * Called by the layout inflater when this view appears in XML; the child views do not exist
	 * yet, so button lookup waits for onFinishInflate.
	 */
	public TabProfileDisconnect(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		_context = context;
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		//First, initialize GUI, since getChilds won't work without
          
		Activity activity = (Activity) getContext();
		
		LayoutInflater inflater = activity.getLayoutInflater();
          
		// Inflating with this view as the root adds the tab's children here, and setupViewItems
		// needs them in place before findViewById can find the buttons.
		inflater.inflate(R.layout.tab_profile_disconnect, this);
          
		// Initialisation des GUI
		setupViewItems();
	}	
	
	private void setupViewItems()
	{
		//Initialize the default preferences
    	_mDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(_context);

		_DisconnectFacebookButton = (Button)findViewById(R.id.DisconnectFacebookButton);
		_DisconnectFacebookButton.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				//Create Facebook object
				Facebook objFacebook = new Facebook(ConfigFile.FACEBOOK_APP_ID, R.drawable.facebook_icon);

				//Logout from Facebook
				try 
				{
					// Clears the Facebook session for this context; when that succeeds the user
					// gets the confirmation dialog.
					objFacebook.logout(_context);
					
					//Show message
					ShowDialogBoxMessage("", _context.getString(R.string.profile_disconnect_facebook_confirmation_message));				
				} 
				catch (MalformedURLException e) 
				{
					// A MalformedURLException shows the error dialog, while the IOException branch
					// below only prints the trace and shows no message.
					e.printStackTrace();
					//Show message
					ShowDialogBoxMessage("", _context.getString(R.string.profile_disconnect_facebook_error_message));				
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		});
		

		_DisconnectTwitterButton = (Button)findViewById(R.id.DisconnectTwitterButton);
		_DisconnectTwitterButton.setOnClickListener(new OnClickListener() 
		{
			// The confirmation is shown whether or not a Twitter session existed, so a second tap
			// just shows it again.
			public void onClick(View v) 
			{

				//Verify if already connected to Twitter and reset the preferences
				if (TwitterUtils.isAuthenticated(_mDefaultPrefs))
				{
					//Reset authentification information
					TwitterUtils.ResetAuthentification(_mDefaultPrefs);
				}
				
				//Show message
				ShowDialogBoxMessage("", _context.getString(R.string.profile_disconnect_twitter_confirmation_message));				
			}
		});
		

		_DisconnectLegerWebButton = (Button)findViewById(R.id.DisconnectLegerWebButton);
		_DisconnectLegerWebButton.setOnClickListener(new OnClickListener() 
		{
			// A profile with push enabled first tells the server this device is no longer
			// connected, by passing a false connected flag, and then logs out; any other profile
			// logs out at once.
			public void onClick(View v) 
			{
				//Create a LegerWebSharedPreferences object in order to verify if Push is enabled
				LegerWebSharedPreferences _mLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
					
					
				//Verify if GCM is enabled
				if (_mLegerWebSharedPreferences.getIsGcmEnabled(_mLegerWebSharedPreferences.getCurrentProfileGUID()) )
				{
					//Create a Push Authentication Controller to report the disconnected state
					PushAuthentificationController mPushAuthentificationController = new PushAuthentificationController();
					
					//Define IsProfileConnectedGcmWebSuccessHandler
					mPushAuthentificationController.setIsProfileConnectedGcmWebSuccessHandler(new Handler() {
		                // Both handlers are created inside onClick on the UI thread, so their
		                // messages run there and can start the login activity.
		                @Override
		                public void handleMessage(Message message) {
		                	
		                	//Set the Log
		                	Log.i(InterfacePrincipaleActivity.class.getSimpleName(), "Success lors de l'appel de la fonction IsProfileConnectedGcmWeb");
		                	
		                	// The login redirect runs on success and on error alike, so a failed
		                	// server report never blocks the sign-out.
		                	redirectToLogin();
		                }
					});
					
					//Define IsProfileConnectedGcmWebErrorHandler
					mPushAuthentificationController.setIsProfileConnectedGcmWebErrorHandler(new Handler() {
		                @Override
		                public void handleMessage(Message message) {
		                	//Set the Log
		                	Log.e(InterfacePrincipaleActivity.class.getSimpleName(), "Erreur lors de l'appel de la fonction IsProfileConnectedGcmWeb"); 
		                	
		                	redirectToLogin();

		                }
					});
					
					//Boolean to define if profile is connected or not
					boolean bIsConnected = false;
	
					//Create instance of the GCM manager
					GcmUtility mGcmUtility =  new GcmUtility(_context);
					
					//Call setIsProfileConnectedGcmWeb method
					mPushAuthentificationController.setIsProfileConnectedGcmWeb(
							_mLegerWebSharedPreferences.getCurrentProfileGUID(),
							_mLegerWebSharedPreferences.getCurrentEmail(), 
							mGcmUtility.getRegistrationId(), 
							LocalisationHelper.GetCurrentLanguageCode(), 
							_mLegerWebSharedPreferences.getIsGcmEnabled(_mLegerWebSharedPreferences.getCurrentProfileGUID()), 
							bIsConnected);
				}
				else
				{
                	// With push disabled there is nothing to report, so the sign-out goes straight
                	// to the login screen.
                	redirectToLogin();
				}

			}
		});
	}
	
	/**
	 * Clears the stored session through AuthentificationController, opens LoginActivity and
	 * finishes the hosting activity so that Back does not return to the signed-out profile.
	 */
	private void redirectToLogin()
	{
		//Logout user
		AuthentificationController objAuthentificationController = new AuthentificationController(
				_context);
		objAuthentificationController.LogoutUser();

    	//Redirect to the login activity 
    	Intent i = new Intent(_context, LoginActivity.class);
    	
    	((Activity)this.getContext()).startActivity(i);
    	
    	//Finish Activity
    	((Activity)this.getContext()).finish();
	}
	
	/**
	 * Builds a cancelable dialog with one OK button. The title and message are set only when they
	 * are non-null and non-empty, so the empty title passed by the callers gives a dialog with a
	 * message only. Any exception while building or showing the dialog is swallowed, so a failed
	 * dialog never interrupts the click handler that called it.
	 */
	private void ShowDialogBoxMessage(String sTitle, String sErrorMessage)
	{
		try
		{

			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			if (sTitle != null && sTitle.length() > 0)
				builder.setTitle(sTitle);
			if (sErrorMessage != null && sErrorMessage.length() > 0)
				builder.setMessage(sErrorMessage);
			
			builder.setCancelable(true);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
						}
					});		
	
			AlertDialog alert = builder.create();
	
			alert.show();
		}
		catch(Exception e)
		{
		}
	}
}
