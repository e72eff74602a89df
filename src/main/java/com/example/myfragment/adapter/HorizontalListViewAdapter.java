/*
 * Feeds a horizontal strip of product images, one ImageView per MaybeLikeEntity. Rows are inflated
 * from horizontal_list_item once and reused, with the ImageView kept as the tag. Each bind marks
 * the row selected only when its position equals selectIndex. It then asks the shared ImageLoader
 * to load imghead plus picurl, with launcher-icon placeholders and memory and disk caching.
 * setSelectIndex only records the index; the list must be redrawn, for example with
 * notifyDataSetChanged, before the highlight moves.
 */
package com.example.myfragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.myfragment.R;
import com.example.myfragment.entity.MaybeLikeEntity;
import com.example.myfragment.network.NetInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 购物车页“大家都在看”横向列表的适配器，每项一张商品图片。选中的一项处于selected状态。
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private List<MaybeLikeEntity> list;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * -1 matches no position, so no row is selected until setSelectIndex is called.
	 */
	private int selectIndex = -1;

	public HorizontalListViewAdapter(List<MaybeLikeEntity> list, Context context) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		// This is the global loader that MyApplication.onCreate initialises; displayImage depends
		// on that init having run.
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
		ImageView image;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.horizontal_list_item, parent, false);
			image = (ImageView) convertView.findViewById(R.id.img_list_item);
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		// Set on every bind, since a recycled view may still carry the selected state of the
		// position it showed before.
		convertView.setSelected(position == selectIndex);
		// picurl是相对路径，加上NetInterface.imghead才是完整地址
		imageLoader.displayImage(NetInterface.imghead + list.get(position).picurl, image, options);
		return convertView;
	}

	public void setSelectIndex(int index) {
		selectIndex = index;
	}
}
