/*
 * Drives the signed-in member's screens against the server. Covers password change, binding and
 * changing the phone, renaming, sex and avatar, settings, the web pages, and each screen's
 * refusals. loginAs only stores a uid, so each screen fetches the member from the server itself.
 * Results are checked in the toast, the server's tables and the app's shared preferences. The
 * avatar paths are exercised by answering the started picture intents through receiveResult.
 */
package com.example.myfragment.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.example.myfragment.R;
import com.example.myfragment.activity.BindPhoneActivity;
import com.example.myfragment.activity.Change1PhoneActivity;
import com.example.myfragment.activity.ChangePhoneActivity;
import com.example.myfragment.activity.ChangePwdActivity;
import com.example.myfragment.activity.EditPersionInfoActivity;
import com.example.myfragment.activity.FeedBackActivity;
import com.example.myfragment.activity.GuanyuwomenActivity;
import com.example.myfragment.activity.HelpActivity;
import com.example.myfragment.activity.MainActivity;
import com.example.myfragment.activity.SetUpActivity;
import com.example.myfragment.activity.VipCardExplain;
import com.example.myfragment.activity.VipCardManagerActivity;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.network.NetInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Change password, bind or change the phone, the profile and the settings, against the server replacement. */
public class ProfileTest extends AccountTestCase {
	@Test
	public void changePassword() {
		loginAs("1");
		ChangePwdActivity change = open(ChangePwdActivity.class);
		// A wrong old password is refused before the new ones are compared.
		refuses(change, R.id.changemm_tijiao, "原密码不正确", R.id.changemm_ymm_edit, "111111",
				R.id.changemm_xmm_edit, "654321", R.id.changemm_cf_edit, "654321");
		// The old password is now right, and only the confirm field is changed so that it
		// mismatches.
		refuses(change, R.id.changemm_tijiao, "两次密码输入不一致", R.id.changemm_ymm_edit, "123456",
				R.id.changemm_cf_edit, "654320");
		// refuses also covers success here, since it only asserts the toast the button gives.
		refuses(change, R.id.changemm_tijiao, "修改成功", R.id.changemm_cf_edit, "654321");
		assertTrue(change.isFinishing());
		// The server stores the new password as MyApplication.getMD5Str gives it.
		assertEquals(MyApplication.getMD5Str("654321"), user("1").get("password"));
	}

	@Test
	public void bindThenChangePhone() {
		loginAs("2");
		// Clearing member 2's mobile makes the profile row offer binding instead of changing.
		user("2").put("mobile", "");
		EditPersionInfoActivity info = open(EditPersionInfoActivity.class);
		assertEquals("点击绑定手机", text(info, R.id.edit_persioninfo_phone));
		BindPhoneActivity bind = next(info, R.id.edit_persion_info_lay4, BindPhoneActivity.class);
		type(bind, R.id.bind_phone_text, "13800000001");
		// Java evaluates the code(...) argument first, so the code is sent and read before refuses
		// types it. 13800000001 belongs to member 1, so binding it is refused.
		refuses(bind, R.id.bind_tijiao, "您绑定的手机号已存在", R.id.bind_yzm_text, code(bind, R.id.bind_time, "13800000001"));
		type(bind, R.id.bind_phone_text, "13900000002");
		refuses(bind, R.id.bind_tijiao, "绑定成功", R.id.bind_yzm_text, code(bind, R.id.bind_time, "13900000002"));
		assertTrue(bind.isFinishing());
		assertEquals("13900000002", user("2").get("mobile"));
		assertEquals("13900000002", prefs().getString("mobile", ""));

		// 更换：先验证原号码，再验证新号码
		EditPersionInfoActivity again = open(EditPersionInfoActivity.class);
		ChangePhoneActivity change = next(again, R.id.edit_persion_info_lay4, ChangePhoneActivity.class);
		assertEquals("13900000002", text(change, R.id.change_phone_text));
		// The change flow first proves the old number with a code sent to it.
		type(change, R.id.change_yzm_text, code(change, R.id.change_time, "13900000002"));
		Change1PhoneActivity change1 = next(change, R.id.change_tijiao, Change1PhoneActivity.class);
		type(change1, R.id.change1_phone_text, "13800000001");
		refuses(change1, R.id.change1_tijiao, "您绑定的手机号已存在", R.id.change1_yzm_text,
				code(change1, R.id.change1_time, "13800000001"));
		type(change1, R.id.change1_phone_text, "13911112222");
		refuses(change1, R.id.change1_tijiao, "修改绑定成功", R.id.change1_yzm_text,
				code(change1, R.id.change1_time, "13911112222"));
		assertTrue(change1.isFinishing());
		// Success finishes both the second step and the first.
		assertTrue(change.isFinishing());
		assertEquals("13911112222", user("2").get("mobile"));
		assertEquals("13911112222", prefs().getString("mobile", ""));
	}

