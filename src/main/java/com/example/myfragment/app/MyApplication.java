/*
 * Sets up process-wide state once at app start and offers static helpers used across pages.
 * onCreate creates the preference wrapper, a screen scaler for a 720-pixel base width, WeiXinPay,
 * the global ImageLoader and the search database. On first start it also stores a random UUID
 * under "flag" in the "tanghu" preferences. The public static fields carry page state such as the
 * order tab, the screening list and the ToHome callback, and readers depend on something having
 * set them. The rest are stateless helpers: network check, seconds clock, MD5 hex, mobile number
 * check, one shared progress dialog and a countdown formatter.
 */
package com.example.myfragment.app;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.myfragment.db.TANGHUdb;
import com.example.myfragment.entity.ScreenParentInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class MyApplication extends Application {
	/** 适配基准屏幕宽度（像素） */
	private static final int BASE_WIDTH = 720;
	/**
	 * Eleven digits, starting with 1 and a second digit of 3 to 9: 13800000000 matches,
	 * 12800000000 does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static Shareprefence myshaShareprefence;
	public static com.fenrilio.helper.scale.ScaleScreenHelper ScaleScreenHelper;
	public static WeiXinPay weiXinPay;
	/** 我的订单当前显示的状态：0待付款 1待发货 2待收货 3待评价 */
	public static int order_state;
	/** 筛选条件，以及它属于哪个分类或搜索词 */
	public static List<ScreenParentInfo> list;
	/**
	 * Empty means no screen id has been chosen yet.
	 */
	public static String screen_id = "";
	/** 切换主界面标签 */
	public static ToHome ToHome;

	private static ProgressDialog progressDialog;

	public interface ToHome {
		void onSelect(int index);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		myshaShareprefence = new Shareprefence(this);
		ScaleScreenHelper = new com.fenrilio.helper.scale.ScaleScreenHelper(this, BASE_WIDTH);
		weiXinPay = new WeiXinPay(this);
		// Must run before any adapter calls ImageLoader.displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 最近搜索的数据库
		new TANGHUdb(this);
		// 游客的购物车编号，第一次启动时生成
		SharedPreferences preferences = getSharedPreferences("tanghu", Context.MODE_PRIVATE);
		// An empty string marks "not generated yet", so the UUID is written once and kept on later
		// starts; commit writes synchronously.
		if (preferences.getString("flag", "").equals("")) {
			preferences.edit().putString("flag", UUID.randomUUID().toString()).commit();
		}
	}

	/**
	 * 网络是否可用
	 */
	public static boolean networkStatusOK(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, hence the null check.
		return info != null && info.isConnected();
	}

	/**
	 * 当前时间（秒），请求签名用
	 */
	public static String getSystemTime() {
		// Whole seconds: 1234567 ms becomes "1234", with the remainder dropped.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * MD5，32位小写
	 */
	public static String getMD5Str(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				// Each signed byte becomes two lowercase hex digits (-1 gives "ff"), so the 16
				// digest bytes yield 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required in every Java runtime, so this is not expected to happen;
			// rethrowing unchecked spares callers a try block.
			throw new IllegalStateException(e);
		}
	}

	public static String getMD5Str32(String str) {
		return getMD5Str(str);
	}

	/**
	 * 是否手机号
	 */
	public static boolean isMobile(String mobile) {
		return MOBILE.matcher(mobile).matches();
	}

	public static void showProgressDialog(Context context, String title, String message) {
		// Only one dialog is tracked, so any previous one is closed first rather than left
		// showing.
		dismissDialog();
		progressDialog = ProgressDialog.show(context, title, message);
	}

	public static void dismissDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// 页面已关闭
			}
			// Cleared even if dismiss threw, so later calls do not touch a dialog whose page is
			// gone.
			progressDialog = null;
		}
	}

	/**
	 * 倒计时显示：时:分:秒
	 */
	public static String DownTimeFormat(long millis) {
		long seconds = millis / 1000;
		// Hours do not wrap at 24: 90061000 ms is 90061 s, which prints as "25:01:01".
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
