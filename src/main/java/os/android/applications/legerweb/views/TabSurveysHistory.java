/*
 * Shows the current user's past surveys in a pull-to-refresh list built inside this LinearLayout.
 * After inflation it inflates its own children, looks them up and calls BindContent. BindContent
 * registers a new success and error Handler on a SurveyController and asks it for the history of
 * the profile GUID, email and language code read from shared preferences. The success handler
 * removes both handlers, turns a null or empty answer into one placeholder item and attaches a new
 * adapter; the error handler removes both and shows the message in a dialog. _bIsRefreshingData,
 * set by the pull listener, decides whether the progress bar is shown and whether the pull
 * indicator must be closed.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

public class TabSurveysHistory extends LinearLayout {

	//#region Properties

	private Context _context = null;
	
	/**
	 * Visible only during a load that was not started by a pull; ShowProgressBar and
	 * HideProgressBar swap it with the list view.
	 */
	private ProgressBar _LoadContentProgressBar = null;
	private PullToRefreshListView _SurveysHistoryListView = null;
	/**
	 * The inner ListView of the pull-to-refresh widget; adapters are set on this view, not on the
	 * wrapper.
	 */
	private ListView _SurveysHistoryListViewAndAdapter = null;
	
	
	private LegerWebSharedPreferences _objLegerWebSharedPreferences = null;		
	
	/**
	 * Created once in the constructor; its handlers are set before each request and removed again
	 * by whichever handler answers.
	 */
	private SurveyController _objSurveyController = null;
	
	
	/**
	 * True from a pull-to-refresh until its answer arrives. While it is set, the full-screen
	 * progress bar is not shown, and the handlers also close the pull indicator.
	 */
	private boolean _bIsRefreshingData = false;
	
	/**
	 * The last answer; after the success handler it is never empty, since a placeholder is added.
	 */
	private List<SurveyData> _objAllSurveysHistory = null;
	
	/**
	 * Builds rows from the given list; the layout passed to super is only used by ArrayAdapter's
	 * default getView, which this class overrides.
	 */
	public class SurveysHistoryArrayAdapter extends ArrayAdapter<SurveyData> {
      private final Context context;
      private final List<SurveyData> values;

		public SurveysHistoryArrayAdapter(Context context, List<SurveyData> values) {
			
			super(context, R.layout.tab_surveys_history_item, values);			
			this.context = context;
			this.values = values;
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated for every call; convertView is not reused.
			SurveyData objSingleSurveyData = values.get(position);
					
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    
			View rowView; 

			// The "-1" GUID marks the placeholder "No results" item
			if (objSingleSurveyData != null && objSingleSurveyData.getGUID() != "-1")
			{ 
				rowView = inflater.inflate(R.layout.tab_surveys_history_item, parent, false);
		    
			
		
			    TextView SubjectTextView = (TextView) rowView.findViewById(R.id.SubjectTextView);
	
			    TextView SurveyGUIDTextView = (TextView) rowView.findViewById(R.id.SurveyGUIDTextView);
			    
			    TextView DateTextView = (TextView) rowView.findViewById(R.id.DateTextView);

			    TextView ChanceQtyTextView = (TextView) rowView.findViewById(R.id.ChanceQtyTextView);
			    
			    TextView DollarsQtyTextView = (TextView) rowView.findViewById(R.id.DollarsQtyTextView);
			    
			    TextView InProcessStatesTextView = (TextView) rowView.findViewById(R.id.InProcessStatesTextView);
			 
			    if (objSingleSurveyData != null)
			    {
			    	SubjectTextView.setText(objSingleSurveyData.getSubject());
			    	
			    	SurveyGUIDTextView.setText(objSingleSurveyData.getGUID());
			    	
			    	DateTextView.setText(objSingleSurveyData.getDate());

			    	ChanceQtyTextView.setText(String.valueOf(objSingleSurveyData.getChancesQty()));
			    	
			    	DollarsQtyTextView.setText(String.valueOf(objSingleSurveyData.getDollarsQty()));
			    	
			    	// Only these two states set the status text; any other state leaves the text
			    	// that the item layout defines.
			    	if (objSingleSurveyData.getInProcessState().equals(SurveyData.InProcessStates.APPROVAL_IN_PROGRESS))
			    	{
			    		InProcessStatesTextView.setText(_context.getString(R.string.surveys_history_InProcessState_APPROVAL_IN_PROGRESS));	
			    	}
			    	else if (objSingleSurveyData.getInProcessState().equals(SurveyData.InProcessStates.APPROVED_AND_HONORED))
			    	{
			    		InProcessStatesTextView.setText(_context.getString(R.string.surveys_history_InProcessState_APPROVED_AND_HONORED));
			    	}
			    
			    }
				
			}
			else
			{
				// The placeholder row uses its own layout, and its "No results" subject is not
				// written into it here.
				rowView = inflater.inflate(R.layout.no_content_list_item, parent, false);
			}
		    
		    return rowView;			
		}		
		
		
	}
	
	//#endregion
	
	//#region Constructor
	
	public TabSurveysHistory(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		// Kept for inflating rows, reading strings and building dialogs.
		_context = context;

		_objLegerWebSharedPreferences = new LegerWebSharedPreferences(this._context);	
		
		_objSurveyController = new SurveyController(this._context);
		
	}
	
	//#endregion 

	//#region Override Methods
	
	@Override 
	protected void onFinishInflate() {
	   super.onFinishInflate();   
	   ((Activity)this.getContext()).getLayoutInflater().inflate(R.layout.tab_surveys_history, this); 
	   setupViewItems();
	   BindContent();
	}
	
	//#endregion Override Methods
	
	//#region Custom Methods
	
	private void setupViewItems()
	{
		_LoadContentProgressBar = (ProgressBar)findViewById(R.id.LoadContentProgressBar);		

		_SurveysHistoryListView = (PullToRefreshListView)findViewById(R.id.SurveysHistoryListView);
		_SurveysHistoryListViewAndAdapter = _SurveysHistoryListView.getRefreshableView();
		
		_SurveysHistoryListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
	          @Override
	          public void onRefresh() {    
	        	  // Set before BindContent so that a pull keeps the list visible instead of
	        	  // swapping in the progress bar.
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
		
		// New Handler objects are made for every request, each bound to the thread that calls
		// BindContent; they are set before the request so the answer can reach them.
		_objSurveyController.setGetSurveyHistorySuccessHandler(getGetSurveyHistorySuccessHandler());
		_objSurveyController.setGetSurveyHistoryErrorHandler(getGenericErrorHandler());
		
		_objSurveyController.GetSurveyHistory(_objLegerWebSharedPreferences.getCurrentProfileGUID(), 
				_objLegerWebSharedPreferences.getCurrentEmail(), 
				LocalisationHelper.GetCurrentLanguageCode());
	}
	
	private void ShowProgressBar()
	{
		_LoadContentProgressBar.setVisibility(View.VISIBLE);		
		_SurveysHistoryListView.setVisibility(View.GONE);		
	}
	
	private void HideProgressBar()
	{
		_LoadContentProgressBar.setVisibility(View.GONE);		
		_SurveysHistoryListView.setVisibility(View.VISIBLE);
	}
	
	private void ShowDialogBoxMessage(String sTitle, String sErrorMessage)
	{
		try
		{
			// A null or empty title or message is simply not set, so the dialog may show only the
			// OK button.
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
	
	private Handler getGetSurveyHistorySuccessHandler()
	{		
		Handler GetSurveyHistorySuccessHandler = new Handler() {
			
	         public void handleMessage(Message message) {	           
	        	 
	        	 // Both handlers are removed, as in the error path, so the controller holds none
	        	 // after an answer.
	        	 _objSurveyController.removeGetSurveyHistorySuccessHandler();
	       		 _objSurveyController.removeGetSurveyHistoryErrorHandler();
	        	 
	       		 // The controller's success message is expected to carry a List of SurveyData in
	       		 // obj.
	       		 _objAllSurveysHistory = (List<SurveyData>) message.obj;

	       		if (_objAllSurveysHistory == null 
		        			|| _objAllSurveysHistory.size() <= 0)
		        {
		        	// For example, an answer of size 0 becomes a one-item list whose GUID is "-1",
		        	// which the adapter draws with the no-content layout.
		        	_objAllSurveysHistory = new Vector<SurveyData>();
		       	 
		        	SurveyData objSingleEmptySurvey = new SurveyData();
		        	objSingleEmptySurvey.setSubject("No results");
		        	objSingleEmptySurvey.setGUID("-1");
		        	
		        	_objAllSurveysHistory.add(objSingleEmptySurvey);
		        }			        
	     		
	        	 // Every answer attaches a new adapter with its list. A refresh then also closes the
	        	 // pull indicator and clears the flag.
	        		 final SurveysHistoryArrayAdapter adapter = new SurveysHistoryArrayAdapter(_context, _objAllSurveysHistory){
	        			
	        			@Override
	        			public boolean areAllItemsEnabled()
	        			{
	        				// Every row is disabled, so list taps do nothing; only controls inside
	        				// a row could react.
	        				return false;	
	        			}
	        			
	        			@Override
	        			public boolean isEnabled(int position)
	        			{
	        				return false;	
	        			} 
	        			
	        		 };
	        		 
	        		 
	        		 _SurveysHistoryListViewAndAdapter.setAdapter(adapter);
	        	 if (_bIsRefreshingData)
	        	 {	        		 
	        		 _SurveysHistoryListView.onRefreshComplete();	        		 
	        		 _bIsRefreshingData = false;
	        	 }
		        

	       		
		         // HideProgressBar also makes the list visible, so the list is shown both after a
		         // first load and after a refresh.
		         _SurveysHistoryListView.setVisibility(View.VISIBLE);
		         HideProgressBar();
	         }
	     };
		return GetSurveyHistorySuccessHandler;		
	}
	
	
	private Handler getGenericErrorHandler()
	{		
		Handler GenericErrorHandler = new Handler() {
			
	         public void handleMessage(Message message) {	           
	        	
	        	 ResultGenericObject objResultGenericObject = (ResultGenericObject)message.obj;
	        	 
	        	 _objSurveyController.removeGetSurveyHistorySuccessHandler();
        		 _objSurveyController.removeGetSurveyHistoryErrorHandler();
		        	 
		        	 // On failure the list keeps its previous adapter; only the loading state is
		        	 // ended.
		        	 if (_bIsRefreshingData == false)
		        	 {
		        		 HideProgressBar();
		        	 }
		        	 else
		        	 {	        		 
		        		 _SurveysHistoryListView.onRefreshComplete();	        		 
		        		 _bIsRefreshingData = false;
		        	 }

			         // Shows the controller's error text with no title.
			         ShowDialogBoxMessage(null, objResultGenericObject.getMessage());
	         }
	     };
		return GenericErrorHandler;		
	}
	
	//#endregion
}
