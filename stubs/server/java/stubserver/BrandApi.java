package stubserver;

/** The server methods of the app's brand screens. */
class BrandApi {

	static void register(ShopServer server) {
	}
}
