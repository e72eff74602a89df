package shopserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The shop server replacement's scripts for the member centre, orders, reviews, favourites and help (see ShopServer). */
final class MemberApi {
	/** Rows per page of the order list and the favourites. */
	private static final int PAGE = 10;

	private MemberApi() {
	}

	static void register(ShopServer server) {
		Store store = server.store;
		// 账户余额和积分
		server.on("user_ye.php", p -> {
			Map<String, String> user = store.first("users", "id", p.getOrDefault("uid", ""));
			return user == null ? ShopServer.msg("2")
					: ShopServer.msg("1", "user_money", user.get("money"), "integral", user.get("integral"));
		});
		// 待付款、待发货、待收货的订单数
		server.on("user_order.php", p -> {
			String uid = p.getOrDefault("uid", "");
			if (store.first("users", "id", uid) == null) {
				return ShopServer.msg("2");
			}
			return ShopServer.msg("1", "sfknum", count(store, uid, "0"), "dfhnum", count(store, uid, "1"),
					"dshnum", count(store, uid, "2"));
		});
		// 我的订单：type 1 待付款，2 待发货，3 待收货，4 待评价和已完成
		server.on("user_order_list.php", p -> {
			String uid = p.getOrDefault("uid", "");
			String type = p.getOrDefault("type", "");
			if (store.first("users", "id", uid) == null || !Arrays.asList("1", "2", "3", "4").contains(type)) {
				return ShopServer.msg("2");
			}
			String state = String.valueOf(Integer.parseInt(type) - 1);
			List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
			for (Map<String, String> o : store.where("orders", "uid", uid)) {
				if (state.equals(o.get("state")) || type.equals("4") && "4".equals(o.get("state"))) {
					orders.add(o);
				}
			}
			orders.sort(Comparator.comparingLong((Map<String, String> o) -> Long.parseLong(o.get("id"))).reversed());
			int page = Integer.parseInt(p.getOrDefault("page", "1"));
			List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
			for (Map<String, String> o : GoodsApi.page(orders, page, PAGE)) {
				List<Map<String, String>> items = items(store, o);
				// 未评价的商品在前：列表只显示第一件，它的评价按钮评的就是它
				items.sort(Comparator.comparing(item -> item.get("isevaluation")));
				Map<String, Object> row = new LinkedHashMap<String, Object>(Store.row("id", o.get("id"), "order_num",
						o.get("order_num"), "money", o.get("money"), "time", o.get("addtime"), "isevaluation",
						"4".equals(o.get("state")) ? "1" : "0"));
				row.put("shops", items);
				answer.add(row);
			}
			return ShopServer.msg("1", "nextpage", String.valueOf(page + 1), "allpage", String.valueOf(pages(orders)),
					"orders", answer);
		});
		// 订单详情（字段名 oedernum、received_persion 照订单详情页读的写）
		server.on("user_order_show.php", p -> {
			Map<String, String> o = store.first("orders", "id", p.getOrDefault("id", ""), "uid", p.getOrDefault("uid", ""));
			if (o == null) {
				return ShopServer.msg("2");
			}
			return ShopServer.msg("1", "oedernum", o.get("order_num"), "money", o.get("money"), "address", o.get("address"),
					"received_persion", o.get("name"), "mobile", o.get("mobile"), "time", o.get("addtime"),
					"shops", items(store, o));
		});
		// 取消订单：待付款或待发货的可取消；已用会员卡付的钱退回余额
		server.on("order_edit1.php", p -> {
			Map<String, String> o = store.first("orders", "order_num", p.getOrDefault("order_num", ""));
			if (o == null || !"0".equals(o.get("state")) && !"1".equals(o.get("state"))) {
				return ShopServer.msg("2");
			}
			if ("1".equals(o.get("state"))) {
				double paid = 0;
				for (Map<String, String> s : store.where("spendings", "uid", o.get("uid"), "order_num", o.get("order_num"))) {
					paid += Double.parseDouble(s.get("money"));
				}
				Map<String, String> user = store.first("users", "id", o.get("uid"));
				user.put("money", String.format("%.2f", Double.parseDouble(user.get("money")) + paid));
			}
			o.put("state", "5");
			return ShopServer.msg("1");
		});
		// 确认收货：待收货的变为待评价
		server.on("order_edit.php", p -> {
			Map<String, String> o = store.first("orders", "order_num", p.getOrDefault("order_num", ""));
			if (o == null || !"2".equals(o.get("state")) || p.containsKey("uid") && !p.get("uid").equals(o.get("uid"))) {
				return ShopServer.msg("2");
			}
			o.put("state", "3");
			return ShopServer.msg("1");
		});
		// 评价订单里的一件商品；全部评价后订单完成
		server.on("user_pjsp.php", p -> {
			String uid = p.getOrDefault("uid", "");
			Map<String, String> user = store.first("users", "id", uid);
			Map<String, String> o = store.first("orders", "order_num", p.getOrDefault("order_num", ""), "uid", uid);
			Map<String, String> item = o == null ? null
					: store.first("orderitems", "order_id", o.get("id"), "shopid", p.getOrDefault("shopid", ""));
			String content = p.getOrDefault("content", "");
			if (user == null || item == null || !"3".equals(o.get("state")) || "1".equals(item.get("pj"))
					|| content.isEmpty()) {
				return ShopServer.msg("2");
			}
			store.insert("comments", Store.row("shopid", item.get("shopid"), "uid", uid, "username",
					user.get("nickname").isEmpty() ? user.get("mobile") : user.get("nickname"), "content", content,
					"imgurl", user.get("picurl"), "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
					"glycontent", "", "allstar", p.getOrDefault("allstar", ""), "order_num", o.get("order_num")));
			item.put("pj", "1");
			if (store.where("orderitems", "order_id", o.get("id"), "pj", "1").size()
					== store.where("orderitems", "order_id", o.get("id")).size()) {
				o.put("state", "4");
			}
			return ShopServer.msg("1");
		});
		// 我的收藏
		server.on("user_collect_list.php", p -> {
			String uid = p.getOrDefault("uid", "");
			if (store.first("users", "id", uid) == null) {
				return ShopServer.msg("2");
			}
			return favourites(store, uid, Integer.parseInt(p.getOrDefault("page", "1")));
		});
		// 删除收藏（shopid 可以是逗号分隔的多个），答复第一页
		server.on("user_collect_del.php", p -> {
			String uid = p.getOrDefault("uid", "");
			List<String> ids = Arrays.asList(p.getOrDefault("shopid", "").split(","));
			if (!store.table("favourites").removeIf(f -> f.get("uid").equals(uid) && ids.contains(f.get("shopid")))) {
				return ShopServer.msg("2");
			}
			return favourites(store, uid, 1);
		});
		// 帮助中心
		server.on("bangzhu.php", p -> {
			List<Map<String, String>> titles = new ArrayList<Map<String, String>>();
			for (Map<String, String> h : store.table("helps")) {
				titles.add(Store.row("id", h.get("id"), "title", h.get("title"), "content", h.get("content")));
			}
			return ShopServer.msg("1", "titles", titles);
		});
	}

