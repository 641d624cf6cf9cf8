/*
 * Stand-in for the Twitter API as twitter4j 3.0.3 calls it with its default configuration
 * (http://api.twitter.com): OAuth 1.0a request token, authorization page and access token, and
 * 1.1/statuses/update.json. Consumer keys (data.json) and tokens must be known; signatures are not
 * checked. The one Twitter user of data.json authorizes every request; a status he posts twice is
 * refused as Twitter refuses a duplicate: HTTP 403, error code 187, "Status is a duplicate.".
 */
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.obj;
import static backend.BackendServer.page;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

final class TwitterApi {
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final JSONObject _objConsumers;
	private final JSONObject _objUser;
	/** request token: consumer key, callback, verifier (once authorized) */
	private final Map<String, String[]> _mapRequestTokens = new HashMap<>();
	/** access token: consumer key */
	private final Map<String, String> _mapAccessTokens = new HashMap<>();
	private final List<String> _lstStatuses = new ArrayList<>();
	private final SecureRandom _objRandom = new SecureRandom();
	private long _lNextStatusId = 1000;

	TwitterApi(JSONObject objTwitter) throws Exception {
		_objConsumers = objTwitter.getJSONObject("consumers");
		_objUser = objTwitter.getJSONObject("user");
	}

	Reply route(Request r) throws Exception {
		// OAuth parameters come in the Authorization header, or else as request parameters
		Map<String, String> oauth = new HashMap<>();
		for (Matcher m = OAUTH_PARAM.matcher(r.sAuthorization == null ? "" : r.sAuthorization); m.find();) {
			oauth.put(m.group(1), BackendServer.decode(m.group(2)));
		}
		for (String sName : new String[] {"oauth_consumer_key", "oauth_token", "oauth_verifier", "oauth_callback"}) {
			oauth.putIfAbsent(sName, r.p(sName));
		}
		String sToken = oauth.get("oauth_token");
		switch (r.sPath) {
		case "/oauth/request_token":
			String sConsumer = oauth.get("oauth_consumer_key");
			if (!_objConsumers.has(sConsumer)) {
				return errors(401, 32, "Could not authenticate you.");
			}
			String sRequestToken = token();
			_mapRequestTokens.put(sRequestToken, new String[] {sConsumer, oauth.get("oauth_callback"), null});
			return form("oauth_token", sRequestToken, "oauth_token_secret", token(), "oauth_callback_confirmed", "true");
		case "/oauth/authorize":
		case "/oauth/authenticate":
			String[] request = _mapRequestTokens.get(sToken);
			if (request == null) {
				return page(403, "Twitter", "This authorization request is unknown or has expired.");
			}
			request[2] = token();
			if (request[1].isEmpty() || request[1].equals("oob")) {
				// The PIN here is the 32-character hex verifier itself, where Twitter shows the
				// user a short numeric PIN.
				return page(200, "Twitter", "Your PIN: " + request[2]);
			}
			Reply objRedirect = new Reply(302, BackendServer.HTML, "");
			objRedirect.sLocation = request[1] + (request[1].contains("?") ? "&" : "?") + "oauth_token=" + sToken + "&oauth_verifier=" + request[2];
			return objRedirect;
		case "/oauth/access_token":
			String[] authorized = _mapRequestTokens.get(sToken);
			if (authorized == null || authorized[2] == null || !authorized[2].equals(oauth.get("oauth_verifier"))) {
				return new Reply(401, "text/plain", "Invalid request token.");
			}
			_mapRequestTokens.remove(sToken);
			String sAccessToken = _objUser.getLong("id") + "-" + token();
			_mapAccessTokens.put(sAccessToken, authorized[0]);
			return form("oauth_token", sAccessToken, "oauth_token_secret", token(), "user_id", String.valueOf(_objUser.getLong("id")),
					"screen_name", _objUser.getString("screen_name"));
		case "/1.1/statuses/update.json":
			if (!oauth.get("oauth_consumer_key").equals(_mapAccessTokens.get(sToken))) {
				return errors(401, 89, "Invalid or expired token.");
			}
			// The length of the status is not checked here, unlike Twitter, which refuses an
			// over-long status with code 186.
			String sStatus = r.p("status");
			if (sStatus.isEmpty()) {
				return errors(403, 170, "Missing required parameter: status.");
			}
			if (_lstStatuses.contains(sStatus)) {
				return errors(403, 187, "Status is a duplicate.");
			}
			_lstStatuses.add(sStatus);
			long lId = _lNextStatusId++;
			String sNow = twitterDate(new Date());
			// The account's creation date is always the epoch here, and statuses_count counts only
			// the statuses this server has taken, where Twitter gives the account's real date and
			// count.
			JSONObject objUser = obj("id", _objUser.getLong("id"), "id_str", String.valueOf(_objUser.getLong("id")),
					"name", _objUser.getString("name"), "screen_name", _objUser.getString("screen_name"),
					"created_at", twitterDate(new Date(0)), "statuses_count", _lstStatuses.size());
			return json(obj("created_at", sNow, "id", lId, "id_str", String.valueOf(lId), "text", sStatus, "source", "web",
					"truncated", false, "favorited", false, "retweet_count", 0, "user", objUser));
		}
		return errors(404, 34, "Sorry, that page does not exist.");
	}

	private String token() {
		byte[] bytes = new byte[16];
		_objRandom.nextBytes(bytes);
		StringBuilder sToken = new StringBuilder();
		for (byte b : bytes) {
			sToken.append(String.format("%02x", b));
		}
		return sToken.toString();
	}

	private static String twitterDate(Date objDate) {
		SimpleDateFormat objFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		objFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return objFormat.format(objDate);
	}

	private static Reply form(String... keysAndValues) {
		StringBuilder sForm = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			sForm.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8));
		}
		return new Reply(200, "text/html; charset=utf-8", sForm.toString());
	}

	private static Reply errors(int iStatus, int iCode, String sMessage) throws Exception {
		return new Reply(iStatus, BackendServer.JSON, obj("errors", new JSONArray().put(obj("message", sMessage, "code", iCode))).toString());
	}
}
