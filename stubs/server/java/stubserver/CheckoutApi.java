package stubserver;

/** The server methods of the app's checkout screens. */
class CheckoutApi {

	static void register(ShopServer server) {
	}
}
