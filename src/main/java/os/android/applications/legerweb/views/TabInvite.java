/*
 * Hosts an invitation tab with two sub-tabs, invite and history. BindSubTab shows one sub-tab,
 * hides the other and swaps the tab strip background. Picking the invite sub-tab for the first
 * time shows an intro popup once, tracked by a shared-preference flag. A Handler on the invite
 * view rebinds the history after each successful send to an address-book contact. The help button
 * opens HelpActivity, passing three string resource IDs as extras.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.interfaces.TabBaseInterface;

public class TabInvite extends LinearLayout implements TabBaseInterface {

	private ImageView _HelpButton = null;

	private Context _context = null;

	private TableLayout _InviteSubTabTableLayout = null;
	private TabInviteInvite _TabContentInvite = null;
	private TabInviteHistory _TabContentHistory = null;
	private TextView _InviteSubTabTextView = null;
	private TextView _HistorySubTabTextView = null;

	public TabInvite(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.tab_invite, this);
		setupViewItems();
	}

	private void setupViewItems() {
		_HelpButton = (ImageView) findViewById(R.id.HelpButton);
		_HelpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(_context, HelpActivity.class);
				// The extras are resource IDs, not the strings themselves, so the receiving
				// activity resolves the text.
				myIntent.putExtra("HelpHeaderResId", R.string.help_invite_a_friend_header);
				myIntent.putExtra("HelpTitleResId", R.string.help_invite_a_friend_title);
				myIntent.putExtra("HelpContentResId", R.string.about_invite_a_friend_content);
				_context.startActivity(myIntent);
			}
		});

		_InviteSubTabTableLayout = (TableLayout) findViewById(R.id.InviteSubTabTableLayout);

		_InviteSubTabTextView = (TextView) findViewById(R.id.InviteSubTabTextView);
		_InviteSubTabTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BindSubTab("Invite");
			}
		});

		_HistorySubTabTextView = (TextView) findViewById(R.id.HistorySubTabTextView);
		_HistorySubTabTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any tag other than "Invite" selects the history sub-tab, so "Disconnect" shows
				// history.
				BindSubTab("Disconnect");
			}
		});

		_TabContentInvite = (TabInviteInvite) findViewById(R.id.TabContentInvite2);
		_TabContentHistory = (TabInviteHistory) findViewById(R.id.TabContentHistory);
		// Each success message from the invite view reloads the history, so the newly sent
		// invitation appears without a manual refresh.
		_TabContentInvite.setSendInvitationToAddressBookContactSuccessHandler(new Handler() {
			public void handleMessage(Message message) {
				_TabContentHistory.BindContent();
			}
		});
	}

	public void BindInviteHistory() {
		// Valid only after onFinishInflate, which assigns _TabContentHistory.
		_TabContentHistory.BindContent();
	}

	public void BindSubTab(String sSubTabTag) {
		// sSubTabTag must be non-null, or equals throws NullPointerException.
		if (sSubTabTag.equals("Invite")) {
			_InviteSubTabTableLayout.setBackgroundResource(R.drawable.onglet1);
			_TabContentHistory.setVisibility(View.GONE);
			_TabContentInvite.setVisibility(View.VISIBLE);

			LegerWebSharedPreferences objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
			// The flag is stored before the dialog is shown, so the intro appears once even if
			// showing it fails.
			if (!objLegerWebSharedPreferences.getIsPopupViewedInviteIntro()) {
				objLegerWebSharedPreferences.setIsPopupViewedInviteIntro(true);
				ShowDialogBoxMessage(null, _context.getString(R.string.popup_invite_intro));
			}
		} else {
			_InviteSubTabTableLayout.setBackgroundResource(R.drawable.onglet2);
			_TabContentInvite.setVisibility(View.GONE);
			_TabContentHistory.setVisibility(View.VISIBLE);
		}

	}

	public void SendInvitationToAddressBookContact(Uri objContactUri) {
		// Delegates to the invite sub-view; the contact Uri is not checked here.
		_TabContentInvite.SendInvitationToAddressBookContact(objContactUri);
	}

	//
	// Implements TabBaseInterface.
	//

	@Override
	public void ResetTabState() {
		
	}
	
	
	
	//
	// Private methods.
	//

	private void ShowDialogBoxMessage(String sTitle, String sErrorMessage) {
		// Unlike TabAbout, this does not check the activity state. An exception from building or
		// showing the dialog is swallowed, so the popup silently does not appear.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			// A null or empty title or message is skipped; BindSubTab passes a null title, so only
			// the message shows.
			if (sTitle != null && sTitle.length() > 0)
				builder.setTitle(sTitle);
			if (sErrorMessage != null && sErrorMessage.length() > 0)
				builder.setMessage(sErrorMessage);
			builder.setCancelable(true);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception ex) {
		}
	}

}
