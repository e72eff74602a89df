package shopserver;

/** The shop server replacement's scripts for the member centre, orders, reviews, favourites and help (see ShopServer). */
final class MemberApi {
	private MemberApi() {
	}

	static void register(ShopServer server) {
	}
}
