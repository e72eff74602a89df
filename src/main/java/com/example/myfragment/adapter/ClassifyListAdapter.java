/*
 * Binds goods to list-mode rows showing an image, a name, a second name and a price. It reads the
 * caller's list directly, so the caller updates that list in place and notifies this adapter.
 * Images load asynchronously through the shared ImageLoader, cached in memory and on disk, with
 * the launcher icon as the placeholder.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.entity.ShopsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表（列表模式）：图片、名称、简介、价格。与 ClassifyListGridAdapter 共用同一个 list。
 */
public class ClassifyListAdapter extends BaseAdapter {

	private Activity mContext;
	/**
	 * The constructor replaces this initial list with the caller's, so no copy is ever made.
	 */
	private List<ShopsInfo> list = new ArrayList<ShopsInfo>();
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public ClassifyListAdapter(Activity ct, List<ShopsInfo> list) {
		this.mContext = ct;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_list_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.classify_list_item_img);
			holder.title1_text = (TextView) convertView.findViewById(R.id.classify_list_item_title1);
			holder.title2_text = (TextView) convertView.findViewById(R.id.classify_list_item_title2);
			holder.price_text = (TextView) convertView.findViewById(R.id.classify_list_item_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopsInfo info = list.get(position);
		// picurl 已带 NetInterface.imghead
		imageLoader.displayImage(info.picurl, holder.imageView, options);
		holder.title1_text.setText(info.name);
		holder.title2_text.setText(info.name1);
		// The price is shown as ￥ followed by the money string as received, with no number
		// formatting.
		holder.price_text.setText("￥" + info.money);
		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView;
		private TextView title1_text, title2_text, price_text;
	}
}
