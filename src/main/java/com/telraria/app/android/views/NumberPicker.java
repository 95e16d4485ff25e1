/*
 * Draws a vertical picker with the current value in a band between two orange lines and its
 * neighbours above and below. Values are kept within minValue and maxValue and are shown either as
 * numbers or as displayedValues entries counted from minValue. A drag builds up a pixel offset
 * that steps the value once for each row crossed, calling the listener at every step. A tap above
 * or below the band steps the value by one. Set the bounds before setValue, because each setter
 * clamps against both: with the default bounds of 0, setValue(5) before setMaxValue(10) leaves the
 * value at 0.
 */
package com.telraria.app.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 三行滚轮选择器：拖动或点击上下行切换值；setDisplayedValuesUnchecked 换显示数组时不检查长度。
 */
public class NumberPicker extends View {

	private int minValue;
	private int maxValue;
	private int value;
	private String[] displayedValues;
	private OnValueChangeListener onValueChangeListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final int rowHeight;
	private final int touchSlop;
	private float downY, lastY, offset;
	private boolean dragging;

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * density);
		// One row is 40dp; the preferred height is three rows.
		rowHeight = (int) (40 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		onValueChangeListener = listener;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = clamp(value);
		invalidate();
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		value = clamp(value);
		invalidate();
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		value = clamp(value);
		invalidate();
	}

	public void setDisplayedValues(String[] displayedValues) {
		// The checked setter needs at least max - min + 1 labels; min 1 and max 12 need 12.
		// Passing null switches back to numbers.
		if (displayedValues != null && displayedValues.length < maxValue - minValue + 1) {
			throw new IllegalArgumentException("displayedValues 长度小于 maxValue - minValue + 1");
		}
		this.displayedValues = displayedValues;
		invalidate();
	}

	/**
	 * No length check here; label shows "" for values past the end of the array.
	 */
	public void setDisplayedValuesUnchecked(String[] displayedValues) {
		this.displayedValues = displayedValues;
		invalidate();
	}

	private int clamp(int v) {
		// If minValue is greater than maxValue, this returns minValue.
		return Math.max(minValue, Math.min(maxValue, v));
	}

	private String label(int v) {
		if (displayedValues == null) {
			return String.valueOf(v);
		}
		int i = v - minValue;
		return i >= 0 && i < displayedValues.length ? displayedValues[i] : "";
	}

	/**
	 * Does not clamp or redraw; callers check the bounds first, and the listener fires once for
	 * each single step.
	 */
	private void changeValue(int newVal) {
		int oldVal = value;
		value = newVal;
		if (onValueChangeListener != null) {
			onValueChangeListener.onValueChange(this, oldVal, newVal);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
				resolveSize(rowHeight * 3, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float centerTop = (getHeight() - rowHeight) / 2f;
		// Draws two rows on each side, so that when the offset shifts by half a row, partly
		// visible neighbours still appear; values out of range are skipped.
		for (int i = -2; i <= 2; i++) {
			int v = value + i;
			if (v < minValue || v > maxValue) {
				continue;
			}
			float cy = centerTop + rowHeight * i + offset + rowHeight / 2f;
			// The centre value is dark only when the picker is at rest; during a drag every row is
			// grey.
			paint.setColor(i == 0 && offset == 0 ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
			canvas.drawText(label(v), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
		}
		paint.setColor(Color.parseColor("#FF8800"));
		canvas.drawLine(0, centerTop, getWidth(), centerTop, paint);
		canvas.drawLine(0, centerTop + rowHeight, getWidth(), centerTop + rowHeight, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Stops parents such as scroll containers from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			downY = y;
			lastY = y;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				offset += y - lastY;
				lastY = y;
				// Once the finger has moved more than half a row, the value steps and one row is
				// taken off the offset so the text stays under the finger. With an 80px row, an
				// offset of 100 steps the value down by one and leaves an offset of 20.
				while (offset > rowHeight / 2f && value > minValue) {
					offset -= rowHeight;
					changeValue(value - 1);
				}
				while (offset < -rowHeight / 2f && value < maxValue) {
					offset += rowHeight;
					changeValue(value + 1);
				}
				// At the first or last value the loops stop, so this clamp keeps the wheel from
				// being pulled more than half a row past the end.
				offset = Math.max(-rowHeight / 2f, Math.min(rowHeight / 2f, offset));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A tap moves one step toward the side that was touched; a tap inside the band changes
			// nothing.
			if (!dragging) {
				float centerTop = (getHeight() - rowHeight) / 2f;
				if (y < centerTop && value > minValue) {
					changeValue(value - 1);
				} else if (y > centerTop + rowHeight && value < maxValue) {
					changeValue(value + 1);
				}
			}
			// Resetting the offset snaps the display back to whole rows.
			offset = 0;
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
