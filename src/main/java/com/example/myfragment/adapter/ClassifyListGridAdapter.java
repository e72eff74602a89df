/*
 * Fills a grid of shop items with a name, a price prefixed with the yuan sign and an image.
 * Universal Image Loader loads the image with the launcher icon as its loading, empty and error
 * placeholder, and caches it in memory and on disk. The constructor reads the screen width and
 * builds a ScaleScreenHelper with 720 as its argument. Every bind then passes 300, 300 and the
 * image view to that helper's loadView.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.fenrilio.helper.scale.ScaleScreenHelper;

import java.util.ArrayList;
import java.util.List;

public class ClassifyListGridAdapter extends BaseAdapter{

	private Activity mContext;
	private List<ShopsInfo> list=new ArrayList<ShopsInfo>();
	private int width;
	/** 显示 **/
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	private ScaleScreenHelper ScaleScreenHelper;
	public ClassifyListGridAdapter(Activity ct,List<ShopsInfo> list){
		this.mContext=ct;
		this.list=list;
		DisplayMetrics metric=new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width=metric.widthPixels;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		ScaleScreenHelper=new ScaleScreenHelper(mContext, 720);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// Inflates a row only when there is none to recycle, and keeps its child lookups in the
		// tag.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.classify_gridview_item, null);
			holder=new ViewHolder();
			holder.title1_text=(TextView)convertView.findViewById(R.id.classify_gridview_item_title);
			holder.price_text=(TextView)convertView.findViewById(R.id.classify_gridview_item_price);
			holder.imageView=(ImageView)convertView.findViewById(R.id.classify_gridview_item_img);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Any exception while binding, such as a null element, is only printed, which leaves the
		// recycled row's earlier text and image in place.
		try{
		holder.title1_text.setText(list.get(position).name);
		holder.price_text.setText("￥"+list.get(position).money);
		imageLoader.displayImage(list.get(position).picurl, holder.imageView, options);
		}catch(Exception e){
		e.printStackTrace();	
		}
		// Runs outside the try on every bind, so the helper is called even when binding failed.
		// The log then reads the image view's layout params and assumes they are not null.
		ScaleScreenHelper.loadView(300, 300, holder.imageView);
		Log.e("aaa", holder.imageView.getLayoutParams().width+" "+ holder.imageView.getLayoutParams().height);
		return convertView;
	}
	
	private class ViewHolder{
		private TextView title1_text ,price_text;
		private ImageView imageView;
	}
}
