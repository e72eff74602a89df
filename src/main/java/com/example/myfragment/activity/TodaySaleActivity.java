/*
 * Fetches today's sale goods in onCreate and shows them in a ListView and a GridView that share
 * one list; only one of them is visible. get_data parses each shop with sale_entity into list,
 * then notifies both adapters so the hidden view is already current when it is switched in. The
 * title-bar text toggles which view is visible and flips islist. sale_entity and SaleAdapter are
 * package-visible so MiaoShaActivity can reuse them for its goods.
 */
package com.example.myfragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.TodaySaleEntity;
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
 * 今日特价：特价商品以列表或两列网格显示（标题栏右边切换），点击商品进入商品详情。
 */
public class TodaySaleActivity extends BaseActivity implements View.OnClickListener {

	private ImageView today_back;
	private TextView today_text, today1_right;
	private ListView listView;
	private GridView gridView;
	private SaleAdapter adapter_list, adapter_grid;
	/** 列表和网格共用一个list */
	private List<TodaySaleEntity> list = new ArrayList<TodaySaleEntity>();
	/**
	 * True while the list is the visible view; it must match the layout's initial visibility for
	 * the toggle to start right.
	 */
	private boolean islist = true;
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_today_sale);
		FindById();
		if (MyApplication.networkStatusOK(this)) {
			time = MyApplication.getSystemTime();
			get_data();
		} else {
			Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void FindById() {
		today_back = (ImageView) findViewById(R.id.today_back);
		today_text = (TextView) findViewById(R.id.today_text);
		today_text.setText("今日特价");
		today1_right = (TextView) findViewById(R.id.today1_right);
		listView = (ListView) findViewById(R.id.today_listView);
		gridView = (GridView) findViewById(R.id.today_gridView);
		// The two adapters differ only in row layout. Both must be notified after every change to
		// list.
		adapter_list = new SaleAdapter(this, list, R.layout.today_sale_list_item);
		adapter_grid = new SaleAdapter(this, list, R.layout.today_sale_grid_item);
		listView.setAdapter(adapter_list);
		gridView.setAdapter(adapter_grid);
		today_back.setOnClickListener(this);
		today1_right.setOnClickListener(this);
		// One listener serves both views; neither has a header, so position indexes list directly.
		AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TodaySaleActivity.this, ShangPinInfo.class);
				Bundle bundle = new Bundle();
				bundle.putString("shopid", list.get(position).id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
		listView.setOnItemClickListener(itemClick);
		gridView.setOnItemClickListener(itemClick);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.today_back:
			finish();
			break;
		case R.id.today1_right:
			// 文字是点击后要切换成的样式
			if (islist) {
				gridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				today1_right.setText("列表");
				islist = false;
			} else {
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				today1_right.setText("网格");
				islist = true;
			}
			break;
		default:
			break;
		}
	}

	private void get_data() {
		FinalHttp http = new FinalHttp();
		// ctime and the md5 input both use the time set just before the call.
		http.get(NetInterface.TodayPrice + "?ctime=" + time + "&md5=" + MyApplication.getMD5Str("th" + time), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				MyApplication.showProgressDialog(TodaySaleActivity.this, "正在获取数据", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					if (object.optString("message").equals("1")) {
						JSONArray array = object.getJSONArray("shops");
						// The toast is only a notice; the clear and refill below still run.
						if (array.length() == 0) {
							Toast.makeText(TodaySaleActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						}
						// Clearing before refilling makes a repeated fetch replace the items
						// instead of appending to them.
						list.clear();
						for (int i = 0; i < array.length(); i++) {
							list.add(sale_entity(array.getJSONObject(i)));
						}
						adapter_list.notifyDataSetChanged();
						adapter_grid.notifyDataSetChanged();
					} else {
						Toast.makeText(TodaySaleActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(TodaySaleActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/** 特价和秒杀的商品条目 */
	static TodaySaleEntity sale_entity(JSONObject obj) {
		TodaySaleEntity entity = new TodaySaleEntity();
		entity.id = obj.optString("id");
		entity.name = obj.optString("name");
		entity.name2 = obj.optString("name2");
		// The server sends a relative image path, which is prefixed with NetInterface.imghead.
		entity.imgurl = NetInterface.imghead + obj.optString("imgurl");
		entity.newMoney = obj.optString("newMoney");
		entity.oldMoney = obj.optString("oldMoney");
		entity.xiang = obj.optString("xiang");
		return entity;
	}

	/**
	 * 特价商品的列表项或网格项（两种布局的控件相同），秒杀页也用它显示商品。
	 */
	static class SaleAdapter extends BaseAdapter {
		private List<TodaySaleEntity> list;
		private LayoutInflater mInflater;
		private int layout;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options;

		private class ViewHolder {
			private ImageView pic;
			private TextView name, name2, newMoney, oldMoney, xiang;
		}

		/**
		 * layout selects the row resource; both layouts must contain the ids pic, name, name2,
		 * newMoney, oldMoney and xiang.
		 */
		SaleAdapter(Activity context, List<TodaySaleEntity> list, int layout) {
			this.list = list;
			this.layout = layout;
			mInflater = LayoutInflater.from(context);
			// The launcher icon is shown while loading, for an empty URI and on failure. Images
			// are cached in memory and on disk, and EXIF orientation is applied.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
		}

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
			ViewHolder holder;
			// A ViewHolder is created once per inflated row and kept as its tag. Recycled rows
			// reuse it, so the per-row setup below runs only once.
			if (convertView == null) {
				convertView = mInflater.inflate(layout, parent, false);
				holder = new ViewHolder();
				holder.pic = (ImageView) convertView.findViewById(R.id.pic);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.name2 = (TextView) convertView.findViewById(R.id.name2);
				holder.newMoney = (TextView) convertView.findViewById(R.id.newMoney);
				holder.oldMoney = (TextView) convertView.findViewById(R.id.oldMoney);
				// The strike-through marks the old price; it is set when the row is inflated and
				// stays with the recycled view.
				holder.oldMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.xiang = (TextView) convertView.findViewById(R.id.xiang);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TodaySaleEntity entity = list.get(position);
			holder.name.setText(entity.name);
			holder.name2.setText(entity.name2);
			// Prices are shown as received with a ￥ prefix; no number formatting is applied.
			holder.newMoney.setText("￥" + entity.newMoney);
			holder.oldMoney.setText("￥" + entity.oldMoney);
			holder.xiang.setText(entity.xiang);
			// Loads asynchronously; the loading placeholder from options shows until the image
			// arrives.
			imageLoader.displayImage(entity.imgurl, holder.pic, options);
			return convertView;
		}
	}
}
