package stubserver;

/** The server methods of the app's menu screens. */
class MenuApi {

	static void register(ShopServer server) {
	}
}
