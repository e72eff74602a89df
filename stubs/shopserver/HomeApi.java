package shopserver;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The shop server replacement's scripts for the home tab and the screens it opens (see ShopServer). */
final class HomeApi {
	private HomeApi() {
	}

	static void register(ShopServer server) {
		Store store = server.store;
		// 专题简介：头图、标题、说明页、第二张图和优惠券
		server.on("goods_ztjj.php", p -> {
			Map<String, String> topic = store.first("topics", "id", p.getOrDefault("id", ""));
			return topic == null ? ShopServer.msg("2") : ShopServer.msg("1", "F_img_url", topic.get("headpic"),
					"Title_name", topic.get("title"), "content", topic.get("content"), "imgurl", topic.get("pic2"),
					"yhqs", topicCoupons(store, topic.get("id")));
		});
		// 专题详情：轮播图和优惠券
		server.on("goods_ztshow.php", p -> {
			Map<String, String> topic = store.first("topics", "id", p.getOrDefault("id", ""));
			if (topic == null) {
				return ShopServer.msg("2");
			}
			List<Map<String, String>> pics = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : sorted(store.where("topicpics", "topic", topic.get("id")))) {
				pics.add(Store.row("imgurl", row.get("imgurl")));
			}
			return ShopServer.msg("1", "pics", pics, "yhqs", topicCoupons(store, topic.get("id")));
		});
		// 专题商品：按分组
		server.on("goods_ztshow1.php", p -> {
			Map<String, String> topic = store.first("topics", "id", p.getOrDefault("id", ""));
			if (topic == null) {
				return ShopServer.msg("2");
			}
			List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
			for (Map<String, String> group : sorted(store.where("topicgroups", "topic", topic.get("id")))) {
				List<Map<String, String>> shops = new ArrayList<Map<String, String>>();
				for (Map<String, String> g : goods(store, group.get("goods"))) {
					shops.add(Store.row("id", g.get("id"), "name", g.get("name"), "money", g.get("vipprice"),
							"picurl", g.get("imgurl")));
				}
				infos.add(object("picurl", group.get("picurl"), "list", shops));
			}
			return ShopServer.msg("1", "infos", infos);
		});
		// 今日特价：特价商品（type 3）
		server.on("goods_jrtj.php", p -> ShopServer.msg("1", "shops", saleShops(store.where("goods", "type", "3"))));
		// 今日秒杀：场次，state 1 抢购中、2 即将开始、3 已结束，time 距结束或距开始的秒数
		server.on("goods_ms1.php", p -> {
			int now = LocalTime.now().toSecondOfDay();
			List<Map<String, Object>> changci = new ArrayList<Map<String, Object>>();
			List<Map<String, String>> sessions = new ArrayList<Map<String, String>>(store.table("flashsales"));
			sessions.sort(Comparator.comparing(row -> row.get("start")));
			for (Map<String, String> s : sessions) {
				int start = LocalTime.parse(s.get("start")).toSecondOfDay();
				int end = LocalTime.parse(s.get("end")).toSecondOfDay();
				String state = now < start ? "2" : now < end ? "1" : "3";
				int time = now < start ? start - now : now < end ? end - now : 0;
				changci.add(object("id", s.get("id"), "title", s.get("title"), "state", state, "time", time));
			}
			return ShopServer.msg("1", "changci", changci);
		});
		// 一个场次的秒杀商品
		server.on("goods_ms2.php", p -> {
			Map<String, String> session = store.first("flashsales", "id", p.getOrDefault("id", ""));
			return session == null ? ShopServer.msg("2") : ShopServer.msg("1", "shops", saleShops(goods(store, session.get("goods"))));
		});
		// 优惠活动：轮播图（place top）和列表（place list）
		server.on("goods_yhhd.php", p -> ShopServer.msg("1", "Pics", promotions(server, "top"), "list", promotions(server, "list")));
		// 领取优惠券：1 领取成功，3 已领取过，2 会员或优惠券不存在
		server.on("user_yhj_lq.php", p -> {
			String uid = p.getOrDefault("uid", "");
			String cid = p.getOrDefault("id", "");
			if (store.first("users", "id", uid) == null || store.first("coupons", "id", cid) == null) {
				return ShopServer.msg("2");
			}
			if (store.first("user_coupons", "uid", uid, "cid", cid) != null) {
				return ShopServer.msg("3");
			}
			store.insert("user_coupons", Store.row("uid", uid, "cid", cid, "state", "1"));
			return ShopServer.msg("1");
		});
		// 我的优惠券：type 是会员优惠券的状态（1 未使用，2 已使用，3 已过期）
		server.on("user_yhj.php", p -> {
			String uid = p.getOrDefault("uid", "");
			if (store.first("users", "id", uid) == null) {
				return ShopServer.msg("2");
			}
			List<Map<String, String>> coupons = new ArrayList<Map<String, String>>();
			for (Map<String, String> mine : store.where("user_coupons", "uid", uid)) {
				Map<String, String> c = store.first("coupons", "id", mine.get("cid"));
				coupons.add(Store.row("name", c.get("title"), "money", c.get("money"), "use", c.get("limit"),
						"date", c.get("time"), "type", mine.get("state")));
			}
			return ShopServer.msg("1", "coupons", coupons);
		});
	}

	/** A JSON object from alternating names and values. */
	private static Map<String, Object> object(Object... namesAndValues) {
		Map<String, Object> object = new LinkedHashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			object.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return object;
	}

	/** Rows in their "sort" order. */
	private static List<Map<String, String>> sorted(List<Map<String, String>> rows) {
		List<Map<String, String>> copy = new ArrayList<Map<String, String>>(rows);
		copy.sort(Comparator.comparingInt(row -> Integer.parseInt(row.get("sort"))));
		return copy;
	}

	/** The goods rows of a comma-separated list of ids, in that order. */
	private static List<Map<String, String>> goods(Store store, String ids) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (String id : ids.split(",")) {
			Map<String, String> g = store.first("goods", "id", id.trim());
			if (g != null) {
				found.add(g);
			}
		}
		return found;
	}

	/** A topic's coupons, each with its picture. */
	private static List<Map<String, String>> topicCoupons(Store store, String topic) {
		List<Map<String, String>> yhqs = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : store.where("coupons", "topic", topic)) {
			yhqs.add(Store.row("cid", c.get("id"), "picurl", c.get("picurl")));
		}
		return yhqs;
	}

	/** Goods as the specials and flash-sale lists show them; xiang is the discount. */
	private static List<Map<String, String>> saleShops(List<Map<String, String>> goods) {
		List<Map<String, String>> shops = new ArrayList<Map<String, String>>();
		for (Map<String, String> g : goods) {
			double discount = Double.parseDouble(g.get("vipprice")) * 10 / Double.parseDouble(g.get("price"));
			shops.add(Store.row("id", g.get("id"), "name", g.get("name"), "name2", g.get("jj"), "imgurl", g.get("imgurl"),
					"newMoney", g.get("vipprice"), "oldMoney", g.get("price"), "xiang", String.format("%.1f折", discount)));
		}
		return shops;
	}

	private static List<Map<String, String>> promotions(ShopServer server, String place) {
		List<Map<String, String>> answer = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : sorted(server.store.where("promotions", "place", place))) {
			answer.add(Store.row("id", row.get("id"), "pic", row.get("pic"), "type", row.get("type"), "t_id", row.get("t_id"),
					"weburl", server.url(row.get("weburl"))));
		}
		return answer;
	}
}
