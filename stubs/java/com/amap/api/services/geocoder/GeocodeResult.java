/*
 * Stand-in for AMap's forward geocoding result; the app only names the type.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
