/*
 * Runs the checkout screen for one order. It can pay from the stored card balance, send the rest
 * through a third-party channel, or do both. onCreate reads the balance and flags from the
 * "tanghu" SharedPreferences and the order from intent extras, then builds the views and the
 * password popup. shouyin_need_pay holds the amount that pay_order hands to AliPayAction or to
 * WeChat, so it is recomputed whenever isuse changes. Confirming calls pay_money for the balance
 * part; if the starting balance was below the price, it then calls pay_order for the remainder.
 * Third-party failures go through set_interface, which reports the failure and then re-syncs the
 * balance with getMoney.
 */
package com.example.myfragment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.network.NetInterface;
import com.example.myfragment.pay.alipay.AliPayAction;
import com.example.myfragment.wxapi.WXPayEntryActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 收银台页面
 * 
 * 可选择使用会员卡余额支付（免密支付或输入支付密码），不足部分通过支付宝或微信支付
 */
public class ShouYinActivity extends Activity implements OnClickListener{
	TextView shouyin_title_text,queren_zhifu_text,shouyin_order_num,shouyin_order_money,shouyin_vip_yu,shouyin_need_pay;
	ImageView shouyin_title_back,image_vip_check,shouyin_title_right,sy_image_weixin_pay,sy_image_zhifubao_pay;
	EditText shouyin_edit_pwd;
	LinearLayout sy_linear_weixin_pay,sy_linear_zhifubao_pay;
	//调用支付密码popwindow
	private PopupWindow popupwindow;
	private View popupView;
	/**
	 * Both values come from the launching intent. order_price is parsed with Double.parseDouble in
	 * many branches, so it must hold numeric text.
	 */
	private String order_num="",order_price="";
	private boolean zhifucheck=false;
	private SharedPreferences preferences;
	private Editor editor;
	/**
	 * These flags are strings, not booleans. isuse is "1" when the balance is applied and "2" when
	 * it is not, and it starts at "2". pay_mode is "1" for AliPayAction (the default) and "2" for
	 * WeChat. password keeps the last text confirmed in the popup and stays empty until the user
	 * presses its ok button.
	 */
	private String isopen="",uid="",my_money="",isuse="2",pwdmoney="",password = "",time="",pay_mode = "1";
	/**
	 * have_pwd must equal "1" for the balance toggle to work; any other value, including the empty
	 * default, opens the set-password dialog instead.
	 */
	private String nickname = "", order_id = "", have_pwd = "0",jifen = "";
	
	/**
     * 支付结果回调
     */
    public interface onRespListener {
        /**
         * isResp is true when the WeChat payment succeeded and false when it failed.
         */
        public void onResp(boolean isResp);
    }

