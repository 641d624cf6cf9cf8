/*
 * Lets the user pick a cashout type from a spinner and send a cashout request through
 * CashoutController. onCreate disables the spinner and button and calls BindData, which shows a
 * progress dialog and asks the controller for the types; the success handler fills the spinner
 * with the type names and enables both controls only when at least one type came back. A tap maps
 * the spinner position back to a type ID and sends the request with credentials from shared
 * preferences. Each reply Handler detaches itself, hides the progress dialog and shows the
 * server's message; after a sent request or any error, tapping OK finishes the activity.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.List;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.controller.CashoutController;
import os.android.applications.legerweb.controller.ResultGenericObject;
import os.android.applications.legerweb.model.CashoutTypeData;
import os.android.applications.legerweb.widgets.NoDefaultSpinner;

public class CashoutActivity extends Activity {

	//Constantes
	private static final String _sDefaultFonts = "fonts/Verdana.ttf";
	
	//Context
	private Context _context = null;
	
	//Widgets
	private NoDefaultSpinner _CashoutTypesSpinner = null;
	private Button _CashoutButton = null;	
	
	//others
	private ProgressDialog _objProgressDialog;
	private LegerWebSharedPreferences _objLegerWebSharedPreferences = null;
	private CashoutController _objCashoutController = null;
	/**
	 * Types in the same order as the spinner entries, so a spinner position indexes this list
	 * directly; null until the types load.
	 */
	private List<CashoutTypeData> _objAllCashoutTypes = null;
	private boolean _CashoutTypeIsSelected = false;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cashout);
        getWindow().setFormat(PixelFormat.RGBA_8888);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    	
        _context = this;
        _objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
        _objCashoutController = new CashoutController(_context);
        
        // The layout must hold a NoDefaultSpinner under this ID, or the cast fails.
        _CashoutTypesSpinner = (NoDefaultSpinner) findViewById(R.id.CashoutTypesSpinner);
        _CashoutButton = (Button) findViewById(R.id.CashoutButton);
        
        _CashoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				// Zero means no type: it stays 0 when the spinner reports position -1, and any ID
				// that is not positive takes the same branch. For example, position 2 reads the
				// third loaded type; if its ID is 7, the request is sent with 7.
				int iCashoutTypeID = 0;
				if(_CashoutTypesSpinner.getSelectedItemPosition() > -1){
					iCashoutTypeID = _objAllCashoutTypes.get(_CashoutTypesSpinner.getSelectedItemPosition()).getID();
				}				
				if(iCashoutTypeID > 0)
				{
					// Progress is shown before the handlers are attached and the request is
					// issued; whichever handler runs later hides it.
					ShowProgressBar();
					
					String sProfileGUID = _objLegerWebSharedPreferences.getCurrentProfileGUID();
					String sEmail = _objLegerWebSharedPreferences.getCurrentEmail();
					String sPassword = _objLegerWebSharedPreferences.getCurrentPassword();
					String sLanguage = LocalisationHelper.GetCurrentLanguageCode();
					_objCashoutController.setSendCashoutRequestSuccessHandler(getSendCashoutRequestSuccessHandler());
					_objCashoutController.setSendCashoutRequestErrorHandler(getGenericErrorHandler());
					_objCashoutController.SendCashoutRequest(iCashoutTypeID,sProfileGUID, sEmail, sPassword, sLanguage);
				}
				else {					
					// Passing false keeps the activity open, so the user can pick a type and tap
					// again.
					ShowDialogBoxMessage(null,_context.getString(R.string.profile_Cashout_ErrorMessage_SelectCashoutType), false);
				}					
			}
		});
        
        //Désactive tous les supports
        _CashoutTypesSpinner.setEnabled(false);
        // Both controls stay disabled until the types load, which also keeps the click listener
        // from reading _objAllCashoutTypes while it is still null.
        _CashoutButton.setEnabled(false);
        
        BindData();
	}
	
	/**
	 * Called once from onCreate; the Handlers are created here on the UI thread, so their
	 * handleMessage runs there and may update widgets.
	 */
	private void BindData(){		
		ShowProgressBar();
		_objCashoutController.setGetCashoutTypesSuccessHandler(getGetCashoutTypesSuccessHandler());
		// The shared error handler serves this request too; it removes all four handlers because
		// it cannot tell which request failed.
		_objCashoutController.setGetCashoutTypesErrorHandler(getGenericErrorHandler());
		_objCashoutController.GetCashoutTypes(LocalisationHelper.GetCurrentLanguageCode());
	}
	
	/********************************************************************************
	****         <summary>                                                       ****
	****             Programmer une barre de progression...                      ****
	****         </summary>                                                      ****
	********************************************************************************/
	private void ShowProgressBar(){
		// A held dialog is reused and show() is called on it whether or not it is already showing;
		// HideProgressBar clears the field, so the next show after a hide builds a new dialog.
		if(_objProgressDialog == null){
			_objProgressDialog = new ProgressDialog(_context);
			_objProgressDialog.setMessage(_context.getString(R.string.ProgressDialogMessage));
		} 
		_objProgressDialog.show();
	}
	
	/********************************************************************************
	****         <summary>                                                       ****
	****             Arreter la en cour barre de progression...                  ****
	****         </summary>                                                      ****
	********************************************************************************/
	private void HideProgressBar(){
		if(_objProgressDialog != null && _objProgressDialog.isShowing()){
			_objProgressDialog.dismiss();
			_objProgressDialog = null;
		}
	}	
	
	/****************************************************************
	****           <summary>                                     ****
	****                Show DialogBox Message ...               ****
	****           </summary>                                    ****
	****************************************************************/
	private void ShowDialogBoxMessage(String sTitle, String sErrorMessage, final boolean bCloseViewWhenConfirm){
		/* Show message */
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			if (sTitle != null && sTitle.length() > 0){
				builder.setTitle(sTitle);
			}
			if (sErrorMessage != null && sErrorMessage.length() > 0){
				builder.setMessage(sErrorMessage);
			}			
			builder.setCancelable(true).setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel(); 
						// Every OK tap sets RESULT_OK with an empty Intent, on the error path as
						// well, whether or not the activity then closes.
						Intent returnIntent = new Intent();
						setResult(RESULT_OK,returnIntent);
						// Only the request-sent and error paths pass true; the no-type-selected
						// prompt passes false.
						if(bCloseViewWhenConfirm){
							finish();
						}
					}  					
			  });
			  AlertDialog alert = builder.create();
			  alert.show();
		 }
		 catch(Exception exc) { }
		}
	
	private Handler getGetCashoutTypesSuccessHandler(){		
		Handler GetCashoutTypesSuccessHandler = new Handler() { 
	      @Override 
	      public  void handleMessage(Message message) {
	    	  //Récupération du résultat.
	    	  _objAllCashoutTypes = (List<CashoutTypeData>)message.obj;
	    	  // A null or empty list leaves both controls disabled, so nothing can be sent; the
	    	  // handlers are still removed and progress hidden below.
	    	  if(_objAllCashoutTypes != null && _objAllCashoutTypes.size() > 0)
	    	  {	    		    		
	    		  // The adapter overrides both the closed view and the drop-down rows to apply the
	    		  // Verdana asset font; the typeface is loaded from assets on every call.
	    		  ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(_context, android.R.layout.simple_spinner_item){
	    			  public View getView(int position, View convertView, ViewGroup parent) {	            
	    				  View v = super.getView(position, convertView, parent);
	    	              
	    				  Typeface externalFont = Typeface.createFromAsset(getAssets(),_sDefaultFonts);
	    				  ((TextView) v).setTypeface(externalFont );

	    				  return v;
	    			  }

	    			  public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    				  View v = super.getDropDownView(position, convertView, parent);
	                  
	    				  Typeface externalFont = Typeface.createFromAsset(getAssets(),_sDefaultFonts);
	    				  ((TextView) v).setTypeface(externalFont);
	                  
	    				  return v;	            	
	    			  }
	    		  };
	    		 
	    		  
	    		  // Names are added in list order, keeping spinner position i aligned with
	    		  // _objAllCashoutTypes.get(i); with types A, B and C, choosing B gives position 1
	    		  // and so B's ID.
	    		  for(int iCompteur = 0; iCompteur < _objAllCashoutTypes.size(); iCompteur++)
			      {
			    	  adapter.add(_objAllCashoutTypes.get(iCompteur).getName());
			      }
	    		  adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		  _CashoutTypesSpinner.setAdapter(adapter);
	    		  //Support Enabled.
	    		  _CashoutTypesSpinner.setEnabled(true);
	    		  _CashoutButton.setEnabled(true);
	    	  }
	    	  else
	    	  {
	    		  _CashoutTypesSpinner.setEnabled(false);
	    		  _CashoutButton.setEnabled(false);
	    	  }
	    	  // The error handler for this request is removed as well, since a result has already
	    	  // arrived.
	    	  _objCashoutController.removeGetCashoutTypesSuccessHandler();
	    	  _objCashoutController.removeGetCashoutTypesErrorHandler();
	    	  HideProgressBar();
	      } 
	    }; 
	    return GetCashoutTypesSuccessHandler;
	}
	
	private Handler getSendCashoutRequestSuccessHandler(){		
		Handler SendCashoutRequestSuccessHandler = new Handler() { 
	      @Override 
	      public  void handleMessage(Message message) {
	    	  // message.obj must be a ResultGenericObject; its message is shown, and confirming it
	    	  // finishes the activity.
	    	  ResultGenericObject objResultGenericObject = (ResultGenericObject)message.obj;
	    	  _objCashoutController.removeSendCashoutRequestSuccessHandler();
	    	  _objCashoutController.removeSendCashoutRequestErrorHandler();
	    	  HideProgressBar();
	    	  ShowDialogBoxMessage(null,objResultGenericObject.getMessage(),true);
	      } 
	    }; 
	    return SendCashoutRequestSuccessHandler;
	}
	
	private Handler getGenericErrorHandler(){		
		Handler GenericErrorHandler = new Handler() { 
	      @Override 
	      public  void handleMessage(Message message) {
	    	  ResultGenericObject objResultGenericObject = (ResultGenericObject)message.obj;
	    	  // All four are removed because this error handler is attached to both the type load
	    	  // and the cashout request.
	    	  _objCashoutController.removeGetCashoutTypesSuccessHandler();
	    	  _objCashoutController.removeGetCashoutTypesErrorHandler();
	    	  _objCashoutController.removeSendCashoutRequestSuccessHandler();
	    	  _objCashoutController.removeSendCashoutRequestErrorHandler();
	    	  HideProgressBar();
	    	  // True here means a failed type load also ends the screen once the message is
	    	  // confirmed.
	    	  ShowDialogBoxMessage(null,objResultGenericObject.getMessage(),true);
	      } 
	    }; 
	    return GenericErrorHandler;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back calls finish() and then still passes the key on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) 
	        { 
	          finish(); 
	        } 
	        
	        return super.onKeyDown(keyCode, event); 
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
