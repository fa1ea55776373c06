/* Part of the replacement for the shop's server (see ShopServer.java). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** The server methods of the app's menu screens: categories, products and the voice order. */
class MenuApi {

	/** the voice orders' recordings, by guid */
	static final Map<String, byte[]> VOICES = new HashMap<String, byte[]>();

	static void register(ShopServer server) {
		server.register("category", MenuApi::category);
		server.register("product_list", MenuApi::productList);
		server.register("voice_order_make", MenuApi::voiceOrderMake);
		server.register("voice_order_is_exist", MenuApi::voiceOrderIsExist);
	}

	static JSONObject products() {
		return (JSONObject) ShopServer.data("products.json");
	}

	/** The categories under categoryid (0: the top ones): [{id, name}]. */
	static Object category(Request request) throws Exception {
		String parent = request.get("categoryid");
		JSONArray categories = products().getJSONArray("categories");
		JSONArray answer = new JSONArray();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject c = categories.getJSONObject(i);
			if (parent == null || String.valueOf(c.optInt("parent", 0)).equals(parent)) {
				answer.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")));
			}
		}
		return answer;
	}

	/**
	 * The products of a category (param categroyid, as the app spells it), at most count of them:
	 * {"data":[{id, name, sell_price, app_img, is_hot, attr:[{id, attribute, start, sell_price, selltotal, commcount}]}]}.
	 * The product's price is its first spec's.
	 */
	static Object productList(Request request) throws Exception {
		String category = request.need("categroyid");
		int count = request.get("count") == null ? Integer.MAX_VALUE : Integer.parseInt(request.get("count"));
		JSONArray products = products().getJSONArray("products");
		JSONArray list = new JSONArray();
		for (int i = 0; i < products.length() && list.length() < count; i++) {
			JSONObject p = products.getJSONObject(i);
			if (!p.getString("category_id").equals(category)) {
				continue;
			}
			JSONArray specs = p.getJSONArray("attr");
			JSONArray attr = new JSONArray();
			for (int j = 0; j < specs.length(); j++) {
				JSONObject a = specs.getJSONObject(j);
				attr.put(new JSONObject().put("id", a.getString("id")).put("attribute", a.getString("attribute"))
						.put("start", a.optString("start", "1")).put("sell_price", a.getString("sell_price"))
						.put("selltotal", String.valueOf(sold(a.getString("id")))).put("commcount", a.optString("commcount", "0")));
			}
			list.put(new JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
					.put("sell_price", specs.length() > 0 ? specs.getJSONObject(0).getString("sell_price") : "0")
					.put("app_img", p.getString("app_img")).put("is_hot", p.getString("is_hot")).put("attr", attr));
		}
		return new JSONObject().put("data", list);
	}

	/** How many of a spec the orders hold (their "good" rows by id). */
	static int sold(String specId) {
		int n = 0;
		for (JSONObject o : Orders.all()) {
			JSONArray goods = o.optJSONArray("good");
			for (int i = 0; goods != null && i < goods.length(); i++) {
				if (specId.equals(goods.optJSONObject(i).optString("id"))) {
					n += goods.optJSONObject(i).optInt("num");
				}
			}
		}
		return n;
	}

	/** The voice order with this guid, or null. */
	static JSONObject voiceOrder(String guid) {
		for (JSONObject o : Orders.all()) {
			if (guid.equals(o.optString("guid"))) {
				return o;
			}
		}
		return null;
	}

	/**
	 * A voice order (multipart: lng, lat, telphone, guid, isNew, extraPrice and the recording "voice"):
	 * keeps the recording and adds an order for the phone's account; answers its order number. The same
	 * guid sent again answers the order it already made.
	 */
	static Object voiceOrderMake(Request request) throws Exception {
		String guid = request.need("guid");
		String phone = request.need("telphone");
		int extra = Integer.parseInt(request.need("extraPrice"));
		byte[] voice = request.file("voice");
		if (!phone.matches("\\d{11}")) {
			throw new ShopServer.Fail(3, "请输入11位手机号码");
		}
		if (voice == null || voice.length == 0) {
			throw new ShopServer.Fail(4, "没有收到录音");
		}
		JSONObject known = voiceOrder(guid);
		if (known != null) {
			return known.getString("order_no");
		}
		VOICES.put(guid, voice);
		JSONObject order = new JSONObject();
		order.put("guid", guid);
		order.put("telphone", phone);
		order.put("extra_price", extra);
		order.put("voice_size", voice.length);
		order.put("lng", request.get("lng"));
		order.put("lat", request.get("lat"));
		order.put("is_new", request.get("isNew"));
		order.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		order.put("status", "语音订单待确认");
		order.put("paytype", "0");
		order.put("paytypename", "货到付款");
		order.put("is_pay", "0");
		order.put("real_amount", 0);
		order.put("real_freight", extra);
		order.put("order_amount", extra);
		order.put("recipients", new JSONObject().put("accept_name", phone).put("address", "").put("mobile", phone));
		order.put("deliveryinfo", new JSONObject().put("accept_time", "").put("paytypename", "货到付款")
				.put("deliver_name", "").put("send_time", ""));
		order.put("good", new JSONArray());
		return Orders.add(phone, order).getString("order_no");
	}

	/** The order number of the voice order with this guid; "0" when there is none. */
	static Object voiceOrderIsExist(Request request) throws Exception {
		JSONObject order = voiceOrder(request.need("guid"));
		return order == null ? "0" : order.getString("order_no");
	}
}
