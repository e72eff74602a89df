/*
 * Asks for a promo code and passes non-empty text to onYes, then dismisses. Empty text shows a
 * toast and keeps the dialog open. Cancel only dismisses.
 */
package com.example.myfragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.myfragment.R;

public abstract class EditPromocodeDialog extends Dialog {
	public EditPromocodeDialog(final Context context) {
		super(context, R.style.AppDialog);
		setContentView(R.layout.edit_promocode_popwindow);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.edit_promocode_yes:
					// As in the member-name dialog, the check is untrimmed, so text made only of
					// spaces passes.
					if (((EditText) findViewById(R.id.edit_promocode_name))
							.getText().toString().equals("")) {
						Toast.makeText(context,"优惠码不能为空",Toast.LENGTH_LONG).show();
					} else {
						onYes(((EditText) findViewById(R.id.edit_promocode_name))
								.getText().toString());
						dismiss();
					}
					break;
				case R.id.edit_promocode_no:
					dismiss();
					break;
				}
			}
		};
		findViewById(R.id.edit_promocode_yes).setOnClickListener(listener);
		findViewById(R.id.edit_promocode_no).setOnClickListener(listener);
	}

	protected abstract void onYes(String code);
}
