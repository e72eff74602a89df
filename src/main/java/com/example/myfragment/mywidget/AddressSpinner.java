/*
 * Specializes the generic dropdown to MyListItem entries, labelling each popup row and the header
 * with the item's getName().
 */
package com.example.myfragment.mywidget;

import android.content.Context;
import android.util.AttributeSet;

import com.example.myfragment.entity.MyListItem;

public class AddressSpinner extends CustomSpinner<MyListItem>{
	
	public AddressSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public String setEnableItemName(MyListItem t) {
		return t.getName();
	}
}
