// Stand-in for the Baidu map SDK's MKSearch: geocoding through Android's Geocoder, answered on the main thread to the listener's onGetAddrResult.
package com.baidu.mapapi.search;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import standin.DeviceLocation;

public class MKSearch {
	/** The SDK's "no result" error code. */
	private static final int ERROR_RESULT_NOT_FOUND = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.context = manager == null ? null : manager.getContext();
		this.listener = listener;
		return true;
	}

	/** Position to address: always answers with error 0; the address parts are empty when Geocoder has none. */
	public int reverseGeocode(final GeoPoint point) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Address a = context == null ? null : DeviceLocation.reverse(context, point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
				listener.onGetAddrResult(info(1, point, nonNull(DeviceLocation.line(a)), a), 0);
			}
		});
		return 0;
	}

	/** Address (within city) to position; error 100 and a null result when Geocoder finds nothing. */
	public int geocode(final String address, final String city) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String query = city == null || address.contains(city) ? address : city + address;
				Address a = context == null ? null : DeviceLocation.lookup(context, query);
				if (a == null || !a.hasLatitude() || !a.hasLongitude()) {
					listener.onGetAddrResult(null, ERROR_RESULT_NOT_FOUND);
				} else {
					GeoPoint p = new GeoPoint((int) (a.getLatitude() * 1E6), (int) (a.getLongitude() * 1E6));
					listener.onGetAddrResult(info(0, p, address, a), 0);
				}
			}
		});
		return 0;
	}

	private static MKAddrInfo info(int type, GeoPoint point, String strAddr, Address a) {
		MKAddrInfo info = new MKAddrInfo();
		info.type = type;
		info.geoPt = point;
		info.strAddr = strAddr;
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.province = nonNull(DeviceLocation.province(a));
		info.addressComponents.city = nonNull(DeviceLocation.city(a));
		info.addressComponents.district = nonNull(DeviceLocation.district(a));
		return info;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
