// Stand-in for the old Amap location API's AMapLocationListener: an Android LocationListener that also receives AMapLocation fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	/** null when no provider has a fix. */
	void onLocationChanged(AMapLocation location);
}
