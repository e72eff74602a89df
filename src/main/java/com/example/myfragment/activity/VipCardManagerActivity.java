/*
 * Membership-card management screen. onCreate binds the views, makes this activity the click
 * listener for the back button and eight rows, and sizes the card image box from the screen width.
 * onResume re-reads nickname, mobile, balance, password flags and level from the "tanghu"
 * preferences on every return, so values changed elsewhere in those preferences show up, and then
 * sets the texts. onClick opens a screen for each row. The password rows choose their target from
 * have_pwd, which onResume has already filled before any click can arrive.
 */
package com.example.myfragment.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;

/****************************************************
 * 
 * @说明  会员卡管理页面
 *****************************************************/
public class VipCardManagerActivity extends BaseActivity implements View.OnClickListener{

	
    private TextView title_text;
    private TextView card_nicheng, card_tel;
    private TextView vip_money_text;
    private TextView card_vip;
    
    private ImageView title_left;
    private ImageView title_right;    
    private RelativeLayout vip_item1;
    private RelativeLayout vip_item3;
    private RelativeLayout vip_item4;
    private RelativeLayout vip_item5;
    private RelativeLayout vip_item7;
    private RelativeLayout vip_item6;
    private RelativeLayout vip_item8;
    private RelativeLayout vip_item00;
    
    private ImageView card_imageview;
    private RelativeLayout layout_img;
    
    private String have_pwd;
    private TextView mimashow_text_state;
    private String isopen;
    
