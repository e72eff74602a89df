package shopserver;

/** The shop server replacement's scripts for the cart, confirming an order and paying (see ShopServer). */
final class CartApi {
	private CartApi() {
	}

	static void register(ShopServer server) {
	}
}
