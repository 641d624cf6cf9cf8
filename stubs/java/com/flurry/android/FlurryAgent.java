package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent: no analytics service is reached. It counts the open
 * sessions of each context and logs when one opens and closes.
 */
public final class FlurryAgent {
	private static final Map<Context, Integer> openSessions = new HashMap<Context, Integer>();

	public static synchronized void onStartSession(Context context, String apiKey) {
		Integer count = openSessions.get(context);
		openSessions.put(context, count == null ? 1 : count + 1);
		Log.i("FlurryAgent", "session opened for " + context.getClass().getSimpleName() + " with key " + apiKey);
	}

	public static synchronized void onEndSession(Context context) {
		Integer count = openSessions.get(context);
		if (count == null || count <= 1) {
			openSessions.remove(context);
		} else {
			openSessions.put(context, count - 1);
		}
		Log.i("FlurryAgent", "session closed for " + context.getClass().getSimpleName());
	}

	/** Number of sessions open for a context. */
	public static synchronized int getOpenSessionCount(Context context) {
		Integer count = openSessions.get(context);
		return count == null ? 0 : count;
	}
}
