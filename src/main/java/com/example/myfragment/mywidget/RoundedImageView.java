/*
 * Clips an ImageView to a rounded rectangle or an oval and can stroke a border on top. The
 * constructor reads radius, border width, color and the two flags once. onSizeChanged rebuilds the
 * clip path and border rectangle on every size change, and both drawing methods rely on them. With
 * mutate_background, draw clips the whole view including the background; otherwise only onDraw,
 * which paints the image, is clipped. The border is drawn last, after the clip is restored, so it
 * is never cut.
 */
package com.example.myfragment.mywidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.myfragment.R;

/**
 * 圆角（或圆形）图片，可带边框。android:scaleType 由 ImageView 自己处理；
 * mutate_background 为 true 时背景也裁成同样的形状。
 */
public class RoundedImageView extends ImageView {
	private float cornerRadius;
	private float borderWidth;
	private boolean mutateBackground;
	private boolean oval;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		cornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		borderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
		// Defaults are black and zero width; with zero width no border is drawn.
		borderPaint.setColor(a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK));
		mutateBackground = a.getBoolean(R.styleable.RoundedImageView_mutate_background, false);
		oval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rect.set(0, 0, w, h);
		clipPath.reset();
		if (oval) {
			clipPath.addOval(rect, Path.Direction.CW);
		} else {
			// A cornerRadius of 0 gives a plain rectangular clip.
			clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		// 边框画在形状里面
		rect.inset(borderWidth / 2, borderWidth / 2);
	}

	@Override
	public void draw(Canvas canvas) {
		// Clipping around super.draw also cuts the background; save and restore keep the clip from
		// reaching the border drawn below.
		if (mutateBackground) {
			canvas.save();
			canvas.clipPath(clipPath);
			super.draw(canvas);
			canvas.restore();
		} else {
			super.draw(canvas);
		}
		if (borderWidth > 0) {
			if (oval) {
				canvas.drawOval(rect, borderPaint);
			} else {
				// The border rectangle is inset by half the stroke, so the radius shrinks by the
				// same amount to keep the outer edge on the clip curve: radius 20 with border 4
				// gives 18, floored at 0.
				float r = Math.max(cornerRadius - borderWidth / 2, 0);
				canvas.drawRoundRect(rect, r, r, borderPaint);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// When mutateBackground is set, draw has already clipped the canvas, so clipping again
		// here would add nothing.
		if (mutateBackground) {
			super.onDraw(canvas);
		} else {
			canvas.save();
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restore();
		}
	}
}
