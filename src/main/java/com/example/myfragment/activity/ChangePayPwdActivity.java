/*
 * Lets the signed-in user change a payment password. Tapping submit reads three text fields and
 * checks them in a fixed order: old password not empty, new password not empty, new password equal
 * to the confirmation, and network available. Only when all four pass does it send one GET
 * request. The user id is read in onCreate, while onClick stores the trimmed inputs and a
 * timestamp in fields that chang_pay_password reads to build the query. The response's message
 * field picks the outcome: "1" closes the screen, "2" reports a wrong old password, and anything
 * else reports a generic failure.
 */
package com.example.myfragment.activity;

import android.app.Activity;
import android.os.Bundle;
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

public class ChangePayPwdActivity extends Activity implements View.OnClickListener {
	private ImageView title1_back,title1_right;
	private TextView  title1_text,changePay_tijiao;
	private EditText changePay_edit,changePay_xmm_edit,changePay_cf_edit;
	/**
	 * uid is set in onCreate and the other four in onClick; chang_pay_password reads all of them,
	 * so they must be assigned before it runs.
	 */
	private String uid,time,old_pwd,new_pwd,sure_pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_change_pay_pwd);
		// This is read once per activity creation, so every request from this screen carries this
		// value.
		uid=MyApplication.myshaShareprefence.readUid();
		FindById();
	}
	private void FindById() {
		title1_text=(TextView) findViewById(R.id.title1_text);
		title1_back=(ImageView) findViewById(R.id.title1_back);
		title1_right=(ImageView) findViewById(R.id.title1_right);
		title1_text.setText("修改支付密码");
		title1_back.setOnClickListener(this);
		changePay_edit=(EditText) findViewById(R.id.changePay_edit);
		changePay_xmm_edit=(EditText) findViewById(R.id.changePay_xmm_edit);
		changePay_cf_edit=(EditText) findViewById(R.id.changePay_cf_edit);
		changePay_tijiao=(TextView) findViewById(R.id.changePay_tijiao);
		changePay_tijiao.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			// The keyboard is hidden before finish() so it does not stay open over the previous
			// screen.
			InputMethodManager manager1 = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
			manager1.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		case  R.id.changePay_tijiao :
			InputMethodManager manager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Trimming means input of only spaces counts as empty, and "1234 " matches "1234" in
			// the confirmation check.
			old_pwd=changePay_edit.getText().toString().trim();
			new_pwd=changePay_xmm_edit.getText().toString().trim();
			sure_pwd=changePay_cf_edit.getText().toString().trim();
			if(old_pwd.equals("")){
				Toast.makeText(this, "原支付密码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				if(new_pwd.equals("")){
					Toast.makeText(this, "新支付密码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// The confirmation is compared only after the new password is known to be
					// non-empty, so a match also means the confirmation is non-empty.
					if(new_pwd.equals(sure_pwd)){
						if(MyApplication.networkStatusOK(this)){
							// The time is captured once so that the ctime parameter and the md5
							// parameter built from it use the same value.
							time=MyApplication.getSystemTime();
							chang_pay_password();
						}else{
							Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private void chang_pay_password() {
		FinalHttp finalHttp=new FinalHttp();
	// Both passwords are sent as getMD5Str hashes. The md5 parameter hashes "th" joined with the
	// same time string sent as ctime.
	finalHttp.get(NetInterface.ChangePayPassword+"?uid="+uid+"&oldpwd="+MyApplication.getMD5Str(old_pwd)+"&newpwd="+MyApplication.getMD5Str(new_pwd)+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time),new AjaxCallBack<String>() {
		public void onStart() {
			// The dialog opened here is dismissed in both onFailure and onSuccess, so every
			// finished request closes it.
			MyApplication.showProgressDialog(ChangePayPwdActivity.this, "正在修改", "请稍候...");
			super.onStart();
		}
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			MyApplication.dismissDialog();
			Toast.makeText(ChangePayPwdActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
			super.onFailure(t, errorNo, strMsg);
		}

		public void onSuccess(String t) {
			MyApplication.dismissDialog();
			try {
				// A body that is not JSON only prints a stack trace; the dialog is already gone,
				// so the user sees no message.
				JSONObject jsonObject=new JSONObject(t);
				String message=jsonObject.optString("message");
				// optString returns an empty string when "message" is missing, so that case falls
				// through to the generic failure toast.
				if(message.equals("1")){
					Toast.makeText(ChangePayPwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					finish();
				}else if (message.equals("2")) {
					Toast.makeText(ChangePayPwdActivity.this, "原密码不正确", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ChangePayPwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onSuccess(t);
		}
	});
	}
}
