package shopserver;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The shop server replacement's scripts for categories, search, the goods list, filters and the goods page (see ShopServer). */
final class GoodsApi {
	/** Rows per page: hot words, goods list, comments. */
	private static final int HOT_PAGE = 6, GOODS_PAGE = 6, COMMENT_PAGE = 5;
	/** Parameters of goods.php that are not attribute filters. */
	private static final List<String> LIST_KEYS = Arrays.asList("id", "word", "type", "page", "uid", "ctime", "md5", "brand", "price");

	private GoodsApi() {
	}

	static void register(ShopServer server) {
		Store store = server.store;
		// 商品分类：一级带图，三级
		server.on("goods_first.php", p -> ShopServer.msg("1", "first", categories(store, "0", 3)));
		// 热门搜索，分页
		server.on("rs_log.php", p -> {
			List<Map<String, String>> words = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : store.table("hotwords")) {
				words.add(Store.row("id", row.get("id"), "word", row.get("word")));
			}
			int page = number(p.get("page"));
			return ShopServer.msg("1", "nextpage", String.valueOf(page + 1), "allpage", String.valueOf(pages(words.size(), HOT_PAGE)),
					"words", page(words, page, HOT_PAGE));
		});
		// 商品列表：分类（id，含下级）或搜索词（word），筛选，排序 type 1最新 2综合 3销量 4价格升 5价格降
		server.on("goods.php", p -> {
			List<Map<String, String>> goods = goods(store, p);
			String brand = p.getOrDefault("brand", "");
			goods.removeIf(g -> !brand.isEmpty() && !g.get("brand").equals(brand));
			if (!p.getOrDefault("price", "").isEmpty()) {
				Map<String, String> range = store.first("prices", "word", p.get("price"));
				goods.removeIf(g -> range == null || money(g.get("vipprice")) < money(range.get("low"))
						|| !range.get("high").isEmpty() && money(g.get("vipprice")) >= money(range.get("high")));
			}
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (!LIST_KEYS.contains(e.getKey())) {
					Map<String, String> group = store.first("attrgroups", "title", e.getKey());
					Map<String, String> value = group == null ? null : store.first("attrvalues", "gid", group.get("id"), "word", e.getValue());
					goods.removeIf(g -> value == null || !Arrays.asList(g.get("attrs").split(",")).contains(value.get("id")));
				}
			}
			goods.sort(order(p.getOrDefault("type", "2")));
			List<Map<String, String>> shops = new ArrayList<Map<String, String>>();
			for (Map<String, String> g : goods) {
				shops.add(Store.row("shopid", g.get("id"), "shopname", g.get("name"), "shopjj", g.get("jj"),
						"price", g.get("vipprice"), "picurl", g.get("imgurl")));
			}
			int page = number(p.get("page"));
			return ShopServer.msg("1", "nextpage", String.valueOf(page + 1), "allpage", String.valueOf(pages(shops.size(), GOODS_PAGE)),
					"shops", page(shops, page, GOODS_PAGE));
		});
		// 筛选条件：品牌、价格，再是这些商品的属性组
		server.on("goods_select.php", p -> {
			Map<String, String> query = Store.row(p.containsKey("cid") ? "id" : "word", p.containsKey("cid") ? p.get("cid") : p.getOrDefault("keywords", ""));
			List<Map<String, String>> goods = goods(store, query);
			List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
			if (!goods.isEmpty()) {
				List<Map<String, String>> brands = new ArrayList<Map<String, String>>();
				for (Map<String, String> b : store.table("brands")) {
					if (goods.stream().anyMatch(g -> g.get("brand").equals(b.get("id")))) {
						brands.add(Store.row("id", b.get("id"), "word", b.get("name")));
					}
				}
				infos.add(group("品牌", brands));
				List<Map<String, String>> prices = new ArrayList<Map<String, String>>();
				for (Map<String, String> r : store.table("prices")) {
					prices.add(Store.row("id", r.get("id"), "word", r.get("word")));
				}
				infos.add(group("价格", prices));
				for (Map<String, String> a : store.table("attrgroups")) {
					List<Map<String, String>> values = new ArrayList<Map<String, String>>();
					for (Map<String, String> v : store.where("attrvalues", "gid", a.get("id"))) {
						if (goods.stream().anyMatch(g -> Arrays.asList(g.get("attrs").split(",")).contains(v.get("id")))) {
							values.add(Store.row("id", v.get("id"), "word", v.get("word")));
						}
					}
					if (!values.isEmpty()) {
						infos.add(group(a.get("title"), values));
					}
				}
			}
			return ShopServer.msg("1", "infos", infos);
		});
		// 商品的图文详情页
		server.on("goods_web.php", p -> {
			Map<String, String> g = store.first("goods", "id", p.getOrDefault("id", ""));
			return g == null ? ShopServer.page("商品不存在", "") : ShopServer.page(g.get("name"), g.get("jj"));
		});
		// 商品详情
		server.on("goods_show.php", p -> {
			Map<String, String> g = store.first("goods", "id", p.getOrDefault("shopid", ""));
			if (g == null) {
				return ShopServer.msg("2");
			}
			List<Map<String, String>> pics = new ArrayList<Map<String, String>>();
			for (String pic : g.get("pics").split(",")) {
				pics.add(Store.row("id", String.valueOf(pics.size() + 1), "imgurl", pic));
			}
			Map<String, Object> answer = ShopServer.msg("1", "type", g.get("type"), "Vipprice", g.get("vipprice"),
					"shopname", g.get("name"), "shopjj", g.get("jj"), "weburl", g.get("weburl"), "price", g.get("price"),
					"shopnum", g.get("shopnum"), "fenxiang", g.get("name") + " " + g.get("jj"),
					"fenxiang1", "http://127.0.0.1:" + server.port() + g.get("weburl"), "picurls", pics);
			if ("2".equals(g.get("type"))) {
				// 秒杀每天 msend 结束，之后是第二天的一场：剩余秒数到下一个 msend
				long left = Duration.between(LocalTime.now(), LocalTime.parse(g.get("msend"))).getSeconds();
				answer.put("time", String.valueOf(left > 0 ? left : left + 24 * 3600));
			}
			return answer;
		});
		// 商品评价，新的在前，分页
		server.on("goods_show_pj.php", p -> {
			List<Map<String, String>> pj = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : store.where("comments", "shopid", p.getOrDefault("shopid", ""))) {
				pj.add(0, Store.row("id", c.get("id"), "username", c.get("username"), "content", c.get("content"),
						"imgurl", c.get("imgurl"), "time", c.get("time"), "glycontent", c.get("glycontent")));
			}
			int page = number(p.get("page"));
			return ShopServer.msg("1", "nextpage", String.valueOf(page + 1), "allpage", String.valueOf(pages(pj.size(), COMMENT_PAGE)),
					"pj", page(pj, page, COMMENT_PAGE));
		});
		// 收藏商品：1 成功，2 已收藏，3 失败
		server.on("user_collect.php", p -> {
			String uid = p.getOrDefault("uid", ""), shopid = p.getOrDefault("shopid", "");
			if (store.first("users", "id", uid) == null || store.first("goods", "id", shopid) == null) {
				return ShopServer.msg("3");
			}
			if (store.first("favourites", "uid", uid, "shopid", shopid) != null) {
				return ShopServer.msg("2");
			}
			store.insert("favourites", Store.row("uid", uid, "shopid", shopid, "time", ShopServer.now()));
			return ShopServer.msg("1");
		});
		// 加入购物车：会员按 uid，游客按 flag（uid 为空）；同一商品加数量。num：购物车商品总数
		server.on("shopcart.php", p -> {
			String uid = p.getOrDefault("uid", ""), flag = uid.isEmpty() ? p.getOrDefault("flag", "") : "";
			Map<String, String> g = store.first("goods", "id", p.getOrDefault("shopid", ""));
			if (g == null || !p.getOrDefault("num", "").matches("[1-9][0-9]*") || uid.isEmpty() && flag.isEmpty()
					|| !uid.isEmpty() && store.first("users", "id", uid) == null) {
				return ShopServer.msg("2");
			}
			int num = number(p.get("num"));
			Map<String, String> line = null;
			for (Map<String, String> l : cart(store, uid, flag)) {
				line = l.get("shopid").equals(g.get("id")) ? l : line;
			}
			if (line == null) {
				store.insert("carts", Store.row("uid", uid, "flag", flag, "shopid", g.get("id"), "num", String.valueOf(num),
						"price", p.getOrDefault("price", g.get("vipprice")), "type", g.get("type"), "checked", "1"));
			} else {
				line.put("num", String.valueOf(number(line.get("num")) + num));
			}
			return ShopServer.msg("1", "num", String.valueOf(cartCount(store, uid, flag)));
		});
		// 购物车商品总数
		server.on("shopcart_num.php", p -> {
			String uid = p.getOrDefault("uid", "");
			return ShopServer.msg("1", "num", String.valueOf(cartCount(store, uid, uid.isEmpty() ? p.getOrDefault("flag", "") : "")));
		});
		// 运费（按订单金额）和这个金额能用的优惠券
		server.on("yunfei.php", p -> {
			String uid = p.getOrDefault("uid", "");
			if (store.first("users", "id", uid) == null) {
				return ShopServer.msg("2");
			}
			double money = money(p.get("money"));
			Map<String, String> freight = null;
			for (Map<String, String> f : store.table("freight")) {
				if (money(f.get("least")) <= money && (freight == null || money(f.get("least")) > money(freight.get("least")))) {
					freight = f;
				}
			}
			List<Map<String, String>> coupons = new ArrayList<Map<String, String>>();
			for (Map<String, String> u : store.where("user_coupons", "uid", uid, "state", "1")) {
				Map<String, String> c = store.first("coupons", "id", u.get("cid"));
				if (c != null && money(c.get("limit")) <= money && c.get("time").compareTo(LocalDate.now().toString()) >= 0) {
					coupons.add(Store.row("cid", c.get("id"), "title", c.get("title"), "money", c.get("money"),
							"limit", c.get("limit"), "time", c.get("time")));
				}
			}
			return ShopServer.msg("1", "yf", freight == null ? "0.00" : freight.get("yf"), "num", String.valueOf(coupons.size()),
					"coupons", coupons);
		});
	}

	/** The categories under pid, each with its children down to the given depth ("contents"). */
	private static List<Map<String, Object>> categories(Store store, String pid, int depth) {
		List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
		for (Map<String, String> c : store.where("categories", "pid", pid)) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("id", c.get("id"));
			item.put("title", c.get("name"));
			if (depth == 3) {
				item.put("imgurl", c.get("imgurl"));
			}
			if (depth > 1) {
				item.put("contents", categories(store, c.get("id"), depth - 1));
			}
			answer.add(item);
		}
		return answer;
	}

	/**
	 * The goods of a category and its subcategories ("id"), or those whose name, intro or category
	 * (or a parent category's) name holds "word".
	 */
	private static List<Map<String, String>> goods(Store store, Map<String, String> p) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		String word = p.getOrDefault("word", "");
		for (Map<String, String> g : store.table("goods")) {
			if (p.containsKey("id") ? inCategory(store, g.get("cid"), p.get("id"), null)
					: !word.isEmpty() && (g.get("name").contains(word) || g.get("jj").contains(word) || inCategory(store, g.get("cid"), null, word))) {
				found.add(g);
			}
		}
		return found;
	}

	/** Whether category cid or one of its parents has this id (or a name holding this word). */
	private static boolean inCategory(Store store, String cid, String id, String word) {
		for (Map<String, String> c = store.first("categories", "id", cid); c != null; c = store.first("categories", "id", c.get("pid"))) {
			if (id != null ? c.get("id").equals(id) : c.get("name").contains(word)) {
				return true;
			}
		}
		return false;
	}

	private static Comparator<Map<String, String>> order(String type) {
		switch (type) {
		case "1":
			return Comparator.comparing((Map<String, String> g) -> g.get("addtime")).reversed();
		case "3":
			return Comparator.comparingInt((Map<String, String> g) -> number(g.get("sales"))).reversed();
		case "4":
			return Comparator.comparingDouble(g -> money(g.get("vipprice")));
		case "5":
			return Comparator.comparingDouble((Map<String, String> g) -> money(g.get("vipprice"))).reversed();
		default:
			return Comparator.comparingInt(g -> number(g.get("id")));
		}
	}

	private static Map<String, Object> group(String title, List<Map<String, String>> content) {
		Map<String, Object> group = new LinkedHashMap<String, Object>();
		group.put("title", title);
		group.put("content", content);
		return group;
	}

	private static int cartCount(Store store, String uid, String flag) {
		int count = 0;
		for (Map<String, String> line : cart(store, uid, flag)) {
			count += number(line.get("num"));
		}
		return count;
	}

	/** A member's cart lines (by uid), or a guest's (no uid, by flag). */
	static List<Map<String, String>> cart(Store store, String uid, String flag) {
		if (!uid.isEmpty()) {
			return store.where("carts", "uid", uid);
		}
		return flag.isEmpty() ? new ArrayList<Map<String, String>>() : store.where("carts", "uid", "", "flag", flag);
	}

	static <T> List<T> page(List<T> rows, int page, int size) {
		int from = Math.min(rows.size(), Math.max(0, (page - 1) * size));
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	private static int pages(int rows, int size) {
		return Math.max(1, (rows + size - 1) / size);
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return 1;
		}
	}

	private static double money(String text) {
		return Double.parseDouble(text);
	}
}
