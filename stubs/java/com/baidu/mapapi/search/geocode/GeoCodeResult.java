// Stand-in for the Baidu search SDK's GeoCodeResult: forward geocoding result (never produced here).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