    /**
     * 支付结果监听
     */
    public static onRespListener RESP_LISTENER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shouyin);
		preferences = getSharedPreferences("tanghu", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// Missing keys fall back to defaults: isopen becomes "2" (password-free off), havepwd
		// becomes "" (no password), and money and pwdmoney become "0".
		isopen = preferences.getString("isopen", "2");
		have_pwd = preferences.getString("havepwd", "");
		uid = MyApplication.myshaShareprefence.readUid();
		my_money = preferences.getString("money", "0");
		jifen = getSharedPreferences("tanghu", Context.MODE_PRIVATE).getString("integral", "0");
		Log.v("TAG", "my_money="+my_money);
		pwdmoney = preferences.getString("pwdmoney", "0");
		nickname=preferences.getString("nickname", "未命名");
		// The order matters. getBundle must fill order_price before findId parses it, and findId
		// must look up the views before initListener and init_popwindow attach handlers to them.
		getBundle();	
		findId();
		initListener();
		Log.v("TAG", "initListener");
		init_popwindow();
		Log.v("TAG", "init_popwindow");
		RESP_LISTENER = new onRespListener() {
			
			@Override
			public void onResp(boolean isResp) {
				Log.v("TAG", "onRespListener");
				// On success the WeChat payment is reported to the backend. The screen then opens
				// the order details for order_id, sets order_state to 1, and finishes so that Back
				// does not return to checkout.
				if(isResp){
					getWeixinData();
					Intent intent=new Intent(ShouYinActivity.this,OrderInfosActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("id", order_id);
					intent.putExtras(bundle);
					MyApplication.order_state=1;
					startActivity(intent);
					finish();
				}else if(!isResp){
					Toast.makeText(ShouYinActivity.this, "微信支付失败", Toast.LENGTH_SHORT).show();
					// On failure the backend is told through set_interface, whose success path
					// refreshes the card balance.
					set_interface();
				}		
			}
		};
		Log.v("TAG", "onRespListener");
	}
	@Override
	protected void onResume() {
		super.onResume();
		/***
		 * 从设置支付密码页面返回后，重新读取是否已设置支付密码
		 */
		have_pwd = preferences.getString("havepwd", "");
		if(have_pwd.equals("1")){
			if(isopen.equals("1")){
				if(Double.parseDouble(order_price)<=Double.parseDouble(pwdmoney)){

				}else{

				}
			}
		}
	}
	private void getBundle() {
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// The intent must carry the extras ordernum, orderprice and id; if getExtras returned
		// null, these calls would throw.
		order_num = bundle.getString("ordernum");
		order_price = bundle.getString("orderprice");
		order_id = bundle.getString("id");
	}

	private void findId() {
		shouyin_title_text = (TextView)findViewById(R.id.title1_text);
		shouyin_title_back = (ImageView)findViewById(R.id.title1_back);
		shouyin_title_right = (ImageView)findViewById(R.id.title1_right);

		shouyin_order_num = (TextView)findViewById(R.id.shouyin_order_num);
		shouyin_order_num.setText(order_num);
		shouyin_order_money = (TextView)findViewById(R.id.shouyin_order_money);
		shouyin_order_money.setText(order_price);

		image_vip_check = (ImageView)findViewById(R.id.image_vip_check);
		shouyin_vip_yu = (TextView)findViewById(R.id.shouyin_vip_yu);
		shouyin_vip_yu.setText(my_money);
		if(isopen.equals("1")){
			if(Double.parseDouble(order_price)<=Double.parseDouble(pwdmoney)){

			}else{

			}
		}
		shouyin_need_pay = (TextView)findViewById(R.id.shouyin_need_pay);
		//判断是否选中使用会员卡
		if(isuse.equals("1")){
			//判断会员卡余额是否足够支付订单金额
			if(Double.parseDouble(order_price)<=Double.parseDouble(my_money)){
				shouyin_need_pay.setText("0.00元");
			}else{
				// The shortfall is rounded to cents through Math.round. For example, price 50 and
				// balance 30.5 give round(1950.0) = 1950, which divides back to 19.5. Plain double
				// concatenation gives "19.5元", not "19.50元".
				shouyin_need_pay.setText((Math.round((Double.parseDouble(order_price)-Double.parseDouble(my_money))*100)/100.0)+"元");
			}
		}else{
			shouyin_need_pay.setText(order_price+"元");
		}
		sy_linear_weixin_pay = (LinearLayout)findViewById(R.id.sy_linear_weixin_pay);
		sy_linear_zhifubao_pay = (LinearLayout)findViewById(R.id.sy_linear_zhifubao_pay);
		sy_image_weixin_pay = (ImageView)findViewById(R.id.sy_image_weixin_pay);
		sy_image_zhifubao_pay = (ImageView)findViewById(R.id.sy_image_zhifubao_pay);
		queren_zhifu_text = (TextView)findViewById(R.id.queren_zhifu_text);
		shouyin_title_text.setText("示例收银台");
		shouyin_title_right.setImageResource(R.drawable.telephone_img);
		((TextView) ((View) shouyin_title_right.getParent()).findViewWithTag("title1_word")).setText("电话");
	}

	/**点击事件监听*/
	private void initListener(){
		shouyin_title_back.setOnClickListener(this);
		shouyin_title_right.setOnClickListener(this);
		image_vip_check.setOnClickListener(this);
		sy_linear_weixin_pay.setOnClickListener(this);
		sy_linear_zhifubao_pay.setOnClickListener(this);
		queren_zhifu_text.setOnClickListener(this);
	}

	/**初始化popwindow密码弹框*/
	private void init_popwindow(){
		//第一步：将布局加载出来生成view
		popupView = getLayoutInflater().inflate(R.layout.layout_zhifu, null);
		// The EditText is kept in a field so the ok handler can read what the user typed.
		shouyin_edit_pwd = (EditText)popupView.findViewById(R.id.shouyin_edit_pwd);
		TextView shouyin_zhaohui_pwd = (TextView)popupView.findViewById(R.id.shouyin_zhaohui_pwd);
		TextView ok_btn=(TextView) popupView.findViewById(R.id.ok_btn);
		//点击忘记密码
		shouyin_zhaohui_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent0 = new Intent(ShouYinActivity.this,FindPayPwdActivity.class);
				ShouYinActivity.this.startActivity(intent0);
			}
		});
		ok_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The typed password is stored before the check, and it stays there for the later
				// pay_money call. JudgePwd closes the popup only when the server answers message
				// "1".
				password=shouyin_edit_pwd.getText().toString();
				JudgePwd();
				
			}
		});
		//点击取消，popwindow消失
		TextView cancel_btn=(TextView) popupView.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling while the balance is applied unchecks the box and sets isuse back to
				// "2". The recomputation that follows therefore shows the full order price again.
				if(popupwindow!=null&&popupwindow.isShowing()){
					popupwindow.dismiss();
					if(isuse.equals("1")){
						image_vip_check.setBackgroundResource(R.drawable.shouyin_check);
						isuse = "2";
						
					}
					//判断是否选中使用会员卡
					if(isuse.equals("1")){
						//判断会员卡余额是否足够支付订单金额
						if(Double.parseDouble(order_price)<=Double.parseDouble(my_money)){
							shouyin_need_pay.setText("0.00元");
						}else{
							shouyin_need_pay.setText((Math.round((Double.parseDouble(order_price)-Double.parseDouble(my_money))*100)/100.0)+"元");
						}
					}else{
						shouyin_need_pay.setText(order_price+"元");
					}
					
				}
				
			}
		});
		// The popup fills the screen and is focusable (the last argument), so its EditText can
		// take keyboard input.
		popupwindow = new PopupWindow(popupView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true); 
		/*设置点击popwindow以外的地方，popwindow消失时需要用到下面三句代码*/
		popupwindow.setTouchable(true);
		popupwindow.setOutsideTouchable(true);
		// A non-null background drawable is what lets setOutsideTouchable dismiss the popup on a
		// touch outside it.
		popupwindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			finish();
			break;
		case R.id.image_vip_check:
			// The toggle works three ways. With password-free on and price at or under pwdmoney
			// (for example 80 against 100), it toggles with no popup. With password-free on and
			// price above the limit (for example 120), turning it on also shows the password
			// popup. With password-free off, turning it on always shows the popup.
			if(have_pwd.equals("1")){
				if(isopen.equals("1")){
					if(Double.parseDouble(order_price)<=Double.parseDouble(pwdmoney)){//订单金额<=免密支付金额
						if(isuse.equals("1")){
							Log.v("TAG", "NO选中"+isuse);
							image_vip_check.setBackgroundResource(R.drawable.shouyin_check);
							isuse = "2";
						}else if(isuse.equals("2")){
							Toast.makeText(ShouYinActivity.this,"您已开启免密支付，金额小于您的免密金额，无需输入密码！", Toast.LENGTH_LONG).show();
							Log.v("TAG", "选中"+isuse);
							image_vip_check.setBackgroundResource(R.drawable.shouyin_checked);
							isuse = "1";
						}
						if(isuse.equals("1")){
							if(Double.parseDouble(order_price)<=Double.parseDouble(my_money)){
								shouyin_need_pay.setText("0.00元");
							}else{
								shouyin_need_pay.setText((Math.round((Double.parseDouble(order_price)-Double.parseDouble(my_money))*100)/100.0)+"元");
							}
						}else{
							shouyin_need_pay.setText(order_price+"元");
						}
					}else{
						if(isuse.equals("1")){
							Log.v("TAG", "NO选中"+isuse);
							image_vip_check.setBackgroundResource(R.drawable.shouyin_check);
							isuse = "2";
						}else if(isuse.equals("2")){
							Toast.makeText(ShouYinActivity.this,"您已开启免密支付，金额超出您的免密金额，需要输入密码！", Toast.LENGTH_LONG).show();
							Log.v("TAG", "选中"+isuse);
							// The box is marked and isuse set to "1" as the popup opens. If the
							// user cancels, the cancel handler undoes both.
							popupwindow.showAtLocation(shouyin_order_num, Gravity.CENTER, 0, 0);
							image_vip_check.setBackgroundResource(R.drawable.shouyin_checked);
							isuse = "1";
						}
						if(isuse.equals("1")){
							if(Double.parseDouble(order_price)<=Double.parseDouble(my_money)){
								shouyin_need_pay.setText("0.00元");
							}else{
								shouyin_need_pay.setText((Math.round((Double.parseDouble(order_price)-Double.parseDouble(my_money))*100)/100.0)+"元");
							}
						}else{
							shouyin_need_pay.setText(order_price+"元");
						}
					}
				}else{
					if(isuse.equals("1")){
						Log.v("TAG", "NO选中"+isuse);
						image_vip_check.setBackgroundResource(R.drawable.shouyin_check);
						isuse = "2";
					}else if(isuse.equals("2")){
						Log.v("TAG", "选中"+isuse);
						popupwindow.showAtLocation(shouyin_order_num, Gravity.CENTER, 0, 0);
						image_vip_check.setBackgroundResource(R.drawable.shouyin_checked);
						isuse = "1";
					}
					if(isuse.equals("1")){
						if(Double.parseDouble(order_price)<=Double.parseDouble(my_money)){
							shouyin_need_pay.setText("0.00元");
						}else{
							shouyin_need_pay.setText((Math.round((Double.parseDouble(order_price)-Double.parseDouble(my_money))*100)/100.0)+"元");
						}
					}else{
						shouyin_need_pay.setText(order_price+"元");
					}
				}

			}else{
				// Without a payment password the balance cannot be applied. The dialog leads to
				// SetPayPasswordActivity, and onResume picks up the new havepwd value afterwards.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("你还没有设置支付密码");
				builder.setPositiveButton("设置支付密码", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ShouYinActivity.this, SetPayPasswordActivity.class);
						startActivity(intent);
					}
				});
				builder.setNegativeButton("取消", null);
				final AlertDialog dialog = builder.create();
				dialog.show();
			}
			break;
		case R.id.sy_linear_weixin_pay://微信支付
			// Choosing a channel only records pay_mode and swaps the two checkbox images; nothing
			// is paid until confirmation.
			pay_mode="2";
			if(zhifucheck){
				sy_image_weixin_pay.setBackgroundResource(R.drawable.shop_box_no);
				sy_image_zhifubao_pay.setBackgroundResource(R.drawable.shop_box_yes);
			}else{
				sy_image_weixin_pay.setBackgroundResource(R.drawable.shop_box_yes);
				sy_image_zhifubao_pay.setBackgroundResource(R.drawable.shop_box_no);
			}
			break;
		case R.id.sy_linear_zhifubao_pay://支付宝支付
			pay_mode="1";
			if(zhifucheck){
				sy_image_weixin_pay.setBackgroundResource(R.drawable.shop_box_yes);
				sy_image_zhifubao_pay.setBackgroundResource(R.drawable.shop_box_no);
			}else{
				sy_image_weixin_pay.setBackgroundResource(R.drawable.shop_box_no);
				sy_image_zhifubao_pay.setBackgroundResource(R.drawable.shop_box_yes);
			}
			break;
		case R.id.queren_zhifu_text://确认支付
			// This is an exact string comparison, so only the text "0.0" goes straight to
			// pay_money; "0" or "0.00" fall through to the branches below.
			if(order_price.equals("0.0")){
				pay_money();
			}
			else if(isuse.equals("1")){
				// With password-free on, orders within pwdmoney are paid with no password. Orders
				// above the limit need the password confirmed in the popup, and an empty one only
				// shows a toast.
				if(isopen.equals("1")){
					Log.v("TAG", "开启免密支付");
					if(Double.parseDouble(order_price)<=Double.parseDouble(pwdmoney)){//订单金额<=免密支付金额
						if(MyApplication.networkStatusOK(this)){
							//获取当前系统时间
							time = MyApplication.getSystemTime();
							Log.v("TAG", "钱够");
							pay_money();
						}else{
							Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
						}
					}else{//订单金额>免密支付金额
						//密码不为空直接请求支付,为空就提示支付密码不能为空
						if(password.equals("")){
							Log.v("TAG", "null1");
							Toast.makeText(ShouYinActivity.this,"支付密码不能为空", Toast.LENGTH_SHORT).show();
						}else{
							if(MyApplication.networkStatusOK(this)){
								//获取当前系统时间
								time = MyApplication.getSystemTime();
								Log.v("TAG", "钱不够");
								pay_money();
							}else{
								Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}else{
					Log.v("TAG", "没开启免密支付");
					// With password-free off, pay_money runs whether or not a password was
					// entered. The network is checked only when the password is empty.
					if(password.equals("")){//密码为空时先检查网络再支付
						if(MyApplication.networkStatusOK(this)){
							//获取当前系统时间
							time = MyApplication.getSystemTime();
							Log.v("TAG", "没开启免密支付111");
							pay_money();
						}else{
							Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
						}
					}else{
						pay_money();
					} 
				}
			}else{
				// With the balance not applied, the whole displayed amount goes to the chosen
				// third-party channel.
				pay_order();
			}
			break;
		case R.id.title1_right:
			Intent intent = new Intent();   
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			intent.setAction(Intent.ACTION_DIAL);   
			intent.setData(Uri.parse("tel:"+"4000000000"));   
			startActivity(intent);   
			break;
		default:
			break;
		}
	}

	/**会员卡发起支付*/
	private void pay_money(){
		Log.v("TAG", "pay_money");
		// The payment is a GET request with its parameters in the query string. The password is
		// sent as an MD5 hash from MyApplication.getMD5Str, or as an empty pay_password when none
		// was entered.
		FinalHttp fh = new FinalHttp();
		String params;
		if(password.equals("")){
			params = NetInterface.CommitOrder+"?uid="+uid+"&order_num="+order_num+"&order_price="+order_price+"&pay_password=";
		}else{
			params = NetInterface.CommitOrder+"?uid="+uid+"&order_num="+order_num+"&order_price="+order_price+"&pay_password="+MyApplication.getMD5Str(password);
			Log.v("TAG",NetInterface.CommitOrder+"?uid="+uid+"&order_num="+order_num+"&order_price="+order_price);
		}
		fh.get(params, new AjaxCallBack<String>() {
			public void onStart() {
				MyApplication.showProgressDialog(ShouYinActivity.this, "正在支付", "请稍候...");
				super.onStart();
			}
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject jsonObject1 = new JSONObject(t);
					String message = jsonObject1.optString("message");
					// Message codes, as the toasts show: "1" success, "2" frozen balance, "3"
					// payment error, "4" wrong password, "5" password required. Any other value is
					// ignored without a message.
					if(message.equals("1")){
						editor.putString("money", jsonObject1.optString("money"));
						editor.commit();
						// The comparison uses my_money as it was read at start, not the new
						// balance the server returned. If that covered the price the order is
						// done. Otherwise the shortfall shown in shouyin_need_pay, for example
						// "20.0元" for price 50 and balance 30, goes to pay_order.
						if(Double.parseDouble(my_money)>=Double.parseDouble(order_price)){
							Intent intent = new Intent(ShouYinActivity.this, OrderInfosActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("id", order_id);
							intent.putExtras(bundle);
							MyApplication.order_state=1;
							startActivity(intent);
							finish();
						}else{
							pay_order();
						}
					}else if(message.equals("2")){
						Toast.makeText(ShouYinActivity.this,"此会员卡余额被冻结", Toast.LENGTH_SHORT).show();
					}else if(message.equals("3")){
						Toast.makeText(ShouYinActivity.this,"支付错误", Toast.LENGTH_SHORT).show();
					}else if(message.equals("4")){
						Toast.makeText(ShouYinActivity.this,"支付密码不正确", Toast.LENGTH_SHORT).show();
					}else if(message.equals("5")){
						Toast.makeText(ShouYinActivity.this,"请输入密码", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(ShouYinActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	/**判断输入的密码是否正确，如果正确，popwindow需要dismiss掉*/
	private void JudgePwd(){
		Log.v("TAG", "JudgePwd");
		FinalHttp fh = new FinalHttp();
		String params;
		// The query has the same shape as pay_money's, but this request only verifies the password
		// against the price. It changes nothing on screen except closing the popup on success.
		if(password.equals("")){
			Log.v("TAG", NetInterface.JudgePwd+"?uid="+uid+"&pay_password="+"&order_price="+order_price);
			params = NetInterface.JudgePwd+"?uid="+uid+"&pay_password="+"&order_price="+order_price;
		}else{
			Log.v("TAG", NetInterface.JudgePwd+"?uid="+uid+"&order_price="+order_price);
			params = NetInterface.JudgePwd+"?uid="+uid+"&pay_password="+MyApplication.getMD5Str(password)+"&order_price="+order_price;
		}
		fh.get(params, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject jsonObject1 = new JSONObject(t);
					String message = jsonObject1.optString("message");
					if(message.equals("1")){
						if(popupwindow!=null&&popupwindow.isShowing()){
							popupwindow.dismiss();
						}
					}else if(message.equals("2")){
						Toast.makeText(ShouYinActivity.this,"此会员卡余额被冻结", Toast.LENGTH_SHORT).show();
					}else if(message.equals("3")){
						Toast.makeText(ShouYinActivity.this,"支付错误", Toast.LENGTH_SHORT).show();
					}else if(message.equals("4")){
						Toast.makeText(ShouYinActivity.this,"支付密码不正确", Toast.LENGTH_SHORT).show();
					}else if(message.equals("5")){
						Toast.makeText(ShouYinActivity.this,"请输入密码", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}

	/**获取会员卡资金*/
	private void getMoney() {
		// Refreshes both the in-memory my_money and jifen fields and their preference copies. It
		// runs after a reported failure and after a successful AliPayAction payment.
		FinalHttp fh = new FinalHttp();
		Log.v("TAG", NetInterface.GetMoneyAndIntegar+"?uid="+uid);
		String params = NetInterface.GetMoneyAndIntegar+"?uid="+uid;
		fh.get(params, new AjaxCallBack<String>() {
			public void onStart() {
				MyApplication.showProgressDialog(ShouYinActivity.this, "正在与后台同步", "请稍候...");
				super.onStart();
			}
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject jsonObject1 = new JSONObject(t);
					String message = jsonObject1.optString("message");
					if(message.equals("1")){
						my_money = jsonObject1.optString("user_money");
						jifen = jsonObject1.optString("integral");
						Log.v("TAG", "get!!my_money="+my_money);
						editor.putString("money", jsonObject1.optString("user_money"));
						editor.putString("integral", jsonObject1.optString("integral"));
						editor.commit();
					}else{
						// Any message other than "1" leaves the old balance in place and asks the
						// user to log in again.
						Toast.makeText(ShouYinActivity.this,"金额同步失败，请重新登录同步金额", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(ShouYinActivity.this, "请检查您的网络连接", Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	/***支付宝或微信发起支付*/
	private void pay_order(){
		if(pay_mode.equals("1")){
			// pay_order charges whatever shouyin_need_pay currently shows, so the display is the
			// source of the amount. "19.5元" becomes "19.5" once "￥" and "元" are stripped, and the
			// subject line joins nickname with the display text.
			String  total= shouyin_need_pay.getText().toString().replace("￥", "").replace("元", "");
			AliPayAction.INSTANCE.pay(ShouYinActivity.this, order_num, nickname+"充值"+shouyin_need_pay.getText().toString().replace("￥", ""), total,uid,"2");
			// The result listener is registered on the shared AliPayAction instance after pay is
			// called, replacing any earlier one.
			AliPayAction.INSTANCE.setAlipayResult(new AliPayAction.AlipayResult() {
				@Override
				public void onResult(boolean isSuccess) {
					if(isSuccess){
						if(MyApplication.networkStatusOK(ShouYinActivity.this)){
							Toast.makeText(ShouYinActivity.this, "成功", Toast.LENGTH_LONG).show();
							Intent intent=new Intent(ShouYinActivity.this,OrderInfosActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("id", order_id);
							intent.putExtras(bundle);
							MyApplication.order_state=1;
							startActivity(intent);
							// The balance re-sync is started as this screen finishes.
							getMoney();
							finish();
						}else{
							Toast.makeText(ShouYinActivity.this, "请检查您的网络连接", Toast.LENGTH_LONG).show();
						}
					}else if(!isSuccess){
						Log.v("TAG", "支付宝支付失败");
						// A failed AliPayAction payment is reported to the backend in the same way
						// as a failed WeChat payment.
						set_interface();
					}
				}
			});
		}else if(pay_mode.equals("2")){
			String  money= shouyin_need_pay.getText().toString().replace("元", "");
			// Converts the display text to whole cents. For example, "19.5元" becomes 19.5f × 100 =
			// 1950, and Math.round on a float returns an int.
			int total=Math.round(Float.parseFloat(shouyin_need_pay.getText().toString().replace("元", ""))*100);
			 Toast.makeText(ShouYinActivity.this, "正在进入微信支付...", Toast.LENGTH_LONG).show();
			 // WXPayEntryActivity gets the amount as text, uid and order_id. weiXinPay.pay gets
			 // the order number and the cent total as a string.
			 Intent intent=new Intent(this, WXPayEntryActivity.class);
			 Bundle bundle=new Bundle();
			 bundle.putString("money", money);
			 bundle.putString("uid", uid);
			 bundle.putString("order_id", order_id);
			 intent.putExtras(bundle);
			 startActivity(intent);
			 MyApplication.weiXinPay.pay("订单编号："+order_num, order_num, total+"");
		}
	}
	
	/**支付失败时，请求接口，告诉后台支付失败*/
	private void set_interface(){
		FinalHttp fh = new FinalHttp();
		// Only a "1" reply triggers the balance refresh; any other reply, or a failed request, is
		// dropped without feedback.
		String params = NetInterface.PayFailure+"?uid="+uid+"&order_num="+order_num;
		Log.v("TAG",  NetInterface.PayFailure+"?uid="+uid+"&order_num="+order_num);
		fh.get(params, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject jsonObject1 = new JSONObject(t);
					String message = jsonObject1.optString("message");
					if(message.equals("1")){
						Log.v("TAG", "PayFailure");
						getMoney();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void getWeixinData() {
		// Reports WeChat success. rows_order joins order number and uid with an underscore (for
		// example "A100" and "7" give "A100_7"), and textatme carries the shown amount without
		// "元". The reply is only logged.
		String  money= shouyin_need_pay.getText().toString().replace("元", "");
		FinalHttp fh = new FinalHttp();
		String params = NetInterface.WeiXinPayOk+"?rows_order="+order_num+"_"+uid+"&textatme="+money;
		Log.v("AS",NetInterface.WeiXinPayOk+"?rows_order="+order_num+"_"+uid+"&textatme="+money);
		fh.get(params, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject jsonObject1 = new JSONObject(t);
					String message = jsonObject1.optString("message");
					if(message.equals("1")){
						Log.v("AS", "成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared so the static field stops holding this destroyed activity.
		RESP_LISTENER = null;
	}
	
}
