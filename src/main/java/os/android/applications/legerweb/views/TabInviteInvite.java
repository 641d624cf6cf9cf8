/*
 * Builds an invite tab from an inflated layout with four tappable rows: invite by email, pick from
 * the address book, social networks, and an affiliate screen. The email and address-book rows
 * start activities for result with the two request codes. No code here calls
 * SendInvitationToAddressBookContact, so the hosting Activity has to pass the picked contact's Uri
 * to it for an invite to be sent. That method reads the contact's name and first email, splits the
 * name, and sends the invite through the invite controller. The controller's success or error
 * handler closes the progress dialog and shows the server message; on success it also notifies any
 * handler set by the host.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.controller.InviteController;
import os.android.applications.legerweb.controller.ResultGenericObject;

public class TabInviteInvite extends LinearLayout {
	/**
	 * Request codes passed to startActivityForResult; the hosting Activity gets them back in its
	 * result callback and can tell the email screen's result from a contact pick.
	 */
	public final static int INVITE_BY_EMAIL_REQUEST_CODE = 106;
	public final static int INVITE_FROM_ADDRESS_BOOK_REQUEST_CODE = 107;
	
	/**
	 * Set by the host through the setter below; when non-null, a successful invite posts what=1
	 * with obj "true" to it.
	 */
	private Handler _SendInvitationToAddressBookContactSuccessHandler;
	/**
	 * Built once in onFinishInflate and reused each time the social network row is tapped.
	 */
	private Dialog _SocialNetworkDialog;
	/**
	 * Null when no dialog is up; HideProgressDialog resets it so ShowProgressDialog creates a
	 * fresh one.
	 */
	private ProgressDialog _objProgressDialog;
	private Context _context = null;
	private RelativeLayout _InviteByEmailButtonRelativeLayout = null;
	private RelativeLayout _InviteFromAddressBookButtonRelativeLayout = null;
	private RelativeLayout _InviteFromSocialNetworkButtonRelativeLayout = null;
	private RelativeLayout _InviteBecomeLegerwebAffiliateButtonRelativeLayout = null;
	private ImageView _InviteBecomeAffiliateButtonImageView = null;
	private ImageView _InviteFromSocialNetworkButtonImageView = null;
	private ImageView _InviteFromAddressBookButtonImageView = null;
	private ImageView _InviteByEmailButtonImageView = null;
	/**
	 * Reused for every invite; its handlers are installed before each send and removed when either
	 * handler fires.
	 */
	private InviteController _objInviteController = null;
	private LegerWebSharedPreferences _objLegerWebSharedPreferences = null;
	
	public TabInviteInvite(Context context, AttributeSet attrs) {
	super(context, attrs);
	
	// Kept for building intents and dialogs; it is cast to Activity to start screens, so this view
	// must be inflated inside an Activity.
	_context = context;		
	}
	
	@Override
	protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.tab_invite_invite, this);
        setupViewItems();
        // Both the preferences and the controller are created only here, after inflation, and
        // SendInvitationToAddressBookContact relies on them.
        _objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
        _objInviteController = new InviteController(_context);
        // The social network dialog is created once here and only shown later by the click
        // listener.
        SocialNetworkDialog.Builder builder = new SocialNetworkDialog.Builder(this._context);
		_SocialNetworkDialog = builder.create();
    }

	/**
	 * Looks up the four row layouts and attaches a listener to each, then fetches the icons the
	 * listeners mark as selected; a missing id would make findViewById return null and the
	 * setOnClickListener call throw.
	 */
	private void setupViewItems()
	{
		this._InviteByEmailButtonRelativeLayout = (RelativeLayout)this.findViewById(R.id.InviteByEmailButtonRelativeLayout);
		this._InviteFromAddressBookButtonRelativeLayout = (RelativeLayout)this.findViewById(R.id.InviteFromAddressBookButtonRelativeLayout);
		this._InviteFromSocialNetworkButtonRelativeLayout = (RelativeLayout)this.findViewById(R.id.InviteFromSocialNetworkButtonRelativeLayout);
		this._InviteBecomeLegerwebAffiliateButtonRelativeLayout = (RelativeLayout)this.findViewById(R.id.InviteBecomeLegerwebAffiliateButtonRelativeLayout);
		
		this._InviteByEmailButtonRelativeLayout.setOnClickListener(new InviteByEmailButtonOnClickListener());
		this._InviteFromAddressBookButtonRelativeLayout.setOnClickListener(new InviteFromAddressBookButtonOnClickListener());
		this._InviteFromSocialNetworkButtonRelativeLayout.setOnClickListener(new InviteFromSocialNetworkButtonOnClickListener());
		this._InviteBecomeLegerwebAffiliateButtonRelativeLayout.setOnClickListener(new InviteBecomeLegerwebAffiliateButtonOnClickListener());
		
		this._InviteByEmailButtonImageView = (ImageView)this.findViewById(R.id.InviteByEmailButtonImageView);
		this._InviteFromAddressBookButtonImageView = (ImageView)this.findViewById(R.id.InviteFromAddressBookButtonImageView);
		this._InviteFromSocialNetworkButtonImageView = (ImageView)this.findViewById(R.id.InviteFromSocialNetworkButtonImageView);
		this._InviteBecomeAffiliateButtonImageView = (ImageView)this.findViewById(R.id.InviteBecomeAffiliateButtonImageView);
	}
	
	public void setSendInvitationToAddressBookContactSuccessHandler(Handler SendInvitationToAddressBookContactSuccessHandler)
	{
		this._SendInvitationToAddressBookContactSuccessHandler = SendInvitationToAddressBookContactSuccessHandler;
	}
	
	/**
	 * Called by the host when it stops listening, so later successes post nothing.
	 */
	public void removeSendInvitationToAddressBookContactSuccessHandler()
	{
		this._SendInvitationToAddressBookContactSuccessHandler = null;
	}
	
	/**
	 * Walks the rows of the picked contact Uri, reading each row's id and display name, then
	 * queries that contact's email rows for the first non-empty address. The outer loop stops once
	 * both a name and an email are known; if no email is found at all, an error dialog is shown
	 * instead of sending.
	 */
	public void SendInvitationToAddressBookContact(Uri objContactUri)
	{
		String sContactName = "";
		String sContactEmail = "";
		Cursor cursor = null;
		
		try {
			// A failed query is only logged; cursor stays null and the flow falls through to the
			// no-email dialog.
			cursor = getContext().getContentResolver().query(objContactUri, null, null, null, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if (cursor != null)
		{
			while (cursor.moveToNext()) 
			{
			   String contactId=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			   sContactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
				
				Cursor emails = null;
				try {
					// Filters Email rows by the contact's _ID, concatenated into the selection
					// string.
					emails = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				if (emails != null)
				{
				while (emails.moveToNext()) 
				{
				    String sEmail=emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				    if ((sEmail != null) && (sEmail.length() > 0))
				    {
				    	// An address already taken from an earlier row is kept, and the inner loop
				    	// stops at the first non-empty value.
				    	if ((sContactEmail == null) || (sContactEmail.length() <= 0))
				    		sContactEmail = sEmail;
				    	break;
				    }
				}
				
				emails.close();
				}
				
				// Only a non-empty name together with a non-empty email ends the scan; otherwise
				// the next contact row is read.
				if ((sContactName != null) && (sContactName.length() > 0))
				{
					if ((sContactEmail != null) && (sContactEmail.length() > 0))
						break;
				}
			}
		
			cursor.close();
		}
		
		if ((sContactEmail != null) && (sContactEmail.length() > 0))
		{
			String sContactFirstName = GetContactFirstName(sContactName);
			String sContactLastName = GetContactLastName(sContactName);
			
			ShowProgressDialog();
			// Handlers are installed before the send so the controller can post its result to
			// them.
			_objInviteController.setSendInviteFriendSuccessHandler(getSendInviteFriendSuccessHandler());
			_objInviteController.setSendInviteFriendErrorHandler(getSendInviteFriendErrorHandler());
			// Sends the current user's profile GUID, email and password from shared preferences,
			// with the contact's names, email and the current language code.
			_objInviteController.SendInviteFriend(_objLegerWebSharedPreferences.getCurrentProfileGUID(), _objLegerWebSharedPreferences.getCurrentEmail(), _objLegerWebSharedPreferences.getCurrentPassword(), sContactFirstName, sContactLastName, sContactEmail, LocalisationHelper.GetCurrentLanguageCode());
		}
		else
		{
			ShowDialogBoxMessage(null, _context.getString(R.string.invite_from_address_book_no_email_error_message));
		}
	}
	
	/**
	 * Returns the text before the first space, or the whole name when it has no space.
	 */
	private String GetContactFirstName(String sContactFullName)
	{
		if (sContactFullName.indexOf(" ") > -1)
		{
			return sContactFullName.split(" ")[0];
		}
		else
		{
			return sContactFullName;
		}
	}
	
	/**
	 * Joins every word after the first with single spaces. For "Ann Lee Ray", split gives three
	 * parts: index 1 starts the result as "Lee" and index 2 appends " Ray", giving "Lee Ray". With
	 * no space the result is empty.
	 */
	private String GetContactLastName(String sContactFullName)
	{
		if (sContactFullName.indexOf(" ") > -1)
		{
			String sContactLastName = "";
			String[] asContactFullName = sContactFullName.split(" ");
			for (int iCompteur = 0; iCompteur < asContactFullName.length; iCompteur++)
			{
				if (iCompteur == 1)
					sContactLastName = sContactLastName + asContactFullName[iCompteur];
				else
				{
					if (iCompteur >= 1)
						sContactLastName = sContactLastName + " " + asContactFullName[iCompteur];
				}
			}
			return sContactLastName;
		}
		else
		{
			return "";
		}
	}

	private void ShowProgressDialog()
	{
		// The check keeps a second dialog from stacking on one already open; one cancelled with
		// Back is replaced.
		if (_objProgressDialog == null || !_objProgressDialog.isShowing())
		{
			_objProgressDialog = new ProgressDialog(_context);
			_objProgressDialog.setMessage(_context.getString(R.string.ProgressDialogMessage)); 
			_objProgressDialog.show();
		}
	}
	
	/**
	 * Clears the field after dismissing so the next ShowProgressDialog builds a new dialog.
	 */
	private void HideProgressDialog()
	{
		if ((_objProgressDialog != null) && (_objProgressDialog.isShowing()))
		{
			_objProgressDialog.dismiss();
			_objProgressDialog = null;
		}
	}
	
	/**
	 * Title and message are set only when non-empty, so null or "" leaves them out; any exception
	 * while building or showing the dialog is swallowed and nothing appears.
	 */
	private void ShowDialogBoxMessage(String sTitle, String sErrorMessage)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);

			if ((sTitle != null) && (sTitle.length() > 0))
				builder.setTitle(sTitle);

			if ((sErrorMessage != null) && (sErrorMessage.length() > 0))
				builder.setMessage(sErrorMessage);

			builder.setCancelable(true);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{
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
	 * Returns a new Handler for each send; the no-argument Handler binds to the Looper of the
	 * thread that creates it.
	 */
	private Handler getSendInviteFriendSuccessHandler()
	{
		Handler SendInviteFriendSuccessHandler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				// Expects message.obj to be a ResultGenericObject; its message text is what the
				// user sees.
				ResultGenericObject objResultGenericObject = (ResultGenericObject) message.obj;
				// Both controller handlers are unregistered so the controller holds nothing from
				// this send.
				_objInviteController.removeSendInviteFriendSuccessHandler();
				_objInviteController.removeSendInviteFriendErrorHandler();
				HideProgressDialog();
				ShowDialogBoxMessage("", objResultGenericObject.getMessage());
				if (_SendInvitationToAddressBookContactSuccessHandler != null)
				{
					// Notifies the host with what=1 and the string "true" as obj.
					Message ResponseMessageSucceed = Message.obtain(_SendInvitationToAddressBookContactSuccessHandler, 1, "true");
		    		_SendInvitationToAddressBookContactSuccessHandler.sendMessage(ResponseMessageSucceed);
				}
			}
		};
		return SendInviteFriendSuccessHandler;
	}
	
	private Handler getSendInviteFriendErrorHandler()
    {
        Handler GenericErrorHandler = new Handler() 
        {
        	@Override
        	public void handleMessage(Message message)
        	{
        		// Same cleanup as the success handler, but the host handler is not notified.
        		ResultGenericObject objResultGenericObject = (ResultGenericObject)message.obj;
        		_objInviteController.removeSendInviteFriendSuccessHandler();
        		_objInviteController.removeSendInviteFriendErrorHandler();
        		HideProgressDialog();
        		ShowDialogBoxMessage(null, objResultGenericObject.getMessage());
        	}      		      	
        };
        return GenericErrorHandler;
    }
	
	private class InviteByEmailButtonOnClickListener implements OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			_InviteByEmailButtonImageView.setSelected(true);
			LegerWebSharedPreferences objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
			
			// The explanatory popup appears only the first time; the flag is saved before showing
			// it, so closing the cancelable popup with Back marks it viewed without opening the
			// email screen.
			if (objLegerWebSharedPreferences.getIsPopupViewedInviteEmail() == false)
			{
				objLegerWebSharedPreferences.setIsPopupViewedInviteEmail(true);
				AlertDialog.Builder InviteEmailBuilder = new AlertDialog.Builder(_context);
				InviteEmailBuilder.setMessage(_context.getString(R.string.popup_invite_email));
				InviteEmailBuilder.setCancelable(true);
				InviteEmailBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// From the popup, the email screen opens only through the OK button.
						Intent myIntent = new Intent(_context, InviteByEmail.class);
						((Activity) _context).startActivityForResult(myIntent, INVITE_BY_EMAIL_REQUEST_CODE);
					}
				});
				AlertDialog InviteEmailAlert = InviteEmailBuilder.create();
				InviteEmailAlert.show();
			}
			else
			{
				Intent myIntent = new Intent(_context, InviteByEmail.class);
				((Activity) _context).startActivityForResult(myIntent, INVITE_BY_EMAIL_REQUEST_CODE);
			}
		}
	}
	
	private class InviteFromAddressBookButtonOnClickListener implements OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			// Any exception, such as no app handling the pick intent, is swallowed.
			try 
			{
				_InviteFromAddressBookButtonImageView.setSelected(true);
				if (getContext() != null)
				{
					// Opens the system contact picker; the chosen contact's Uri comes back in the
					// Activity's result for INVITE_FROM_ADDRESS_BOOK_REQUEST_CODE.
					Intent intent = new Intent(Intent.ACTION_PICK,
				    ContactsContract.Contacts.CONTENT_URI);
					((Activity) getContext()).startActivityForResult(intent, INVITE_FROM_ADDRESS_BOOK_REQUEST_CODE);
				}
			} 
			catch (Exception ex) {}
		}
	}
	
	private class InviteFromSocialNetworkButtonOnClickListener implements OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			LegerWebSharedPreferences objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
			// Same first-time popup pattern as the email row; here OK selects the icon and shows
			// the prebuilt social network dialog.
			if (objLegerWebSharedPreferences.getIsPopupViewedInviteSocialNetwork() == false)
			{
				objLegerWebSharedPreferences.setIsPopupViewedInviteSocialNetwork(true);
				AlertDialog.Builder InviteSocialNetworkBuilder = new AlertDialog.Builder(_context);
				InviteSocialNetworkBuilder.setMessage(_context.getString(R.string.popup_invite_social_network));
				InviteSocialNetworkBuilder.setCancelable(true);
				InviteSocialNetworkBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
				        _InviteFromSocialNetworkButtonImageView.setSelected(true);
				        if (_SocialNetworkDialog != null)
							_SocialNetworkDialog.show();
					}
				});
				AlertDialog InviteSocialNetworkAlert = InviteSocialNetworkBuilder.create();
				InviteSocialNetworkAlert.show();
			}
			else
			{
				_InviteFromSocialNetworkButtonImageView.setSelected(true);
		        if (_SocialNetworkDialog != null)
					_SocialNetworkDialog.show();
			}
		}
	}
	
	private class InviteBecomeLegerwebAffiliateButtonOnClickListener implements OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			_InviteBecomeAffiliateButtonImageView.setSelected(true);
			Intent myIntent = new Intent(_context, BecomeAffiliate.class);
			// Started with startActivity, so no result comes back to this tab.
			_context.startActivity(myIntent);
		}
	}
}
