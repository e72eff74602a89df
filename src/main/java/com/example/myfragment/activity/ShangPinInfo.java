/*
 * Shows one product's detail screen. onCreate reads the shopid extra, binds the views and, when
 * online, calls getdata; its JSON reply fills entity, carEntity, the image URL list and type, then
 * getview builds the looping image pager and setdata fills the texts and may start a flash-sale
 * countdown. Clicks route through onClick to favourite, add-to-cart, buy-now and share actions,
 * each building a signed GET URL from the shared time value. The buy-now path goes through
 * get_YunFei, which fetches shipping and coupons before opening SureOrder. A Handler runnable and
 * the pager listener share finalpositoin and isstart to auto-play the carousel, and onResume and
 * onStop start and stop it.
 */
package com.example.myfragment.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.adapter.MyViewpagerAdapter;
import com.example.myfragment.adapter.MyViewpagerAdapter.PagerOnclic;
import com.example.myfragment.adapter.SPPingJiaAdapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.db.TANGHUdb;
import com.example.myfragment.entity.HistoryRecordEntity;
import com.example.myfragment.entity.ImgInfo;
import com.example.myfragment.entity.SPPingJiaEntity;
import com.example.myfragment.entity.ShangPinInfoEntity;
import com.example.myfragment.entity.ShopCarEntity;
import com.example.myfragment.entity.YouHui;
import com.example.myfragment.entity.YouhuiquanListEntity;
import com.example.myfragment.mywidget.MyListView;
import com.example.myfragment.mywidget.ShopCount;
import com.example.myfragment.network.NetInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class ShangPinInfo extends BaseActivity implements OnClickListener,PagerOnclic,OnCheckedChangeListener {

	/**返回*/
	private ImageView title1_back;
	/**提示*/
	private TextView title1_text;
	/** 分享 */
	private ImageView title1_right;
	/** 加 */
	private TextView sp_add;
	/** 减 */
	private TextView sp_jian;
	/** 数量 */
	private TextView sp_num;
	/** 数量 */
	private int num = 1;
	/** 收藏ImageView */
	private ImageView sp_star;
	/** 收藏 */
	private LinearLayout sp_shoucang;
	/** star */
	boolean star = true;
	/** 原价 */
	private TextView sp_old_money;
	/** 新价格 */
	private TextView sp_new_money;
	/**
	 * Tab pair: sp_rb1 shows linear1 (the web detail page) and sp_rb2 shows linear2 (the review
	 * list); sp_line1 and sp_line2 are the underline bars coloured by onCheckedChanged.
	 */
	private RadioGroup sp_rg;
	private RadioButton sp_rb1, sp_rb2;
	private TextView sp_line1, sp_line2;
	
    /**
     * fragList is the only page source for MyFragmentPageAdapter, which reads it by position.
     */
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private ArrayList<Fragment> fragList = new ArrayList<Fragment>();
    
    /** 图片 */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate with memory and disk caching, before any carousel image is requested.
     */
    DisplayImageOptions options; 
    /** 名字，简介，商品编号。。。 */
    private TextView sp_name, sp_name2, sp_bianhao_text;
    
    
    /**
     * Carousel: list holds full image URLs, imageList holds one dot per image, and viewsList holds
     * list.size()+2 pages so the first and last pages can mirror the opposite ends.
     */
    ViewPager viewPager;
    // 图点
	LinearLayout ll_dian;
	// 结果数组
	List<String> list;
	// 图片ImageView数组
	List<ImageView> imageList;
	// 轮播ImageView数组
	List<ImageView> viewsList;
	/**
	 * Page the auto-play runnable moves to next; onPageSelected recomputes it on every selection,
	 * so it is normally the selected page plus one.
	 */
	int finalpositoin = 1;
	/**
	 * True while this screen has the auto-play runnable posted; it keeps SCROLL_STATE_SETTLING
	 * from posting the runnable a second time.
	 */
	boolean isstart = false;
	/**商品详情网页*/
	private WebView sp_webView;
	
	private Context con;
	/**
	 * The "tanghu" preferences; their "flag" value becomes UUID, which cart requests send in place
	 * of a uid when no user is logged in.
	 */
	private SharedPreferences preferences;
	private String UUID;
	/**
	 * ctime parameter and its md5 signature; time is reassigned right before the favourite, cart
	 * and buy-now requests, so each signature matches the ctime sent with it.
	 */
	private String time,md5;
	/**
	 * Logged-in user id; an empty string means no login. It is re-read in onResume so that a login
	 * made on LoadingActivity takes effect when the user returns.
	 */
	private String uid;
	private String shopid="";
	/**
	 * Filled by getdata and read by setdata, the share methods, the web tab and the buy-now total.
	 */
	private ShangPinInfoEntity entity=new ShangPinInfoEntity();
	/**
	 * Reused for every entry of picurls, so after the loop it holds the last picture, and its
	 * imgurl is the image every share method sends.
	 */
	private ImgInfo imgEntity;
	/**
	 * Product kind from the server: "1" normal, "2" flash sale with a countdown, "3" limited-time
	 * special. It is also sent as the type parameter when adding to the cart.
	 */
	private String type = "1";
	private LinearLayout linear1;
	private Bundle bun;
	/**
	 * Vipprice string from the product reply, sent as the price parameter of the add-to-cart
	 * request.
	 */
	private String price;
	/**
	 * Cart total reported by the server, passed to ShopCount.SendCount after the count request and
	 * after each successful add.
	 */
	private int shop_num = 0;
	/**获取活动时间*/
	private long countdown = 0L;
	 /**秒杀*/
	private LinearLayout shangpin_info_miaosha_lay;
	/**倒计时*/
	private TextView shangpininfo_miaosha_text;
    /**
     * One social service instance shared by all share methods; each method sets its share content
     * on it right before posting, replacing whatever the previous share set.
     */
    private final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");
	/**
	 * Created anew by initPopuptWindow every time the share icon opens it.
	 */
	private PopupWindow mPopupWindow;
    /**
     * Platform that Fenxiang_Sina passes to directShare.
     */
    private  SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;
	private TextView sp_buy_now;
    //优惠券
    private List<YouhuiquanListEntity> entities = new ArrayList<YouhuiquanListEntity>();
    /**
     * One-item list handed to SureOrder; it is cleared after the activity starts and on failure so
     * the next buy-now does not send a duplicate line.
     */
    private List<ShopCarEntity> sure_list=new ArrayList<ShopCarEntity>();
    /**
     * Line item built from the product reply (shopid, Vipprice, shopname); its quantity is only
     * filled when the shipping reply arrives.
     */
    private ShopCarEntity carEntity=new ShopCarEntity();
    private LinearLayout linear2;
    private MyListView sp_pinglun;
    private SPPingJiaAdapter adapter;
    /**
     * Reviews collected over every loaded page; each new page is appended, never replacing earlier
     * ones.
     */
    private List<SPPingJiaEntity> list2=new ArrayList<SPPingJiaEntity>();
    /**
     * page is the next review page to request, taken from the server's "nextpage"; allpage is the
     * total. With allpage 3, nextpage 3 still allows a load, while nextpage 4 makes add_more show
     * the no-more message.
     */
    private int page=1;
    private int allpage=1;
    private TextView add_more;
    /**立即购买*/
   private boolean buy_now=false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before the scaling helper walks the decor view, otherwise there
		// are no inflated views to scale.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shangpin_info);
		MyApplication.ScaleScreenHelper.loadView((ViewGroup)getWindow().getDecorView());
		
		com.umeng.socialize.utils.Log.LOG = true;
		
		preferences = this.getSharedPreferences("tanghu", MODE_PRIVATE);
		/** UUID */
		UUID = preferences.getString("flag", "");
		// Image options are ready before getdata can trigger getview and the first displayImage
		// call.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.build();
		// getBundle runs before getdata because shopid is part of the product URL.
		getBundle();
		// uid is read before get_shopnum, which picks the guest (flag) or user (uid) form of its
		// URL from it.
		uid = MyApplication.myshaShareprefence.readUid();
		// Views must be bound before SetScreen resizes viewPager and before any reply touches a
		// view.
		FindById();
		SetScreen();
		// The cart count request is sent before the network check below, so it goes out even when
		// that check fails.
		get_shopnum();
		if (MyApplication.networkStatusOK(this))
        {
			time = MyApplication.getSystemTime();
			// getdata reuses this time and md5 pair in its URL, so both are set before the call.
			md5=MyApplication.getMD5Str("th"+time);
			getdata();
        }else
        {
        	Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        }
			
	}

	private void setdata()
	{
		// Texts come from entity, which getdata filled just before calling this method.
		sp_name.setText(entity.getShopname());
		sp_name2.setText(entity.getShopjj());
		sp_new_money.setText("￥"+entity.getVipprice());
		sp_bianhao_text.setText(entity.getShopnum());
		// Checking sp_rb1 fires onCheckedChanged when the state changes, which loads entity's
		// weburl into the web view; that is why this runs only after entity is filled.
		sp_rb1.setChecked(true);
		linear1.setVisibility(View.VISIBLE);
		linear2.setVisibility(View.GONE);
		
		// countdown is in seconds, so a "time" of 90 gives a 90000 ms timer ticking every 1000 ms.
		// Each tick relabels the flash-sale text through DownTimeFormat, and onFinish closes this
		// screen with a toast.
		CountDownTimer timer = new CountDownTimer(countdown*1000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				shangpininfo_miaosha_text.setText("秒杀  (还剩"
						+ MyApplication.DownTimeFormat(millisUntilFinished)+")");
				Log.e("CCGO", millisUntilFinished+"");
			}
			
			@Override
			public void onFinish() {
				finish();
				Toast.makeText(ShangPinInfo.this, "该商品秒杀时间已结束", Toast.LENGTH_SHORT).show();
			}
		};
		
		// Only flash-sale products start the timer; for other types countdown stays 0 and the
		// timer is never started.
		if (type.equals("2")) {
			timer.start();
		}

	}

	private void getBundle()
	{
		Intent intent=getIntent();
		// shopid comes from the launching intent's extras and is used in every product, favourite,
		// cart and review request.
		shopid=intent.getExtras().getString("shopid");
		Log.v("TAG", "shopid="+shopid);
	}
	
	/**找ID*/
	private void FindById()
	{
		// Binds every view and registers this activity as the click and tab listener.
		title1_text = (TextView)findViewById(R.id.title1_text);
		title1_back = (ImageView)findViewById(R.id.title1_back);
		title1_right = (ImageView)findViewById(R.id.title1_right);
		sp_add = (TextView)findViewById(R.id.sp_add);
		sp_jian = (TextView)findViewById(R.id.sp_jian);
		sp_num = (TextView)findViewById(R.id.sp_num);
		sp_star = (ImageView)findViewById(R.id.sp_star);
		sp_shoucang = (LinearLayout)findViewById(R.id.sp_shoucang);
		sp_old_money = (TextView)findViewById(R.id.sp_old_money);
		sp_new_money = (TextView)findViewById(R.id.sp_new_money);
		
		sp_rg = (RadioGroup)findViewById(R.id.sp_rg);
		sp_rb1 = (RadioButton)findViewById(R.id.sp_rb1);
		sp_rb2 = (RadioButton)findViewById(R.id.sp_rb2);
		sp_line1 = (TextView)findViewById(R.id.sp_line1);
		sp_line2 = (TextView)findViewById(R.id.sp_line2);
		sure_gouwuche = (ImageView)findViewById(R.id.sure_gouwuche);
		sure_add_gouwuche = (TextView)findViewById(R.id.sure_add_gouwuche);
		title1_text.setText("商品详情");
		sp_num.setText(num+"");
		title1_right.setImageResource(R.drawable.fenxiang_img);
		((TextView) ((View) title1_right.getParent()).findViewWithTag("title1_word")).setText("分享");
		sp_bianhao_text = (TextView)findViewById(R.id.sp_bianhao_text);
		shangpin_info_tejia_flag = (TextView)findViewById(R.id.shangpin_info_tejia_flag);
		shangpin_info_miaosha_lay = (LinearLayout)findViewById(R.id.shangpin_info_miaosha_lay);
		shangpininfo_miaosha_text = (TextView)findViewById(R.id.shangpininfo_miaosha_text);
		sp_buy_now = (TextView)findViewById(R.id.sp_buy_now);
		sp_buy_now.setOnClickListener(this);
		title1_back.setOnClickListener(this);
		title1_right.setOnClickListener(this);
		sp_add.setOnClickListener(this);
		sp_jian.setOnClickListener(this);
		sp_num.setOnClickListener(this);
		sp_shoucang.setOnClickListener(this);
		sp_star.setOnClickListener(this);
		sure_gouwuche.setOnClickListener(this);
		sp_rg.setOnCheckedChangeListener(this);
		sure_add_gouwuche.setOnClickListener(this);
		// Strikes through the original price so it reads as the crossed-out price next to the
		// member price.
		sp_old_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		sp_name = (TextView)findViewById(R.id.sp_name);
		sp_name2 = (TextView)findViewById(R.id.sp_name2);
		
		viewPager = (ViewPager) findViewById(R.id.sp_ViewPager);
		ll_dian = (LinearLayout) findViewById(R.id.shangpin_dian);
		sp_webView = (WebView)findViewById(R.id.sp_webView);
		linear1 = (LinearLayout)findViewById(R.id.linear1);
		linear2 = (LinearLayout)findViewById(R.id.linear2);
		sp_pinglun = (MyListView)findViewById(R.id.sp_pinglun);
		add_more = (TextView)findViewById(R.id.add_more);
		add_more.setOnClickListener(this);
	}
    /**特价标识*/
	private TextView shangpin_info_tejia_flag;
	private ImageView sure_gouwuche;
	private TextView sure_add_gouwuche;
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title1_right:
			// The share icon toggles the popup: a second tap while it shows dismisses it,
			// otherwise a fresh popup is built and anchored at the bottom.
			if((mPopupWindow != null) && mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
            } else {
                //如果window没显示，则初始化window并显示
                initPopuptWindow();
                mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
			break;
		case R.id.sp_jian:
			// Quantity never goes below 1: pressing minus at 1 leaves 1 and only rewrites the same
			// text.
			if (num>1)
			{
				num--;
			}
			sp_num.setText(num+"");
			break;
		case R.id.sp_add:
			num++;
			sp_num.setText(num+"");
			break;
		case R.id.add_more:
			if (MyApplication.networkStatusOK(this))
			{
				// Loads the next review page while page has not passed allpage; page is advanced
				// by getPingLun from the server's nextpage.
				if (page<=allpage)
				{
					// success is reset so the guard passes, then set true after the request is
					// sent, so a later switch to the review tab does not fetch again.
					success=false;
					Toast.makeText(this, "加载中...", Toast.LENGTH_SHORT).show();
					if (!success)
					{
						getPingLun();
						success=true;
					}
				}else
				{
					Toast.makeText(this, "暂无更多数据", Toast.LENGTH_SHORT).show();
				}
			}else
			{
				Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.sp_shoucang:
		case R.id.sp_star:
			// Favouriting requires a login; with an empty uid the user is sent to LoadingActivity
			// instead.
			if (MyApplication.myshaShareprefence.readUid().equals(""))
			{
				Intent intent = new Intent(this,LoadingActivity.class);
				startActivity(intent);
			}else
			{
				if (MyApplication.networkStatusOK(this)) {
					time = MyApplication.getSystemTime();
					get_shoucang();
				} else
				{
					Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
		case R.id.sure_gouwuche:
			// Opens MainActivity and asks ToHome to select index 3; any exception from that call
			// is caught and printed, so the navigation still happens.
			Intent intent =new Intent(this, MainActivity.class);
			startActivity(intent);
			try
			{
				MyApplication.ToHome.onSelect(3);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			
			break;
		case R.id.sure_add_gouwuche:
			// Adding to the cart needs no login, because AddShopCar sends the device flag when uid
			// is empty.
			if (MyApplication.networkStatusOK(this)) {
				time = MyApplication.getSystemTime();
				AddShopCar();
			} else
			{
				Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.sp_buy_now:
			// buy_now is set before the login check, so it is true even when the user is sent to
			// log in.
			buy_now=true;
			if (uid.equals("")) {
				Intent intent1 = new Intent(ShangPinInfo.this, LoadingActivity.class);
				startActivity(intent1);
			} else {
				if (MyApplication.networkStatusOK(this)) {
					time = MyApplication.getSystemTime();
					DecimalFormat fnum = new DecimalFormat("0.00");    
					// The amount passed uses entity's price times the quantity in "0.00" form,
					// e.g. price "12.5" and num 2 give "25.00"; get_YunFei computes its own total
					// separately from the displayed member price.
					get_YunFei(fnum.format(Double.parseDouble(entity.getPrice())*num));
				} else
				{
					Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
		case R.id.title1_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 创建PopupWindow
	 */
	private void initPopuptWindow() {
		// 获取自定义布局文件activity_pop.xml的视图
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Inflated with no parent; the size comes from the PopupWindow constructor below, which
		// fills the screen.
		View popupView = layoutInflater.inflate(R.layout.activity_pop, null);
		
		// 创建PopupWindow实例,宽度和高度都是MATCH_PARENT
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		mPopupWindow.setFocusable(true);
		// Focusable and outside-touchable together with the background drawable let a touch
		// outside the content dismiss the popup.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Dims the whole activity window to 0.6 alpha; poponDismissListener puts it back to 1 on
		// every dismiss path, including a successful share.
		backgroundAlpha(0.6f);
	// 在dismiss中恢复透明度
		mPopupWindow.setOnDismissListener(new poponDismissListener());
		// 这里监听popupwindow中控件的点击
		
		
		// 点击上边关闭
		View shangbian = popupView.findViewById(R.id.shangbian);
		// Touching the area above the share buttons closes the popup.
		shangbian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		
		
		// 点击分享到微信好友
		View weixinhaoyou = popupView.findViewById(R.id.weixinhaoyou);
		weixinhaoyou.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(ShangPinInfo.this, "微信好友", 100).show();
				weixinhaoyou();
			}
		});
		
		// 点击分享到微信朋友圈
		View weixinpengyouquan = popupView.findViewById(R.id.weixinpengyouquan);
		weixinpengyouquan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(ShangPinInfo.this, "微信朋友圈", 100).show();
				weixinpengyouquan();
			}
		});
		
		// 点击分享到QQ好友
		View qqhaoyou = popupView.findViewById(R.id.qqhaoyou);
		qqhaoyou.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				qqhaoyou();
			}
		});
		
		// 点击分享到QQ空间
		View qqkongjian = popupView.findViewById(R.id.qqkongjian);
		qqkongjian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				qqkongjian();
			}
		});
		
		// 分享到新浪微博
		View sinaweibo = popupView.findViewById(R.id.sinaweibo);
		sinaweibo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fenxiang_Sina();
			}
		});
		
		
		// The cancel image closes the popup.
		ImageView quxiao = (ImageView) popupView.findViewById(R.id.quxiao);
		quxiao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}
	
	private void addWXPlatform() {
		// Both handlers below are built from these two strings.
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appId, appSecret);
		// The second handler is switched to circle mode so the WEIXIN_CIRCLE share target is
		// registered alongside the plain WEIXIN one.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	/**分享到微信好友*/
	private void weixinhaoyou() {
		// 添加微信平台
				addWXPlatform();
				// 设置微信好友分享内容
				UMImage localImage = new UMImage(this, R.drawable.device);
				// The share image is the last carousel picture kept in imgEntity, prefixed with
				// NetInterface.imghead.
				UMImage urlImage = new UMImage(this, NetInterface.imghead+imgEntity.imgurl);
				WeiXinShareContent weixinContent = new WeiXinShareContent();
				weixinContent.setShareContent(entity.getShopname());
				weixinContent.setTitle(entity.getShopname());
				// Tapping the shared item opens fenxiang1 from the product reply.
				weixinContent.setTargetUrl(entity.fenxiang1);
				weixinContent.setShareMedia(urlImage);
				mController.setShareMedia(weixinContent);
				// 分享微信好友	
		        mController.postShare(this, SHARE_MEDIA.WEIXIN, new SnsPostListener() {

		            @Override
		            public void onStart() {
		                Toast.makeText(ShangPinInfo.this, "开始分享.", Toast.LENGTH_SHORT).show();
		            }

		            @Override
		            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
		                // 200 means success and closes the popup; -101 is shown as not authorized;
		                // any other code is shown only as its number.
		                if (eCode == 200) {
		                    Toast.makeText(ShangPinInfo.this, "分享成功.", Toast.LENGTH_SHORT).show();
		                    mPopupWindow.dismiss();
		                } else {
		                    String eMsg = "";
		                    if (eCode == -101){
		                        eMsg = "没有授权";
		                    }
		                    Toast.makeText(ShangPinInfo.this, "分享失败[" + eCode + "] " + 
		                           eMsg,Toast.LENGTH_SHORT).show();
		                }
		            }
		        });
	}
	
	/**
	 * 添加qq平台
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";	
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(ShangPinInfo.this, appId, appKey);
		// Only the QQ handler is given fenxiang1 as its target URL; the QZone handler below is
		// registered without one.
		qqSsoHandler.setTargetUrl(entity.fenxiang1);
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(ShangPinInfo.this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}
	/**
	 * 分享到QQ空间
	 */
	private void qqkongjian() {
		// 添加qq平台
		addQQQZonePlatform();
		
		// 设置QQ空间分享内容
		UMImage localImage = new UMImage(this, R.drawable.device);
		// Same image, title, text and target URL as the other share methods, posted to QZONE.
		UMImage urlImage = new UMImage(this, NetInterface.imghead+imgEntity.imgurl);
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(entity.getShopname());
		qzone.setTargetUrl(entity.fenxiang1);
		qzone.setTitle(entity.getShopname());
		qzone.setShareMedia(urlImage);
		mController.setShareMedia(qzone);
		// 分享qq空间
        mController.postShare(this, SHARE_MEDIA.QZONE, new SnsPostListener() {

            @Override
            public void onStart() {
                Toast.makeText(ShangPinInfo.this, "开始分享.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    Toast.makeText(ShangPinInfo.this, "分享成功.", Toast.LENGTH_SHORT).show();
                    mPopupWindow.dismiss();
                } else {
                    String eMsg = "";
                    if (eCode == -101){
                        eMsg = "没有授权";
                    }
                    Toast.makeText(ShangPinInfo.this, "分享失败[" + eCode + "] " + 
                           eMsg,Toast.LENGTH_SHORT).show();
                }
            }
        });
	}

	/**
	 * 分享到QQ好友
	 */
	
	private void qqhaoyou() {
		// 添加QQ平台
		addQQQZonePlatform();
				
		// 设置分享内容
		UMImage localImage = new UMImage(this, R.drawable.device);
		// Same content as the QZone share, posted to the QQ platform.
		UMImage urlImage = new UMImage(this, NetInterface.imghead+imgEntity.imgurl);
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(entity.getShopname());
		qqShareContent.setTitle(entity.getShopname());
		qqShareContent.setShareMedia(urlImage);
		qqShareContent.setTargetUrl(entity.fenxiang1);
		mController.setShareMedia(qqShareContent);
		
		// 分享QQ好友
        mController.postShare(this, SHARE_MEDIA.QQ, new SnsPostListener() {

            @Override
            public void onStart() {
                Toast.makeText(ShangPinInfo.this, "开始分享.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    Toast.makeText(ShangPinInfo.this, "分享成功.", Toast.LENGTH_SHORT).show();
                    mPopupWindow.dismiss();
                } else {
                    String eMsg = "";
                    if (eCode == -101){
                        eMsg = "没有授权";
                    }
                    Toast.makeText(ShangPinInfo.this, "分享失败[" + eCode + "] " + 
                           eMsg,Toast.LENGTH_SHORT).show();
                }
            }
        });
	}

	/**分享到微信朋友圈*/
	private void weixinpengyouquan() {
		// 添加微信平台
		addWXPlatform();
		// 设置微信朋友圈分享内容
		UMImage localImage = new UMImage(this, R.drawable.device);
		// Same content again, posted to WEIXIN_CIRCLE, which addWXPlatform registered with
		// setToCircle.
		UMImage urlImage = new UMImage(this, NetInterface.imghead+imgEntity.imgurl);
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(entity.getShopname());
		circleMedia.setTitle(entity.getShopname());
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(entity.fenxiang1);
		mController.setShareMedia(circleMedia);
        mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, new SnsPostListener() {

            @Override
            public void onStart() {
                Toast.makeText(ShangPinInfo.this, "开始分享.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    Toast.makeText(ShangPinInfo.this, "分享成功.", Toast.LENGTH_SHORT).show();
                    mPopupWindow.dismiss();
                } else {
                    String eMsg = "";
                    if (eCode == -101){
                        eMsg = "没有授权";
                    }
                    Toast.makeText(ShangPinInfo.this, "分享失败[" + eCode + "] " + 
                           eMsg,Toast.LENGTH_SHORT).show();
                }
            }
        });
	}
	
	/**分享到新浪*/
	private void Fenxiang_Sina() {
		//设置新浪SSO handler	
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
				
		// The shared text and image are set directly on mController rather than through a
		// per-platform content object.
		mController.setShareContent(entity.getShopname());
		mController.setShareMedia(new UMImage(this, NetInterface.imghead+imgEntity.imgurl));
		mController.directShare(this, mPlatform, new SnsPostListener()
		{
		@Override
		public void onStart()
		{
		Toast.makeText(ShangPinInfo.this, "分享开始", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity)
		{
		// Failure shows a fixed message without the error code, unlike the other share methods.
		if (eCode == 200)
		{
		Toast.makeText(ShangPinInfo.this, "分享成功", Toast.LENGTH_SHORT).show();
		mPopupWindow.dismiss();
		} else
		{
		Toast.makeText(ShangPinInfo.this, "分享失败", Toast.LENGTH_SHORT).show();
		}
		}
		});
	}
	
	   /**设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Applies to the whole activity window, not just the popup; 1 restores full opacity.
        lp.alpha = bgAlpha; // 0.0 - 1.0
        getWindow().setAttributes(lp);
    }
    
	
	class poponDismissListener implements OnDismissListener {

        @Override
        public void onDismiss() {
        	// Restores the window dimmed by initPopuptWindow whenever the popup closes.
        	backgroundAlpha(1f);
        }

    }
    
    /**获取商品收藏*/
	private void get_shoucang()
	{
		FinalHttp http = new FinalHttp();
		// Signed with the time set in onClick just before this call. No onFailure is overridden,
		// so a failed request shows nothing here.
		http.get(NetInterface.CollectionShop+"?uid="+uid+"&shopid="+shopid+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t)
			{
				MyApplication.dismissDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					
					String message = jsonObject.optString("message");
					// "1" saved, "2" already saved, "3" failed; any other value shows no toast.
					if (message.equals("1"))
					{
						Toast.makeText(ShangPinInfo.this, "收藏成功！", Toast.LENGTH_SHORT).show();
					} else if (message.equals("2"))
					{
						Toast.makeText(ShangPinInfo.this, "已收藏！", Toast.LENGTH_SHORT).show();
					}else if (message.equals("3"))
					{
						Toast.makeText(ShangPinInfo.this, "收藏失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}
	/**得到商品信息*/
	private void getdata()
	{
		FinalHttp finalHttp = new FinalHttp();
		Log.v("TAG", NetInterface.ShopInfo+"?shopid="+shopid+"&ctime="+time+"&md5="+md5+"&uid="+uid);
		finalHttp.get(NetInterface.ShopInfo+"?shopid="+shopid+"&ctime="+time+"&md5="+md5+"&uid="+uid, new AjaxCallBack<String>() {

			@Override
			public void onStart()
			{
				// The dialog stays up until onSuccess or onFailure dismisses it.
				MyApplication.showProgressDialog(ShangPinInfo.this, "正在获取数据", "请稍候...");
				super.onStart();
			}
			
			@Override
			public void onSuccess(String t)
			{
				MyApplication.dismissDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					// getString throws JSONException when a key is missing; the catch below then
					// only prints it, so the screen stays unfilled.
					entity.setMessage(jsonObject.getString("message"));
					if (entity.getMessage().equals("1"))
					{
						type=jsonObject.optString("type");
						
						// The visible badges follow the type: normal hides both, flash sale shows
						// the countdown row, special shows the special flag and hides the old
						// price.
						if (jsonObject.optString("type").equals("1")) {
							//普通商品
							shangpin_info_miaosha_lay.setVisibility(View.GONE);
							shangpin_info_tejia_flag.setVisibility(View.GONE);
						}else if (jsonObject.optString("type").equals("2")) {
							//秒杀商品
							shangpin_info_tejia_flag.setVisibility(View.GONE);
							// The "time" field is read as whole seconds; setdata turns it into
							// milliseconds.
							countdown = Long.parseLong(jsonObject
									.optString("time"));
							shangpin_info_miaosha_lay.setVisibility(View.VISIBLE);
						}else if (jsonObject.optString("type").equals("3")) {
							//限时特价
							shangpin_info_tejia_flag.setVisibility(View.VISIBLE);
							shangpin_info_miaosha_lay.setVisibility(View.GONE);
							sp_old_money.setVisibility(View.GONE);
						}
						// carEntity is filled here so buy-now can send it to SureOrder without
						// another request.
						carEntity.shopid=shopid;
						carEntity.money=jsonObject.getString("Vipprice");
						carEntity.title=jsonObject.getString("shopname");
						
						entity.setShopname(jsonObject.getString("shopname"));
						entity.setShopjj(jsonObject.getString("shopjj"));
						entity.setWeburl(jsonObject.getString("weburl"));
						entity.setPrice(jsonObject.getString("price"));
						price=jsonObject.getString("Vipprice");
						entity.setVipprice(jsonObject.getString("Vipprice"));
						entity.setShopnum(jsonObject.getString("shopnum"));
						entity.fenxiang=jsonObject.getString("fenxiang");
						entity.fenxiang1=jsonObject.getString("fenxiang1");
						JSONArray array = jsonObject.getJSONArray("picurls");
						imgEntity=new ImgInfo();
						list = new ArrayList<String>();
						// Every image URL is added to list, while imgEntity is overwritten each
						// pass and keeps only the last one.
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject jsonObject2 = array.getJSONObject(i);
							imgEntity.id=jsonObject2.getString("id");
							imgEntity.imgurl=jsonObject2.getString("imgurl");
							list.add(NetInterface.imghead+imgEntity.imgurl);
						}
						
						// getview must run before setdata: both read list and views filled here,
						// and setdata's tab check loads the web page.
						getview();
						setdata();
						// 记入浏览历史，与页面上显示的一样
						HistoryRecordEntity history = new HistoryRecordEntity();
						history.name = sp_name.getText().toString();
						history.name2 = sp_name2.getText().toString();
						history.money = sp_new_money.getText().toString();
						TANGHUdb.tableHistoryRecord.add(shopid, history);
					} else if (entity.getMessage().equals("2"))
					{
						Toast.makeText(ShangPinInfo.this, "获取列表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(ShangPinInfo.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	/**添加到购物车*/
	private void AddShopCar()
	{
		FinalHttp http = new FinalHttp();
		String url;
		// Exactly one identity is sent: guests send an empty uid and the device flag, logged-in
		// users send the uid and an empty flag.
		if (uid.equals(""))
		{
			url = NetInterface.AddShopCar+"?uid="+""+"&flag="+UUID+"&shopid="+shopid+"&num="+num+"&type="+type
					+"&price="+price+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time);
			Log.v("TAG", NetInterface.AddShopCar+"?uid="+""+"&flag="+UUID+"&shopid="+shopid+"&num="+num+"&type="+type
						+"&price="+price+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time));
		} else
		{
			url = NetInterface.AddShopCar+"?uid="+uid+"&flag="+""+"&shopid="+shopid+"&num="+num+"&type="+type
					+"&price="+price+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time);
			Log.v("TAG", NetInterface.AddShopCar+"?uid="+uid+"&flag="+""+"&shopid="+shopid+"&num="+num+"&type="+type
					+"&price="+price+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time));
		}
		
		http.get(url,new AjaxCallBack<String>() {

			@Override
			public void onStart()
			{
				MyApplication.showProgressDialog(ShangPinInfo.this, "正在提交", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t)
			{
				MyApplication.dismissDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					String mes = jsonObject.optString("message");
					if (mes.equals("1")) {
						try
						{
							// If "num" is missing or not a number, the exception is caught and
							// shop_num keeps its old value, which is still sent on.
							shop_num = Integer.parseInt(jsonObject.optString("num"));
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						// Pushes the server's cart total to ShopCount so the displayed cart count
						// follows the add.
						ShopCount.SendCount(ShangPinInfo.this,shop_num);
						Toast.makeText(ShangPinInfo.this, "添加购物车成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ShangPinInfo.this, "添加购物车失败", Toast.LENGTH_SHORT).show();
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
				MyApplication.dismissDialog();
				Toast.makeText(ShangPinInfo.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}
	
	/**根据屏幕大小设置图片宽高*/
	private void SetScreen()
	{
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The pager is made square with the screen width as its side, e.g. a 1080-pixel-wide
		// screen gives a 1080 by 1080 pager.
		int width=metric.widthPixels;
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(width, width);
		viewPager.setLayoutParams(params3);
	}
	
	public void getview() {
		// Each call builds new pages and appends new dots to ll_dian without clearing the old
		// ones.
		viewsList = new ArrayList<ImageView>();

		// 添加结果头做循环
		int length = list.size()+2;
		for (int i = 0; i < length; i++) {
			ImageView mViewPagerImageView = new ImageView(this);
			LayoutParams viewPagerImageViewParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mViewPagerImageView.setLayoutParams(viewPagerImageViewParams);
			// FIT_XY stretches each picture to fill its square page.
			mViewPagerImageView.setScaleType(ScaleType.FIT_XY);// 设置此处属性记FIT_XY
			viewsList.add(mViewPagerImageView);
		}

		// 设置图点
		imageList = new ArrayList<ImageView>();
		for (int i = 0; i < list.size(); i++) {
			ImageView imageView = new ImageView(this);
			// Each dot's tag is its image index; setimageview_dian colours the dots by list
			// position.
			imageView.setTag(i + "");
			imageView.setBackgroundResource(R.drawable.heidian);
			ll_dian.addView(imageView);
			imageList.add(imageView);
		}

		// Pages start with no image; onPageSelected loads each page's picture when it is selected.
		viewPager.setAdapter(new MyViewpagerAdapter(viewsList, this));
		viewPager.setOnPageChangeListener(changeListener);
		// Starts on page 1, the first real image, not on the mirror page 0.
		viewPager.setCurrentItem(1);		
		
	}

	/**
	 * Loads the selected page's picture, sets the next auto-play target, and jumps off a mirror
	 * page to the real page that shows the same picture.
	 */
	OnPageChangeListener changeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			int lastposition = 0;
			// Page 0 mirrors the last image, so the next target is list.size()+1; with 3 images
			// that is 4.
			if (position==0) {
				if (list.size()>0) {
					imageLoader.displayImage(list.get(list.size()-1),
							viewsList.get(position), options);
				}
				finalpositoin = list.size()+1;
			} else if (position==viewsList.size()-1) {
				if (list.size()>0) {
					imageLoader.displayImage(list.get(0),
							viewsList.get(position), options);
				}
				finalpositoin = 0;
			}else {
				if (list.size()>0) {
					imageLoader.displayImage(list.get(position-1),
							viewsList.get(position), options);
				}
				// A real page targets the page after it; with 3 images page 3 targets 4, the
				// mirror of the first image, so auto-play wraps forward.
				finalpositoin = position+1;
			}
			 // Maps each page to the real page showing the same picture: with 3 images, page 0
			 // maps to 3, page 4 maps to 1, and pages 1 to 3 map to themselves.
			 if(position==0) {
	                lastposition=list.size();
	            } else
	            if(position==list.size()+1) {
	                lastposition= 1;
	            } else {
	            	lastposition=position;
	            }
			if (position != lastposition) {
				// The jump is made without animation so the wrap is not visible; the jump selects
				// the real page, whose own onPageSelected call updates the dots.
				viewPager.setCurrentItem(lastposition, false);
			} else {
				// Real page p lights dot p-1, so page 1 lights the first dot.
				setimageview_dian(position-1);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state)
			{
			case ViewPager.SCROLL_STATE_IDLE:
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				// A finger drag stops auto-play so the runnable does not move the pager under the
				// user.
				handler.removeCallbacks(runnable);
				isstart = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				if (!isstart) {
					// After a drag is released, auto-play resumes 4000 ms later, and only once
					// thanks to isstart.
					handler.postDelayed(runnable, 4000);
					isstart = true;
				}
			}
		}
	};

	// 自动轮播
	Handler handler = new Handler();

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Moves to the target page with animation; the selection then recomputes
			// finalpositoin, so each run advances one page, and the runnable reposts itself every
			// 2000 ms.
			viewPager.setCurrentItem(finalpositoin);
			handler.postDelayed(runnable, 2000); // 每隔2s执行
		}
	};

	// 滑动时图点的切换
	public void setimageview_dian(int pos) {
		// Exactly one dot is red, the one at pos; a pos of -1 or beyond the list leaves every dot
		// black.
		for (int i = 0; i < list.size(); i++) {
			if (pos == i) {
				imageList.get(i).setBackgroundResource(R.drawable.hongdian);
			} else {
				imageList.get(i).setBackgroundResource(R.drawable.heidian);
			}
		}
	}

	@Override
	public void onclicPager(int position) {

		// Tapping a carousel page stops auto-play; it starts again after the next drag settles or
		// on the next onResume.
		isstart = false;
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops auto-play while the screen is not visible, so the runnable does not keep reposting
		// itself in the background.
		handler.removeCallbacks(runnable);
		isstart = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-play restarts 2000 ms after the screen becomes visible again.
		handler.postDelayed(runnable, 2000);
		isstart = true;
		uid = MyApplication.myshaShareprefence.readUid();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Both tabs are first reset to black text and grey lines, then only the chosen one is
		// coloured.
		sp_rb1.setTextColor(Color.BLACK);
		sp_rb2.setTextColor(Color.BLACK);
		sp_line1.setBackgroundColor(Color.rgb(218, 218, 218));
		sp_line2.setBackgroundColor(Color.rgb(218, 218, 218));
		switch (checkedId)
		{
		case R.id.sp_rb1:
			sp_rb1.setTextColor(Color.rgb(224, 24, 61));
			sp_line1.setBackgroundColor(Color.rgb(224, 24, 61));
			linear2.setVisibility(View.GONE);
			linear1.setVisibility(View.VISIBLE);
			// 加载商品详情网页
			sp_webView.loadUrl(NetInterface.imghead2+entity.getWeburl());
			
			final WebSettings settings = sp_webView.getSettings();
			// 单列布局，使网页内容适应屏幕宽度
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// 初始缩放比例
			sp_webView.setInitialScale(138);
			sp_webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links are loaded inside this WebView instead of being handed to another app,
					// and returning true marks the URL as handled.
					view.loadUrl(url);
					return true;
				}
			});
			

			break;
		case R.id.sp_rb2:
			sp_rb2.setTextColor(Color.rgb(224, 24, 61));
			sp_line2.setBackgroundColor(Color.rgb(224, 24, 61));
			linear1.setVisibility(View.GONE);
			linear2.setVisibility(View.VISIBLE);
			
			if (MyApplication.networkStatusOK(this))
			{
				// Reviews are fetched only on the first switch to this tab; later pages come from
				// add_more.
				if (!success)
				{
					getPingLun();
					success=true;
				}
			}else
			{
				Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Set true once a review request has been sent; it keeps the review tab from fetching the same
	 * page again.
	 */
	private boolean success=false;
	/**获取评论列表*/
	private void getPingLun()
	{
		FinalHttp finalHttp = new FinalHttp();
		// Review requests carry no signature and no dialog, and no onFailure is overridden, so a
		// failed load shows nothing.
		Log.v("AS", NetInterface.PingLun+"?shopid="+shopid+"&page="+page);
		finalHttp.get(NetInterface.PingLun+"?shopid="+shopid+"&page="+page, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t)
			{
				try {
					JSONObject jsonObject= new JSONObject(t);
					if (jsonObject.getString("message").equals("1"))
					{
						JSONArray array = jsonObject.getJSONArray("pj");
						// An empty "pj" array only shows a toast; page is not advanced and the
						// adapter below is still rebuilt.
						if (array.length()==0) {
							Toast.makeText(ShangPinInfo.this, "暂无数据", Toast.LENGTH_SHORT).show();
						} else
						{
							// The server says which page to request next, and allpage bounds how
							// far add_more may go.
							page=Integer.parseInt(jsonObject.optString("nextpage"));
							allpage=Integer.parseInt(jsonObject.optString("allpage"));
							for (int i = 0; i < array.length(); i++)
							{
								JSONObject jsonObject2 = array.getJSONObject(i);
								SPPingJiaEntity entity = new SPPingJiaEntity();
								entity.id=jsonObject2.optString("id");
								entity.username=jsonObject2.optString("username");
								entity.content=jsonObject2.optString("content");
								entity.imgurl=jsonObject2.optString("imgurl");
								entity.time=jsonObject2.optString("time");
								entity.glycontent=jsonObject2.optString("glycontent");
								list2.add(entity);
							}
						}
						// A new adapter is built over the whole accumulated list2 after each page.
						adapter = new SPPingJiaAdapter(ShangPinInfo.this, list2);
						sp_pinglun.setAdapter(adapter);
					} else
					{
						Toast.makeText(ShangPinInfo.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}
	
	/**获取购物车产品总数量*/
	private void get_shopnum()
	{
		FinalHttp http = new FinalHttp();
		String url;
		// Same guest or user identity rule as AddShopCar.
		if (uid.equals("")) {
			url = NetInterface.getShopNum+"?uid="+""+"&flag="+UUID+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time);
			Log.v("AS", NetInterface.getShopNum+"?uid="+""+"&flag="+UUID+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time));
		} else {
			url = NetInterface.getShopNum+"?uid="+uid+"&flag="+""+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time);
			Log.v("AS", NetInterface.getShopNum+"?uid="+uid+"&flag="+""+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time));
		}
		
		http.get(url,new AjaxCallBack<String>() {

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onSuccess(String t)
			{
				try {
					JSONObject jsonObject = new JSONObject(t);
					
					String mes = jsonObject.optString("message");
					
					if (mes.equals("1")) {
						shop_num = Integer.parseInt(jsonObject.optString("num"));
						ShopCount.SendCount(ShangPinInfo.this,shop_num);
					} 
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}
	/**获取运费*/
	private void get_YunFei(String money) {
		// The unit price is parsed from the displayed member price with the "￥" removed, and the
		// quantity from the quantity text; this local num hides the field of the same name.
		float danjia=Float.parseFloat(sp_new_money.getText().toString().replace("￥", ""));
		float num=Float.parseFloat(sp_num.getText().toString());
		// Rounds to two decimals: 9.99 times 3 gives about 29.970001, which becomes 2997.0001,
		// rounds to 2997 and divides back to 29.97.
		sum=Math.round(danjia*num*100)/100f;
		FinalHttp http = new FinalHttp();
		Log.v("AS", NetInterface.GetYunFei+"?uid="+uid+"&money="+sum+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time));
		http.get(NetInterface.GetYunFei+"?uid="+uid+"&money="+sum+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time),new AjaxCallBack<String>() {

			@Override
			public void onStart()
			{
				MyApplication.showProgressDialog(ShangPinInfo.this, "正在计算运费", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t)
			{
				YouHui youHui = new YouHui();
				MyApplication.dismissDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					if (jsonObject.optString("message").equals("1")) {
						String yf=jsonObject.optString("yf");
						String youhuiquan_num = jsonObject.optString("num");
						/**
						 * 没有优惠券，优惠券列表为空
						 */
						youHui.list.clear();
						entities.clear();
						if (!youhuiquan_num.equals("0")) {
							JSONArray array = jsonObject.getJSONArray("coupons");
							for (int i = 0; i < array.length(); i++)
							{
								JSONObject jsonObject2 = array.getJSONObject(i);
								YouhuiquanListEntity entity = new YouhuiquanListEntity();
								entity.id=jsonObject2.optString("cid");
								entity.name=jsonObject2.optString("title");
								entity.money=jsonObject2.optString("money");
								entity.use=jsonObject2.optString("limit");
								entity.date=jsonObject2.optString("time");
								entities.add(entity);
							}
							// youHui.list now refers to the same list object as entities, not a
							// copy.
							youHui.list=entities;
						}
						Intent intent = new Intent(ShangPinInfo.this,SureOrder.class);
						Bundle bun = new Bundle();
						bun.putString("paymoney", money);
						bun.putString("danjia", danjia+"");
						// This second put under "paymoney" replaces the first, so SureOrder
						// receives the rounded sum, not the money argument.
						bun.putString("paymoney", sum+"");
						bun.putString("yf", yf);
						bun.putString("num", youhuiquan_num);
						// SureOrder is always told this is a buy-now order.
						bun.putBoolean("buy_now", true);
						// ShangPinInfo.this.num reaches the quantity field, since the local num in
						// this method hides it.
						carEntity.num=ShangPinInfo.this.num+"";
						sure_list.add(carEntity);
						bun.putSerializable("list_shops", (Serializable)sure_list);
						// The coupon object is attached only when the server reported at least one
						// coupon.
						if (!youhuiquan_num.equals("0")) {
							bun.putSerializable("list", youHui);
						}
						intent.putExtras(bun);
						startActivity(intent);
						
						// Emptied after starting SureOrder so the next buy-now sends one item
						// again.
						sure_list.clear();
					} else {
						Toast.makeText(ShangPinInfo.this, "获取运费失败", Toast.LENGTH_SHORT).show();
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
				// Also cleared on failure so a retry does not send two lines.
				sure_list.clear();
				MyApplication.dismissDialog();
				Toast.makeText(ShangPinInfo.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	/*总款*/
	private float sum;
	
	/**
	 * 更新页面的 adapter
	 */
	class MyFragmentPageAdapter extends FragmentPagerAdapter{

		public MyFragmentPageAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Pages are served straight from fragList by position, and the count is its size.
			return fragList.get(position);
		}

		@Override
		public int getCount() {
			return fragList.size();
		}
		
	}
	
	/**
	 * 页面切换时更新选项卡样式
	 */
	class MyListener implements OnPageChangeListener{

		@Override
		public void onPageSelected(int position) {
			// Same styling as onCheckedChanged: page 0 highlights the first tab, page 1 the
			// second, and any other position leaves both grey.
			sp_rb1.setTextColor(Color.BLACK);
			sp_rb2.setTextColor(Color.BLACK);
			sp_line1.setBackgroundColor(Color.rgb(218, 218, 218));
			sp_line2.setBackgroundColor(Color.rgb(218, 218, 218));
			switch (position) {
			case 0:
				sp_rb1.setTextColor(Color.rgb(224, 24, 61));
				sp_line1.setBackgroundColor(Color.rgb(224, 24, 61));
				break;
			case 1:
				sp_rb2.setTextColor(Color.rgb(224, 24, 61));
				sp_line2.setBackgroundColor(Color.rgb(224, 24, 61));
				break;

			default:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			
		}
		
	}
	
}
