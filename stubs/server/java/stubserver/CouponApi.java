package stubserver;

/** The server methods of the app's coupon screens. */
class CouponApi {

	static void register(ShopServer server) {
	}
}
