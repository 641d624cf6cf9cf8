/*
 * Collects an invitee's first name, last name and email, checks them on the device, then passes
 * them to InviteController along with the stored profile GUID, email and password. On each confirm
 * press, a fresh success Handler and error Handler are registered on the controller before the
 * send call. Whichever handler runs unregisters both, hides the progress dialog and shows the
 * reply text in a dialog whose OK finishes the activity with RESULT_OK. Field-check failures show
 * a dialog that leaves the activity open. A Flurry session is started in onStart and ended in
 * onStop.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.controller.InviteController;
import os.android.applications.legerweb.controller.ResultGenericObject;

/**
 * Form that sends a friend invite by first name, last name and email. The message of a reply
 * closes the screen on OK and returns RESULT_OK to the caller; that of a form check leaves the form
 * open for the fix.
 */
public class InviteByEmail extends Activity
{
	/**
	 * Holds the activity itself so anonymous listeners and dialogs can use it as a Context; it is
	 * also cast back to Activity to set the result.
	 */
	private Context _context = null;
	/**
	 * Created once in onCreate and reused for every send; handlers are set on it just before each
	 * send and removed by whichever handler runs.
	 */
	private InviteController _objInviteController = null;
	/**
	 * Supplies the sender's profile GUID, email and password passed with every invite.
	 */
	private LegerWebSharedPreferences _objLegerWebSharedPreferences = null;
	private ImageView _HelpButton = null;
	private Button _ConfirmButton = null;
	private EditText _FirstNameEditText = null;
	private EditText _LastNameEditText = null;
	private EditText _EmailEditText = null;

