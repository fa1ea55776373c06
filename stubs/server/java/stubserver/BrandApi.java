/* Part of the replacement for the shop's server (see ShopServer.java). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The server methods of the app's brand screens: the cards and stories of a brand page (cid). */
class BrandApi {

	/** The category pages whose goods make the ranking (cid 1). */
	private static final String[] CATEGORIES = { "7", "8", "9", "10", "11" };
	private static final int RANKED = 5;

	static void register(ShopServer server) {
		final JSONObject lists = (JSONObject) ShopServer.data("brand.json");
		// by POST (the card and story pages) and by GET ?cid= (the brand story page)
		server.register("getlist", r -> {
			String cid = r.need("cid");
			if (!cid.equals("1")) {
				JSONArray list = lists.optJSONArray(cid);
				return list == null ? new JSONArray() : list;
			}
			// the ranking: the best sellers of all categories, numbered from 1
			List<JSONObject> goods = new ArrayList<JSONObject>();
			for (String c : CATEGORIES) {
				JSONArray list = lists.getJSONArray(c);
				for (int i = 0; i < list.length(); i++) {
					goods.add(list.getJSONObject(i));
				}
			}
			goods.sort((a, b) -> b.optInt("sales") - a.optInt("sales"));
			JSONArray ranking = new JSONArray();
			for (int i = 0; i < Math.min(RANKED, goods.size()); i++) {
				ranking.put(new JSONObject(goods.get(i).toString()).put("rank", i + 1));
			}
			return ranking;
		});
	}
}
