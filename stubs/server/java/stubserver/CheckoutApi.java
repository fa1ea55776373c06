/* Part of the replacement for the shop's server (see ShopServer.java). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The server methods of the app's checkout screens. */
class CheckoutApi {

	static void register(ShopServer server) {
		// the quick order's grid: one entry per spec (attr) of each product, id = the spec's id
		server.register("all_product", r -> {
			JSONArray products = MenuApi.products().getJSONArray("products");
			JSONArray all = new JSONArray();
			for (int i = 0; i < products.length(); i++) {
				JSONObject p = products.getJSONObject(i);
				JSONArray attrs = p.getJSONArray("attr");
				for (int j = 0; j < attrs.length(); j++) {
					JSONObject a = attrs.getJSONObject(j);
					all.put(new JSONObject().put("id", a.getInt("id")).put("name", p.getString("name"))
							.put("sell_price", a.getInt("sell_price")).put("attribute", a.getString("attribute"))
							.put("category_id", p.getInt("category_id")).put("is_hot", p.getInt("is_hot") == 1 ? 1 : 0));
				}
			}
			return all;
		});
		// the children of a region: aid "0" the provinces, a province's id its cities, a city's id its districts
		server.register("address_cityid", r -> {
			String aid = r.get("aid");
			if (aid == null || aid.length() == 0) {
				throw new ShopServer.Fail(1, "请先选择城市");
			}
			JSONArray provinces = ShopServer.regions();
			if (aid.equals("0")) {
				return areas(provinces, "0");
			}
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				JSONArray cities = province.getJSONArray("cities");
				if (aid.equals(province.getString("id"))) {
					return areas(cities, aid);
				}
				for (int j = 0; j < cities.length(); j++) {
					if (aid.equals(cities.getJSONObject(j).getString("id"))) {
						return areas(cities.getJSONObject(j).getJSONArray("districts"), aid);
					}
				}
			}
			throw new ShopServer.Fail(1, "没有这个地区");
		});
		// the region nearest the device's fix
		server.register("dotgetaddress", r -> {
			double lat = number(r.get("latitude"));
			double lng = number(r.get("longitude"));
			JSONObject[] at = nearest(lat, lng);
			if (at == null) {
				throw new ShopServer.Fail(1, "无法确定您的位置");
			}
			// the region set knows no streets: the street is left for the user to type
			return new JSONObject().put("provincetext", at[0].getString("name")).put("citytext", at[1].getString("name"))
					.put("areatext", at[2].getString("name")).put("address", "")
					.put("latitude", r.get("latitude")).put("longitude", r.get("longitude"))
					.put("province", at[0].getString("id")).put("city", at[1].getString("id")).put("area", at[2].getString("id"));
		});
		// whether a store delivers to the address's point
		server.register("address_check", r -> new JSONObject().put("finded", served(r.get("latitude"), r.get("longitude")) ? "1" : "0"));
		server.register("order_make", CheckoutApi::orderMake);
	}

	private static JSONArray areas(JSONArray places, String parent) throws Exception {
		JSONArray areas = new JSONArray();
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			areas.put(new JSONObject().put("area_id", place.getString("id")).put("area_name", place.getString("name"))
					.put("parent_id", parent).put("sort", i + 1));
		}
		return areas;
	}

	/** An order of the logged-in user, priced from products.json (the prices the client shows are not used). */
	private static Object orderMake(Request r) throws Exception {
		Users.User user = Users.of(r);
		List<String> ids = r.all("id");
		List<String> counts = r.all("count");
		if (ids.isEmpty() || ids.size() != counts.size()) {
			throw new ShopServer.Fail(1, "没有要下单的商品");
		}
		JSONArray good = new JSONArray();
		int amount = 0;
		for (int i = 0; i < ids.size(); i++) {
			JSONObject[] spec = spec(ids.get(i));
			int num = (int) number(counts.get(i));
			if (spec == null || num < 1) {
				throw new ShopServer.Fail(1, "商品已下架或数量有误");
			}
			int price = spec[1].getInt("sell_price");
			amount += price * num;
			good.put(new JSONObject().put("id", spec[1].getInt("id")).put("name", spec[0].getString("name")).put("attribute", spec[1].getString("attribute"))
					.put("num", num).put("price", price));
		}
		String name = r.get("accept_name");
		String mobile = r.get("mobile");
		String address = r.get("address");
		if (empty(name) || empty(mobile) || empty(address)) {
			throw new ShopServer.Fail(1, "请选择收货地址");
		}
		boolean served = served(r.get("latitude"), r.get("longitude"));
		// the argot: the user's answer to the phrase that data/argot.json holds
		JSONObject argot = (JSONObject) ShopServer.data("argot.json");
		String typed = r.get("argot") == null ? "" : r.get("argot").trim();
		boolean right = typed.equals(argot.getString("phrase"));

		JSONObject order = new JSONObject();
		order.put("status", "待确认");
		order.put("recipients", new JSONObject().put("accept_name", name).put("address", address).put("mobile", mobile));
		order.put("deliveryinfo", new JSONObject().put("accept_time", "尽快送达").put("paytypename", "货到付款")
				.put("deliver_name", served ? "金牌店配送" : "普通店配送").put("send_time", ""));
		order.put("real_freight", 0);
		order.put("real_amount", amount);
		order.put("order_amount", amount);
		order.put("good", good);
		order.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		order.put("paytypename", "货到付款");
		order.put("paytype", "0");
		order.put("is_pay", "0");
		Orders.add(user.username, order);
		// a point for each yuan spent
		Users.award(user, amount);
		return new JSONObject().put("order_id", order.getInt("id")).put("order_no", order.getString("order_no"))
				.put("order_amount", amount).put("point", amount)
				.put("is_argot", typed.length() > 0 ? "1" : "0")
				.put("is_right_ticket", typed.length() == 0 ? "" : argot.getString(right ? "right" : "wrong"))
				.put("dealer", served ? "1" : "0").put("txt", served ? "" : "您的收货地址附近暂无金牌店，订单将由普通店配送");
	}

	/** The product and the spec (attr) of a spec id, or null. */
	private static JSONObject[] spec(String id) throws Exception {
		JSONArray products = MenuApi.products().getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			JSONArray attrs = products.getJSONObject(i).getJSONArray("attr");
			for (int j = 0; j < attrs.length(); j++) {
				if (attrs.getJSONObject(j).getString("id").equals(id)) {
					return new JSONObject[] { products.getJSONObject(i), attrs.getJSONObject(j) };
				}
			}
		}
		return null;
	}

	/** Whether a store delivers to the point: one whose delivery range (its "range", in km) reaches it. */
	static boolean served(String latitude, String longitude) throws Exception {
		JSONArray stores = StoreApi.stores();
		for (int i = 0; i < stores.length(); i++) {
			if (km(number(latitude), number(longitude), stores.getJSONObject(i)) <= stores.getJSONObject(i).getDouble("range")) {
				return true;
			}
		}
		return false;
	}

	/** {province, city, district} of the district nearest the point; null for no point. */
	private static JSONObject[] nearest(double lat, double lng) throws Exception {
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			return null;
		}
		JSONObject[] best = null;
		JSONArray provinces = ShopServer.regions();
		for (int i = 0; i < provinces.length(); i++) {
			JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
			for (int j = 0; j < cities.length(); j++) {
				JSONArray districts = cities.getJSONObject(j).getJSONArray("districts");
				for (int k = 0; k < districts.length(); k++) {
					if (best == null || km(lat, lng, districts.getJSONObject(k)) < km(lat, lng, best[2])) {
						best = new JSONObject[] { provinces.getJSONObject(i), cities.getJSONObject(j), districts.getJSONObject(k) };
					}
				}
			}
		}
		return best;
	}

	private static double km(double lat, double lng, JSONObject place) {
		double dLat = Math.toRadians(place.optDouble("lat") - lat);
		double dLng = Math.toRadians(place.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
		return 6371 * Math.sqrt(dLat * dLat + dLng * dLng);
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	private static boolean empty(String text) {
		return text == null || text.trim().length() == 0;
	}
}
