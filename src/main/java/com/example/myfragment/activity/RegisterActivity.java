/*
 * Registers an account from a phone number, a password and a verification code. Tapping the code
 * button requests a code for a valid number and locks the button for 60 seconds. A successful
 * reply stores the returned code together with the number it was asked for. Tapping submit checks
 * the fields in order, requiring the typed code and the current number to match that stored pair.
 * It then sends the number, the MD5 of the password and a timestamp signature, and finishes the
 * screen when the server answers message "1".
 */
package com.example.myfragment.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private TextView getyzm_btn,tijiao;
	/**
	 * Holds the code returned by the last successful code request. It starts empty, but an empty
	 * typed code is rejected before the match check, so submit cannot pass without a fetched code.
	 */
	private String code = "";
	/**
	 * The phone number the stored code was sent to, so a code cannot be reused after the number is
	 * edited.
	 */
	private String codeMobile = "";
	private EditText yzm_edit,mm_edit,phone_edit;
	private ImageView title_left,title_right;
	private TextView title_text;
	/**
	 * Written on each click just before a request is built, so every request carries the timestamp
	 * of its own click in ctime and in the "th"+time signature.
	 */
	private String time = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);

		// Views must be looked up before init_listener attaches listeners to them.
		FindById();
		init_listener();
	}

	private void FindById() {
		getyzm_btn = (TextView) findViewById(R.id.getyzm_btn);//获取验证码按钮
		
		yzm_edit = (EditText) findViewById(R.id.yzm_edit);//获取验证码输入框
		mm_edit = (EditText) findViewById(R.id.mm_edit);//密码输入框
		phone_edit = (EditText) findViewById(R.id.phone_edit);//手机号输入框
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("注册");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		
		tijiao = (TextView) findViewById(R.id.register_tijiao);
		
	}
private void init_listener() {
	title_left.setOnClickListener(this);
	tijiao.setOnClickListener(this);
	getyzm_btn.setOnClickListener(this);
	
}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back://返回
			this.finish();
			break;
		case R.id.register_tijiao://注册
			// Only the first failing check shows its toast. Empty fields come first, then phone
			// format, then the code.
			if (phone_edit.getText().toString().equals("")) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			}else if(mm_edit.getText().toString().equals("")){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else if(!(MyApplication.isMobile(phone_edit.getText().toString())))
			{
				Toast.makeText(this, "您输入的手机号格式不正确", Toast.LENGTH_SHORT).show();
			}else if (yzm_edit.getText().toString().equals("")) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}
			else if (!(code.equals(yzm_edit.getText().toString())) || !phone_edit.getText().toString().equals(codeMobile)) {
				Toast.makeText(this, "您输入的验证码不正确", Toast.LENGTH_SHORT).show();
			}else if(MyApplication.networkStatusOK(this))
			{
			time = MyApplication.getSystemTime();
			// mobile and password must be set before register_request, which reads these fields
			// instead of the views.
			mobile = phone_edit.getText().toString();
			// Only the MD5 string from getMD5Str32 is sent, never the typed password.
			password = MyApplication.getMD5Str32(mm_edit.getText().toString());
			register_request();
			}else{
				Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			}
			break;
		// 获取验证码
		case R.id.getyzm_btn:
			if (MyApplication.isMobile(phone_edit.getText().toString())) {
				if (MyApplication.networkStatusOK(this)) {
					time = MyApplication.getSystemTime();
					// The button is disabled before the request, so taps during the countdown
					// cannot send more requests. onFinish enables it again.
					getyzm_btn.setEnabled(false);
					getcode_request();
					// 60秒倒计时后才能重新获取
					new CountDownTimer(60000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							// Integer division of the remaining milliseconds. For example, 59500
							// shows as 59.
							getyzm_btn.setText(millisUntilFinished / 1000 + "秒后重新获取...");
						}

						@Override
						public void onFinish() {
							getyzm_btn.setText("重新获取验证码");
							getyzm_btn.setEnabled(true);
						}
					}.start();

				} else {
					Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "输入手机格式有误", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Filled only by the submit branch of onClick right before register_request.
	 */
	private String mobile,password;
	private void register_request() {
		FinalHttp fh = new FinalHttp();
		fh.get(NetInterface.RegisterUrl + "?mobile=" + mobile + "&password=" + password + "&ctime=" + time + "&md5=" + MyApplication.getMD5Str("th" + time),
				new AjaxCallBack<String>() {
					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
						// Closes the progress dialog opened in onStart before the reply is
						// handled.
						MyApplication.dismissDialog();
						try {
							JSONObject json = new JSONObject(t);
							String message = json.optString("message");
							// "1" shows success and closes the screen, "2" means the number
							// exists, and "3" means failure. Any other value, including a missing
							// key read as "" by optString, shows nothing.
							if (message.equals("1")) {
								Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
								RegisterActivity.this.finish();
							}else if(message.equals("2")){
								Toast.makeText(RegisterActivity.this, "您使用的手机号已存在", Toast.LENGTH_SHORT).show();
							}else if(message.equals("3")){
								Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A reply that is not JSON is only logged; the dialog is already
							// closed.
							e.printStackTrace();
						}
					}

					

					@Override
					public void onStart() {
						MyApplication.showProgressDialog(RegisterActivity.this, "正在请求网络", "请稍候...");
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Toast.makeText(RegisterActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
						// Closes the dialog from onStart so a failed request does not leave it on
						// screen.
						MyApplication.dismissDialog();
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	private void getcode_request() {
		FinalHttp fh = new FinalHttp();
		// Captured when the request is sent, so codeMobile records the number the code was asked
		// for even if the field changes before the reply.
		final String asked = phone_edit.getText().toString();
		fh.get(NetInterface.GetMobileCodeUrl + "?mobile=" + phone_edit.getText().toString() + "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time), new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onSuccess(String t) {
						try {
							JSONObject json = new JSONObject(t);
							String message = json.optString("message");
							// The stored pair changes only on message "1". A failed request keeps
							// any earlier code and number.
							if (message.equals("1")) {
								code = json.optString("code");
								codeMobile = asked;
							} else {
								Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						// Only logs. This request shows no progress dialog, so its callbacks
						// dismiss none.
						Log.v("tanghu", NetInterface.GetMobileCodeUrl + "?mobile=" + phone_edit.getText().toString() + "&ctime="
								+ MyApplication.getSystemTime() + "&md5=" + MyApplication.getMD5Str("th" + MyApplication.getSystemTime()));
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// The countdown keeps running after a failure, so the button stays locked
						// until it ends.
						Toast.makeText(RegisterActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}
				});

	}
}
