/*
 * Login screen that accepts a username and password or a QQ/WeChat authorization, and on a
 * successful server reply copies the returned account profile and first shipping address into the
 * "tanghu" SharedPreferences. onCreate reads the stored flag, opens one shared editor, binds
 * views, routes every click through onClick and registers the QQ and WeChat handlers with the
 * Umeng social service. A password login runs from onClick to load_request. A third-party login
 * runs from loginqq or loginweixin to the doOauthVerify callback, which stores the platform uid
 * and then calls load_three_request. Both request paths show the same progress dialog, dismiss it
 * on success or failure, and write preferences through the shared editor.
 */
package com.example.myfragment.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.network.NetInterface;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One social service instance, looked up by descriptor, serves both OAuth flows and both
	 * profile fetches, so the handlers registered in addQQQZonePlatform and addWXPlatform apply to
	 * it.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private TextView title_text;
	private ImageView title_left,title_right;
	private EditText user_edit,pwd_edit;
	private TextView load_btn;
	private TextView wjmm_text,register_btn;//忘记密码，注册
	private String username,password;
	private ImageView load_qq,load_weixin;

	/**
	 * Holds the platform uid from the OAuth bundle for a third-party login; load_three_request
	 * reads it to build its query. load_request overwrites it with the server's uid after a
	 * password login.
	 */
	private String uid;
	/**
	 * Read once in onCreate and sent unchanged as the flag query parameter in both login requests.
	 */
	private String flag;
	private SharedPreferences preferences;
	/**
	 * Created once in onCreate and shared by both success handlers; values are only persisted when
	 * commit() is called.
	 */
	private SharedPreferences.Editor editor;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loading);
		preferences = getSharedPreferences("tanghu", MODE_PRIVATE);
		// If no flag was ever stored, the default is an empty string, so requests carry "flag="
		// with no value.
		flag = preferences.getString("flag", "");

		editor = preferences.edit();

		// Views must be bound before init_listener, which dereferences the title and button
		// fields.
		FindById();
		init_listener();
		// The handlers are registered here so that doOauthVerify can use them when the QQ or
		// WeChat icon is tapped later.
		addQQQZonePlatform();//添加QQ,QQ空间登录
		addWXPlatform();//添加微信登录
	}
	/**
	 * @功能描述 : 添加QQ平台支持
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// The handler ties this activity to the QQ app id and key; addToSocialSDK makes it
		// available to the shared service.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();
	}
	/**
	 * @功能描述 : 添加微信平台支持
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		// Same registration as for QQ, using the WeChat app id and secret.
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();
	}
	private void FindById() {
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("登录");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		// The right title icon is hidden, and only the back icon gets a listener.
		title_right.setVisibility(View.GONE);

		user_edit = (EditText) findViewById(R.id.user_edit);
		pwd_edit = (EditText) findViewById(R.id.pwd_edit);
		load_btn = (TextView) findViewById(R.id.load_btn);
		wjmm_text = (TextView) findViewById(R.id.wjmm_text);
		register_btn = (TextView) findViewById(R.id.register_btn);
		load_qq = (ImageView) findViewById(R.id.load_qq);
		load_weixin = (ImageView) findViewById(R.id.load_weixin);

	}
	private void init_listener() {
		title_left.setOnClickListener(this);

		load_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		wjmm_text.setOnClickListener(this);

		load_qq.setOnClickListener(this);
		load_weixin.setOnClickListener(this);
	}
	/**
	 * All clickable views share this listener and are told apart by view id; ids not listed fall
	 * to default and do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.load_btn:
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden first, so it closes even when the validation below stops the
			// login.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			username = user_edit.getText().toString().trim();
			password = pwd_edit.getText().toString().trim();
			// Both fields are trimmed, so input of only spaces counts as empty; break leaves the
			// switch without sending a request.
			if (username.equals("")) {
				Toast.makeText(LoadingActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (password.equals("")) {
				Toast.makeText(LoadingActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}

			if (MyApplication.networkStatusOK(this)) {
				// time is captured right before the request because load_request sends it as ctime
				// and also hashes it for the md5 parameter, and both must use the same value.
				time = MyApplication.getSystemTime();
				load_request();
			}else {
				Toast.makeText(LoadingActivity.this, "请检查你的网络",Toast. LENGTH_SHORT).show();
			}
			break;
		case R.id.register_btn:
			Intent intent = new Intent(LoadingActivity.this,RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.wjmm_text:
			Intent intent2 = new Intent(LoadingActivity.this,FindPwdActivity.class);
			startActivity(intent2);
			break;
		case R.id.load_qq:
			loginqq(SHARE_MEDIA.QQ);
			break;
		case R.id.load_weixin:
			loginweixin(SHARE_MEDIA.WEIXIN);

			break;

		case R.id.title1_back:
			this.finish();
			break;

		default:
			break;
		}

	}
	private String uid2;
	private String sex;
	private String time;//当前系统时间
	/**
	 * WeChat login: when authorization returns a non-empty uid, this starts the profile fetch and
	 * the server login together; load_three_request does not wait for getUserInfo1's result.
	 */
	private void loginweixin(final SHARE_MEDIA platform){
		mController.doOauthVerify(LoadingActivity.this, platform, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(LoadingActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Toast.makeText(LoadingActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				Toast.makeText(LoadingActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
				Log.v("TAG", "value="+value);
				//获取相关授权信息
				uid = value.getString("uid");
				if (!TextUtils.isEmpty(uid)) {
					getUserInfo1(platform);
					load_three_request();

				} else {
					Toast.makeText(LoadingActivity.this, "授权失败...", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(LoadingActivity.this, "授权取消", Toast.LENGTH_SHORT).show();

			}
		});
	}
	protected void getUserInfo1(SHARE_MEDIA platform) {
		mController.getPlatformInfo(LoadingActivity.this, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
				Toast.makeText(LoadingActivity.this, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {

				// The profile is read only when status is 200 and the map is present; otherwise
				// only the status is logged.
				if (status == 200&& info != null) {
					StringBuilder sb = new StringBuilder();
					Set<String> keys = info.keySet();
					for (String key : keys) {
						// Builds one key=value line per entry by calling toString on each value in
						// the map.
						sb.append(key+"="+info.get(key).toString()+"\r\n");
					}
					//获取微信图片
					String picurl = info.get("headimgurl").toString();
					//获取微信昵称
					String nickname = info.get("nickname").toString();
					//获取性别
					String sexCode = info.get("sex").toString();
					// WeChat sex code "2" maps to female, and any other code, for example "1" or
					// "0", maps to male; the result goes into the sex field.
					if (sexCode.equals("2")) {
						sex = "女";
					}else {
						sex = "男";
					}
					Log.e("lx", info.toString());

				} else {
					Log.d("TestData", "发生错误：" + status);
				}
			}
		});

	}
	/**
	 * QQ login follows the same steps as loginweixin but fetches the profile with getUserInfo, and
	 * its error and cancel callbacks show nothing.
	 */
	private void loginqq(final SHARE_MEDIA platform) {

		mController.doOauthVerify(LoadingActivity.this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(LoadingActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				Toast.makeText(LoadingActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
				//获取相关授权信息
				uid = value.getString("uid");
				Log.v("YANG", String.valueOf(uid));
				if (!TextUtils.isEmpty(uid)) {
					getUserInfo(platform);
					load_three_request();
				} else {
					Toast.makeText(LoadingActivity.this, "授权失败...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {

			}
		});

	}

	private void getUserInfo(final SHARE_MEDIA platform) {
		mController.getPlatformInfo(LoadingActivity.this, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {

			}
			@Override
			public void onComplete(int status, Map<String, Object> info) {

				if (status == 200) {
					// QQ profile values come from profile_image_url, screen_name and gender and
					// are only logged; the local sex variable shadows the field, so the field is
					// not changed here.
					String picurl = info.get("profile_image_url").toString();
					String nickname = info.get("screen_name").toString();
					String sex = info.get("gender").toString();		
					Log.v("YZF", info.toString()+"picurl="+picurl+nickname+sex);
				}
			}

		});
	}

	private void load_three_request() {
		FinalHttp http = new FinalHttp();
		// The query carries the platform uid and the stored flag, so uid must already be set by
		// the OAuth callback before this runs.
		String path = NetInterface.ThreeLoad+"?uid="+uid+"&flag="+flag;
		http.get(path, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				// The dialog opens when the request starts and is dismissed in both onSuccess and
				// onFailure.
				MyApplication.showProgressDialog(LoadingActivity.this, "正在登录", "请稍候...");
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					String message = object.optString("message");
					// Only "2" and "1" are handled; any other message, or a body that is not valid
					// JSON, just dismisses the dialog without a toast.
					if (message.equals("2")) {
						Toast.makeText(LoadingActivity.this, "用户名不存在", Toast.LENGTH_SHORT).show();
					}else if (message.equals("1")) {
						Toast.makeText(LoadingActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						// finish() only asks the activity to close; the code below still runs and
						// saves the profile.
						LoadingActivity.this.finish();
						// The server's uid goes to uid2 and is stored under the "uid" key, so that
						// key holds the server id rather than the platform uid kept in the uid
						// field.
						uid2 = object.optString("uid");

						editor.putString("uid", uid2);
						editor.commit();
						Log.v("TAG", "uid2="+uid2);
						// The stored picture URL is the server's picurl value prefixed with
						// NetInterface.imghead.
						String picurl = NetInterface.imghead+object.optString("picurl");
						String money = object.optString("money");
						String nickname = object.optString("nickname");
						String sex = object.optString("sex");
						String integral = object.optString("integral");
						String Viplevel = object.optString("Viplevel");
						String Viplevelname = object.optString("Viplevelname");
						String havepwd = object.optString("havepwd");
						String isopen = object.optString("isopen");
						String pwdmoney = object.optString("pwdmoney");
						String limittype = object.optString("limittype");
						String mobile = object.optString("mobile");

						editor.putString("picurl", picurl);
						editor.putString("money", money);
						editor.putString("nickname", nickname);
						editor.putString("sex", sex);
						editor.putString("integral", integral);
						editor.putString("Viplevel", Viplevel);	
						editor.putString("Viplevelname", Viplevelname);	
						editor.putString("havepwd", havepwd);	
						editor.putString("isopen", isopen);	

						editor.putString("pwdmoney", pwdmoney);	
						editor.putString("limittype", limittype);	
						editor.putString("mobile", mobile);

						// The values are committed in three batches, so the profile fields are
						// already saved before address parsing begins.
						editor.commit();
						JSONArray array = object.optJSONArray("address");
						JSONObject address_obj = null;
						try {
							 // Takes the first address. A missing or empty address array gives an
							 // empty object, whose optString calls return empty strings, so every
							 // address key is then stored as "".
							 address_obj = array != null && array.length() > 0 ? array.getJSONObject(0) : new JSONObject();
						} catch (Exception e) {
							e.printStackTrace();
						}
						String aid = address_obj.optString("aid");
						String receivepersion = address_obj.optString("receivepersion");
						String telephone = address_obj.optString("telephone");
						String zipcode = address_obj.optString("zipcode");
						String province = address_obj.optString("province");
						String city = address_obj.optString("city");
						String area = address_obj.optString("area");
						String detailedaddress = address_obj.optString("detailedaddress");
						editor.putString("aid", aid);
						editor.putString("receivepersion", receivepersion);
						editor.putString("telephone", telephone);
						editor.putString("zipcode", zipcode);
						editor.putString("province", province);
						editor.putString("city", city);
						editor.putString("area", area);
						editor.putString("detailedaddress", detailedaddress);
						editor.commit();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(LoadingActivity.this, "请检查你的网络",Toast. LENGTH_SHORT).show();
				MyApplication.dismissDialog();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	private void load_request() {
		FinalHttp http = new FinalHttp();
		// The logged URL leaves out the password and md5 parameters that the real request
		// includes.
		Log.v("TAG", NetInterface.LoadUrl+"?username="+username+"&flag="+flag+"&ctime="+time);	
		// The password is sent as MyApplication.getMD5Str32(password), and md5 is
		// MyApplication.getMD5Str of "th" followed by ctime; for example, a time T sends ctime=T
		// and the hash of "thT".
		http.get(NetInterface.LoadUrl+"?username="+username+"&password="+MyApplication.getMD5Str32(password)+"&flag="+flag+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time), new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				MyApplication.showProgressDialog(LoadingActivity.this, "正在登录", "请稍候...");
			}
			@Override
			public void onLoading(long count, long current) {
			}
			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					String message = object.optString("message");
					// Message codes: "2" unknown user, "3" wrong password, "4" login failed, "1"
					// success; any other value shows nothing.
					if (message.equals("2")) {
						Toast.makeText(LoadingActivity.this, "用户名不存在", Toast.LENGTH_SHORT).show();
					}else if (message.equals("3")) {
						Toast.makeText(LoadingActivity.this, "密码不正确", Toast.LENGTH_SHORT).show();
					}else if (message.equals("4")) {
						Toast.makeText(LoadingActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					} 
					else if (message.equals("1")) {
						Toast.makeText(LoadingActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						uid = object.optString("uid");
						String picurl = NetInterface.imghead+object.optString("picurl");
						String money = object.optString("money");
						String nickname = object.optString("nickname");
						String sex = object.optString("sex");
						String integral = object.optString("integral");
						String Viplevel = object.optString("Viplevel");
						String Viplevelname = object.optString("Viplevelname");
						String havepwd = object.optString("havepwd");
						String isopen = object.optString("isopen");
						String pwdmoney = object.optString("pwdmoney");
						String limittype = object.optString("limittype");
						String mobile = object.optString("mobile");

						//解析object里面的嵌套数据
						JSONArray array = object.optJSONArray("address");
						// getJSONObject throws JSONException when the first element is not an
						// object, which ends the handler through the outer catch before any value
						// is stored.
						JSONObject address_obj = array != null && array.length() > 0 ? array.getJSONObject(0) : new JSONObject();
						String aid = address_obj.optString("aid");
						String receivepersion = address_obj.optString("receivepersion");
						String telephone = address_obj.optString("telephone");
						String zipcode = address_obj.optString("zipcode");
						String province = address_obj.optString("province");
						String city = address_obj.optString("city");
						String area = address_obj.optString("area");
						String detailedaddress = address_obj.optString("detailedaddress");

						editor.putString("uid", uid);
						editor.putString("picurl", picurl);
						editor.putString("money", money);
						editor.putString("nickname", nickname);
						editor.putString("sex", sex);
						editor.putString("integral", integral);
						editor.putString("Viplevel", Viplevel);	
						editor.putString("Viplevelname", Viplevelname);	
						editor.putString("havepwd", havepwd);	
						editor.putString("isopen", isopen);	
						editor.putString("pwdmoney", pwdmoney);	
						editor.putString("limittype", limittype);	
						editor.putString("mobile", mobile);

						editor.putString("aid", aid);
						editor.putString("receivepersion", receivepersion);
						editor.putString("telephone", telephone);
						editor.putString("zipcode", zipcode);
						editor.putString("province", province);
						editor.putString("city", city);
						editor.putString("area", area);
						editor.putString("detailedaddress", detailedaddress);
						// All fields go in one commit, and finish() runs only after it.
						editor.commit();
						LoadingActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Any transport failure shows the same network toast as the offline check in
				// onClick, then dismisses the dialog.
				Toast.makeText(LoadingActivity.this, "请检查你的网络",Toast. LENGTH_SHORT).show();
				MyApplication.dismissDialog();
				super.onFailure(t, errorNo, strMsg);
			}
		});	
	}
}
