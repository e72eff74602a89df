/*
 * Shows a paged list of shop items fetched over HTTP, either for a category id or for a search
 * word taken from the launching intent, in a pull-to-refresh list or a two-column grid that share
 * one backing list. Four sort tabs set the request's type code, slide an indicator image under the
 * chosen tab, clear the list and restart at page 1. A pull-down does the same without changing the
 * sort, and a pull-up asks for the next page the server reported. get_shops and getSearchShops
 * build their query from shared fields (type, page, time, uid, screenstr), append the parsed items
 * to list and notify both adapters. The static OnScreenData callback lets another screen push
 * extra query text, which resets paging and reloads.
 */
package com.example.myfragment.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.adapter.ClassifyListAdapter;
import com.example.myfragment.adapter.ClassifyListGridAdapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.ShopsInfo;
import com.example.myfragment.network.NetInterface;
import com.example.myfragment.pullrefresh.PullToRefreshBase;
import com.example.myfragment.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.example.myfragment.pullrefresh.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ClassifyListActivity extends BaseActivity implements OnClickListener,
		OnCheckedChangeListener {

	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private RadioButton mRadioButton4;
	private ImageView mImageView;
	private TextView title_sx;
	private ImageView title_lb;
	private ImageView title_dt;
	private ImageView title_left;
	private PullToRefreshListView listView;

	private RelativeLayout classify_title_lay;
	private ListView listView1;
	private ClassifyListAdapter adapter_list;

	private PullToRefreshGridView gridView;
	private GridView gridView1;
	private ClassifyListGridAdapter adapter_grid;

	private LinearLayout relativeLayout;
	private int re_height;

	/**
	 * One quarter of the screen width in pixels. It is the width of each tab and of the indicator
	 * image, and every slide distance is a multiple of it.
	 */
	private int screes_width = 0;
	/**
	 * Index 0–3 of the tab the indicator currently sits under. Slides are relative, so the
	 * distance is (target − position) × screes_width.
	 */
	private int position = 0;
	private int num = 0;
	/**
	 * The only item store, wrapped by both adapters. Fetches append to it and new queries clear
	 * it, so the list and the grid always show the same items.
	 */
	private List<ShopsInfo> list = new ArrayList<ShopsInfo>();
	/**
	 * True while the list view is visible, false while the grid is.
	 */
	private boolean islist = true;
	/**
	 * Next page to request. It resets to 1 for each new query and is then replaced by the server's
	 * nextpage value after each non-empty response.
	 */
	private int page = 1;
	/**
	 * Page total from the last non-empty response. Pull-up fetches only while page <= allpage.
	 */
	private int allpage = 1;
	/**
	 * Sort code sent as the type parameter. Tabs 1–3 set "1", "2" and "3", and the fourth tab
	 * alternates between "4" and "5".
	 */
	private String type = "1";
	private String uid = "";
	private int up = 0;
	/**
	 * Direction flag for the fourth tab. It flips only when that tab is pressed again while islast
	 * is already true.
	 */
	private boolean isup = true;
	/**
	 * True when the fourth tab was the last one pressed. Tabs 1–3 reset it, so the first press on
	 * the fourth tab keeps the current direction.
	 */
	private boolean islast = false;
	private boolean isrefrence = false;
	private String flag = "";
	private ImageView title_serch;
	private String id;
	private String word = "";
	private int search_page = 1;
	private int search_all_page = 1;
	private boolean isfenlei = true; // 判断是分类还是搜索 分类为true

	/**
	 * Reassigned in every onCreate, so it reaches whichever instance was created last.
	 */
	public static OnScreenData OnScreenData;

	/**
	 * Extra query text from OnScreenData. It is appended as-is after the last parameter of both
	 * request URLs, with no separator added.
	 */
	private String screenstr = "";

	public interface OnScreenData {
		/**
		 * isfen chooses the category fetch (true) or the search fetch (false). The isfenlei field
		 * is not consulted here.
		 */
		public void onData(String strData, boolean isfen);
	}

	private ImageView to_top;
	/**
	 * Timestamp sent as ctime and hashed into md5. It is renewed when a tab or OnScreenData starts
	 * a new query, while pull refreshes reuse the current value.
	 */
	private String time;

	/**
	 * Ends the grid's refresh state through a message, so the call runs later on the main thread
	 * instead of inside the caller. Both fetch callbacks and every refused grid pull post to it.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			gridView.onRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_classify_list);

		uid = MyApplication.myshaShareprefence.readUid();
		flag = getSharedPreferences("demo_user", Context.MODE_PRIVATE).getString(
				"flag", "");
		// Must run before the first fetch, because it sets isfenlei, id and word, which choose and
		// fill the request.
		getBundle();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screes_width = metric.widthPixels / 4;

		// FindId and init_listener must both run before setChecked: the adapters and the radio
		// listener have to exist when the check fires onCheckedChanged. When btn1 was not already
		// checked, that call loads page 1 with sort type "1".
		FindId();
		init_listener();
		mRadioButton1.setChecked(true);

		// Starts a fresh query from screening text: page back to 1, list emptied, new timestamp,
		// then the category or search fetch.
		OnScreenData = new OnScreenData() {

			@Override
			public void onData(String strData, boolean isfen) {
				page = 1;
				screenstr = strData;
				Log.v("onData", strData);
				isrefrence = false;
				list.clear();
				adapter_list.notifyDataSetChanged();
				adapter_grid.notifyDataSetChanged();
				time = MyApplication.getSystemTime();
				if (isfen) {
					Log.v("AS", "isfenlei");
					get_shops();
				} else {
					Log.v("AS", "Noisfenlei");
					getSearchShops();
				}
			}
		};
	}

	/**
	 * Extras flag "0" selects category mode and "1" selects search mode. Any other value keeps the
	 * default of true, and with no extras at all the mode stays category with id left null. The
	 * local flag shadows the preferences field.
	 */
	private void getBundle() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String flag = bundle.getString("flag");
			if (flag.equals("0")) { // 0 为分类 1 为搜索
				isfenlei = true;
			} else if (flag.equals("1")) {
				isfenlei = false;
			}
			if (isfenlei) {
				id = bundle.getString("id");
			} else {
				word = bundle.getString("word");
			}
		}
	}

	/**
	 * Looks up the views, gives the grid two columns and sizes the indicator image once layout has
	 * been measured.
	 */
	@SuppressLint("NewApi")
	private void FindId() {

		classify_title_lay = (RelativeLayout) findViewById(R.id.classify_title_lay);
		classify_title_lay.setOnClickListener(this);

		to_top = (ImageView) findViewById(R.id.to_top);
		to_top.setOnClickListener(this);

		title_left = (ImageView) findViewById(R.id.classify_title_back);

		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
		mRadioButton4 = (RadioButton) findViewById(R.id.btn4);

		title_sx = (TextView) findViewById(R.id.title_sx);
		title_lb = (ImageView) findViewById(R.id.title_lb);
		title_dt = (ImageView) findViewById(R.id.title_dt);
		title_serch = (ImageView) findViewById(R.id.classify_title_search);

		listView = (PullToRefreshListView) findViewById(R.id.classify_list);
		gridView = (PullToRefreshGridView) findViewById(R.id.classify_gridview);
		gridView.getRefreshableView().setNumColumns(2);
		adapter_grid = new ClassifyListGridAdapter(this, list);
		gridView.setAdapter(adapter_grid);
		mImageView = (ImageView) findViewById(R.id.img1);
		relativeLayout = (LinearLayout) findViewById(R.id.classify_ing_lin);
		// Runs the sizing only on the first pre-draw, guarded by isfirst, and sets the indicator
		// to one tab width. Returning true lets every draw proceed.
		relativeLayout.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {
					boolean isfirst = false;

					@Override
					public boolean onPreDraw() {
						if (!isfirst) {
							Log.e("demo_user", "sfsadfas");
							re_height = relativeLayout.getMeasuredHeight();
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									screes_width, LayoutParams.WRAP_CONTENT);
							mImageView.setLayoutParams(params);
							isfirst = true;
						}
						return true;
					}
				});
	}

	private void init_listener() {
		title_sx.setOnClickListener(this);
		title_left.setOnClickListener(this);
		title_lb.setOnClickListener(this);
		title_dt.setOnClickListener(this);
		title_serch.setOnClickListener(this);

		mRadioGroup.setOnCheckedChangeListener(this);

		// The list loads the next page automatically when scrolled to the end, instead of through
		// a pull gesture.
		listView.setPullLoadEnabled(false);
		listView.setScrollLoadEnabled(true);
		// A pull-down keeps the current sort and restarts from page 1. Without a network
		// connection it completes at once so the spinner stops.
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (MyApplication.networkStatusOK(ClassifyListActivity.this)) {
					isrefrence = true;
					list.clear();
					adapter_list.notifyDataSetChanged();
					adapter_grid.notifyDataSetChanged();
					page = 1;
					if (isfenlei) {
						get_shops();
					} else {
						getSearchShops();
					}
				} else {
					Toast.makeText(ClassifyListActivity.this, "请检查你的网络",
							Toast.LENGTH_SHORT).show();
					listView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (MyApplication.networkStatusOK(ClassifyListActivity.this)) {
					// page holds the last nextpage, so loading stops once it passes allpage. For
					// example, with allpage 3 and page set to 4, the check fails and a toast is
					// shown instead.
					if (page <= allpage) {
						isrefrence = true;
						if (isfenlei) {
							get_shops();
						} else {
							getSearchShops();
						}
					} else {
						listView.onPullDownRefreshComplete();
						listView.onPullUpRefreshComplete();
						Toast.makeText(ClassifyListActivity.this, "暂无更多数据",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ClassifyListActivity.this, "请检查您的网络",
							Toast.LENGTH_SHORT).show();
					listView.onPullUpRefreshComplete();
				}
			}
		});

		// BOTH enables pull-down and pull-up on the grid, which mirrors the list's two callbacks.
		gridView.setMode(Mode.BOTH);
		gridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<GridView> refreshView) {
				if (MyApplication.networkStatusOK(ClassifyListActivity.this)) {
					isrefrence = true;
					list.clear();
					adapter_list.notifyDataSetChanged();
					adapter_grid.notifyDataSetChanged();
					page = 1;
					if (isfenlei) {
						get_shops();
					} else {
						getSearchShops();
					}
				} else {
					Toast.makeText(ClassifyListActivity.this, "请检查你的网络",
							Toast.LENGTH_SHORT).show();
					// The grid's refresh state is ended through handler1 rather than directly.
					handler1.sendEmptyMessage(0);
				}
			}

			@Override
			public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<GridView> refreshView) {
				if (MyApplication.networkStatusOK(ClassifyListActivity.this)) {
					if (page <= allpage) {
						Toast.makeText(ClassifyListActivity.this, "继续滑动，更多商品",
								Toast.LENGTH_SHORT).show();
						isrefrence = true;
						if (isfenlei) {
							get_shops();
						} else {
							getSearchShops();
						}
					} else {
						Toast.makeText(ClassifyListActivity.this, "暂无更多数据",
								Toast.LENGTH_SHORT).show();
						handler1.sendEmptyMessage(0);
					}
				} else {
					Toast.makeText(ClassifyListActivity.this, "请检查您的网络",
							Toast.LENGTH_SHORT).show();
					handler1.sendEmptyMessage(0);
				}
			}
		});
		gridView1 = gridView.getRefreshableView();

		listView1 = listView.getRefreshableView();
		listView1.setDivider(null);
		listView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ClassifyListActivity.this,
						ShangPinInfo.class);
				Bundle bundle = new Bundle();
				bundle.putString("shopid", list.get(position).id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Both adapters wrap the same list instance, so each notify call shows appended or cleared
		// items in either view.
		adapter_list = new ClassifyListAdapter(this, list);
		listView1.setAdapter(adapter_list);

		adapter_grid = new ClassifyListGridAdapter(this, list);
		gridView1.setAdapter(adapter_grid);

		// The fourth tab uses a click listener because clicking a radio button that is already
		// checked fires no checked-change event, and this tab must respond to repeated presses to
		// reverse its order.
		mRadioButton4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRadioButton1.setBackgroundResource(R.drawable.zuixin11);
				mRadioButton2.setBackgroundResource(R.drawable.zonghe11);
				mRadioButton3.setBackgroundResource(R.drawable.xiaoliang11);
				// Trace: with isup true, the first press (islast false) gives type "4". A second
				// press (islast true) gives type "5" and sets isup false. A third press gives "4"
				// again and restores isup.
				if (isup) {
					if (islast) {
						mRadioButton4.setBackgroundResource(R.drawable.jiage13);
						isup = !isup;
						type = "5";
					} else {
						mRadioButton4.setBackgroundResource(R.drawable.jiage12);
						type = "4";
					}
				} else {
					if (islast) {
						mRadioButton4.setBackgroundResource(R.drawable.jiage12);
						isup = !isup;
						type = "4";
					} else {
						mRadioButton4.setBackgroundResource(R.drawable.jiage13);
						type = "5";
					}
				}

				// The indicator moves to index 3. For example, on a 1080-pixel screen (270 per
				// tab), moving from position 1 slides it 540 pixels right.
				if (position == 0) {
					slideview(0, 3 * screes_width);
				} else if (position == 1) {
					slideview(0, 2 * screes_width);
				} else if (position == 2) {
					slideview(0, 1 * screes_width);
				} else if (position == 3) {
					slideview(0, 0);
				}
				position = 3;
				page = 1;
				if (MyApplication.networkStatusOK(ClassifyListActivity.this)) {
					isrefrence = false;
					list.clear();
					adapter_list.notifyDataSetChanged();
					adapter_grid.notifyDataSetChanged();
					time = MyApplication.getSystemTime();
					if (isfenlei) {
						get_shops();
					} else {
						getSearchShops();
					}
				} else {
					Toast.makeText(ClassifyListActivity.this, "请检查你的网络",
							Toast.LENGTH_SHORT).show();
				}
				// Set last, so the next press on this tab takes the reversing branch.
				islast = true;
			}
		});

		gridView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ClassifyListActivity.this,
						ShangPinInfo.class);
				Bundle bundle = new Bundle();
				bundle.putString("shopid", list.get(position).id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classify_title_back:
			// Hides the soft keyboard before the activity closes.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.title_sx:
			Intent intent = new Intent(this, ScreeningActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isfenlei", isfenlei);
			if (isfenlei) {
				bundle.putString("cid", id);
			} else {
				bundle.putString("keywords", word);
			}
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, 0);
			break;
		case R.id.title_lb:
			// Toggles between grid and list and swaps this button's own icon. title_dt toggles the
			// same views without changing any icon.
			if (islist) {
				title_lb.setBackgroundResource(R.drawable.title_lb);
				gridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				islist = false;
			} else {
				listView.setVisibility(View.VISIBLE);
				title_lb.setBackgroundResource(R.drawable.title_dt);
				gridView.setVisibility(View.GONE);
				islist = true;
			}

			break;
		case R.id.title_dt:
			if (islist) {
				gridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				islist = false;
			} else {
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				islist = true;
			}
			break;
		case R.id.classify_title_lay:
			Log.v("TAG", "点击：classify_title_lay");
			// Asks MainActivity's static callback to switch to fragment 2, then closes this
			// screen.
			MainActivity.ON_CHANG_FRAGMENT.changfragment(2);
			finish();
			break;
		case R.id.to_top:
			// Both views are reset because they share one list and either one may be visible.
			listView1.setSelection(0);
			gridView1.setSelection(0);
			break;
		}
	}

	/**
	 * Tabs 1–3 follow one pattern: highlight the chosen tab, slide the indicator by the relative
	 * offset, set the sort code, reset to page 1, reload and clear islast.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.btn1) {
			mRadioButton1.setBackgroundResource(R.drawable.zuixin12);
			mRadioButton2.setBackgroundResource(R.drawable.zonghe11);
			mRadioButton3.setBackgroundResource(R.drawable.xiaoliang11);
			// While unselected, the fourth tab's background still reflects the current isup
			// direction.
			if (isup) {
				mRadioButton4.setBackgroundResource(R.drawable.jiage11);
			} else
				mRadioButton4.setBackgroundResource(R.drawable.jiage14);
			if (position == 0) {
				slideview(0, 0);
			} else if (position == 1) {
				slideview(0, -1 * screes_width);
			} else if (position == 2) {
				slideview(0, -2 * screes_width);
			} else if (position == 3) {
				slideview(0, -3 * screes_width);
			}
			position = 0;
			page = 1;
			type = "1";
			if (MyApplication.networkStatusOK(this)) {
				isrefrence = false;
				list.clear();
				adapter_list.notifyDataSetChanged();
				adapter_grid.notifyDataSetChanged();
				time = MyApplication.getSystemTime();
				if (isfenlei) {
					get_shops();
				} else {
					getSearchShops();
				}
			} else {
				Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
			}
			islast = false;
		} else if (checkedId == R.id.btn2) {
			mRadioButton1.setBackgroundResource(R.drawable.zuixin11);
			mRadioButton2.setBackgroundResource(R.drawable.zonghe12);
			mRadioButton3.setBackgroundResource(R.drawable.xiaoliang11);
			if (isup) {
				mRadioButton4.setBackgroundResource(R.drawable.jiage11);
			} else
				mRadioButton4.setBackgroundResource(R.drawable.jiage14);

			if (position == 0) {
				slideview(0, 1 * screes_width);
			} else if (position == 1) {
				slideview(0, 0);
			} else if (position == 2) {
				slideview(0, -1 * screes_width);
			} else if (position == 3) {
				slideview(0, -2 * screes_width);
			}
			position = 1;
			type = "2";
			page = 1;
			if (MyApplication.networkStatusOK(this)) {
				isrefrence = false;
				list.clear();
				adapter_list.notifyDataSetChanged();
				adapter_grid.notifyDataSetChanged();
				time = MyApplication.getSystemTime();
				if (isfenlei) {
					get_shops();
				} else {
					getSearchShops();
				}
			} else {
				Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
			}
			islast = false;
		} else if (checkedId == R.id.btn3) {
			mRadioButton1.setBackgroundResource(R.drawable.zuixin11);
			mRadioButton2.setBackgroundResource(R.drawable.zonghe11);
			mRadioButton3.setBackgroundResource(R.drawable.xiaoliang12);
			if (isup) {
				mRadioButton4.setBackgroundResource(R.drawable.jiage11);
			} else
				mRadioButton4.setBackgroundResource(R.drawable.jiage14);

			if (position == 0) {
				slideview(0, 2 * screes_width);
			} else if (position == 1) {
				slideview(0, 1 * screes_width);
			} else if (position == 2) {
				slideview(0, 0);
			} else if (position == 3) {
				slideview(0, -1 * screes_width);
			}
			position = 2;
			page = 1;
			type = "3";
			if (MyApplication.networkStatusOK(this)) {
				isrefrence = false;
				list.clear();
				adapter_list.notifyDataSetChanged();
				adapter_grid.notifyDataSetChanged();
				time = MyApplication.getSystemTime();
				if (isfenlei) {
					get_shops();
				} else {
					getSearchShops();
				}
			} else {
				Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
			}
			islast = false;
		}
	}

	/**
	 * A TranslateAnimation only moves the drawing, not the view's real position. When it ends, the
	 * view is therefore moved for real by the same distance. Callers always pass fromX 0, so toX
	 * is the offset. The move runs for 100 ms after a 100 ms delay, with an overshoot.
	 */
	public void slideview(final float fromX, final float toX) {
		final TranslateAnimation animation = new TranslateAnimation(fromX, toX,
				0, 0);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(100);
		animation.setStartOffset(100);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Computes the new left edge from the current one plus the travelled distance.
				// Width, height and top are kept unchanged.
				int l = mImageView.getLeft() + (int) (toX - fromX);
				int t = mImageView.getTop();
				int w = mImageView.getWidth();
				int h = mImageView.getHeight();
				// Clearing the animation first stops the finished transform from being drawn on
				// top of the real move, which would double the shift.
				mImageView.clearAnimation();
				((LinearLayout.LayoutParams) mImageView.getLayoutParams()).leftMargin += (int) (toX - fromX);
				mImageView.layout(l, t, l + w, t + h);
			}
		});
		mImageView.startAnimation(animation);
	}

	/**
	 * Category request: the query carries id, sort type, page, timestamp, a hash from
	 * MyApplication.getMD5Str over a fixed prefix plus the timestamp, uid and then screenstr. The
	 * same URL is built once for the log and once for the request.
	 */
	private void get_shops() {
		FinalHttp http = new FinalHttp();
		Log.v("YZF", NetInterface.ClassifyList + "?id=" + id + "&type=" + type
				+ "&page=" + page + "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time) + "&uid="
				+ uid + screenstr);
		http.get(NetInterface.ClassifyList + "?id=" + id + "&type=" + type
				+ "&page=" + page + "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time) + "&uid="
				+ uid + screenstr, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				// The grid's refresh state is ended before parsing, so it finishes whatever the
				// response contains.
				handler1.sendEmptyMessage(0);
				MyApplication.dismissDialog();
				JSONObject object;
				try {
					object = new JSONObject(t);
					// Only a message value of "1" is treated as success. Any other value shows a
					// failure toast and leaves the list unchanged.
					if (object.optString("message").equals("1")) {
						JSONArray array = object.optJSONArray("shops");
						// An empty page leaves page and allpage as they were and appends nothing.
						if (array.length() == 0) {
							Toast.makeText(ClassifyListActivity.this, "暂无数据",
									Toast.LENGTH_SHORT).show();
						} else {
							// The server's nextpage becomes the next request's page, and allpage
							// bounds further pull-ups.
							page = Integer.parseInt(object
									.optString(("nextpage")));
							allpage = Integer.parseInt(object
									.optString("allpage"));
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ShopsInfo info = new ShopsInfo();
								info.id = obj.optString("shopid");
								info.money = obj.optString("price");
								info.name = obj.optString("shopname");
								info.name1 = obj.optString("shopjj");
								// Image paths arrive relative and are prefixed with
								// NetInterface.imghead.
								info.picurl = NetInterface.imghead
										+ obj.optString("picurl");
								list.add(info);
							}
						}
						adapter_list.notifyDataSetChanged();
						adapter_grid.notifyDataSetChanged();
					} else {
						Toast.makeText(ClassifyListActivity.this, "获取数据失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try block, so the list's refresh state also ends when parsing
				// throws JSONException.
				listView.onPullDownRefreshComplete();
				listView.onPullUpRefreshComplete();
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure the refresh state of both views ends and nothing is appended, so page
				// stays put and the same page is requested on the next pull-up.
				handler1.sendEmptyMessage(0);
				MyApplication.dismissDialog();
				Toast.makeText(ClassifyListActivity.this, "请检查你的网络",
						Toast.LENGTH_SHORT).show();
				listView.onPullDownRefreshComplete();
				listView.onPullUpRefreshComplete();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Search request: it uses the same endpoint as get_shops but sends the URL-encoded word
	 * instead of id, with uid placed first. If encoding throws, an empty word is sent.
	 */
	private void getSearchShops() {
		FinalHttp http = new FinalHttp();
		String words = "";
		try {
			words = URLEncoder.encode(word, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.v("TAG", NetInterface.ClassifyList + "?uid=" + uid + "&page="
				+ page + "&word=" + words + "&type=" + type + "&ctime=" + time
				+ "&md5=" + MyApplication.getMD5Str("th" + time)
				+ screenstr);
		String url = NetInterface.ClassifyList + "?uid=" + uid + "&page=" + page
				+ "&word=" + words + "&type=" + type + "&ctime=" + time
				+ "&md5=" + MyApplication.getMD5Str("th" + time)
				+ screenstr;
		http.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				handler1.sendEmptyMessage(0);
				MyApplication.dismissDialog();
				JSONObject object;
				try {
					object = new JSONObject(t);
					if (object.optString("message").equals("1")) {
						JSONArray array = object.optJSONArray("shops");
						if (array.length() == 0) {
							Toast.makeText(ClassifyListActivity.this, "暂无数据",
									Toast.LENGTH_SHORT).show();
						} else {
							page = Integer.parseInt(object
									.optString(("nextpage")));
							allpage = Integer.parseInt(object
									.optString("allpage"));
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ShopsInfo info = new ShopsInfo();
								info.id = obj.optString("shopid");
								info.money = obj.optString("price");
								info.name = obj.optString("shopname");
								info.name1 = obj.optString("shopjj");
								info.picurl = NetInterface.imghead
										+ obj.optString("picurl");
								list.add(info);
							}
						}
						adapter_list.notifyDataSetChanged();
						adapter_grid.notifyDataSetChanged();
					} else {
						Toast.makeText(ClassifyListActivity.this, "获取数据失败",
								Toast.LENGTH_SHORT).show();
					}
					// Here the list's refresh completion sits inside the try, so it runs only when
					// the response parses as JSON.
					listView.onPullDownRefreshComplete();
					listView.onPullUpRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler1.sendEmptyMessage(0);
				MyApplication.dismissDialog();
				Toast.makeText(ClassifyListActivity.this, "请检查你的网络",
						Toast.LENGTH_SHORT).show();
				listView.onPullDownRefreshComplete();
				listView.onPullUpRefreshComplete();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