	@Test
	public void bindTakesTheCodeOnlyForTheNumberItWasSentTo() {
		loginAs("2");
		user("2").put("mobile", "");
		BindPhoneActivity bind = open(BindPhoneActivity.class);
		type(bind, R.id.bind_phone_text, "13900000002");
		String code = code(bind, R.id.bind_time, "13900000002");
		// The code was sent for ...02; submitting it with ...03 is refused, and the mobile stays
		// empty.
		refuses(bind, R.id.bind_tijiao, "您输入的验证码不正确", R.id.bind_phone_text, "13900000003", R.id.bind_yzm_text, code);
		assertFalse(bind.isFinishing());
		assertEquals("", user("2").get("mobile"));
	}

	@Test
	public void changeTakesTheCodeOnlyForTheNumberItWasSentTo() {
		loginAs("1");
		// Opened directly, so the old-number step is skipped.
		Change1PhoneActivity change1 = open(Change1PhoneActivity.class);
		type(change1, R.id.change1_phone_text, "13911112222");
		String code = code(change1, R.id.change1_time, "13911112222");
		refuses(change1, R.id.change1_tijiao, "您输入的验证码不正确", R.id.change1_phone_text, "13911113333",
				R.id.change1_yzm_text, code);
		assertFalse(change1.isFinishing());
		// Member 1 keeps its seed mobile.
		assertEquals("13800000001", user("1").get("mobile"));
	}

	/**
	 * Opens the rename dialog from the name row, types the name and returns the toast from
	 * confirming.
	 */
	private static String rename(Activity info, String name) {
		info.findViewById(R.id.edit_persion_info_lay2).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		type(dialog, R.id.edit_vipname_name, name);
		return click(dialog, R.id.edit_vipname_yes);
	}

	/** Taps the avatar row and the dialog's button (album or camera): the picture screen it starts. */
	private static Intent picture(Activity info, int button) {
		info.findViewById(R.id.edit_persion_info_lay1).performClick();
		// As used below, NEGATIVE picks the album and POSITIVE the camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets the click's work run, so the picture intent has been started before it is
		// read back.
		idle();
		// The record is consumed; its intent is the one the result is later answered against.
		return shadowOf(info).getNextStartedActivityForResult().intent;
	}

