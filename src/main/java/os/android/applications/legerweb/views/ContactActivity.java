/*
 * Contact screen where the user picks a contact type and types a message, which is then sent
 * through ContactController. onCreate wires the views and the send button's click listener,
 * disables the spinner and the button, then calls BindData to load the contact types. The types
 * success handler fills the spinner and re-enables both controls. A send reads the stored profile
 * GUID, email, password and language, registers success and error handlers on the controller, then
 * starts the request. Every handler unregisters itself from the controller and hides the single
 * shared progress dialog. Send success and any error show a dialog whose OK closes the activity.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.controller.ContactController;
import os.android.applications.legerweb.controller.ResultGenericObject;
import os.android.applications.legerweb.model.ContactTypeData;
import os.android.applications.legerweb.widgets.NoDefaultSpinner;

public class ContactActivity extends Activity
{
	/**
	 * The activity itself, used as the context for dialogs, string lookups and the controller.
	 */
	private Context _context = null;
	
	private NoDefaultSpinner _ContactTypesSpinner = null;
	private Button _SendContactButton = null;
	private EditText _CommentEditText = null;
	private LegerWebSharedPreferences _objLegerWebSharedPreferences = null;
	private ContactController _objContactController	= null;
	/**
	 * Contact types from the last successful load, null until it arrives. Spinner position i maps
	 * to element i because the adapter is filled in list order.
	 */
	private List<ContactTypeData>	_objAllContactTypes	= null;
	private boolean	_ContactTypeIsSelected = false;
	/**
	 * One progress dialog shared by the types load and the send. ShowProgressBar creates it lazily
	 * and HideProgressBar dismisses it and clears the field.
	 */
	private ProgressDialog _objProgressDialog = null;
	/**
	 * Asset path of the typeface applied to every spinner row, closed and dropped down.
	 */
	private static final String _sDefaultFonts="fonts/Verdana.ttf";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		_context = this;
		
		_objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
        _objContactController = new ContactController(_context);
        _ContactTypesSpinner = (NoDefaultSpinner) findViewById(R.id.ContactTypesSpinner);
        _CommentEditText = (EditText) findViewById(R.id.CommentEditText);
        _SendContactButton = (Button) findViewById(R.id.SendContactButton);
        
        _SendContactButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	// Zero stands for no type chosen. The check below uses <= 0, so a loaded type
            	// whose ID is 0 or negative also counts as unchosen.
            	int iContactTypeID = 0;
            	
            	//On valide que l'utilisateur a bien selectionné un type de [contact]
            	if(_ContactTypesSpinner.getSelectedItemPosition() > -1)
            	{
            		// The selected position indexes _objAllContactTypes directly. For example,
            		// position 2 gives the ID of the third loaded type.
            		iContactTypeID = _objAllContactTypes.get(_ContactTypesSpinner.getSelectedItemPosition()).getID();
            	}
            	
            	String sComments = _CommentEditText.getText().toString();
            	
            	// The type is validated before the message, so at most one error dialog shows per
            	// click. Passing false keeps the screen open so the user can correct the input.
            	if(iContactTypeID <= 0)
            	{
            		//Message error, you must select a contacttype
            		ShowDialogBoxMessage(null, _context.getString(R.string.contact_ErrorMessage_SelectContactType), false);
            	}
            	else
            	{
            		// A comment made only of spaces, such as "   ", trims to length 0 and is
            		// rejected.
            		if(sComments == null || sComments.trim().length() <= 0)
            		{
            			//Message error, please supply a message
                		ShowDialogBoxMessage(null, _context.getString(R.string.contact_ErrorMessage_ProvideMessage), false);
            		}
            		else
            		{
            			// The dialog shown here is hidden by whichever handler receives the reply.
            			ShowProgressBar();

            			//Envoi la demande de contact
            			String sProfileGUID = _objLegerWebSharedPreferences.getCurrentProfileGUID();
            			String sEmailFrom = _objLegerWebSharedPreferences.getCurrentEmail();
            			String sEmailFromPassword = _objLegerWebSharedPreferences.getCurrentPassword();
            			String sLanguage = LocalisationHelper.GetCurrentLanguageCode();
            			// The survey GUID, recipient and subject are sent empty. Only the type,
            			// profile, sender credentials, language and typed comment carry values.
            			String sSurveyGUID = "";
            			String sEmailTo = "";
            			String sMessageSubject = "";
            			String sMessageContent = sComments;
            			
            			// The handlers are registered before the request so the reply can reach
            			// them. A failure goes to the generic error handler, which closes the
            			// screen.
            			_objContactController.setSendContactRequestSuccessHandler(getSendContactRequestSuccessHandler());
            			_objContactController.setSendContactRequestErrorHandler(getGenericErrorHandler());
            			_objContactController.SendContactRequest(iContactTypeID, sProfileGUID, sSurveyGUID, sEmailFrom, sEmailTo, sMessageSubject, sMessageContent, sLanguage);
            		}
            	}
            }
         });
        
        //Disable contacttypes option until the contact types call is complete
        _ContactTypesSpinner.setEnabled(false);
        // Both controls stay disabled until the types load returns at least one entry, so no send
        // can start before _objAllContactTypes is filled.
        _SendContactButton.setEnabled(false);
        
        BindData();
	}

	/**
	 * Shows the progress dialog, registers the types handlers and requests the types in the
	 * current language. The reply arrives in getGetContactTypesSuccessHandler or
	 * getGenericErrorHandler.
	 */
	private void BindData()
	{
		ShowProgressBar();
		
		_objContactController.setGetContactTypesSuccessHandler(getGetContactTypesSuccessHandler());
		_objContactController.setGetContactTypesErrorHandler(getGenericErrorHandler());
		_objContactController.GetContactTypes(LocalisationHelper.GetCurrentLanguageCode());
	}

	private void ShowProgressBar()
	{
		// An existing dialog is reused. A new one is built only after HideProgressBar has cleared
		// the field.
		if(_objProgressDialog == null)
		{
			_objProgressDialog = new ProgressDialog(_context);
			_objProgressDialog.setMessage(_context.getString(R.string.ProgressDialogMessage));
		}
		_objProgressDialog.show();
	}
	
	private void HideProgressBar()
	{
		// The dialog is dismissed and dropped only while it is showing. Otherwise the field keeps
		// it, and the next show reuses it.
		if(_objProgressDialog != null &&_objProgressDialog.isShowing())
		{
			_objProgressDialog.dismiss();
			_objProgressDialog = null;
		}
	}
	
	/**
	 * Builds a dialog with a single OK button and sets the title and message only when they are
	 * non-empty. When bCloseViewWhenConfirm is true, pressing OK also finishes the activity. Any
	 * exception while building or showing the dialog is caught, and no dialog appears.
	 */
	private void ShowDialogBoxMessage(String sTitle, String sErrorMessage, final boolean bCloseViewWhenConfirm)
	{
		//bCloseViewWhenConfirm = also close the activity when the dialog is confirmed.
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);

			if(sTitle != null && sTitle.length() > 0)
				builder.setTitle(sTitle);
			
			if(sErrorMessage != null && sErrorMessage.length() > 0)
				builder.setMessage(sErrorMessage);
			
	        builder.setCancelable(true);
	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int id)
	            {
	            	// The dialog is cancelled before finish so it does not outlive the closing
	            	// activity.
	            	dialog.cancel();
	            	
	            	if(bCloseViewWhenConfirm)
	            	{
	            		finish();
	            	}
	            }
	        });
	        AlertDialog alert = builder.create();

	        alert.show();
		}
		catch(Exception ex)
		{
			
		}
	}
	
	
	
	/********************************************************************************/
	// SUCCESS AND ERROR HANDLERS
	/********************************************************************************/
    private Handler getGetContactTypesSuccessHandler() {
    	Handler GetContactTypesSuccessHandler = new Handler() {
            @Override
            public void handleMessage(Message message)
            {
        		// message.obj is cast unchecked and must be a List<ContactTypeData>.
        		_objAllContactTypes	= (List<ContactTypeData>)message.obj;
        		
        		// A null or empty list leaves both controls disabled, so nothing can be sent.
        		if(_objAllContactTypes != null && _objAllContactTypes.size() > 0)
        		{
        			// getView and getDropDownView are overridden so the asset font applies to the
        			// closed spinner and to the dropdown rows. The cast to TextView relies on the
        			// Android simple spinner layouts being single TextViews.
        			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(_context, android.R.layout.simple_spinner_item)
        			{
        				@Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                
                                Typeface externalFont=Typeface.createFromAsset(getAssets(), _sDefaultFonts);
                                ((TextView) v).setTypeface(externalFont);

                                return v;
                        }

        				@Override
                        public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                                View v = super.getDropDownView(position, convertView,parent);
                                
                                Typeface externalFont=Typeface.createFromAsset(getAssets(), _sDefaultFonts);
                                ((TextView) v).setTypeface(externalFont);

                                return v;
                        }
        			};
        				
        			int iCompteur = 0;
        			List<String> list = new ArrayList<String>();
        			
        			// Names are added in list order, which keeps spinner positions equal to list
        			// indexes for the click listener.
        			for(iCompteur = 0; iCompteur < _objAllContactTypes.size(); iCompteur++)
        			{
        				adapter.add(_objAllContactTypes.get(iCompteur).getName());
        			}
        			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        			_ContactTypesSpinner.setAdapter(adapter);
        			_ContactTypesSpinner.setEnabled(true);
        			_SendContactButton.setEnabled(true);
        		}
        		else
        		{
        			_ContactTypesSpinner.setEnabled(false);
        			_SendContactButton.setEnabled(false);
        		}
        		
        		// The types handlers are removed once the load is handled, whether it returned
        		// types or not.
        		_objContactController.removeGetContactTypesSuccessHandler();
        		_objContactController.removeGetContactTypesErrorHandler();
   
        		HideProgressBar();
            }
        };
        return GetContactTypesSuccessHandler;
    }
    
    private Handler getSendContactRequestSuccessHandler() {
    	Handler SendContactRequestSuccessHandler = new Handler() {
            @Override
            public void handleMessage(Message message)
            {
            	ResultGenericObject obj = (ResultGenericObject)message.obj;
        		
        		// Both send handlers are cleared, so each later send registers fresh ones.
        		_objContactController.removeSendContactRequestSuccessHandler();
        		_objContactController.removeSendContactRequestErrorHandler();
   
        		HideProgressBar();
        		
        		// Passing true makes OK close the contact screen after a successful send.
        		ShowDialogBoxMessage(null, _context.getString(R.string.contact_SuccessMessage_ProvideMessage), true);
            }
        };
        return SendContactRequestSuccessHandler;
    }
    
    private Handler getGenericErrorHandler() {
        Handler GenericErrorHandler = new Handler() {
            @Override
            public void handleMessage(Message message)
            {
        		// message.obj must be a ResultGenericObject. Its message text is what the user
        		// sees.
        		ResultGenericObject objResultGenericObject = (ResultGenericObject) message.obj;
        		
        		// This handler serves both the types load and the send, so it clears all four
        		// registrations whichever request failed.
        		_objContactController.removeGetContactTypesSuccessHandler();
        		_objContactController.removeGetContactTypesErrorHandler();
        		_objContactController.removeSendContactRequestErrorHandler();
        		_objContactController.removeSendContactRequestSuccessHandler();

        		HideProgressBar();
        		
        		// Passing true closes the screen on OK after any error, including a failed types
        		// load.
        		ShowDialogBoxMessage(null,objResultGenericObject.getMessage(), true);
            }
        };
        return GenericErrorHandler;
    }
    /********************************************************************************/
    
    
	@Override
	public void onStart()
	{
		super.onStart();
		// Starts an analytics session with the key from ConfigFile. onStop ends it, so each start
		// pairs with a stop.
		FlurryAgent.onStartSession(this, ConfigFile.FlurryStatsKey);
	}
 
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
