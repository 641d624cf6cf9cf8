/*
 * Runs a two-step OAuth exchange on two worker threads. The thread started in onCreate fetches the
 * request token and opens the browser. The thread started in onNewIntent trades the verifier for
 * the access token, stores it, then posts the tweet. The Twitter client and the request token are
 * fields shared by the two steps, so the callback must arrive after the first thread has set the
 * token. Every ending goes through Finish, which shows a toast and closes the activity on the UI
 * thread.
 */
package os.android.applications.legerweb.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.R;

/**
 * Signs the member in to Twitter, then sends the tweet given in the "tweet_msg" extra. It gets a
 * request token and opens its authorization page in the browser; the browser comes back to
 * ConfigFile.TWITTER_OAUTH_CALLBACK_URL, delivered to this single-task activity by onNewIntent,
 * with the oauth_verifier that buys the access token. The token is stored in the default
 * preferences for TwitterUtils. Network calls run off the UI thread.
 */
public class PrepareRequestTokenActivity extends Activity
{
	private static final String TAG = PrepareRequestTokenActivity.class.getSimpleName();

	private Twitter _objTwitter;
	private RequestToken _objRequestToken;
	private String _sTweetMessage;
	private SharedPreferences _mPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_sTweetMessage = getIntent().getStringExtra("tweet_msg");
		_mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Built with no access token, since only the application's keys are needed to ask for a
		// request token.
		_objTwitter = TwitterUtils.NewTwitter(null, null);

		new Thread() {
			public void run() {
				try {
					_objRequestToken = _objTwitter.getOAuthRequestToken(ConfigFile.TWITTER_OAUTH_CALLBACK_URL);
					final Intent objBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_objRequestToken.getAuthorizationURL()));
					// startActivity runs on the UI thread; only the network call stays on the
					// worker thread.
					runOnUiThread(new Runnable() {
						public void run() {
							startActivity(objBrowserIntent);
						}
					});
				} catch (Exception ex) {
					Log.e(TAG, "Cannot get the request token", ex);
					// The exception's message replaces the placeholder in the string;
					// String.valueOf turns a null message into the text null.
					Finish(getString(R.string.invite_from_social_network_twitter_internal_error_message).replace("<legerweb:TwitterError>", String.valueOf(ex.getMessage())));
				}
			}
		}.start();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Intents that are not the OAuth callback are ignored, and the activity stays open.
		if (uri == null || !uri.toString().startsWith(ConfigFile.TWITTER_OAUTH_CALLBACK_URL))
			return;
		final String sVerifier = uri.getQueryParameter("oauth_verifier");
		// Without a verifier (authorization denied) nothing is sent.
		if (sVerifier == null || _objRequestToken == null) {
			finish();
			return;
		}

		new Thread() {
			public void run() {
				try {
					AccessToken objAccessToken = _objTwitter.getOAuthAccessToken(_objRequestToken, sVerifier);
					_mPrefs.edit()
						.putString(TwitterUtils.OAUTH_TOKEN, objAccessToken.getToken())
						.putString(TwitterUtils.OAUTH_TOKEN_SECRET, objAccessToken.getTokenSecret())
						.commit();
				} catch (Exception ex) {
					Log.e(TAG, "Cannot get the access token", ex);
					Finish(getString(R.string.invite_from_social_network_twitter_internal_error_message).replace("<legerweb:TwitterError>", String.valueOf(ex.getMessage())));
					return;
				}
				// Any failure to send, whatever its cause, shows the duplicate message.
				boolean bSent = false;
				try {
					TwitterUtils.sendTweet(_mPrefs, _sTweetMessage);
					bSent = true;
				} catch (Exception ex) {
					Log.e(TAG, "Cannot send the tweet", ex);
				}
				Finish(getString(bSent ? R.string.invite_from_social_network_tweeter_send_feed_success_message : R.string.invite_from_social_network_tweeter_doublons_error_message));
			}
		}.start();
	}

	/** Shows the message and finishes, on the UI thread. */
	private void Finish(final String sMessage)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(PrepareRequestTokenActivity.this, sMessage, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
