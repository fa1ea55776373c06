/* Part of the replacement for the shop's server (see ShopServer.java). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server methods of the app's address screens: each user's delivery addresses (kept in memory),
 * and the user's orders from the order store (Orders).
 */
class AddressApi {

	/** the addresses of each user (by username), as address_list answers them */
	static final Map<String, List<JSONObject>> ADDRESSES = new HashMap<String, List<JSONObject>>();
	private static int lastId;

	static void register(ShopServer server) {
		server.register("address_list", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject a : addresses(Users.of(r))) {
				list.put(a);
			}
			return new JSONObject().put("data", list);
		});
		// a new address: its region ids must be a district of a city of a province of the region set
		server.register("address_manage", r -> {
			Users.User u = Users.of(r);
			String[] names = regionNames(r.need("province"), r.need("city"), r.need("area"));
			if (names == null) {
				throw new ShopServer.Fail(1, "所在地区不存在");
			}
			JSONObject a = new JSONObject();
			a.put("id", String.valueOf(++lastId));
			a.put("user_id", String.valueOf(u.id));
			a.put("accept_name", r.need("accept_name"));
			a.put("zip", "");
			a.put("telphone", "");
			a.put("country", "中国");
			a.put("province", r.get("province"));
			a.put("city", r.get("city"));
			a.put("area", r.get("area"));
			a.put("address", r.need("address"));
			a.put("mobile", r.need("mobile"));
			a.put("default", "0");
			a.put("longitude", r.need("longitude"));
			a.put("latitude", r.need("latitude"));
			a.put("dealer_first_id", "0");
			a.put("dealer_second_id", "0");
			a.put("dealer_third_id", "0");
			a.put("dataStatus", "1");
			a.put("lastUpdateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			// a city named like its province (北京市 in 北京市) is written once
			a.put("areaname", names[0] + (names[1].equals(names[0]) ? "" : names[1]) + names[2]);
			a.put("provincetext", names[0]);
			a.put("citytext", names[1]);
			a.put("areatext", names[2]);
			addresses(u).add(a);
			if ("1".equals(r.get("default"))) {
				makeDefault(u, a);
			}
			return new JSONObject().put("addressid", a.getString("id"));
		});
		server.register("address_del", r -> {
			Users.User u = Users.of(r);
			addresses(u).remove(address(u, r.need("id")));
			return "删除成功";
		});
		server.register("address_default", r -> {
			Users.User u = Users.of(r);
			JSONObject a = address(u, r.need("address_id"));
			if ("1".equals(r.get("default"))) {
				makeDefault(u, a);
			} else {
				a.put("default", "0");
			}
			return "设置成功";
		});
		server.register("order_list", r -> {
			JSONArray list = new JSONArray();
			List<JSONObject> orders = Orders.of(Users.of(r).username);
			// the newest first
			for (int i = orders.size() - 1; i >= 0; i--) {
				JSONObject o = orders.get(i);
				JSONObject row = new JSONObject();
				for (String key : new String[] { "id", "order_no", "create_time", "paytypename", "paytype",
						"order_amount", "is_pay", "status" }) {
					row.put(key, o.get(key));
				}
				list.put(row);
			}
			return new JSONObject().put("data", list);
		});
		server.register("order_info", r -> {
			String id = r.need("order_id");
			for (JSONObject o : Orders.of(Users.of(r).username)) {
				if (id.equals(o.optString("id"))) {
					JSONObject info = new JSONObject(o.toString());
					info.remove("user");
					return info;
				}
			}
			throw new ShopServer.Fail(1, "订单不存在");
		});
	}

	private static List<JSONObject> addresses(Users.User u) {
		if (!ADDRESSES.containsKey(u.username)) {
			ADDRESSES.put(u.username, new ArrayList<JSONObject>());
		}
		return ADDRESSES.get(u.username);
	}

	/** The user's address with the id; refused when the user has none such. */
	private static JSONObject address(Users.User u, String id) throws ShopServer.Fail {
		for (JSONObject a : addresses(u)) {
			if (id.equals(a.optString("id"))) {
				return a;
			}
		}
		throw new ShopServer.Fail(1, "地址不存在");
	}

	/** The only default address of the user. */
	private static void makeDefault(Users.User u, JSONObject address) throws org.json.JSONException {
		for (JSONObject a : addresses(u)) {
			a.put("default", a == address ? "1" : "0");
		}
	}

	/** The names of province, city and district when each id is in the one before it; else null. */
	static String[] regionNames(String provinceId, String cityId, String districtId) {
		JSONArray provinces = ShopServer.regions();
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject p = provinces.optJSONObject(i);
			JSONArray cities = p.optJSONArray("cities");
			for (int j = 0; p.optString("id").equals(provinceId) && j < cities.length(); j++) {
				JSONObject c = cities.optJSONObject(j);
				JSONArray districts = c.optJSONArray("districts");
				for (int k = 0; c.optString("id").equals(cityId) && k < districts.length(); k++) {
					JSONObject d = districts.optJSONObject(k);
					if (d.optString("id").equals(districtId)) {
						return new String[] { p.optString("name"), c.optString("name"), d.optString("name") };
					}
				}
			}
		}
		return null;
	}
}
