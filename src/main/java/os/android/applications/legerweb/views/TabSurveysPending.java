/*
 * Lists pending surveys and daily quizzes together in one pull-to-refresh list built inside this
 * LinearLayout, and opens a chosen item in FillSurveyWebViewActivity. BindContent clears two
 * received flags, registers handlers and sends two controller requests: daily quizzes with profile
 * GUID, email, password and language, and pending surveys with profile GUID, email, language,
 * longitude and latitude. Each of the four handlers marks its request as answered, removes its own
 * handler pair and stores its list, or null on error. BindDailyQuizAndPendingSurvey runs only once
 * both flags are set, so the merged list is built once per load, whichever answer comes last. The
 * merge puts quizzes first, then surveys, and falls back to one placeholder item when nothing is
 * left.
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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import os.android.applications.legerweb.model.SurveyData;

public class TabSurveysPending extends LinearLayout {

	//#region Properties

	private Context _context = null;
	
	private ProgressBar _LoadContentProgressBar = null;
	/**
	 * Unlike the history tab, the whole content container, not just the list, is swapped with the
	 * progress bar.
	 */
	private LinearLayout _ContentLinearLayout = null;
	private PullToRefreshListView _SurveysPendingListView = null;
	private ListView _SurveysPendingListViewAndAdapter = null;
	
	
	private LegerWebSharedPreferences _objLegerWebSharedPreferences = null;		
	
	private SurveyController _objSurveyController = null;
	
	
	/**
	 * True from a pull-to-refresh until the merged answer is bound. While it is set, no progress
	 * bar is shown, and binding also closes the pull indicator.
	 */
	private boolean _bIsRefreshingData = false;
	
	/**
	 * Holds the last pending-survey answer; it is set to null when that request fails.
	 */
	private List<SurveyData> _objAllSurveysPending = null;
	/**
	 * Holds the last daily-quiz answer; it is set to null when that request fails.
	 */
	private List<SurveyData> _objAllDailyQuiz = null;
	
	/**
	 * Cleared in BindContent and set by both handlers of its request; together with the next flag,
	 * it gates the merge.
	 */
	private boolean _bAllSurveysPendingReceived = false;
	private boolean _bAllDailyQuizReceived = false;
	
	/**
	 * Written by BindDailyQuizAndPendingSurvey and read by every getView call at draw time; false
	 * means the adapter holds only the placeholder.
	 */
	private boolean _bIsDataPresent = false;
	
	/**
	 * Passed to startActivityForResult so the hosting Activity can tell a finished survey (311)
	 * from a finished quiz (312).
	 */
	public final static int SURVEY_FILLED_REQUEST_CODE = 311; 
	public final static int QUIZ_FILLED_REQUEST_CODE = 312; 
	
	public class SurveysPendingArrayAdapter extends ArrayAdapter<SurveyData> {
      private final Context context;
      private final List<SurveyData> values;

		public SurveysPendingArrayAdapter(Context context, List<SurveyData> values) {
			
			// The history item layout given to super is only used by ArrayAdapter's default
			// getView, which is overridden here.
			super(context, R.layout.tab_surveys_history_item, values);			
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		    SurveyData objSingleSurveyData = values.get(position);
			
		    final View rowView;
			
		    // When _bIsDataPresent is false, the single placeholder item gets the no-content
		    // layout.
		    if (objSingleSurveyData != null && _bIsDataPresent)
		    {
			    // Items with a reward are surveys, the others are daily quizzes
			    if ((objSingleSurveyData.getDollarsQty() > 0 || objSingleSurveyData.getChancesQty() > 0))
			    {
			    	rowView = inflater.inflate(R.layout.tab_surveys_pending_item, parent, false);
			    	
				    TextView SubjectTextView = (TextView) rowView.findViewById(R.id.SubjectTextView);
		
				    TextView SurveyGUIDTextView = (TextView) rowView.findViewById(R.id.SurveyGUIDTextView);
				    
				    TextView ChanceQtyTextView = (TextView) rowView.findViewById(R.id.ChanceQtyTextView);
				    
				    TextView DollarsQtyTextView = (TextView) rowView.findViewById(R.id.DollarsQtyTextView);
				    
				    TextView DurationInMinutesTextView = (TextView) rowView.findViewById(R.id.DurationInMinutesTextView);
				    
				    Button FillSurveyButton = (Button)rowView.findViewById(R.id.FillSurveyButton);
			
				    SubjectTextView.setText(objSingleSurveyData.getSubject());
				    
				    SurveyGUIDTextView.setText(objSingleSurveyData.getGUID());	    
				    
				    ChanceQtyTextView.setText(String.valueOf(objSingleSurveyData.getChancesQty()));
				    
				    DollarsQtyTextView.setText(String.valueOf(objSingleSurveyData.getDollarsQty()));
				    
				    // For example, a duration of 15 is shown as "15 " followed by the localised
				    // minutes label.
				    DurationInMinutesTextView.setText(
				    		new StringBuilder(
				    		String.valueOf(objSingleSurveyData.getDurationInMinutes()))
				    				.append(" ")
				    				.append(_context.getString(R.string.survey_pending_chrono_minutes_label))
				    				.toString());
				    
				    
				    // The item's URL travels in the "SurveyUrlToLoad" extra; starting an activity
				    // for a result requires _context to be an Activity.
				    FillSurveyButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {							
							
							String sUrlToLoad = objSingleSurveyData.getUrl();
							
							Intent myIntent = new Intent(_context, FillSurveyWebViewActivity.class);	           	
		               	 	
		               	 	myIntent.putExtra("SurveyUrlToLoad", sUrlToLoad);		               	 	
		                	
		               	 	((Activity)_context).startActivityForResult(myIntent, SURVEY_FILLED_REQUEST_CODE);							
						}
				    });				   
			    	
			    }
			    else
			    {
			    	rowView = inflater.inflate(R.layout.tab_surveys_quiz_item, parent, false);
			    	
				    TextView SubjectTextView = (TextView) rowView.findViewById(R.id.SubjectTextView);				    
				    				    
				    Button FillQuizButton = (Button)rowView.findViewById(R.id.FillQuizButton);				    
				    
				    SubjectTextView.setText(objSingleSurveyData.getSubject());
				    
				    // Same launch as the survey button, but with the quiz request code so the
				    // result can be told apart.
				    FillQuizButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {							
							
							String sUrlToLoad = objSingleSurveyData.getUrl();
							
							Intent myIntent = new Intent(_context, FillSurveyWebViewActivity.class);	           	
		               	 	
		               	 	myIntent.putExtra("SurveyUrlToLoad", sUrlToLoad);		               	 	
		                	
		               	 	((Activity)_context).startActivityForResult(myIntent, QUIZ_FILLED_REQUEST_CODE);							
						}
				    });				    
			    	
			    }
		    }
		    
		    else
		    {
		    	rowView = inflater.inflate(R.layout.no_content_list_item, parent, false);
		    }
		    
		    return rowView;			
		}		
		
		
	}
	
	//#endregion
	
	//#region Constructor
	
	public TabSurveysPending(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		_context = context;

		_objLegerWebSharedPreferences = new LegerWebSharedPreferences(this._context);	
		
		_objSurveyController = new SurveyController(this._context);
		
	}
	
	//#endregion 

	//#region Override Methods
	
	@Override 
	protected void onFinishInflate() {
	   super.onFinishInflate();   
	   ((Activity)this.getContext()).getLayoutInflater().inflate(R.layout.tab_surveys_pending, this); 
	   setupViewItems();
	   BindContent();
	}
	
	//#endregion
	
	//#region Custom Methods
	
	private void setupViewItems()
	{
		_LoadContentProgressBar = (ProgressBar)findViewById(R.id.LoadContentProgressBar);
		_ContentLinearLayout = (LinearLayout)findViewById(R.id.ContentLinearLayout);

		_SurveysPendingListView = (PullToRefreshListView)findViewById(R.id.SurveysPendingListView);
		_SurveysPendingListViewAndAdapter = _SurveysPendingListView.getRefreshableView();

		_SurveysPendingListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
	          @Override
	          public void onRefresh() {    
	        	  // Set before BindContent so a pull keeps the content visible and later closes
	        	  // the pull indicator.
	        	  _bIsRefreshingData = true;
	        	  
	            	BindContent();
	          }
		});
		
	}

	public void BindContent()
	{
		if (!_bIsRefreshingData)
		{
			ShowProgressBar();
		}
		
		String sLongitude = _objLegerWebSharedPreferences.getCurrentLongitude();
		String sLatitude = _objLegerWebSharedPreferences.getCurrentLatitude();
		
		// Both flags are cleared before either request is sent, so the merge waits for both
		// answers of this load.
		_bAllSurveysPendingReceived = false;
		_bAllDailyQuizReceived = false;
		
		// Each request's handlers are registered just before it is sent, so an answer can reach
		// its handlers.
		_objSurveyController.setGetDailyQuizSuccessHandler(getGetDailyQuizSuccessHandler());
		_objSurveyController.setGetDailyQuizErrorHandler(getGetDailyQuizErrorHandler());
		
		_objSurveyController.GetDailyQuiz(
				_objLegerWebSharedPreferences.getCurrentProfileGUID(), 
				_objLegerWebSharedPreferences.getCurrentEmail(),
				_objLegerWebSharedPreferences.getCurrentPassword(), 
				LocalisationHelper.GetCurrentLanguageCode());		
		
		
		_objSurveyController.setGetSurveyPendingSuccessHandler(getGetSurveyPendingSuccessHandler());
		_objSurveyController.setGetSurveyPendingErrorHandler(getGetSurveyPendingErrorHandler());
		
		// The longitude and latitude strings read above are sent only with the pending-survey
		// request.
		_objSurveyController.GetSurveyPending(_objLegerWebSharedPreferences.getCurrentProfileGUID(), 
				_objLegerWebSharedPreferences.getCurrentEmail(), 
				LocalisationHelper.GetCurrentLanguageCode(),
				sLongitude, sLatitude);
	}
	
	private void ShowProgressBar()
	{
		_LoadContentProgressBar.setVisibility(View.VISIBLE);
		_ContentLinearLayout.setVisibility(View.GONE); 
	}
	
	/**
	 * Shows the content container; the merge calls it both for a first load and for a refresh.
	 */
	private void HideProgressBar()
	{
		_LoadContentProgressBar.setVisibility(View.GONE);		
		_ContentLinearLayout.setVisibility(View.VISIBLE);		
	}	
	
	private void ShowDialogBoxMessage(String sTitle, String sErrorMessage)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this._context);
			
			// Set Title
			if (null != sTitle && sTitle.length() > 0)
			{
				builder.setTitle(sTitle);
			}

			// set message
			if (null != sErrorMessage && sErrorMessage.length() > 0)
			{
				builder.setMessage(sErrorMessage);
			}
			
			builder.setCancelable(true);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

						}
					});
			

			// Create the dialog and show it
			AlertDialog alert = builder.create();

			// Display the message
			alert.show();
		}
		catch (Exception ex)
		{
			// No message to show
		}
	}	
	
	private void BindDailyQuizAndPendingSurvey()
	{		
		// Reset first so a load that ends empty never keeps the previous true value.
		_bIsDataPresent = false;
		
		List<SurveyData> objFinalListToBind = new Vector<SurveyData>();
		
		// Quizzes come first, then surveys; a list that is null after a failed request adds
		// nothing. For example, 1 quiz and 3 surveys give 4 rows with the quiz at position 0.
		if (_objAllDailyQuiz != null)
		{
			for (SurveyData objSingleDailyQuiz : _objAllDailyQuiz) 
			{
				objFinalListToBind.add(objSingleDailyQuiz);
			}
		}
		
		if (_objAllSurveysPending != null)
		{
			for (SurveyData objSurveysPending : _objAllSurveysPending) {
				objFinalListToBind.add(objSurveysPending);
			}
		}
		
		if (objFinalListToBind != null && objFinalListToBind.size() > 0)
		{
			_bIsDataPresent = true;
		}
		else
		{
        	// Reached when both lists are null or empty; the "-1" GUID and the false flag make
        	// getView draw the no-content row.
        	SurveyData objSingleEmptySurvey = new SurveyData();
        	objSingleEmptySurvey.setSubject("No results");
        	objSingleEmptySurvey.setGUID("-1");
        	
        	objFinalListToBind.add(objSingleEmptySurvey);
        	
			_bIsDataPresent = false;
		}
		
    	// Every load attaches a new adapter with the merged list and shows the content. A refresh
    	// then also closes the pull indicator and clears the flag.
   		 final SurveysPendingArrayAdapter adapter = new SurveysPendingArrayAdapter(_context, objFinalListToBind){

   			@Override
   			public boolean areAllItemsEnabled()
   			{
   				// Every row is disabled as a list item, so only the buttons inside survey and quiz
   				// rows react to taps.
   				return false;	
   			}
   			
   			@Override
   			public boolean isEnabled(int position)
   			{
   				return false;	
   			}
   			
   		 };
   		 
   		 
   		// A new adapter replaces the old one on every load, so a refresh shows only the latest
   		// answers.
   		_SurveysPendingListViewAndAdapter.setAdapter(adapter);
   		HideProgressBar();
   	 	if (_bIsRefreshingData)
   	 	{                                                                        	 
   		 // Only a pull-started load closes the indicator and clears the flag.
   		 _SurveysPendingListView.onRefreshComplete();                    		 
   		 _bIsRefreshingData = false;
   	 	}		
	}
	
	private Handler getGetDailyQuizSuccessHandler()
	{		
		Handler GetDailyQuizSuccessHandler = new Handler() {
			
	         public void handleMessage(Message message) {	           
	        	 
	        	// Marked as answered before the check below, so whichever answer arrives last
	        	// triggers the merge.
	        	_bAllDailyQuizReceived = true;
	        	 
       	 		_objSurveyController.removeGetDailyQuizSuccessHandler();
       	 		_objSurveyController.removeGetDailyQuizErrorHandler();
       	 		
       	 		// The success message is expected to carry a List of SurveyData in obj.
       	 		_objAllDailyQuiz = (List<SurveyData>) message.obj;
       	 		
       	 		// Bind only once both requests have answered
       	 		if (_bAllSurveysPendingReceived && _bAllDailyQuizReceived)
       	 		{
       	 			BindDailyQuizAndPendingSurvey();
       	 		}
	         }
	     };
		return GetDailyQuizSuccessHandler;		
	}
	
	private Handler getGetDailyQuizErrorHandler()
	{		
		Handler GenericErrorHandler = new Handler() {
			
	         public void handleMessage(Message message) {	           
	        	 
	        	 _bAllDailyQuizReceived = true;
	        	 
	        	 // Cleared so the merge shows only the pending surveys, or the placeholder if
	        	 // there are none.
	        	 _objAllDailyQuiz = null;
	        	 
	        	 ResultGenericObject objResultGenericObject = (ResultGenericObject)message.obj;
	        	 
        		 _objSurveyController.removeGetDailyQuizSuccessHandler();
        		 _objSurveyController.removeGetDailyQuizErrorHandler();
        		 
        		 if (_bAllSurveysPendingReceived && _bAllDailyQuizReceived)
        		 {
        			 // The list is bound before the dialog, so one failed request still shows the
        			 // other request's items.
        			 BindDailyQuizAndPendingSurvey();
        		 }
        		 
        		 // Each failed request shows its own dialog, so if both fail the user sees two.
        		 ShowDialogBoxMessage(null, objResultGenericObject.getMessage());
	         }
	     };
		return GenericErrorHandler;		
	}
	
	
	private Handler getGetSurveyPendingSuccessHandler()
	{		
		Handler GetSurveyPendingSuccessHandler = new Handler() {
			
	         public void handleMessage(Message message) {	           
	        	 
	        	 // Mirrors the quiz handler; the merge runs here only if the quiz answer has
	        	 // already arrived.
	        	 _bAllSurveysPendingReceived = true;
	        	 
        		 _objSurveyController.removeGetSurveyPendingSuccessHandler();
        		 _objSurveyController.removeGetSurveyPendingErrorHandler();
	        	 
        		 _objAllSurveysPending = (List<SurveyData>) message.obj;
	        	 
	        	
	 			if (_bAllSurveysPendingReceived && _bAllDailyQuizReceived)
	 			{
	 				BindDailyQuizAndPendingSurvey();
	 			}
	         }
	     };
		return GetSurveyPendingSuccessHandler;		
	}
	
	
	private Handler getGetSurveyPendingErrorHandler()
	{		
		Handler GenericErrorHandler = new Handler() {
			
	         public void handleMessage(Message message) {	           
	        	 
	        	 _bAllSurveysPendingReceived = true;
	        	 
	        	 // Cleared so the merge shows only the daily quizzes, or the placeholder if there
	        	 // are none.
	        	 _objAllSurveysPending = null;
	        	 
	        	 
	        	 ResultGenericObject objResultGenericObject = (ResultGenericObject)message.obj;
	        	 
        		 _objSurveyController.removeGetSurveyPendingSuccessHandler();
        		 _objSurveyController.removeGetSurveyPendingErrorHandler();
	        	 
	        	 
	    			if (_bAllSurveysPendingReceived && _bAllDailyQuizReceived)
	    			{
	    				// As in the quiz error path, binding happens before the dialog, so the
	    				// loading state ends even on failure.
	    				BindDailyQuizAndPendingSurvey();
	    			}
	    			
			         ShowDialogBoxMessage(null, objResultGenericObject.getMessage());
	         }
	     };
		return GenericErrorHandler;		
	}
	
	//#endregion
}
