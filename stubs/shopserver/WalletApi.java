package shopserver;

/** The shop server replacement's scripts for the VIP card, wallet, pay password, points and delivery addresses (see ShopServer). */
final class WalletApi {
	private WalletApi() {
	}

	static void register(ShopServer server) {
	}
}
