/*
 * Constants shared by other classes: the keys and secret given to the Twitter client, the callback
 * that brings the browser back after Twitter sign-in, and the compiled patterns that form fields
 * are matched against.
 */
package os.android.applications.legerweb;

import java.util.regex.Pattern;

/**
 * Keys and form rules shared by the screens.
 */
public class ConfigFile {
	public static final String FlurryStatsKey = "LEGERWEB-ANDROID";
	public static final String FACEBOOK_APP_ID = "100000000000001";

	// Twitter application and the callback that brings the member back to PrepareRequestTokenActivity
	public static final String TWITTER_CONSUMER_KEY = "legerweb-consumer-key";
	public static final String TWITTER_CONSUMER_SECRET = "legerweb-consumer-secret";
	public static final String TWITTER_OAUTH_CALLBACK_URL = "legerweb-twitter://callback";

	/**
	 * The part after the @ must contain a dot followed by at least two letters, so an address with
	 * no dot after the @ fails.
	 */
	public static final Pattern RegularExpression_EmailIsValid = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	// Checked on the upper-cased code without spaces, e.g. H2X1Y4
	public static final Pattern RegularExpression_CanadianPostalCodeIsValid = Pattern.compile("^[ABCEGHJ-NPRSTVXY][0-9][ABCEGHJ-NPRSTV-Z][0-9][ABCEGHJ-NPRSTV-Z][0-9]$");
	// 5 digits, or ZIP+4
	public static final Pattern RegularExpression_AmericanPostalCodeIsValid = Pattern.compile("^[0-9]{5}(-?[0-9]{4})?$");
}
