/*
 * Screen for turning small-amount password-free payment on or off and choosing its limit: 100, 200
 * or a typed custom amount. onCreate reads the saved switch state, amount and limit type from the
 * "tanghu" preferences, and FindById draws the switch and the three option boxes to match. onClick
 * changes the fields isopen, isselected and pwdmoney as the user taps, then set_pay sends them to
 * the server. Only when the server replies with message "1" are those fields written back to
 * preferences and the screen closed, so a failed submit leaves the stored settings unchanged.
 */
package com.example.myfragment.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.network.NetInterface;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallMoneyPwdActivity extends BaseActivity implements View.OnClickListener{
	private ImageView title_left,title_right;
	private TextView title_text,tijiao;
	private ImageView xemmzf_switch,xemmzf_img1,xemmzf_img2,xemmzf_img3;
	private RelativeLayout xemmzf_show;
	private LinearLayout xemmzf_lin1,xemmzf_lin2,xemmzf_lin3;
	private EditText xemmzf_zdy;
	/**
	 * isopen is "1" for on and "2" for off; isselected is "1", "2" or "3" for the first, second or
	 * custom option; both are replaced in onCreate before any view reads them.
	 */
	private String isopen = "2",isselected = "0";
	private String time;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * pwdmoney holds the limit as text exactly as it goes into the request and into preferences.
	 */
	private String uid,pwdmoney;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smallmoneypassword_layout);
		//得到用户登陆ID;
		uid = MyApplication.myshaShareprefence.readUid();
		preferences = getSharedPreferences("tanghu", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// Defaults for a first visit are switch off, limit type "2" and amount "200", so the
		// second box starts checked.
		isopen = preferences.getString("isopen", "2");
		pwdmoney = preferences.getString("pwdmoney", "200");
		isselected = preferences.getString("limittype", "2");
		FindById();
		init_listener();
	}
	/**
	 * Must run after the preference reads in onCreate, because the switch image and the checked
	 * box come from isopen and isselected.
	 */
	private void FindById(){
		title_text = (TextView)findViewById(R.id.title1_text);
		title_text.setText("小额免密支付");
		title_left = (ImageView)findViewById(R.id.title1_back);
		title_right = (ImageView)findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		tijiao = (TextView)findViewById(R.id.xemmzf_tijiao);
		xemmzf_switch = (ImageView)findViewById(R.id.xemmzf_switch);
		xemmzf_show = (RelativeLayout)findViewById(R.id.xemmzf_show);
		xemmzf_lin1 = (LinearLayout)findViewById(R.id.xemmzf_lin1);
		xemmzf_lin2 = (LinearLayout)findViewById(R.id.xemmzf_lin2);
		xemmzf_lin3 = (LinearLayout)findViewById(R.id.xemmzf_lin3);
		xemmzf_img1 = (ImageView)findViewById(R.id.xemmzf_img1);
		xemmzf_img2 = (ImageView)findViewById(R.id.xemmzf_img2);
		xemmzf_img3 = (ImageView)findViewById(R.id.xemmzf_img3);
		xemmzf_zdy = (EditText)findViewById(R.id.xemmzf_zdy);
		if(isopen.equals("2")){
			xemmzf_switch.setBackgroundResource(R.drawable.switch_off);
			xemmzf_show.setVisibility(View.INVISIBLE);
		}else if(isopen.equals("1")){
			xemmzf_switch.setBackgroundResource(R.drawable.switch_on);
			xemmzf_show.setVisibility(View.VISIBLE);
		}
		// Any limit type other than "1" or "2" checks the custom box and puts the saved amount
		// back in the field, so a stored "3" with "50" shows 50 again.
		if(isselected.equals("2")){
			xemmzf_img1.setBackgroundResource(R.drawable.shop_box_no);
			xemmzf_img2.setBackgroundResource(R.drawable.shop_box_yes);
			xemmzf_img3.setBackgroundResource(R.drawable.shop_box_no);
		}else if(isselected.equals("1")){
			xemmzf_img1.setBackgroundResource(R.drawable.shop_box_yes);
			xemmzf_img2.setBackgroundResource(R.drawable.shop_box_no);
			xemmzf_img3.setBackgroundResource(R.drawable.shop_box_no);
		}else{
			xemmzf_img1.setBackgroundResource(R.drawable.shop_box_no);
			xemmzf_img2.setBackgroundResource(R.drawable.shop_box_no);
			xemmzf_img3.setBackgroundResource(R.drawable.shop_box_yes);
			xemmzf_zdy.setText(pwdmoney);
		}
	}
	private void init_listener(){
		title_left.setOnClickListener(this);
		tijiao.setOnClickListener(this);
		xemmzf_switch.setOnClickListener(this);
		xemmzf_lin1.setOnClickListener(this);
		xemmzf_lin2.setOnClickListener(this);
		xemmzf_lin3.setOnClickListener(this);
		xemmzf_zdy.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xemmzf_switch:
			// Turning the switch off only hides the options; isselected and pwdmoney keep their
			// values and are still sent on submit.
			if(isopen.equals("1")){
				isopen = "2";
				xemmzf_switch.setBackgroundResource(R.drawable.switch_off);
				xemmzf_show.setVisibility(View.INVISIBLE);
				InputMethodManager imm0 = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm0.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}else{
				isopen = "1";
				xemmzf_switch.setBackgroundResource(R.drawable.switch_on);
				xemmzf_show.setVisibility(View.VISIBLE);
				// Turning the switch on redraws the boxes from the current isselected, the same
				// way FindById does, so the choice made before hiding is shown again.
				if(isselected.equals("2")){
					xemmzf_img1.setBackgroundResource(R.drawable.shop_box_no);
					xemmzf_img2.setBackgroundResource(R.drawable.shop_box_yes);
					xemmzf_img3.setBackgroundResource(R.drawable.shop_box_no);
				}else if(isselected.equals("1")){
					xemmzf_img1.setBackgroundResource(R.drawable.shop_box_yes);
					xemmzf_img2.setBackgroundResource(R.drawable.shop_box_no);
					xemmzf_img3.setBackgroundResource(R.drawable.shop_box_no);
				}else{
					xemmzf_img1.setBackgroundResource(R.drawable.shop_box_no);
					xemmzf_img2.setBackgroundResource(R.drawable.shop_box_no);
					xemmzf_img3.setBackgroundResource(R.drawable.shop_box_yes);
					xemmzf_zdy.setText(pwdmoney);
				}
				// The custom field stays unfocusable until the custom row or the field is tapped,
				// which stops the keyboard from opening while a fixed option is chosen.
				xemmzf_zdy.setFocusable(false);
				xemmzf_zdy.setFocusableInTouchMode(false);
				
			}
			break;
		case R.id.xemmzf_lin1:
			xemmzf_img1.setBackgroundResource(R.drawable.shop_box_yes);
			xemmzf_img2.setBackgroundResource(R.drawable.shop_box_no);
			xemmzf_img3.setBackgroundResource(R.drawable.shop_box_no);
			xemmzf_zdy.setFocusable(false);
			xemmzf_zdy.setFocusableInTouchMode(false);
			isselected = "1";
			// The fixed options set pwdmoney at once; the custom option reads its amount only at
			// submit time.
			pwdmoney = "100";
			InputMethodManager imm0 = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm0.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.xemmzf_lin2:
			xemmzf_img1.setBackgroundResource(R.drawable.shop_box_no);
			xemmzf_img2.setBackgroundResource(R.drawable.shop_box_yes);
			xemmzf_img3.setBackgroundResource(R.drawable.shop_box_no);
			xemmzf_zdy.setFocusable(false);
			xemmzf_zdy.setFocusableInTouchMode(false);
			isselected = "2";
			pwdmoney = "200";
			InputMethodManager imm1 = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.xemmzf_lin3:
			xemmzf_img1.setBackgroundResource(R.drawable.shop_box_no);
			xemmzf_img2.setBackgroundResource(R.drawable.shop_box_no);
			xemmzf_img3.setBackgroundResource(R.drawable.shop_box_yes);
			// Making the field focusable again must come before requestFocus below, or the focus
			// request has no effect.
			xemmzf_zdy.setFocusable(true);
			xemmzf_zdy.setFocusableInTouchMode(true);
			isselected = "3";
			xemmzf_zdy.requestFocus(); //打开软键盘
			InputMethodManager imm2 = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm2.showSoftInput(xemmzf_zdy, InputMethodManager.SHOW_FORCED);
			break;
		// Tapping the field itself does the same as tapping the custom row, so either one selects
		// option 3.
		case R.id.xemmzf_zdy:
			xemmzf_img1.setBackgroundResource(R.drawable.shop_box_no);
			xemmzf_img2.setBackgroundResource(R.drawable.shop_box_no);
			xemmzf_img3.setBackgroundResource(R.drawable.shop_box_yes);
			xemmzf_zdy.setFocusable(true);
			xemmzf_zdy.setFocusableInTouchMode(true);
			isselected = "3";
			xemmzf_zdy.requestFocus(); //打开软键盘
			InputMethodManager imm3 = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm3.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.xemmzf_tijiao:
			if (MyApplication.networkStatusOK(SmallMoneyPwdActivity.this)) {
				// The timestamp is taken before set_pay and used both as ctime and inside the md5
				// value, so both values come from one moment.
				time = MyApplication.getSystemTime();
					// With the custom option and non-blank text, the amount is taken from the
					// field; with the custom option and blank text, a toast is shown and nothing
					// is sent; any fixed option is submitted with the amount it already set.
					if(isselected.equals("3") && !xemmzf_zdy.getText().toString().trim().equals("")){
						// A trailing currency sign is removed, so "50元" is sent as "50"; the rest
						// of the text is not checked as a number.
						pwdmoney = xemmzf_zdy .getText().toString().trim().replace("元", "");
						set_pay();
					}else{
						if(isselected.equals("3")){
							Toast.makeText(SmallMoneyPwdActivity.this, "自定义金额不能为空", Toast.LENGTH_SHORT).show();
						}else{
							set_pay();
						}
					}
			} else {
				Toast.makeText(SmallMoneyPwdActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.title1_back:
			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			SmallMoneyPwdActivity.this.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a GET query from uid, isopen, money, limittype and ctime, plus md5 computed over "th"
	 * followed by the same time value, and sends it with FinalHttp.
	 */
	private void set_pay(){
		FinalHttp fh = new FinalHttp();
		fh.get(NetInterface.SetPayMoney +"?uid="+uid+"&isopen="+isopen
				+"&money="+pwdmoney+"&limittype="+isselected+"&ctime="+time
				+"&md5="+MyApplication.getMD5Str("th"+time),new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				// The progress dialog opened here is closed in both onSuccess and onFailure.
				MyApplication.showProgressDialog(SmallMoneyPwdActivity.this, "正在提交", "请稍候...");
				super.onStart();
			}
			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				JSONObject json;
				try {
					json = new JSONObject(t);
					// Only a message of "1" counts as success; any other value, or a body that is
					// not JSON, shows the failure toast and keeps the screen open so the user can
					// try again.
					if(json.optString("message").equals("1")){
						// Saving all three values together keeps the next onCreate in step with
						// what the server accepted.
						editor.putString("isopen", isopen);
						editor.putString("pwdmoney", pwdmoney);
						editor.putString("limittype", isselected);
						editor.commit();
						Toast.makeText(SmallMoneyPwdActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
						SmallMoneyPwdActivity.this.finish();
					}else{
						Toast.makeText(SmallMoneyPwdActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SmallMoneyPwdActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
				}
				super.onSuccess(t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				MyApplication.dismissDialog();
				// Any transport failure is shown as a network message, whatever errorNo or strMsg
				// holds.
				Toast.makeText(SmallMoneyPwdActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
