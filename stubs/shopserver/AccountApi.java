/*
 * Registers the account scripts on the ShopServer. Each is a lambda over the request parameters
 * that changes rows of the shared Store in place and answers through ShopServer.msg. Both login
 * scripts also hand the guest's cart, found by flag, to the member.
 */
package shopserver;

import java.util.Base64;
import java.util.Map;
import java.util.Random;

/** The shop server replacement's scripts for log in, register, passwords, phone, profile, settings (see ShopServer). */
final class AccountApi {
	private static final Random RANDOM = new Random();

	private AccountApi() {
	}

	static void register(ShopServer server) {
		Store store = server.store;
		// 登录：1 成功，2 用户名不存在，3 密码不正确
		server.on("log_check.php", p -> {
			Map<String, String> user = store.first("users", "mobile", p.getOrDefault("username", ""));
			if (user == null || user.get("mobile").isEmpty()) {
				return ShopServer.msg("2");
			}
			if (!user.get("password").equals(p.get("password"))) {
				return ShopServer.msg("3");
			}
			takeGuestCart(store, p.getOrDefault("flag", ""), user.get("id"));
			return StartApi.profile(store, user, "1");
		});
		// QQ、微信登录：按第三方的uid找会员，没有就新建
		server.on("log_dsfreg.php", p -> {
			String openid = p.getOrDefault("uid", "");
			if (openid.isEmpty()) {
				return ShopServer.msg("2");
			}
			Map<String, String> user = store.first("users", "openid", openid);
			if (user == null) {
				user = newUser(store, "", "");
				user.put("openid", openid);
			}
			takeGuestCart(store, p.getOrDefault("flag", ""), user.get("id"));
			return StartApi.profile(store, user, "1");
		});
		// 短信验证码：记下发出的短信；客户端自己比对，所以把它答回去
		server.on("log_mobile.php", p -> {
			String mobile = p.getOrDefault("mobile", "");
			if (!mobile.matches("1\\d{10}")) {
				return ShopServer.msg("2");
			}
			// %06d keeps leading zeros, so a draw of 42 gives "000042".
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			store.insert("smscodes", Store.row("mobile", mobile, "code", code, "time", now()));
			return ShopServer.msg("1", "code", code);
		});
		// 注册：1 成功，2 手机号已存在，3 失败
		server.on("log_reg.php", p -> {
			String mobile = p.getOrDefault("mobile", "");
			String password = p.getOrDefault("password", "");
			if (mobile.isEmpty() || password.isEmpty()) {
				return ShopServer.msg("3");
			}
			if (store.first("users", "mobile", mobile) != null) {
				return ShopServer.msg("2");
			}
			newUser(store, mobile, password);
			return ShopServer.msg("1");
		});
		// 找回密码后设置新密码
		server.on("user_edit_wjpas.php", p -> {
			Map<String, String> user = store.first("users", "mobile", p.getOrDefault("mobile", ""));
			String password = p.getOrDefault("newpwd", "");
			if (user == null || user.get("mobile").isEmpty() || password.isEmpty()) {
				return ShopServer.msg("2");
			}
			user.put("password", password);
			return ShopServer.msg("1");
		});
		// 修改密码：1 成功，2 原密码不正确，3 失败
		server.on("user_edit_pas.php", p -> {
			Map<String, String> user = store.first("users", "id", p.getOrDefault("uid", ""));
			String password = p.getOrDefault("newpwd", "");
			if (user == null || password.isEmpty()) {
				return ShopServer.msg("3");
			}
			if (!user.get("password").equals(p.get("oldpwd"))) {
				return ShopServer.msg("2");
			}
			user.put("password", password);
			return ShopServer.msg("1");
		});
		// 绑定或更换手机：1 成功，2 号码已被别人使用，3 失败
		server.on("user_mobile.php", p -> {
			Map<String, String> user = store.first("users", "id", p.getOrDefault("uid", ""));
			String phone = p.getOrDefault("phone", "");
			if (user == null || phone.isEmpty()) {
				return ShopServer.msg("3");
			}
			Map<String, String> holder = store.first("users", "mobile", phone);
			if (holder != null && holder != user) {
				return ShopServer.msg("2");
			}
			user.put("mobile", phone);
			return ShopServer.msg("1");
		});
		// 修改昵称：1 成功，2 已被别人使用，3 失败
		server.on("user_vipname.php", p -> {
			Map<String, String> user = store.first("users", "id", p.getOrDefault("uid", ""));
			String name = p.getOrDefault("vipname", "");
			if (user == null || name.isEmpty()) {
				return ShopServer.msg("3");
			}
			Map<String, String> holder = store.first("users", "nickname", name);
			if (holder != null && holder != user) {
				return ShopServer.msg("2");
			}
			user.put("nickname", name);
			return ShopServer.msg("1");
		});
		// 修改性别：1 男，2 女
		server.on("user_sex.php", p -> {
			Map<String, String> user = store.first("users", "id", p.getOrDefault("uid", ""));
			String sex = p.getOrDefault("sex", "");
			if (user == null || !(sex.equals("1") || sex.equals("2"))) {
				return ShopServer.msg("2");
			}
			user.put("sex", sex);
			return ShopServer.msg("1");
		});
		// 上传头像（表单，图片是base64）：解码后存下，答回它的路径（服务器在这个路径下送回图片）
		server.on("user_tou.php", p -> {
			Map<String, String> user = store.first("users", "id", p.getOrDefault("uid", ""));
			byte[] picture = Base64.getMimeDecoder().decode(p.getOrDefault("base64", ""));
			if (user == null || picture.length == 0) {
				return ShopServer.msg("2");
			}
			String path = "upload/head" + user.get("id") + "_" + System.nanoTime() + ".jpg";
			store.uploads.put(path, picture);
			user.put("picurl", path);
			return ShopServer.msg("1", "picurl", path);
		});
		// 意见反馈
		server.on("fankui.php", p -> {
			String question = p.getOrDefault("question", "").trim();
			if (store.first("users", "id", p.getOrDefault("uid", "")) == null || question.isEmpty()) {
				return ShopServer.msg("2");
			}
			store.insert("feedback", Store.row("uid", p.get("uid"), "question", question,
					"time", now()));
			return ShopServer.msg("1");
		});
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** A new member, as registering or a first QQ/WeChat login makes it. */
	private static Map<String, String> newUser(Store store, String mobile, String password) {
		return store.insert("users", Store.row("mobile", mobile, "password", password, "nickname", "", "sex", "",
				"picurl", "", "money", "0.00", "integral", "0", "viplevel", "1", "viplevelname", "普通会员",
				"paypwd", "", "isopen", "2", "pwdmoney", "200", "limittype", "2", "frozen", "0", "openid", ""));
	}

	/** The guest's cart lines (flag, no uid) become the member's; a goods already there adds up. */
	private static void takeGuestCart(Store store, String flag, String uid) {
		if (flag.isEmpty()) {
			return;
		}
		// Example: the guest has a line with shopid 7, type 1 and num 2, and the member already
		// has a line with the same shopid and type and num 3. The member's line becomes 5 and the
		// guest's line is removed. Without a match, the guest line is just given the uid.
		for (Map<String, String> line : store.where("carts", "uid", "", "flag", flag)) {
			Map<String, String> own = store.first("carts", "uid", uid, "shopid", line.get("shopid"), "type", line.get("type"));
			if (own == null) {
				line.put("uid", uid);
				line.put("flag", "");
			} else {
				own.put("num", String.valueOf(Integer.parseInt(own.get("num")) + Integer.parseInt(line.get("num"))));
				store.table("carts").remove(line);
			}
		}
	}
}
