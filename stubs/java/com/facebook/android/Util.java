package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook client's utilities (see Facebook): reads a graph answer.
 */
public final class Util {
	private Util() {
	}

	/** The answer as JSON; an "error" object in it is thrown as a FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// A bare true or false answer throws JSONException here, unlike Facebook's parser.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.optString("message", error.toString()));
		}
		return json;
	}
}
