/* Part of the replacement for the shop's server (see ShopServer.java). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server methods of the app's store screens, on the stores of data/stores.json (each with its
 * city id of the region set, lat, lng, kind "1" gold / "2" head office / "0" other, join for a
 * franchise store, phone, hours, delivery range in km, finished orders and photo paths).
 */
class StoreApi {

	private static JSONArray sStores;

	/** The stores, as in data/stores.json; other areas may read them (e.g. which stores serve a point). */
	public static synchronized JSONArray stores() {
		if (sStores == null) {
			sStores = (JSONArray) ShopServer.data("stores.json");
		}
		return sStores;
	}

	static void register(ShopServer server) {
		// the stores inside the map's visible bounds: their markers
		server.register("range_dealer", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject s : inside(r, "minlat", "maxlat", "minlng", "maxlng")) {
				out.put(new JSONObject().put("id", s.getString("id")).put("lng", s.get("lng")).put("lat", s.get("lat"))
						.put("IsGold", s.getString("kind")).put("shop_img", photo(s, 0)));
			}
			return out;
		});
		// the franchise stores (is_join=1) inside the bounds, for the map and the list
		server.register("get_join_list", r -> {
			boolean joinOnly = "1".equals(r.get("is_join"));
			JSONArray out = new JSONArray();
			for (JSONObject s : inside(r, "minlat", "maxlat", "minlng", "maxlng")) {
				if (!joinOnly || s.optBoolean("join")) {
					out.put(listed(s).put("id", s.getString("id")).put("coordinate1", s.get("lng")).put("coordinate2", s.get("lat"))
							.put("IsGold", s.getString("kind")).put("shop_img", photo(s, 0)).put("join_flag", s.optBoolean("join") ? "1" : ""));
				}
			}
			return out;
		});
		// the list screen's stores inside the bounds
		server.register("address_dealer", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject s : inside(r, "minlatitude", "maxlatitude", "minlongitude", "maxlongitude")) {
				out.put(listed(s).put("longitude", s.get("lng")).put("latitude", s.get("lat")).put("is_gold", s.getString("kind"))
						.put("rangetext", "配送范围" + s.getString("range") + "公里").put("shop_img1", photo(s, 0))
						.put("shop_img2", photo(s, 1)).put("shop_img3", photo(s, 2)));
			}
			return out;
		});
		// the stores counted per city, at the city's centre (the map zoomed out)
		server.register("nationwide_dealer", r -> {
			Map<String, JSONObject> cities = new LinkedHashMap<String, JSONObject>();
			JSONArray stores = stores();
			for (int i = 0; i < stores.length(); i++) {
				JSONObject s = stores.getJSONObject(i);
				JSONObject city = cities.get(s.getString("city"));
				if (city == null) {
					JSONObject centre = city(s.getString("city"));
					city = new JSONObject().put("num", 0).put("lng", centre.get("lng")).put("lat", centre.get("lat"))
							.put("mobile", s.getString("mobile"));
					cities.put(s.getString("city"), city);
				}
				city.put("num", city.getInt("num") + 1);
			}
			return new JSONArray(cities.values());
		});
		// one store's details (its pop-up and detail screen)
		server.register("dealer_detail", r -> {
			String id = r.need("id");
			JSONArray stores = stores();
			for (int i = 0; i < stores.length(); i++) {
				JSONObject s = stores.getJSONObject(i);
				if (s.getString("id").equals(id)) {
					return new JSONArray().put(new JSONObject().put("dealer_name", s.getString("dealer_name"))
							.put("address", s.getString("address")).put("mobile", s.getString("mobile")).put("IsGold", s.getString("kind"))
							.put("WorkBegin", s.getString("WorkBegin")).put("WorkEnd", s.getString("WorkEnd"))
							.put("FinishedNum", s.get("FinishedNum")).put("shop_img1", photo(s, 0))
							.put("shop_img2", photo(s, 1)).put("shop_img3", photo(s, 2)));
				}
			}
			throw new ShopServer.Fail(1, "没有该门店");
		});
	}

	/** The stores whose point lies within the bounds the request names (decimal degrees). */
	private static List<JSONObject> inside(Request r, String minLat, String maxLat, String minLng, String maxLng) throws Exception {
		double[] b = new double[4];
		String[] names = { minLat, maxLat, minLng, maxLng };
		for (int i = 0; i < 4; i++) {
			try {
				b[i] = Double.parseDouble(r.need(names[i]));
			} catch (NumberFormatException e) {
				throw new ShopServer.Fail(1, "参数错误: " + names[i]);
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray stores = stores();
		for (int i = 0; i < stores.length(); i++) {
			JSONObject s = stores.getJSONObject(i);
			double lat = s.getDouble("lat");
			double lng = s.getDouble("lng");
			if (lat >= b[0] && lat <= b[1] && lng >= b[2] && lng <= b[3]) {
				found.add(s);
			}
		}
		return found;
	}

	/** The fields that the list rows and the detail screen show. */
	private static JSONObject listed(JSONObject s) throws Exception {
		return new JSONObject().put("dealer_name", s.getString("dealer_name")).put("address", s.getString("address"))
				.put("own_mobile", s.getString("mobile")).put("range", s.getString("range"))
				.put("FinishedNum", s.get("FinishedNum")).put("WorkBegin", s.getString("WorkBegin")).put("WorkEnd", s.getString("WorkEnd"));
	}

	/** The store's n-th photo path, "" when it has fewer. */
	private static String photo(JSONObject s, int n) {
		JSONArray photos = s.optJSONArray("photos");
		return photos == null ? "" : photos.optString(n, "");
	}

	/** A city of the region set, by id: its centre. */
	private static JSONObject city(String id) throws Exception {
		JSONArray provinces = ShopServer.regions();
		for (int i = 0; i < provinces.length(); i++) {
			JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
			for (int j = 0; j < cities.length(); j++) {
				if (cities.getJSONObject(j).getString("id").equals(id)) {
					return cities.getJSONObject(j);
				}
			}
		}
		throw new IllegalStateException("no city " + id + " in the region set");
	}
}
