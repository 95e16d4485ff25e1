package com.telraria.app.android;

import static com.telraria.app.android.PatientReminderJobsTest.pill;
import static com.telraria.app.android.PatientReminderJobsTest.tapDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.telraria.app.android.entity.KangFuFangAnEntity;
import com.telraria.app.android.entity.PillEntity;
import com.telraria.app.android.entity.TixingPaixuEntity;
import com.telraria.app.android.user.ui.UserTiXingActivity_0427;
import com.telraria.app.android.user.ui.UserTiXingActivity_0501;
import com.telraria.app.android.user.ui.UserTiXingActivity_bak;
import com.telraria.app.android.user.ui.UserTiXingActivity_bak2;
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

/** The older versions of the reminders tab, opened directly after a patient logs in. */
@Config(qualifiers = "w360dp-h800dp")
public class ReminderVersionsTest extends PatientJobs {

	@Test
	public void version0427() {
		Db.User me = patient();
		// Reminders are given out of order. The groups come out sorted, and the pill at 10:00 sits
		// under the 08:00 reminder before it.
		me.remindtime = new ArrayList<>(Arrays.asList("12:00", "08:00", "18:00"));
		me.plan.add(planVideo("1001", "10", "3"));
		Db.Pill pill = pill(me, "维生素B1片", "10:00");
		logIn(me);
		UserTiXingActivity_0427 screen = load(UserTiXingActivity_0427.class);
		assertEquals(Arrays.asList("08:00", "1001", "维生素B1片", "12:00", "1001", "18:00", "1001"), groups(screen));
		TimePickerDialog picker = tapGroup(screen, 0);
		assertEquals(8, shadowOf(picker).getHourOfDay());
		pick(picker, 7, 30);
		// This version saves the edited hour without a leading zero, as "7:30", and keeps the list
		// sorted.
		waitUntil("the edited reminder saved", () -> me.remindtime.equals(Arrays.asList("7:30", "12:00", "18:00")));

		// a half-hour reminder, and a pill before every reminder, which heads a group of its own
		me.remindtime = new ArrayList<>(Arrays.asList("08:00", "12:30", "18:00"));
		pill.timeList = new ArrayList<>(Arrays.asList("07:00"));
		screen = load(UserTiXingActivity_0427.class);
		// Group 0 is the pill's 07:00 group, so group 2 is 12:30.
		assertEquals(Arrays.asList("07:00", "维生素B1片", "08:00", "1001", "12:30", "1001", "18:00", "1001"), groups(screen));
		pick(tapGroup(screen, 2), 13, 15);
		waitUntil("the edited reminder saved", () -> me.remindtime.equals(Arrays.asList("08:00", "13:15", "18:00")));

		// two reminders in one hour, and one whose hour has no video: each still heads its group
		me.remindtime = new ArrayList<>(Arrays.asList("08:00", "08:30", "12:00", "18:00"));
		pill.timeList = new ArrayList<>(Arrays.asList("13:00"));
		screen = load(UserTiXingActivity_0427.class);
		// 08:30 has nothing under it. The pill at 13:00 falls under 12:00, so group 2 is 12:00.
		assertEquals(Arrays.asList("08:00", "1001", "1001", "08:30", "12:00", "1001", "维生素B1片", "18:00"), groups(screen));
		pick(tapGroup(screen, 2), 12, 45);
		waitUntil("the edited reminder saved", () -> me.remindtime.equals(Arrays.asList("08:00", "08:30", "12:45", "18:00")));

		// The header's right button opens the calendar popup.
		screen.onClickRightButton(screen.findViewById(R.id.tvHeader));
		aDayOfTheNextMonthOnlyTurnsThePage();
	}

