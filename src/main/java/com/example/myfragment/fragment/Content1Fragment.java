/*
 * Builds the home screen: an auto-advancing, looping image carousel, five module buttons, a dial
 * button and a search bar. onCreateView finds the views, wires the clicks and, when the network is
 * up, fetches one JSON payload. That payload fills the carousel (list, list_top) and the modules
 * (list_mode). Taps on carousel pages and module buttons both go through jump_activity, which
 * picks a screen from the entry's type code. A single Handler runnable advances the carousel every
 * 2000 ms; it is started and stopped from the lifecycle callbacks and the pager's drag state, with
 * isstart tracking whether it is posted.
 */
package com.example.myfragment.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.activity.AdWebViewActivity;
import com.example.myfragment.activity.FeedBackActivity;
import com.example.myfragment.activity.HelpActivity;
import com.example.myfragment.activity.MainActivity;
import com.example.myfragment.activity.MiaoShaActivity;
import com.example.myfragment.activity.MyCollectionActivity;
import com.example.myfragment.activity.RegisterActivity;
import com.example.myfragment.activity.TodaySaleActivity;
import com.example.myfragment.activity.YouHuiHDActivity;
import com.example.myfragment.activity.YouhuiquanActivity;
import com.example.myfragment.activity.ZhuanTiHDActivity;
import com.example.myfragment.activity.ZhuanTiJJActivity;
import com.example.myfragment.adapter.MyViewpagerAdapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.HomepaeEntity;
import com.example.myfragment.network.NetInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/************************************************
 * 首页
 *************************************************/
public class Content1Fragment extends Fragment implements View.OnClickListener,MyViewpagerAdapter.PagerOnclic {
	
	/**拨打电话按钮*/
	private ImageView title_right;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Carousel image URLs, filled in get_data at the same index as list_top, so list.get(i) and
	 * list_top.get(i) describe the same banner.
	 */
	List<String> list;
	private Context context;

	
	ViewPager viewPager;
	LinearLayout ll_dian;
	/**
	 * Carousel pages, always list.size()+2 long: page 0 mirrors the last banner, page
	 * list.size()+1 mirrors the first, and pages 1..list.size() are the real banners.
	 */
	List<ImageView>viewsList;
	/**
	 * One indicator dot per banner, indexed like list, so dot i belongs to page i+1.
	 */
	List<ImageView>imageList;
	
	/**
	 * Page the runnable moves to on its next tick; onPageSelected keeps it one ahead of the
	 * current page.
	 */
	int finalpositoin=1;
	/**
	 * True while the runnable is posted; it lets onPageScrollStateChanged avoid posting a second
	 * copy.
	 */
	boolean isstart=false;
	
	/**五个模块按钮*/
	private ImageView home_one;
	private ImageView home_two;
	private ImageView home_three;
	private ImageView home_four;
	private ImageView home_five;
	
	private LinearLayout linearLayout;
	private LinearLayout linearLayout1;
	
	/**轮播图上面数据的容器*/
	private List<HomepaeEntity> list_top=new ArrayList<HomepaeEntity>();
	
	/**五个模块数据的容器*/
	private List<HomepaeEntity> list_mode=new ArrayList<HomepaeEntity>();

