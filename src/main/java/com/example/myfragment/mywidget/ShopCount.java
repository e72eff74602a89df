/*
 * Badge that shows a count sent by broadcast. SendCount sends the number, and each attached
 * ShopCount updates its text and hides itself at zero. The last value sits in a static field that
 * all instances share, so a newly built badge starts from it.
 */
package com.example.myfragment.mywidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;

public class ShopCount extends LinearLayout {

	private TextView count;
	private Receiver receiver = new Receiver();
	private static int CURRENT_NUM = 0;
	
	public static void SendCount(Context context,int num) {
		try {
			context.sendBroadcast(new Intent(Receiver.ACTION).putExtra(Receiver.KEY, num));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ShopCount(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_shop_count, this);
		count = (TextView) MyApplication.ScaleScreenHelper.loadView(40, 40, findViewById(R.id.shop_count));
		setCount(CURRENT_NUM);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration lasts from attach to detach, so this view does not show broadcasts sent
		// while it is detached.
		getContext().registerReceiver(receiver, new IntentFilter(Receiver.ACTION));
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(receiver);
	}
	
	private class Receiver extends BroadcastReceiver {
		public static final String ACTION = "shopcount";
		public static final String KEY = "num";
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as 0, which hides the badge.
			int num = intent.getIntExtra(KEY, 0);
			CURRENT_NUM = num;
			setCount(num);
		}
	}
	
	private void setCount(int num) {
		// INVISIBLE rather than GONE keeps the badge's space in the layout.
		setVisibility(num==0?INVISIBLE:VISIBLE);
		count.setText(num+"");
	}
}
