/*
 * Binds a new mobile number to the user in two steps: request an SMS code, then submit the number.
 * Tapping the code button validates the number, locks the button for a 60-second countdown, and
 * calls getcode_request, which stores the returned code and the number it was requested for.
 * Submitting proceeds only when the typed code equals code and the field still holds codeMobile.
 * bind_phone then sends the number, saves it as "mobile" in the "tanghu" preferences on success,
 * and closes this screen together with ChangePhoneActivity.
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

/*
 * 绑定手机号
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
	private ImageView title_left, title_right;
	private TextView title_text;
	private TextView change1_time;// 获取验证码
	private EditText change1_yzm_text;// 验证码
	private EditText change1_phone_text;// 手机号码
	private TextView tijiao;
	private String mobile;
	/**
	 * Empty until a code request succeeds. The submit check also rejects an empty typed code, so
	 * this initial empty value can never match.
	 */
	private String code = "";
	/**
	 * The number the current code was sent for; submit compares it with the field so a code cannot
	 * be reused for a different number.
	 */
	private String codeMobile = "";
	private String time;
	private String uid;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bindphone);
		uid = MyApplication.myshaShareprefence.readUid();
		preferences = getSharedPreferences("tanghu", MODE_PRIVATE);
		editor = preferences.edit();
		FindById();
		init_listener();
	}

	private void FindById() {
		change1_time = (TextView) findViewById(R.id.bind_time);
		change1_yzm_text = (EditText) findViewById(R.id.bind_yzm_text);
		change1_phone_text = (EditText) findViewById(R.id.bind_phone_text);
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("绑定手机号");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		tijiao = (TextView) findViewById(R.id.bind_tijiao);

	}

	private void init_listener() {
		title_left.setOnClickListener(this);
		tijiao.setOnClickListener(this);
		change1_time.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Closes the soft keyboard opened by the text fields before the screen finishes.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;

		case R.id.bind_time:
			mobile = change1_phone_text.getText().toString().trim();
			if (mobile.equals("")) {
				Toast.makeText(BindPhoneActivity.this, "绑定的手机号码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (!MyApplication.isMobile(mobile)) {
				Toast.makeText(BindPhoneActivity.this, "您输入的手机号格式不正确",
						Toast.LENGTH_SHORT).show();
			} else {
				if (MyApplication.networkStatusOK(BindPhoneActivity.this)) {
					// A fresh ctime is taken for each request, and the md5 is built from it.
					time = MyApplication.getSystemTime();
					// Disabled before the request starts and re-enabled only by the timer's
					// onFinish, so the button stays locked for the full minute even if the request
					// fails.
					change1_time.setEnabled(false);
					getcode_request();
					// Ticks every 1000 ms across 60000 ms. Integer division shows whole seconds,
					// for example 59400 ms left reads as 59.
					new CountDownTimer(60000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							change1_time.setText(millisUntilFinished / 1000
									+ "秒后重新获取...");
						}

						@Override
						public void onFinish() {
							change1_time.setText("重新获取验证码");
							change1_time.setEnabled(true);
						}
					}.start();
				} else {
					Toast.makeText(BindPhoneActivity.this, "请检查您的网络",
							Toast.LENGTH_SHORT).show();
				}
			}

			break;
		case R.id.bind_tijiao:
			mobile = change1_phone_text.getText().toString().trim();
			if (mobile.equals("")) {
				Toast.makeText(BindPhoneActivity.this, "绑定的手机号码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (!MyApplication.isMobile(mobile)) {
				Toast.makeText(BindPhoneActivity.this, "您输入的手机号格式不正确",
						Toast.LENGTH_SHORT).show();
			} else if (!code.equals(change1_yzm_text.getText().toString()
					.trim())
					|| change1_yzm_text.getText().toString().trim().equals("")
					|| !mobile.equals(codeMobile)) {
				// Reached when the typed code differs from code, is empty, or the number changed
				// after the code was sent. Example: a code is sent for one number and the field is
				// then edited to another, so mobile no longer equals codeMobile and this toast
				// shows.
				Toast.makeText(BindPhoneActivity.this, "您输入的验证码不正确",
						Toast.LENGTH_SHORT).show();
			} else {
				// The ctime is refreshed so the bind request carries its own timestamp and md5,
				// not the ones from the code request.
				time = MyApplication.getSystemTime();
				bind_phone();
			}

			break;

		default:
			break;
		}
	}

	private void getcode_request() {
		FinalHttp fh = new FinalHttp();
		// Captured when the request is made, so codeMobile records the number actually sent even
		// if the field changes before the reply.
		final String asked = mobile;
		fh.get(NetInterface.GetMobileCodeUrl + "?mobile=" + mobile + "&ctime="
				+ time + "&md5=" + MyApplication.getMD5Str("th" + time),
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						Log.e("tanghu", NetInterface.GetMobileCodeUrl
								+ "?mobile=" + mobile + "&ctime=" + time
								+ "&md5=" + MyApplication.getMD5Str("th" + time));
					}

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
						try {
							JSONObject obj = new JSONObject(t);

							Log.e("tanghu", obj.optString("message"));
							if (obj.optString("message").equals("1")) {

								// The code is held only in this field, so leaving the screen means
								// a new code must be requested.
								code = obj.optString("code");
								codeMobile = asked;

							} else {
								Toast.makeText(BindPhoneActivity.this, "获取验证码失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Toast.makeText(BindPhoneActivity.this, "请检查您的网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}

	private void bind_phone() {
		FinalHttp fh = new FinalHttp();
		fh.get(
				NetInterface.ChangeMobile + "?uid=" + uid + "&phone=" + mobile
						+ "&ctime=" + time + "&md5="
						+ MyApplication.getMD5Str("th" + time),
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						MyApplication.showProgressDialog(
								BindPhoneActivity.this, "正在提交", "请稍候...");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();
						try {
							JSONObject json = new JSONObject(t);
							String value = json.optString("message");
							// "1" binds the number, "2" means it is already in use, and "3" means
							// failure; any other value shows no message.
							if (value.equals("1")) {
								Toast.makeText(BindPhoneActivity.this, "绑定成功",
										Toast.LENGTH_SHORT).show();
								// Saved only after the server confirms the bind; commit writes the
								// change synchronously.
								editor.putString("mobile", mobile);
								editor.commit();
								finish();
								// Also asks AppManager to finish ChangePhoneActivity, so both
								// screens close after a successful bind.
								AppManager appManager = AppManager.getAppManager();
								appManager.finishActivity(ChangePhoneActivity.class);
							} else if (value.equals("2")) {
								Toast.makeText(BindPhoneActivity.this, "您绑定的手机号已存在",
										Toast.LENGTH_SHORT).show();
							} else if (value.equals("3")) {
								Toast.makeText(BindPhoneActivity.this, "绑定失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						MyApplication.dismissDialog();
						Toast.makeText(BindPhoneActivity.this, "请检查您的网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}

}
