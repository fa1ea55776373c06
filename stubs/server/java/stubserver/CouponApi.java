/* Part of the replacement for the shop's server (see ShopServer.java). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The server methods of the app's coupon screens: each user's box of tickets (优惠券) and the
 * scratch-card draw that spends points and may put a ticket in the box. The draw's configuration
 * (box size, points a draw costs, prizes with their chance in percent) is data/guagua.json, or the
 * file that -Dstub.guagua names.
 */
class CouponApi {

	private static final Random RANDOM = new Random();
	/** the boxes by username: the tickets in the order they were won */
	private static final Map<String, List<JSONObject>> BOXES = new HashMap<String, List<JSONObject>>();
	private static int lastTicketId;

	static JSONObject config() {
		String file = System.getProperty("stub.guagua");
		return (JSONObject) (file == null ? ShopServer.data("guagua.json") : ShopServer.json(file));
	}

	static List<JSONObject> box(Users.User u) {
		if (!BOXES.containsKey(u.username)) {
			BOXES.put(u.username, new ArrayList<JSONObject>());
		}
		return BOXES.get(u.username);
	}

	static void register(ShopServer server) {
		server.register("guagua_box", r -> new JSONArray(box(Users.of(r))));
		server.register("guagua_giveup", r -> {
			Users.User u = Users.of(r);
			String propid = r.need("propid");
			if (!box(u).removeIf(t -> propid.equals(String.valueOf(t.optInt("id"))))) {
				throw new ShopServer.Fail(1, "您的宝箱里没有这张优惠券");
			}
			return "优惠券已丢弃";
		});
		server.register("guagua_config", r -> {
			JSONObject config = config();
			JSONArray prizes = new JSONArray();
			JSONArray configured = config.getJSONArray("prize");
			for (int i = 0; i < configured.length(); i++) {
				JSONObject p = configured.getJSONObject(i);
				prizes.put(new JSONObject().put("name", p.getString("name")).put("value", p.getInt("value")));
			}
			return new JSONObject().put("boxnum", config.getInt("boxnum")).put("spendonce", config.getLong("spendonce"))
					.put("prize", prizes);
		});
		// one draw: refused (nothing spent) when the points are short or the box is full
		server.register("guagua_once", r -> {
			Users.User u = Users.of(r);
			JSONObject config = config();
			int cost = config.getInt("spendonce");
			if (u.point < cost) {
				throw new ShopServer.Fail(1, "积分不足：刮一次需要" + cost + "分，您现有" + u.point + "分");
			}
			List<JSONObject> box = box(u);
			if (box.size() >= config.getInt("boxnum")) {
				throw new ShopServer.Fail(1, "您的宝箱已满，请先使用或丢弃优惠券");
			}
			u.point -= cost;
			// a roll of 0..99 falls into the prizes' chances in turn; past them all it wins nothing
			int roll = RANDOM.nextInt(100);
			JSONArray prizes = config.getJSONArray("prize");
			for (int i = 0; i < prizes.length(); i++) {
				JSONObject p = prizes.getJSONObject(i);
				roll -= p.getInt("chance");
				if (roll < 0) {
					box.add(new JSONObject().put("id", ++lastTicketId).put("img", p.getString("img"))
							.put("value", p.getInt("value")).put("name", p.getString("name"))
							.put("end_time", LocalDate.now().plusDays(p.getInt("days")).toString()));
					return new JSONObject().put("msg", "恭喜您刮中了" + p.getString("name") + "！剩余积分" + u.point + "分")
							.put("reward", 1);
				}
			}
			return new JSONObject().put("msg", "很遗憾，没有刮中。剩余积分" + u.point + "分").put("reward", 0);
		});
	}
}
