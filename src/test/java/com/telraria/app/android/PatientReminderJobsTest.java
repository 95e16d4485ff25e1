/*
 * Checks the patient's reminders tab (UserTiXingActivity) and the older 0509 screen. The tests
 * cover how pill and exercise reminders group under the reminder times, how a time is changed
 * through the time picker or refused outside its neighbours, how the KCalendar popup switches the
 * day, and that tapping an exercise opens VideoPlayActivity with its repeat count. Tests seed the
 * Db through patient(), me.plan and pill(), then read either the laid-out rows (rows) or the
 * adapter's groups and children (groups), partly by reflection. Both screens drop a reload asked
 * for within 3.5 s of the last one, so tests that change the day first wait through reloadAllowed
 * or a sleep.
 */
package com.telraria.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telraria.app.android.common.ui.VideoPlayActivity;
import com.telraria.app.android.entity.KangFuFangAnEntity;
import com.telraria.app.android.entity.PillEntity;
import com.telraria.app.android.entity.TixingPaixuEntity;
import com.telraria.app.android.user.ui.UserTiXingActivity;
import com.telraria.app.android.user.ui.UserTiXingActivity0509;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.views.KCalendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ihealth.Db;

/** The daily reminders of pills and exercises, their times and the calendar; an exercise reminder plays its video. */
@Config(qualifiers = "w360dp-h800dp")
public class PatientReminderJobsTest extends PatientJobs {

	@Test
	public void dailyRemindersOfPillsAndExercises() {
		Db.User me = patient();
		me.plan.add(planVideo("1001", "10", "2"));
		// A pill at 12:30 sits under the 12:00 header, after that slot's exercise.
		pill(me, "维生素B1片", "12:30");
		UserMainActivity main = logIn(me);
		UserTiXingActivity reminders = tab(main, 3);
		waitFor(reminders, R.id.tv_pill_fist, "维生素B1片");
		waitFor(reminders, R.id.tv_video_middle_two_text, "颈部前屈后伸");
		// With tpd 2 the exercise appears under the first two times only, and 18:00 has no rows
		// under it.
		assertEquals(Arrays.asList("08:00", "颈部前屈后伸", "12:00", "颈部前屈后伸", "维生素B1片", "18:00"), rows(reminders));
		// pill() starts the course two days ago and runs it ten days, hence 2 days taken and 8
		// left.
		assertEquals("已服药2天，还剩8天", ((TextView) inRow(find(reminders.getWindow().getDecorView(), R.id.tv_pill_fist, "维生素B1片"), R.id.tv_pill_three_text)).getText().toString());
		// The header shows today's date in day()'s yyyy-MM-dd form.
		assertEquals(day(0), ((TextView) reminders.findViewById(R.id.tvHeader)).getText().toString());

		clickRow(waitFor(reminders, R.id.one_status_name, "12:00"));
		pickerShows("12:00");
		pickTime(13, 30);
		// Only the middle time changes in the saved list.
		waitUntil("the new reminder time saved", () -> me.remindtime.equals(Arrays.asList("08:00", "13:30", "18:00")));
		waitFor(reminders, R.id.one_status_name, "13:30");

		// Saving the new time reloaded the list moments ago, so the day switch waits until a
		// reload is accepted again.
		reloadAllowed(reminders);
		click(main, R.id.img_header_right_btn);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		KCalendar calendar = (KCalendar) popup.getContentView().findViewById(R.id.popupwindow_calendar);
		waitUntil("the calendar shown", () -> calendar.getWidth() > 0);
		// Tapping tomorrow's cell closes the popup and reloads the list for that day; the pill,
		// still within its ten days, shows again.
		tapDay(calendar, 1);
		assertFalse(popup.isShowing());
		waitUntil("tomorrow's reminders", () -> day(1).equals(((TextView) reminders.findViewById(R.id.tvHeader)).getText().toString()));
		waitFor(reminders, R.id.tv_pill_fist, "维生素B1片");
	}

	@Test
	public void aReminderTimeMustStayBetweenItsNeighbours() {
		Db.User me = patient();
		me.plan.add(planVideo("1001", "10", "2"));
		UserMainActivity main = logIn(me);
		UserTiXingActivity reminders = tab(main, 3);
		clickRow(waitFor(reminders, R.id.one_status_name, "12:00"));
		// 19:00 is after the next time, 18:00, so the change is refused with a toast and nothing
		// is saved.
		pickTime(19, 0);
		assertEquals("时间不能大于下一个时间段，不能小于上一个时间段", latestToast());
		assertEquals(Arrays.asList("08:00", "12:00", "18:00"), me.remindtime);
		waitFor(reminders, R.id.one_status_name, "12:00");
	}

