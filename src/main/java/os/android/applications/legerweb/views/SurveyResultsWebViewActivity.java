package os.android.applications.legerweb.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import com.flurry.android.FlurryAgent;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.R;

public class SurveyResultsWebViewActivity extends Activity
{
	//Objects
	private Context _context = null;
	private WebView _ResultsWebView = null;
	private ProgressDialog _objProgressDialog;
	
	private class ResultsWebViewClient extends WebViewClient
	{	    
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true after loading the URL here keeps link navigation inside this WebView.
			// An empty URL returns false and leaves the load to the WebView.
			boolean bFlag = true;
			
			if(url != null && url.length() > 0)
			{
				view.loadUrl(url);
				view.setInitialScale(1);
			}
			else
			{
				view.setInitialScale(-1);
				
				bFlag = false;
			}
			
			return bFlag;
	    }

		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			ShowProgressDialog();
			
			//PDF files are shown through the Google Docs viewer
	        if(url.toLowerCase().indexOf(".pdf") > -1 && url.toLowerCase().indexOf("docs.google.com") <= -1)
	        {
	        	// The docs.google.com check keeps the viewer URL, which itself contains ".pdf",
	        	// from being wrapped again when its own page starts. The PDF URL is encoded, so
	        	// that its own query stays part of it.
	        	view.loadUrl("http://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(url)); 
				view.setInitialScale(1);
	        }
	    }

		@Override
	    public void onPageFinished(WebView view, String url)
		{
			HideProgressDialog();
	    }
	 }
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_results_webview);

        getWindow().setFormat(PixelFormat.RGBA_8888); //To have gradient instead of band
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER); //To have gradient instead of band
        
        //Set context
        _context = this;
        
        _ResultsWebView = (WebView)findViewById(R.id.ResultsWebView);
        _ResultsWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = _ResultsWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        _ResultsWebView.setWebViewClient(new ResultsWebViewClient());
         
        String sSurveyResultsUrlToLoad = null;
        
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
        	sSurveyResultsUrlToLoad = extras.getString("SurveyResultsUrlToLoad");
         }
         
        // Nothing is loaded when the extra is missing or empty, so the WebView stays blank.
        if(sSurveyResultsUrlToLoad != null && sSurveyResultsUrlToLoad.length() > 0)
        {
        	_ResultsWebView.loadUrl(sSurveyResultsUrlToLoad);
         }
    }
    
    private void ShowProgressDialog()
    {
		// At most one dialog shows at a time. onPageStarted fires again for the PDF viewer
		// reload, and repeated calls then do nothing.
		if(_objProgressDialog == null || !_objProgressDialog.isShowing())
		{
			_objProgressDialog = new ProgressDialog(_context);
			_objProgressDialog.setMessage(_context.getString(R.string.ProgressDialogMessage));
			_objProgressDialog.show();
		}
    }
    
    private void HideProgressDialog()
    {
    	//Close progress dialog
	    if(_objProgressDialog != null && _objProgressDialog.isShowing())
		{
	    	_objProgressDialog.dismiss();
	    	// Cleared so the next page start builds and shows a new dialog.
	    	_objProgressDialog = null;
		}
     }
    
    @Override
	public void onStart()
	{
	    super.onStart();
	    
	    //Flurry
	    //Start Session
	    FlurryAgent.onStartSession(this, ConfigFile.FlurryStatsKey);
	}
	
	@Override
	public void onStop()
	{
	   super.onStop();
	   
	   //Flurry
	   //Close Session
	   FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy()
	{
		// A dialog still showing for a page that was loading goes with the screen
		HideProgressDialog();
		super.onDestroy();
	}
}
