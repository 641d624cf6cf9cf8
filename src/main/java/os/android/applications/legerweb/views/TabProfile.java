/*
 * Builds a profile tab in which two sub-tab labels switch between a profile panel and a disconnect
 * panel, swapping the strip background to match. A help button opens a help screen with
 * profile-specific string resource ids. The host calls BindContent to load the profile panel and
 * select its sub-tab. ResetTabState does nothing.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import os.android.applications.legerweb.R;
import os.android.applications.legerweb.interfaces.TabBaseInterface;

public class TabProfile extends LinearLayout implements TabBaseInterface {
	
	private ImageView _HelpButton = null;
	private Context _context = null;
	private TableLayout _ProfileSubTabTableLayout = null;
	private TabProfileMyProfile _TabContentMyProfile = null;
	private TabProfileDisconnect _TabContentDisconnect = null;
	private TextView _MyProfileSubTabTextView = null;
	private TextView _DisconnectSubTabTextView = null;
	
	public TabProfile(Context context, AttributeSet attrs) {
		super(context, attrs);		
		_context = context;
	}

	@Override
	protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.tab_profile, this);
        // The labels, panels and help button exist only after the inflate call above, so the
        // lookups must follow it.
        setupViewItems();
    }

	private void setupViewItems()
	{
		_HelpButton = (ImageView)this.findViewById(R.id.HelpButton);
		_HelpButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent myIntent = new Intent(_context, HelpActivity.class);
				// Passes string resource ids, not the text itself, under these three keys.
				myIntent.putExtra("HelpHeaderResId", R.string.help_header_profile);
				myIntent.putExtra("HelpTitleResId", R.string.help_title_profile);
				myIntent.putExtra("HelpContentResId", R.string.help_content_profile);
				_context.startActivity(myIntent);
			}
		});
		
		_ProfileSubTabTableLayout = (TableLayout)this.findViewById(R.id.ProfileSubTabTableLayout);
		_MyProfileSubTabTextView = (TextView)this.findViewById(R.id.MyProfileSubTabTextView);
		_MyProfileSubTabTextView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				BindSubTab("MyProfile");
			}
		});
		_DisconnectSubTabTextView = (TextView)this.findViewById(R.id.DisconnectSubTabTextView);
		_DisconnectSubTabTextView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				BindSubTab("Disconnect");
			}
		});
		
		// The two panels are custom views from the inflated layout, cast to their types;
		// BindSubTab toggles their visibility.
		_TabContentMyProfile = (TabProfileMyProfile)this.findViewById(R.id.TabContentMyProfile);
		_TabContentDisconnect = (TabProfileDisconnect)this.findViewById(R.id.TabContentDisconnect);
	}
	
	/**
	 * Binds the profile panel's content before showing it, and always returns to the MyProfile
	 * sub-tab.
	 */
	public void BindContent()
	{
		_TabContentMyProfile.BindContent();
		BindSubTab("MyProfile");
	}
	
	/**
	 * Any tag other than "MyProfile" selects the disconnect panel; exactly one panel is visible
	 * afterwards, and the background drawable shows which is active.
	 */
	private void BindSubTab(String sSubTabTag)
	{
		if (sSubTabTag.equals("MyProfile"))
		{
			_ProfileSubTabTableLayout.setBackgroundResource(R.drawable.onglet1);
			_TabContentDisconnect.setVisibility(View.GONE);
			_TabContentMyProfile.setVisibility(View.VISIBLE);
		}
		else
		{
			_ProfileSubTabTableLayout.setBackgroundResource(R.drawable.onglet2);
			_TabContentMyProfile.setVisibility(View.GONE);
			_TabContentDisconnect.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void ResetTabState()	
	{
	}
}
