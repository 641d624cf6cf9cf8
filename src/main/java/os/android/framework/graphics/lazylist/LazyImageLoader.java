/*
 * Keeps two synchronized maps. One maps each URL to its loaded bitmap and is shared by all the
 * views of one loader; the other maps each view to the URL it was last asked to show. Loads run on
 * a shared pool of three threads. Each finished load is cached, then posted to the main looper,
 * where only a view still mapped to that URL receives it. A failed or undecodable load caches
 * nothing and leaves the placeholder, so the next DisplayImage call for that URL tries again.
 */
package os.android.framework.graphics.lazylist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows pictures from their URLs in image views. The view shows the placeholder while its
 * picture loads in the background; a loaded picture is kept in memory and set on the view on the
 * UI thread, unless the view has been given another URL meanwhile.
 */
public class LazyImageLoader
{
	private static final String TAG = LazyImageLoader.class.getSimpleName();

	private final int _iPlaceholderResId;
	private final Map<String, Bitmap> _objMemoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys, so a view its screen has dropped can be garbage-collected while it is still
	 * listed here.
	 */
	private final Map<ImageView, String> _objViewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/** One pool of daemon threads loads for every loader. */
	private static final ExecutorService _objExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	public LazyImageLoader(Context context, int iPlaceholderResId)
	{
		_iPlaceholderResId = iPlaceholderResId;
	}

	public void DisplayImage(final String sUrl, final Activity activity, final ImageView objImageView)
	{
		// Recorded first, so a load still running for this view's old URL no longer matches; a
		// null URL matches no load.
		_objViewUrls.put(objImageView, sUrl);
		Bitmap objBitmap = sUrl == null ? null : _objMemoryCache.get(sUrl);
		if (objBitmap != null)
		{
			objImageView.setImageBitmap(objBitmap);
			return;
		}
		objImageView.setImageResource(_iPlaceholderResId);
		// A null or empty URL stops at the placeholder and starts no load.
		if (sUrl == null || sUrl.length() <= 0)
			return;

		_objExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap objLoadedBitmap = LoadBitmap(sUrl);
				if (objLoadedBitmap == null)
					return;
				_objMemoryCache.put(sUrl, objLoadedBitmap);
				// Through the main looper, not the activity: TabResults builds its adapter, with its
				// activity still null, before the Results tab is first shown.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// A recycled view may stand for another URL by now.
						if (sUrl.equals(_objViewUrls.get(objImageView)))
							objImageView.setImageBitmap(objLoadedBitmap);
					}
				});
			}
		});
	}

	private static Bitmap LoadBitmap(String sUrl)
	{
		HttpURLConnection objConnection = null;
		try
		{
			objConnection = (HttpURLConnection) new URL(sUrl).openConnection();
			// Connecting and reading may each take up to 30 seconds before the load gives up.
			objConnection.setConnectTimeout(30000);
			objConnection.setReadTimeout(30000);
			objConnection.setInstanceFollowRedirects(true);
			InputStream objInputStream = objConnection.getInputStream();
			try
			{
				// decodeStream returns null when the bytes are not an image, and DisplayImage
				// treats that as a failure.
				return BitmapFactory.decodeStream(objInputStream);
			}
			finally
			{
				objInputStream.close();
			}
		}
		catch (Exception ex)
		{
			Log.w(TAG, "Cannot load " + sUrl + ": " + ex);
			return null;
		}
		finally
		{
			if (objConnection != null)
				objConnection.disconnect();
		}
	}
}
