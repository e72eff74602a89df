/*
 * Lists collected shops with name, summary, price and image, plus a checkbox for selecting each
 * row and a delete icon. The check state lives in each ShopsEntity's isSelcet flag. Every checkbox
 * change rescans the list and reports through the abstract isSelectAll whether all items are now
 * checked, while setSelectAll pushes one value to every item and redraws. Delete clicks only hand
 * the shop id to the delete_collection callback; the adapter does not change its list itself.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.entity.ShopsEntity;
import com.example.myfragment.network.NetInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class MyCollectionAdapter extends BaseAdapter {

	private Context con;
	/**
	 * Screen width in pixels, read once in the constructor from the activity's default display.
	 */
	private int width;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	private List<ShopsEntity> list=new ArrayList<ShopsEntity>();
	private delete_collection collection;
	//构造函数
	public MyCollectionAdapter(Activity con,List<ShopsEntity> list,delete_collection collection)
	{
		this.con = con;
		this.list=list;
		this.collection=collection;
        //获取屏幕宽度
		DisplayMetrics metric = new DisplayMetrics();
		con.getWindowManager().getDefaultDisplay().getMetrics(metric);	
		width= metric.widthPixels;
		imageLoader=ImageLoader.getInstance();
		 options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
					        .cacheOnDisk(true).considerExifParams(true).build();
	}	
	//覆写方法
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
	public View getView(final int position, View convertView, ViewGroup parent) {//获取每行View

		ViewHolder holder = null;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(con).inflate(R.layout.my_collection_item, parent, false);
			holder=new ViewHolder();
			holder.shopname=(TextView) convertView.findViewById(R.id.coll_shopname);
			holder.shopjj=(TextView) convertView.findViewById(R.id.coll_shopjj);
			holder.price=(TextView) convertView.findViewById(R.id.coll_price);
			holder.duigou=(CheckBox) convertView.findViewById(R.id.coll_duigou);
			holder.imageView=(ImageView) convertView.findViewById(R.id.coll_pic);
			holder.coll_box=(ImageView) convertView.findViewById(R.id.coll_box);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.shopname.setText(list.get(position).getShopname());
		holder.shopjj.setText(list.get(position).getShopjj());
		// The price is shown with a leading yen sign, and the image URL is built by putting
		// NetInterface.imghead in front of the entity's picurl.
		holder.price.setText("￥"+list.get(position).getPrive());
		imageLoader.displayImage(NetInterface.imghead+list.get(position).getPicurl(), holder.imageView, options);
		// The listener is replaced on every bind so that its captured position matches this row.
		// It is set before setChecked below, so restoring the check state fires this row's
		// listener and not the one left over from the row's previous position.
		holder.duigou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				list.get(position).isSelcet=isChecked;
				boolean isAll=true;
				// Stops at the first unchecked item; with three items where item 1 is unchecked,
				// the loop breaks at i=1 and isSelectAll(false) is reported.
				for(int i=0;i<list.size();i++)
				{
					if(list.get(i).isSelcet==false)
					{
						isAll=false;
						break;
					}
				}
				isSelectAll(isAll);
			}
		});
		holder.coll_box.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				collection.deleteshop(list.get(position).getShopid());
			}
		});
		holder.duigou.setChecked(list.get(position).isSelcet);
		return convertView;
	}
	public void setSelectAll(boolean isSelectAll)
	{
		for(int i=0;i<list.size();i++)
		{
			list.get(i).isSelcet=isSelectAll;
		}
		// Redrawing rebinds the visible rows; where a box's state changes, its setChecked call
		// fires the listener, which reports the recomputed all-selected state through isSelectAll.
		notifyDataSetChanged();
	}
	/**
	 * Receives true only when every item's isSelcet is set; the call comes from a row's checkbox
	 * listener, so it is never made while no rows are bound.
	 */
	protected abstract void isSelectAll(boolean isSelectAll);
	
	public class ViewHolder
	{
		private TextView shopname,shopjj,price;
		private CheckBox duigou;
		private ImageView imageView,coll_box;
	}
	public interface delete_collection
	{
		public void deleteshop(String shopid);
	}
}
