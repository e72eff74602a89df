package shopserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** The shop server replacement's scripts for the start: the ad, the home page and the profile (see ShopServer). */
final class StartApi {
	private StartApi() {
	}

	static void register(ShopServer server) {
		Store store = server.store;
		// 广告
		server.on("imgurl.php", p -> {
			Map<String, String> ad = store.first("ads", "id", p.getOrDefault("id", ""));
			return ad == null ? ShopServer.msg("2") : ShopServer.msg("1", "imgurl", ad.get("imgurl"));
		});
		// 首页：轮播图和五个模块
		server.on("index.php", p -> ShopServer.msg("1", "Pics", homePics(server, "top"), "pic", homePics(server, "mode")));
		// 网页（广告、活动、专题介绍）和单页（会员卡说明、关于我们）
		ShopServer.Endpoint page = p -> {
			Map<String, String> row = store.first("pages", "id", p.getOrDefault("id", ""));
			return row == null ? ShopServer.page("页面不存在", "") : ShopServer.page(row.get("title"), row.get("body"));
		};
		server.on("page.php", page);
		server.on("danyeshow.php", page);
		// 个人信息
		server.on("user_info.php", p -> {
			Map<String, String> user = store.first("users", "id", p.getOrDefault("uid", ""));
			return user == null ? ShopServer.msg("2") : profile(store, user, "1");
		});
	}

	private static List<Map<String, String>> homePics(ShopServer server, String place) {
		List<Map<String, String>> pics = new ArrayList<Map<String, String>>(server.store.where("homepics", "place", place));
		pics.sort(Comparator.comparingInt(row -> Integer.parseInt(row.get("sort"))));
		List<Map<String, String>> answer = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : pics) {
			answer.add(Store.row("id", row.get("id"), "imgurl", row.get("imgurl"), "type", row.get("type"),
					"t_id", row.get("t_id"), "web", server.url(row.get("web")), "tztype", row.get("tztype"),
					"tzweb", row.get("tzweb"), "title", row.get("title")));
		}
		return answer;
	}

	/** A member's profile with its addresses, default first, as user_info.php and the logins answer. */
	static Map<String, Object> profile(Store store, Map<String, String> user, String message) {
		List<Map<String, String>> addresses = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : store.where("addresses", "uid", user.get("id"))) {
			Map<String, String> address = Store.row("aid", a.get("id"), "receivepersion", a.get("receivepersion"),
					"telephone", a.get("telephone"), "zipcode", a.get("zipcode"), "province", a.get("province"),
					"city", a.get("city"), "area", a.get("area"), "detailedaddress", a.get("detailedaddress"));
			addresses.add("1".equals(a.get("isdefault")) ? 0 : addresses.size(), address);
		}
		return ShopServer.msg(message, "uid", user.get("id"), "picurl", user.get("picurl"), "money", user.get("money"),
				"nickname", user.get("nickname"), "sex", user.get("sex"), "integral", user.get("integral"),
				"Viplevel", user.get("viplevel"), "Viplevelname", user.get("viplevelname"),
				"havepwd", user.get("paypwd").isEmpty() ? "2" : "1", "isopen", user.get("isopen"),
				"pwdmoney", user.get("pwdmoney"), "limittype", user.get("limittype"), "mobile", user.get("mobile"),
				"address", addresses);
	}
}
