/*
 * Lists promotion topics, giving each row a banner picture and that topic's products in two
 * columns. getView clears both columns and inflates one shop_layout_one view per product on every
 * bind. Each product view carries its ShopsInfo as its tag, and a tap passes that record to the
 * abstract viewOnclick, which a subclass supplies. Product images are sized from the screen width
 * read once at construction.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.entity.ShopsInfo;
import com.example.myfragment.entity.ZhuanTiHuoDongInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class ZhuanTiHuoDongAdapter extends BaseAdapter{
	private List<ZhuanTiHuoDongInfo> list=new ArrayList<ZhuanTiHuoDongInfo>();
	private Activity mContext;
	private ImageLoader imageLoader;
	private int width;
	DisplayImageOptions options;
	private LayoutInflater mInflater; 
	private int shopid=0;
	private class ViewHolder {
		private ImageView title_img;
		private ImageView shop_img;
		private TextView name;
		private TextView money;
		private LinearLayout left_lay;
		private LinearLayout right_lay;
		
	}
	public ZhuanTiHuoDongAdapter(Activity context,List<ZhuanTiHuoDongInfo> list){
		this.mContext=context;
		this.list=list;
		imageLoader=ImageLoader.getInstance();
		// One inflater is created here and reused for both the row layouts and the product views.
		mInflater = LayoutInflater.from(mContext);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; 
	}
	public int getCount() {
		return list.size();
	}
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.zthd_list_item, null);
			holder = new ViewHolder();
			holder.title_img=(ImageView) convertView.findViewById(R.id.zthd_item_title_img);
			holder.left_lay=(LinearLayout) convertView.findViewById(R.id.zthd_item_left);
			holder.right_lay=(LinearLayout) convertView.findViewById(R.id.zthd_item_right);
			convertView.setTag(holder);
		} else {
		
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row still holds the previous topic's product views. Without this clearing
		// step, products from different topics would pile up in the same columns.
		holder.left_lay.removeAllViews();
		holder.right_lay.removeAllViews();
		if (position<list.size()) {
			// Each topic carries its own inner product list, and one view is built per entry.
			int lenth=list.get(position).list.size();
			for (int i = 0; i < lenth; i++) {
				View item=mInflater.inflate(
						R.layout.shop_layout_one, null);
				// The product record is stored on the view so the listener can recover the tapped
				// product from v alone.
				item.setTag(list.get(position).list.get(i));
				ImageView image=(ImageView) item.findViewById(R.id.shop_one_img);
				// Square image, (width-22)/2 pixels per side using integer division; on a
				// 1080-pixel-wide screen that is 529 by 529.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((width-22)/2, (width-22)/2);
				image.setLayoutParams(params);
				TextView name=(TextView) item.findViewById(R.id.shop_one_text);
				TextView money=(TextView) item.findViewById(R.id.shop_one_money);
				name.setText(list.get(position).list.get(i).name);
				money.setText("￥"+(list.get(position).list.get(i).money));
				shopid=Integer.parseInt(list.get(position).list.get(i).id);
				imageLoader.displayImage(list.get(position).list.get(i).picurl, image,options);
				// alternate items between the left and right columns
				if (i%2==0) {
					// Even indexes (0, 2, 4) land on the left, so with an odd product count the
					// left column holds one more.
					holder.left_lay.addView(item);
				}else {
					holder.right_lay.addView(item);
				}
				item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ShopsInfo info=(ShopsInfo) v.getTag();
						viewOnclick(info);
						
					}
				});
			}
		}		
		imageLoader.displayImage(list.get(position).picurl, holder.title_img,options);
		return convertView;
	}
	protected abstract void viewOnclick(ShopsInfo info);

}
