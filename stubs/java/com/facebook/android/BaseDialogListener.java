package com.facebook.android;

import android.util.Log;

/**
 * Stand-in for the Facebook client's base dialog listener (see Facebook): subclasses handle the
 * completion; a dialog error is logged.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {
	public void onError(DialogError e) {
		Log.e("Facebook", "dialog error: " + e.getMessage());
	}
}
