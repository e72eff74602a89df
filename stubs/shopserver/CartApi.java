/*
 * Registers the cart, order and payment scripts on the ShopServer. A cart is a member's (uid) or a
 * guest's (flag), looked up through GoodsApi.cart. An order posted with paymode 1 starts at state
 * 0. user_pay, weixinpay.php and alipay_notify.php set it to 1, and user_pay_sb returns any card
 * money taken while it is still 0.
 */
package shopserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The shop server replacement's scripts for the cart, confirming an order and paying (see ShopServer). */
final class CartApi {
	private CartApi() {
	}

	static void register(ShopServer server) {
		Store store = server.store;
		// 购物车列表
		server.on("shopcart_list.php", p -> {
			List<Map<String, String>> shops = new ArrayList<Map<String, String>>();
			for (Map<String, String> line : cart(store, p)) {
				Map<String, String> goods = goods(store, line.get("shopid"));
				shops.add(Store.row("cartid", line.get("id"), "shopid", line.get("shopid"), "imgurl", goods.get("imgurl"),
						"isselected", line.get("checked"), "money", line.get("price"), "num", line.get("num"),
						"title", goods.get("name"), "xiaoji", yuan(num(line.get("price")) * num(line.get("num")))));
			}
			return ShopServer.msg("1", "shops", shops);
		});
		// 修改数量（改过的一行同时勾选）
		server.on("shopcart_edit.php", p -> {
			Map<String, String> line = line(store, p);
			if (line == null || Integer.parseInt(p.get("num")) < 1) {
				return ShopServer.msg("0");
			}
			line.put("num", p.get("num"));
			line.put("checked", "1");
			return ShopServer.msg("1");
		});
		// 勾选一行（只带 cartid）
		server.on("shopcart_dx.php", p -> {
			Map<String, String> line = line(store, p);
			if (line == null) {
				return ShopServer.msg("0");
			}
			line.put("checked", "1".equals(p.get("isselected")) ? "1" : "0");
			return ShopServer.msg("1");
		});
		// 全选、全不选
		server.on("shopcart_qx.php", p -> {
			for (Map<String, String> line : cart(store, p)) {
				line.put("checked", "1".equals(p.get("isselected")) ? "1" : "0");
			}
			return ShopServer.msg("1");
		});
		// 删除一行或多行（cartid 以逗号分隔）
		server.on("shopcart_del.php", p -> {
			int deleted = 0;
			for (String cartid : p.getOrDefault("cartid", "").split(",")) {
				Map<String, String> line = line(store, with(p, "cartid", cartid));
				if (line != null) {
					store.table("carts").remove(line);
					deleted++;
				}
			}
			return ShopServer.msg(deleted > 0 ? "1" : "2");
		});
		// 大家都在看：不在这个购物车里的商品，销量高的在前
		server.on("shopcar_goodslist.php", p -> {
			List<String> inCart = new ArrayList<String>();
			for (Map<String, String> line : cart(store, p)) {
				inCart.add(line.get("shopid"));
			}
			List<Map<String, String>> goods = new ArrayList<Map<String, String>>(store.table("goods"));
			// Sorted by sales, highest first. Then only the first six goods that are not in this
			// cart are kept.
			goods.sort((a, b) -> Double.compare(num(b.get("sales")), num(a.get("sales"))));
			List<Map<String, String>> shops = new ArrayList<Map<String, String>>();
			for (Map<String, String> g : goods) {
				if (!inCart.contains(g.get("id")) && shops.size() < 6) {
					shops.add(Store.row("shopid", g.get("id"), "shopname", g.get("name"), "picurl", g.get("imgurl"),
							"price", g.get("vipprice")));
				}
			}
			return ShopServer.msg("1", "shops", shops);
		});
		// 验证优惠码：1 可用，2 已使用，3 已过期，4 不存在，5 不是给这个会员的
		server.on("user_yhm.php", p -> {
			Map<String, String> code = store.first("promocodes", "code", p.getOrDefault("promocode", ""));
			if (code == null) {
				return ShopServer.msg("4");
			}
			if (!code.get("uid").isEmpty() && !code.get("uid").equals(p.get("uid"))) {
				return ShopServer.msg("5");
			}
			if ("2".equals(code.get("state"))) {
				return ShopServer.msg("2");
			}
			if (code.get("time").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
				return ShopServer.msg("3");
			}
			return ShopServer.msg("1", "money", code.get("money"));
		});
		// 提交订单：message 是订单的 JSON，其中的文字各自又做过 URL 编码
		server.on("order_post.php", p -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> o = (Map<String, Object>) new JsonIn(p.get("message")).value();
			String uid = text(o, "uid");
			List<?> shops = (List<?>) o.get("shopMessage");
			if (store.first("users", "id", uid) == null || shops == null || shops.isEmpty()) {
				return ShopServer.msg("2");
			}
			String paymode = text(o, "paymode");
			Map<String, String> order = store.insert("orders", Store.row("uid", uid, "state", "1".equals(paymode) ? "0" : "1",
					"paymode", paymode, "money", yuan(num(text(o, "orderPricelast"))), "goodsmoney", text(o, "orderPrice"),
					"yf", text(o, "yunfei"), "coupon", text(o, "coupons"), "promocode", text(o, "coupon_code"),
					"integral", text(o, "integral"), "name", decode(text(o, "name")), "mobile", text(o, "mobile"),
					"address", decode(text(o, "address")), "invoice", text(o, "invoice"),
					"invoice_info", decode(text(o, "invoice_info")), "note", decode(text(o, "order_note")),
					"addtime", ShopServer.now(), "cardpaid", "0.00"));
			order.put("order_num", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.get("id"));
			List<String> shopids = new ArrayList<String>();
			for (Object item : shops) {
				@SuppressWarnings("unchecked")
				Map<String, Object> shop = (Map<String, Object>) item;
				shopids.add(text(shop, "shopid"));
				store.insert("orderitems", Store.row("order_id", order.get("id"), "shopid", text(shop, "shopid"),
						"name", decode(text(shop, "title")), "price", text(shop, "price"), "num", text(shop, "num"),
						"imgurl", goods(store, text(shop, "shopid")).get("imgurl"), "pj", "0"));
			}
			// 下了单的商品从购物车里拿掉，用过的优惠券、优惠码作废
			store.table("carts").removeIf(line -> uid.equals(line.get("uid")) && "1".equals(line.get("checked"))
					&& shopids.contains(line.get("shopid")));
			Map<String, String> coupon = store.first("user_coupons", "uid", uid, "cid", order.get("coupon"), "state", "1");
			if (coupon != null) {
				coupon.put("state", "2");
			}
			Map<String, String> code = store.first("promocodes", "code", order.get("promocode"));
			if (code != null) {
				code.put("state", "2");
			}
			return ShopServer.msg("1", "order_id", order.get("id"), "order_num", order.get("order_num"));
		});
		// 验证支付密码
		server.on("user_pay_passwoed.php", p -> {
			String error = refused(store.first("users", "id", p.getOrDefault("uid", "")), p.getOrDefault("pay_password", ""),
					num(p.get("order_price")));
			return ShopServer.msg(error == null ? "1" : error);
		});
		// 会员卡付款：余额够就付清，不够就先扣光余额，其余由支付宝或微信付
		server.on("user_pay.php", p -> {
			String uid = p.getOrDefault("uid", "");
			Map<String, String> user = store.first("users", "id", uid);
			Map<String, String> order = store.first("orders", "order_num", p.getOrDefault("order_num", ""), "uid", uid, "state", "0");
			if (order == null) {
				return ShopServer.msg("3");
			}
			double price = num(order.get("money")) - num(order.get("cardpaid"));
			String error = refused(user, p.getOrDefault("pay_password", ""), price);
			if (error != null) {
				return ShopServer.msg(error);
			}
			// Example: balance 30.00 and an order of 50.00 with nothing paid yet. 30.00 is taken
			// and cardpaid becomes 30.00. The state stays 0 while the rest is paid elsewhere, and
			// user_pay_sb would give the 30.00 back.
			double paid = Math.min(num(user.get("money")), price);
			user.put("money", yuan(num(user.get("money")) - paid));
			order.put("cardpaid", yuan(num(order.get("cardpaid")) + paid));
			if (paid >= price) {
				order.put("state", "1");
			}
			if (paid > 0) {
				store.insert("spendings", Store.row("uid", uid, "time", ShopServer.now(), "order_num", order.get("order_num"), "money", yuan(paid)));
			}
			return ShopServer.msg("1", "money", user.get("money"));
		});
		// 支付宝或微信没有付：会员卡已扣的部分退回
		server.on("user_pay_sb.php", p -> {
			String uid = p.getOrDefault("uid", "");
			Map<String, String> order = store.first("orders", "order_num", p.getOrDefault("order_num", ""), "uid", uid, "state", "0");
			if (order == null) {
				return ShopServer.msg("2");
			}
			Map<String, String> user = store.first("users", "id", uid);
			user.put("money", yuan(num(user.get("money")) + num(order.get("cardpaid"))));
			order.put("cardpaid", "0.00");
			store.table("spendings").removeIf(s -> uid.equals(s.get("uid")) && order.get("order_num").equals(s.get("order_num")));
			return ShopServer.msg("1");
		});
		// 微信付款成功：rows_order 是 订单号_uid
		server.on("weixinpay.php", p -> {
			String rows = p.getOrDefault("rows_order", "");
			// Splits at the last '_', so an order number that itself contains '_' still leaves the
			// uid after the cut.
			int cut = rows.lastIndexOf('_');
			Map<String, String> order = cut < 0 ? null
					: store.first("orders", "order_num", rows.substring(0, cut), "uid", rows.substring(cut + 1), "state", "0");
			if (order == null) {
				return ShopServer.msg("2");
			}
			order.put("state", "1");
			return ShopServer.msg("1");
		});
		// 支付宝的到账通知：body 是 "uid_type"，type 1 充值（记到会员卡），2 订单付款
		server.on("alipay_notify.php", p -> {
			String[] body = p.getOrDefault("body", "").split("_");
			String orderNum = p.getOrDefault("out_trade_no", "");
			Map<String, String> user = store.first("users", "id", body[0]);
			java.math.BigDecimal money = WalletApi.amount(p.getOrDefault("total_fee", ""));
			if (!"TRADE_SUCCESS".equals(p.get("trade_status")) || user == null || money == null || body.length < 2) {
				return "fail";
			}
			if (body[1].equals("1")) {
				WalletApi.recharge(store, user, money, orderNum);
			} else {
				Map<String, String> order = store.first("orders", "order_num", orderNum, "uid", body[0], "state", "0");
				if (order != null) {
					order.put("state", "1");
				}
			}
			return "success";
		});
	}

	/** The lines of the member's cart (uid), or else of the guest's (flag). */
	private static List<Map<String, String>> cart(Store store, Map<String, String> p) {
		return GoodsApi.cart(store, p.getOrDefault("uid", ""), p.getOrDefault("flag", ""));
	}

	/** The line cartid names; when uid or flag is sent, only if it is that cart's. */
	private static Map<String, String> line(Store store, Map<String, String> p) {
		Map<String, String> line = store.first("carts", "id", p.getOrDefault("cartid", ""));
		boolean owner = p.getOrDefault("uid", "").isEmpty() && p.getOrDefault("flag", "").isEmpty()
				|| cart(store, p).contains(line);
		return line != null && owner ? line : null;
	}

	/** Why the card may not pay this amount (2 frozen, 3 no such member, 4 wrong password, 5 password needed), or null. */
	private static String refused(Map<String, String> user, String password, double price) {
		if (user == null) {
			return "3";
		}
		if ("1".equals(user.get("frozen"))) {
			return "2";
		}
		if (password.isEmpty()) {
			// With no password, the card pays only when isopen is "1" and the price is at most
			// pwdmoney. New members start with isopen "2", so they always need a password.
			return "1".equals(user.get("isopen")) && price <= num(user.get("pwdmoney")) ? null : "5";
		}
		return password.equals(user.get("paypwd")) ? null : "4";
	}

	private static Map<String, String> goods(Store store, String id) {
		Map<String, String> goods = store.first("goods", "id", id);
		return goods == null ? Store.row("name", "", "imgurl", "") : goods;
	}

	private static Map<String, String> with(Map<String, String> p, String name, String value) {
		Map<String, String> copy = new LinkedHashMap<String, String>(p);
		copy.put(name, value);
		return copy;
	}

	private static String text(Map<String, Object> o, String name) {
		Object value = o.get(name);
		return value == null ? "" : value.toString();
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	private static double num(String text) {
		return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
	}

	private static String yuan(double money) {
		return String.format(Locale.US, "%.2f", money);
	}

	/** A reader of the JSON that order_post.php receives: objects, arrays, strings; other values as their text, null as null. */
	private static final class JsonIn {
		private final String s;
		private int i;

		JsonIn(String s) {
			this.s = s;
		}

		/**
		 * Reads one value starting at i and leaves i just past it. Objects and arrays share one
		 * loop that ends at the bracket matching the opening one. An object member's name is read
		 * as a string, then i++ steps over the colon.
		 */
		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				Map<String, Object> object = new LinkedHashMap<String, Object>();
				List<Object> array = new ArrayList<Object>();
				for (i++, skip(); s.charAt(i) != (c == '{' ? '}' : ']'); skip()) {
					if (c == '{') {
						String name = (String) value();
						skip();
						i++;
						object.put(name, value());
					} else {
						array.add(value());
					}
					skip();
					if (s.charAt(i) == ',') {
						i++;
					}
				}
				i++;
				return c == '{' ? object : array;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; (c = s.charAt(i++)) != '"';) {
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else if ("nrtbf".indexOf(c) >= 0) {
							c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
						}
					}
					sb.append(c);
				}
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String word = s.substring(start, i);
			return word.equals("null") ? null : word;
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}
	}
}
