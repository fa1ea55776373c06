package stubserver;

/** The server methods of the app's account screens. */
class AccountApi {

	static void register(ShopServer server) {
	}
}
