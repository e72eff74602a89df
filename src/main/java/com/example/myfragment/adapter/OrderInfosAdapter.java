/*
 * Shows the items of one order with title, price, quantity and image, plus a review button for
 * each item. When buy_now is true, the price column shows the danjia string passed in instead. The
 * review button's label follows each item's state, and the button is made visible only when the
 * shared MyApplication.order_state is 3. Clicks on items whose state is "0" are forwarded to the
 * Onevaluation callback.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.OrderInfosEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 待评价Adapter
 * */
public class OrderInfosAdapter extends BaseAdapter{
	
	private Activity mContext;//上下文
	private List<OrderInfosEntity> list=new ArrayList<OrderInfosEntity>();//列表数据集合
	
	//图片开源框架
	private ImageLoader imageLoader;//开源框架图片加载器
	DisplayImageOptions options;
		
	////////////评价接口回调
	private Onevaluation onevaluation;
	
	/**
	 * A single price shown in place of every item's own price, but only when buy_now is set.
	 */
	private String danjia;
	private boolean buy_now;
	
	
	////////////////覆写BaseAdapter方法
	public OrderInfosAdapter(Activity context,List<OrderInfosEntity> list,Onevaluation onevaluation,String danjia,boolean buy_now){
		mContext=context;
		this.list=list;
		
		imageLoader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
		        .cacheOnDisk(true).considerExifParams(true).build();
		
		this.onevaluation=onevaluation;
		this.danjia=danjia;
		this.buy_now=buy_now;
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
	};


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null==convertView)
		{
			convertView=LayoutInflater.from(mContext).inflate(R.layout.ddxq_item_layout, null);
			holder=new ViewHolder();
			holder.name_text=(TextView) convertView.findViewById(R.id.ddxq_item_title);
			holder.price_text=(TextView) convertView.findViewById(R.id.ddxq_item_price);
			holder.num_text=(TextView) convertView.findViewById(R.id.ddxq_item_num);
			holder.pingjia_text=(TextView) convertView.findViewById(R.id.ddxq_item_btn);
			holder.imageView=(ImageView) convertView.findViewById(R.id.ddxq_item_img);
			convertView.setTag(holder);
		}else
		{
			holder=(ViewHolder) convertView.getTag();
		}
		if(position<list.size())
		{
			holder.name_text.setText(list.get(position).title1);
			holder.price_text.setText(list.get(position).price);
			holder.num_text.setText(list.get(position).num);
			imageLoader.displayImage(list.get(position).imgurl, holder.imageView, options);
			///////////////购物车的全部购买
			if(buy_now)//立即购买
			{
				// Overwrites the price set just above; with danjia "20" and buy_now true, every
				// row shows "20" whatever each entity's price is.
				holder.price_text.setText(danjia);
				Log.v("AS", buy_now+"");
			}		
		}
		// State "0" means not yet reviewed and any other value means reviewed, per the code's
		// comment; the label is reset on each bind.
		if(list.get(position).state.equals("0")){////pingjia_state(0未评价  1已评价) 
			holder.pingjia_text.setText("评价");
		}else {
			holder.pingjia_text.setText("已评价");
		}
		/////只有在待评价时才显示评价按钮////////////
		if(MyApplication.order_state==3)
		{	
			// In any other order_state the visibility is not touched, so it stays as the layout or
			// a recycled row left it.
			holder.pingjia_text.setVisibility(View.VISIBLE);
		}
		
		// The listener is replaced on each bind so that its captured position follows recycled
		// rows; clicks on already reviewed items do nothing.
		holder.pingjia_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
							
				//////////////已评论的禁止再次评论
				if(list.get(position).state.equals("0"))
				{
					onevaluation.evaluation(list.get(position));
				}				
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		private TextView name_text,price_text,num_text,pingjia_text;
		private ImageView imageView;
	}
	//////////////////评论接口
	public interface Onevaluation
	{
		public void evaluation(OrderInfosEntity entity);
	}
}
