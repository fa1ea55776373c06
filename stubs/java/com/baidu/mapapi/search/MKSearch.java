package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

/**
 * Stand-in for the Baidu map SDK's search service, working on the gazetteer stubs/regions.json
 * (provinces, their cities and the cities' districts, with centres in degrees):
 * geocode finds the place an address names, reverseGeocode the place nearest a point, and the
 * route searches join two nodes with a straight route. Answers go to the listener given to
 * init, on the main thread: error 0 with a result, or ERROR_NOT_FOUND with null.
 */
public class MKSearch {
	static final String TAG = "MKSearch";
	static final String GAZETTEER = "stubs/regions.json";
	static final int ERROR_NOT_FOUND = 1;
	private static JSONArray sProvinces;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile MKSearchListener mListener;

	/** Keeps the listener; answers that arrive while there is none are dropped. */
	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	/**
	 * The most specific place that the address names within the named city: one of the city's
	 * districts, else the city, else its province. An empty city means any city.
	 */
	public int geocode(String address, String city) {
		final MKAddrInfo info = locate(address, city);
		return answer(l -> l.onGetAddrResult(info, info == null ? ERROR_NOT_FOUND : 0));
	}

	/** The gazetteer place nearest the point (a district, or a city or province without any). */
	public int reverseGeocode(GeoPoint point) {
		final MKAddrInfo info = point == null ? null : nearest(point);
		return answer(l -> l.onGetAddrResult(info, info == null ? ERROR_NOT_FOUND : 0));
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		GeoPoint a = point(start, startCity);
		GeoPoint b = point(end, endCity);
		final MKWalkingRouteResult result = a == null || b == null ? null
				: new MKWalkingRouteResult(node(end, b), new MKRoutePlan(new MKRoute(a, b)));
		return answer(l -> l.onGetWalkingRouteResult(result, result == null ? ERROR_NOT_FOUND : 0));
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		GeoPoint a = point(start, startCity);
		GeoPoint b = point(end, endCity);
		final MKDrivingRouteResult result = a == null || b == null ? null
				: new MKDrivingRouteResult(node(end, b), new MKRoutePlan(new MKRoute(a, b)));
		return answer(l -> l.onGetDrivingRouteResult(result, result == null ? ERROR_NOT_FOUND : 0));
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		GeoPoint a = point(start, city);
		GeoPoint b = point(end, city);
		final MKTransitRouteResult result = a == null || b == null ? null
				: new MKTransitRouteResult(node(end, b), new MKTransitRoutePlan(new MKRoute(a, b)));
		return answer(l -> l.onGetTransitRouteResult(result, result == null ? ERROR_NOT_FOUND : 0));
	}

	/** Posts the answer to the main thread, for the listener there is then. */
	private int answer(final Consumer<MKSearchListener> answer) {
		mHandler.post(() -> {
			MKSearchListener listener = mListener;
			if (listener != null) {
				answer.accept(listener);
			}
		});
		return 0;
	}

	/** A node's point, or the place its name names in the city; null when it has neither. */
	private static GeoPoint point(MKPlanNode node, String city) {
		if (node == null) {
			return null;
		}
		if (node.pt != null) {
			return node.pt;
		}
		MKAddrInfo info = locate(node.name, city);
		return info == null ? null : info.geoPt;
	}

	private static MKPlanNode node(MKPlanNode given, GeoPoint pt) {
		MKPlanNode node = new MKPlanNode();
		node.pt = pt;
		node.name = given.name;
		return node;
	}

