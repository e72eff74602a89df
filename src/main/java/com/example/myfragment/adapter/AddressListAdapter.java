/*
 * Binds address entries to rows that show name, phone, the joined province, city, area and detail
 * address, and a default-address checkbox image. Row actions go back to the host through the
 * ChangeDefault callback: delete after a confirmation dialog, and set-default when an unchecked
 * box is tapped. Editing starts ChangeAddressActivity with the row's fields as extras. The
 * constructor keeps the caller's list itself rather than a copy.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.activity.ChangeAddressActivity;
import com.example.myfragment.entity.AddressListEntity;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * The empty initial list is always replaced by the constructor argument.
	 */
	private List<AddressListEntity> list = new ArrayList<AddressListEntity>();
	private ChangeDefault changeDefault;
	
	public AddressListAdapter(Activity ct,List<AddressListEntity> list,ChangeDefault changeDefault){
		this.mContext = ct;
		this.list = list;
		this.changeDefault = changeDefault;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A row is inflated and its child views looked up only once; recycled rows get their
		// cached holder back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.address_list_item, null);
			holder = new ViewHolder();
			holder.text_name = (TextView)convertView.findViewById(R.id.address_list_name);
			holder.text_tel = (TextView)convertView.findViewById(R.id.address_list_tel);
			holder.text_address = (TextView)convertView.findViewById(R.id.address_list_address);
			holder.box_is = (ImageView)convertView.findViewById(R.id.address_list_box_img);
			holder.address_list_delete = (ImageView)convertView.findViewById(R.id.address_list_delete);
			holder.address_edit = (TextView)convertView.findViewById(R.id.address_edit);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Out-of-range positions skip the text update, so a recycled row would keep its previous
		// contents.
		if(position < list.size()){
			holder.text_name.setText(list.get(position).username);
			holder.text_tel.setText(list.get(position).telphone);
			// Parts are joined with no separator, so province "A", city "B", area "C" and detail
			// "D" display as "ABCD".
			holder.text_address.setText(list.get(position).province+list.get(position).city+list.get(position).area+list.get(position).address_xx);
			if(list.get(position).isdefault){
				holder.box_is.setBackgroundResource(R.drawable.checked);
			}else{
				holder.box_is.setBackgroundResource(R.drawable.checkbox);
			}
		}
		// Listeners are reset on every bind so a recycled row acts on its current position, not
		// the one it was first built for.
		holder.address_list_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 
                builder.setMessage("确定删除地址吗?")
                .setCancelable(false)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() { 
                    public void onClick(DialogInterface dialog, int id) { 
                    	// Passes both the address id and the row position to the host; the adapter
                    	// itself never removes the entry.
                    	changeDefault.delete_addrss(list.get(position).id,position);
                    	dialog.dismiss();
                    }
                }) 
                .setPositiveButton("取消", new DialogInterface.OnClickListener() { 
                    public void onClick(DialogInterface dialog, int id) { 
                         dialog.cancel(); 
                    } 
                });
                builder.create();
                builder.show();
			}
		});
		holder.address_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The entity's telphone goes under the key "phone" and address_xx under "address";
				// the other keys match the field names.
				Intent intent = new Intent(mContext,ChangeAddressActivity.class);
				String aid = list.get(position).id;
				String username = list.get(position).username;
				String phone = list.get(position).telphone;
				String province = list.get(position).province;
				String city = list.get(position).city;
				String area = list.get(position).area;
				String address = list.get(position).address_xx;
				Bundle bundle = new Bundle();
				bundle.putString("aid", aid);
				bundle.putString("username", username);
				bundle.putString("phone", phone);
				bundle.putString("province", province);
				bundle.putString("city", city);
				bundle.putString("area", area);
				bundle.putString("address", address);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		holder.box_is.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping a row that is already the default does nothing, and the checkbox image
				// only changes when the row is bound again.
				if(!list.get(position).isdefault){
					changeDefault.setdefault(list.get(position).id);
				}
			
			}
		});
		return convertView;
	}
	private class ViewHolder{
		private TextView text_name;
		private TextView text_tel;
		private TextView text_address;
		private TextView address_edit;
		private ImageView box_is;
		private ImageView address_list_delete;
	}
	/**
	 * Implemented by the host so that deleting and changing the default stay outside the adapter,
	 * which only reports the chosen address id.
	 */
	public interface ChangeDefault{
		public void setdefault(String aid);
		public void delete_addrss(String aid,int position);
	}
}
