/*
 * Maps the device's default locale to the backend's language code: French gives FR, and every
 * other language gives EN.
 */
package os.android.applications.legerweb;

import java.util.Locale;

/**
 * The language code the backend is sent as L=.
 */
public class LocalisationHelper {
	public static String GetCurrentLanguageCode() {
		return Locale.getDefault().getLanguage().equals("fr") ? "FR" : "EN";
	}
}
