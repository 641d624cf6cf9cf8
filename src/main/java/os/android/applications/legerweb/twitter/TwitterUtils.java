/*
 * Holds the two preference keys for the access token and builds twitter4j clients from the app's
 * consumer keys. isAuthenticated and sendTweet read the token from whatever SharedPreferences they
 * are given, which must be the store that PrepareRequestTokenActivity writes to.
 */
package os.android.applications.legerweb.twitter;

import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

import os.android.applications.legerweb.ConfigFile;

/**
 * The member's Twitter access token, kept in the preferences under "oauth_token" and
 * "oauth_token_secret" by PrepareRequestTokenActivity, and the tweets sent with it.
 */
public class TwitterUtils
{
	public static final String OAUTH_TOKEN = "oauth_token";
	public static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";

	public static boolean isAuthenticated(SharedPreferences prefs)
	{
		// Both parts must be non-empty. An absent key reads as "", of length 0, so a token stored
		// only in part does not count as signed in.
		return prefs.getString(OAUTH_TOKEN, "").length() > 0 && prefs.getString(OAUTH_TOKEN_SECRET, "").length() > 0;
	}

	/** Posts the status; a status the service refuses (a duplicate, a revoked token...) throws. */
	public static void sendTweet(SharedPreferences prefs, String msg) throws TwitterException
	{
		// A new client is built for each tweet from the stored token; when no token is stored,
		// empty strings are passed.
		NewTwitter(prefs.getString(OAUTH_TOKEN, ""), prefs.getString(OAUTH_TOKEN_SECRET, "")).updateStatus(msg);
	}

	/** A client of the application, over https, with the member's access token if given. */
	static Twitter NewTwitter(String sToken, String sTokenSecret)
	{
		return new TwitterFactory(new ConfigurationBuilder()
				.setUseSSL(true)
				.setOAuthConsumerKey(ConfigFile.TWITTER_CONSUMER_KEY)
				.setOAuthConsumerSecret(ConfigFile.TWITTER_CONSUMER_SECRET)
				.setOAuthAccessToken(sToken)
				.setOAuthAccessTokenSecret(sTokenSecret)
				.build()).getInstance();
	}

	public static void ResetAuthentification(SharedPreferences prefs)
	{
		// Removes both keys in one commit, so isAuthenticated answers false afterwards.
		prefs.edit().remove(OAUTH_TOKEN).remove(OAUTH_TOKEN_SECRET).commit();
	}
}
