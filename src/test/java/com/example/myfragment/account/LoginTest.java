/*
 * Drives the login, register and forgotten-password screens against the server. Checks what the
 * screens show, what lands in the server's tables and what lands in the app's shared preferences.
 * logIn is the common success path: it fills phone and password, then expects the success toast
 * and a finishing screen. The SMS tests check that a code is only good for the number it was sent
 * to. refusals walks each validation message in turn.
 */
package com.example.myfragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.myfragment.R;
import com.example.myfragment.activity.FindPwdActivity;
import com.example.myfragment.activity.LoadingActivity;
import com.example.myfragment.activity.RegisterActivity;
import com.example.myfragment.activity.SetNewPwdActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Log in (phone, QQ, WeChat), register and the forgotten password, against the server replacement. */
public class LoginTest extends AccountTestCase {
	private LoadingActivity login() {
		return open(LoadingActivity.class);
	}

	private LoadingActivity logIn(String mobile, String password) {
		LoadingActivity login = login();
		type(login, R.id.user_edit, mobile);
		type(login, R.id.pwd_edit, password);
		assertEquals("登录成功", click(login, R.id.load_btn));
		assertTrue(login.isFinishing());
		return login;
	}

	@Test
	public void logInWithPhoneSavesProfileAndFirstAddress() {
		// 游客购物车里的东西登录后归会员
		String flag = prefs().getString("flag", "");
		// A guest cart row: it has an empty uid and the app's current flag. Logging in must give
		// it the member's uid.
		server.store.table("carts").add(new HashMap<String, String>(Map.of("id", "9", "uid", "", "flag", flag,
				"shopid", "1", "num", "2", "price", "29.90", "type", "1", "checked", "1")));
		logIn("13800000001", "123456");
		assertEquals("1", prefs().getString("uid", ""));
		assertEquals("小明", prefs().getString("nickname", ""));
		assertEquals("1", prefs().getString("havepwd", ""));
		assertEquals("和平街1号", prefs().getString("detailedaddress", ""));
		assertEquals("1", server.store.first("carts", "id", "9").get("uid"));

		// 没有收货地址的会员也能登录，旧地址不留
		logIn("13800000002", "123456");
		assertEquals("2", prefs().getString("uid", ""));
		assertEquals("小红", prefs().getString("nickname", ""));
		// The default "x" tells an empty stored address from a missing one; the second member's
		// login must leave it empty, not keep member 1's.
		assertEquals("", prefs().getString("detailedaddress", "x"));
	}

	@Test
	public void logInWithQqOrWeChat() {
		LoadingActivity login = login();
		// No account has been handed yet, so the click ends with the cancel toast, the screen
		// stays open and no uid is saved.
		login.findViewById(R.id.load_weixin).performClick();
		await("cancel", () -> "授权取消".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("uid", ""));

		// 第一次QQ登录建一个会员
		UMSocialService.handAccount("qq-77", Map.of("profile_image_url", "", "screen_name", "QQ友", "gender", "男"));
		login.findViewById(R.id.load_qq).performClick();
		await("QQ login", login::isFinishing);
		String uid = prefs().getString("uid", "");
		assertEquals("qq-77", user(uid).get("openid"));

		// 已有会员的微信uid：登录的就是这个会员
		user("1").put("openid", "wx-1");
		LoadingActivity again = login();
		UMSocialService.handAccount("wx-1", Map.of("headimgurl", "", "nickname", "微信友", "sex", "1"));
		again.findViewById(R.id.load_weixin).performClick();
		await("WeChat login", again::isFinishing);
		assertEquals("1", prefs().getString("uid", ""));
		assertEquals("小明", prefs().getString("nickname", ""));
	}

	@Test
	public void qqLogInOfAMemberWithoutAddressLeavesNoOldAddress() {
		logIn("13800000001", "123456");
		assertEquals("和平街1号", prefs().getString("detailedaddress", ""));
		// Member 2 has no address. Its QQ login, after member 1's phone login, must clear both the
		// address and the aid member 1 left.
		user("2").put("openid", "qq-2");
		LoadingActivity qq = login();
		UMSocialService.handAccount("qq-2", Map.of("profile_image_url", "", "screen_name", "小红", "gender", "女"));
		qq.findViewById(R.id.load_qq).performClick();
		await("QQ login", qq::isFinishing);
		assertEquals("2", prefs().getString("uid", ""));
		assertEquals("", prefs().getString("detailedaddress", "x"));
		assertEquals("", prefs().getString("aid", "x"));
	}

	@Test
	public void registerThenLogIn() {
		RegisterActivity reg = next(login(), R.id.register_btn, RegisterActivity.class);
		type(reg, R.id.phone_edit, "13800000001");
		// A code is still sent to an already registered number; the refusal comes only at submit.
		String code = code(reg, R.id.getyzm_btn, "13800000001");
		refuses(reg, R.id.register_tijiao, "您使用的手机号已存在", R.id.yzm_edit, code, R.id.mm_edit, "abc123");

		// The abc123 typed during the refusal stays in the password field, which is why logIn uses
		// that password below.
		type(reg, R.id.phone_edit, "13900000003");
		type(reg, R.id.yzm_edit, code(reg, R.id.getyzm_btn, "13900000003"));
		assertEquals("注册成功", click(reg, R.id.register_tijiao));
		assertTrue(reg.isFinishing());
		logIn("13900000003", "abc123");
	}

