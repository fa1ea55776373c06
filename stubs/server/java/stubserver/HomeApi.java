package stubserver;

import org.json.JSONObject;

/** The server methods of the app's home screens. */
class HomeApi {

	static void register(ShopServer server) {
		// the current activity's announcement (written by checkout for the order result; home's copy wins)
		server.register("get_activity_img", r -> new JSONObject().put("web_activity_img", "http://shop.example/images/activity.png")
				.put("relate_content", "刚下了一单卤味，真香！").put("award_way", "下单即送积分")
				.put("app_download_link", "http://shop.example/app").put("activity_name", "下单送积分"));
	}
}
