/*
 * Draws a wheel from adapter item views without adding them as children. Each index's view is made
 * once, cached, sized to the wheel's width and one item height, and drawn shifted around the
 * centre band. currentItem changes only through setCurrentItem, which clamps to the adapter range
 * and tells every changing listener; drags and taps both go through it. The item height is
 * measured once from item 0, with 40dp as the fallback when there are no items, and setViewAdapter
 * clears both the cache and that height.
 */
package com.telraria.app.android.views.wheel.wheelcity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.telraria.app.android.views.wheel.wheelcity.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示 adapter 给出的条目，拖动或点击上下条目切换当前项，居中的为选中项。
 */
public class WheelView extends View {

	/**
	 * The preferred height is five item heights.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int itemHeight;
	private float offset, downY, lastY;
	private boolean dragging;
	private final int touchSlop;
	private final LinearLayout itemsParent;
	/**
	 * Views are cached by index and reused until setViewAdapter is called again, so the wheel does
	 * not see changes to the adapter's data until then.
	 */
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		linePaint.setColor(Color.parseColor("#FF8800"));
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemViews.clear();
		itemHeight = 0;
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// Pulls currentItem back into range: from 10 to 2 for a 3-item adapter, and to 0 for an
		// empty one.
		if (currentItem >= count) {
			setCurrentItem(Math.max(0, count - 1));
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// With count 0, Math.min gives -1 and Math.max lifts it to 0.
		index = Math.max(0, Math.min(count - 1, index));
		// An unchanged index returns early, so listeners hear only real changes.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private View itemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			// itemsParent is only the parent argument for inflation; the views are never added to
			// it.
			view = viewAdapter.getItem(index, null, itemsParent);
			itemViews.put(index, view);
		}
		return view;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View view = itemView(0);
			// Measured with no limits, once; the result is kept until the adapter changes.
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = view.getMeasuredHeight();
		}
		return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			// Called first so that item 0 has been measured when its width is read on the next
			// line.
			getItemHeight();
			width = itemView(0).getMeasuredWidth();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getItemHeight();
		int centerTop = (getHeight() - h) / 2;
		if (viewAdapter != null) {
			int count = viewAdapter.getItemsCount();
			// rows is 3, so seven items are drawn: the five visible ones plus one on each side
			// that a drag offset can bring into view.
			int rows = VISIBLE_ITEMS / 2 + 1;
			for (int i = -rows; i <= rows; i++) {
				int index = currentItem + i;
				if (index < 0 || index >= count) {
					continue;
				}
				View view = itemView(index);
				view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				view.layout(0, 0, getWidth(), h);
				canvas.save();
				// With h = 40 and a 200px-high view, centerTop is 80, so item i = -1 is drawn at
				// 40 + offset.
				canvas.translate(0, centerTop + i * h + offset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an adapter, touches are left to other views.
		if (viewAdapter == null || !isEnabled()) {
			return false;
		}
		float y = event.getY();
		int h = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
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
				int count = viewAdapter.getItemsCount();
				// Same stepping as NumberPicker: each half row of drag moves one item, and one row
				// is taken off the offset to keep the items under the finger.
				while (offset > h / 2f && currentItem > 0) {
					offset -= h;
					setCurrentItem(currentItem - 1);
				}
				while (offset < -h / 2f && currentItem < count - 1) {
					offset += h;
					setCurrentItem(currentItem + 1);
				}
				offset = Math.max(-h / 2f, Math.min(h / 2f, offset));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				int centerTop = (getHeight() - h) / 2;
				// A tap moves by the number of rows between it and the band. With h = 40 and
				// centerTop = 80, y = 30 gives floor(-50 / 40) = -2, y = 130 gives 1, and a tap
				// inside the band gives 0.
				int rows = (int) Math.floor((y - centerTop) / h);
				setCurrentItem(currentItem + rows);
			}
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
