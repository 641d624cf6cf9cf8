/*
 * A surveys tab holding two sub-tab views, pending and history, with a header of two text labels
 * that choose which one is shown. Clicking a label calls BindSubTab, which hides one child, shows
 * the other, and changes the header background to mark the selection. BindContent passes loading
 * on to both children, so both lists are filled no matter which sub-tab is visible.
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

public class TabSurveys extends LinearLayout implements TabBaseInterface {
	private ImageView _HelpButton = null;
	private Context _context = null;
	
	private TextView _SurveysPendingSubTabTextView = null;
	private TextView _SurveysHistorySubTabTextView = null;
	private TableLayout _SurveysSubTabTableLayout = null;
	
	private TabSurveysPending _TabContentSurveysPending = null;
	private TabSurveysHistory _TabContentSurveysHistory = null;
	
	public TabSurveys(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.tab_surveys, this);
		
		setupViewItems();
	}
	
	private void setupViewItems()
	{
       // Find the Help button.
        _HelpButton = (ImageView)findViewById(R.id.HelpButton);     
        _HelpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent myIntent = new Intent(_context, HelpActivity.class);
        		
            	// Pass the string resource IDs to the help activity
            	myIntent.putExtra("HelpHeaderResId", R.string.help_header_surveys);
            	myIntent.putExtra("HelpTitleResId", R.string.help_title_surveys);
            	myIntent.putExtra("HelpContentResId", R.string.help_content_surveys);
            	_context.startActivity(myIntent);
            }           
        });
        
        _SurveysSubTabTableLayout = (TableLayout)findViewById(R.id.SurveysSubTabTableLayout);
        _SurveysPendingSubTabTextView = (TextView)findViewById(R.id.SurveysPendingSubTabTextView);
        _SurveysPendingSubTabTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				BindSubTab("Pending");
            }           
        });
        
        _SurveysHistorySubTabTextView = (TextView)findViewById(R.id.SurveysHistorySubTabTextView);
        _SurveysHistorySubTabTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	BindSubTab("History");
            }           
        });
        
        // The two content views are the layout's own TabSurveysPending and TabSurveysHistory
        // children, found by id.
        _TabContentSurveysPending = (TabSurveysPending)findViewById(R.id.TabContentSurveysPending);
        _TabContentSurveysHistory = (TabSurveysHistory)findViewById(R.id.TabContentSurveysHistory);
        
        // The pending sub-tab is shown first whenever the layout is inflated.
        BindSubTab("Pending");
	}

	/**
	 * History is bound before pending; each child starts its own load.
	 */
	public void BindContent()
	{
		_TabContentSurveysHistory.BindContent();
		_TabContentSurveysPending.BindContent();
	}
	
	/**
	 * Only the exact tag "History" selects history; any other string, "Pending" included, shows
	 * the pending sub-tab. For example, BindSubTab("history") shows pending because equals is
	 * case-sensitive.
	 */
	private void BindSubTab(String sSubTabTag) {		
		if(sSubTabTag.equals("History")){
			// The header background image changes with the selection, since the labels themselves
			// are not restyled.
			_SurveysSubTabTableLayout.setBackgroundResource(R.drawable.onglet2);
			_TabContentSurveysPending.setVisibility(View.GONE);
			_TabContentSurveysHistory.setVisibility(View.VISIBLE);
		}else{
			_SurveysSubTabTableLayout.setBackgroundResource(R.drawable.onglet1);
			_TabContentSurveysHistory.setVisibility(View.GONE);
			_TabContentSurveysPending.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void ResetTabState() {}

}
