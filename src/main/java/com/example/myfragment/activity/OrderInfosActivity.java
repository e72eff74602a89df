/*
 * Shows one order's details and acts on it. get_bundle reads the order id, activity flag and unit
 * price from the launching intent, and if the network is up, get_Data fetches the order, fills
 * list with one OrderInfosEntity per item and writes the receiver and totals into the views. The
 * global MyApplication.order_state picks the status text and what the action button does: pay via
 * ShouYinActivity for state 0, confirm receipt via confirm_order for state 2. order_num and money
 * keep their initial values until that fetch succeeds, and the pay, cancel, confirm and evaluation
 * paths all send them. The adapter calls evaluation to open PingjiaActivity for one item.
 */
package com.example.myfragment.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.adapter.OrderInfosAdapter;
import com.example.myfragment.app.AppManager;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.OrderInfosEntity;
import com.example.myfragment.mywidget.MyListView;
import com.example.myfragment.network.NetInterface;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//订单详情
public class OrderInfosActivity extends BaseActivity implements View.OnClickListener,OrderInfosAdapter.Onevaluation {
	private TextView title_text;//标题
	private ImageView title_left,title_right;//返回上一级
	/**
	 * time is refreshed just before each request and is sent both as ctime and inside the md5
	 * parameter, so one value must serve both in a single URL.
	 */
	private String uid, time;// 用户的ID,和当前的系统时间
	private MyListView listView;
	private OrderInfosAdapter adapter;
	/**
	 * Shared with the adapter: get_Data clears and refills it, and the item-click listener indexes
	 * it by position.
	 */
	private List<OrderInfosEntity> list = new ArrayList<OrderInfosEntity>();
	private String order_id = "";
	/**
	 * Handed to the adapter when it is built, so it must be read from the extras before FindById
	 * runs.
	 */
	private String danjia = "";
	private String order_num= "";
	private String money = "";
	
	private TextView ddxq_state_text;//订单状态
	private TextView oderinfo_btn;//付款
	
	private String  receive_persion="",mobile="",address="";//收货人，电话，地址
	
	private TextView orderinfo_name,orderinfo_tel,orderinfo_address;//顶部的信息
	private TextView orderinfo_ordernum,orderinfo_dealtime,oderinfo_ssk_money;//订单数字概况
	private LinearLayout orderinfo_tel_lay,orderinfo_bacy_shouye;
	
	private TextView orderinfo_delete_btn;//删除订单
	
