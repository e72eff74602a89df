/*
 * Shows a web page in an embedded WebView and lets that page drive native navigation and coupon
 * claims, with a bottom popup for sharing the page to social platforms. onCreate reads the link,
 * title and jump fields from the Intent extras, loads the link, and exposes a bridge object under
 * the name android whose one method passes the page's four arguments to jump_activity.
 * jump_activity dispatches on the tztype string to other screens, to the main tab switcher, to a
 * new instance of this activity, or to the coupon claim, which needs a stored uid and network
 * before a signed request is sent. Each share method registers its platform handlers, then posts
 * titlename and linkurl through the one shared share controller.
 */
package com.example.myfragment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.network.NetInterface;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class AdWebViewActivity extends Activity implements OnClickListener {
	private ImageView login_back, web_right;
	private WebView myWebView;
	/**
	 * Filled from the Intent extras in onCreate and read later by the share methods; they stay
	 * null when the activity starts without extras, and become empty strings when a key is
	 * missing.
	 */
	private String linkurl, tztype, tzweb, titlename;
	private TextView text_login;
	private Bundle bundle;
	private PopupWindow mPopupWindow;// 分享对话框
	/**
	 * One controller shared by all share methods; each share call overwrites its share media
	 * before posting, so only the most recent content is sent.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");// 分享
	/**
	 * Never reassigned, so the direct share in Fenxiang_Sina always targets this platform.
	 */
	private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;// 分享
	/**
	 * Written by coupons_click just before get_youhuiquan runs, which sends it both as ctime and
	 * inside the md5 signature.
	 */
	private String time;// 时间戳
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adwebview);
		login_back = (ImageView) findViewById(R.id.title1_back);
		text_login = (TextView) findViewById(R.id.title1_text);
		web_right = (ImageView) findViewById(R.id.title1_right);
		web_right.setImageResource(R.drawable.fenxiang_img);
		((TextView) ((View) web_right.getParent()).findViewWithTag("title1_word")).setText("分享");
		web_right.setOnClickListener(this);
		// 返回
		login_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bundle = getIntent().getExtras();
		if (bundle != null) {
			linkurl = bundle.getString("linkurl", "");
			tztype = bundle.getString("tztype", "");
			tzweb = bundle.getString("tzweb", "");
			titlename = bundle.getString("title", "");
		}
		text_login.setText(titlename);
		myWebView = (WebView) findViewById(R.id.myWebView);
		// JavaScript must be on for the page to reach the bridge registered on the next line.
		myWebView.getSettings().setJavaScriptEnabled(true);
		// Page scripts call android.showToast(tztype, tzweb, linkurl, title); despite its name,
		// that method navigates and shows no toast.
		myWebView.addJavascriptInterface(new JavaScriptinterface(this),
				"android");
		Log.v("TAG", "~~linkurl=" + linkurl);
		myWebView.loadUrl(linkurl);
		// Installs the client that filters which link hosts may load inside this WebView.
		myWebView.setWebViewClient(new myWebViewClient());
	}

	/**
	 * Bridge object exposed to page JavaScript; only methods marked with the JavascriptInterface
	 * annotation can be called from the page.
	 */
	public class JavaScriptinterface {
		private Context mContext;
		Activity activity;

		public JavaScriptinterface(Context c) {
			mContext = c;
			activity = (Activity) c;
		}

		@JavascriptInterface
		public void showToast(String tztype, String tz_web, String linkurl,
				String titlename) {
			// Uses the page's arguments, not this activity's fields, so the page decides where to
			// go.
			jump_activity(tztype, tz_web, linkurl, titlename);
			myWebView.clearCache(true);
		}

	}

	/**
	 * Maps tztype codes to destinations; any code not listed, such as "16", does nothing. Codes 1
	 * and 2 reopen this activity with a fixed title and only the link, so the new instance has
	 * empty tztype and tzweb; code 18 forwards all four values. tzweb is used as t_id for 3 and 4,
	 * the coupon id for 15 and shopid for 19.
	 */
	private void jump_activity(String tztype, String tzweb, String linkurl,
			String titlename) {
		if (tztype.equals("1")) {
			Intent intent_web = new Intent(AdWebViewActivity.this,
					AdWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", "刮刮卡");
			bundle.putString("linkurl", linkurl);
			intent_web.putExtras(bundle);
			startActivity(intent_web);
		} else if (tztype.equals("2")) {
			Intent intent_web = new Intent(AdWebViewActivity.this,
					AdWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", "大转盘");
			bundle.putString("linkurl", linkurl);
			intent_web.putExtras(bundle);
			startActivity(intent_web);
		} else if (tztype.equals("3")) {
			// 专题活动详情
			Intent intent_ztxq = new Intent(AdWebViewActivity.this,
					ZhuanTiHDActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("t_id", tzweb);
			intent_ztxq.putExtras(bundle);
			startActivity(intent_ztxq);
		} else if (tztype.equals("4")) {
			// 专题活动集合
			Intent intent_ztjj = new Intent(AdWebViewActivity.this,
					ZhuanTiJJActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("t_id", tzweb);
			intent_ztjj.putExtras(bundle);
			startActivity(intent_ztjj);
		} else if (tztype.equals("5")) {
			// 公告
			Intent intent_gg = new Intent(AdWebViewActivity.this,
					HelpActivity.class);
			startActivity(intent_gg);
		} else if (tztype.equals("6")) {
			// 帮助
			Intent intent_bz = new Intent(AdWebViewActivity.this,
					HelpActivity.class);
			startActivity(intent_bz);
		} else if (tztype.equals("7")) {
			// 今日特卖
			Intent intent_tj = new Intent(AdWebViewActivity.this,
					TodaySaleActivity.class);
			startActivity(intent_tj);
		} else if (tztype.equals("8")) {
			// 秒杀
			Intent intent_ms = new Intent(AdWebViewActivity.this,
					MiaoShaActivity.class);
			startActivity(intent_ms);
		} else if (tztype.equals("9")) {
			// Code 9 switches the main screen's tab to index 2 (code 10 uses index 1) and closes
			// this page so that screen shows.
			MainActivity.ON_CHANG_FRAGMENT.changfragment(2);
			finish();
		} else if (tztype.equals("10")) {
			// 分类
			Log.v("TAG", "分类");
			MainActivity.ON_CHANG_FRAGMENT.changfragment(1);
			finish();
		} else if (tztype.equals("11")) {
			// 我的优惠券
			Intent intent_yhq = new Intent(AdWebViewActivity.this,
					YouhuiquanActivity.class);
			startActivity(intent_yhq);
		} else if (tztype.equals("12")) {
			// 意见反馈
			Intent intent_yjfk = new Intent(AdWebViewActivity.this,
					FeedBackActivity.class);
			startActivity(intent_yjfk);
		} else if (tztype.equals("13")) {
			// 注册
			Intent intent_zc = new Intent(AdWebViewActivity.this,
					RegisterActivity.class);
			startActivity(intent_zc);
		} else if (tztype.equals("14")) {
			// 我的收藏
			Intent intent_sc = new Intent(AdWebViewActivity.this,
					MyCollectionActivity.class);
			startActivity(intent_sc);
		} else if (tztype.equals("15")) {
			// 领取优惠卷
			Log.v("TAG", "领取优惠券");
			coupons_click(tzweb);
		}else if (tztype.equals("17")){
			Intent intent_ztxq = new Intent(AdWebViewActivity.this,
					YouHuiHDActivity.class);
			startActivity(intent_ztxq);
		} else if (tztype.equals("18")) {
			Log.v("TAG", "a=" + linkurl);
			Log.v("TAG", "b=" + tztype);
			Log.v("TAG", "c=" + tzweb);
			Log.v("TAG", "d=" + titlename);
			Intent intent_web = new Intent(AdWebViewActivity.this,
					AdWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("linkurl", linkurl);
			bundle.putString("tztype", tztype);
			bundle.putString("tzweb", tzweb);
			bundle.putString("title", titlename);
			intent_web.putExtras(bundle);
			startActivity(intent_web);
		} else if (tztype.equals("19")) {
			Intent intent_sp = new Intent(AdWebViewActivity.this,
					ShangPinInfo.class);
			Bundle bundle = new Bundle();
			Log.v("TAG", "tzweb=" + tzweb);
			bundle.putString("shopid", tzweb);
			intent_sp.putExtras(bundle);
			startActivity(intent_sp);
		}

	}

	/**
	 * 领取优惠卷 作用：领取优惠卷的function
	 */
	private void coupons_click(String coupons_id) {
		// A claim needs a saved uid; an empty uid means not logged in and only a toast is shown.
		if (!MyApplication.myshaShareprefence.readUid().equals("")) {
			if (MyApplication.networkStatusOK(AdWebViewActivity.this)) {
				// 获取服务器时间戳
				time = MyApplication.getSystemTime();
				get_youhuiquan(coupons_id);
			} else {
				Toast.makeText(AdWebViewActivity.this, "请检查你的网络",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(AdWebViewActivity.this, "请登录后再领取优惠券",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 作用：领取优惠的方法
	 * 
	 * 签名为 "th" 加时间戳的 md5
	 */
	private void get_youhuiquan(String id) {
		FinalHttp http1 = new FinalHttp();
		// Query carries uid, coupon id, ctime and a signature; for example a time of 1400000000 is
		// sent as ctime=1400000000 with md5 of the string th1400000000.
		http1.get(NetInterface.GetYouHuiQuan + "?uid=" + MyApplication.myshaShareprefence.readUid() + "&id=" + id
				+ "&ctime=" + time + "&md5=" + MyApplication.getMD5Str("th"+time),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();
						try {
							JSONObject js = new JSONObject(t);
							// optString returns an empty string when the key is absent, so a
							// missing message falls into the generic failure branch; "1" means
							// claimed and "3" means already claimed.
							String message = js.optString("message");
							if (message.equals("1")) {
								Toast.makeText(AdWebViewActivity.this, "领取成功",
										Toast.LENGTH_SHORT).show();
							} else if (message.equals("3")) {
								Toast.makeText(AdWebViewActivity.this,
										"您已领取过该优惠券", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(AdWebViewActivity.this, "领取失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's history; only when there is no earlier page does
		// the normal back handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class myWebViewClient extends WebViewClient {
		/**
		 * Links whose host differs from the host of NetInterface.imghead are swallowed by
		 * returning true without loading; same-host links, and links with no host, are loaded in
		 * this same WebView.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 页面带脚本和 android 接口，只在这里打开本站的链接
			String host = Uri.parse(url).getHost();
			if (host != null && !host.equals(Uri.parse(NetInterface.imghead).getHost())) {
				return true;
			}
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * 读取assets目录下的文件
	 * 
	 * @param fileName
	 * @return
	 */
	public String getFromAssets(String fileName) {
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
			if (bufReader != null) {
				bufReader.close();
			}
			if (inputReader != null) {
				inputReader.close();
			}
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 分享底部的菜单 */
	@Override
	public void onClick(View v) {
		// The share button toggles the popup: a visible popup is dismissed, otherwise a new one is
		// built and shown at the bottom.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			initPopuptWindow();
			mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}

	private void initPopuptWindow() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popupWindow = layoutInflater.inflate(R.layout.activity_pop, null);
		// Each call creates a new popup and inflates a new view; the popup fills the screen and
		// its inner areas handle closing.
		mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the popup on Android.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 背景变灰的设置
		backgroundAlpha(0.6f);
		mPopupWindow.setOnDismissListener(new poponDismissListener());
		View shangbian = popupWindow.findViewById(R.id.shangbian);
		// Tapping this area dismisses the popup, as the cancel icon does.
		shangbian.setOnClickListener(new OnClickListener() {
			@Override
				public void onClick(View v) {
				mPopupWindow.dismiss();
				}
			});
		View weixinhaoyou = popupWindow.findViewById(R.id.weixinhaoyou);
		weixinhaoyou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(AdWebViewActivity.this, "微信好友", 100).show();
				// 微信好友
				weixinhaoyou();
			}

		});
		// 微信朋友圈
		View weixinpengyouquan = popupWindow
				.findViewById(R.id.weixinpengyouquan);
		weixinpengyouquan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(AdWebViewActivity.this, "微信朋友圈", 100).show();
				// 微信朋友圈
				weixinpengyouquan();
			}
		});
		// qq好友
		View qqhaoyou = popupWindow.findViewById(R.id.qqhaoyou);
		qqhaoyou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qqhaoyou();
			}
		});
		// qq空间
		View qqkongjian = popupWindow.findViewById(R.id.qqkongjian);
		qqkongjian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qqkongjian();
			}
		});
		// 新浪微博
		View sinaweibo = popupWindow.findViewById(R.id.sinaweibo);
		sinaweibo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Fenxiang_Sina();
			}
		});
		ImageView quxiao = (ImageView) popupWindow.findViewById(R.id.quxiao);
		quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	// 注册微信相关配置
	private void addWXPlatform() {
		// 注意：在微信授权的时候，必须传递appSecret
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	// 添加背景的透明度
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Alpha of the whole activity window, from 0.0 fully clear to 1.0 opaque; 0.6 dims it
		// behind the popup.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	// popwindow消失监听
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// Undoes the 0.6 dimming set when the popup opened.
			backgroundAlpha(1f);
		}
	}

	// qq和qq空间的注册
	private void addQQQZonePlatform() {
		// 添加QQ支持, 并且设置QQ分享内容的target url
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		// Only the QQ handler gets linkurl as its target; the QZone handler relies on the target
		// set in the share content.
		qqSsoHandler.setTargetUrl(linkurl);
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/** 微信好友 */

	private void weixinhaoyou() {
		// 微信
		addWXPlatform();
		UMImage urlImage = new UMImage(this, R.drawable.device);
		// Only this image is shared; the launcher icon goes out with the post.
		urlImage = new UMImage(this, R.drawable.ic_launcher);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(titlename);
		weixinContent.setTitle(titlename);
		// 点击跳转的链接地址
		weixinContent.setTargetUrl(linkurl);
		weixinContent.setShareMedia(urlImage);
		mController.setShareMedia(weixinContent);
		// On code 200 the popup is dismissed; other codes keep it open and show the code, with
		// -101 giving for example "分享失败[-101] 没有授权".
		mController.postShare(this, SHARE_MEDIA.WEIXIN,
				new SnsPostListener() {
					@Override
					public void onStart() {
						Toast.makeText(AdWebViewActivity.this, "开始分享.",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						if (eCode == 200) {
							Toast.makeText(AdWebViewActivity.this, "分享成功.",
									Toast.LENGTH_SHORT).show();
							// Dismissing here also fires the dismiss listener, which restores the
							// window alpha.
							mPopupWindow.dismiss();
						} else {
							String eMsg = "";
							if (eCode == -101) {
								eMsg = "没有授权";
							}
							Toast.makeText(AdWebViewActivity.this,
									"分享失败[" + eCode + "] " + eMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/** 微信朋友圈 */

	private void weixinpengyouquan() {
		// 微信
		addWXPlatform();
		UMImage urlImage = new UMImage(this, R.drawable.device);
		urlImage = new UMImage(this, R.drawable.ic_launcher);

		// 自定义分享
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(titlename);
		circleMedia.setTitle(titlename);
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(linkurl);
		mController.setShareMedia(circleMedia);

		// Same content and result handling as the friend share, but posted to the friend-circle
		// platform that addWXPlatform registered.
		mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE,
				new SnsPostListener() {
					@Override
					public void onStart() {
						Toast.makeText(AdWebViewActivity.this, "开始分享.",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						if (eCode == 200) {
							Toast.makeText(AdWebViewActivity.this, "分享成功.",
									Toast.LENGTH_SHORT).show();
							mPopupWindow.dismiss();
						} else {
							String eMsg = "";
							if (eCode == -101) {
								eMsg = "没有授权";
							}
							Toast.makeText(AdWebViewActivity.this,
									"分享失败[" + eCode + "] " + eMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * qq好友
	 */
	private void qqhaoyou() {
		// qq
		addQQQZonePlatform();
		UMImage urlImage = new UMImage(this, R.drawable.device);
		urlImage = new UMImage(this, R.drawable.ic_launcher);
		// The QQ content carries linkurl as its target, the same link also set on the QQ handler
		// during registration.
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(titlename);
		qqShareContent.setTitle(titlename);
		qqShareContent.setShareMedia(urlImage);
		qqShareContent.setTargetUrl(linkurl);
		mController.setShareMedia(qqShareContent);
		mController.postShare(this, SHARE_MEDIA.QQ,
				new SnsPostListener() {
					@Override
					public void onStart() {
						Toast.makeText(AdWebViewActivity.this, "开始分享.",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						if (eCode == 200) {
							Toast.makeText(AdWebViewActivity.this, "分享成功.",
									Toast.LENGTH_SHORT).show();
							mPopupWindow.dismiss();
						} else {
							String eMsg = "";
							if (eCode == -101) {
								eMsg = "没有授权";
							}
							Toast.makeText(AdWebViewActivity.this,
									"分享失败[" + eCode + "] " + eMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * qq空间
	 * */
	private void qqkongjian() {
		// QQ空间
		addQQQZonePlatform();

		UMImage urlImage = new UMImage(this, R.drawable.device);
		urlImage = new UMImage(this, R.drawable.ic_launcher);
		// QZone content needs its own target URL, since addQQQZonePlatform sets none on this
		// handler.
		QZoneShareContent qzone = new QZoneShareContent();
		// 设置分享内容
		qzone.setShareContent(titlename);
		// 设置点击消息的跳转URL
		qzone.setTargetUrl(linkurl);
		// 设置分享内容的标题
		qzone.setTitle(titlename);
		// 设置分享图片
		qzone.setShareMedia(urlImage);
		mController.setShareMedia(qzone);

		mController.postShare(this, SHARE_MEDIA.QZONE,
				new SnsPostListener() {
					@Override
					public void onStart() {
						Toast.makeText(AdWebViewActivity.this, "开始分享.",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						if (eCode == 200) {
							Toast.makeText(AdWebViewActivity.this, "分享成功.",
									Toast.LENGTH_SHORT).show();
							mPopupWindow.dismiss();
						} else {
							String eMsg = "";
							if (eCode == -101) {
								eMsg = "没有授权";
							}
							Toast.makeText(AdWebViewActivity.this,
									"分享失败[" + eCode + "] " + eMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 新浪微博
	 */
	private void Fenxiang_Sina() {
		// 配置SSO
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 设置分享内容
		mController.setShareContent(titlename);
		// 设置分享图片
		mController.setShareMedia(new UMImage(this, R.drawable.ic_launcher));

		mController.directShare(this, mPlatform, new SnsPostListener() {

			@Override
			public void onStart() {
				Toast.makeText(AdWebViewActivity.this, "分享开始", Toast.LENGTH_SHORT)
						.show();

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				if (eCode == 200) {
					Toast.makeText(AdWebViewActivity.this, "分享成功",
							Toast.LENGTH_SHORT).show();
					mPopupWindow.dismiss();
				} else {
					// Failures here show no error code, unlike the other share methods.
					Toast.makeText(AdWebViewActivity.this, "分享失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
