package stubserver;

/** The server methods of the app's store screens. */
class StoreApi {

	static void register(ShopServer server) {
	}
}