	/** In the calendar just opened, a day of the next month, before any day was picked, only turns the page. */
	private static void aDayOfTheNextMonthOnlyTurnsThePage() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		KCalendar calendar = (KCalendar) popup.getContentView().findViewById(R.id.popupwindow_calendar);
		waitUntil("the calendar shown", () -> calendar.getWidth() > 0);
		Calendar today = Calendar.getInstance();
		// The number of days from today to the first of next month, e.g. 31 − 30 + 1 = 2 on the
		// 30th of a 31-day month.
		tapDay(calendar, today.getActualMaximum(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH) + 1);
		assertTrue(popup.isShowing());
		// Calendar.MONTH counts from 0 and the calendar's months from 1, so next month is MONTH +
		// 2, and December wraps to 1.
		assertEquals(today.get(Calendar.MONTH) + 2 - (today.get(Calendar.MONTH) == 11 ? 12 : 0), calendar.getCalendarMonth());
	}

	@Test
	public void version0501() {
		Db.User me = patient();
		me.plan.add(planVideo("1001", "10", "3"));
		Db.Pill pill = pill(me, "维生素B1片", "12:00");
		logIn(me);
		UserTiXingActivity_0501 screen = load(UserTiXingActivity_0501.class);
		// With no reminder times set in this test, the groups show 08:00, 12:00 and 18:00.
		assertEquals(Arrays.asList("08:00", "1001", "12:00", "1001", "维生素B1片", "18:00", "1001"), groups(screen));
		TimePickerDialog picker = tapGroup(screen, 1);
		assertEquals(12, shadowOf(picker).getHourOfDay());
		// This version saves zero-padded times such as "07:00".
		pick(picker, 10, 0); // earlier, but after 08:00
		waitUntil("the middle reminder saved", () -> me.remindtime.equals(Arrays.asList("08:00", "10:00", "18:00")));
		pick(tapGroup(screen, 2), 17, 0);
		waitUntil("the last reminder saved", () -> me.remindtime.equals(Arrays.asList("08:00", "10:00", "17:00")));
		pick(tapGroup(screen, 0), 7, 0);
		waitUntil("the first reminder saved", () -> me.remindtime.equals(Arrays.asList("07:00", "10:00", "17:00")));

		// two reminders in one hour: the timeline has a point fewer than there are reminders
		me.remindtime = new ArrayList<>(Arrays.asList("08:00", "08:30", "12:00"));
		screen = load(UserTiXingActivity_0501.class);
		// Group 1 is 08:30 here. The save still has to write all three reminders.
		pick(tapGroup(screen, 1), 9, 0);
		waitUntil("the edited reminder saved with the others", () -> me.remindtime.equals(Arrays.asList("08:00", "09:00", "12:00")));

		// a pill before the plan's first hour heads a group of its own, which is no reminder
		pill.timeList = new ArrayList<>(Arrays.asList("07:00"));
		screen = load(UserTiXingActivity_0501.class);
		// Group 0 is the pill's group, so group 1 is the 08:00 reminder.
		pick(tapGroup(screen, 1), 8, 15);
		waitUntil("the edited reminder saved without the pill's time", () -> me.remindtime.equals(Arrays.asList("08:15", "09:00", "12:00")));
	}

	@Test
	public void versionsBakAndBak2() {
		Db.User me = patient();
		me.remindtime = new ArrayList<>(Arrays.asList("08:00"));
		me.plan.add(planVideo("1001", "10", "1"));
		Db.Pill pill = pill(me, "维生素B1片", "12:30");
		logIn(me);
		// With one reminder, the pill at 12:30 falls under it.
		assertEquals(Arrays.asList("08:00", "1001", "维生素B1片"), groups(load(UserTiXingActivity_bak.class)));
		assertEquals(Arrays.asList("08:00", "1001", "维生素B1片"), groups(load(UserTiXingActivity_bak2.class)));

		// what is due at a reminder's time is under that reminder
		me.remindtime = new ArrayList<>(Arrays.asList("08:00", "12:00", "18:00"));
		me.plan.get(0).tpd = "2";
		pill.timeList = new ArrayList<>(Arrays.asList("12:00"));
		// Nothing is due at 18:00, so that group is empty.
		assertEquals(Arrays.asList("08:00", "1001", "12:00", "1001", "维生素B1片", "18:00"), groups(load(UserTiXingActivity_bak2.class)));

		// a pill before every reminder heads a group of its own, which is no reminder
		pill.timeList = new ArrayList<>(Arrays.asList("07:00"));
		UserTiXingActivity_bak2 bak2 = load(UserTiXingActivity_bak2.class);
		pick(tapGroup(bak2, 1), 8, 15);
		// Like 0427, this version saves the hour without a leading zero.
		waitUntil("the edited reminder saved without the pill's time", () -> me.remindtime.equals(Arrays.asList("8:15", "12:00", "18:00")));
		bak2.onClickRightButton(bak2.findViewById(R.id.tvHeader));
		aDayOfTheNextMonthOnlyTurnsThePage();
	}

	/** Opens this version of the reminders tab and waits for its groups. */
	private static <T extends Activity> T load(Class<T> version) {
		T screen = launch(version);
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandlist);
		waitUntil("the reminder groups", () -> list.getExpandableListAdapter() != null);
		return screen;
	}

	/** The groups as built: each reminder time, then the video ids and pill names under it. */
	private static List<String> groups(Activity screen) {
		ExpandableListAdapter adapter = ((ExpandableListView) screen.findViewById(R.id.expandlist)).getExpandableListAdapter();
		List<String> rows = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			rows.add(ReflectionHelpers.getField(adapter.getGroup(g), "statusName"));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				Object value = ((TixingPaixuEntity) adapter.getChild(g, c)).value;
				rows.add(value instanceof PillEntity.pill ? ((PillEntity.pill) value).pillName : ((KangFuFangAnEntity.VideoInfo) value).videoid);
			}
		}
		return rows;
	}

	/** Taps the header of this group and returns the time picker it opens (a reload may show its progress over it). */
	private static TimePickerDialog tapGroup(Activity screen, int group) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandlist);
		// The flat position counts rows of expanded groups above. getChildAt counts only visible
		// rows, so the first visible position is subtracted, and the group must be on screen.
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		return (TimePickerDialog) ShadowDialog.getLatestDialog();
	}

	private static void pick(TimePickerDialog picker, int hour, int minute) {
		// The positive button saves. Idling runs the save before the test checks the server.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
