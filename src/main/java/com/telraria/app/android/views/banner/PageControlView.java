/*
 * Draws count dots in a row centred in the view, with the dot at focusIndex in orange and the rest
 * grey. Its size comes from count, a 3.5dp radius and an 8dp gap. setCount asks for a new layout
 * because the width changes; setFocusIndex only redraws. A focusIndex outside 0..count-1 leaves
 * every dot grey.
 */
package com.telraria.app.android.views.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图下方的页码圆点，当前页为橙色。
 */
public class PageControlView extends View {

	private int count;
	private int focusIndex;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float gap;

	public PageControlView(Context context) {
		this(context, null);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3.5f * density;
		gap = 8 * density;
	}

	public void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	public void setFocusIndex(int focusIndex) {
		this.focusIndex = focusIndex;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 1, three dots need 3 * 7 + 2 * 8 = 37px plus padding.
		int width = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = count * 2 * radius + Math.max(0, count - 1) * gap;
		// Centres the row across the full width and starts at the first dot's centre; each step
		// moves one diameter plus one gap.
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == focusIndex ? Color.parseColor("#FF8800") : Color.parseColor("#CCCCCC"));
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + gap;
		}
	}
}
