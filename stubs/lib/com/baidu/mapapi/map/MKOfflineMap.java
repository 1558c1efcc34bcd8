// Stand-in for the Baidu map SDK's MKOfflineMap: a small fixed city list whose "downloads" finish at once (no data is fetched); scan() finds no packages.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_VER_UPDATE = 4;
	public static final int TYPE_NEW_OFFLINE = 6;

	/** Download states by city id; kept for the whole process, like the SDK's files. */
	private static final Map<Integer, MKOLUpdateElement> elements = new LinkedHashMap<Integer, MKOLUpdateElement>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<MKOLSearchRecord> cities = new ArrayList<MKOLSearchRecord>();
	private final Map<Integer, GeoPoint> centres = new LinkedHashMap<Integer, GeoPoint>();
	private MKOfflineMapListener listener;

	public MKOfflineMap() {
		cities.add(city(131, "北京市", 9832448, 39915000, 116404000));
		cities.add(city(289, "上海市", 8126464, 31230000, 121473000));
		cities.add(city(332, "天津市", 6291456, 39125000, 117190000));
		MKOLSearchRecord province = city(7, "广东省", 0, 23129000, 113264000);
		province.cityType = 1;
		province.childCities = new ArrayList<MKOLSearchRecord>();
		province.childCities.add(city(257, "广州市", 7340032, 23129000, 113264000));
		province.childCities.add(city(340, "深圳市", 6815744, 22543000, 114058000));
		for (MKOLSearchRecord c : province.childCities) {
			province.size += c.size;
		}
		cities.add(province);
	}

	private MKOLSearchRecord city(int id, String name, int size, int latE6, int lonE6) {
		MKOLSearchRecord r = new MKOLSearchRecord();
		r.cityID = id;
		r.cityName = name;
		r.size = size;
		r.cityType = 2;
		centres.put(id, new GeoPoint(latE6, lonE6));
		return r;
	}

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return cities;
	}

	/** Cities (and provinces) whose name matches, with or without the 市/省 suffix; null when none. */
	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> found = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord r : cities) {
			if (matches(r, name)) {
				found.add(r);
			}
			if (r.childCities != null) {
				for (MKOLSearchRecord c : r.childCities) {
					if (matches(c, name) && !found.contains(c)) {
						found.add(c);
					}
				}
			}
		}
		return found.isEmpty() ? null : found;
	}

	private static boolean matches(MKOLSearchRecord r, String name) {
		return name != null && r.cityName.replaceAll("[市省]$", "").equals(name.replaceAll("[市省]$", ""));
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return elements.get(cityID);
	}

	/** null when nothing was started. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return elements.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(elements.values());
	}

	/** Marks the city downloading, then (on the main thread) finished, telling the listener each time. */
	public boolean start(final int cityID) {
		GeoPoint centre = centres.get(cityID);
		if (centre == null) {
			return false;
		}
		MKOLUpdateElement e = elements.get(cityID);
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityID = cityID;
			e.geoPt = centre;
			elements.put(cityID, e);
		}
		if (e.status == MKOLUpdateElement.FINISHED) {
			return true;
		}
		e.status = MKOLUpdateElement.DOWNLOADING;
		final MKOLUpdateElement element = e;
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyUpdate(cityID);
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A pause or removal in between stops the download.
				if (element.status == MKOLUpdateElement.DOWNLOADING && elements.get(cityID) == element) {
					element.ratio = 100;
					element.status = MKOLUpdateElement.FINISHED;
					notifyUpdate(cityID);
				}
			}
		});
		return true;
	}

	public boolean pause(int cityID) {
		MKOLUpdateElement e = elements.get(cityID);
		if (e == null || e.status == MKOLUpdateElement.FINISHED) {
			return false;
		}
		e.status = MKOLUpdateElement.SUSPENDED;
		return true;
	}

	public boolean remove(int cityID) {
		return elements.remove(cityID) != null;
	}

	/** Imports offline packages from storage: the stand-in has none, so 0. */
	public int scan() {
		return 0;
	}

	private void notifyUpdate(int cityID) {
		if (listener != null) {
			listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
		}
	}
}