	@Test
	public void registerTakesTheCodeOnlyForTheNumberItWasSentTo() {
		RegisterActivity reg = open(RegisterActivity.class);
		type(reg, R.id.phone_edit, "13900000003");
		String code = code(reg, R.id.getyzm_btn, "13900000003");
		// The code was sent to ...03 but the submit is for ...04, so it is refused and no user row
		// is created for ...04.
		refuses(reg, R.id.register_tijiao, "您输入的验证码不正确", R.id.phone_edit, "13900000004", R.id.yzm_edit, code,
				R.id.mm_edit, "abc123");
		assertFalse(reg.isFinishing());
		assertNull(server.store.first("users", "mobile", "13900000004"));
	}

	@Test
	public void forgottenPasswordTakesTheCodeOnlyForTheNumberItWasSentTo() {
		FindPwdActivity find = open(FindPwdActivity.class);
		type(find, R.id.findpwd_tel_edittext, "13800000001");
		String code = code(find, R.id.findpwd_time, "13800000001");
		// Switching the number after the code was sent must be refused, and no next screen may be
		// started.
		refuses(find, R.id.findpwd_xiayibu, "您输入的验证码不正确", R.id.findpwd_tel_edittext, "13800000002",
				R.id.findpwd_yzm_text, code);
		assertFalse(find.isFinishing());
		assertNull(shadowOf(find).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordWorksAtNextLogin() {
		FindPwdActivity find = next(login(), R.id.wjmm_text, FindPwdActivity.class);
		type(find, R.id.findpwd_tel_edittext, "13800000001");
		type(find, R.id.findpwd_yzm_text, code(find, R.id.findpwd_time, "13800000001"));
		// The next screen opens only once the code matches, and find finishes when it does.
		SetNewPwdActivity set = next(find, R.id.findpwd_xiayibu, SetNewPwdActivity.class);
		assertTrue(find.isFinishing());
		type(set, R.id.newpwd_one_edittext, "654321");
		type(set, R.id.newpwd_again_text, "654321");
		assertEquals("密码设置成功!", click(set, R.id.newpwd_tijiao));
		assertTrue(set.isFinishing());
		logIn("13800000001", "654321");
	}

	@Test
	public void refusals() {
		LoadingActivity login = login();
		// Each refusal keeps the fields earlier steps typed, so the order of these steps matters.
		refuses(login, R.id.load_btn, "用户名不能为空");
		refuses(login, R.id.load_btn, "密码不能为空", R.id.user_edit, "13800000001");
		// First member 1 with a wrong password, then an unknown number with that same password.
		refuses(login, R.id.load_btn, "密码不正确", R.id.pwd_edit, "111111");
		refuses(login, R.id.load_btn, "用户名不存在", R.id.user_edit, "13800000009");
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("uid", ""));

		RegisterActivity reg = open(RegisterActivity.class);
		// Seven digits are too short for the format check on the get-code button.
		refuses(reg, R.id.getyzm_btn, "输入手机格式有误", R.id.phone_edit, "1380000");
		refuses(reg, R.id.register_tijiao, "手机号不能为空", R.id.phone_edit, "");
		refuses(reg, R.id.register_tijiao, "密码不能为空", R.id.phone_edit, "1380000");
		// Now that a password is present, the short phone from the previous step is what gets
		// refused.
		refuses(reg, R.id.register_tijiao, "您输入的手机号格式不正确", R.id.mm_edit, "abc");
		// A valid new number passes the format check, so the empty code is refused next.
		refuses(reg, R.id.register_tijiao, "验证码不能为空", R.id.phone_edit, "13900000003");
		refuses(reg, R.id.register_tijiao, "您输入的验证码不正确", R.id.yzm_edit, "000000");

		FindPwdActivity find = open(FindPwdActivity.class);
		refuses(find, R.id.findpwd_time, "手机号不能为空");
		// This number fails the format check before any code is looked at.
		refuses(find, R.id.findpwd_xiayibu, "您输入的手机号格式不正确", R.id.findpwd_tel_edittext, "2380000001");
		// A valid number is refused at the code, because none was ever sent.
		refuses(find, R.id.findpwd_xiayibu, "您输入的验证码不正确", R.id.findpwd_tel_edittext, "13800000001");

		// Opened directly, with only the tel extra in its intent.
		SetNewPwdActivity set = Robolectric.buildActivity(SetNewPwdActivity.class,
				new Intent().putExtra("tel", "13800000001")).setup().get();
		refuses(set, R.id.newpwd_tijiao, "输入密码不一致", R.id.newpwd_one_edittext, "1", R.id.newpwd_again_text, "2");
		// The mismatch leaves member 1's stored password at its seed value.
		assertEquals("e14fcd72fc01736928c70c08a0328de5", user("1").get("password"));
	}
}