	/**
	 * Timestamp shared by coupons_click and get_youhuiquan; it is sent as ctime and also hashed,
	 * so both parts of one request must use the same value.
	 */
	private String time;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_content, container,false);
		
		// Every image falls back to the launcher icon while loading, on an empty URI or on
		// failure, and is cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.ic_launcher) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.ic_launcher) // 设置图片加载或解码过程中发生错误显示的图片	
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)
			.build();
		
		// Views must be looked up before init_listener runs, because it calls setOnClickListener
		// on these same fields.
		FindById(view);
		init_listener();
		   
		context = getActivity();
		list=new ArrayList<String>();
		
		// With no network, nothing is fetched and the carousel and modules stay empty; module taps
		// then fail inside onClick's try blocks.
		if (MyApplication.networkStatusOK(getActivity())) {
			get_data();
		} else {
			Toast.makeText(getActivity(), "请检查你的网络", Toast.LENGTH_SHORT).show();
		}
		return view;
	}
	
	
	
	@Override
	public void onStop() {
		// Stops auto-advance while the fragment is not visible.
		handler.removeCallbacks(runnable);
		isstart=false;
		super.onStop();
	}



	@Override
	public void onResume() {
		// Removing first keeps a resumed fragment from ending up with two runnables, each
		// re-posting itself and advancing the pager twice as often.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 2000);
		isstart=true;
		super.onResume();
	}

	private RelativeLayout homepage_search_lay;
	/**初始化UI控件*/
	private void FindById(View view) {
		title_right=(ImageView) view.findViewById(R.id.title2_right);
		
		home_one=(ImageView) view.findViewById(R.id.home_youhui);
		home_two=(ImageView) view.findViewById(R.id.home_sousuo);
		home_three=(ImageView) view.findViewById(R.id.home_fenlei);
		home_four=(ImageView) view.findViewById(R.id.home_miaosha);
		home_five=(ImageView) view.findViewById(R.id.home_tejia);
		
		linearLayout=(LinearLayout) view.findViewById(R.id.double_img_layout);
		linearLayout1=(LinearLayout) view.findViewById(R.id.two_img_layout);
		
		viewPager=(ViewPager) view.findViewById(R.id.mViewPager);
		ll_dian=(LinearLayout) view.findViewById(R.id.ll_dian);
		homepage_search_lay=(RelativeLayout) view.findViewById(R.id.homepage_search_lay);
	}
	
	/**
	 * 获取轮播图
	 */
	public void getview(){
		// Example: 3 banners give 5 pages. Images are not set here; onPageSelected loads each
		// page's image when that page is shown.
		viewsList= new ArrayList<ImageView>();
		int length=list.size()+2;
		for (int i = 0; i < length; i++) {
			 ImageView mViewPagerImageView = new ImageView(context);
			 ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams(
			                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			            mViewPagerImageView.setLayoutParams(viewPagerImageViewParams);
			            mViewPagerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			            viewsList.add(mViewPagerImageView);
		}
		imageList=new ArrayList<ImageView>();
		// Each dot is tagged with its index as a string and gets 5 px side margins.
		for (int i = 0; i < list.size(); i++) {
			ImageView imageView=new ImageView(context);
			imageView.setTag(i+"");
			imageView.setBackgroundResource(R.drawable.heidian);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(params);
			ll_dian.addView(imageView);
			imageList.add(imageView);
		}
		
		
		// The adapter gets this fragment as its PagerOnclic, so page taps arrive in onclicPager
		// with the adapter page index.
		MyViewpagerAdapter adapter=new MyViewpagerAdapter(viewsList,this);
		viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(changeListener);
        viewPager.setCurrentItem(1);
	}

	/**
	 * Highlights only the dot at position. Any position outside 0..list.size()-1 leaves every dot
	 * in the default state.
	 */
	public void setimageview_dian(int position){
        for (int i = 0; i < list.size(); i++) {
        	if (position==i) {
        		imageList.get(i).setBackgroundResource(R.drawable.hongdian);
			}else {
				imageList.get(i).setBackgroundResource(R.drawable.heidian);
			}
		}
	}
	/**
	 * Keeps the looping illusion: it loads the matching image into the selected page, sets the
	 * next auto-advance target, and moves off the mirror pages without animation.
	 */
	ViewPager.OnPageChangeListener changeListener =new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Trace with 3 banners. Page 0 shows banner 2 and page 4 shows banner 0. A real page p
			// shows banner p-1 and sets finalpositoin to p+1, so from page 3 the next tick goes to
			// mirror page 4.
			if (position==0) {
				ImageLoader.getInstance().displayImage(list.get(list.size()-1),viewsList.get(position), options);
				finalpositoin=list.size()+1; 
			}else if (position==viewsList.size()-1) {
				ImageLoader.getInstance().displayImage(list.get(0),viewsList.get(position), options);
				finalpositoin=0;
			}else {
				ImageLoader.getInstance().displayImage(list.get(position-1),viewsList.get(position), options);
				finalpositoin=position+1;
			}
			
			// 首尾两页是循环用的副本，跳到对应的真实页
			int realPosition=position;
			if (position==0) {
				realPosition=list.size();
			}else if (position==list.size()+1) {
				realPosition=1;
			}
			// On a mirror page it jumps, without animation, to the real page showing the same
			// banner. For example 0 goes to 3 and 4 goes to 1. That real page's own selection then
			// sets the dots and finalpositoin.
			if (position!=realPosition) {
				viewPager.setCurrentItem(realPosition,false);
			}else{
		        setimageview_dian(position-1);
			}
		}
		
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// The user dragging cancels auto-advance. When the pager settles after a drag, it is
			// restarted once, guarded by isstart. The idle state changes nothing.
			if (state==ViewPager.SCROLL_STATE_IDLE) {
			}else if (state==ViewPager.SCROLL_STATE_DRAGGING) {
				handler.removeCallbacks(runnable);
				isstart=false;
			}else if (state==ViewPager.SCROLL_STATE_SETTLING) {
				if (isstart==false) {
					handler.postDelayed(runnable, 2000);
					isstart=true;
				}
			}
		}
	};
	
	  Handler handler=new Handler();
	  /**
	   * Self-rescheduling tick: it jumps to finalpositoin and posts itself again after 2000 ms,
	   * until someone calls removeCallbacks.
	   */
	  Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
            // Jumping to a mirror page triggers onPageSelected, which sends the pager on to the
            // matching real page.
            viewPager.setCurrentItem(finalpositoin);
            handler.postDelayed(this, 2000);
		}
	} ;
	private void init_listener() {
		title_right.setOnClickListener(this);
		
		home_one.setOnClickListener(this);
		home_two.setOnClickListener(this);
		home_three.setOnClickListener(this);
		home_four.setOnClickListener(this);
		home_five.setOnClickListener(this);
		homepage_search_lay.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Module buttons map in order to list_mode indices 0..4. The try blocks swallow failures
		// such as an IndexOutOfBoundsException when the data has not arrived yet.
		switch (v.getId()) {
		case R.id.home_youhui:
			try {
				jump_activity(list_mode, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.home_sousuo:
			try {
				jump_activity(list_mode, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.home_fenlei:
			try {
				jump_activity(list_mode, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.home_miaosha:
			try {
				jump_activity(list_mode, 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.home_tejia:
			try {
				jump_activity(list_mode, 4);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		case R.id.title2_right:
			Intent intent = new Intent();        
		    intent.setAction(Intent.ACTION_DIAL);     
		    intent.setData(Uri.parse("tel:4000000000"));          
		    startActivity(intent);
			break;
		// Switches MainActivity to tab index 2, the same target as type "9" in jump_activity.
		case R.id.homepage_search_lay:
			Log.v("TAG", "点击搜索");
			MainActivity.ON_CHANG_FRAGMENT.changfragment(2);
			break;
		default:
			break;
		}
	}



	
	/**根据屏幕大小，设置控件大小*/
	@SuppressWarnings("deprecation")
	private void SetScreen() {
		// Scales the two module rows to 720x228 and 720x380 reference sizes and sizes the pager to
		// the screen width.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		
		MyApplication.ScaleScreenHelper.loadView(720, 228, linearLayout);
		MyApplication.ScaleScreenHelper.loadView(720, 380, linearLayout1);
		
		// Keeps a 720:327 aspect ratio. Example: width 1080 gives 1080*327/720 = 490 px after
		// integer division.
		RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(width, width*327/720);
		viewPager.setLayoutParams(params3);
	}
	
	@Override
	public void onclicPager(int position) {
		// Auto-advance stays stopped after the tap. onResume restarts it when the user comes back
		// from the opened screen.
		isstart=false;
		handler.removeCallbacks(runnable);
		// Pager pages are offset by one from banners because of the leading mirror page, so page 1
		// is list_top index 0.
		jump_activity(list_top, position-1);
		
		Log.v("TAG", "list_top.get(position - 1).type="+list_top.get(position - 1).type);
	}
	
	/**
	 * Parses the home payload. "Pics" fills the carousel and "pic" fills the five modules. Image
	 * URLs are stored with NetInterface.imghead in front.
	 */
	private void get_data() {
		FinalHttp  http=new FinalHttp();
		http.get(NetInterface.HomePage, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object=new JSONObject(t);
					String message=object.optString("message");
					// Any message other than "1" counts as a server error and builds nothing. A
					// missing array throws JSONException, which is only printed.
					if (message.equals("1")) {
						
						JSONArray array=object.getJSONArray("Pics");
						for (int i = 0; i < array.length(); i++) {
							HomepaeEntity entity=new HomepaeEntity();
							
							JSONObject obj=array.getJSONObject(i);
							entity.id=obj.optString("id");
							entity.imgurl=NetInterface.imghead+obj.optString("imgurl");
							entity.type=obj.optString("type");
							entity.t_id=obj.optString("t_id");
							entity.weburl=obj.optString("web");
							entity.tztype=obj.optString("tztype");
							entity.tzweb=obj.optString("tzweb");
							entity.title=obj.optString("title");
							
							// list gets the same URL as entity.imgurl, kept separately for the
							// carousel pages.
							list.add(NetInterface.imghead+obj.optString("imgurl"));
							list_top.add(entity);
						}
						// The pages are built only after every banner is parsed, because getview
						// sizes the pages and dots from list.size().
						getview();
						
						
						JSONArray array2=object.getJSONArray("pic");
						for (int i = 0; i < array2.length(); i++) {
							HomepaeEntity entity=new HomepaeEntity();
							
							JSONObject obj=array2.getJSONObject(i);
							entity.id=obj.optString("id");
							entity.imgurl=NetInterface.imghead+obj.optString("imgurl");
							entity.type=obj.optString("type");
							entity.t_id=obj.optString("t_id");
							entity.weburl=obj.optString("web");
							
							entity.tztype=obj.optString("tztype");
							entity.tzweb=obj.optString("tzweb");
							entity.title=obj.optString("title");
							
							list_mode.add(entity);
						}
							// Runs after list_mode is complete, since setdata reads indices 0 to
							// 4.
							setdata();
					}else {
						Toast.makeText(context, "服务器数据异常", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(context, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
			
		});
	}

	/**设置五个模块的数据*/
	private void setdata() {
		// Expects at least five module entries. Entry i goes to the i-th button, in the same order
		// onClick uses to open it.
		imageLoader.displayImage(list_mode.get(0).imgurl, home_one, options);
		imageLoader.displayImage(list_mode.get(1).imgurl, home_two, options);
		imageLoader.displayImage(list_mode.get(2).imgurl, home_three, options);
		imageLoader.displayImage(list_mode.get(3).imgurl, home_four, options);
		imageLoader.displayImage(list_mode.get(4).imgurl, home_five, options);
	}

	/**
	 * Routes a tapped banner or module by its type code, "1" to "18". Web types pass weburl as
	 * linkurl, topic types pass t_id, and "9" and "10" switch MainActivity tabs 2 and 1. An
	 * unknown type does nothing.
	 */
	@SuppressWarnings("unused")
	private void jump_activity(List<HomepaeEntity> list,int index) {
		Log.v("TAG", "index="+index);
		
		// Types "1", "2" and "16" open the web view with a fixed title. Type "18" also forwards
		// tztype, tzweb and the entry's own title.
		if (list.get(index).type.equals("1")) {
			Log.v("TAG", "刮刮卡");
			Intent intent_web=new Intent(getActivity(),AdWebViewActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("title", "刮刮卡");
			bundle.putString("linkurl", list.get(index).weburl);
			intent_web.putExtras(bundle);
			startActivity(intent_web);
		}else if (list.get(index).type.equals("2")) {
			Log.v("TAG", "大转盘");
			Intent intent_web=new Intent(getActivity(),AdWebViewActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("title", "大转盘");
			bundle.putString("linkurl", list.get(index).weburl);
			intent_web.putExtras(bundle);
			startActivity(intent_web);
		}else if (list.get(index).type.equals("3")) {
			Log.v("TAG", "详细专题");
			Intent intent_ztxq=new Intent(getActivity(),ZhuanTiHDActivity.class);
			Bundle bundle3=new Bundle();
			bundle3.putString("t_id", list.get(index).t_id);
			intent_ztxq.putExtras(bundle3);
			startActivity(intent_ztxq);
		}else if (list.get(index).type.equals("4")) {
			Log.v("TAG", "专题简介");
			Intent intent_ztjj=new Intent(getActivity(),ZhuanTiJJActivity.class);
			Bundle bundle4=new Bundle();
			bundle4.putString("t_id", list.get(index).t_id);
			intent_ztjj.putExtras(bundle4);
			startActivity(intent_ztjj);
		}else if (list.get(index).type.equals("5")) {
			Log.v("TAG", "公告");
			Intent intent_gg=new Intent(getActivity(),HelpActivity.class);
			startActivity(intent_gg);
		}else if (list.get(index).type.equals("6")) {
			Log.v("TAG", "帮助");
			Intent intent_bz=new Intent(getActivity(),HelpActivity.class);
			startActivity(intent_bz);
		}else if (list.get(index).type.equals("7")) {
			Log.v("TAG", "特价商品");
			Intent intent_tj=new Intent(getActivity(),TodaySaleActivity.class);
			startActivity(intent_tj);
		}else if (list.get(index).type.equals("8")) {
			Log.v("TAG", "秒杀商品");
			Intent intent_ms=new Intent(getActivity(),MiaoShaActivity.class);
			startActivity(intent_ms);
		}else if (list.get(index).type.equals("9")) {
			Log.v("TAG", "搜索");
			MainActivity.ON_CHANG_FRAGMENT.changfragment(2);
		}else if (list.get(index).type.equals("10")) {
			Log.v("TAG", "分类");
			MainActivity.ON_CHANG_FRAGMENT.changfragment(1);
		}else if (list.get(index).type.equals("11")) {
			Log.v("TAG", "优惠券列表");
			Intent intent_yhq=new Intent(getActivity(),YouhuiquanActivity.class);
			startActivity(intent_yhq);
		}else if (list.get(index).type.equals("12")) {
			Log.v("TAG", "意见反馈");
			Intent intent_yjfk=new Intent(getActivity(),FeedBackActivity.class);
			startActivity(intent_yjfk);
		}else if (list.get(index).type.equals("13")) {
			Log.v("TAG", "注册");
			Intent intent_zc=new Intent(getActivity(),RegisterActivity.class);
			startActivity(intent_zc);
		}else if (list.get(index).type.equals("14")) {
			Log.v("TAG", "搜藏");
			Intent intent_sc=new Intent(getActivity(),MyCollectionActivity.class);
			startActivity(intent_sc);
		}else if (list.get(index).type.equals("15")) {
			Log.v("TAG", "领取优惠券");
			// For a coupon entry, t_id is used as the coupon id.
			coupons_click(list.get(index).t_id);
		}else if (list.get(index).type.equals("16")) {
			Log.v("TAG", "示例商店");
			Log.v("TAG", "weburl="+list.get(index).weburl);
			Intent intent_web=new Intent(getActivity(),AdWebViewActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("title", "示例商店");
			bundle.putString("linkurl", list.get(index).weburl);
			intent_web.putExtras(bundle);
			startActivity(intent_web);
		}else if (list.get(index).type.equals("17")) {
			Intent intent_ztxq=new Intent(getActivity(),YouHuiHDActivity.class);
			startActivity(intent_ztxq);
		}else if (list.get(index).type.equals("18")) {
			Log.v("TAG", "web页");
			Log.v("TAG", "linkurl="+list.get(index).weburl);
			Log.v("TAG", "tztype="+list.get(index).tztype);
			Log.v("TAG", "tzweb="+list.get(index).tzweb);
			Intent intent_web=new Intent(getActivity(),AdWebViewActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("linkurl", list.get(index).weburl);
			bundle.putString("tztype", list.get(index).tztype);
			bundle.putString("tzweb", list.get(index).tzweb);
			bundle.putString("title", list.get(index).title);
			intent_web.putExtras(bundle);
			startActivity(intent_web);
		}
		
		
	}

	
	/**
	 * Requests a coupon only if a uid is stored and the network is up; otherwise it shows a toast
	 * and makes no request. time is set here, before get_youhuiquan builds its URL from it.
	 */
	private void coupons_click(String coupons_id) {
		if (!MyApplication.myshaShareprefence.readUid().equals("")) {
			if (MyApplication.networkStatusOK(getActivity())) {
				time=MyApplication.getSystemTime();
				get_youhuiquan(coupons_id);
			}else {
			    Toast.makeText(getActivity(), "请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		}else {
		   Toast.makeText(getActivity(), "请登录后再领取优惠券", Toast.LENGTH_SHORT).show();	
		}
	}

	private void get_youhuiquan(String id) {
		FinalHttp http=new FinalHttp();
		// The md5 parameter is MyApplication.getMD5Str of the same time value sent as ctime, with
		// a fixed prefix. The server can then check the two together.
		http.get(NetInterface.GetYouHuiQuan+"?uid="+MyApplication.myshaShareprefence.readUid()+"&id="+id+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				MyApplication.showProgressDialog(getActivity(), "正在领取", "请稍候...");
				super.onStart();
			}
			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object=new JSONObject(t);
					String message=object.optString("message");
					// Message "1" means the coupon was claimed and "3" means it was already
					// claimed; any other value counts as a failure. A body that is not JSON shows
					// no toast, though the progress dialog is still dismissed.
					if (message.equals("1")) {
						Toast.makeText(context, "领取成功", Toast.LENGTH_SHORT).show();
					}else if(message.equals("3")){
						Toast.makeText(context, "您已领取过该优惠券", Toast.LENGTH_SHORT).show();	
					}else{
						Toast.makeText(context, "领取失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(context, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
			
		});
	}
	  
}
