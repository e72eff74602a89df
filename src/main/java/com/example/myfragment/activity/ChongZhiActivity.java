/*
 * Lets the user top up an account balance through either Alipay or WeChat Pay, then refreshes the
 * balance that is shown and stored locally. The balance and nickname are read from the "tanghu"
 * shared preferences at start. Tapping a payment icon sets flag to choose the channel, and the
 * top-up button builds an order number and hands it to that payer. An Alipay result comes back
 * through a callback that calls getMoney, while a WeChat result comes back through the static
 * RESP_LISTENER, which calls getWeiXinChongZhi to report wx_order to the server. Both server paths
 * write user_money and integral back through the same preferences editor.
 */
package com.example.myfragment.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.example.myfragment.pay.alipay.AliPayAction;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ChongZhiActivity extends BaseActivity implements View.OnClickListener
{
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	//中间文字
	private TextView chongzhi_title_text;
	//回退按钮
	private ImageView chongzhi_title_back;
	//右按钮
	private ImageView chongzhi_title_right;
	//余额
	private TextView chongzhi_money;
	//输入充值的金额
	private EditText edit_money;
	//立即充值按钮
	private TextView liji_chongzhi_text;
	/**
	 * Static so code outside this activity can reach the live instance's listener; it is set in
	 * onCreate and cleared in onDestroy.
	 */
	public static onRespListener RESP_LISTENER;
	/**
	 * false selects Alipay and true selects WeChat Pay; it starts false, so Alipay is used until
	 * the WeChat icon is tapped.
	 */
	private boolean flag = false;
	private String uid = "";
	private String money = "";
	private String nickname = "";
	// 微信付款的订单号，到账时报给后台
	private String wx_order = "";
	ImageView chongzhi_zfb_image,chongzhi_wx_image;
	/**
	 * Only hour, minute and second go into order numbers, so 14:05:09 gives the prefix 140509 on
	 * any day.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("HHmmss");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongzhi);
		
		uid = MyApplication.myshaShareprefence.readUid();
		preferences = getSharedPreferences("tanghu", MODE_PRIVATE);
		editor = preferences.edit();
		money = preferences.getString("money", "0");
		nickname = preferences.getString("nickname", "未命名");
		findId();
		initListener();
		// Only a true response starts the server sync; a false one is ignored without any message.
		RESP_LISTENER = new onRespListener()
		{
			
			@Override
			public void onResp(boolean isResp)
			{
				if (isResp)
				{
					getWeiXinChongZhi();
				}
			}
		};
	}
	
	private void initListener()
	{
		chongzhi_title_back.setOnClickListener(this);
		liji_chongzhi_text.setOnClickListener(this);
		chongzhi_zfb_image.setOnClickListener(this);
		chongzhi_wx_image.setOnClickListener(this);
	}

	private void findId()
	{
		chongzhi_title_text = (TextView)findViewById(R.id.title1_text);
		chongzhi_title_back = (ImageView)findViewById(R.id.title1_back);
		chongzhi_title_right = (ImageView)findViewById(R.id.title1_right);
		chongzhi_money = (TextView)findViewById(R.id.chongzhi_money);
		edit_money = (EditText)findViewById(R.id.edit_money);
		liji_chongzhi_text = (TextView)findViewById(R.id.liji_chongzhi_text);
		chongzhi_zfb_image = (ImageView)findViewById(R.id.chongzhi_zfb_image);
		chongzhi_wx_image = (ImageView)findViewById(R.id.chongzhi_wx_image);
		chongzhi_title_text.setText("在线充值");
		chongzhi_title_right.setVisibility(View.INVISIBLE);
		chongzhi_money.setText(money+"元");
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.title1_back:
			// Hides the soft keyboard using the tapped view's window token before the activity
			// finishes.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.chongzhi_zfb_image:
			// Swapping both icon backgrounds shows which channel is currently selected.
			chongzhi_zfb_image.setBackgroundResource(R.drawable.alipaycheck);
			chongzhi_wx_image.setBackgroundResource(R.drawable.wechatc);
			flag = false;
			break;
		case R.id.chongzhi_wx_image:
			chongzhi_zfb_image.setBackgroundResource(R.drawable.alipay);
			chongzhi_wx_image.setBackgroundResource(R.drawable.wechatcheck);
			flag = true;
			break;
		case R.id.liji_chongzhi_text:
			Toast.makeText(ChongZhiActivity.this, "正在跳转到充值页面，请稍等...", Toast.LENGTH_LONG).show();
			if (!flag) {
				// This local money shadows the balance field, so the Alipay path leaves the
				// displayed balance unchanged until getMoney runs.
				String money = edit_money.getText().toString().trim();
				String order_num = createorder();
				AliPayAction.INSTANCE.pay(this, order_num, nickname+"充值"+money+"元", money, uid, "1");
				// The result callback is registered after pay is called; on success it re-reads
				// the balance only when the network is available, otherwise it shows a network
				// toast.
				AliPayAction.INSTANCE.setAlipayResult(new AliPayAction.AlipayResult() {
					
					@Override
					public void onResult(boolean isResult)
					{
						if (isResult) {
							if (MyApplication.networkStatusOK(ChongZhiActivity.this)) {
								getMoney();
							}else {
								Toast.makeText(ChongZhiActivity.this, "请检查您的网络连接", Toast.LENGTH_LONG).show();
							}
						}
					}
				});
			}else {
				// Kept in the field so getWeiXinChongZhi can send the same order number after
				// WeChat reports back.
				wx_order = createorder();
				// The WeChat order number is wx_order plus "_" and uid, e.g. 14050938201_42;
				// getWeiXinChongZhi rebuilds the same string.
				String order_num = wx_order+"_"+uid;
				// Converts the yuan text to whole fen: "12.5元" becomes 12.5*100 = 1250. An empty
				// or non-numeric field makes parseFloat throw NumberFormatException.
				float rmb = Math.round(Float.parseFloat(edit_money.getText().toString().replace("元", ""))*100);
				int int_rmb = (int)rmb;
				MyApplication.weiXinPay.pay("充值", order_num, int_rmb+"");
			}
			break;
		}
	}
	
	/**
	 * Reports a finished WeChat payment using wx_order, uid and whatever amount is still in the
	 * input box. On message "1" it stores and shows the balance and points returned by the server.
	 */
	private void getWeiXinChongZhi()
	{
		String money1 = edit_money.getText().toString().trim();
		String order_num = wx_order;
		FinalHttp finalHttp = new FinalHttp();
		Log.v("AS", NetInterface.WeiXinChongZhiOk+"?rows_order="+order_num+"_"+uid+"&textatme="+money1);
		finalHttp.get(NetInterface.WeiXinChongZhiOk+"?rows_order="+order_num+"_"+uid+"&textatme="+money1, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				try
				{
					JSONObject object = new JSONObject(t);
					// getString throws JSONException when "message" is absent; the exception is
					// caught below, so no toast appears in that case.
					if (object.getString("message").equals("1")) {
						money = object.optString("user_money");
						chongzhi_money.setText(money+"元");
						editor.putString("money", money);
						editor.putString("integral", object.optString("integral"));
						editor.commit();
						Toast.makeText(ChongZhiActivity.this, "充值成功", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(ChongZhiActivity.this, "金额同步失败，请重新登录同步金额", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * An order number is six time digits followed by five random digits, e.g. 140509 + 38201 =
	 * 14050938201, always eleven characters.
	 */
	private String createorder()
	{
		return formatDateTime()+Random();
	}
	
	/**
	 * Each digit is 0–9 because Math.random is below 1, so the result is always five characters
	 * and leading zeros are kept.
	 */
	private String Random()
	{
		String str1 = ((int)(Math.random()*10))+"";
		String str2 = ((int)(Math.random()*10))+"";
		String str3 = ((int)(Math.random()*10))+"";
		String str4 = ((int)(Math.random()*10))+"";
		String str5 = ((int)(Math.random()*10))+"";
		return str1+str2+str3+str4+str5;
	}
	
	private String formatDateTime()
	{
		 return mDateFormat.format(new Date());
	}
	
	/**
	 * Fetches the current balance and points for uid after an Alipay success, with a progress
	 * dialog open while the request runs.
	 */
	private void getMoney() {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(NetInterface.GetMoneyAndIntegar+"?uid="+uid, new AjaxCallBack<String>() {
			
			@Override
			public void onStart()
			{
				MyApplication.showProgressDialog(ChongZhiActivity.this, "正在与后台同步", "请稍候...");
				super.onStart();
			}
			@Override
			public void onSuccess(String t)
			{
				MyApplication.dismissDialog();
				try
				{
					JSONObject object = new JSONObject(t);
					if (object.optString("message").equals("1")) {
						money = object.optString("user_money");
						chongzhi_money.setText(money+"元");
						editor.putString("money", money);
						editor.putString("integral", object.optString("integral"));
						editor.commit();
						Toast.makeText(ChongZhiActivity.this, "充值成功", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(ChongZhiActivity.this, "金额同步失败，请重新登录同步金额", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				// The dialog is closed on failure as well as success, so it does not stay open
				// after either outcome.
				MyApplication.dismissDialog();
				Toast.makeText(ChongZhiActivity.this, "请检查您的网络连接", Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}
			
		});
	}

	public interface onRespListener {
		 public void onResp(boolean isResp);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Leaves the static listener null once this instance is destroyed, so the static field no
		// longer references it.
		RESP_LISTENER = null;
	}
}
