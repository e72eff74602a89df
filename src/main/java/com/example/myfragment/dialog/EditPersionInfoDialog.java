/*
 * Asks for a member name and passes non-empty text to the subclass's onYes, then dismisses. On
 * empty input it shows a toast and stays open. The cancel view only dismisses.
 */
package com.example.myfragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.myfragment.R;

public abstract class EditPersionInfoDialog extends Dialog {
	public EditPersionInfoDialog(final Context context) {
		super(context, R.style.AppDialog);
		setContentView(R.layout.edit_vipname_popwindow);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.edit_vipname_yes:
					// The check is exact with no trim, so text made only of spaces counts as
					// non-empty and is passed on.
					if (((EditText) findViewById(R.id.edit_vipname_name))
							.getText().toString().equals("")) {
						Toast.makeText(context,"会员名不能为空", Toast.LENGTH_LONG).show();
					} else {
						onYes(((EditText) findViewById(R.id.edit_vipname_name))
								.getText().toString());
						dismiss();
					}
					break;
				case R.id.edit_vipname_no:
					dismiss();
					break;
				}
			}
		};
		findViewById(R.id.edit_vipname_yes).setOnClickListener(listener);
		findViewById(R.id.edit_vipname_no).setOnClickListener(listener);
	}

	protected abstract void onYes(String name);
}
