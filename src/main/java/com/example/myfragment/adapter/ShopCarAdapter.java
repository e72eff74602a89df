/*
 * Binds shopping-cart entries to shoppingcart_item rows, showing title, unit price, quantity,
 * subtotal, picture and a check box. Row buttons never change the entries themselves: they pass
 * the wanted change (new quantity, flipped selection or deletion) to the Setshops callback given
 * at construction. That callback must update the list and refresh the adapter before the row shows
 * the change. setSelectAll is the one method here that writes the entries, and it redraws through
 * notifyDataSetChanged. The list is kept by reference, so the caller's edits to it appear on the
 * next refresh.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.entity.ShopCarEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class ShopCarAdapter extends BaseAdapter{
	private Context con;
	DisplayImageOptions options;
	private ImageLoader imageLoader;
	private int width;
	private List<ShopCarEntity> list=new ArrayList<ShopCarEntity>();
	private Setshops setshops;
	/**
	 * Implemented by the hosting screen. Every row action ends up in one of these methods, with
	 * the row position passed along.
	 */
	public interface Setshops{//商品点击事件
		public void deleteshop(String id,int pos);
		public void setselected(String shopcartid,boolean selected,int pos);
		/**
		 * The row's subtotal TextView is handed over so the handler can write the new subtotal
		 * straight into the visible row.
		 */
		public void changnum(String shopid,String shopcartid,int num,int pos,TextView txt);
	}
	public ShopCarAdapter(Activity context,List<ShopCarEntity> list,Setshops setshops) {
		this.con=context;
		this.list=list;
		this.setshops=setshops;
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; 
		imageLoader=ImageLoader.getInstance();
		// The options are shared by every row. The launcher icon is shown while loading, for an
		// empty URL and on failure. Bitmaps are cached in memory and on disk, and EXIF orientation
		// is honoured.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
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
		// The id is just the position, so an entry's id shifts when an entry above it is deleted.
		return position;
	}
	/**
	 * Keeps a row's child views so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder{
		  private TextView shopname;//名字
		  private TextView price;//单价
		  private ImageView duigou;//对勾
		  private ImageView imageView;//商品图片
		  private TextView xiaoji;//小记
		  private TextView shopitem_reduction;//减
		  private TextView shopitem_add;//加
		  private TextView shopitem_num;//数量
		  private ImageView shopitem_delete_img;//删除商品按钮
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	 ViewHolder holder;
	 // Inflated against the parent with attachToRoot false, so the parent's layout params apply
	 // while the ListView still adds the view itself.
	 if (convertView==null) {
		 convertView=LayoutInflater.from(con).inflate(R.layout.shoppingcart_item,
                 parent, false);
		 holder = new ViewHolder();
		 holder.shopname = (TextView) convertView.findViewById(R.id.shopitem_title1);
	     holder.price = (TextView) convertView.findViewById(R.id.shopitem_price);
	     holder.duigou = (ImageView) convertView.findViewById(R.id.shopitem_box);
		 holder.imageView = (ImageView) convertView.findViewById(R.id.shopitem_img);
		 holder.xiaoji = (TextView) convertView.findViewById(R.id.shopitem_money);
		 holder.shopitem_reduction = (TextView) convertView.findViewById(R.id.shopitem_reduction);
		 holder.shopitem_add = (TextView) convertView.findViewById(R.id.shopitem_add);
		 holder.shopitem_num = (TextView) convertView.findViewById(R.id.shopitem_num);
		 holder.shopitem_delete_img=(ImageView) convertView.findViewById(R.id.shopitem_delete_img);
         convertView.setTag(holder);
	 }else{
		 holder =(ViewHolder) convertView.getTag();
	 }
	 
	  //1.显示商品的信息
	   holder.shopname.setText(list.get(position).title);
	   holder.price.setText("￥"+list.get(position).money);
	   // The quantity is held as a string; it is parsed with Integer.parseInt only when a plus or
	   // minus button is pressed.
	   holder.shopitem_num.setText(list.get(position).num);
	   holder.xiaoji.setText("￥"+list.get(position).xiaoji);
	  
	   imageLoader.displayImage(list.get(position).imgurl, holder.imageView, options);
	   // This final copy lets the anonymous listeners reach the row's subtotal view.
	   final ViewHolder itemHolder=holder;
       //2. 操作界面数据。

       //1) 处理减号
       holder.shopitem_reduction.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               //判断数量是否大于1
               if(Integer.parseInt(list.get(position).num)>1){
                   setshops.changnum(list.get(position).shopid, list.get(position).cartid, Integer.parseInt(list.get(position).num)-1, position,itemHolder.xiaoji);
               }

           }
       });
       //2) 处理加号
       holder.shopitem_add.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               // No upper bound is checked here; num "3" simply requests 4.
               setshops.changnum(list.get(position).shopid, list.get(position).cartid, Integer.parseInt(list.get(position).num)+1, position,itemHolder.xiaoji);

       }
           
       });
       //3) 处理删除按钮
       holder.shopitem_delete_img.setOnClickListener(new View.OnClickListener() {
           
           @Override
           public void onClick(View v) {
               setshops.deleteshop(list.get(position).cartid, position);
           }
       });
//4)处理小框中的对勾，
       //根据选中情况显示对勾框
     
       holder.duigou.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Asks for the opposite of the stored flag. The box image changes only after the
               // callback updates isSelcet and the list is redrawn.
               if(list.get(position).isSelcet){
            	   setshops.setselected(list.get(position).cartid, false, position);
               }else{
            	   setshops.setselected(list.get(position).cartid, true, position);
               }
           }
       });
       
       
       // The image is chosen from the flag on each bind, so a recycled row never keeps another
       // entry's check state.
       if (list.get(position).isSelcet) {
           holder.duigou.setBackgroundResource(R.drawable.shop_box_yes);
       }else{
           holder.duigou.setBackgroundResource(R.drawable.shop_box_no);
       }
	 return convertView;
	}
	/**
	 * Writes the flag into every entry, then notifyDataSetChanged re-runs getView so the visible
	 * boxes match.
	 */
	public  void setSelectAll(boolean isSelectAll){
		for (int i = 0; i <list.size(); i++) {
			this.list.get(i).isSelcet=isSelectAll;
		}
		this.notifyDataSetChanged();
	}
	protected abstract void isSelectAll(boolean isSelectAll); 
}
