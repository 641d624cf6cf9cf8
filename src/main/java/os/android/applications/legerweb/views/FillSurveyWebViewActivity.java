/*
 * Shows a survey page in a WebView, loaded from the URL passed in the "SurveyUrlToLoad" intent
 * extra, with JavaScript and zoom enabled. The inner FillSurveyWebViewClient keeps link navigation
 * inside the view. It also shows a progress dialog from each page start until that page finishes.
 * Pressing back returns RESULT_OK to the caller and finishes the activity. onDestroy dismisses any
 * dialog still showing.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.R;

public class FillSurveyWebViewActivity extends Activity {
	
	private Context _context = null;
	/**
	 * Null whenever no dialog has been shown or the last one was dismissed through
	 * HideProgressDialog.
	 */
	private ProgressDialog _objProgressDialog = null;
	private WebView	_FillSurveyWebView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_survey_webview);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		
		_context = this;
		
		_FillSurveyWebView = (WebView)findViewById(R.id.FillSurveyWebView);
		_FillSurveyWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		//Active le support javascript et les options de zoom
		WebSettings webSettings = _FillSurveyWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		// The client is set before any loadUrl, so the first page's start and finish callbacks
		// already drive the dialog.
		_FillSurveyWebView.setWebViewClient(new FillSurveyWebViewClient());
		String sSurveyUrlToLoad=null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sSurveyUrlToLoad = extras.getString("SurveyUrlToLoad");
		}
		// A missing or empty extra loads nothing and leaves the view blank.
		if(sSurveyUrlToLoad != null && sSurveyUrlToLoad.length() > 0)
		{
			_FillSurveyWebView.loadUrl(sSurveyUrlToLoad);
		}
	}
	

	/**********************************************************************************/
	// GENERIC METHODS
	/**********************************************************************************/
	private void ShowProgressDialog()
	{
		try
		{
			// A new dialog is created only when none is showing, so repeated page starts before a
			// finish do not stack dialogs.
			if(_objProgressDialog == null || !_objProgressDialog.isShowing())
			{
				_objProgressDialog = new ProgressDialog(_context);
				_objProgressDialog.setMessage(_context.getString(R.string.ProgressDialogMessage));
				_objProgressDialog.show();
			}
		}
		catch(Exception ex)
		{}
	}
	
	private void HideProgressDialog()
	{
		try
		{
			if (_objProgressDialog != null && _objProgressDialog.isShowing())
			{
				_objProgressDialog.dismiss();
				_objProgressDialog = null;
			}
		}
		catch(Exception ex)
		{}
	}
	/**********************************************************************************/
	@Override
	public void onBackPressed()
	{
		// RESULT_OK is returned whether or not the survey was completed. The caller only learns
		// that the screen was left.
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);

		FillSurveyWebViewActivity.this.finish();
		return;
	}
	/**********************************************************************************/
	// INNER CLASS : WebViewClient
	/**********************************************************************************/
	private class FillSurveyWebViewClient extends WebViewClient{
		@Override
		//openURL within webview
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
			boolean bRetour = false;
			// A null or empty URL returns false, which leaves the WebView to handle it itself.
			if(url != null && url.length() > 0)
			{
				view.loadUrl(url);

				view.setInitialScale(1);
				// Returning true tells the WebView that the URL is handled, since loadUrl has
				// already been issued on the same view.
				bRetour = true;
			}
			
			return bRetour;
	    }
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Paired with onPageFinished below. Each page load shows the dialog at its start and
			// hides it at its end.
			ShowProgressDialog();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			HideProgressDialog();
		}
	}
	/**********************************************************************************/
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, ConfigFile.FlurryStatsKey);
	}
 
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy()
	{
		// A dialog still showing for a page that was loading goes with the screen
		HideProgressDialog();
		super.onDestroy();
	}
	/**********************************************************************************/
}