	private static MKAddrInfo locate(String address, String city) {
		if (address == null || address.trim().length() == 0) {
			return null;
		}
		boolean anyCity = city == null || city.trim().length() == 0;
		MKAddrInfo best = null;
		int bestLevel = 0;
		JSONArray provinces = provinces();
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject province = provinces.optJSONObject(i);
			JSONArray cities = province.optJSONArray("cities");
			for (int j = 0; cities != null && j < cities.length(); j++) {
				JSONObject c = cities.optJSONObject(j);
				if (!anyCity && !names(city, c.optString("name"))) {
					continue;
				}
				JSONArray districts = c.optJSONArray("districts");
				for (int k = 0; districts != null && k < districts.length() && bestLevel < 3; k++) {
					JSONObject district = districts.optJSONObject(k);
					if (names(address, district.optString("name"))) {
						best = info(province, c, district, district);
						bestLevel = 3;
					}
				}
				if (bestLevel < 2 && names(address, c.optString("name"))) {
					best = info(province, c, null, c);
					bestLevel = 2;
				}
				if (bestLevel < 1 && names(address, province.optString("name"))) {
					best = info(province, null, null, province);
					bestLevel = 1;
				}
			}
		}
		return best;
	}

	private static MKAddrInfo nearest(GeoPoint point) {
		double lat = point.getLatitudeE6() / 1E6;
		double lng = point.getLongitudeE6() / 1E6;
		MKAddrInfo best = null;
		double bestDistance = Double.MAX_VALUE;
		JSONArray provinces = provinces();
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject province = provinces.optJSONObject(i);
			JSONArray cities = province.optJSONArray("cities");
			if (cities == null || cities.length() == 0) {
				double d = distance(lat, lng, province);
				if (d < bestDistance) {
					bestDistance = d;
					best = info(province, null, null, province);
				}
			}
			for (int j = 0; cities != null && j < cities.length(); j++) {
				JSONObject c = cities.optJSONObject(j);
				JSONArray districts = c.optJSONArray("districts");
				if (districts == null || districts.length() == 0) {
					double d = distance(lat, lng, c);
					if (d < bestDistance) {
						bestDistance = d;
						best = info(province, c, null, c);
					}
				}
				for (int k = 0; districts != null && k < districts.length(); k++) {
					JSONObject district = districts.optJSONObject(k);
					double d = distance(lat, lng, district);
					if (d < bestDistance) {
						bestDistance = d;
						best = info(province, c, district, district);
					}
				}
			}
		}
		if (best != null) {
			best.geoPt = point;
		}
		return best;
	}

	/** Whether the text names the place: its full name, or the name without 省/市/区/县 etc. */
	private static boolean names(String text, String name) {
		if (name.length() == 0) {
			return false;
		}
		if (text.contains(name)) {
			return true;
		}
		String shortName = name.replaceAll("(特别行政区|自治区|自治州|自治县|新区|省|市|区|县)$", "");
		return shortName.length() >= 2 && text.contains(shortName);
	}

	/** Squared distance in degrees of latitude, longitude shrunk by the latitude's cosine. */
	private static double distance(double lat, double lng, JSONObject place) {
		double dLat = place.optDouble("lat") - lat;
		double dLng = (place.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
		return dLat * dLat + dLng * dLng;
	}

	private static MKAddrInfo info(JSONObject province, JSONObject city, JSONObject district, JSONObject at) {
		MKGeocoderAddressComponent parts = new MKGeocoderAddressComponent();
		parts.province = province.optString("name");
		parts.city = city == null ? "" : city.optString("name");
		parts.district = district == null ? "" : district.optString("name");
		MKAddrInfo info = new MKAddrInfo();
		info.geoPt = new GeoPoint((int) (at.optDouble("lat") * 1E6), (int) (at.optDouble("lng") * 1E6));
		// A city named like its province (北京市 in 北京市) is written once.
		info.strAddr = parts.province + (parts.city.equals(parts.province) ? "" : parts.city) + parts.district;
		info.addressComponents = parts;
		return info;
	}

	private static synchronized JSONArray provinces() {
		if (sProvinces == null) {
			try {
				String text = new String(Files.readAllBytes(Paths.get(GAZETTEER)), StandardCharsets.UTF_8);
				sProvinces = new JSONObject(text).getJSONArray("provinces");
			} catch (Exception e) {
				Log.e(TAG, "cannot read the gazetteer " + GAZETTEER, e);
				return new JSONArray();
			}
		}
		return sProvinces;
	}
}
