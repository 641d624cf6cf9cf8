/*
 * Shows the winners carousel and a contact entry inside an About tab that inflates its own layout.
 * BindContent hides the content behind a progress bar and asks WinnerController for winners, using
 * the profile GUID, email and password from shared preferences plus the current language code. The
 * result arrives through one of two Handlers registered just before the request. The success
 * Handler fills the ViewFlow, and the error Handler shows the message in a dialog. Both unregister
 * themselves and restore the content. setCurrentActivity must be called before a result arrives,
 * because the dialog and the adapter use that activity.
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.controller.ResultGenericObject;
import os.android.applications.legerweb.controller.WinnerController;
import os.android.applications.legerweb.interfaces.TabBaseInterface;
import os.android.applications.legerweb.model.WinnerData;
import os.android.framework.graphics.lazylist.LazyImageLoader;

public class TabAbout extends LinearLayout implements TabBaseInterface {

	private Context _context = null;
	/**
	 * Only setCurrentActivity sets this; while it is null, ShowDialogBoxMessage shows nothing and
	 * the adapter receives a null activity.
	 */
	private Activity _activity = null;

	public ViewFlow _WinnersViewflow = null;
	public CircleFlowIndicator _WinnersViewFlowIndic = null;

	private LegerWebSharedPreferences _objLegerWebSharedPreferences = null;
	private WinnerController _objWinnerController = null;

	private ProgressBar _LoadWinnersContentProgressBar = null;
	private LinearLayout _WinnersContentLinearLayout = null;

	private TabAboutSubItemView _ContactSubItemView = null;

	public LazyImageLoader _objLazyImageLoader;

	public TabAbout(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;

		_objLegerWebSharedPreferences = new LegerWebSharedPreferences(_context);
		_objWinnerController = new WinnerController(_context);
		// Public and built once per tab; missing winner photos fall back to the given drawable.
		_objLazyImageLoader = new LazyImageLoader(_context, R.drawable.winner_cadre_no_photo);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.tab_about, this);
		// Must follow the inflate above, since every findViewById lookup depends on the inflated
		// children.
		setupViewItems();
	}

	private void setupViewItems() {
		_WinnersViewflow = (ViewFlow) findViewById(R.id.WinnersViewflow);
		_WinnersViewFlowIndic = (CircleFlowIndicator) findViewById(R.id.WinnersViewFlowIndic);

		_WinnersContentLinearLayout = (LinearLayout) findViewById(R.id.WinnersContentLinearLayout);
		_LoadWinnersContentProgressBar = (ProgressBar) findViewById(R.id.LoadWinnersContentProgressBar);
		// Hidden at start, so the content layout shows until BindContent runs.
		_LoadWinnersContentProgressBar.setVisibility(View.GONE);

		_ContactSubItemView = (TabAboutSubItemView) findViewById(R.id.ContactSubItemView);
		// TabAboutSubItemView forwards this listener to its header row, so a tap anywhere on that
		// row opens ContactActivity.
		_ContactSubItemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(_context, ContactActivity.class);
				_context.startActivity(myIntent);
			}
		});

	}

	public void setCurrentActivity(Activity activity) {
		_activity = activity;
	}

	public void BindContent() {
		ShowProgressBar();

		// Handlers are set before GetWinners so a fast reply still finds them; each call
		// re-registers them after the previous reply removed them.
		_objWinnerController.setGetWinnersSuccessHandler(getGetWinnersSuccessHandler());
		_objWinnerController.setGetWinnersErrorHandler(getGenericErrorHandler());

		_objWinnerController.GetWinners(	_objLegerWebSharedPreferences.getCurrentProfileGUID(),
				_objLegerWebSharedPreferences.getCurrentEmail(),
				_objLegerWebSharedPreferences.getCurrentPassword(),
				LocalisationHelper.GetCurrentLanguageCode() );
	}

	private void ShowProgressBar() {
		_LoadWinnersContentProgressBar.setVisibility(View.VISIBLE);
		_WinnersContentLinearLayout.setVisibility(View.GONE);
	}

	private void HideProgressBar() {
		_LoadWinnersContentProgressBar.setVisibility(View.GONE);
		_WinnersContentLinearLayout.setVisibility(View.VISIBLE);
	}

	private void ShowDialogBoxMessage(String sTitle, String sErrorMessage) {
		// A missing or finishing activity means no dialog at all, which avoids showing a window
		// for a dead activity.
		if ( _activity != null && _activity.isFinishing() == false ) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				// Null or empty strings leave the title or message unset rather than showing a
				// blank one.
				if ( sTitle != null && sTitle.length() > 0 )
					builder.setTitle(sTitle);
				if ( sErrorMessage != null && sErrorMessage.length() > 0 )
					builder.setMessage(sErrorMessage);
				builder.setCancelable(true);
				// Any exception from building or showing the dialog is swallowed, so the error is
				// simply not displayed.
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

	//
	// Implements TabBaseInterface.
	//

	@Override
	public void ResetTabState() {
	}

	//
	// Private methods.
	//

	private Handler getGetWinnersSuccessHandler()
	{
	    Handler GetWinnersSuccessHandler = new Handler()
	    {
	        @SuppressWarnings("unchecked")
			public void handleMessage(Message message)
	        {       
	        	// message.obj is expected to be a List of WinnerData; another type throws
	        	// ClassCastException here.
	        	List<WinnerData> objAllWinners = (List<WinnerData>) message.obj;

			    // A null or empty list leaves the ViewFlow as it was, but the handlers are still
			    // removed and the progress bar hidden.
			    if ( objAllWinners != null && objAllWinners.size() > 0 ) {
			    	WinnersBaseAdapter objWinnersBaseAdapter = new WinnersBaseAdapter(_activity, _context, objAllWinners);
					// The carousel starts on the first winner, index 0.
					_WinnersViewflow.setAdapter(objWinnersBaseAdapter, 0);
					_WinnersViewflow.setFlowIndicator(_WinnersViewFlowIndic);
			    }

			    // Removing both handlers after either reply means a later reply reaches nothing
			    // until BindContent registers fresh ones.
			    _objWinnerController.removeGetWinnersSuccessHandler();
			    _objWinnerController.removeGetWinnersErrorHandler();
			    HideProgressBar();

			}
	    };
	    return GetWinnersSuccessHandler;
	}

	private Handler getGenericErrorHandler()
	{
	    Handler GenericErrorHandler = new Handler()
	    {
	        public void handleMessage(Message message)
	        {       
	        	ResultGenericObject objResultGenericObject = (ResultGenericObject) message.obj;

			    _objWinnerController.removeGetWinnersSuccessHandler();
			    _objWinnerController.removeGetWinnersErrorHandler();
			    
	        	HideProgressBar();
			    
			    // The null title makes the dialog show only the controller's message.
			    ShowDialogBoxMessage(null, objResultGenericObject.getMessage());
			}
	    };
	    return GenericErrorHandler;

}

}
