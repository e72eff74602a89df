/*
 * Runs the first step of changing the bound phone number. It shows the mobile number stored in the
 * "tanghu" preferences file and can request a verification code for it. When the typed code
 * matches, it opens Change1PhoneActivity. The request callback stores the code the server returns
 * in the code field, and the submit handler compares against that field, so submit can only pass
 * after a successful code request. Each code request disables its button for a 60-second
 * countdown.
 */
package com.example.myfragment.activity;

import android.content.Context;
import android.content.Intent;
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
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.network.NetInterface;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
	private TextView tijiao, change_phone_text, change_time, title_text;
	private ImageView title_left, title_right;
	/**
	 * code stays null until a code request returns message "1"; each later successful request
	 * overwrites it.
	 */
	private String mobile, time, code;
	private EditText change_yzm_text;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_changephone);
		preferences = getSharedPreferences("tanghu", Context.MODE_PRIVATE);
		// If no number was ever stored this is an empty string, which is both displayed and sent
		// in the code request.
		mobile = preferences.getString("mobile", "");
		FindById();
		init_listener();
	}

	private void FindById() {
		change_yzm_text = (EditText) findViewById(R.id.change_yzm_text);
		change_phone_text = (TextView) findViewById(R.id.change_phone_text);
		change_time = (TextView) findViewById(R.id.change_time);
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("修改手机号");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		// The right title icon is hidden because this screen gives it no action.
		title_right.setVisibility(View.GONE);
		tijiao = (TextView) findViewById(R.id.change_tijiao);
		change_phone_text.setText(mobile);
	}

	private void init_listener() {
		title_left.setOnClickListener(this);
		tijiao.setOnClickListener(this);
		change_time.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_time:
			// 获取验证码的按钮 60S无法点击
			if (MyApplication.networkStatusOK(this)) {
				time = MyApplication.getSystemTime();
				// The button is disabled before the request and re-enabled only by the timer's
				// onFinish, so a failed request still locks it for the full 60 seconds.
				change_time.setEnabled(false);
				getcode_request();
				// The countdown ticks every second; integer division turns, for example, 45500 ms
				// remaining into "45".
				new CountDownTimer(60000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						change_time.setText(millisUntilFinished / 1000
								+ "秒后重新获取...");
					}

					@Override
					public void onFinish() {
						change_time.setText("重新获取验证码");
						change_time.setEnabled(true);
					}
				}.start();
			} else {
				Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.title1_back:
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.change_tijiao:
			// 点击提交按钮
			if (code != null && code.equals(change_yzm_text.getText().toString().trim())) {
				InputMethodManager manager2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				manager2.hideSoftInputFromWindow(v.getWindowToken(), 0);
				Intent intent = new Intent(this, Change1PhoneActivity.class);
				// This activity is not finished here, so pressing back from the next screen
				// returns to it.
				startActivity(intent);
			} else {
				Toast.makeText(this, "输入的验证码不正确", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	// 获取验证码
	private void getcode_request() {
		FinalHttp finalHttp = new FinalHttp();
		// The same URL is logged again in onStart; both logs only trace the request.
		Log.v("TAG", NetInterface.GetMobileCodeUrl + "?mobile=" + mobile
				+ "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time));
		finalHttp.get(NetInterface.GetMobileCodeUrl + "?mobile=" + mobile
				+ "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time),
				new AjaxCallBack<String>() {
					// This override is empty, so no download progress is shown.
					public void onLoading(long count, long current) {
					}

					public void onSuccess(String t) {
						try {
							JSONObject jsonObject = new JSONObject(t);
							if (jsonObject.optString("message").equals("1")) {
								// A newer code replaces the old one, so only the most recent code
								// will match on submit.
								code = jsonObject.optString("code");
							} else {
								Toast.makeText(ChangePhoneActivity.this, "获取验证码失败", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};

					// Unlike onFailure, this override does not call super and does nothing beyond
					// logging.
					public void onStart() {
						Log.e("tanghu", NetInterface.GetMobileCodeUrl + "?mobile="
								+ mobile + "&ctime=" + time + "&md5="
								+ MyApplication.getMD5Str("th" + time));
					};

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Toast.makeText(ChangePhoneActivity.this, "请检查您的网络", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}
}
