/*
 * Draws a month as a header row of weekday names over a 6x7 grid that starts on Sunday. Days from
 * the months before and after are grey, today is orange, and each date can have a background
 * drawable and a mark. The background and mark maps are keyed by strings from the shared
 * yyyy-MM-dd format, so callers must pass dates in exactly that form. Month changes all go through
 * showCalendar, which redraws and notifies the date-changed listener. Taps are turned back into
 * dates with the same firstCell arithmetic that onDraw uses, so the clicked date is the drawn one.
 */
package com.telraria.app.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 月历：6 行 7 列（周日起），含上下月的补位日期，可设置某天背景、标记日期，点击回调 yyyy-MM-dd。
 */
public class KCalendar extends View {

	/**
	 * Indexed by column, so column 0 is Sunday, matching the grid from firstCell.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private int calendarYear;
	/**
	 * 1-based (1 to 12), unlike Calendar.MONTH, which is why firstCell subtracts 1 and onDraw adds
	 * 1.
	 */
	private int calendarMonth;
	/**
	 * Date string to drawable id; an id of 0 draws no background.
	 */
	private final Map<String, Integer> dayBgs = new HashMap<String, Integer>();
	/**
	 * Date string to mark; 0 draws a small red dot, any other value is used as a drawable id.
	 */
	private final Map<String, Integer> marks = new HashMap<String, Integer>();
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final int touchSlop;
	private float downX, downY;
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	public KCalendar(Context context) {
		this(context, null);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		Calendar now = Calendar.getInstance();
		calendarYear = now.get(Calendar.YEAR);
		calendarMonth = now.get(Calendar.MONTH) + 1;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		onCalendarClickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		onCalendarDateChangedListener = listener;
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	/**
	 * Redraws and calls the listener even when the month has not changed.
	 */
	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;
		invalidate();
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(year, month);
		}
	}

	/**
	 * January steps back to December of the previous year; nextMonth mirrors this from December to
	 * January.
	 */
	public void lastMonth() {
		if (calendarMonth == 1) {
			showCalendar(calendarYear - 1, 12);
		} else {
			showCalendar(calendarYear, calendarMonth - 1);
		}
	}

	public void nextMonth() {
		if (calendarMonth == 12) {
			showCalendar(calendarYear + 1, 1);
		} else {
			showCalendar(calendarYear, calendarMonth + 1);
		}
	}

	public void setCalendarDayBgColor(String date, int drawableRes) {
		dayBgs.put(date, drawableRes);
		invalidate();
	}

	public void removeAllBgColor() {
		dayBgs.clear();
		invalidate();
	}

	/**
	 * Every date in the list gets the same id, replacing any mark that date already had.
	 */
	public void addMarks(List<String> dates, int id) {
		for (String date : dates) {
			marks.put(date, id);
		}
		invalidate();
	}

	private Calendar firstCell() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() zeroes the time fields so every cell formats as a date only.
		c.set(calendarYear, calendarMonth - 1, 1);
		// Steps back DAY_OF_WEEK - 1 days (Sunday is 1). If the 1st is a Wednesday (4), the grid
		// starts three days earlier, on the Sunday.
		c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
		return c;
	}

	private float headerHeight() {
		return 28 * density;
	}

	private float rowHeight() {
		return (getHeight() - headerHeight()) / 6;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 320dp width and the header plus six 44dp rows; resolveSize lets the parent's
		// limits win.
		int width = resolveSize((int) (320 * density), widthMeasureSpec);
		int height = resolveSize((int) (headerHeight() + 6 * 44 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f;
		float header = headerHeight();
		float rowH = rowHeight();
		paint.setTextSize(13 * density);
		paint.setColor(Color.parseColor("#888888"));
		for (int col = 0; col < 7; col++) {
			// Subtracting half of ascent plus descent (ascent is negative) centres the text
			// vertically on the given y.
			canvas.drawText(WEEK[col], cellW * col + cellW / 2, header / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		}
		// Worked out on each draw, so a date change shows at the next redraw.
		String today = format.format(Calendar.getInstance().getTime());
		Calendar c = firstCell();
		paint.setTextSize(16 * density);
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 7; col++) {
				String date = format.format(c.getTime());
				int left = (int) (cellW * col);
				int top = (int) (header + rowH * row);
				float cx = left + cellW / 2;
				float cy = top + rowH / 2;
				Integer bg = dayBgs.get(date);
				if (bg != null && bg != 0) {
					Drawable d = getResources().getDrawable(bg);
					d.setBounds(left + 2, top + 2, (int) (left + cellW) - 2, (int) (top + rowH) - 2);
					d.draw(canvas);
				}
				// Cells outside the shown month are grey even if one of them is today.
				boolean inMonth = c.get(Calendar.MONTH) + 1 == calendarMonth;
				if (!inMonth) {
					paint.setColor(Color.parseColor("#BBBBBB"));
				} else if (date.equals(today)) {
					paint.setColor(Color.parseColor("#FF8800"));
				} else {
					paint.setColor(Color.parseColor("#333333"));
				}
				canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
				Integer mark = marks.get(date);
				if (mark != null) {
					// The mark sits 6dp above the bottom of the cell, under the day number.
					float my = top + rowH - 6 * density;
					if (mark == 0) {
						paint.setColor(Color.RED);
						canvas.drawCircle(cx, my, 2.5f * density, paint);
					} else {
						int r = (int) (4 * density);
						Drawable d = getResources().getDrawable(mark);
						d.setBounds((int) cx - r, (int) my - r, (int) cx + r, (int) my + r);
						d.draw(canvas);
					}
				}
				// Steps one day per cell, 42 cells in all, running into the next month where
				// needed.
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
			return true;
		case MotionEvent.ACTION_UP:
			float x = event.getX();
			float y = event.getY();
			// Counts as a click only if the finger moved less than the touch slop on both axes and
			// was lifted below the header.
			if (Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop && y >= headerHeight()) {
				// Clamped so a release at the right or bottom edge still maps to column 6 or row
				// 5; on a 700px-wide view, x = 350 gives column 3.
				int col = Math.max(0, Math.min(6, (int) (x / (getWidth() / 7f))));
				int row = Math.min(5, (int) ((y - headerHeight()) / rowHeight()));
				Calendar c = firstCell();
				// The cell is row * 7 + col days after the first cell; row 1, column 2 is 9 days
				// later.
				c.add(Calendar.DAY_OF_MONTH, row * 7 + col);
				if (onCalendarClickListener != null) {
					onCalendarClickListener.onCalendarClick(row, col, format.format(c.getTime()));
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
