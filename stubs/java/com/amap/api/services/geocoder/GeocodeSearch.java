/*
 * Stand-in for AMap's GeocodeSearch: reverse geocoding handed on to Android's Geocoder, answered
 * on the main thread with rCode 0. Where the Geocoder knows no address for the point, the
 * address given is the point's coordinates.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				String line = null;
				try {
					// Android's Geocoder answers in place of AMap's service; on a device with no
					// geocoder backend it finds nothing, so the coordinate text below is used.
					List<Address> found = new Geocoder(context).getFromLocation(query.point.getLatitude(),
							query.point.getLongitude(), 1);
					if (found != null && !found.isEmpty()) {
						line = found.get(0).getAddressLine(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (line == null) {
					line = String.format(Locale.US, "%.5f, %.5f", query.point.getLatitude(), query.point.getLongitude());
				}
				final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(line));
				main.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onRegeocodeSearched(result, 0);
						}
					}
				});
			}
		}.start();
	}
}
