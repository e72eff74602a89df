/*
 * Runs an order confirmation screen: the launching Intent supplies the goods subtotal, shipping
 * fee, usable coupons and cart items, and the user picks an address, payment mode, invoice, one
 * coupon and a promo code, with the payable total redrawn after each change. onCreate binds views,
 * reads the extras, then refreshes the cached points balance from the server. onResume rereads the
 * address from the "tanghu" preferences each time the screen returns. Submitting turns the cart
 * and a field map into JSON, URL-encodes it into a GET query, and on success opens either the
 * cashier screen or the order details. The final price sent is read back from the sum TextView, so
 * whatever that view shows is what the server receives.
 */
package com.example.myfragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.bejson.PTJsonWright;
import com.example.myfragment.dialog.CanUseDialog;
import com.example.myfragment.dialog.EditPromocodeDialog;
import com.example.myfragment.dialog.InvoiceDialog;
import com.example.myfragment.entity.ShopCarEntity;
import com.example.myfragment.entity.YouHui;
import com.example.myfragment.entity.YouhuiquanListEntity;
import com.example.myfragment.network.NetInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view registered in FindById is routed to the single onClick switch below.
 */
public class SureOrder extends Activity implements View.OnClickListener{

	/**
	 * yf_money holds the "yf" extra and ordermoney the "paymoney" extra; both are parsed with
	 * Double.parseDouble, so they must be numeric strings.
	 */
	private String yf_money,ordermoney,persion,telephone,order_note;
	private TextView title1_text,sure_to_youhuiquan,sure_tijiao,sure_name,sure_tel,sure_address,sure_sum_money,sure_num,sure_money1,sure_money2,sure_money4,sure_edit2,order_sure_add_address_btn;
	private LinearLayout order_sure_address_text,order_sure_add_address,sure_order_youhuiquan,sure_order_invoice_lay;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String province,city,area,address;
	private RadioGroup rg;
	private RadioButton sure_zaixian,sure_huodaofukuan;
	private EditText sure_edit;
	private ImageView title1_back,title1_right,sure_order_noneed,sure_order_need,sure_order_delete_promocode;
	/**
	 * need_invoice is "0" or "1"; pay_mode "1" takes the online branch after submission and "2",
	 * the default, the cash-on-delivery branch.
	 */
	private String need_invoice = "0";
	private String pay_mode = "2";
	/**
	 * use_jifen is sent as the "integral" field and checked against my_integral before submitting;
	 * my_integral starts from the cached preference and is replaced by the server value in
	 * getMoney.
	 */
	private String use_jifen = "0";
	private String my_integral = "0";
	private List<YouhuiquanListEntity> list = new ArrayList<YouhuiquanListEntity>();
	private String danjia;
	/**
	 * The coupon and promo code discounts are kept as strings and reparsed on every recalculation,
	 * so "0" and "0.00" both work but an empty string would not.
	 */
	private String money_coupons = "0.00";
	private String money_promo_code = "0.00";
	private List<ShopCarEntity> sure_list = new ArrayList<ShopCarEntity>();
	/**
	 * coupons_id is "" while no coupon is chosen; aid is the stored address id sent as
	 * "address_id".
	 */
	private String coupons_id = "";
	private String aid = "";
	private String invoice_info = "";
	private String promocode_money = "0.00";
	private String can_use;
	/**
	 * Subtotal plus shipping, rounded to cents once in getBundle; every discount calculation
	 * starts from this value rather than from the displayed sum.
	 */
	private double pay_money;
	private TextView sure_order_invoice_info;
	private String uid = "";
	private String promocode = "";
	private boolean buy_now = false;
	/**
	 * Last coupon threshold and discount passed to resultSum; the coupon dialog callback assigns
	 * uses and discount inside the call arguments.
	 */
	public int integral;
	public double uses;
	public double discount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sure_order);

		// The "tanghu" preferences hold the points balance and the chosen address, which onResume
		// reads.
		preferences=getSharedPreferences("tanghu",MODE_PRIVATE);
		editor=preferences.edit();
		uid = MyApplication.myshaShareprefence.readUid();
		my_integral = preferences.getString("integral", "0");
		
		// FindById has to run before getBundle, since getBundle writes into the money TextViews it
		// binds.
		FindById();
		getBundle();
		
		// When offline the refresh is skipped and the cached balance from preferences stays in
		// use.
		if(MyApplication.networkStatusOK(this)){
			getMoney();
		}
		
	}

	/**
	 * Fetches the points balance for uid and stores it in both my_integral and preferences, so
	 * later screens see the refreshed value.
	 */
	private void getMoney() {	
		FinalHttp fh= new FinalHttp();
		Log.v("TAG", NetInterface.GetMoneyAndIntegar+"?uid="+uid);
		fh.get(NetInterface.GetMoneyAndIntegar+"?uid="+uid, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject jo = new JSONObject(t);
					// A "message" of "1" means success; any other value keeps the old balance and
					// asks the user to log in again.
					if(jo.optString("message").equals("1")){
						my_integral = jo.optString("integral");
						editor.putString("integral", jo.optString("integral"));
						editor.commit();
					}else{
						Toast.makeText(SureOrder.this, "金额同步失败，请重新登录同步金额", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// Malformed JSON is only printed, leaving the previous balance in place.
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Address fields are reread on every resume so a choice made in AddressListActivity
		// appears as soon as the user comes back.
		province=preferences.getString("province", "");
		persion=preferences.getString("receivepersion", "");
		telephone=preferences.getString("telephone", "");
		city=preferences.getString("city", "");
		area=preferences.getString("area", "");
		address=preferences.getString("detailedaddress", "");
		aid=preferences.getString("aid", "");
		// An empty province counts as no address: the add prompt shows and submission in onClick
		// is refused.
		if(province.equals("")){
			order_sure_add_address.setVisibility(View.VISIBLE);
			order_sure_address_text.setVisibility(View.GONE);
		}else{
			order_sure_add_address.setVisibility(View.GONE);
			order_sure_address_text.setVisibility(View.VISIBLE);
			sure_name.setText(persion);
			sure_tel.setText(telephone);
			sure_address.setText(province+city+area+address);
		}
	}
	/**
	 * Reads the caller's extras without null checks, so the bundle must exist and carry
	 * "paymoney", "yf" and "num".
	 */
	private void getBundle() {
		// 获得Bundle对象
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		buy_now = bundle.getBoolean("buy_now");
		ordermoney=bundle.getString("paymoney");
		danjia = bundle.getString("danjia");
		yf_money=bundle.getString("yf");
		can_use=bundle.getString("num");
		Log.v("AS", ordermoney);
		sure_money1.setText("￥"+ordermoney);
		sure_money2.setText("￥"+yf_money);
		sure_num.setText(can_use+"张可用");
		// Coupons are read only when "num" is not "0"; otherwise list stays empty and the coupon
		// row ignores taps.
		if(!can_use.equals("0")){
			//返回优惠圈数据
			YouHui youhui=(YouHui) bundle.getSerializable("list");
			list=youhui.list;
		}
		sure_list=(List<ShopCarEntity>) bundle.getSerializable("list_shops");
		// For paymoney "12.5" and yf "6" this gives 18.5, displayed as "￥18.5".
		pay_money=cents(Double.parseDouble(ordermoney)+Double.parseDouble(yf_money));
		sure_sum_money.setText("￥"+pay_money);
	}
	private void FindById() {
		rg = (RadioGroup) findViewById(R.id.sure_rg);
		sure_zaixian = (RadioButton) findViewById(R.id.sure_zaixian);
		sure_huodaofukuan = (RadioButton) findViewById(R.id.sure_huodaofukuan);
		title1_text = (TextView) findViewById(R.id.title1_text);
		title1_back = (ImageView) findViewById(R.id.title1_back);
		title1_right = (ImageView) findViewById(R.id.title1_right);
		title1_text.setText("确认订单");
		title1_back.setOnClickListener(this);
		title1_right.setVisibility(View.GONE);
		order_sure_address_text = (LinearLayout) findViewById(R.id.order_sure_address_text);
		order_sure_address_text.setOnClickListener(this);
		order_sure_add_address = (LinearLayout) findViewById(R.id.order_sure_add_address);
		order_sure_add_address_btn = (TextView) findViewById(R.id.order_sure_add_address_btn);
		order_sure_add_address_btn.setOnClickListener(this);
		sure_name = (TextView) findViewById(R.id.sure_name);
		sure_tel = (TextView) findViewById(R.id.sure_tel);
		sure_address = (TextView) findViewById(R.id.sure_address);
		sure_money1 = (TextView) findViewById(R.id.sure_money1);
		sure_money2 = (TextView) findViewById(R.id.sure_money2);
		sure_edit2 = (TextView) findViewById(R.id.sure_edit2);
		sure_edit2.setOnClickListener(this);
		sure_order_youhuiquan = (LinearLayout) findViewById(R.id.sure_order_youhuiquan);
		sure_order_youhuiquan.setOnClickListener(this);
		sure_money4 = (TextView) findViewById(R.id.sure_money4);
		sure_sum_money = (TextView) findViewById(R.id.sure_sum_money);
		sure_tijiao = (TextView) findViewById(R.id.sure_tijiao);
		sure_num = (TextView) findViewById(R.id.sure_num);
		sure_edit = (EditText) findViewById(R.id.sure_edit);
		sure_tijiao.setOnClickListener(this);
		sure_to_youhuiquan = (TextView) findViewById(R.id.sure_to_youhuiquan);
		sure_to_youhuiquan.setOnClickListener(this);
		sure_order_noneed = (ImageView) findViewById(R.id.sure_order_noneed);
		sure_order_noneed.setOnClickListener(this);
		sure_order_need = (ImageView) findViewById(R.id.sure_order_need);
		sure_order_need.setOnClickListener(this);
		sure_order_invoice_info = (TextView) findViewById(R.id.sure_order_invoice_info);
		sure_order_invoice_lay = (LinearLayout) findViewById(R.id.sure_order_invoice_lay);
		sure_order_delete_promocode = (ImageView) findViewById(R.id.sure_order_delete_promocode);
		sure_order_delete_promocode.setOnClickListener(this);
		
		// Both buttons are reset to black text on white first, then the checked one is turned
		// white on red and pay_mode set to match.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				sure_zaixian.setTextColor(Color.BLACK);
				sure_zaixian.setBackgroundResource(R.drawable.sure_circle_white);
				sure_huodaofukuan.setTextColor(Color.BLACK);
				sure_huodaofukuan.setBackgroundResource(R.drawable.sure_circle_white);
				switch (checkedId) {
				case R.id.sure_zaixian:
					pay_mode = "1";
					// 在线支付按钮的颜色为红色
					sure_zaixian.setTextColor(Color.WHITE);
					sure_zaixian.setBackgroundResource(R.drawable.sure_circle_red);
					break;
				case R.id.sure_huodaofukuan:
					pay_mode = "2";
					// 货到付款按钮的颜色为红色
					sure_huodaofukuan.setTextColor(Color.WHITE);
					sure_huodaofukuan.setBackgroundResource(R.drawable.sure_circle_red);
					break;

				default:
					break;
				}
			}
		});
			
	}

	/** 金额取到分 */
	private static double cents(double yuan) {
		// Scales to cents and rounds half up: 18.456 becomes 1845.6, then 1846, then 18.46; the
		// result is a double, so 18.50 prints as "18.5".
		return Math.round(yuan*100)/100.0;
	}

	/**
	 * 结算总价
	 */
	public void resultSum(int integral,double uses,double discount) {
		double total = pay_money-Double.parseDouble(promocode_money);
		if(pay_money >= uses){
			total = total-discount;
			sure_money4.setText("-￥"+(discount+Double.parseDouble(promocode_money)));
		}else{
			sure_money4.setText("-￥ 0.00");
		}
		// Points are taken off only when the total in cents covers them; integral/100 is integer
		// division, so 300 points remove 3. Otherwise, for nonzero points, the sum shows 0.0 and
		// the method returns with the discount line already updated.
		if(100*total>=integral){
			total = total-(integral/100);
		}else{
			if(integral!=0){
				sure_sum_money.setText("￥0.0");
				Toast.makeText(SureOrder.this, "您所用积分超过商品所需积分！", Toast.LENGTH_LONG).show();
				return;
			}
		}
		sure_sum_money.setText("￥"+cents(total));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			finish();
			break;
		// Both address views open the address list; the result comes back through preferences in
		// onResume rather than an activity result.
		case R.id.order_sure_address_text:
		case R.id.order_sure_add_address_btn:
			Intent intent = new Intent();
			intent.setClass(this, AddressListActivity.class);
			startActivity(intent);
			break;
		case R.id.sure_order_noneed:
			// Choosing no invoice clears the text too, so an empty invoice_info is submitted.
			invoice_info = "";
			need_invoice = "0";
			sure_order_noneed.setBackgroundResource(R.drawable.shop_box_yes);
			sure_order_need.setBackgroundResource(R.drawable.shop_box_no);
			sure_order_invoice_lay.setVisibility(View.GONE);
			sure_order_invoice_info.setText(invoice_info);
			break;
		case R.id.sure_order_need:
			
			// The invoice flag and text change only when the dialog confirms; dismissing it keeps
			// the previous choice.
			InvoiceDialog dialog = new InvoiceDialog(SureOrder.this){

				@Override
				protected void onYes(String invoice_info) {
					need_invoice = "1";
					sure_order_noneed.setBackgroundResource(R.drawable.shop_box_no);
					sure_order_need.setBackgroundResource(R.drawable.shop_box_yes);
					SureOrder.this.invoice_info = invoice_info;
					sure_order_invoice_lay.setVisibility(View.VISIBLE);
					sure_order_invoice_info.setText(SureOrder.this.invoice_info);
				}
				
			};
			dialog.show();
			
			break;
		case R.id.sure_edit2:
			final EditPromocodeDialog edit_dialog = new EditPromocodeDialog(SureOrder.this){

				@Override
				protected void onYes(String promocode) {
						// The code is stored before validation; validation_promocode clears it
						// again when the server rejects it.
						SureOrder.this.promocode = promocode;
						validation_promocode(promocode);
				}
				
			};
			edit_dialog.show();
			
			break;
		// Also triggered through performClick by validation_promocode. Recomputes from pay_money
		// minus the coupon only, ignoring the coupon threshold and points that resultSum applies:
		// pay_money 30 with coupon 10 shows "￥20.0".
		case R.id.sure_order_delete_promocode:
			promocode = "";
			promocode_money = "0";
			sure_edit2.setText("");
			sure_money4.setText("-￥"+(Double.parseDouble(money_coupons)+Double.parseDouble(promocode_money)));
			if(pay_money>=Double.parseDouble(money_coupons)+Double.parseDouble(promocode_money)){
				sure_sum_money.setText("￥"+cents(pay_money-Double.parseDouble(money_coupons)-Double.parseDouble(promocode_money)));
			}else{
				sure_sum_money.setText("￥0.0");
			}
			break;
		case R.id.sure_order_youhuiquan:
			// The picker opens only when the caller reported usable coupons.
			if(!can_use.equals("0")){
				
				  CanUseDialog dialog2 = new CanUseDialog(SureOrder.this,list){

					@Override
					protected void setdata(String id, String money,String use) {
						// A null id means the coupon was deselected: the id becomes "", its
						// discount 0, and resultSum runs with threshold and discount 0.
						coupons_id = id==null?"":id;
						money_coupons = id==null?"0":money;
						if(id==null){
							sure_num.setText(can_use+"张可用");
							resultSum(integral,uses = 0,discount = 0);
						}else{
							sure_num.setText("已使用1张优惠券，优惠"+money+"元");
							resultSum(integral,uses = Double.valueOf(use),discount=Double.valueOf(money));
						}
					}
					  
				};
				dialog2.show();

			}
			break;
		case R.id.sure_tijiao:
			// Submission needs an address, detected by a non-empty province.
			if (province.equals("")) {
				Toast.makeText(this, "请添加收货地址", 3).show();
			} else {
				order_note = sure_edit.getText().toString().trim();

				// An empty points entry is normalized to "0" so the comparison with the balance
				// can parse it.
				if (use_jifen.equals("")) {
					use_jifen = "0";
				}
				if (Integer.parseInt(use_jifen) > Integer.parseInt(my_integral)) {
					Toast.makeText(this, "使用的积分不足", Toast.LENGTH_LONG).show();
				} else {
					Log.v("TAG", "else");
					CreateOrder();
				}
			}
			break;

		}

	}

	/**
	 * 创建订单
	 */
	private void CreateOrder() {
		FinalHttp fh = new FinalHttp();
		String json = "";
		Map<String, String> map = new HashMap<String, String>();
		map.put("yunfei", yf_money);
		map.put("orderPrice", ordermoney);
		// orderPricelast comes from the displayed sum with "￥" stripped, so it reflects whichever
		// recalculation ran last.
		map.put("orderPricelast", sure_sum_money.getText().toString().trim().replace("￥", ""));
		map.put("name", persion);
		map.put("mobile", telephone);
		map.put("address_id", aid);
		map.put("address", province + city + area + address);
		map.put("paymode", pay_mode);
		map.put("invoice", need_invoice);
		map.put("invoice_info",invoice_info);
		map.put("order_note", order_note);
		map.put("coupons", coupons_id);
		map.put("coupon_code", promocode);
		map.put("integral", use_jifen);
		

		Log.v("AS", "" + map);

		try {

			// PTJsonWright combines the cart items and this map into one JSON string; if it
			// throws, json stays "" and the request still goes out.
			json = PTJsonWright.writeJsonStream(sure_list, map);
			Log.e("tanghu", json);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		String json_order = "";
		try {
			// UTF-8 URL encoding lets the JSON travel as the "message" query parameter.
			json_order = URLEncoder.encode(json, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Log.v("TAG", "222=" + NetInterface.CreateOrder + "?message="
				+ json_order);
		fh.get(NetInterface.CreateOrder + "?message=" + json_order,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						// The progress dialog shown here is dismissed in both onSuccess and
						// onFailure.
						MyApplication.showProgressDialog(SureOrder.this,
								"正在提交订单", "请稍候...");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();
						try {
							JSONObject jo = new JSONObject(t);
							// "message" "1" means the order was created; the branch follows
							// pay_mode.
							if (jo.optString("message").equals("1")) {
								if(pay_mode.equals("1")){
									Intent intent = new Intent();
									intent.setClass(SureOrder.this,
											ShouYinActivity.class);
									Bundle bundle = new Bundle();
									// The cashier screen receives the new order id, its number and
									// the displayed payable amount.
									bundle.putString("id", jo.optString("order_id"));
									bundle.putString("ordernum", jo.optString("order_num"));
									bundle.putString("orderprice", sure_sum_money.getText().toString().trim().replace("￥", ""));
									intent.putExtras(bundle);
									startActivity(intent);
									Log.v("TAG", "CreateOrder1");
									finish();
								}else{
									// 货到付款
									Intent intent = new Intent(SureOrder.this,
											OrderInfosActivity.class);
									Bundle bundle = new Bundle();
									// The details screen gets the order id, danjia and, only for
									// buy_now orders, the buy_now flag.
									bundle.putString("id", jo.optString("order_id"));
									if(buy_now){
										bundle.putBoolean("buy_now", true);
									}
									Log.v("AS", "order_id="+jo.optString("order_id"));
									
									bundle.putString("danjia", danjia);
									intent.putExtras(bundle);
									// order_state is set to 1 before the details screen starts;
									// both branches then finish this screen so Back does not
									// reopen the submitted form.
									MyApplication.order_state=1;
									startActivity(intent);
									Log.v("TAG", "CreateOrder2");
									finish();
								}
								Toast.makeText(SureOrder.this, "下单成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(SureOrder.this, "下单失败请重新下单", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On a network failure the screen stays open with all choices intact so
						// the user can submit again.
						Toast.makeText(SureOrder.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
						MyApplication.dismissDialog();
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}
	/**
	 * 验证优惠码
	 */
	private void validation_promocode(String promocode1) {
		FinalHttp fh = new FinalHttp();
		// 优惠码是用户输入，需编码后再拼接到请求参数中
		String encoded_code = "";
		try {
			// String.valueOf turns a null code into the text "null"; encoding keeps characters
			// such as & from splitting the query.
			encoded_code = URLEncoder.encode(String.valueOf(promocode1), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Log.v("TAG",
				NetInterface.ValidationPromocode + "?uid=" + uid + "&promocode="
						+ encoded_code);
		fh.get(NetInterface.ValidationPromocode + "?uid=" + uid + "&promocode="
				+ encoded_code, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				MyApplication.showProgressDialog(SureOrder.this,
						"正在验证优惠码", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject jo = new JSONObject(t);
					String message = jo.optString("message");
					// "1" accepts the code: its money is added to the coupon discount for the
					// discount line, and the sum is pay_money minus both, shown as 0.0 if they
					// exceed it. Example: pay_money 50, coupon 10, promo 5 shows "-￥15.0" and
					// "￥35.0".
					if (message.equals("1")) {
						promocode_money = jo.optString("money");
						sure_money4.setText("-￥"+(Double.parseDouble(money_coupons)+Double.parseDouble(promocode_money)));
						if(pay_money>=Double.parseDouble(money_coupons)+Double.parseDouble(promocode_money)){
							sure_sum_money.setText("￥"+cents(pay_money-Double.parseDouble(money_coupons)-Double.parseDouble(promocode_money)));
						}else{
							sure_sum_money.setText("￥0.0");
						}

						sure_edit2.setText("抵"+promocode_money+"元现金");
						
					} else if (message.equals("2")) {
						// Codes 2 to 5 each clear promocode and show the reason as a toast.
						promocode = "";
						Toast.makeText(SureOrder.this, "此优惠码已使用", Toast.LENGTH_SHORT).show();
					} else if (message.equals("3")) {
						promocode = "";
						Toast.makeText(SureOrder.this, "此优惠码已过期", Toast.LENGTH_SHORT).show();
					} else if (message.equals("4")) {
						promocode = "";
						Toast.makeText(SureOrder.this, "此优惠码不存在", Toast.LENGTH_SHORT).show();
					} else if (message.equals("5")) {
						promocode = "";
						Toast.makeText(SureOrder.this, "您没有这张优惠券的使用权限", Toast.LENGTH_SHORT)
								.show();
					}
					// A cleared code triggers the delete handler, which resets the promo discount
					// and redraws the total.
					if (promocode.equals("")) {
						sure_order_delete_promocode.performClick();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure only dismisses the progress dialog and shows a toast; the
				// discount line and total are left unchanged.
				MyApplication.dismissDialog();
				Toast.makeText(SureOrder.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}
	
}
