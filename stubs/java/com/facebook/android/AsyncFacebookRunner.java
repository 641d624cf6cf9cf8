package com.facebook.android;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook client's asynchronous graph requests (see Facebook): no network is
 * reached. A request for a post id answers, on a background thread, the post that Facebook keeps
 * under that id as JSON, or a JSON error for an unknown id. Without a session the request is
 * refused.
 */
public class AsyncFacebookRunner {
	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				if (!mFacebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("An active access token must be used to query information about the current user."), null);
					return;
				}
				listener.onComplete(answer(graphPath), null);
			}
		}.start();
	}

	private static String answer(String graphPath) {
		try {
			Bundle post = Facebook.getPost(graphPath);
			if (post == null) {
				JSONObject error = new JSONObject();
				error.put("type", "GraphMethodException");
				error.put("message", "Unsupported get request: " + graphPath);
				return new JSONObject().put("error", error).toString();
			}
			JSONObject json = new JSONObject();
			json.put("id", graphPath);
			for (String key : post.keySet()) {
				json.put(key, String.valueOf(post.get(key)));
			}
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Answers of the requests. */
	public interface RequestListener {
		/**
		 * This listener has only these two callbacks, unlike the Facebook client's, which also has
		 * callbacks for I/O, file-not-found and malformed-URL failures.
		 */
		void onComplete(String response, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
