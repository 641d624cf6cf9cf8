package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Facebook sign-in and sharing client: no network is reached. Opening a dialog
 * signs the application in; the "feed" dialog keeps the post it is given under a new id and
 * answers that id as "post_id". logout ends the session. The kept posts are read back by
 * AsyncFacebookRunner, and by tests through getPosts().
 */
public class Facebook {
	private static final Map<String, Bundle> posts = new LinkedHashMap<String, Bundle>();
	private static final Set<String> sessions = new HashSet<String>();
	private static int lastPostNumber = 0;

	private final String mAppId;

	public Facebook(String appId, int iconResId) {
		if (appId == null) {
			throw new IllegalArgumentException("You must specify your application ID when instantiating a Facebook object.");
		}
		mAppId = appId;
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		// Any other action is refused here, whereas the Facebook client opens a web dialog for any
		// action name.
		if (!"feed".equals(action)) {
			listener.onError(new DialogError("Unknown dialog: " + action));
			return;
		}
		String postId;
		synchronized (Facebook.class) {
			sessions.add(mAppId);
			lastPostNumber++;
			postId = mAppId + "_" + lastPostNumber;
			posts.put(postId, new Bundle(parameters));
		}
		Bundle values = new Bundle();
		values.putString("post_id", postId);
		listener.onComplete(values);
	}

	public void logout(Context context) throws MalformedURLException, IOException {
		synchronized (Facebook.class) {
			sessions.remove(mAppId);
		}
	}

	public boolean isSessionValid() {
		synchronized (Facebook.class) {
			return sessions.contains(mAppId);
		}
	}

	/** The post kept under this id, or null. */
	static synchronized Bundle getPost(String postId) {
		return posts.get(postId);
	}

	/** The posts kept so far, by id, in the order they were made. */
	public static synchronized Map<String, Bundle> getPosts() {
		return new LinkedHashMap<String, Bundle>(posts);
	}

	/** Answers of the dialogs. */
	public interface DialogListener {
		/**
		 * No onFacebookError or onCancel here, unlike the Facebook client's listener.
		 */
		void onComplete(Bundle values);

		void onError(DialogError e);
	}
}
