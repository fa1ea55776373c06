package stubserver;

import org.json.JSONObject;

/** The server methods of the app's home screens. */
class HomeApi {

	static void register(ShopServer server) {
		// the current activity announcement (the order screens share its text)
		server.register("get_activity_img", r -> new JSONObject()
				.put("web_activity_img", "http://shop.example/images/activity.png")
				.put("relate_content", "我在Evrevia点了美味卤味，快来一起尝尝！")
				.put("award_way", "下单即可参加刮刮卡抽奖")
				.put("app_download_link", "http://shop.example/app")
				.put("activity_name", "下单有礼"));
	}
}
