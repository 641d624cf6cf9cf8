/*
 * Inflates a layout holding one ResultsPicturesImageView, switches the window to a 32-bit RGBA
 * pixel format and asks a LazyImageLoader to fill that view from a fixed image address. A
 * FlurryAgent session is opened in onStart and closed in onStop, so each visible period of the
 * activity counts as one session.
 */
package os.android.applications.legerweb.views;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.widgets.ResultsPicturesImageView;
import os.android.framework.graphics.lazylist.LazyImageLoader;

public class TestActivity extends Activity
	{

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);
		getWindow().getAttributes().format = PixelFormat.RGBA_8888;
		ResultsPicturesImageView objTestImageView = (ResultsPicturesImageView)findViewById(R.id.TestImageView);
		
		String sImageUrl = "https://images.example/images/Mobile/16_Iphone.png";
		LazyImageLoader objLazyImageLoader = new LazyImageLoader(TestActivity.this,R.drawable.results_cadre_no_photo);
		objLazyImageLoader.DisplayImage(sImageUrl, TestActivity.this,objTestImageView);


		}

	@Override
	public void onStart()
		{
		super.onStart();
		// Paired with onEndSession in onStop; the session key is read from ConfigFile.
		FlurryAgent.onStartSession(this, ConfigFile.FlurryStatsKey);
		}

	@Override
	public void onStop()
		{
		super.onStop();
		FlurryAgent.onEndSession(this);
		}
	}
