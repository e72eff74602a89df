/*
 * Shows one special-topic page, chosen by the "t_id" extra. onCreate builds a list whose header
 * holds an auto-advancing ViewPager with dot indicators and up to three coupon images. It then
 * starts two independent requests: get_data fills the pager and the coupons, and get_shops fills
 * the grouped goods below. A Handler runnable advances the pager every 2 seconds; onResume starts
 * it, onStop, a tap on a page or a drag stops it, and a drag that settles restarts it, with
 * isstart recording whether it runs. The static coupons_click and get_youhuiquan claim a coupon
 * for any Activity.
 */
package com.example.myfragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.adapter.MyViewpagerAdapter;
import com.example.myfragment.adapter.ZhuanTiHuoDongAdapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.ShopsInfo;
import com.example.myfragment.entity.ZhuanTiHuoDongInfo;
import com.example.myfragment.network.NetInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题活动详情（extra "t_id"）：上方轮播图和最多三张优惠券（点击领取），下面按分组显示专题商品，
 * 点击商品进入商品详情。
 */
public class ZhuanTiHDActivity extends BaseActivity implements View.OnClickListener, MyViewpagerAdapter.PagerOnclic {

	private TextView title_text;
	private ImageView title_left, title_right;
	private TextView to_top;
	private PullToRefreshListView listView;
	private ViewPager viewPager;
	private LinearLayout ll_dian, yhq_lay;
	/**
	 * There are three slots, set by the header layout; yhq_ids[i] holds the cid of the coupon
	 * shown in yhq_imgs[i]. get_data fills it and onClick reads it, and entries stay null until
	 * get_data succeeds.
	 */
	private ImageView[] yhq_imgs = new ImageView[3];
	private String[] yhq_ids = new String[3];
	private ZhuanTiHuoDongAdapter adapter;
	private List<ZhuanTiHuoDongInfo> list = new ArrayList<ZhuanTiHuoDongInfo>();
	/** 轮播图地址 */
	private List<String> pics = new ArrayList<String>();
	/**
	 * viewsList holds the pager pages and imageList the matching dots, index for index; only
	 * getview fills them.
	 */
	private List<ImageView> viewsList = new ArrayList<ImageView>();
	private List<ImageView> imageList = new ArrayList<ImageView>();
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * isstart tracks whether the runnable is thought to be queued, so the settling callback does
	 * not queue a second copy.
	 */
	private boolean isstart = false;
	private String t_id = "", time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zhuantihuodong);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		// The value is sent as the id of both topic requests.
		t_id = getIntent().getExtras().getString("t_id");
		FindById();
		if (MyApplication.networkStatusOK(this)) {
			time = MyApplication.getSystemTime();
			// Both requests share one timestamp and run in parallel, so either may finish first;
			// they write to separate lists and views.
			get_data();
			get_shops();
		} else {
			Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The runnable reposts itself, so this one post keeps the pager cycling until onStop or a
		// tap removes it.
		handler.postDelayed(runnable, 2000);
		isstart = true;
	}

	@Override
	protected void onStop() {
		handler.removeCallbacks(runnable);
		isstart = false;
		super.onStop();
	}

	private void FindById() {
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("专题活动");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		to_top = (TextView) findViewById(R.id.zt_to_top);
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-to-refresh is turned off; the widget serves only as a list that carries the header.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		// 轮播图和优惠券是列表的头部
		View header = LayoutInflater.from(this).inflate(R.layout.content_zhuantihuodong, listView.getRefreshableView(), false);
		viewPager = (ViewPager) header.findViewById(R.id.zthd_viewpager);
		ll_dian = (LinearLayout) header.findViewById(R.id.zthd_ll_dian);
		yhq_lay = (LinearLayout) header.findViewById(R.id.zthd_yhq_lay);
		yhq_imgs[0] = (ImageView) header.findViewById(R.id.zthd_one_yhq);
		yhq_imgs[1] = (ImageView) header.findViewById(R.id.zthd_two_yhq);
		yhq_imgs[2] = (ImageView) header.findViewById(R.id.zthd_three_yhq);
		// addHeaderView is called before setAdapter, which older ListView versions require; the
		// header becomes position 0.
		listView.getRefreshableView().addHeaderView(header);
		// The anonymous subclass supplies viewOnclick, which opens ShangPinInfo with the tapped
		// goods' id under "shopid".
		adapter = new ZhuanTiHuoDongAdapter(this, list) {

			@Override
			protected void viewOnclick(ShopsInfo info) {
				Intent intent = new Intent(ZhuanTiHDActivity.this, ShangPinInfo.class);
				Bundle bundle = new Bundle();
				bundle.putString("shopid", info.id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
		listView.setAdapter(adapter);
		title_left.setOnClickListener(this);
		to_top.setOnClickListener(this);
		for (int i = 0; i < yhq_imgs.length; i++) {
			yhq_imgs[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			finish();
			break;
		case R.id.zt_to_top:
			// setSelection(0) jumps back to the header, because the header takes position 0.
			listView.getRefreshableView().setSelection(0);
			break;
		case R.id.zthd_one_yhq:
			coupons_click(this, yhq_ids[0]);
			break;
		case R.id.zthd_two_yhq:
			coupons_click(this, yhq_ids[1]);
			break;
		case R.id.zthd_three_yhq:
			coupons_click(this, yhq_ids[2]);
			break;
		default:
			break;
		}
	}

	/** 点击轮播图停止自动轮播 */
	@Override
	public void onclicPager(int position) {
		// After a tap, only a later drag that settles or a new onResume starts the carousel again.
		isstart = false;
		handler.removeCallbacks(runnable);
	}

	// 自动轮播，每2秒下一张，最后一张之后回到第一张
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// With zero or one page there is nothing to advance, but the runnable still reposts
			// itself and keeps checking every 2 seconds.
			if (viewsList.size() > 1) {
				// The modulo wraps around: with 3 pages, current item 2 gives (2+1)%3 = 0, the
				// first page.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % viewsList.size());
			}
			handler.postDelayed(this, 2000);
		}
	};

	/** 轮播图和图点 */
	private void getview() {
		// Runs once per successful get_data; each page gets one dot, and only dot 0 starts as
		// hongdian because the pager opens on page 0.
		for (int i = 0; i < pics.size(); i++) {
			ImageView page = new ImageView(this);
			page.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(pics.get(i), page, options);
			viewsList.add(page);

			ImageView dian = new ImageView(this);
			dian.setBackgroundResource(i == 0 ? R.drawable.hongdian : R.drawable.heidian);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes raw pixels, not dp.
			params.setMargins(5, 0, 5, 0);
			dian.setLayoutParams(params);
			ll_dian.addView(dian);
			imageList.add(dian);
		}
		// This activity is passed as the PagerOnclic, so taps on pages reach onclicPager.
		viewPager.setAdapter(new MyViewpagerAdapter(viewsList, this));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Every dot is repainted so that only the selected index shows hongdian. Example:
				// selecting 2 of 4 leaves dots 0, 1 and 3 on heidian.
				for (int i = 0; i < imageList.size(); i++) {
					imageList.get(i).setBackgroundResource(i == position ? R.drawable.hongdian : R.drawable.heidian);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 拖动时暂停自动轮播，松手后继续
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					handler.removeCallbacks(runnable);
					isstart = false;
				} else if (state == ViewPager.SCROLL_STATE_SETTLING && !isstart) {
					handler.postDelayed(runnable, 2000);
					isstart = true;
				}
			}
		});
	}

	/** 专题的轮播图和优惠券 */
	private void get_data() {
		FinalHttp http = new FinalHttp();
		http.get(NetInterface.ZhuanTiXiangQing1 + "?id=" + t_id + "&ctime=" + time + "&md5=" + MyApplication.getMD5Str("th" + time), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				MyApplication.showProgressDialog(ZhuanTiHDActivity.this, "正在获取数据", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					if (object.optString("message").equals("1")) {
						JSONArray array = object.getJSONArray("pics");
						for (int i = 0; i < array.length(); i++) {
							// Each imgurl becomes an absolute URL by adding imghead in front of
							// it.
							pics.add(NetInterface.imghead + array.getJSONObject(i).optString("imgurl"));
						}
						// getview runs before the coupons are parsed, so the pager still appears
						// if the "yhqs" key is missing and the parse throws.
						getview();
						// 有几张优惠券显示几张，没有时隐藏整行
						JSONArray yhqs = object.getJSONArray("yhqs");
						// The loop runs over the three slots, not over the response: coupons
						// beyond the third are ignored and unused slots are hidden. Example: two
						// coupons fill slots 0 and 1 and hide slot 2.
						for (int i = 0; i < yhq_imgs.length; i++) {
							if (i < yhqs.length()) {
								yhq_ids[i] = yhqs.getJSONObject(i).optString("cid");
								imageLoader.displayImage(NetInterface.imghead + yhqs.getJSONObject(i).optString("picurl"), yhq_imgs[i], options);
							} else {
								yhq_imgs[i].setVisibility(View.GONE);
							}
						}
						if (yhqs.length() == 0) {
							yhq_lay.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(ZhuanTiHDActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(ZhuanTiHDActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/** 专题商品，按分组 */
	private void get_shops() {
		FinalHttp http = new FinalHttp();
		// Unlike get_data, this request shows no progress dialog and so dismisses none.
		http.get(NetInterface.ZhuanTiXiangQing2 + "?id=" + t_id + "&ctime=" + time + "&md5=" + MyApplication.getMD5Str("th" + time), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				try {
					JSONObject object = new JSONObject(t);
					if (object.optString("message").equals("1")) {
						JSONArray array = object.getJSONArray("infos");
						// The empty-data toast does not stop processing; notifyDataSetChanged
						// still runs on the unchanged list.
						if (array.length() == 0) {
							Toast.makeText(ZhuanTiHDActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// Each info is one group with its own banner picurl and a nested
							// "list" of goods; ZhuanTiHuoDongAdapter draws the groups from list.
							ZhuanTiHuoDongInfo info = new ZhuanTiHuoDongInfo();
							info.picurl = NetInterface.imghead + obj.optString("picurl");
							JSONArray shops = obj.getJSONArray("list");
							for (int j = 0; j < shops.length(); j++) {
								JSONObject shop = shops.getJSONObject(j);
								ShopsInfo shopsInfo = new ShopsInfo();
								shopsInfo.id = shop.optString("id");
								shopsInfo.name = shop.optString("name");
								shopsInfo.money = shop.optString("money");
								shopsInfo.picurl = NetInterface.imghead + shop.optString("picurl");
								info.list.add(shopsInfo);
							}
							list.add(info);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(ZhuanTiHDActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(ZhuanTiHDActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/** 领取优惠券（专题页和优惠活动页共用）：需要登录和网络 */
	static void coupons_click(final Activity activity, String coupons_id) {
		// A claim needs both a stored uid and a network; each missing condition gets its own toast
		// and sends no request.
		if (!MyApplication.myshaShareprefence.readUid().equals("")) {
			if (MyApplication.networkStatusOK(activity)) {
				get_youhuiquan(activity, coupons_id);
			} else {
				Toast.makeText(activity, "请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "请登录后再领取优惠券", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The method is static and takes the calling Activity, so it uses no instance fields; the
	 * dialog and the toasts appear on that activity.
	 */
	private static void get_youhuiquan(final Activity activity, String id) {
		// A fresh timestamp is taken for each claim instead of reusing the page's time.
		String time = MyApplication.getSystemTime();
		FinalHttp http = new FinalHttp();
		http.get(NetInterface.GetYouHuiQuan + "?uid=" + MyApplication.myshaShareprefence.readUid() + "&id=" + id + "&ctime=" + time + "&md5=" + MyApplication.getMD5Str("th" + time), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				MyApplication.showProgressDialog(activity, "正在领取", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					String message = object.optString("message");
					// The message has three outcomes: "1" means claimed, "3" means already
					// claimed, and anything else is a generic failure.
					if (message.equals("1")) {
						Toast.makeText(activity, "领取成功", Toast.LENGTH_SHORT).show();
					} else if (message.equals("3")) {
						Toast.makeText(activity, "您已领取过该优惠券", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "领取失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(activity, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
