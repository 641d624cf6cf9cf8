/*
 * Shows the signed-in user's profile details and balance in a tab, with a button that opens the
 * cashout screen. After inflation the view shows a progress bar, registers a success handler and
 * an error handler on its ProfileController, and asks the controller for the current profile's
 * info using the stored GUID, email, password and language. Whichever handler receives the answer
 * fills in or reports the result, unregisters both handlers and swaps the progress bar back for
 * the content. BindContent is public, so calling it again repeats the same load.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.controller.ProfileController;
import os.android.applications.legerweb.controller.ResultGenericObject;
import os.android.applications.legerweb.model.ProfileData;

public class TabProfileMyProfile extends LinearLayout
{
//Constants
	public static final int PROFILE_CASHOUT_REQUEST_CODE = 411;

//Context
	private Context _context = null;

//Controls
	private ProgressBar _LoadContentProgressBar = null;
	private LinearLayout _ContentLinearLayout = null;
	private LegerWebSharedPreferences _objLegerWebSharedPreferences = null;
	private ProfileController _objProfileController = null;
	private Button _CashoutButton = null;

	/**
	 * The preferences and the controller are created here so that BindContent, first called from
	 * onFinishInflate, finds both ready.
	 */
	public TabProfileMyProfile(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		_context = context;
		_objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
		_objProfileController = new ProfileController(_context);
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		//First, initialize GUI, since getChilds won't work without
          
		Activity activity = (Activity) getContext();
		
		LayoutInflater inflater = activity.getLayoutInflater();
          
		// The children must be inflated before setupViewItems and BindContent, which look them up
		// by id.
		inflater.inflate(R.layout.tab_profile_my_profile, this);
          
		// Initialisation des GUI
		setupViewItems();
		
		//Bind profile information
		BindContent();
	}	
	
	private void setupViewItems()
	{
		_LoadContentProgressBar = (ProgressBar)findViewById(R.id.LoadContentProgressBar);
		_ContentLinearLayout = (LinearLayout)findViewById(R.id.ContentLinearLayout);
		
		_CashoutButton = (Button)findViewById(R.id.CashoutButton);
		_CashoutButton.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The result comes back to the hosting activity's onActivityResult under request
				// code 411, not to this view, and the context must be an Activity for the cast to
				// work.
				Intent myIntent = new Intent(_context, CashoutActivity.class);
				((Activity)_context).startActivityForResult(myIntent,PROFILE_CASHOUT_REQUEST_CODE);	
			}
		});
	}
	
	public void BindContent()
	{

		// Hides the content while loading; both handlers call HideProgressBar, so the spinner
		// stops whichever way the request ends.
		ShowProgressBar();
		
		//Define GetProfileInfoSuccessHandler
		_objProfileController.setGetProfileInfoSuccessHandler(getGetProfileInfoSuccessHandler());
		
		//Define GetProfileInfoErrorHandler
		_objProfileController.setGetProfileInfoErrorHandler(getGenericErrorHandler());
		
		//Get user profile information
		_objProfileController.GetProfileInfo(_objLegerWebSharedPreferences.getCurrentProfileGUID(), 
				_objLegerWebSharedPreferences.getCurrentEmail(), 
				_objLegerWebSharedPreferences.getCurrentPassword(), 
				LocalisationHelper.GetCurrentLanguageCode());
		
	}

	/**
	 * Only one of the progress bar and the content layout is visible at a time, and this pair of
	 * methods swaps them.
	 */
	private void ShowProgressBar()
	{
		_LoadContentProgressBar.setVisibility(View.VISIBLE);
		_ContentLinearLayout.setVisibility(View.GONE);
	}
	
	private void HideProgressBar()
	{
		_LoadContentProgressBar.setVisibility(View.GONE);
		_ContentLinearLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * No title or message is set when that argument is null or empty, and any exception while
	 * building or showing the dialog is swallowed.
	 */
	private void ShowDialogBoxMessage(String sTitle, String sErrorMessage)
	{
		try{
		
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
		catch(Exception e){}

	}
	
	/**
	 * Builds the handler on the calling thread, which is the UI thread when BindContent runs from
	 * onFinishInflate, so the TextView updates below run there.
	 */
	private Handler getGetProfileInfoSuccessHandler()
	{
		
		Handler GetProfileInfoSuccessHandler  = new Handler() {
	           // message.obj must be a ProfileData or null; a null result shows the
	           // no-profile-info dialog and leaves the fields unchanged. The currency sign follows
	           // the language: a dollar quantity of 25 shows "$25" when the language code is EN
	           // and "25$" otherwise.
	           @Override
	           public void handleMessage(Message message) {
	               //Get the ProfileData Object
	        	   ProfileData objProfileData = (ProfileData) message.obj;
	        	   
	        	   //Verify if the result is null
	        	   if(objProfileData != null)
	        	   {

		        	   	//Bind the data
		        	    ((TextView)findViewById(R.id.ChancesQtyTextView)).setText(String.valueOf(objProfileData.getChanceQty()));
		        	    
		        	    //Verify if the language selected is in english
		        	    if(LocalisationHelper.GetCurrentLanguageCode().equals("EN"))
		        	    {
		        	    	((TextView)findViewById(R.id.DollarsQtyTextView)).setText("$" + String.valueOf(objProfileData.getDollarsQty()));		        	    	
		        	    }
		        	    else
		        	    {
		        	    	((TextView)findViewById(R.id.DollarsQtyTextView)).setText(String.valueOf(objProfileData.getDollarsQty()) + "$");
		        	    }
		        	    
		        	    ((TextView)findViewById(R.id.NameTextView)).setText(objProfileData.getFirstName() + " " + objProfileData.getLastName());
		        	    ((TextView)findViewById(R.id.EmailTextView)).setText(objProfileData.getEmail());
		        	    ((TextView)findViewById(R.id.PhoneTextView)).setText(objProfileData.getPhoneNumber());	        	    
		        	    ((TextView)findViewById(R.id.AddressTextView)).setText(objProfileData.getAddress());
		        	    ((TextView)findViewById(R.id.CityTextView)).setText(objProfileData.getCity() + ", " + objProfileData.getProvince());		        	   
		        	    ((TextView)findViewById(R.id.PostalCodeTextView)).setText(objProfileData.getPostalCode());
	        	   }
	        	   else
	        	   {
	        		   //A null object has been sent
	        		   //Display error message
	        		   ShowDialogBoxMessage(null, _context.getString(R.string.profile_MyProfile_ErrorMessage_NoProfileInfo));	        		   
	        	   }
	        	   
	                //Remove all handlers
	                _objProfileController.removeGetProfileInfoSuccessHandler();
	                // Both handlers are unregistered once either one fires, and BindContent
	                // registers fresh ones on the next load.
	                _objProfileController.removeGetProfileInfoErrorHandler();
	                
	                //Hide the progress bar
	                HideProgressBar();
	           }
	       };
	       
	       return GetProfileInfoSuccessHandler;
	}
	
	/**
	 * Serves the error path of the profile request. message.obj must be a ResultGenericObject, and
	 * its message is shown in the dialog after the spinner is hidden.
	 */
	private Handler getGenericErrorHandler()
	{
		Handler GenericErrorHandler  = new Handler() {
	           @Override
	           public void handleMessage(Message message) {
	               //Get the ResultGenericObject Object
	        	   ResultGenericObject objResultGenericObject = (ResultGenericObject) message.obj;

			        //Remove all handlers
			        _objProfileController.removeGetProfileInfoSuccessHandler();
			        _objProfileController.removeGetProfileInfoErrorHandler();

					//Hide the progress bar
					HideProgressBar();

	        	   //Display error message
	        	   ShowDialogBoxMessage(null, objResultGenericObject.getMessage());
	           }
	       };	       

	       return GenericErrorHandler;
	}
}
