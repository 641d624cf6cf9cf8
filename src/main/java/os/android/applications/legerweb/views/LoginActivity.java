/*
 * Runs the login screen: email and password login, a password reminder sent by email, and entry
 * into subscription. Login and send-password both use one AuthentificationController: handlers are
 * set, the call is made, and each handler removes registrations and hides the progress dialog.
 * After a login succeeds, the profile's connected state and GCM registration id are reported
 * through a PushAuthentificationController. Either its success or error reply hides progress and
 * replaces this screen with InterfacePrincipaleActivity. A message passed in the launching intent
 * under "LoginGenericErrorMessage" is shown as soon as the screen opens.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.controller.AuthentificationController;
import os.android.applications.legerweb.controller.PushAuthentificationController;
import os.android.applications.legerweb.controller.ResultGenericObject;
import os.android.applications.legerweb.gcm.GcmUtility;

public class LoginActivity extends Activity 
{
	/**
	 * Holds the activity itself for use by listeners, handlers and dialogs.
	 */
	private Context _context = null;
	/**
	 * Set only while a progress dialog is tracked; HideProgressDialog sets it back to null.
	 */
	private ProgressDialog _objProgressDialog;
		
	private EditText _LoginEditText = null;
	private EditText _PasswordEditText = null;
	
	/**
	 * Created in onCreate and shared by the login and send-password flows, which register
	 * different success handlers but the same error handler.
	 */
	AuthentificationController _objAuthentificationController = null;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.login_screen);

        //Format 32 bits avec dithering pour conserver les couleurs de fond de la view
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        
        _context = this;
        
        _objAuthentificationController = new AuthentificationController(this);
        
        // An error message in the launching intent is shown right away in an OK dialog; without
        // that extra nothing is shown.
        if(getIntent() != null && getIntent().getStringExtra("LoginGenericErrorMessage") != null)
        {
        	ShowDialogBoxMessage(null, getIntent().getStringExtra("LoginGenericErrorMessage"));
        }
        
        // ARGB_8888 is the preferred decode config, matching the 32-bit window format set above.
        BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        
    	Bitmap gradient = BitmapFactory.decodeResource(getResources(), R.drawable.login_bg, options);
    	ImageView LoginBottomBackgroundIMageView = ((ImageView) findViewById(R.id.LoginBottomBackgroundIMageView));
    	LoginBottomBackgroundIMageView.setImageDrawable(new BitmapDrawable(gradient));
    		
    	TextView EquipeDescriptionTextView = ((TextView) findViewById(R.id.EquipeDescriptionTextView));
    	// Lets the description text scroll within its own view.
    	EquipeDescriptionTextView.setMovementMethod(new ScrollingMovementMethod());
    	
        
        _LoginEditText = (EditText) findViewById(R.id.LoginEditText);
        _PasswordEditText = (EditText) findViewById(R.id.PasswordEditText);
        
        Button LoginButton = (Button) findViewById(R.id.LoginButton);
        LoginButton.setOnClickListener(new LoginButton_ClickListener());

        Button SigninButton = (Button) findViewById(R.id.SigninButton);
        SigninButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) {
            	// Preferences are read again on each click, so the current subscription state is
            	// used.
            	LegerWebSharedPreferences objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
            	
            	// If a subscription is in progress and an email is stored, the user is offered a
            	// resume; otherwise step 1 opens directly.
            	if(objLegerWebSharedPreferences != null && objLegerWebSharedPreferences.getSubscriptionIsInProcess() == true && objLegerWebSharedPreferences.getCurrentEmail() != null)
            	{
            		// The [EMAIL] placeholder in the localized message is replaced by the stored
            		// email.
            		ShowSubscribeDialogBoxMessage("", _context.getString(R.string.form_login_subscription_is_in_progress_dialog_message).replace("[EMAIL]", objLegerWebSharedPreferences.getCurrentEmail()));
            	}
            	else
            	{
            		Intent i = new Intent(_context, SubscribeStep1Activity.class);
            		startActivity(i);
            	}
            }
        });
 
        Button SendPasswordButton = (Button) findViewById(R.id.SendPasswordButton);
        SendPasswordButton.setOnClickListener(new SendPassword_ClickListener());
        
        
        
    }
    
    
    /**
     * Sends the login button's click straight to DoLogin.
     */
    private class LoginButton_ClickListener implements View.OnClickListener
    {
		public void onClick(View view) 
		{
			DoLogin();
		} 
	}

	/**
	 * Reads the login field once as the email and again as the username, so both hold the same
	 * text. Only emptiness is checked here; the email pattern is not applied, and an empty
	 * password is sent as is. On an empty field the keyboard is raised on it and the missing-email
	 * dialog is shown.
	 */
	private void DoLogin()
    {
    	String sEmail = _LoginEditText.getText().toString();
    	String sUsername = _LoginEditText.getText().toString();
    	String sPassword = _PasswordEditText.getText().toString();
    	String sLanguage = LocalisationHelper.GetCurrentLanguageCode();
    	
    	if(sEmail != null && sEmail.length() > 0)
    	{
    		// Hidden by the generic error handler, or after a success once the push-server report
    		// answers.
    		ShowProgressDialog();
    		
    		// Fresh handlers are set on each login, before DoAuthentification is called.
    		_objAuthentificationController.setDoAuthentificationSuccessHandler(getDoAuthentificationSuccessHandler());
            _objAuthentificationController.setDoAuthentificationErrorHandler(getGenericErrorHandler());
            _objAuthentificationController.DoAuthentification(sUsername, sEmail, sPassword, sLanguage);
    	}
    	else
    	{
    		FocusOnEmail(_LoginEditText);
    		ShowDialogBoxMessage(_context.getString(R.string.form_missing_field_title_error_message), _context.getString(R.string.form_send_password_no_email_error_message));
    	}
    }
	
	/**
	 * Tracks at most one progress dialog; a call while one is showing does nothing.
	 */
	private void ShowProgressDialog()
    {
    	if(_objProgressDialog == null || !_objProgressDialog.isShowing())
    	{
    		_objProgressDialog = new ProgressDialog(this);
    		
    		_objProgressDialog.setMessage(getString(R.string.ProgressDialogMessage));
    		
    		_objProgressDialog.show();
    	}
    }
    
    /**
     * Dismisses and clears only when the tracked dialog is still showing.
     */
    private void HideProgressDialog()
    {
    	if(_objProgressDialog != null && _objProgressDialog.isShowing() == true)
    	{
    		_objProgressDialog.dismiss();
    		
    		_objProgressDialog = null;
    	}
    }
    
    /**
     * Yes/No dialog for a subscription in progress: YES opens step 2, NO restarts at step 1.
     * Because the dialog is cancelable, back dismisses it without opening either screen. If
     * building or showing throws, step 1 is opened anyway, so the click still leads somewhere.
     */
    private void ShowSubscribeDialogBoxMessage(String sTitle, String sErrorMessage)
    {
    	boolean bActivityAlreadyDestroyed = false;
    	
    	try
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		
    		if(sTitle != null && sTitle.length() > 0)
    		{
    			builder.setTitle(sTitle);
    		}
    		if(sErrorMessage != null && sErrorMessage.length() > 0)
    		{
    			builder.setMessage(sErrorMessage);
    		}
    		
    		builder.setCancelable(true);
    		builder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();	
					Intent i = new Intent(_context, SubscribeStep2Activity.class);
            		startActivity(i);
    			}
    		});
    		builder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();	
    				Intent i = new Intent(_context, SubscribeStep1Activity.class);
            		startActivity(i);
    			}
    		});
    		
    		AlertDialog alert = builder.create();
    		alert.show();
    	}
    	catch (Exception ex)
    	{
    		// Any exception sets this flag, not only one caused by a destroyed activity.
    		bActivityAlreadyDestroyed = true;
    	}
    	
    	//Si le dialogue n'a pas pu être affiché, on part quand même l'activité d'inscription
    	if(bActivityAlreadyDestroyed == true)
    	{
    		Intent i = new Intent(_context, SubscribeStep1Activity.class);
    		startActivity(i);
    	}
    }
    
    /**
     * Cancelable single-OK dialog; a null or empty title or message is skipped, and exceptions
     * while showing are swallowed, so nothing appears.
     */
    private void ShowDialogBoxMessage(String sTitle, String sErrorMessage)
    {
    	try
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		
    		if(sTitle != null && sTitle.length() > 0)
    		{
    			builder.setTitle(sTitle);
    		}
    		if(sErrorMessage != null && sErrorMessage.length() > 0)
    		{
    			builder.setMessage(sErrorMessage);
    		}
    		
    		builder.setCancelable(true);
    		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();	
    			}
    		});
    		
    		AlertDialog alert = builder.create();
    		alert.show();
    	}
    	catch (Exception ex)
    	{
    		
    	}
    }
    

    
    /**
     * Full-match check against the shared email pattern; in this class only the send-password flow
     * calls it.
     */
    private boolean checkEmail(String email) {
        return ConfigFile.RegularExpression_EmailIsValid.matcher(email).matches();
    }
    
    /**
     * Focuses the field and asks the input method to show the keyboard with SHOW_IMPLICIT.
     */
    private void FocusOnEmail(EditText objCurrentEditText)
    {
    	objCurrentEditText.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.showSoftInput(objCurrentEditText, InputMethodManager.SHOW_IMPLICIT);
    }
    

    /**
     * Builds the login success handler: it toasts the server message, unregisters both
     * authentication handlers and reports the profile as connected to the push server. The
     * progress dialog stays up until that report answers.
     */
    private Handler getDoAuthentificationSuccessHandler()
    {
    	Handler DoAuthentificationSuccessHandler = new Handler() {

			@Override
			public void handleMessage(Message message) 
			{
				ResultGenericObject objResultGenericObject = (ResultGenericObject) message.obj;
				
				// Shown as a toast, because this screen closes as soon as the push report returns.
				Toast.makeText(_context, objResultGenericObject.getMessage(), Toast.LENGTH_LONG).show();
				
				_objAuthentificationController.removeDoAuthentificationSuccessHandler();
				_objAuthentificationController.removeDoAuthentificationErrorHandler();
				
				// Supplies the current profile GUID and email, and that profile's GCM-enabled
				// flag, for the push report.
				LegerWebSharedPreferences _mLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
				//Ceci permet de remonter au serveur de pushNotification Web que ce profil est connecté
				// et de lui envoyer les préférences 
				PushAuthentificationController mPushAuthentificationController = new PushAuthentificationController();

            	// Success and failure of the push report end the same way: progress is hidden and
            	// the main screen opens, so a push-server error never blocks login.
            	mPushAuthentificationController.setIsProfileConnectedGcmWebSuccessHandler(new Handler()
            	{
        	        @Override
        	        public void handleMessage(Message message)
        	        {
        	        	Log.i(InterfacePrincipaleActivity.class.getSimpleName(),"Success lors de l'appel de la fonction IsProfileConnectedGcmWeb");
        	        	hideProgressAndStartInterfacePrincipale();
        	        }
            	});
            	mPushAuthentificationController.setIsProfileConnectedGcmWebErrorHandler(new Handler()
            	{
        	        @Override
        	        public void handleMessage(Message message)
        	        {
        	        	Log.e(InterfacePrincipaleActivity.class.getSimpleName(),"Erreur lors de l'appel de la fonction IsProfileConnectedGcmWeb");
        	        	hideProgressAndStartInterfacePrincipale();
        	        }
            	});
            	
            	// True here because this call reports a login.
            	boolean bIsConnected = true;

                GcmUtility mGcmUtility = new GcmUtility(_context);
                
            	// Sends profile GUID, email, the GCM registration id from GcmUtility, language
            	// code, the profile's GCM-enabled flag and the connected flag, in that order.
            	mPushAuthentificationController.setIsProfileConnectedGcmWeb(_mLegerWebSharedPreferences.getCurrentProfileGUID(), _mLegerWebSharedPreferences.getCurrentEmail(), mGcmUtility.getRegistrationId(), LocalisationHelper.GetCurrentLanguageCode(), _mLegerWebSharedPreferences.getIsGcmEnabled(_mLegerWebSharedPreferences.getCurrentProfileGUID()), bIsConnected);
			}
			

    	};
    		
    	return DoAuthentificationSuccessHandler;
    }
    
    /**
     * Shared end of a successful login: hides progress, starts InterfacePrincipaleActivity and
     * finishes this activity so back does not return to the login form.
     */
    private void hideProgressAndStartInterfacePrincipale()
    {
		HideProgressDialog();

        
        Intent i = new Intent(_context, InterfacePrincipaleActivity.class);
		startActivity(i);
		finish();
    }
    
    /**
     * On send-password success, the server message is shown in an OK dialog, both send-password
     * handlers are unregistered and progress is hidden.
     */
    private Handler getSendPasswordSuccessHandler()
    {
    	Handler SendPasswordSuccessHandler = new Handler() {

			@Override
			public void handleMessage(Message message) 
			{
				ResultGenericObject objResultGenericObject = (ResultGenericObject) message.obj;
				
				
				ShowDialogBoxMessage(null, objResultGenericObject.getMessage());
				
				_objAuthentificationController.removeSendPasswordSuccessHandler();
				_objAuthentificationController.removeSendPasswordErrorHandler();
				HideProgressDialog();
			}
    	};
    		
    	return SendPasswordSuccessHandler;
    }
    
    

	/**
	 * A single error handler serves login and send-password, so it removes all four handler
	 * registrations, covering whichever flow was running, then hides progress and shows the
	 * message.
	 */
	private Handler getGenericErrorHandler() 
    {
    	
    	
    	Handler GenericErrorHandler = new Handler() {

			@Override
			public void handleMessage(Message message) 
			{
				ResultGenericObject objResultGenericObject = (ResultGenericObject) message.obj;
				
				_objAuthentificationController.removeDoAuthentificationSuccessHandler();
				_objAuthentificationController.removeDoAuthentificationErrorHandler();
				_objAuthentificationController.removeSendPasswordSuccessHandler();
				_objAuthentificationController.removeSendPasswordErrorHandler();
				
				HideProgressDialog();
				
				
				ShowDialogBoxMessage(null, objResultGenericObject.getMessage());
			}
    	};
    		
    	return GenericErrorHandler;
 	}
  

	/**
	 * Empty field: focus moves to it and the missing-field dialog shows. Pattern mismatch: the
	 * invalid-email dialog shows and focus stays put. Otherwise progress shows and a password
	 * email is requested in the current language.
	 */
	private class SendPassword_ClickListener implements View.OnClickListener
    {
		public void onClick(View view) 
		{
			String sEmail = _LoginEditText.getText().toString();
        	String sLanguage = LocalisationHelper.GetCurrentLanguageCode();
        	
        	if(sEmail != null && sEmail.length() > 0)
        	{
        		if(checkEmail(sEmail))
        		{
        			ShowProgressDialog();
        			
        			_objAuthentificationController.setSendPasswordSuccessHandler(getSendPasswordSuccessHandler());
                    _objAuthentificationController.setSendPasswordErrorHandler(getGenericErrorHandler());
                    _objAuthentificationController.SendPassword(sEmail, sLanguage);
        		}
        		else
                {
    	    		ShowDialogBoxMessage(_context.getString(R.string.form_wrong_info_title_error_message), _context.getString(R.string.form_email_invalid_error_message));
                }
        	}
        	else
        	{
        		FocusOnEmail(_LoginEditText);
        		ShowDialogBoxMessage(_context.getString(R.string.form_missing_field_title_error_message), _context.getString(R.string.form_send_password_no_email_error_message));
        	}
		} 
	}
    
    
    /**
     * The Flurry analytics session runs from onStart to onStop and is keyed by
     * ConfigFile.FlurryStatsKey.
     */
    @Override
	public void onStart() 
	{
		super.onStart();
		
		// Flurry 
		FlurryAgent.onStartSession(this, ConfigFile.FlurryStatsKey);
	}

    @Override
	public void onStop() 
	{
		super.onStop();

		// Flurry
		FlurryAgent.onEndSession(this);
    }
    
}
