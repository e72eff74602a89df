package shopserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** The shop server replacement's scripts for the VIP card, wallet, pay password, points and delivery addresses (see ShopServer). */
final class WalletApi {

	private WalletApi() {
	}

	static void register(ShopServer server) {
		Store store = server.store;
		// 设置支付密码（第一次设置，和找回后重设）：payword 是 MD5
		server.on("user_sz_zfpas.php", p -> {
			Map<String, String> user = user(store, p);
			if (user == null || p.getOrDefault("payword", "").isEmpty()) {
				return ShopServer.msg("2");
			}
			user.put("paypwd", p.get("payword"));
			return ShopServer.msg("1");
		});
		// 修改支付密码：原密码不对答 2
		server.on("user_edit_zfpas.php", p -> {
			Map<String, String> user = user(store, p);
			if (user == null || p.getOrDefault("newpwd", "").isEmpty()) {
				return ShopServer.msg("0");
			}
			if (user.get("paypwd").isEmpty() || !user.get("paypwd").equals(p.get("oldpwd"))) {
				return ShopServer.msg("2");
			}
			user.put("paypwd", p.get("newpwd"));
			return ShopServer.msg("1");
		});
		// 小额免密支付：开关 isopen（1 开 2 关），限额 money 元，limittype（1:100 2:200 3:自定义）
		server.on("user_kq_zfmm.php", p -> {
			Map<String, String> user = user(store, p);
			String isopen = p.getOrDefault("isopen", "");
			String limittype = p.getOrDefault("limittype", "");
			BigDecimal money = amount(p.get("money"));
			if (user == null || !isopen.matches("[12]") || !limittype.matches("[123]") || money == null) {
				return ShopServer.msg("2");
			}
			user.put("isopen", isopen);
			user.put("pwdmoney", money.toPlainString());
			user.put("limittype", limittype);
			return ShopServer.msg("1");
		});
		// 微信充值到账：rows_order 是付款的订单号（…_uid），textatme 是金额（元）；一个订单只记一次
		server.on("weixinpay1.php", p -> {
			String order = p.getOrDefault("rows_order", "");
			Map<String, String> user = store.first("users", "id", order.substring(order.lastIndexOf('_') + 1));
			BigDecimal money = amount(p.get("textatme"));
			if (user == null || money == null || !order.contains("_") || !recharge(store, user, money, order)) {
				return ShopServer.msg("2");
			}
			return ShopServer.msg("1", "user_money", user.get("money"), "integral", user.get("integral"));
		});
		// 充值记录、消费记录、积分记录，新的在前
		server.on("user_czjl.php", p -> records(store, p, "recharges", "Infos", "id", "id", "time", "time", "money", "money", "state", "state"));
		server.on("sy_log.php", p -> records(store, p, "spendings", "words", "id", "id", "lc_datatime", "time", "lc_ddanbh", "order_num", "lc_je", "money"));
		server.on("user_jfjl.php", p -> records(store, p, "points", "infos", "id", "id", "time", "time", "get", "get", "out", "out"));
		// 收货地址列表
		server.on("user_adder.php", p -> {
			Map<String, String> user = user(store, p);
			return user == null ? ShopServer.msg("2") : ShopServer.msg("1", "addresses", addresses(store, user.get("id")));
		});
		// 删除地址（按地址 id）
		server.on("user_adder_del.php", p -> {
			Map<String, String> address = store.first("addresses", "id", p.getOrDefault("id", ""));
			return ShopServer.msg(address != null && store.table("addresses").remove(address) ? "1" : "2");
		});
		// 设为默认地址，答新的地址列表
		server.on("user_adder_is.php", p -> {
			Map<String, String> address = store.first("addresses", "id", p.getOrDefault("id", ""), "uid", p.getOrDefault("uid", ""));
			if (address == null) {
				return ShopServer.msg("2");
			}
			makeDefault(store, address);
			return ShopServer.msg("1", "addresses", addresses(store, address.get("uid")));
		});
		// 新建地址：default 1 设为默认
		server.on("user_add_adder.php", p -> {
			Map<String, String> user = user(store, p);
			if (user == null) {
				return ShopServer.msg("2");
			}
			Map<String, String> address = store.insert("addresses", Store.row("uid", user.get("id"), "zipcode", "", "isdefault", "2"));
			fill(store, address, p);
			return ShopServer.msg("1");
		});
		// 修改地址：default 1 设为默认，2 不改默认
		server.on("user_edit_adder.php", p -> {
			Map<String, String> address = store.first("addresses", "id", p.getOrDefault("aid", ""), "uid", p.getOrDefault("uid", ""));
			if (address == null) {
				return ShopServer.msg("2");
			}
			fill(store, address, p);
			return ShopServer.msg("1");
		});
	}

	private static Map<String, String> user(Store store, Map<String, String> p) {
		return store.first("users", "id", p.getOrDefault("uid", ""));
	}

	/** Credits a paid recharge to the member's card, once per order number. */
	static boolean recharge(Store store, Map<String, String> user, BigDecimal money, String order) {
		if (store.first("recharges", "order_num", order) != null) {
			return false;
		}
		user.put("money", new BigDecimal(user.get("money")).add(money).setScale(2).toPlainString());
		store.insert("recharges", Store.row("uid", user.get("id"), "order_num", order, "time", ShopServer.now(),
				"money", money.setScale(2).toPlainString(), "state", "充值成功"));
		return true;
	}

	/** A positive amount of yuan, or null. */
	static BigDecimal amount(String text) {
		try {
			BigDecimal money = new BigDecimal(text.trim());
			return money.signum() > 0 ? money : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A member's rows of a record table, newest first, under the answer's names: names are answer name, column, .... */
	private static Map<String, Object> records(Store store, Map<String, String> p, String table, String key, String... names) {
		Map<String, String> user = user(store, p);
		if (user == null) {
			return ShopServer.msg("2");
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(store.where(table, "uid", user.get("id")));
		rows.sort(Comparator.comparing((Map<String, String> row) -> row.get("time")).reversed());
		List<Map<String, String>> answer = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			Map<String, String> item = Store.row();
			for (int i = 0; i < names.length; i += 2) {
				// a column the row lacks is left out of the answer
				if (row.get(names[i + 1]) != null) {
					item.put(names[i], row.get(names[i + 1]));
				}
			}
			answer.add(item);
		}
		return ShopServer.msg("1", key, answer);
	}

	private static List<Map<String, String>> addresses(Store store, String uid) {
		List<Map<String, String>> answer = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : store.where("addresses", "uid", uid)) {
			answer.add(Store.row("aid", a.get("id"), "receivepersion", a.get("receivepersion"), "telephone", a.get("telephone"),
					"province", a.get("province"), "city", a.get("city"), "area", a.get("area"),
					"detailedaddress", a.get("detailedaddress"), "default", a.get("isdefault")));
		}
		return answer;
	}

	/** Stores the form's fields in the address; default 1 makes it the member's default. */
	private static void fill(Store store, Map<String, String> address, Map<String, String> p) {
		for (String column : new String[] { "receivepersion", "telephone", "province", "city", "area", "detailedaddress" }) {
			address.put(column, p.getOrDefault(column, ""));
		}
		if ("1".equals(p.get("default"))) {
			makeDefault(store, address);
		}
	}

	private static void makeDefault(Store store, Map<String, String> address) {
		for (Map<String, String> a : store.where("addresses", "uid", address.get("uid"))) {
			a.put("isdefault", a == address ? "1" : "2");
		}
	}
}