	@Test
	public void pillsAtOrBeforeTheFirstReminderTime() {
		Db.User me = patient();
		me.plan.add(planVideo("1001", "10", "2"));
		pill(me, "维生素B1片", "07:00");
		pill(me, "钙片", "07:30");
		UserMainActivity main = logIn(me);
		UserTiXingActivity reminders = tab(main, 3);
		// Pills before 08:00 get their own 07:00 group, listed first; groups() reports the
		// exercise by its id 1001 rather than its name.
		assertEquals(Arrays.asList("07:00", "维生素B1片", "钙片", "08:00", "1001", "12:00", "1001", "18:00"), groups(loaded(reminders)));

		clickRow(waitFor(reminders, R.id.one_status_name, "12:00"));
		// 7:45 still falls before the previous reminder time 08:00; the 07:00 pill group does not
		// count as a neighbour.
		pickTime(7, 45);
		assertEquals("时间不能大于下一个时间段，不能小于上一个时间段", latestToast());
		assertEquals(Arrays.asList("08:00", "12:00", "18:00"), me.remindtime);
	}

	/** Two pills at one time, the last day of both today, and no plan: both shown today, nothing tomorrow. */
	@Test
	public void pillsAtOneTimeWithoutAPlan() throws InterruptedException {
		Db.User me = patient();
		// An end time at tomorrow's start makes today the last day of both pills.
		pill(me, "维生素B1片", "12:30").endTime = String.valueOf(StringUtil.getTime(day(1), "yyyy-MM-dd"));
		pill(me, "钙片", "12:30").endTime = String.valueOf(StringUtil.getTime(day(1), "yyyy-MM-dd"));
		UserMainActivity main = logIn(me);
		UserTiXingActivity reminders = tab(main, 3);
		waitFor(reminders, R.id.tv_pill_fist, "维生素B1片");
		// Two pills at one time share a single header.
		assertEquals(Arrays.asList("12:30", "维生素B1片", "钙片"), rows(reminders));

		UserTiXingActivity0509 older = launch(UserTiXingActivity0509.class);
		ExpandableListView olderList = loaded(older);
		assertEquals(Arrays.asList("12:30", "维生素B1片", "钙片"), groups(olderList));

		Thread.sleep(3600); // the screens drop a reload asked for within 3.5 s of the last one
		click(main, R.id.img_header_right_btn);
		tapDay(shownCalendar(), 1);
		// The older screen opens its calendar through onClickRightButton, called directly.
		older.onClickRightButton(olderList);
		tapDay(shownCalendar(), 1);
		// Waits on each screen's header in turn; both must reach tomorrow.
		for (Activity screen : new Activity[] {reminders, older}) {
			waitUntil("tomorrow's reminders", () -> day(1).equals(((TextView) screen.findViewById(R.id.tvHeader)).getText().toString()));
		}
		// Tomorrow is past both courses and there is no plan, so both lists are empty.
		assertEquals(Arrays.asList(), rows(reminders));
		assertEquals(Arrays.asList(), groups(olderList));
	}

	/** The older reminders screen (0509), opened directly: its groups, its time picker and what it saves. */
	@Test
	public void theOlderRemindersScreen() {
		Db.User me = patient();
		me.plan.add(planVideo("1001", "10", "2"));
		pill(me, "钙片", "20:00");
		logIn(me);
		// Opening the screen directly needs the login first; loaded() waits until the adapter is
		// set.
		ExpandableListView list = loaded(launch(UserTiXingActivity0509.class));
		// The 20:00 pill falls after 18:00 and is listed under the 18:00 group.
		assertEquals(Arrays.asList("08:00", "1001", "12:00", "1001", "18:00", "钙片"), groups(list));
		// Group 1 is the 12:00 header.
		tapGroup(list, 1);
		pickerShows("12:00");
		pickTime(7, 0);
		assertEquals("时间不能大于下一个时间段，不能小于上一个时间段", latestToast());
		assertEquals(Arrays.asList("08:00", "12:00", "18:00"), me.remindtime);

		pill(me, "维生素B1片", "07:00");
		list = loaded(launch(UserTiXingActivity0509.class));
		assertEquals(Arrays.asList("07:00", "维生素B1片", "08:00", "1001", "12:00", "1001", "18:00", "钙片"), groups(list));
		// With the 07:00 pill group in front, the 12:00 header is now group 2.
		tapGroup(list, 2);
		pickTime(13, 0);
		waitUntil("the new reminder time saved", () -> me.remindtime.equals(Arrays.asList("08:00", "13:00", "18:00")));

		// The list's context is the screen that shows it.
		UserTiXingActivity0509 older = (UserTiXingActivity0509) list.getContext();
		// Moves to tomorrow and back to today, waiting for a reload to be accepted before each
		// switch.
		for (int fromToday : new int[] {1, 0}) {
			reloadAllowed(older);
			older.onClickRightButton(list);
			tapDay(shownCalendar(), fromToday);
			waitUntil("the reminders of " + day(fromToday), () -> day(fromToday).equals(((TextView) older.findViewById(R.id.tvHeader)).getText().toString()));
		}
	}

