package shopserver;

/** The shop server replacement's scripts for the start: the ad, the home page and the profile (see ShopServer). */
final class StartApi {
	private StartApi() {
	}

	static void register(ShopServer server) {
	}
}
