/*
 * Stand-in for AMap's location listener: Android's LocationListener plus AMap's fix.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
