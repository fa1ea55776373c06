package stubserver;

/** The server methods of the app's address screens. */
class AddressApi {

	static void register(ShopServer server) {
	}
}