	/**
	 * Read from the "buy_now" extra; Bundle.getBoolean gives false when the key is absent.
	 */
	private boolean buy_now=false;// 判断是否参加了活动

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ddxq);
		// uid is read first because get_Data, started from get_bundle, puts it in the request URL.
		uid=MyApplication.myshaShareprefence.readUid();
		// get_bundle must run before FindById so danjia and buy_now are set when the adapter is
		// constructed.
		get_bundle();// 获取信息
		FindById();	
		init_listener();// 初始化监听器
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 初始化控件 **/
	private void FindById() {
		orderinfo_name = (TextView) findViewById(R.id.orderinfo_name);
		orderinfo_tel = (TextView) findViewById(R.id.orderinfo_tel);
		orderinfo_address = (TextView) findViewById(R.id.orderinfo_address);
		
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("订单详情");
		
		title_left = (ImageView) this.findViewById(R.id.title1_back);
		title_right = (ImageView) this.findViewById(R.id.title1_right);
		listView = (MyListView) findViewById(R.id.ddxq_list);
		
		title_right.setVisibility(View.GONE);
		
		ddxq_state_text=(TextView) findViewById(R.id.ddxq_state_text);
		oderinfo_btn=(TextView) findViewById(R.id.oderinfo_btn);
		orderinfo_ordernum=(TextView) findViewById(R.id.orderinfo_ordernum);
		orderinfo_dealtime=(TextView) findViewById(R.id.orderinfo_dealtime);
		oderinfo_ssk_money=(TextView) findViewById(R.id.oderinfo_ssk_money);
		orderinfo_tel_lay=(LinearLayout) findViewById(R.id.orderinfo_tel_lay);
		orderinfo_bacy_shouye=(LinearLayout) findViewById(R.id.orderinfo_bacy_shouye);
		orderinfo_delete_btn=(TextView) findViewById(R.id.orderinfo_delete_btn);
		
		// Delete is offered only for states other than 2 and 3.
		if(MyApplication.order_state==2||MyApplication.order_state==3){
			orderinfo_delete_btn.setVisibility(View.GONE);
		}
		
		// State 0 pays and state 2 confirms receipt, which onClick repeats. States 1 and 3 hide
		// the button with INVISIBLE, so it keeps its space. Any other value leaves the layout's
		// defaults.
		if(MyApplication.order_state==0){
			ddxq_state_text.setText("等待付款");
			oderinfo_btn.setText("付款");
		}else if(MyApplication.order_state==1){
			ddxq_state_text.setText("等待发货");
			oderinfo_btn.setVisibility(View.INVISIBLE);
		}else if(MyApplication.order_state==2){
			ddxq_state_text.setText("等待签收");
			oderinfo_btn.setText("确认收货");
		}else if(MyApplication.order_state==3){
			ddxq_state_text.setText("交易成功");
			oderinfo_btn.setVisibility(View.INVISIBLE);
		}
		
		// Passing this as the Onevaluation argument lets the adapter call evaluation for a row.
		adapter = new OrderInfosAdapter(OrderInfosActivity.this, list,OrderInfosActivity.this,danjia,buy_now);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(OrderInfosActivity.this,ShangPinInfo.class);
				Bundle bundle=new Bundle();	
				// Opens ShangPinInfo for the tapped item, keyed by that entity's shop_id.
				bundle.putString("shopid", list.get(position).shop_id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/** 初始化监听 **/
	private void init_listener() {
		title_left.setOnClickListener(this);
		orderinfo_tel_lay.setOnClickListener(this);
		orderinfo_bacy_shouye.setOnClickListener(this);
		
		orderinfo_delete_btn.setOnClickListener(this);
		oderinfo_btn.setOnClickListener(this);
	}
	
	/**
	 * 获取传递过来的订单信息
	 */

	private void get_bundle() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// Expects the intent to carry extras. "id" is the order id that get_Data sends.
		order_id = bundle.getString("id");
		buy_now=bundle.getBoolean("buy_now"); //判断此次订单是否是活动
		Log.v("AS", "order_id2="+order_id);
		danjia=bundle.getString("danjia");
		
		// Offline, no request is made, so the list stays empty and order_num stays at its initial
		// value.
		if (MyApplication.networkStatusOK(OrderInfosActivity.this)) {
			time = MyApplication.getSystemTime();
			get_Data(); 
		}else {
			Toast.makeText(OrderInfosActivity.this, "请检查你的网络",Toast.LENGTH_SHORT).show();
		}			
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			finish();
			break;
		case R.id.orderinfo_delete_btn:
			if (MyApplication.networkStatusOK(OrderInfosActivity.this)) {
				time = MyApplication.getSystemTime();
				cancel_order();
			}else {
				Toast.makeText(OrderInfosActivity.this, "请检查你的网络",Toast.LENGTH_SHORT).show();
			}	
			break;
		case R.id.oderinfo_btn:
			// Pay hands ShouYinActivity the order_num and money set by the last successful
			// get_Data. State 2 confirms receipt, and every other state does nothing.
			if(MyApplication.order_state==0){
			  Intent intent_pay=new Intent(OrderInfosActivity.this,ShouYinActivity.class);
			  Bundle  bundle=new Bundle();
			  bundle.putString("ordernum", order_num);
			  bundle.putString("orderprice", money);
			  bundle.putString("id", order_id);
			  intent_pay.putExtras(bundle);
			  startActivity(intent_pay);
			}else if(MyApplication.order_state==2){
				 if (MyApplication.networkStatusOK(OrderInfosActivity.this)) {
						time = MyApplication.getSystemTime();
						confirm_order();
					}else {
						Toast.makeText(OrderInfosActivity.this, "请检查你的网络",Toast.LENGTH_SHORT).show();
					}		
			}
			break;
		case R.id.orderinfo_bacy_shouye:
			//返回首页，所有的activity都销毁
			AppManager.getAppManager().finishActivity(ShangPinInfo.class);
			AppManager.getAppManager().finishActivity(ClassifyListActivity.class);
			AppManager.getAppManager().finishActivity(MyOrderActivity.class);
			AppManager.getAppManager().finishActivity(TodaySaleActivity.class);
			AppManager.getAppManager().finishActivity(MiaoShaActivity.class);
			this.finish();
			try {
				MainActivity.onFramentSelect.onSelect1(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.orderinfo_tel_lay:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// Opens the dialer with a fixed number prefilled. ACTION_DIAL needs no call permission
			// because the user still places the call.
			intent.setData(Uri.parse("tel:4000000000"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	//获取订单信息
	private void get_Data() {
		FinalHttp http = new FinalHttp();
		// The query carries uid, order id, ctime, and md5 computed by MyApplication.getMD5Str over
		// a fixed prefix plus that same time.
		Log.v("TAG",NetInterface.OrderInfo+"?uid="+uid+"&id="+order_id+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+ time));
		http.get(NetInterface.OrderInfo+"?uid="+uid+"&id="+order_id+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+ time),
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						MyApplication.showProgressDialog(OrderInfosActivity.this, "正在加载数据", "请稍候...");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						// Cleared before parsing so a repeated fetch replaces the rows rather than
						// appending duplicates.
						list.clear();
						MyApplication.dismissDialog();
						try {
							JSONObject jsonObject = new JSONObject(t);
							String mess =jsonObject.optString("message");
							// The server marks success with message "1". Anything else shows the
							// failure toast and leaves the views unchanged.
							if (mess.equals("1")) {
								String oedernum = jsonObject.optString("oedernum");
								String money = jsonObject.optString("money");
								String address = jsonObject.optString("address");
								receive_persion=jsonObject.optString("received_persion");
								mobile=jsonObject.optString("mobile");
								String time = jsonObject.optString("time");
								// getJSONArray throws when "shops" is missing. The catch below
								// then shows the same failure toast.
								JSONArray jsonArray = jsonObject.getJSONArray("shops");
								// Kept for the later cancel, confirm, pay and evaluation requests,
								// which identify the order by this number, not by order_id.
								order_num=oedernum;
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject shops_obj = jsonArray.getJSONObject(j);
									OrderInfosEntity entity = new OrderInfosEntity();
									entity.shop_id=shops_obj.optString("shopid");
									entity.title1 = shops_obj.optString("title1");// 名称
									// Values are stored preformatted for display: price "9.9"
									// becomes "￥ 9.9" and num "2" becomes "x 2". evaluation
									// forwards this formatted price as is.
									entity.price = "￥ "+ shops_obj.optString("price");// 现价格
									entity.num = "x "+shops_obj.optString("num");// 购买数量
									// The server returns a relative path, which is joined to
									// NetInterface.imghead to make the full image URL.
									entity.imgurl = NetInterface.imghead+ shops_obj.optString("imgurl");// 图片的链接地址
									// The adapter receives each item's "isevaluation" value in
									// state.
									entity.state=shops_obj.optString("isevaluation");
									list.add(entity);
								}
								// 通知适配器更新数据
								adapter.notifyDataSetChanged();
								// Called after the rows are refreshed. This is the only path that
								// stores money for the pay button.
								setText(oedernum,money,address,time);//设置底部信息
							}else {
								Toast.makeText(OrderInfosActivity.this, "获取数据失败",Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(OrderInfosActivity.this, "获取数据失败",Toast.LENGTH_SHORT).show();
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,	String strMsg) {
						MyApplication.dismissDialog();
						Toast.makeText(OrderInfosActivity.this, "请检查你的网络",Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
	
	private void setText(String oedernum, String money, String address, String time) {
		// Keeps the total so the pay intent can send it as "orderprice".
		this.money=money;
		orderinfo_name.setText(receive_persion);
		orderinfo_tel.setText(mobile);
		orderinfo_address.setText(address);
		orderinfo_ordernum.setText(oedernum);
		orderinfo_dealtime.setText(time);
		oderinfo_ssk_money.setText("￥"+money);
	}
	
	
	//取消订单
	private void cancel_order() {
		// Cancels by order_num, so it only reaches the right order after get_Data has succeeded.
		FinalHttp http = new FinalHttp();
		Log.v("TAG",NetInterface.CancelOrder+"?order_num="+order_num+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+ time));
		http.get(NetInterface.CancelOrder+"?order_num="+order_num+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+ time),
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						MyApplication.showProgressDialog(OrderInfosActivity.this, "正在取消订单", "请稍候...");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();
						try {
							JSONObject jsonObject = new JSONObject(t);
							String mess =jsonObject.optString("message");
							// On success the screen closes. A non-"1" answer toasts a failure, and
							// a JSON error is only printed, with no toast.
							if (mess.equals("1")) {
								Toast.makeText(OrderInfosActivity.this, "取消成功",Toast.LENGTH_LONG).show();
								finish();
							}else {
								Toast.makeText(OrderInfosActivity.this, "取消失败",Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,	String strMsg) {
						MyApplication.dismissDialog();
						Toast.makeText(OrderInfosActivity.this, "请检查你的网络",Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
	
	
	
	//确认收货
	private void confirm_order() {
		FinalHttp http = new FinalHttp();
		// Same ctime and md5 scheme as get_Data, keyed by order_num.
		http.get(NetInterface.Confirm+"?order_num="+order_num+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+ time),
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						MyApplication.showProgressDialog(OrderInfosActivity.this, "正在确认收货", "请稍候...");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();
						try {
							JSONObject jsonObject = new JSONObject(t);
							String mess =jsonObject.optString("message");
							// A successful receipt closes the screen; a non-"1" answer keeps it
							// open with a failure toast.
							if (mess.equals("1")) {
								Toast.makeText(OrderInfosActivity.this, "签收成功",Toast.LENGTH_LONG).show();
								finish();
							}else {
								Toast.makeText(OrderInfosActivity.this, "提交失败",Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,	String strMsg) {
						MyApplication.dismissDialog();
						Toast.makeText(OrderInfosActivity.this, "请检查你的网络",Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	
	//评价
	@Override
	public void evaluation(OrderInfosEntity entity) {
		// Passes the item's display fields and the order number that PingjiaActivity.getBundle
		// reads back under the same keys.
		Intent intent=new Intent(OrderInfosActivity.this,PingjiaActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("shopid", entity.shop_id);
		bundle.putString("imgurl", entity.imgurl);
		bundle.putString("title", entity.title1);
		bundle.putString("price", entity.price);
		bundle.putString("order_num", order_num);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
