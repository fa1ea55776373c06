/* Part of the replacement for the shop's server (see ShopServer.java). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders: those of data/orders.json and those the app places. Each is kept as the object that
 * order_info answers, with "id", "user" (the username) and the order_list fields beside it:
 * <pre>
 * {"id": 7, "user": "13800000001", "order_no": "E0000000007",          (add() sets these three)
 *  "create_time": "2024-05-01 12:30:00", "paytype": "0", "paytypename": "货到付款",
 *  "is_pay": "0", "status": "已完成",                                   (paytype, is_pay: "0" or "1")
 *  "recipients": {"accept_name": "张三", "address": "广东省广州市天河区体育西路1号", "mobile": "13800000001"},
 *  "deliveryinfo": {"accept_time": "2024-05-01 13:00", "paytypename": "货到付款",
 *                   "deliver_name": "普通店配送", "send_time": "2024-05-01 12:40"},
 *  "good": [{"id": 1011, "name": "卤鸭脖", "attribute": "微辣", "num": 2, "price": 22}],
 *                                          (id: the attr (spec) id of products.json; price: one item's)
 *  "real_amount": 44, "real_freight": 5, "order_amount": 49}
 * </pre>
 * Money is in whole yuan (ints): real_amount is the sum of num * price over "good", and
 * order_amount is real_amount + real_freight (less any discount the order had).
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
