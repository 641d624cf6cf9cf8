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
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.flurry.android.FlurryAgent;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.controller.ProfileController;
import os.android.applications.legerweb.controller.ResultGenericObject;
import os.android.applications.legerweb.widgets.NoDefaultSpinner;

public class SubscribeStep2Activity extends Activity
{
	//Objects
	private Context _context = null;
	private RadioButton _CanadaRadioButton;
	private RadioButton _USARadioButton;
	private EditText _AddressEditText;
	private EditText _ApartmentEditText;
	private EditText _CityEditText;
	private EditText _PostalCodeEditText;
	private NoDefaultSpinner _ProvinceSpinner;
	private EditText _PhoneEditText;
	private Button _SubmitStep2Button;
	private ImageView _HelpButton = null;
	private ProfileController _objProfileController = null;
	private ProgressDialog _objProgressDialog = null;
	private LegerWebSharedPreferences _objLegerWebSharedPreferences = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_step_2);

        getWindow().setFormat(PixelFormat.RGBA_8888); //To have gradient instead of band
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER); //To have gradient instead of band

        //Set context
        _context = this;
        
        //Instantiate Main Controller
        _objProfileController = new ProfileController(_context);
                        
        //Creating object to read/write to app data
        _objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
        
        //Country selection radio buttons
        _CanadaRadioButton = (RadioButton)findViewById(R.id.CanadaRadioButton);
        // Checking a country replaces the spinner adapter, which drops the previous province
        // choice, and swaps the postal code hint and length limit.
        _CanadaRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
			@Override 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				//Listener fires on both check and uncheck
				if(isChecked)
				{
					BindFormCanada();
				}				
			}
        });
        
        _USARadioButton = (RadioButton)findViewById(R.id.USARadioButton);
        _USARadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				//Listener fires on both check and uncheck
				if(isChecked)
				{
					BindFormUSA();
				}
			}
        });
        
        //Other fields
        _AddressEditText = (EditText)findViewById(R.id.AddressEditText);
        _ApartmentEditText = (EditText)findViewById(R.id.ApartmentEditText);
        _CityEditText = (EditText)findViewById(R.id.CityEditText);
        _PostalCodeEditText = (EditText)findViewById(R.id.PostalCodeEditText);
        _ProvinceSpinner = (NoDefaultSpinner)findViewById(R.id.ProvinceSpinner);
        _PhoneEditText = (EditText)findViewById(R.id.PhoneEditText);
        
        //Submit Step 2 Button
        _SubmitStep2Button = (Button)findViewById(R.id.SubmitStep2Button);
        _SubmitStep2Button.setOnClickListener(this._SubmitStep2ButtonOnClickListener);
        
        //Help Button
        _HelpButton = (ImageView)findViewById(R.id.HelpButton);
        _HelpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent myIntent = new Intent(_context, HelpActivity.class);
				myIntent.putExtra("HelpHeaderResId", R.string.help_header_subscribe);
				myIntent.putExtra("HelpTitleResId", R.string.help_title_subscribe);
				myIntent.putExtra("HelpContentResId", R.string.help_content_subscribe);
				_context.startActivity(myIntent);
			}
		});
        
        //By default binding the controls with the form of Canada
        BindFormCanada();
        
        //Message d'intro
        LegerWebSharedPreferences objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
    	// The flag is saved before the dialog appears, so the intro shows only on the first visit
    	// even if the screen is left while it is open.
    	if(objLegerWebSharedPreferences.getIsPopupViewedSubscribeStep2() == false)
    	{
    		objLegerWebSharedPreferences.setIsPopupViewedSubscribeStep2(true);
    		this.ShowDialogBoxMessage(null, this.getString(R.string.popup_inscription2_intro));
    	}
    }
    
    private OnClickListener _SubmitStep2ButtonOnClickListener = new OnClickListener()
    {
 		public void onClick(View v)
 		{
 			String sCountry = null;
 			String sAddress = null;
 			String sApartment = null;
 			String sCity = null;
 			String sPostalCode = null;
 			String sProvince = null;
 			String sPhoneNumber = null;
 			
 			// These two codes are the only country values that isPostalCodeValid checks and that
 			// are sent to the web service. With neither radio button checked, sCountry stays null
 			// and the form counts as incomplete.
 			if(_CanadaRadioButton.isChecked())
 			{
 				sCountry = "CDN";
 			}
 			else if(_USARadioButton.isChecked())
 			{
 				sCountry = "USA";
 			}
 			
 			sAddress = _AddressEditText.getText().toString();
 			sApartment = _ApartmentEditText.getText().toString();
 			sCity = _CityEditText.getText().toString();
 			sPostalCode = _PostalCodeEditText.getText().toString();
 			sPhoneNumber = _PhoneEditText.getText().toString();
 			
 			// -1 is the position AdapterView reports when nothing is selected. In that case
 			// sProvince stays null and the province check below flags the form.
 			if(_ProvinceSpinner.getSelectedItemPosition() > -1)
 			{
 				sProvince = GetSelectedProvinceByIndex(_ProvinceSpinner.getSelectedItemPosition());
 			}
 			
 			boolean bFormNotCompleted = false;
 				
 			if(sCountry == null || sCountry.length() <= 0)
 			{
 				bFormNotCompleted = true;
 			}
 				
 			if(sAddress == null || sAddress.length() <= 0)
 			{
 				bFormNotCompleted = true;
 			}
 			
 			if(sCity == null || sCity.length() <= 0)
 			{
 				bFormNotCompleted = true;
 			}
 				
 			// Spaces are removed and letters uppercased before validation and before sending, so
 			// "h2x1y4" is checked and sent as "H2X1Y4".
 			if(sPostalCode != null && sPostalCode.length() > 0)
 			{
 				sPostalCode = sPostalCode.replace(" ", "");
 				sPostalCode = sPostalCode.toUpperCase();
 			}
 			else
 			{
 				bFormNotCompleted = true;
 			}
 				
 			if(sPhoneNumber == null || sPhoneNumber.length() <= 0)
 			{
 				bFormNotCompleted = true;
 			}
 				
 			if(sProvince == null || sProvince.length() <= 0)
 			{
 				bFormNotCompleted = true;
 			}
 				
 			if(bFormNotCompleted == false)
 			{
 				//Validate phone number and postal code
 				if(isPhoneNumberValid(sPhoneNumber) == false)
 				{
 					ShowDialogBoxMessage(_context.getString(R.string.form_wrong_info_title_error_message), _context.getString(R.string.form_subscribe_step2_phone_number_invalid_error_message));
 				}
 				else if(isPostalCodeValid(sCountry, sPostalCode) == false)
 				{
 					ShowDialogBoxMessage(_context.getString(R.string.form_wrong_info_title_error_message), _context.getString(R.string.form_subscribe_step2_postal_code_invalid_error_message));
 				}
 				else
 				{
	 				//Everything good, go ahead
 					String sPromoCode = "";
	 				
 					ShowProgressBar();
 					
 					//Call Web Service
 					_objProfileController.setAddProfileStep2SuccessHandler(getAddProfileStep2SuccessHandler());
 					_objProfileController.setAddProfileStep2ErrorHandler(getGenericErrorHandler());
 					
 					// Profile identity and language come from stored preferences; only the address
 					// fields and phone come from this form.
 					_objProfileController
	 					.AddProfileStep2(
	 						_objLegerWebSharedPreferences.getCurrentProfileGUID(), 
	 						_objLegerWebSharedPreferences.getCurrentEmail(), 
	 						LocalisationHelper.GetCurrentLanguageCode(), 
	 						_objLegerWebSharedPreferences.getCurrentFirstName(), 
	 						_objLegerWebSharedPreferences.getCurrentLastName(), 
	 						sAddress, 
	 						sApartment, 
	 						sCity, 
	 						sPostalCode, 
	 						sProvince, 
	 						sCountry, 
	 						sPhoneNumber,
	 						sPromoCode);
 				}
 			}
 			else
 			{
 				ShowDialogBoxMessage(_context.getString(R.string.form_missing_field_title_error_message), _context.getString(R.string.form_subscribe_step2_fill_all_field_error_message));
 			}
 		}
 	};
 	
 	private void BindFormCanada()
 	{
 		//Formulaire avec provinces Canadiennes et code postal Canadien
		// Create an ArrayAdapter using the string array and a default spinner layout
 		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.form_subscribe_step2_canada_province_name, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Apply the adapter to the spinner
        _ProvinceSpinner.setAdapter(adapter);
        
        //Change Hint inside _PostalCodeEditText
        _PostalCodeEditText.setHint(R.string.form_subscribe_step2_postal_code_canada_edit_text_hint);
        
        //Max 6 characters postal code for Canada
        InputFilter[] FilterArray = new InputFilter[1];
        // setFilters replaces the whole filter array, so switching country swaps this limit for
        // the other one instead of stacking both.
        FilterArray[0] = new InputFilter.LengthFilter(6);
        _PostalCodeEditText.setFilters(FilterArray);
 	}
 	
	private void BindFormUSA()
	{
		//Formulaire avec provinces américaines et code postal américain
		// Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.form_subscribe_step2_usa_province_name, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Apply the adapter to the spinner
		_ProvinceSpinner.setAdapter(adapter);
		
		//Change Hint inside _PostalCodeEditText
        _PostalCodeEditText.setHint(R.string.form_subscribe_step2_postal_code_usa_edit_text_hint);
       
        //Max 10 characters postal code for USA
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(10);
        _PostalCodeEditText.setFilters(FilterArray);
	}
	
	/**
	 * Maps a spinner position to an entry in the code array of the checked country. That array
	 * must list provinces in the same order as the name array bound in BindFormCanada or
	 * BindFormUSA. Returns "" when no country is checked or the index is past the end, and "" then
	 * fails the province check in the submit listener.
	 */
	private String GetSelectedProvinceByIndex(int iProvinceIndex)
	{
		String sProvinceCode = "";
		String[] asProvincesCodesList = null;
		
		//Validate with which country we are dealing with (Canada or USA)
		if(_CanadaRadioButton.isChecked())
		{
			//Get list of provinces Canada codes
			asProvincesCodesList = getResources().getStringArray(R.array.form_subscribe_step2_canada_province_code);
		}
		else if(_USARadioButton.isChecked())
		{
			//Get list of provinces USA codes
			asProvincesCodesList = getResources().getStringArray(R.array.form_subscribe_step2_usa_province_code);
		}
		
		//Return province code
		if(asProvincesCodesList != null && asProvincesCodesList.length > iProvinceIndex)
		{
			sProvinceCode = asProvincesCodesList[iProvinceIndex];
		}
		
		return sProvinceCode;
	}
	
	/**
	 * Accepts only a string of exactly 10 digits that parses as a number above zero.
	 * "5145551234" passes. "514-555-1234" makes parseDouble throw, and so does null; both return
	 * false. "514555.123" and "514555123d" parse, but are not digits.
	 */
	public boolean isPhoneNumberValid(String sPhoneNumber)
	{
		boolean bFlag = false;
		
		try
		{
			double dValue = Double.parseDouble(sPhoneNumber);
			
			if(dValue > 0 && sPhoneNumber.matches("[0-9]{10}"))
			{
				bFlag = true;
			}
		}
		catch(Exception ex)
		{
			//Do nothing
		}
		
		return bFlag;
	}
	
	/**
	 * Returns true for any country code other than CDN or USA, compared without case. The submit
	 * listener only calls this after sCountry is known to be set.
	 */
	public boolean isPostalCodeValid(String sCountryCode, String sPostalCode)
	{
		boolean bIsCodePostalValid = true;
		
		if(sCountryCode.toUpperCase().equals("CDN"))
		{
			//Canada postal validation
			bIsCodePostalValid = sPostalCode.matches(ConfigFile.RegularExpression_CanadianPostalCodeIsValid.pattern());
		}
		else if(sCountryCode.toUpperCase().equals("USA"))
		{
			//USA postal validation
			bIsCodePostalValid = sPostalCode.matches(ConfigFile.RegularExpression_AmericanPostalCodeIsValid.pattern());
		}
		
		return bIsCodePostalValid;
	}
	
	private void ShowProgressBar()
	{
		// One dialog is built and reused while it exists. HideProgressBar drops it, so the next
		// call builds a fresh one.
		if(_objProgressDialog == null)
		{
			_objProgressDialog = new ProgressDialog(_context);
			_objProgressDialog.setMessage(_context.getString(R.string.ProgressDialogMessage));
		}
		
		_objProgressDialog.show();
	}
	
	private void HideProgressBar()
	{
		//Close progress dialog
		if(_objProgressDialog != null && _objProgressDialog.isShowing())
		{
			// The reference is cleared only when the dialog was showing.
			_objProgressDialog.dismiss();
			_objProgressDialog = null;
		}
	}
	
	private void ShowSubscriptionCompletedDialogBoxMessage(String sMessage)
	{
		String sMessageInternal = "";
		
		// A null or empty message from the result falls back to the stock confirmation text.
		if(sMessage == null || sMessage.length() <= 0)
		{
			sMessageInternal = _context.getString(R.string.form_subscribe_step2_confirmation_message);
		}
		else
		{
			sMessageInternal = sMessage;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(sMessageInternal);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
	    {
	    	public void onClick(DialogInterface dialog, int id)
	    	{
	    		// The activity closes only after the user acknowledges the confirmation.
	    		dialog.cancel();
	    		//Leave this activity
				finish();
	    	}
	    });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void ShowDialogBoxMessage(String sTitle, String sErrorMessage)
	{
		// Any exception while building or showing the dialog is dropped, so a failure shows
		// nothing and the caller carries on.
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// A null or empty title or message is simply left out. The intro popup and the web
			// service error pass a null title.
			if (sTitle != null && sTitle.length() > 0) 
			{
				builder.setTitle(sTitle);
			}

			if (sErrorMessage != null && sErrorMessage.length() > 0) 
			{
				builder.setMessage(sErrorMessage);
			}

			builder.setCancelable(true);
			
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
		catch (Exception ex)
		{
			//Do nothing
		}
	}
	
	private Handler getAddProfileStep2SuccessHandler()
	{
		 // Built on the main thread inside the click listener, so this Handler is bound to the
		 // main Looper and handleMessage can touch the dialogs. message.obj must be a
		 // ResultGenericObject.
		 return new Handler()
		 {
			@Override
			public void handleMessage(Message message)
			{
				ResultGenericObject objResultGenericObject = (ResultGenericObject)message.obj;
				
				//Remove success and error handlers
				_objProfileController.removeAddProfileStep2SuccessHandler();
				_objProfileController.removeAddProfileStep2ErrorHandler();
				
				//Subscription is no longer in process
				LegerWebSharedPreferences objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context); 
				// Only the success path clears the in-process flag; the error handler leaves it as
				// it was.
				objLegerWebSharedPreferences.setSubscriptionIsInProcess(false);
				
				//Close pogress dialog
				HideProgressBar();
				
				//Show a dialog box message to confirm everything good
				ShowSubscriptionCompletedDialogBoxMessage(objResultGenericObject.getMessage());
			}
		 };
	}
	
	private Handler getGenericErrorHandler()
	{
		 return new Handler()
		 {
			@Override
			public void handleMessage(Message message)
			{
				ResultGenericObject objResultGenericObject = (ResultGenericObject)message.obj;
				
				//Remove success and error handlers
				_objProfileController.removeAddProfileStep2SuccessHandler();
				_objProfileController.removeAddProfileStep2ErrorHandler();
				
				//Close pogress dialog
				HideProgressBar();
				
				//Show the error message
				ShowDialogBoxMessage(null, objResultGenericObject.getMessage());
			}
		 };
	}
	
	@Override
	public void onStart()
	{
	    super.onStart();
	    
	    //Flurry
	    //Start Session
	    FlurryAgent.onStartSession(this, ConfigFile.FlurryStatsKey);
	}
	
	@Override
	public void onStop()
	{
	   super.onStop();
	   
	   //Flurry
	   //Close Session
	   FlurryAgent.onEndSession(this);
	}
}
