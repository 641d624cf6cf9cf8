/*
 * Shows a screen with one button that asks the server, through InviteController, for the user's
 * affiliate link and reports the answer in a dialog. A tap shows a progress dialog, attaches a
 * success and an error Handler to the controller, and starts the request with the profile GUID,
 * email, password and language code read at that moment. Whichever handler runs detaches both
 * handlers, hides the progress dialog and shows the message it received, leaving the screen open.
 * An analytics session is opened in onStart and closed in onStop.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.controller.InviteController;
import os.android.applications.legerweb.controller.ResultGenericObject;
import os.android.applications.legerweb.model.AffiliateData;

public class BecomeAffiliate extends Activity {

	private Context _context = null;
	/* Widgets */
	private Button _BecomeAffiliateButton = null;	
	/**
	 * Null until the first tap and after each hide; after a Back-cancel it still holds a dialog
	 * that is no longer showing, which ShowProgressDialog replaces.
	 */
	private ProgressDialog _objProgressDialog;
	
	private InviteController _objInviteController = null;
	private LegerWebSharedPreferences _objLegerWebSharedPreferences = null;

	/**
	 * The preferences wrapper and controller are built before the button is wired, because the
	 * click listener reads both fields on every tap.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.become_affiliate);
		// Asks for a 32-bit RGBA window surface with dithering turned on.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		
		_context = this;		
		_objLegerWebSharedPreferences = new LegerWebSharedPreferences(this);		
		_objInviteController = new InviteController(this);
		
		_BecomeAffiliateButton = (Button) findViewById(R.id.BecomeAffiliateButton);
		_BecomeAffiliateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowProgressDialog();
				// Fresh handlers are attached on every tap, before the request is issued, and each
				// one removes both when it runs, so neither stays attached once a result has been
				// handled.
				_objInviteController.setGetAffiliateLinkSuccessHandler(getAffiliateLinkSuccessHandler());
				_objInviteController.setGetAffiliateLinkErrorHandler(getGenericErrorHandler());
				// Credentials are read from shared preferences at tap time rather than cached in
				// onCreate, so a profile change between taps is picked up.
				_objInviteController.GetAffiliateLink(_objLegerWebSharedPreferences.getCurrentProfileGUID(), _objLegerWebSharedPreferences.getCurrentEmail(), _objLegerWebSharedPreferences.getCurrentPassword(), LocalisationHelper.GetCurrentLanguageCode());
			}
		});  
	}
	
	/********************************************************************************
	****         <summary>                                                       ****
	****             Show progress dialog...                                     ****
	****         </summary>                                                      ****
	********************************************************************************/
	private void ShowProgressDialog(){
		// A dialog is only created and shown when none is showing, so repeated taps while a request
		// is pending do not stack dialogs, and one cancelled with Back is replaced.
		if(_objProgressDialog == null || !_objProgressDialog.isShowing()){
			_objProgressDialog = new ProgressDialog(this);
			_objProgressDialog.setMessage(getString(R.string.ProgressDialogMessage));
			_objProgressDialog.show();
		} 
	}
	
	/********************************************************************************
	****         <summary>                                                       ****
	****             Hide progress dialog...                                     ****
	****         </summary>                                                      ****
	********************************************************************************/
	private void HideProgressDialog(){
		if(_objProgressDialog != null && _objProgressDialog.isShowing()){
			_objProgressDialog.dismiss();
			// Clearing the field lets the next ShowProgressDialog build a new dialog, as it also
			// does in place of one that is not showing.
			_objProgressDialog = null;
		}
	}
		
	/****************************************************************
	****           <summary>                                     ****
	****                Show DialogBox Message ...               ****
	****           </summary>                                    ****
	****************************************************************/
	private void ShowDialogBoxMessage(String sTitle, String sErrorMessage){
		/* Show message */
		try
		{
			// Title and message are set only when non-null and non-empty; the success path passes
			// an empty title and the error path passes null, so neither dialog gets a title.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (sTitle != null && sTitle.length() > 0){
				builder.setTitle(sTitle);
			}
			if (sErrorMessage != null && sErrorMessage.length() > 0){
				builder.setMessage(sErrorMessage);
			}			
			// Cancelable, so Back also closes it; OK only closes the dialog and leaves this
			// activity open for another try.
			builder.setCancelable(true)
			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel(); 
				}
			});
	
			AlertDialog alert = builder.create();
			alert.show();
		}
		catch(Exception exc) { }
	}
	
	/**
	 * The Handler is created on the calling thread, here the UI thread from the click listener, so
	 * handleMessage may touch dialogs; message.obj is cast to AffiliateData, so the controller's
	 * success message must carry that type.
	 */
	private Handler getAffiliateLinkSuccessHandler(){		
		Handler AffiliateLinkSuccessHandler = new Handler() { 
	      @Override 
	      public  void handleMessage(Message message) {
	    	  AffiliateData objSingleAffiliateData = (AffiliateData)message.obj;
	    	  // Both handlers are removed before any UI work, so neither stays registered with the
	    	  // controller after a result arrives.
	    	  _objInviteController.removeGetAffiliateLinkSuccessHandler();
	    	  _objInviteController.removeGetAffiliateLinkErrorHandler();
	    	  HideProgressDialog();
	    	  // Shows the message carried by the AffiliateData.
	    	  ShowDialogBoxMessage("",objSingleAffiliateData.getMessage());	    	  
	      } 
	    }; 
	    return AffiliateLinkSuccessHandler;
	}
	
	/**
	 * Error path: message.obj is cast to ResultGenericObject and its message is shown the same way
	 * as on success.
	 */
	private Handler getGenericErrorHandler(){		
		Handler GenericErrorHandler = new Handler() { 
			@Override 
			public  void handleMessage(Message message) {
				ResultGenericObject objResultGenericObject = (ResultGenericObject)message.obj;
				_objInviteController.removeGetAffiliateLinkSuccessHandler();
				_objInviteController.removeGetAffiliateLinkErrorHandler();
				HideProgressDialog();
				ShowDialogBoxMessage(null,objResultGenericObject.getMessage());
		  } 
		}; 
		return GenericErrorHandler;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Each onStart opens an analytics session that the matching onStop closes.
		FlurryAgent.onStartSession(this,ConfigFile.FlurryStatsKey);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