    private String person_name;
    private String tel;
    private String money;
    private String vip_level = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_vipcardmanager);
		FindById();
		init_listener();
		setParams();
	}
	
	@Override
	protected void onResume() {
		person_name = getSharedPreferences("tanghu", MODE_PRIVATE).getString("nickname", "");
		tel = getSharedPreferences("tanghu", MODE_PRIVATE).getString("mobile", "");
		money = getSharedPreferences("tanghu", MODE_PRIVATE).getString("money", "");
		have_pwd = getSharedPreferences("tanghu", MODE_PRIVATE).getString("havepwd", "");
		isopen = getSharedPreferences("tanghu", MODE_PRIVATE).getString("isopen", "2");
		// Each read uses its own default: a missing isopen counts as "2" (closed), a missing level
		// shows "2", and the other fields default to an empty string.
		vip_level = getSharedPreferences("tanghu", MODE_PRIVATE).getString("Viplevelname","2");
		
		// have_pwd "1" means a payment password exists, and only then is the switch state shown.
		// An isopen other than "1" or "2" leaves the previous text in place.
		if (have_pwd.equals("1")) {
			if (isopen.equals("1")) {
				mimashow_text_state.setText("已开启");
			}else if (isopen.equals("2")) {
				mimashow_text_state.setText("已关闭");
			}
		}else {
			mimashow_text_state.setText("");
		}
		
		// An empty nickname, including a missing one, shows the "未命名" placeholder.
		if (!person_name.equals("")) {
			card_nicheng.setText(person_name);			
		}else {
			card_nicheng.setText("未命名");
		}
		
		card_tel.setText(tel);
		// An empty balance still displays as "元".
		vip_money_text.setText(money+"元");
		card_vip.setText(vip_level);
		
		
		super.onResume();
	}
	
	private void FindById()
	{
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("会员卡管理");
		
		card_nicheng = (TextView) findViewById(R.id.card_nicheng);
		card_tel = (TextView) findViewById(R.id.card_tel);
		vip_money_text = (TextView) findViewById(R.id.vip_money_text);
		
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		card_imageview = (ImageView) findViewById(R.id.card_img);
		layout_img = (RelativeLayout) findViewById(R.id.layout_img);
		
		vip_item1 = (RelativeLayout) findViewById(R.id.vip_item1);
		vip_item3 = (RelativeLayout) findViewById(R.id.vip_item3);
		vip_item4 = (RelativeLayout) findViewById(R.id.vip_item4);
		vip_item5 = (RelativeLayout) findViewById(R.id.vip_item5);
		vip_item7 = (RelativeLayout) findViewById(R.id.vip_item7);
		vip_item6 = (RelativeLayout) findViewById(R.id.vip_item6);
		vip_item8 = (RelativeLayout) findViewById(R.id.vip_item8);
		vip_item00 = (RelativeLayout) findViewById(R.id.vip_item00);
		
		mimashow_text_state = (TextView) findViewById(R.id.mimashow_text_state);
		
		card_vip = (TextView) findViewById(R.id.card_vip);
	}
	
	private void init_listener()
	{
		title_left.setOnClickListener(this);
		
		vip_item1.setOnClickListener(this);
		vip_item3.setOnClickListener(this);
		vip_item4.setOnClickListener(this);
		vip_item5.setOnClickListener(this);
		vip_item7.setOnClickListener(this);
		vip_item6.setOnClickListener(this);
		vip_item8.setOnClickListener(this);
		vip_item00.setOnClickListener(this);
	}
	
	private void setParams()
	{
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
	    
	    // 屏幕宽度（像素）
	    int widths = metric.widthPixels;
	    
	    // Width is two thirds of the screen, and height is the screen width times 771/2070,
	    // multiplied first so integer division loses little; a 1080-pixel screen gives 720 by 402.
	    // The LinearLayout params type requires layout_img's parent to be a LinearLayout.
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widths * 2/3 , widths * 771/2070);
	    
	    layout_img.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.vip_item1://会员卡说明
			Intent intent00 = new Intent(VipCardManagerActivity.this, VipCardExplain.class);
			startActivity(intent00);
			break;
			
		case R.id.vip_item3://会员卡充值
			Intent intent0 = new Intent(VipCardManagerActivity.this, ChongZhiActivity.class);
			startActivity(intent0);
			break;
			
		case R.id.vip_item4://充值记录
			Intent intent = new Intent(VipCardManagerActivity.this, ChongZhiJLActivity.class);
			startActivity(intent);
			break;
		case R.id.vip_item5://消费记录
			Intent intent1 = new Intent(VipCardManagerActivity.this, XiaoFeiJLActivity.class);
			startActivity(intent1);
			break;
		case R.id.vip_item7://修改支付密码
			
			// "1" means a password exists, so it can be changed; "2" sends the user to create one.
			// Any other value, such as the empty default, makes the row do nothing.
			if(have_pwd.equals("1")){
				Intent intent3 = new Intent(VipCardManagerActivity.this, ChangePayPwdActivity.class);
				startActivity(intent3);
			}
			else if (have_pwd.equals("2")) {
				Intent intent2 = new Intent(VipCardManagerActivity.this, SetPayPasswordActivity.class);
				startActivity(intent2);
			}
			
			break;
			
		case R.id.vip_item6://设置小额免密支付
			
			// Small password-free payments need a password first, so without one the user is sent
			// to set it.
			if (have_pwd.equals("1")) {
				Intent intent2 = new Intent(VipCardManagerActivity.this, SmallMoneyPwdActivity.class);
				startActivity(intent2);
			}else if(have_pwd.equals("2")){
				Intent intent2 = new Intent(VipCardManagerActivity.this, SetPayPasswordActivity.class);
				startActivity(intent2);
			}
			
			
			break;
		case R.id.vip_item00://重置支付密码
			// Unlike the two rows above, every value other than "1" here, empty included, gets the
			// toast.
			if (have_pwd.equals("1")) {
				Intent intent2 = new Intent(VipCardManagerActivity.this, FindPayPwdActivity.class);
				startActivity(intent2);	
			}
			else {
				Toast.makeText(VipCardManagerActivity.this, "您还没有设置支付密码", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.vip_item8://客服热线
			Intent intent4 = new Intent();
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			intent4.setAction(Intent.ACTION_DIAL);
			intent4.setData(Uri.parse("tel:4000000000"));
			startActivity(intent4);
			break;
			
		case R.id.title1_back:
			finish();
			break;
		default:
			break;
		}
	}

}
