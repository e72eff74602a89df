/*
 * Asks for an invoice title and passes the trimmed text to onYes. It then hides the soft keyboard
 * and dismisses. Blank input shows a toast instead, and the cancel view only dismisses.
 */
package com.example.myfragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;

public abstract class InvoiceDialog extends Dialog{
	private TextView invoice_yes,invoice_no;
	private EditText invoice_edit;
	public InvoiceDialog(final Context context) {
		super(context, R.style.AppDialog);
		setContentView(R.layout.edit_invoice_popwindow);	
		
		invoice_edit=(EditText)findViewById(R.id.invoice_edit);
		
		invoice_yes=(TextView)findViewById(R.id.invoice_yes);
		invoice_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means text made only of spaces counts as empty, and onYes gets
				// the title without its outer spaces.
				if(invoice_edit.getText().toString().trim().equals("")){
					Toast.makeText(context, "发票抬头不能为空", Toast.LENGTH_LONG).show();
				}else{
					onYes(invoice_edit.getText().toString().trim());
					// The keyboard is hidden while the dialog's window token is still valid,
					// before dismiss removes the window.
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
					dismiss();
				}
			}
		});

		invoice_no=(TextView)findViewById(R.id.invoice_no);
		invoice_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}
	
	protected abstract void onYes(String invoice);
}
