/*
 * Renders first-level categories as rows with an icon and a title; the selected row is painted
 * white and its sjx marker is shown. Selection lives in each ClassifyEntity's isselected flag: the
 * caller flips the flags in the shared list and calls notifyDataSetChanged, and getView repaints
 * both states. Icons load asynchronously through the shared ImageLoader, with the launcher icon as
 * the placeholder and error image.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.entity.ClassifyEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级分类列表：图标和名称。选中的一行（isselected）底色变白，并显示右侧的三角。
 */
public class ClassifyGridAdapter extends BaseAdapter {

	private Activity mContext;
	/**
	 * The constructor replaces this initial list with its argument, so the adapter always reads
	 * the caller's list.
	 */
	private List<ClassifyEntity> list = new ArrayList<ClassifyEntity>();
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public ClassifyGridAdapter(Activity ct, List<ClassifyEntity> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_grid_item, parent, false);
			holder = new ViewHolder();
			holder.one_lay = (LinearLayout) convertView.findViewById(R.id.classify_one_lay);
			holder.imageView = (ImageView) convertView.findViewById(R.id.classify_grid_img);
			holder.title_text = (TextView) convertView.findViewById(R.id.classify_grid_text);
			holder.sjx = (ImageView) convertView.findViewById(R.id.classify_grid_sjx);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassifyEntity entity = list.get(position);
		// imgurl 已带 NetInterface.imghead
		imageLoader.displayImage(entity.imgurl, holder.imageView, options);
		holder.title_text.setText(entity.title);
		// Both branches set the background and the marker's visibility because recycled rows keep
		// the previous row's state; without the else, stale highlights would remain.
		if (entity.isselected) {
			holder.one_lay.setBackgroundColor(Color.WHITE);
			holder.sjx.setVisibility(View.VISIBLE);
		} else {
			holder.one_lay.setBackgroundColor(Color.rgb(240, 240, 240));
			// INVISIBLE keeps the marker's space, so the row's layout does not shift when the
			// selection changes.
			holder.sjx.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		private LinearLayout one_lay;
		private ImageView imageView;
		private TextView title_text;
		private ImageView sjx;
	}
}
