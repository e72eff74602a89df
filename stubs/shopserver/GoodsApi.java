package shopserver;

/** The shop server replacement's scripts for categories, search, the goods list, filters and the goods page (see ShopServer). */
final class GoodsApi {
	private GoodsApi() {
	}

	static void register(ShopServer server) {
	}
}