	@Test
	public void anExerciseReminderPlaysItsVideoForItsMinutes() {
		Db.User me = patient();
		me.plan.add(planVideo("1001", "10", "1"));
		UserMainActivity main = logIn(me);
		UserTiXingActivity reminders = tab(main, 3);
		TextView video = waitFor(reminders, R.id.tv_video_middle_two_text, "颈部前屈后伸");
		// Own-plan videos show their minutes a time.
		assertEquals("10分钟/次", ((TextView) inRow(video, R.id.tv_video_middle_ththree_text)).getText().toString());
		inRow(video, R.id.img_video_cover).performClick();

		VideoPlayActivity player = next(VideoPlayActivity.class);
		assertEquals(20, player.getIntent().getIntExtra("count", 0)); // 10 minutes of a 30 s video
		// playedCount is a private field of VideoPlayActivity, read by reflection; the wait ends
		// when it reaches the count.
		waitUntil("the video played 1 + 20 times", () -> (int) ReflectionHelpers.getField(player, "playedCount") == 20);
	}

	/** A gym video's row (a long id, no minutes shown) scrolled off the top comes back at the bottom for an exercise: its minutes show. */
	@Test
	public void aRowScrolledBackInForAnExerciseShowsItsMinutes() {
		Db.User me = patient();
		me.plan.add(planVideo("jsf30", "30", "1"));
		// Twelve more videos, 1001 to 1012, make the list long enough to scroll.
		for (int id = 1001; id <= 1012; id++) {
			me.plan.add(planVideo(String.valueOf(id), "10", "1"));
		}
		UserTiXingActivity reminders = tab(logIn(me), 3);
		ExpandableListView list = loaded(reminders);
		TextView gym = waitFor(reminders, R.id.tv_video_middle_two_text, "全身舒展操");
		assertEquals(View.GONE, inRow(gym, R.id.tv_video_middle_ththree_text).getVisibility());
		int shown = list.getLastVisiblePosition();
		// Scrolls by the gym row's bottom plus one pixel, so that row leaves the top; idling the
		// main looper lets the list lay out the rows that come in at the bottom.
		list.scrollListBy(row(gym).getBottom() + 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(list.getLastVisiblePosition() > shown);
		// Every exercise row now shown, those with linearLayout2 visible, must show its minutes,
		// including a row built from the gym row's view.
		for (int i = 0; i < list.getChildCount(); i++) {
			View minutes = list.getChildAt(i).findViewById(R.id.tv_video_middle_ththree_text);
			if (minutes != null && list.getChildAt(i).findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE) {
				assertEquals(View.VISIBLE, minutes.getVisibility());
			}
		}
	}

	/** A pill taken at this time, 2 tablets a time, for ten days from two days ago. */
	static Db.Pill pill(Db.User u, String name, String time) {
		Db.Pill p = new Db.Pill();
		// Ids start above 8000000 and take the next value of the shared NEXT counter, so each pill
		// gets its own id.
		p.id = String.valueOf(8000000 + NEXT.incrementAndGet());
		p.phone = u.phone;
		p.pillName = name;
		p.times = "1";
		p.count = "2";
		// Start and end are millisecond values stored as strings: the end is ten days of 86400000
		// ms after the start of the day two days ago.
		long start = StringUtil.getTime(day(-2), "yyyy-MM-dd");
		p.startTime = String.valueOf(start);
		p.endTime = String.valueOf(start + 10 * 86400000L);
		p.days = "10";
		p.timeList = new ArrayList<>(Arrays.asList(time));
		// Added under the server.db lock, the same lock the other Db edits in these tests take.
		synchronized (server.db) {
			server.db.pills.add(p);
		}
		return p;
	}

	private static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries into the month and year, so on the last day of a month day(1) is
		// the next month's first; MONTH is zero-based, hence the + 1.
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** Taps the calendar cell of the day this many days from today. */
	static void tapDay(KCalendar calendar, int fromToday) {
		// Works out the grid's first cell: the first of the shown month, moved back to the Sunday
		// on or before it (DAY_OF_WEEK is 1 for Sunday). For example, a month starting on a
		// Wednesday (4) goes back 3 days.
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(calendar.getCalendarYear(), calendar.getCalendarMonth() - 1, 1);
		first.add(Calendar.DAY_OF_MONTH, 1 - first.get(Calendar.DAY_OF_WEEK));
		Calendar target = Calendar.getInstance();
		target.add(Calendar.DAY_OF_MONTH, fromToday);
		int index = 0;
		// Counts days from that cell to the target to get its cell index; the target must be on or
		// after the first cell, or the loop never stops.
		while (first.get(Calendar.YEAR) != target.get(Calendar.YEAR) || first.get(Calendar.DAY_OF_YEAR) != target.get(Calendar.DAY_OF_YEAR)) {
			first.add(Calendar.DAY_OF_MONTH, 1);
			index++;
		}
		// The touch point is the middle of the cell, on a grid of 7 columns and 6 equal rows under
		// a 28dp header. Index 10 gives column 3 and row 1, so x is 3.5/7 of the width and y is
		// the header plus 1.5/6 of the rest.
		float header = 28 * calendar.getResources().getDisplayMetrics().density;
		float x = (index % 7 + 0.5f) * calendar.getWidth() / 7f;
		float y = header + (index / 7 + 0.5f) * (calendar.getHeight() - header) / 6;
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the main looper runs what the tap posts, such as closing the popup.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The reminder list as shown: each time header, then the exercise or pill names under it. */
	private static List<String> rows(UserTiXingActivity reminders) {
		ExpandableListView list = (ExpandableListView) reminders.findViewById(R.id.expandlist);
		// Asserting that every row is laid out makes the child views the whole list, not a visible
		// slice.
		assertEquals(list.getCount(), list.getChildCount());
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A header has one_status_name; otherwise a visible linearLayout2 marks an exercise
			// row, and any other row is a pill.
			if (row.findViewById(R.id.one_status_name) != null) {
				rows.add(((TextView) row.findViewById(R.id.one_status_name)).getText().toString());
			} else if (row.findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE) {
				rows.add(((TextView) row.findViewById(R.id.tv_video_middle_two_text)).getText().toString());
			} else {
				rows.add(((TextView) row.findViewById(R.id.tv_pill_fist)).getText().toString());
			}
		}
		return rows;
	}

	/** Asserts the open time picker offers this time, in its title and on its dial. */
	private static void pickerShows(String time) {
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals("修改提醒时间,即将修改的提醒时间为：" + time, shadowOf(dialog).getTitle().toString());
		// TimePickerDialog keeps its picker in the private mTimePicker field; its hour and minute
		// are formatted as HH:mm to compare.
		TimePicker picker = ReflectionHelpers.getField(dialog, "mTimePicker");
		assertEquals(time, String.format("%02d:%02d", picker.getHour(), picker.getMinute()));
	}

	/** Handles the replies still on their way, until the screen takes a reload again: it drops one asked for within 3.5 s of the last. */
	private static void reloadAllowed(Activity screen) {
		// 3600 ms leaves 100 ms beyond the 3.5 s the screen keeps, measured from its private
		// lastRefresh.
		waitUntil("a reload allowed again", () -> System.currentTimeMillis() - ReflectionHelpers.<Long>getField(screen, "lastRefresh") > 3600);
	}

	/** The reminder list of a reminders screen, once loaded. */
	private static ExpandableListView loaded(Activity screen) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandlist);
		// The adapter is only set once the reminders reply has been handled.
		waitUntil("the reminders of " + screen.getClass().getSimpleName(), () -> list.getExpandableListAdapter() != null);
		return list;
	}

	/** The groups a reminders screen built (an older screen's headers show the live screen's times): each time, then its video ids and pill names. */
	private static List<String> groups(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// statusName is read by reflection from each group object; children wrap either a
			// pill, reported by name, or a VideoInfo, reported by id.
			rows.add((String) ReflectionHelpers.getField(adapter.getGroup(g), "statusName"));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				Object value = ((TixingPaixuEntity) adapter.getChild(g, c)).value;
				rows.add(value instanceof PillEntity.pill ? ((PillEntity.pill) value).pillName : ((KangFuFangAnEntity.VideoInfo) value).videoid);
			}
		}
		return rows;
	}

	/** Taps the header of this group. */
	private static void tapGroup(ExpandableListView list, int group) {
		// Maps the group index to its flat position, then clicks the view at that position; the
		// header must be on screen for getChildAt to find it.
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The calendar just opened. */
	private static KCalendar shownCalendar() {
		// Takes the latest popup window, so the calendar must have been opened just before.
		KCalendar calendar = (KCalendar) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_calendar);
		// The popup is laid out after it opens, and tapDay needs its real width and height.
		waitUntil("the calendar shown", () -> calendar.getWidth() > 0);
		return calendar;
	}
}
