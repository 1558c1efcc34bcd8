// Stand-in helper shared by the Baidu and Amap location/search stand-ins (part of no SDK): the device's last fix from LocationManager and addresses from Geocoder.
package standin;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceLocation {
	private static final Map<Context, Geocoder> geocoders = new WeakHashMap<Context, Geocoder>();

	/** GPS_PROVIDER or NETWORK_PROVIDER (the constants themselves, so callers may compare with ==). */
	public final String provider;
	public final Location location;
	/** From Geocoder; null when it gives no answer. */
	public final Address address;

	private DeviceLocation(String provider, Location location, Address address) {
		this.provider = provider;
		this.location = location;
		this.address = address;
	}

	/** The last known GPS fix, else the network one; null when neither provider has a fix. */
	public static DeviceLocation read(Context context, boolean withAddress) {
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : providers) {
			Location l = null;
			try {
				l = lm == null ? null : lm.getLastKnownLocation(provider);
			} catch (RuntimeException e) {
				// No permission or no such provider: try the next one.
			}
			if (l != null) {
				Address a = withAddress ? reverse(context, l.getLatitude(), l.getLongitude()) : null;
				return new DeviceLocation(provider, l, a);
			}
		}
		return null;
	}

	/**
	 * The one Geocoder the stand-ins ask, per application context (under Robolectric a test sets
	 * its answers with shadowOf(DeviceLocation.geocoder(app)).setFromLocation(...)).
	 */
	public static synchronized Geocoder geocoder(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Geocoder g = geocoders.get(app);
		if (g == null) {
			g = new Geocoder(app);
			geocoders.put(app, g);
		}
		return g;
	}

	public static Address reverse(Context context, double lat, double lon) {
		try {
			return first(geocoder(context).getFromLocation(lat, lon, 1));
		} catch (Exception e) {
			return null;
		}
	}

	/** Name to address; from Android 13 through the listener form, which answers at once where it can. */
	public static Address lookup(Context context, String name) {
		try {
			if (Build.VERSION.SDK_INT < 33) {
				return first(geocoder(context).getFromLocationName(name, 1));
			}
			final List<List<Address>> result = new ArrayList<List<Address>>();
			final CountDownLatch done = new CountDownLatch(1);
			geocoder(context).getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					result.add(addresses);
					done.countDown();
				}

				@Override
				public void onError(String errorMessage) {
					done.countDown();
				}
			});
			done.await(20, TimeUnit.SECONDS);
			return result.isEmpty() ? null : first(result.get(0));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Baidu's BD-09 longitude/latitude (what the Baidu stand-in reports the device fix as) to GCJ-02, the
	 * inverse of the published GCJ-02 to BD-09 formula. Returns {lat, lon}.
	 */
	public static double[] gcj02(double lat, double lon) {
		double xPi = Math.PI * 3000.0 / 180.0;
		double x = lon - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}

	private static Address first(List<Address> list) {
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public static String province(Address a) {
		return a == null ? null : a.getAdminArea();
	}

	public static String city(Address a) {
		return a == null ? null : a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
	}

	public static String district(Address a) {
		return a == null ? null : a.getSubLocality();
	}

	/** The first address line, else province + city + district + street. */
	public static String line(Address a) {
		if (a == null) {
			return null;
		}
		if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
			return a.getAddressLine(0);
		}
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { province(a), city(a), district(a), a.getThoroughfare(), a.getSubThoroughfare() }) {
			if (s != null) {
				sb.append(s);
			}
		}
		return sb.toString();
	}
}
