/*
 * Lets the signed-in user bind a new mobile number in two steps: tapping the countdown label
 * requests a verification code for the typed number, and the submit button sends the change only
 * once the typed code matches the code returned for that same number. The last received code and
 * the number it was requested for are kept in fields that the submit path compares against. Both
 * requests are signed with the time field, so it is refreshed before each one. On success the new
 * number is written to the "tanghu" preferences, and this screen and ChangePhoneActivity are both
 * finished.
 */
package com.example.myfragment.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.AppManager;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.network.NetInterface;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class Change1PhoneActivity extends BaseActivity implements View.OnClickListener {
	private String uid;
	private ImageView title_left, title_right;
	private TextView title_text,change1_time,tijiao;
	private EditText change1_yzm_text,change1_phone_text;
	/**
	 * code and codeMobile start empty, so no submit can pass before a code has arrived. codeMobile
	 * ties the code to the number it was sent for, so editing the number afterwards fails the
	 * check.
	 */
	private String code="", mobile, codeMobile="";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Sent as ctime and also hashed into md5, so both parts of a request must be built from the
	 * same value.
	 */
	private String time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_changephone1);
		uid = MyApplication.myshaShareprefence.readUid();
		preferences = getSharedPreferences("tanghu", MODE_PRIVATE);
		editor = preferences.edit();
		FindById();
		init_listener();
	}
	private void FindById() {
		change1_time = (TextView) findViewById(R.id.change1_time);
		change1_yzm_text = (EditText) findViewById(R.id.change1_yzm_text);
		change1_phone_text = (EditText) findViewById(R.id.change1_phone_text);
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("修改手机号");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		tijiao = (TextView) findViewById(R.id.change1_tijiao);
	}
	private void init_listener() {
		title_left.setOnClickListener(this);
		tijiao.setOnClickListener(this);
		change1_time.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change1_time:
			if (MyApplication.networkStatusOK(this)) {
				time = MyApplication.getSystemTime();
				// The label stays disabled for the 60-second countdown and is re-enabled only in
				// onFinish, which blocks repeated code requests.
				change1_time.setEnabled(false);
				mobile = change1_phone_text.getText().toString().trim();
				getcode_request();
				// 60000 ms in 1000 ms ticks, so onTick shows the remaining whole seconds: 45000 ms
				// left gives 45.
				CountDownTimer timer = new CountDownTimer(1000*60, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						change1_time.setText(millisUntilFinished/1000+"秒后重新获取...");
					}

					@Override
					public void onFinish() {
						change1_time.setText("重新获取验证码");
						change1_time.setEnabled(true);
					}
				};
				timer.start();
			} else {
				Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.change1_tijiao:
			mobile = change1_phone_text.getText().toString().trim();
			if (mobile.equals("")) {
				Toast.makeText(this, "绑定的手机号码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (!MyApplication.isMobile(mobile)) {
					Toast.makeText(this, "您输入的手机号格式不正确", Toast.LENGTH_SHORT).show();
				}else {
					// All three conditions must hold. The typed code must equal the last code
					// received. It must not be empty, so an empty stored code never matches. The
					// number must be the same one the code was requested for.
					if (code.equals(change1_yzm_text.getText().toString().trim())&&!change1_yzm_text.getText().toString().trim().equals("")&&mobile.equals(codeMobile)) {
						// A fresh time is taken because chang_phone signs its request with it.
						time = MyApplication.getSystemTime();
						chang_phone();
					}else {
						Toast.makeText(this, "您输入的验证码不正确", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			break;
		case R.id.title1_back:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;

		default:
			break;
		}
	}
	private void getcode_request() {
		FinalHttp http = new FinalHttp();
		// Captures the number at request time, so a late response records the number the code was
		// actually sent to, even if the field changed meanwhile.
		final String asked = mobile;
		final String codeurl = NetInterface.GetMobileCodeUrl + "?mobile=" + mobile
				+"&ctime="+time
				+"&md5="+MyApplication.getMD5Str("th" + time);
		http.get(codeurl, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				try {
					JSONObject jsonObject = new JSONObject(t);
					Log.e("tanghu", t);
					// Only "1" counts as success; a missing key becomes an empty string through
					// optString and falls to the failure toast.
					if (jsonObject.optString("message").equals("1")) {
						code = jsonObject.optString("code");
						codeMobile = asked;
						Toast.makeText(Change1PhoneActivity.this, code, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(Change1PhoneActivity.this, "获取验证码失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				Log.e("tanghu", codeurl);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(Change1PhoneActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}
	private void chang_phone(){
		FinalHttp http = new FinalHttp();
		String changeurl=NetInterface.ChangeMobile+"?uid="+uid+"&phone="+mobile+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th" + time);
		http.get(changeurl, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				MyApplication.showProgressDialog(Change1PhoneActivity.this, "正在提交", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					String message = jsonObject.optString("message");
					// "1" means success, "2" means the number is already bound, and "3" means the
					// change failed. Any other value shows nothing, although the dialog has
					// already been dismissed.
					if (message.equals("1")) {
						Toast.makeText(Change1PhoneActivity.this, "修改绑定成功", Toast.LENGTH_SHORT).show();
						// commit writes the new number synchronously, before the screen is
						// finished.
						editor.putString("mobile", mobile);
						editor.commit();
						finish();
						// Also finishes ChangePhoneActivity through AppManager, so both screens of
						// the change flow close together.
						AppManager.getAppManager().finishActivity(ChangePhoneActivity.class);
					}else if (message.equals("2")) {
						Toast.makeText(Change1PhoneActivity.this, "您绑定的手机号已存在", Toast.LENGTH_SHORT).show();
					}else if (message.equals("3")) {
						Toast.makeText(Change1PhoneActivity.this, "更换失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(Change1PhoneActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
