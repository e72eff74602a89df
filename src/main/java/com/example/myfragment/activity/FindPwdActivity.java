/*
 * Recovers the login password by phone verification. A tap on the countdown label checks the typed
 * number, sends a code request and locks the label for sixty seconds. A tap on the next-step
 * button passes only when the typed code and number match what a successful response stored in
 * code and codeMobile. On a match the screen closes and SetNewPwdActivity opens with the number
 * under the key "tel".
 */
package com.example.myfragment.activity;

import android.content.Intent;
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

/*****
 * 找回密码
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener  {
	TextView findpwd_title;
	ImageView findpwd_left;
	ImageView findpwd_right;
	EditText findpwd_tel_edittext;
	TextView findpwd_time;
	EditText findpwd_yzm_text;
	TextView findpwd_xiayibu;
	private String time;
	private String mobile;
	/**
	 * Starts as "" so the equals calls in the next-step check never meet null.
	 */
	private String code="";
	/**
	 * Starts as "" and the next-step path has already rejected an empty number, so no number can
	 * match it before a code arrives.
	 */
	private String codeMobile="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		FindId();
		init_listener();
	}
	
	private void init_listener() {
		findpwd_left.setOnClickListener(this);
		findpwd_time.setOnClickListener(this);
		findpwd_xiayibu.setOnClickListener(this);
	}
	
	private void FindId() {
		findpwd_title = (TextView) findViewById(R.id.title1_text);
		findpwd_left = (ImageView) findViewById(R.id.title1_back);
		findpwd_right = (ImageView) findViewById(R.id.title1_right);
		
		findpwd_tel_edittext = (EditText) findViewById(R.id.findpwd_tel_edittext);
		findpwd_yzm_text = (EditText) findViewById(R.id.findpwd_yzm_text);
		findpwd_time = (TextView) findViewById(R.id.findpwd_time);
		findpwd_xiayibu = (TextView) findViewById(R.id.findpwd_xiayibu);
		
		findpwd_title.setText("找回密码");
		findpwd_right.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			/*
			 * 设置手机软键盘藏起来，并finish自己
			 */
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// A flag of 0 hides the keyboard however it was shown.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			
			break;
		case R.id.findpwd_time:
			mobile = findpwd_tel_edittext.getText().toString().trim();
			if (mobile.equals("")) {
				Toast.makeText(FindPwdActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
				
			} else {
				if (MyApplication.isMobile(mobile)) {
					if (MyApplication.networkStatusOK(FindPwdActivity.this)) {
						time = MyApplication.getSystemTime();
						// Locked before the request so repeated taps cannot overlap requests or
						// timers; the timer's onFinish unlocks it.
						findpwd_time.setEnabled(false);
						// getcode_request builds its URL from the mobile and time fields, so both
						// are set above before this call.
						getcode_request();
						// 发送验证码 倒数机制
						new CountDownTimer(60000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								findpwd_time.setText(String.valueOf(millisUntilFinished/1000)+"秒后重新获取...");
							}
							@Override
							public void onFinish() {
								findpwd_time.setText("重新获取验证码");
								findpwd_time.setEnabled(true);
							}
						}.start();
					} else {
						Toast.makeText(FindPwdActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(FindPwdActivity.this, "您输入的手机号格式不正确", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.findpwd_xiayibu:
			mobile = findpwd_tel_edittext.getText().toString().trim();
			if (mobile.equals("")) {
				Toast.makeText(FindPwdActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
				
			} else {
				if (MyApplication.isMobile(mobile)) {
					// The non-empty check is needed because code starts as "", so an empty entry
					// would otherwise match it.
					if (code.equals(findpwd_yzm_text.getText().toString().trim())&&!findpwd_yzm_text.getText().toString().trim().equals("")&&mobile.equals(codeMobile)) {
						time = MyApplication.getSystemTime();
						// finish() only schedules the close, so the new activity still starts and
						// back skips this screen.
						finish();
						Intent intent =new Intent(FindPwdActivity.this,SetNewPwdActivity.class);
						intent.putExtra("tel", mobile);
						startActivity(intent);
						
					} else {
						Toast.makeText(FindPwdActivity.this, "您输入的验证码不正确", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(FindPwdActivity.this, "您输入的手机号格式不正确", Toast.LENGTH_LONG).show();
				}
			}
			break;

		default:
			break;
		}
	}
	private void getcode_request() {
		FinalHttp finalHttp = new FinalHttp();
		// Captures the number at send time, because mobile is rewritten on every tap and may
		// change before the response arrives. The stored code stays tied to the number it was
		// actually sent to.
		final String asked = mobile;

		finalHttp.get(NetInterface.GetMobileCodeUrl + "?mobile=" + mobile + "&" + "ctime=" + time + "&" + "md5="
				+ MyApplication.getMD5Str("th" + time), new AjaxCallBack<String>() {
			public void onStart() {
				// Logs the full request URL, then shows a progress dialog that both onSuccess and
				// onFailure dismiss.
				Log.e("tanghu",NetInterface.GetMobileCodeUrl + "?mobile=" + mobile + "&" + "ctime=" + time + "&" + "md5="
						+ MyApplication.getMD5Str("th" + time));
						
				MyApplication.showProgressDialog(FindPwdActivity.this, "正在提交", "请稍后...");
			};
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject obj = new JSONObject(t);
					String message = obj.optString("message");
					// Any "message" other than "1", including a missing one that optString turns
					// into "", keeps the earlier code and number.
					if (message.equals("1")) {
						code = obj.optString("code");
						codeMobile = asked;
					} else {
						Toast.makeText(FindPwdActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(FindPwdActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

}
