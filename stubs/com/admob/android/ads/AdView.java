package com.admob.android.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AdMob SDK's AdView (com.admob.android.ads), which no package registry serves.
 * It contacts no ad service and never calls its listener: it draws a plain banner, a solid bar
 * with the word "Ad", the full width it is given and HEIGHT pixels high.
 */
public class AdView extends View {
	public static final int HEIGHT = 48;

	private AdListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** The constructor layout inflation uses (res/layout/ad.xml). */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), HEIGHT);
	}

	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.rgb(0xC0, 0xC0, 0xC0));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(HEIGHT / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("Ad", getWidth() / 2, (getHeight() - paint.ascent()
				- paint.descent()) / 2, paint);
	}
}
