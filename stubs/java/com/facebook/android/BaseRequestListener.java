package com.facebook.android;

import android.util.Log;

/**
 * Stand-in for the Facebook client's base request listener (see Facebook): subclasses handle the
 * answer; a refused request is logged.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
	public void onFacebookError(FacebookError e, Object state) {
		Log.e("Facebook", "request refused: " + e.getMessage());
	}
}
