/*
 * Shows promotions: a banner ViewPager with a row of dots, placed as the ListView's header, above
 * a list of promotion images. get_data fills list_top and list from the "Pics" and "list" arrays.
 * getview builds one page and one dot per banner entity, and the anonymous adapter renders list.
 * Banner taps reach onclicPager and row taps reach onItemClick. Both pass the entity to
 * jump_activity, which maps its type string to a target screen or a tab switch in MainActivity.
 */
package com.example.myfragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.adapter.MyViewpagerAdapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.YouHuiHDEntity;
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

/**
 * 优惠活动：上方轮播图，下面活动图片的列表。点击轮播图或活动，按type跳转（与首页相同）。
 */
public class YouHuiHDActivity extends BaseActivity implements View.OnClickListener, MyViewpagerAdapter.PagerOnclic {

	private TextView title_text;
	private ImageView title_left, title_right;
	private ListView listView;
	private ViewPager viewPager;
	private LinearLayout youhui_dian;
	private BaseAdapter adapter;
	/** 轮播图上的活动 */
	private List<YouHuiHDEntity> list_top = new ArrayList<YouHuiHDEntity>();
	/** 列表中的活动 */
	private List<YouHuiHDEntity> list = new ArrayList<YouHuiHDEntity>();
	/**
	 * viewsList holds the pager pages and imageList the indicator dots; index i in each
	 * corresponds to list_top index i.
	 */
	private List<ImageView> viewsList = new ArrayList<ImageView>();
	private List<ImageView> imageList = new ArrayList<ImageView>();
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_youhui_huodong);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		FindById();
		if (MyApplication.networkStatusOK(this)) {
			time = MyApplication.getSystemTime();
			get_data();
		} else {
			Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void FindById() {
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("优惠活动");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		title_left.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.yhhd_list);
		// 轮播图是列表的头部，列表项的位置要减去1
		View header = LayoutInflater.from(this).inflate(R.layout.content_youhuihuodong, listView, false);
		viewPager = (ViewPager) header.findViewById(R.id.m_ViewPager);
		youhui_dian = (LinearLayout) header.findViewById(R.id.youhui_dian);
		// The header is added before setAdapter, which older platform versions require. Marking it
		// not selectable keeps header taps from reaching onItemClick; banner taps come through
		// MyViewpagerAdapter instead.
		listView.addHeaderView(header, null, false);
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled without a holder, so findViewById runs on every getView.
				if (convertView == null) {
					convertView = LayoutInflater.from(YouHuiHDActivity.this).inflate(R.layout.yhhd_list_item, parent, false);
				}
				imageLoader.displayImage(list.get(position).pic, (ImageView) convertView.findViewById(R.id.pic), options);
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header is not selectable, so position 0 never arrives here.
				jump_activity(list.get(position - 1));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onclicPager(int position) {
		// Pages are built in list_top order, so the pager position indexes list_top directly.
		jump_activity(list_top.get(position));
	}

	private void getview() {
		// This appends to viewsList, imageList and youhui_dian rather than replacing them, so it
		// is meant to run once, after the single fetch.
		for (int i = 0; i < list_top.size(); i++) {
			ImageView page = new ImageView(this);
			page.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(list_top.get(i).pic, page, options);
			viewsList.add(page);

			ImageView dian = new ImageView(this);
			// The first dot starts red because page 0 is shown without an onPageSelected call.
			dian.setBackgroundResource(i == 0 ? R.drawable.hongdian : R.drawable.heidian);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are in pixels, not dp.
			params.setMargins(5, 0, 5, 0);
			dian.setLayoutParams(params);
			youhui_dian.addView(dian);
			imageList.add(dian);
		}
		viewPager.setAdapter(new MyViewpagerAdapter(viewsList, this));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < imageList.size(); i++) {
					// Every dot is recoloured, so exactly one is red: the one at the selected
					// page.
					imageList.get(i).setBackgroundResource(i == position ? R.drawable.hongdian : R.drawable.heidian);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private YouHuiHDEntity get_entity(JSONObject obj) {
		YouHuiHDEntity entity = new YouHuiHDEntity();
		// pic gets the imghead prefix; type, t_id and weburl are stored as received, with "" for a
		// missing key.
		entity.pic = NetInterface.imghead + obj.optString("pic");
		entity.type = obj.optString("type");
		entity.t_id = obj.optString("t_id");
		entity.weburl = obj.optString("weburl");
		return entity;
	}

	private void get_data() {
		FinalHttp http = new FinalHttp();
		http.get(NetInterface.YouHuiHuoDong + "?ctime=" + time + "&md5=" + MyApplication.getMD5Str("th" + time), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				MyApplication.showProgressDialog(YouHuiHDActivity.this, "正在获取数据", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					if (object.optString("message").equals("1")) {
						// Banners are parsed and displayed before "list" is read. If "list" is
						// missing, getJSONArray throws, the banners stay, no rows appear and the
						// exception is only logged.
						JSONArray array = object.getJSONArray("Pics");
						for (int i = 0; i < array.length(); i++) {
							list_top.add(get_entity(array.getJSONObject(i)));
						}
						getview();
						JSONArray array2 = object.getJSONArray("list");
						if (array2.length() == 0) {
							Toast.makeText(YouHuiHDActivity.this, "暂无优惠活动", Toast.LENGTH_SHORT).show();
						}
						for (int i = 0; i < array2.length(); i++) {
							list.add(get_entity(array2.getJSONObject(i)));
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(YouHuiHDActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(YouHuiHDActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/** 按type跳转，同首页的跳转 */
	private void jump_activity(YouHuiHDEntity entity) {
		String type = entity.type;
		Intent intent = null;
		Bundle bundle = new Bundle();
		// type is compared as a string; any value not listed below builds no intent and does
		// nothing.
		if (type.equals("1") || type.equals("2") || type.equals("16") || type.equals("18")) {
			// 刮刮卡、大转盘、示例商店、网页
			intent = new Intent(this, AdWebViewActivity.class);
			bundle.putString("linkurl", entity.weburl);
			if (type.equals("1")) {
				bundle.putString("title", "刮刮卡");
			} else if (type.equals("2")) {
				bundle.putString("title", "大转盘");
			} else if (type.equals("16")) {
				bundle.putString("title", "示例商店");
			}
		} else if (type.equals("3")) {
			intent = new Intent(this, ZhuanTiHDActivity.class);
			// ZhuanTiHDActivity and ZhuanTiJJActivity both receive the entity's t_id under the key
			// "t_id".
			bundle.putString("t_id", entity.t_id);
		} else if (type.equals("4")) {
			intent = new Intent(this, ZhuanTiJJActivity.class);
			bundle.putString("t_id", entity.t_id);
		} else if (type.equals("5") || type.equals("6")) {
			// 公告、帮助
			intent = new Intent(this, HelpActivity.class);
		} else if (type.equals("7")) {
			intent = new Intent(this, TodaySaleActivity.class);
		} else if (type.equals("8")) {
			intent = new Intent(this, MiaoShaActivity.class);
		} else if (type.equals("9")) {
			// 搜索
			MainActivity.ON_CHANG_FRAGMENT.changfragment(2);
			finish();
		} else if (type.equals("10")) {
			// 分类
			MainActivity.ON_CHANG_FRAGMENT.changfragment(1);
			finish();
		} else if (type.equals("11")) {
			intent = new Intent(this, YouhuiquanActivity.class);
		} else if (type.equals("12")) {
			intent = new Intent(this, FeedBackActivity.class);
		} else if (type.equals("13")) {
			intent = new Intent(this, RegisterActivity.class);
		} else if (type.equals("14")) {
			intent = new Intent(this, MyCollectionActivity.class);
		} else if (type.equals("15")) {
			// 领取优惠券
			ZhuanTiHDActivity.coupons_click(this, entity.t_id);
		}
		// intent is null for types 9, 10, 15 and unknown types. The bundle is attached only here,
		// so it is dropped in those cases.
		if (intent != null) {
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
