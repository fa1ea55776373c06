package stubserver;

/** The server methods of the app's home screens. */
class HomeApi {

	static void register(ShopServer server) {
	}
}
