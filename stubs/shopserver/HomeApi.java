package shopserver;

/** The shop server replacement's scripts for the home tab and the screens it opens (see ShopServer). */
final class HomeApi {
	private HomeApi() {
	}

	static void register(ShopServer server) {
	}
}
