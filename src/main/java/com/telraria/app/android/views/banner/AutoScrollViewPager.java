/*
 * Turns ViewPager pages on a timer and can block swiping. startAutoScroll and stopAutoScroll post
 * and remove scrollTask, which moves one page and reposts itself while autoScroll is set. A touch
 * pauses the timer on down and restarts a full interval after up or cancel. Reflection swaps
 * ViewPager's private scroller for a DurationScroller, so timed page moves can use a scaled
 * duration. If that fails, scroller stays null and every move uses the default speed.
 */
package com.telraria.app.android.views.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动轮播的 ViewPager：每隔 interval 毫秒翻到下一页，cycle 时末页后回到首页，setScrooll(false) 时禁止手指滑动。
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 3000;
	private double autoScrollDurationFactor = 1;
	private boolean cycle = true;
	private boolean scroll = true;
	private boolean autoScroll;
	private DurationScroller scroller;

	/**
	 * Reposts only while autoScroll is set, so stopAutoScroll ends the chain along with removing
	 * any pending post.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			if (autoScroll) {
				postDelayed(this, interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		initScroller();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	private void initScroller() {
		try {
			// Reads the private static interpolator and replaces the private mScroller; any
			// exception leaves the stock scroller in place.
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			scroller = new DurationScroller(getContext(), (Interpolator) interpolator.get(null));
			field.set(this, scroller);
		} catch (Exception e) {
			scroller = null;
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setAutoScrollDurationFactor(double factor) {
		autoScrollDurationFactor = factor;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void setScrooll(boolean scroll) {
		this.scroll = scroll;
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first stops a second start call from running two timer chains at once.
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		removeCallbacks(scrollTask);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// With 5 pages on index 4, next is 5: cycle goes back to 0; otherwise this tick does
		// nothing, though the task keeps reposting.
		if (next >= adapter.getCount()) {
			if (!cycle) {
				return;
			}
			next = 0;
		}
		// The factor is applied only to forward moves; the jump back to page 0 uses the normal
		// duration.
		if (scroller != null && next != 0) {
			scroller.factor = autoScrollDurationFactor;
		}
		setCurrentItem(next, true);
		if (scroller != null) {
			// Reset to 1 so later scrolls, including the user's swipes, run at normal speed.
			scroller.factor = 1;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (autoScroll) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				removeCallbacks(scrollTask);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				removeCallbacks(scrollTask);
				postDelayed(scrollTask, interval);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When scroll is false, swipes are neither intercepted nor handled, but dispatchTouchEvent
		// still pauses and restarts the timer.
		return scroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scroll && super.onTouchEvent(ev);
	}

	private static class DurationScroller extends Scroller {
		double factor = 1;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Scales every requested duration: a factor of 2 turns 600ms into 1200ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
