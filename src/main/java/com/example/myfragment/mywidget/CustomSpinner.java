/*
 * Dropdown selector made of a header view and a PopupWindow holding a vertical list of text rows,
 * one per item passed to createItem. Tapping this view opens or closes the popup. Tapping a row
 * stores its item in the header text's tag, shows its label, closes the popup and notifies the
 * listener. Subclasses supply each item's label.
 */
package com.example.myfragment.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.myfragment.R;

import java.util.List;

public abstract class CustomSpinner<T> extends LinearLayout implements View.OnClickListener{
	
	private View header;
	private TextView headerText;
	private LinearLayout list;
	private PopupWindow popupWindow;
	
	private OnSpinnerClickListener<T> onItemClickListener;
	
	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initListener();
		initPopupWindow();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.custom_spinner, this);
		header = findViewById(R.id.widget_spinner_header);
		headerText = (TextView)findViewById(R.id.widget_spinner_header_text);
	}
	
	private void initListener() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				windowOnOff();
			}
		});
	}
	
	private void initPopupWindow() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_spinner_popup, null);
		list = (LinearLayout)view.findViewById(R.id.widget_spinner_popup_list);
		// The popup and its list exist once the constructor ends, so createItem can be called
		// right away.
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setTouchable(true);
		// A non-focusable popup leaves focus with the host window.
		popupWindow.setFocusable(false);
	}
	
	public void createItem(List<T> items) {
		for(T t : items) {
			createItem(t);
		}
	}
	
	public void createItem(T t) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_spinner_popup_item, null);
		TextView text = (TextView)view.findViewById(R.id.custom_spinner_popup_item_text);
		text.setText(setEnableItemName(t));
		text.setOnClickListener(this);
		// The row keeps its item in its tag so a tap can recover the item without an index lookup.
		text.setTag(t);
		list.addView(view);
	}
	
	@Override
	public void onClick(View v) {
		// v is the tapped row text registered in createItem, so findViewById returns v itself and
		// both getTag calls give the same item.
		TextView text = (TextView)v.findViewById(R.id.custom_spinner_popup_item_text);
		this.setSelect((T)text.getTag());
		if(onItemClickListener != null) {
			onItemClickListener.onItemClick((T)v.getTag());
		}
	}
	
	/**
	 * index counts rows in the order createItem added them and must name an existing row. Unlike a
	 * tap, this sets the header without closing the popup or notifying the listener.
	 */
	public void setDefault(int index) {
		View view = list.getChildAt(index);
		TextView text = (TextView)view.findViewById(R.id.custom_spinner_popup_item_text);
		setHeader((T)text.getTag());
	}
	
	public T getCurrent() {
		// Null until a row is tapped or setDefault runs; setString changes only the text, not this
		// value.
		return (T)headerText.getTag();
	}
	
	public void show() {
		// The width is set on every show, because the header's width is only known after layout.
		popupWindow.setWidth(header.getWidth());
		popupWindow.showAsDropDown(header);
	}
	
	public void dismiss() {
		popupWindow.dismiss();
	}
	
	public abstract String setEnableItemName(T t);
	
	private void setSelect(T t) {
		setHeader(t);
		windowOnOff();
	}
	
	private void setHeader(T t) {
		headerText.setTag(t);
		headerText.setText(setEnableItemName(t));
	}
	
	private void windowOnOff() {
		if(popupWindow.isShowing()) {
			dismiss();
		} else {
			// onShow fires just before opening, never on closing.
			if(onItemClickListener != null)	onItemClickListener.onShow();
			show();
		}
	}
	
	/******************************************** 监听 **************************************************/
	
	public interface OnSpinnerClickListener<T> {
		public void onItemClick(T t);
		public void onShow();
	}
	
	public void setOnItemClickListener(OnSpinnerClickListener<T> onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	/****************************************外部接口****************************************************/
	//清空spinner
	public void ClearSpinner(){
		// Only the rows are removed; the header keeps its last item and text.
		list.removeAllViews();
	}
	
	public void setString(String str) {
		headerText.setText(str);
	}
	
	public String getString() {
		return headerText.getText().toString().trim();
	}
}