	@Test
	public void profileNameSexAndAvatar() throws Exception {
		loginAs("1");
		EditPersionInfoActivity info = open(EditPersionInfoActivity.class);
		// 小红 is member 2's nickname, so member 1 cannot take it.
		assertEquals("会员名已存在", rename(info, "小红"));
		assertEquals("修改成功", rename(info, "大明"));
		assertEquals("大明", text(info, R.id.edit_persioninfo_name));
		assertEquals("大明", user("1").get("nickname"));
		assertEquals("大明", prefs().getString("nickname", ""));

		info.findViewById(R.id.edit_persion_info_lay3).performClick();
		View sex = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		sex.findViewById(R.id.edit_vipsex_btn_gril).performClick();
		assertEquals("修改成功", click(sex, R.id.edit_vipsex_yes));
		assertEquals("女", text(info, R.id.edit_persioninfo_sex));
		assertEquals("2", user("1").get("sex"));

		// 头像：相册选的图片上传，服务器存下并答回路径
		File chosen = new File(context.getCacheDir(), "chosen.png");
		// Copies the launcher icon into the cache as the chosen picture. Files.copy fails if the
		// file already exists.
		Files.copy(Paths.get("src/main/res/drawable/ic_launcher.png"), chosen.toPath());
		Intent album = picture(info, AlertDialog.BUTTON_NEGATIVE);
		// Answering the album intent with the file's URI starts the upload, and the toast waits
		// for the server's answer.
		assertEquals("上传成功", toastAfter(() -> shadowOf(info).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(chosen)))));
		String path = user("1").get("picurl");
		// The server stores a relative path, and the app keeps it prefixed with
		// NetInterface.imghead.
		assertEquals(NetInterface.imghead + path, prefs().getString("picurl", ""));
		// Fetching the stored address must return exactly the chosen bytes.
		assertArrayEquals(Files.readAllBytes(chosen.toPath()), fetch(prefs().getString("picurl", "")));

		// 相机拍的照片写到相机给的文件里
		Intent camera = picture(info, AlertDialog.BUTTON_POSITIVE);
		// The camera intent names its output file in EXTRA_OUTPUT. The picture is written there
		// before the result comes back with no data intent.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(chosen.toPath(), Paths.get(shot.getPath()));
		assertEquals("上传成功", toastAfter(() -> shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null)));
		// The second upload must store a different path.
		assertFalse(path.equals(user("1").get("picurl")));
	}

	@Test
	public void sexConfirmedUnchangedStaysAsItWas() {
		loginAs("1");
		// Stores sex 1, shown as 男, so confirming without a change must keep it.
		prefs().edit().putString("sex", "1").commit();
		EditPersionInfoActivity info = open(EditPersionInfoActivity.class);
		assertEquals("男", text(info, R.id.edit_persioninfo_sex));
		info.findViewById(R.id.edit_persion_info_lay3).performClick();
		// Confirms without touching either button.
		ShadowDialog.getLatestDialog().findViewById(R.id.edit_vipsex_yes).performClick();
		info.findViewById(R.id.edit_persion_info_lay3).performClick();
		// Reopening the dialog shows the boy button still checked, and neither the preference nor
		// the server row has changed.
		assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.edit_vipsex_btn_boy)).isChecked());
		assertEquals("1", prefs().getString("sex", ""));
		assertEquals("1", user("1").get("sex"));
	}

	@Test
	public void settings() {
		loginAs("1");
		SetUpActivity setup = open(SetUpActivity.class);
		// The server reports no newer version, so both the label and the click say so.
		assertEquals("已是最新版本！", text(setup, R.id.gengxin_text));
		assertEquals("当前为最新版本无需升级！", click(setup, R.id.setup_lay1));

		FeedBackActivity feedback = next(setup, R.id.setup_lay2, FeedBackActivity.class);
		refuses(feedback, R.id.yjfk_btn, "提交成功", R.id.yjfk_edit, "送货很快");
		assertTrue(feedback.isFinishing());
		// The server's feedback table keeps the text under member 1's uid.
		assertEquals("送货很快", server.store.first("feedback", "uid", "1").get("question"));
		setup.findViewById(R.id.setup_lay3).performClick();
		// Help is checked only by the class it starts; it is not opened.
		assertEquals(HelpActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
		GuanyuwomenActivity about = next(setup, R.id.setup_lay4, GuanyuwomenActivity.class);
		assertEquals("关于我们", text(about, R.id.title1_text));

		// 退出：取消不退出，确定才退出
		setup.findViewById(R.id.tuichu_text).performClick();
		// NEGATIVE cancels the logout, and the uid stays.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("1", MyApplication.myshaShareprefence.readUid());
		setup.findViewById(R.id.tuichu_text).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the logout's posted work before the checks: uid and nickname cleared, screen
		// finishing, MainActivity started.
		idle();
		assertEquals("", MyApplication.myshaShareprefence.readUid());
		assertEquals("", prefs().getString("nickname", "x"));
		assertTrue(setup.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutAndCardTermsAreTheServersPages() throws Exception {
		// No loginAs here: both pages load without a member.
		GuanyuwomenActivity about = next(open(SetUpActivity.class), R.id.setup_lay4, GuanyuwomenActivity.class);
		assertTrue(loaded(about, R.id.guanyu_web).contains("<h3>关于我们</h3>"));
		VipCardExplain terms = next(open(VipCardManagerActivity.class), R.id.vip_item1, VipCardExplain.class);
		assertTrue(loaded(terms, R.id.vip_web).contains("<h3>会员卡说明</h3>"));
	}

	/** The page that the screen's web view loaded, fetched from the address it loaded. */
	private static String loaded(Activity screen, int web) throws Exception {
		String url = shadowOf((WebView) screen.findViewById(web)).getLastLoadedUrl();
		// The address must be the server's single-page path; on failure the assertion message is
		// the URL itself.
		assertTrue(url, url.startsWith(NetInterface.imghead + "app/danyeshow.php?id="));
		return new String(fetch(url), StandardCharsets.UTF_8);
	}

	/** What the server answers at this address. */
	private static byte[] fetch(String url) throws Exception {
		// Reads the whole response over a real connection to the in-process server.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void refusals() {
		SetUpActivity setup = open(SetUpActivity.class);
		// Before loginAs, logout and feedback both refuse as not logged in.
		assertEquals("您还没有登陆哦~", click(setup, R.id.tuichu_text));
		FeedBackActivity feedback = open(FeedBackActivity.class);
		refuses(feedback, R.id.yjfk_btn, "您还没有登录，请登陆后再反馈", R.id.yjfk_edit, "送货很快");
		// The same feedback screen now sees the login, because the check is made at the click.
		// Text of only blanks counts as empty.
		loginAs("1");
		refuses(feedback, R.id.yjfk_btn, "反馈内容不能为空", R.id.yjfk_edit, "  ");

		ChangePwdActivity pwd = open(ChangePwdActivity.class);
		refuses(pwd, R.id.changemm_tijiao, "原密码不能为空");
		refuses(pwd, R.id.changemm_tijiao, "新密码不能为空", R.id.changemm_ymm_edit, "123456");

		BindPhoneActivity bind = open(BindPhoneActivity.class);
		refuses(bind, R.id.bind_time, "绑定的手机号码不能为空");
		refuses(bind, R.id.bind_time, "您输入的手机号格式不正确", R.id.bind_phone_text, "1390000");
		// No code was sent, so a valid number still fails at the code.
		refuses(bind, R.id.bind_tijiao, "您输入的验证码不正确", R.id.bind_phone_text, "13900000002");
		refuses(open(ChangePhoneActivity.class), R.id.change_tijiao, "输入的验证码不正确");
		Change1PhoneActivity change1 = open(Change1PhoneActivity.class);
		refuses(change1, R.id.change1_tijiao, "绑定的手机号码不能为空");
		// Twelve digits fail the format check.
		refuses(change1, R.id.change1_tijiao, "您输入的手机号格式不正确", R.id.change1_phone_text, "139000000021");
		refuses(change1, R.id.change1_tijiao, "您输入的验证码不正确", R.id.change1_phone_text, "13900000002");
		// None of these refusals changed member 1's mobile.
		assertEquals("13800000001", user("1").get("mobile"));

		// An empty name is refused in the rename dialog.
		assertEquals("会员名不能为空", rename(open(EditPersionInfoActivity.class), ""));
	}
}
