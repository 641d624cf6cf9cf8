/*
 * A results tab that asks SurveyController for the current profile's survey results and shows them
 * in a pull-to-refresh list. BindContent sets a success Handler and an error Handler on the
 * controller and then starts the request; whichever Handler runs first removes both, so each
 * request gets one answer. The success path swaps in a new SurveysResultsArrayAdapter, while
 * _bIsRefreshingData decides whether the full-screen progress bar or the list's own refresh
 * indicator reflects the load. Each row can open a share dialog or a web view of its results URL.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Vector;

import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.controller.ResultGenericObject;
import os.android.applications.legerweb.controller.SurveyController;
import os.android.applications.legerweb.interfaces.TabBaseInterface;
import os.android.applications.legerweb.model.SurveyData;
import os.android.applications.legerweb.widgets.ResultsPicturesImageView;
import os.android.framework.graphics.lazylist.LazyImageLoader;

public class TabResults extends LinearLayout implements TabBaseInterface {
	private ImageView _HelpButton = null;
	private Context _context = null;
	private Activity _activity=null;
	
	private ProgressBar _LoadContentProgressBar = null;
	private LinearLayout _ContentLinearLayout = null;
	
	private LegerWebSharedPreferences _objLegerWebSharedPreferences = null;
	private SurveyController _objSurveyController = null;
	private PullToRefreshListView _SurveysResultsListView = null;
	private ListView _SurveysResultsListViewAndAdapter = null;
	
	private boolean _bIsRefreshingData = false;
	
	
	//List that contains all the survey results currently displayed in the list view
	private List<SurveyData> _objAllSurveysResults = null;
	private Dialog _SocialNetworkDialog;
	private SocialNetworkDialog.Builder _SocialNetworkDialogBuilder;
	
	
	/**
	 * Shared by every row of the adapter, so images are loaded through a single loader for the
	 * whole tab.
	 */
	public LazyImageLoader _objLazyImageLoader;

	public TabResults(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;
		
		_objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
		_objSurveyController = new SurveyController(_context);
		
		// The drawable resource passed here is handed to the loader alongside the context.
		_objLazyImageLoader = new LazyImageLoader(_context, R.drawable.results_cadre_no_photo);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.tab_results, this);
		
		setupViewItems();
		// Loading starts as soon as the layout is ready, so the first request runs before
		// setCurrentActivity may have been called.
		BindContent();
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
        
        _LoadContentProgressBar =  (ProgressBar)findViewById(R.id.LoadContentProgressBar);
        _ContentLinearLayout =  (LinearLayout)findViewById(R.id.ContentLinearLayout);
        
        //List view that contains every survey result
        _SurveysResultsListView = (PullToRefreshListView)findViewById(R.id.SurveysResultsListView);
        // A pull sets the flag before BindContent, so the spinner is skipped and the list stays
        // visible while it reloads.
        _SurveysResultsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	_bIsRefreshingData = true;
            	BindContent();
            }
        });
        // Rows and adapters go on the inner ListView, not on the pull-to-refresh wrapper.
        _SurveysResultsListViewAndAdapter = _SurveysResultsListView.getRefreshableView();
        
        // One builder is reused for every share click; each click sets its URL and title again
        // before creating a dialog.
        _SocialNetworkDialogBuilder = new SocialNetworkDialog.Builder(_context);
	}

	@Override
	public void ResetTabState(){}
	
	/**
	 * Needed for error dialogs and row images; while it is null, ShowDialogBoxMessage shows
	 * nothing.
	 */
	public void setCurrentActivity(Activity activity) {
		_activity = activity;
    }
	
	/**
	 * Handlers are set again on each call because both handlers remove themselves from the
	 * controller once an answer arrives.
	 */
	public void BindContent()
	{
		if(!_bIsRefreshingData)
			ShowProgressBar();
		
		_objSurveyController.setGetSurveyResultsSuccessHandler(getGetSurveyResultsSuccessHandler());
		_objSurveyController.setGetSurveyResultsErrorHandler(getGenericErrorHandler());
		// The request is keyed by the profile GUID, email and language code stored in preferences
		// at the time of the call.
		_objSurveyController.GetSurveyResults(_objLegerWebSharedPreferences.getCurrentProfileGUID(), _objLegerWebSharedPreferences.getCurrentEmail(), LocalisationHelper.GetCurrentLanguageCode());
	}
	
	private void ShowProgressBar() {
		_LoadContentProgressBar.setVisibility(View.VISIBLE);
		_ContentLinearLayout.setVisibility(View.GONE);
	}
	
	private void HideProgressBar()
	{
		_LoadContentProgressBar.setVisibility(View.GONE);
		_ContentLinearLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * True once any success answer has arrived, since only the success handler assigns the list;
	 * an error answer leaves it false.
	 */
	public boolean isDataBinded()
	{
		if(_objAllSurveysResults != null)
			return true;
		else
			return false;
	}
	
	private void ShowDialogBoxMessage(String sTitle, String sErrorMessage)
	{		
		// Showing a dialog for a finishing or unknown activity is skipped, and any exception while
		// building or showing it is swallowed.
		if(_activity!=null && !_activity.isFinishing())
		{
			try
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				
		        if(sTitle!=null && sTitle.length()>0)
		        	builder.setTitle(sTitle);
		        
		        if(sErrorMessage!=null && sErrorMessage.length()>0)
		        	builder.setMessage(sErrorMessage);
		        
				builder.setCancelable(true);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				         dialog.cancel();
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			catch(Exception e){}
		}
	}
	
	private void RefreshOnlyNewItemInList(List<SurveyData> objNewFreshList)
	{
		_objAllSurveysResults.clear();
		for (SurveyData objSingleRefreshSurveyData : objNewFreshList) {
			_objAllSurveysResults.add(objSingleRefreshSurveyData);
		}
	}

	/***************************************
	 * Handlers
	 ***************************************/

	private Handler getGetSurveyResultsSuccessHandler()
	{
		// new Handler() binds to the looper of the thread that calls BindContent, so handleMessage
		// runs on that thread.
		Handler GetSurveyResultsSuccessHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				_objSurveyController.removeGetSurveyResultsSuccessHandler();
				_objSurveyController.removeGetSurveyResultsErrorHandler();
				// message.obj is cast unchecked to a list of SurveyData.
				_objAllSurveysResults = (List<SurveyData>)message.obj;
				// A null or empty answer becomes a one-row list whose placeholder has subject "No
				// results" and GUID "-1", so the list never shows as blank.
				if(_objAllSurveysResults==null || _objAllSurveysResults.size() <=0)
				{
					_objAllSurveysResults = new Vector<SurveyData>();
					SurveyData objSingleEmptySurvey = new SurveyData();
					objSingleEmptySurvey.setSubject("No results");
					objSingleEmptySurvey.setGUID("-1");
					_objAllSurveysResults.add(objSingleEmptySurvey);
					
				}
				
				// Every answer gets a new adapter with its list, so that a pull-to-refresh shows the
				// reloaded rows; it then also ends the refresh animation and clears the flag.
				{
					SurveysResultsArrayAdapter adapter = new SurveysResultsArrayAdapter(_activity, _context, _objAllSurveysResults){
						@Override
						public boolean areAllItemsEnabled() {
						// Rows cannot be selected as list items; clicks reach only the share
						// button and arrow inside each row.
						return false;
						}
						@Override
						public boolean isEnabled(int position) {
							return false;
						}
					};		
					_SurveysResultsListViewAndAdapter.setAdapter(adapter);
				}
				// A pull-to-refresh must be closed explicitly, and clearing the flag makes the
				// next load use the progress bar again.
				if(_bIsRefreshingData)
				{
					_SurveysResultsListView.onRefreshComplete();
					_bIsRefreshingData = false;
				}
				
				_SurveysResultsListView.setVisibility(View.VISIBLE);
				HideProgressBar();
			}
		};
		return GetSurveyResultsSuccessHandler;
	}	

	private Handler getGenericErrorHandler()
	{
		Handler GenericErrorHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// The error message is read from a ResultGenericObject carried in message.obj.
				ResultGenericObject objResultGenericObject = (ResultGenericObject)message.obj;
				_objSurveyController.removeGetSurveyResultsSuccessHandler();
				_objSurveyController.removeGetSurveyResultsErrorHandler();
				// Only one of the two load indicators was shown for this request, so only that one
				// is reset.
				if(!_bIsRefreshingData)
				{
					HideProgressBar();
				}
				else
				{
					_SurveysResultsListView.onRefreshComplete();
					_bIsRefreshingData = false;
				}
				ShowDialogBoxMessage(null,objResultGenericObject.getMessage());
			}
		};
		return GenericErrorHandler;
	}
	
	
	/***********************************
	 * Adapter 
	 ***********************************/
	public class SurveysResultsArrayAdapter extends ArrayAdapter<SurveyData> {
		private final Context context;
		private final Activity activity;
		private final List<SurveyData> values;

		public SurveysResultsArrayAdapter(Activity activity,Context context, List<SurveyData> values) {
			super(context, R.layout.tab_surveys_history_item, values);
			this.context = context;
			this.activity = activity;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return drawView(position, convertView);
		}

		/**
		 * A new view is only inflated when none is passed in; a passed-in view is reused with the
		 * ViewHolder stored in its tag.
		 */
		private View drawView(int position, View view) {
			ViewHolder holder = null;
			final SurveyData objSingleSurveyData = values.get(position);
			if (view == null)
			{
				// The "-1" GUID test picks the no-content layout for the placeholder row built by
				// the success handler.
				if(objSingleSurveyData!=null && objSingleSurveyData.getGUID() != "-1")
				{
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.tab_results_item,null);
				
					holder = new ViewHolder();
					holder.SondageResultImageView = (ResultsPicturesImageView)view.findViewById(R.id.SondageResultImageView);
					holder.SubjectTextView = (TextView)view.findViewById(R.id.SubjectTextView);
					holder.DateTextView = (TextView)view.findViewById(R.id.DateTextView);
					holder.RightArrowButtonImageView = (ImageView)view.findViewById(R.id.RightArrowButtonImageView);
					holder.ShareButton = (Button)view.findViewById(R.id.ShareButton);
					
					// Storing the holder lets a recycled row skip the findViewById lookups.
					view.setTag(holder);
				}
				else
				{
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.no_content_list_item,null);
				}
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			
			// Listeners are set again on every bind because a recycled view may still hold
			// listeners for an earlier position's SurveyData.
			if(objSingleSurveyData!=null && objSingleSurveyData.getGUID() != "-1")
			{
				holder.SubjectTextView.setText(objSingleSurveyData.getSubject());
				holder.DateTextView.setText(objSingleSurveyData.getDate());
				
				holder.ShareButton.setOnClickListener(new OnClickListener() {
					@Override
		            public void onClick(View v) {
				        String sUrlToShare = objSingleSurveyData.getUrl();
				        // A null or empty URL leaves the click with no effect.
				        if(sUrlToShare!=null && sUrlToShare.length()>0)
				        {
				        	_SocialNetworkDialogBuilder.setSurveyUrlToShare(sUrlToShare);
				        	_SocialNetworkDialogBuilder.setSurveyTitleToShare(objSingleSurveyData.getSubject());
							_SocialNetworkDialog = _SocialNetworkDialogBuilder.create();
							_SocialNetworkDialog.show();
				        }
		            }
				});
				
				holder.RightArrowButtonImageView.setOnClickListener(new OnClickListener() { 
					@Override
		            public void onClick(View v) {
				        String sUrlToLoad = objSingleSurveyData.getUrl();
				        // The URL is passed as-is, even when null, to the web view activity under
				        // "SurveyResultsUrlToLoad".
				        Intent myIntent = new Intent(_context, SurveyResultsWebViewActivity.class);
						myIntent.putExtra("SurveyResultsUrlToLoad", sUrlToLoad);
		            	_context.startActivity(myIntent);
		            }
				});

	
				holder.SondageResultImageView.setVisibility(View.VISIBLE);
				// The tag records which image URL this row is currently asking for, just before
				// the loader is called with the same URL.
				holder.SondageResultImageView.setTag(objSingleSurveyData.getImageUrl());
				_objLazyImageLoader.DisplayImage(objSingleSurveyData.getImageUrl(), activity, holder.SondageResultImageView);
			}

			return view;

		}

		private class ViewHolder {
			ResultsPicturesImageView SondageResultImageView = null;
			TextView SubjectTextView = null;
			TextView DateTextView = null;
			ImageView RightArrowButtonImageView = null;
			Button ShareButton = null;
		}
	}
}
