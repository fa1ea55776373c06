/* Part of the replacement for the shop's server (see ShopServer.java). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

/** The server methods of the app's home screens: the slides shown in a city and the current activity. */
class HomeApi {

	static void register(ShopServer server) {
		final JSONArray slides = (JSONArray) ShopServer.data("slides.json");
		final JSONArray activities = (JSONArray) ShopServer.data("activities.json");
		// a slide with a city is shown only there ("上海" in "上海市"); the others everywhere
		server.register("get_slide_list", r -> {
			String city = r.get("city");
			JSONArray shown = new JSONArray();
			for (int i = 0; i < slides.length(); i++) {
				String area = slides.getJSONObject(i).optString("city");
				if (area.isEmpty() || city != null && city.contains(area)) {
					shown.put(slides.getJSONObject(i));
				}
			}
			return shown;
		});
		// the activity that began last, up to today
		server.register("get_activity_img", r -> {
			JSONObject current = null;
			String today = LocalDate.now().toString();
			for (int i = 0; i < activities.length(); i++) {
				JSONObject a = activities.getJSONObject(i);
				if (a.getString("start").compareTo(today) <= 0 && (current == null || a.getString("start").compareTo(current.getString("start")) > 0)) {
					current = a;
				}
			}
			if (current == null) {
				throw new ShopServer.Fail(1, "暂无活动");
			}
			return current;
		});
	}
}
