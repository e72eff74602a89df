/*
 * Shows a list of coupons and reports the user's choice to the subclass through setdata, then
 * closes. Tapping a row passes that coupon's id, money and use. Tapping the "no" view passes three
 * nulls.
 */
package com.example.myfragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.adapter.CanUseListAdapter;
import com.example.myfragment.entity.YouhuiquanListEntity;

import java.util.List;

public abstract class CanUseDialog extends Dialog {
	private ListView can_use_list;
	private TextView can_use_no;
	private CanUseListAdapter adapter;

	public CanUseDialog(Context context, final List<YouhuiquanListEntity> list) {
		super(context, R.style.AppDialog);
		setContentView(R.layout.can_use_dialog);
		can_use_list = (ListView) findViewById(R.id.can_use_list);
		can_use_no = (TextView) findViewById(R.id.can_use_no);
		can_use_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three nulls tell the subclass that no coupon was chosen, so it can clear a
				// coupon chosen earlier.
				setdata(null, null, null);
				dismiss();
			}
		});
		adapter = new CanUseListAdapter(context, list);
		can_use_list.setAdapter(adapter);

		can_use_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list the adapter was built from, so the row tapped and
				// the coupon passed are the same.
				setdata(list.get(position).id, list.get(position).money,
						list.get(position).use);
				dismiss();
			}

		});
	}

	protected abstract void setdata(String id, String money, String use);
}
