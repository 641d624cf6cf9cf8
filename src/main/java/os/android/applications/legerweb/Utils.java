/*
 * Small lookups on a Context: whether the GPS provider is switched on, and this package's version
 * name and code, read from its own PackageInfo.
 */
package os.android.applications.legerweb;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.LocationManager;

public class Utils {
	public static boolean IsGPSLocationProviderActive(Context context) {
		LocationManager objLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A missing location service counts as GPS off rather than throwing.
		return objLocationManager != null && objLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Version name, shown on About. */
	public static String GetAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// Rethrown unchecked, so callers need no try block; the lookup only ever names this
			// app's own package.
			throw new RuntimeException(e);
		}
	}

	/** Version code. */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
