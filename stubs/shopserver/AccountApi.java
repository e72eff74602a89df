package shopserver;

/** The shop server replacement's scripts for log in, register, passwords, phone, profile, settings (see ShopServer). */
final class AccountApi {
	private AccountApi() {
	}

	static void register(ShopServer server) {
	}
}
