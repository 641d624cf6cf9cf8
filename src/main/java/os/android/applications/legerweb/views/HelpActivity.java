/*
 * Help screen whose header, title and body come from string resource IDs passed as int extras
 * "HelpHeaderResId", "HelpTitleResId" and "HelpContentResId". An empty title hides its view. When
 * no extras are present, fixed fallback text is shown instead.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.R;

public class HelpActivity extends Activity
{
	private Context _context = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		_context = this;

		TextView HeaderTitleTextView = (TextView) findViewById(R.id.HeaderTitleTextView);
		TextView ContentTextView = (TextView) findViewById(R.id.HelpContentTextView);
		TextView TitleTextView = (TextView) findViewById(R.id.HelpTitleTextView);
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
        	// When extras exist, all three keys are read. Each value is resolved as a string
        	// resource ID.
        	String	sHeader = getString(extras.getInt("HelpHeaderResId"));
        	String	sTitle = getString(extras.getInt("HelpTitleResId"));
        	String	sContent = getString(extras.getInt("HelpContentResId"));
        	
        	if(sHeader != null && sHeader.length() > 0)
        		HeaderTitleTextView.setText(sHeader);
        	else
        		HeaderTitleTextView.setText("");
        
        	if(sTitle != null && sTitle.length() > 0)
        	{
	        	TitleTextView.setText(sTitle);
	        	TitleTextView.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		TitleTextView.setText("");
        		// GONE removes the empty title row from the layout, so it takes no space.
        		TitleTextView.setVisibility(View.GONE);
        	}
        		
        	if(sContent !=null && sContent.length() > 0)
	        	ContentTextView.setText(sContent);        		
        	else
        		ContentTextView.setText("");
        }
        else
        {
        	// Fallback when the activity was launched without any extras.
        	HeaderTitleTextView.setText("HELP");
        	ContentTextView.setText("ERROR, Please provide a HelpResId");
        }
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Starts an analytics session with the key from ConfigFile, ended in onStop.
		FlurryAgent.onStartSession(this, ConfigFile.FlurryStatsKey);
	}
 
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
