/*
 * Wraps the system LocationManager. startListening subscribes this object to the GPS provider with
 * no minimum time or distance, so every fix arrives. Each fix is turned into two strings and
 * passed to the single listener set by setOnLocationChangeListener, until stopListening removes
 * the subscription.
 */
package os.android.applications.legerweb;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Listens to the GPS provider and hands each fix on as longitude and latitude strings.
 */
public class GeoLocalisationListener implements LocationListener {

	public interface OnLocationChangeListener {
		void onLocationChanged(String sLongitude, String sLatitude);
	}

	private final LocationManager _objLocationManager;
	/**
	 * Null until set; fixes that arrive while no listener is set are dropped.
	 */
	private OnLocationChangeListener _objOnLocationChangeListener = null;

	public GeoLocalisationListener(Context context) {
		_objLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setOnLocationChangeListener(OnLocationChangeListener listener) {
		_objOnLocationChangeListener = listener;
	}

	public void startListening() {
		_objLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	}

	public void stopListening() {
		_objLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (_objOnLocationChangeListener != null) {
			// String.valueOf on a double gives its decimal form, e.g. -73.5 becomes "-73.5";
			// longitude is passed first.
			_objOnLocationChangeListener.onLocationChanged(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
