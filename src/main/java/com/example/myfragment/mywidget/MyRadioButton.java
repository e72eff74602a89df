/*
 * Radio button that calls an optional callback after each normal draw pass and passes itself, so
 * outside code can react to every redraw.
 */
package com.example.myfragment.mywidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

public class MyRadioButton extends RadioButton {

	private OnDrawListener onDrawListener;
	
	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("WrongCall")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs after the button's own drawing on every redraw, so the callback should be cheap.
		if(onDrawListener != null) {
			onDrawListener.onDraw(this);
		}
	}
	
	public interface OnDrawListener {
		public void onDraw(View v);
	}
	
	public void setOnDrawListener(OnDrawListener onDrawListener) {
		this.onDrawListener = onDrawListener;
	}
}