	private ProgressDialog _objProgressDialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.invite_by_email);
 
        //Format 32 bits avec dithering pour conserver les couleurs de fond de la view
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        
        _context = this;
        
        _objLegerWebSharedPreferences = new LegerWebSharedPreferences(this);
        
        _objInviteController = new InviteController(this);
        
        _FirstNameEditText = (EditText)findViewById(R.id.FirstNameEditText);
    	_LastNameEditText = (EditText)findViewById(R.id.LastNameEditText);
    	_EmailEditText = (EditText)findViewById(R.id.EmailEditText);
        
        _HelpButton = (ImageView) findViewById(R.id.HelpButton);
    	_HelpButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) {
            	Intent myIntent = new Intent(_context, HelpActivity.class);
            	// The help screen receives string resource ids, not text, under three extras keys.
            	myIntent.putExtra("HelpHeaderResId", R.string.help_invite_a_friend_header);
            	myIntent.putExtra("HelpTitleResId", R.string.help_invite_a_friend_title);
            	myIntent.putExtra("HelpContentResId", R.string.about_invite_a_friend_content);
            	_context.startActivity(myIntent);
            }
        });
    	
    	_ConfirmButton = (Button) findViewById(R.id.ConfirmButton);
    	_ConfirmButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) {
            	
            	String sInviteFirstName = _FirstNameEditText.getText().toString();
            	String sInviteLastName = _LastNameEditText.getText().toString();
            	String sInviteEmail = _EmailEditText.getText().toString();
            	
        		// Any empty field, e.g. a blank last name, skips the email check and shows the
        		// missing-field dialog. Whitespace-only values count as filled because length is
        		// not trimmed.
        		if(sInviteFirstName != null && sInviteFirstName.length() > 0 && sInviteLastName != null && sInviteLastName.length() > 0 && sInviteEmail != null && sInviteEmail.length() > 0)
            	{
        			// matches() requires the whole string to fit ConfigFile's pattern, so an
        			// address with extra text around it fails.
        			boolean emailValid = checkEmail(sInviteEmail);
        			if(emailValid) {

        				// Shown before the request starts; only one of the two handlers below
        				// hides it again.
        				ShowProgressDialog();
        				
    	            	// Both handlers are built anew on each press and registered before
    	            	// SendInviteFriend is called.
    	            	_objInviteController.setSendInviteFriendSuccessHandler(getSendInviteFriendSuccessHandler());
    	            	_objInviteController.setSendInviteFriendErrorHandler(getSendInviteFriendErrorHandler());
    	            	_objInviteController.SendInviteFriend(_objLegerWebSharedPreferences.getCurrentProfileGUID(), _objLegerWebSharedPreferences.getCurrentEmail(), _objLegerWebSharedPreferences.getCurrentPassword(), sInviteFirstName, sInviteLastName, sInviteEmail, LocalisationHelper.GetCurrentLanguageCode());
        			} else {
        				// Passing false keeps the activity open after OK; focus then moves to the
        				// email field and the soft keyboard is requested.
        				ShowDialogBoxMessage(_context.getString(R.string.form_wrong_info_title_error_message), _context.getString(R.string.invite_by_email_invalid_email_error_message), false);
        				FocusOnEmail(_EmailEditText);
        			}
            	} else {
            		ShowDialogBoxMessage(_context.getString(R.string.form_missing_field_title_error_message), _context.getString(R.string.invite_by_email_fill_all_field_error_message), false);
            	}
            }

        });
    }
    
    /**
     * Full-match test against the shared email pattern; Pattern.matcher throws on null, but
     * callers always pass the toString of a field.
     */
    private boolean checkEmail(String email) {
        return ConfigFile.RegularExpression_EmailIsValid.matcher(email).matches();
    }

    /**
     * Gives the field focus, then asks the input method to show the keyboard with SHOW_IMPLICIT,
     * which the system may ignore.
     */
    private void FocusOnEmail(EditText objCurrentEditText)
    {
    	objCurrentEditText.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.showSoftInput(objCurrentEditText, InputMethodManager.SHOW_IMPLICIT);
    }
    
    private void ShowProgressDialog()
    {
    	// Only one progress dialog at a time; a call while one is showing does nothing.
    	if(_objProgressDialog == null || !_objProgressDialog.isShowing())
    	{
    		_objProgressDialog = new ProgressDialog(this);
    		
    		_objProgressDialog.setMessage(getString(R.string.ProgressDialogMessage));
    		
    		_objProgressDialog.show();
    	}
    }
    
    private void HideProgressDialog()
    {
    	// The field is cleared only while the dialog is still on screen; ShowProgressDialog
    	// replaces one that is not.
    	if(_objProgressDialog != null && _objProgressDialog.isShowing() == true)
    	{
    		_objProgressDialog.dismiss();
    		
    		_objProgressDialog = null;
    	}
    }
    
    /**
     * Builds and shows a one-button alert, leaving the title or message unset when it is null or
     * empty. Any exception while building or showing is swallowed, so the user then sees nothing
     * and the activity stays open even with bCloseOnOK.
     */
    private void ShowDialogBoxMessage(String sTitle, String sErrorMessage, final boolean bCloseOnOK)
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
    		
    		// Not cancelable, so OK is the only way out. OK ends this activity with RESULT_OK when
    		// bCloseOnOK is set, after a reply.
    		builder.setCancelable(false);
    		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				// Dismisses first; the early return below is what keeps field-check messages
    				// from closing the form.
    				dialog.cancel();	
    				if (!bCloseOnOK)
    					return;
    					
    		    	// ajout du resultat a intent
    		        // ceci va appeler la methode onActivityResult() de l'activite appelante
    		        Intent returnIntent = new Intent();
    		        ((Activity) _context).setResult(RESULT_OK,returnIntent); // OK =  résultat du traitement ok
    		        InviteByEmail.this.finish();  // on ferme notre activite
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
     * Each call returns a new Handler bound to the calling thread's Looper (here the UI thread,
     * via the click listener), so handleMessage runs on the UI thread.
     */
    private Handler getSendInviteFriendSuccessHandler()
    {
	    	Handler SendInviteFriendSuccessHandler = new Handler() {
	
				@Override
				public void handleMessage(Message message) 
				{
					// Assumes the controller puts a ResultGenericObject in obj; its message
					// becomes the dialog text.
					ResultGenericObject objResultGenericObject = (ResultGenericObject) message.obj;
					
					// Both registrations are removed before any UI work, whichever outcome
					// arrived.
					_objInviteController.removeSendInviteFriendSuccessHandler();
					_objInviteController.removeSendInviteFriendErrorHandler();
					
					HideProgressDialog();
					
			    	// The fields are cleared only on success, behind the confirmation dialog.
			    	_FirstNameEditText.setText("");
			    	_LastNameEditText.setText("");
			    	_EmailEditText.setText("");
					
					// An empty title leaves the dialog untitled; true makes OK end the activity
					// with RESULT_OK.
					ShowDialogBoxMessage("", objResultGenericObject.getMessage(), true);
				}
	    	};
	    		
	    	return SendInviteFriendSuccessHandler;
    }
	    	
    /**
     * Same shape as the success handler, but the field text is kept; the server message is shown
     * and OK still closes with RESULT_OK.
     */
    private Handler getSendInviteFriendErrorHandler() 
    {
    		Handler GenericErrorHandler = new Handler() {

    			@Override
    			public void handleMessage(Message message) 
    			{
    				ResultGenericObject objResultGenericObject = (ResultGenericObject) message.obj;
    				
    				_objInviteController.removeSendInviteFriendSuccessHandler();
					_objInviteController.removeSendInviteFriendErrorHandler();
					
    				HideProgressDialog();
    				
    				ShowDialogBoxMessage(null, objResultGenericObject.getMessage(), true);
    			}
    		};
    		
    		return GenericErrorHandler;
 	}
    
    @Override
	public void onStart() 
	{
		super.onStart();
		
		// Paired with onEndSession in onStop and keyed by ConfigFile.FlurryStatsKey.
		FlurryAgent.onStartSession(this, ConfigFile.FlurryStatsKey);
	}

    @Override
	public void onStop() 
	{
		super.onStop();
		
		FlurryAgent.onEndSession(this);
    }
}
