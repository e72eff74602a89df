/*
 * Covers the pay-password screens: setting one, changing it with the old one, resetting it through
 * a texted code, leaving by the back button, and the small-payment setting that skips the
 * password. Each test logs in a seeded user, fills fields through the base-class helpers, and
 * checks toasts, the server's user row and the app preferences. Messages that appear at once are
 * read with getTextOfLatestToast, while those that need the server's answer are waited for with
 * awaitToast. Stored passwords are compared with MyApplication.getMD5Str of the typed value.
 */
package com.example.myfragment.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.example.myfragment.R;
import com.example.myfragment.activity.ChangePayPwdActivity;
import com.example.myfragment.activity.FindPayPwdActivity;
import com.example.myfragment.activity.SetNewPayPwdActivity;
import com.example.myfragment.activity.SetPayPasswordActivity;
import com.example.myfragment.activity.SmallMoneyPwdActivity;
import com.example.myfragment.app.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

public class PayPasswordTest extends WalletTestCase {
	@Test
	public void setsTheFirstPayPassword() {
		loginAs("2");
		Activity screen = start(SetPayPasswordActivity.class);
		// Empty fields, then two entries that differ, are refused before any request is sent.
		click(screen, R.id.setpaypwd_tijiao);
		assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.setpaypwd_edit1, "654321");
		type(screen, R.id.setpaypwd_edit2, "654320");
		click(screen, R.id.setpaypwd_tijiao);
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.setpaypwd_edit2, "654321");
		click(screen, R.id.setpaypwd_tijiao);
		awaitToast("设置支付密码成功");
		// The server keeps the MD5 string of the password, and havepwd becomes "1" once one is
		// set.
		assertEquals(MyApplication.getMD5Str("654321"), user("2").get("paypwd"));
		assertEquals("1", prefs().getString("havepwd", ""));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void changesThePayPasswordOnlyWithTheOldOne() {
		loginAs("1");
		Activity screen = start(ChangePayPwdActivity.class);
		type(screen, R.id.changePay_edit, "111111");
		type(screen, R.id.changePay_xmm_edit, "222222");
		type(screen, R.id.changePay_cf_edit, "222223");
		click(screen, R.id.changePay_tijiao);
		// The repeated entry is checked first; only after it matches is the old password sent, and
		// the server refuses "111111" but accepts "123456" for user 1.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.changePay_cf_edit, "222222");
		click(screen, R.id.changePay_tijiao);
		awaitToast("原密码不正确");
		type(screen, R.id.changePay_edit, "123456");
		click(screen, R.id.changePay_tijiao);
		awaitToast("修改成功");
		assertEquals(MyApplication.getMD5Str("222222"), user("1").get("paypwd"));
	}

	@Test
	public void resetsAForgottenPayPasswordWithTheTextedCode() {
		loginAs("1");
		Activity find = start(FindPayPwdActivity.class);
		type(find, R.id.findpaypwd_tel_edittext, "13800000001");
		click(find, R.id.findpaypwd_time);
		// The code the server texts (its answer, which the screen keeps to check).
		await("code", () -> !ReflectionHelpers.<String>getField(find, "code").isEmpty());
		// A wrong code is refused at once, with no wait, because the screen compares against the
		// code it kept.
		type(find, R.id.findpaypwd_yzm_text, "x");
		click(find, R.id.findpaypwd_xiayibu);
		assertEquals("您输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		// Typing the kept code moves on to SetNewPayPwdActivity, whose two entries must match
		// before the new MD5 is saved.
		type(find, R.id.findpaypwd_yzm_text, ReflectionHelpers.getField(find, "code"));
		click(find, R.id.findpaypwd_xiayibu);
		Activity reset = next(find);
		assertTrue(reset instanceof SetNewPayPwdActivity);
		type(reset, R.id.newpaypwd_one_edittext, "888888");
		type(reset, R.id.newpaypwd_again_text, "888888");
		click(reset, R.id.newpaypwd_tijiao);
		awaitToast("支付密码设置成功!");
		assertEquals(MyApplication.getMD5Str("888888"), user("1").get("paypwd"));
		assertEquals("1", prefs().getString("havepwd", ""));
	}

	@Test
	public void aCodeTextedToOneNumberDoesNotResetWithAnother() {
		loginAs("1");
		Activity find = start(FindPayPwdActivity.class);
		type(find, R.id.findpaypwd_tel_edittext, "13800000001");
		click(find, R.id.findpaypwd_time);
		await("code", () -> !ReflectionHelpers.<String>getField(find, "code").isEmpty());
		// The last smscodes row is the code sent to the first number; it is typed after the number
		// has changed, so the screen must tie the code to the number it was sent to.
		List<Map<String, String>> sent = server.store.table("smscodes");
		assertEquals("13800000001", sent.get(sent.size() - 1).get("mobile"));
		type(find, R.id.findpaypwd_tel_edittext, "13800000002");
		type(find, R.id.findpaypwd_yzm_text, sent.get(sent.size() - 1).get("code"));
		click(find, R.id.findpaypwd_xiayibu);
		assertEquals("您输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		// No next screen and no finish show that the reset went no further.
		assertNull(shadowOf(find).getNextStartedActivity());
		assertFalse(find.isFinishing());
	}

	@Test
	public void backLeavesThePayPasswordScreensWithNoFieldFocused() {
		loginAs("1");
		Activity find = start(FindPayPwdActivity.class);
		// No field has focus when the screen opens, and the title's back button finishes each
		// screen.
		assertNull(find.getCurrentFocus());
		click(find, R.id.title1_back);
		assertTrue(find.isFinishing());
		Activity change = start(ChangePayPwdActivity.class);
		assertNull(change.getCurrentFocus());
		click(change, R.id.title1_back);
		assertTrue(change.isFinishing());
	}

	@Test
	public void turnsSmallPaymentsWithoutPasswordOnWithALimitAndOff() {
		loginAs("1");
		// Seeded as off (isopen "2") with amount 200 and limittype "2", so the options area starts
		// INVISIBLE until the switch is clicked.
		prefs().edit().putString("isopen", "2").putString("pwdmoney", "200").putString("limittype", "2").commit();
		Activity screen = start(SmallMoneyPwdActivity.class);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.xemmzf_show).getVisibility());
		click(screen, R.id.xemmzf_switch);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.xemmzf_show).getVisibility());
		// The third option takes a custom amount; empty is refused, and 150 is saved as isopen 1,
		// pwdmoney 150, limittype 3 on the server and in the preferences.
		click(screen, R.id.xemmzf_lin3);
		click(screen, R.id.xemmzf_tijiao);
		assertEquals("自定义金额不能为空", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.xemmzf_zdy, "150");
		click(screen, R.id.xemmzf_tijiao);
		awaitToast("设置成功");
		assertEquals("1 150 3", user("1").get("isopen") + " " + user("1").get("pwdmoney") + " " + user("1").get("limittype"));
		assertEquals("1 150 3", prefs().getString("isopen", "") + " " + prefs().getString("pwdmoney", "") + " " + prefs().getString("limittype", ""));

		// Next time it opens as stored: the own amount; then 100 and off.
		Activity again = start(SmallMoneyPwdActivity.class);
		assertEquals("150", text(again, R.id.xemmzf_zdy));
		// The first option, with the switch turned off, saves isopen 2, pwdmoney 100, limittype 1;
		// the screen finishes once the save is done, which is what the test waits for.
		click(again, R.id.xemmzf_lin1);
		click(again, R.id.xemmzf_switch);
		click(again, R.id.xemmzf_tijiao);
		await("saved", again::isFinishing);
		assertEquals("2 100 1", user("1").get("isopen") + " " + user("1").get("pwdmoney") + " " + user("1").get("limittype"));
	}
}
