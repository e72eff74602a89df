/*
 * Binds product review rows: avatar image, user name, review text, time and glycontent, from the
 * caller's list of SPPingJiaEntity. A row is inflated from sp_info_pingjia_item only when no
 * recycled view exists, and its five child views are cached in a ViewHolder kept as the tag. Every
 * bind resets all five views, image included, so recycled rows keep nothing from their previous
 * entry. Images go through the global ImageLoader with one options object: launcher icon while
 * loading, on empty URL and on failure, cached in memory and on disk, and oriented by EXIF data.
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
import com.example.myfragment.entity.SPPingJiaEntity;
import com.example.myfragment.network.NetInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品评价列表：头像、用户名、评价内容、时间和管理员回复。
 */
public class SPPingJiaAdapter extends BaseAdapter {

	private Activity mContext;
	private List<SPPingJiaEntity> list = new ArrayList<SPPingJiaEntity>();
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public SPPingJiaAdapter(Activity ct, List<SPPingJiaEntity> list) {
		this.mContext = ct;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
		// Built once in the constructor and shared by every row instead of being rebuilt per
		// getView call.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sp_info_pingjia_item, parent, false);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.sp_pic);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.sp_time);
			holder.glycontent = (TextView) convertView.findViewById(R.id.sp_glycontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SPPingJiaEntity entity = list.get(position);
		// imgurl 是相对路径
		imageLoader.displayImage(NetInterface.imghead + entity.imgurl, holder.pic, options);
		holder.username.setText(entity.username);
		holder.content.setText(entity.content);
		holder.time.setText(entity.time);
		holder.glycontent.setText(entity.glycontent);
		return convertView;
	}

	/**
	 * Holds one row's views so findViewById runs only once per inflated row.
	 */
	private class ViewHolder {
		private ImageView pic;
		private TextView username, content, time, glycontent;
	}
}
