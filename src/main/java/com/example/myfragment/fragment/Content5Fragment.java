/*
 * Builds the member-center screen: cached balance, points, level, nickname and avatar come from
 * the "tanghu" preferences, and then two GET requests refresh the order counts and the balance and
 * points. onCreateView reads the preferences, binds the views, registers the listeners and
 * prepares image options. onResume rereads the preferences, redraws the screen and starts both
 * requests when the network check passes. getMoney writes what it receives back into the
 * preferences, which chang_text and the next resume read again. Taps on the rows are sent to
 * onClick, which opens the matching screen.
 */
package com.example.myfragment.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.activity.AddressListActivity;
import com.example.myfragment.activity.BindPhoneActivity;
import com.example.myfragment.activity.ChangePhoneActivity;
import com.example.myfragment.activity.ChangePwdActivity;
import com.example.myfragment.activity.EditPersionInfoActivity;
import com.example.myfragment.activity.HistoryRecordActivity;
import com.example.myfragment.activity.JiFenChaXunActivity;
import com.example.myfragment.activity.MyCollectionActivity;
import com.example.myfragment.activity.MyOrderActivity;
import com.example.myfragment.activity.SetUpActivity;
import com.example.myfragment.activity.VipCardManagerActivity;
import com.example.myfragment.activity.YouhuiquanActivity;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.mywidget.RoundedImageView;
import com.example.myfragment.network.NetInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the one click listener for every row registered in init_listener, and onClick
 * dispatches on the tapped view's id.
 */
public class Content5Fragment extends Fragment implements View.OnClickListener {
	
