/*
 * Lets the user pick a sex with two radio buttons, preset from the value passed in. Confirming
 * calls onYes only when the choice differs from that value; otherwise it just dismisses.
 */
package com.example.myfragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.myfragment.R;

public abstract class EditPersionSexDialog extends Dialog {
	private RadioGroup group;
	private RadioButton boy;
	private RadioButton gril;
	/**
	 * The sex passed in, then set by the change listener below: "1" for boy, "2" for gril.
	 */
	private String chosenSex = "";

	public EditPersionSexDialog(final Context context, final String sex) {
		super(context, R.style.AppDialog);
		setContentView(R.layout.edit_vipsex_popwindow);
		chosenSex = sex;

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.edit_vipsex_yes:
					// sex must be non-null, since equals is called on it here and during the
					// preset.
					if (sex.equals(chosenSex)) {
						dismiss();
					} else {
						onYes(chosenSex);
						dismiss();
					}
					break;
				case R.id.edit_vipsex_no:
					dismiss();
					break;
				}
			}
		};
		findViewById(R.id.edit_vipsex_yes).setOnClickListener(listener);
		findViewById(R.id.edit_vipsex_no).setOnClickListener(listener);

		group = (RadioGroup) findViewById(R.id.edit_vipsex_group);
		boy = (RadioButton) findViewById(R.id.edit_vipsex_btn_boy);
		gril = (RadioButton) findViewById(R.id.edit_vipsex_btn_gril);

		// A value other than "1" or "2" presets neither button, and chosenSex keeps that value
		// until a button is picked.
		if (sex.equals("1")) {
			boy.setChecked(true);
			gril.setChecked(false);
		} else if (sex.equals("2")) {
			boy.setChecked(false);
			gril.setChecked(true);
		}

		// The listener is attached after the initial setChecked calls, so presetting the buttons
		// does not change chosenSex.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.edit_vipsex_btn_boy) {
					chosenSex = "1";
				} else if (checkedId == R.id.edit_vipsex_btn_gril) {
					chosenSex = "2";
				}
			}
		});

	}

	protected abstract void onYes(String sex);
}
