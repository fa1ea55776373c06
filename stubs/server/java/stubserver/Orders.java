package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders: those of data/orders.json and those the app places. Each is kept as the object that
 * order_info answers, with "id", "user" (the username) and the order_list fields beside it.
 */
public class Orders {

	static final List<JSONObject> ORDERS = new ArrayList<JSONObject>();
	private static boolean loaded;

	static synchronized List<JSONObject> all() {
		if (!loaded) {
			loaded = true;
			JSONArray seed = (JSONArray) ShopServer.data("orders.json");
			for (int i = 0; i < seed.length(); i++) {
				ORDERS.add(seed.optJSONObject(i));
			}
		}
		return ORDERS;
	}

	/** Keeps a new order for the user; gives it the next id and order number. */
	public static synchronized JSONObject add(String username, JSONObject order) throws org.json.JSONException {
		int id = 1;
		for (JSONObject o : all()) {
			id = Math.max(id, o.optInt("id") + 1);
		}
		order.put("id", id);
		order.put("order_no", String.format("E%010d", id));
		order.put("user", username);
		ORDERS.add(order);
		return order;
	}

	public static synchronized List<JSONObject> of(String username) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : all()) {
			if (username.equals(o.optString("user"))) {
				mine.add(o);
			}
		}
		return mine;
	}
}