	private RelativeLayout item_lay1, item_lay2, item_lay3, item_lay4,
			item_lay5, item_lay8, item_lay9, item_lay01, item_lay11, item_lay12,title_layout;
	private RelativeLayout vip_dfk_rea,vip_dfh_rea,vip_dsh_rea;
	private ImageView title_right, title_left;
	private TextView title_text,user_nicheng;
	private TextView jifen_text, vip_text,money_text;
	private RoundedImageView per_touxiang ;
	/**
	 * Stays empty until onCreateView reads it, and it is appended unencoded to both request query
	 * strings.
	 */
	private String uid="";
	private String imgurl="";
	private TextView text_dfk,text_dfh,text_dsh;
	private TextView username;
	private String vipname;
	private ImageLoader imageLoader= ImageLoader.getInstance();
	/**
	 * Hold the order counts exactly as the server sends them, placed inside the tab labels, e.g.
	 * sfknum "3" becomes 待付款（3）.
	 */
	private String dfk_num,dfh_num,dsh_num;
	private String time;//得到系统时间
	private String vip_level="";
	/**
	 * getMoney writes integral and money back here, so the next onCreateView or onResume shows the
	 * last fetched values even when offline.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String integral="";
	private String money="";
	private String picurl;
	private String mobile;
	private ImageLoader loader;
	private DisplayImageOptions options;//使用UIL  option配置对象
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_content5, container,
				false);
		// Must be set before FindById, which reads mobile from it and writes money and integral
		// into the labels.
		preferences = getActivity().getSharedPreferences("tanghu", getActivity().MODE_PRIVATE);
		money = preferences.getString("money","");
		integral = preferences.getString("integral","");
		picurl = preferences.getString("picurl", "");
		editor = preferences.edit();
		FindById(view);
		// Runs after FindById because it registers listeners on the views found there, and in the
		// reverse order those fields would still be null.
		init_listener();
		uid = MyApplication.myshaShareprefence.readUid();
		loader = ImageLoader.getInstance();  
        // Built here because onResume and chang_text both use loader and options, and onResume
        // always follows onCreateView. The launcher icon shows while loading, for an empty url
        // such as a missing picurl, and on failure.
        options = new DisplayImageOptions.Builder()  
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)   
                .cacheInMemory(true)    
                .cacheOnDisk(true)    
                .considerExifParams(true)    
                .bitmapConfig(Bitmap.Config.RGB_565)    
                .build();
		return view;
	}

	@Override
	public void onResume() {
		//获取积分，金额
		imgurl=preferences.getString("picurl", "");
		vipname = preferences.getString("nickname", "");
		mobile = preferences.getString("mobile", "");
		money = preferences.getString("money","");
		integral = preferences.getString("integral","");
		vip_level = preferences.getString("Viplevelname","");
		// Reloads the avatar on every resume, so a picture saved under picurl elsewhere appears
		// when the user comes back.
		loader.displayImage(imgurl, per_touxiang, options);
		// An empty nickname is shown as 未命名 instead of a blank label.
		if(vipname.equals("")){
			vipname="未命名";
		}
		user_nicheng.setText(vipname);
		// Requests start only when the network check passes, and otherwise only the cached values
		// below are shown.
		if(MyApplication.networkStatusOK(getActivity())){
			// The same timestamp is sent as ctime and is also hashed into the md5 parameter of
			// getOrderNum.
			time = MyApplication.getSystemTime();
			getOrderNum();
			getMoney();
		}
		else{
			Toast.makeText(getActivity(), "请检查你的网络", Toast.LENGTH_SHORT).show();
		}
			
		// These run right after the requests are sent, so the cached preference values appear
		// first. getMoney's callback overwrites money and integral later when the reply carries
		// message 1.
		money_text.setText("余额："+money+"元");
		jifen_text.setText("积分："+integral+"分");
		vip_text.setText(vip_level);
		super.onResume();
	}
	//获取积分，金额
	private void getMoney(){
		FinalHttp http = new FinalHttp();
		Log.v("TAG", NetInterface.GetMoneyAndIntegar+"?uid="+uid);
		// A reply whose message is not "1", or one that fails to parse, leaves the fields, the
		// preferences and the labels unchanged.
		http.get(NetInterface.GetMoneyAndIntegar+"?uid="+uid, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					if(object.optString("message").equals("1")){
						integral = object.optString("integral");
						money =  object.optString("user_money");
						// Saving here keeps the stored copy equal to what is on screen, which
						// chang_text and the next onResume read back.
						editor.putString("integral", object.optString("integral"));
					    editor.putString("money", object.optString("user_money"));
					    editor.commit();
					    Log.v("TAG", "money="+money);
					    jifen_text.setText("积分："+integral+"分");
					    money_text.setText("余额："+money+"元");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}
	/**
	 * Finds every view field and fills the title, account and balance labels from preferences and
	 * from the money and integral fields, so it must run after those are read.
	 */
	private void FindById(View view) {
		title_layout = (RelativeLayout)view.findViewById(R.id.title_layout);
		username = (TextView)view.findViewById(R.id.username);
		username.setText(preferences.getString("mobile", ""));
		title_text = (TextView) view.findViewById(R.id.title1_text);
		title_text.setText("会员中心");
		title_left = (ImageView) view.findViewById(R.id.title1_back);
		title_left.setVisibility(View.GONE);
		title_right = (ImageView) view.findViewById(R.id.title1_right);
		title_right.setImageResource(R.drawable.title_sz);
		((TextView) ((View) title_right.getParent()).findViewWithTag("title1_word")).setText("设置");
		item_lay9 = (RelativeLayout) view.findViewById(R.id.item_lay9);
		item_lay01 = (RelativeLayout) view.findViewById(R.id.item_lay01);
		item_lay5 = (RelativeLayout) view
				.findViewById(R.id.item_lay5);
		item_lay8 = (RelativeLayout) view.findViewById(R.id.item_lay8);

		item_lay1 = (RelativeLayout) view.findViewById(R.id.item_lay1);
		item_lay2 = (RelativeLayout) view.findViewById(R.id.item_lay2);
		vip_text = (TextView) view.findViewById(R.id.vip_text);
		item_lay12 = (RelativeLayout) view.findViewById(R.id.item_lay12);
		item_lay11 = (RelativeLayout) view.findViewById(R.id.item_lay11);
		item_lay4 = (RelativeLayout) view.findViewById(R.id.item_lay4);
		item_lay3 = (RelativeLayout) view.findViewById(R.id.item_lay3);
		text_dfk = (TextView)view.findViewById(R.id.text_dfk);
		text_dfh = (TextView)view.findViewById(R.id.text_dfh);
		text_dsh = (TextView)view.findViewById(R.id.text_dsh);
		vip_dfk_rea = (RelativeLayout)view.findViewById(R.id.vip_dfk_rea);
		vip_dfh_rea = (RelativeLayout)view.findViewById(R.id.vip_dfh_rea);
		vip_dsh_rea = (RelativeLayout)view.findViewById(R.id.vip_dsh_rea);
		user_nicheng = (TextView)view.findViewById(R.id.user_nicheng);
		money_text = (TextView)view.findViewById(R.id.money_text);
		money_text.setText("余额："+money+"元");
		jifen_text = (TextView) view.findViewById(R.id.jifen_text);
		jifen_text.setText("积分："+integral+"分");
		per_touxiang = (RoundedImageView)view.findViewById(R.id.per_touxiang);
	}
	private void init_listener() {
		item_lay5.setOnClickListener(this);
		item_lay9.setOnClickListener(this);
		item_lay01.setOnClickListener(this);
		item_lay8.setOnClickListener(this);
		item_lay1.setOnClickListener(this);
		item_lay2.setOnClickListener(this);
		item_lay12.setOnClickListener(this);
		item_lay11.setOnClickListener(this);
		item_lay4.setOnClickListener(this);
		title_right.setOnClickListener(this);
		title_layout.setOnClickListener(this);
		item_lay3.setOnClickListener(this);
		vip_dfk_rea.setOnClickListener(this);
		vip_dfh_rea.setOnClickListener(this);
		vip_dsh_rea.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		// Each listed id opens one screen, and any other id falls through to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.title1_right:
			intent = new Intent(getActivity(),SetUpActivity.class);
			startActivity(intent);
			break;
		case R.id.title_layout:
			intent = new Intent(getActivity(),EditPersionInfoActivity.class);
			startActivity(intent);
			break;
		// The three order tabs open MyOrderActivity with the extra "default" set to 1, 2 or 3, and
		// item_lay1 reuses 1. For example, tapping vip_dfh_rea opens it with default=2.
		case R.id.vip_dfk_rea:
			intent = new Intent(getActivity(),MyOrderActivity.class);
			Bundle bundle11=new Bundle();
			bundle11.putString("default", "1");
			intent.putExtras(bundle11);
			startActivity(intent);
			break;
		case R.id.vip_dfh_rea:
			intent = new Intent(getActivity(),MyOrderActivity.class);
			Bundle bundle12=new Bundle();
			bundle12.putString("default", "2");
			intent.putExtras(bundle12);
			startActivity(intent);
			break;
		case R.id.vip_dsh_rea:
			intent = new Intent(getActivity(),MyOrderActivity.class);
			Bundle bundle13=new Bundle();
			bundle13.putString("default", "3");
			intent.putExtras(bundle13);
			startActivity(intent);
			break;
		case R.id.item_lay1:
			intent = new Intent(getActivity(),MyOrderActivity.class);
			Bundle bundle01=new Bundle();
			bundle01.putString("default", "1");
			intent.putExtras(bundle01);
			startActivity(intent);
			break;
		case R.id.item_lay2:
			intent = new Intent(getActivity(),YouhuiquanActivity.class);
			startActivity(intent);
			break;
		case R.id.item_lay3:
			intent = new Intent(getActivity(),JiFenChaXunActivity.class);
			startActivity(intent);
			break;
		case R.id.item_lay5:
			intent = new Intent(getActivity(), VipCardManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.item_lay4:
			intent = new Intent(getActivity(),MyCollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.item_lay8:
			intent = new Intent(getActivity(),AddressListActivity.class);
			startActivity(intent);
			break;
		case R.id.item_lay9:
			intent = new Intent(getActivity(), ChangePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.item_lay01:
			// mobile is read in onResume, so this choice follows the preferences as of the last
			// resume. An empty value opens the binding screen, and anything else opens the change
			// screen.
			if(mobile.equals("")){
				intent = new Intent(getActivity(), BindPhoneActivity.class);
				startActivity(intent);
			}
			else{
				intent = new Intent(getActivity(), ChangePhoneActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.item_lay11:
			intent = new Intent(getActivity(), HistoryRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.item_lay12:
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call, so the user still confirms it.
			Intent intent1 = new Intent();  
	        intent1.setAction(Intent.ACTION_DIAL);  
	        intent1.setData(Uri.parse("tel:4000000000"));  
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
	//获取订单数
		private void getOrderNum(){
			Log.v("TAG", "getOrderNum");
			FinalHttp http = new FinalHttp();
			// The md5 parameter is the hash of "th" followed by the same time sent as ctime. For a
			// time T the query is ?uid=<uid>&ctime=T&md5=getMD5Str("th"+T).
			http.get(NetInterface.GetOrderNum+"?uid="+uid+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time), new AjaxCallBack<String>() {
				public void onStart() {
				
					super.onStart();
				}

				public void onSuccess(String t) {
					try {
						JSONObject object = new JSONObject(t);
						// Only a reply with message 1 updates the tab labels, and the counts come
						// from the keys sfknum, dfhnum and dshnum.
						if(object.optString("message").equals("1")){
							dfk_num = object.optString("sfknum");
							dfh_num = object.optString("dfhnum");
							dsh_num = object.optString("dshnum");
							text_dfk.setText("待付款（"+dfk_num+"）");
							text_dfh.setText("待发货（"+dfh_num+"）");
							text_dsh.setText("待收货（"+dsh_num+"）");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(t);
				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}
		/**
		 * Public refresh for code outside the fragment that rereads money, integral and picurl
		 * from the preferences, then redraws the balance label and the avatar. It needs
		 * onCreateView to have run first, because it uses preferences, the views, loader and
		 * options.
		 */
		public void chang_text(){
			money = preferences.getString("money","");
			integral = preferences.getString("integral","");
			imgurl = preferences.getString("picurl", "");
			money_text.setText("余额："+money+"元");
			loader.displayImage(imgurl, per_touxiang, options);
		}
}