	private static String count(Store store, String uid, String state) {
		return String.valueOf(store.where("orders", "uid", uid, "state", state).size());
	}

	private static int pages(List<?> rows) {
		return (rows.size() + PAGE - 1) / PAGE;
	}

	/** An order's goods as the order list and details read them; isevaluation 1: reviewed. */
	private static List<Map<String, String>> items(Store store, Map<String, String> order) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (Map<String, String> i : store.where("orderitems", "order_id", order.get("id"))) {
			Map<String, String> goods = store.first("goods", "id", i.get("shopid"));
			items.add(Store.row("shopid", i.get("shopid"), "title1", i.get("name"), "title2", goods == null ? "" : goods.get("jj"),
					"price", i.get("price"), "num", i.get("num"), "imgurl", i.get("imgurl"),
					"isevaluation", "1".equals(i.get("pj")) ? "1" : "0"));
		}
		return items;
	}

	/** One page of a member's favourites, newest first, with the goods they name. */
	private static Map<String, Object> favourites(Store store, String uid, int page) {
		List<Map<String, String>> shops = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : store.where("favourites", "uid", uid)) {
			Map<String, String> goods = store.first("goods", "id", f.get("shopid"));
			if (goods != null) {
				shops.add(0, Store.row("shopid", goods.get("id"), "shopname", goods.get("name"), "shopjj", goods.get("jj"),
						"price", goods.get("vipprice"), "picurl", goods.get("imgurl")));
			}
		}
		return ShopServer.msg("1", "nextpage", String.valueOf(page + 1), "allpage", String.valueOf(pages(shops)),
				"shops", GoodsApi.page(shops, page, PAGE));
	}
}
