package com.telraria.app.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowDialog;

import ihealth.Db;

/** The patient's jobs: each test logs in as a patient of its own, set up in the stand-in server. */
public abstract class PatientJobs extends AppTest {

	/**
	 * Seeding from nanoTime keeps phones apart between runs that share one server. For a
	 * non-negative nanoTime the start is 0..899999.
	 */
	protected static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 900000));

	/** A new patient on the server with reminder times 08:00, 12:00 and 18:00 and an empty plan. */
	protected static Db.User patient() {
		Db.User u = new Db.User();
		// For example, NEXT 123456 gives "13760123456", which is 11 digits.
		u.phone = "1376" + String.format("%07d", NEXT.incrementAndGet());
		u.password = "123456";
		u.realName = "测试患者";
		u.nickName = u.phone;
		u.remindtime = new ArrayList<>(Arrays.asList("08:00", "12:00", "18:00"));
		synchronized (server.db) {
			// The size is read and the user is added inside one lock, so no other thread can add a
			// user in between.
			u.user_id = 1000 + server.db.users.size() + NEXT.get();
			server.db.users.add(u);
		}
		return u;
	}

	protected static Db.PlanVideo planVideo(String id, String tp, String tpd) {
		Db.PlanVideo v = new Db.PlanVideo();
		v.videoid = id;
		v.tp = tp;
		v.tpd = tpd;
		v.imgUrl = "video/" + id + ".jpg";
		return v;
	}

	/** The name the server gives the doctor 13800000002 (赵医生 in the seed). */
	protected static String doctorName() {
		synchronized (server.db) {
			for (Db.User u : server.db.users) {
				if (u.phone.equals("13800000002")) {
					return u.realName;
				}
			}
		}
		// Returns null when no user has that phone.
		return null;
	}

	/** A plan from the doctor 13800000002 for this patient, made yesterday, follow-up in a week. */
	protected static Db.DocPlan doctorPlan(Db.User u, String issueName, Db.PlanVideo... videos) {
		Db.DocPlan d = new Db.DocPlan();
		d.projectid = String.valueOf(7000000 + NEXT.incrementAndGet());
		d.docPhone = "13800000002";
		d.userPhone = u.phone;
		d.issueName = issueName;
		// Times are epoch milliseconds stored as strings, and 86400000 ms is one day. The plan was
		// made a day ago and its follow-up is 7 days ahead.
		d.ctime = String.valueOf(System.currentTimeMillis() - 86400000L);
		d.rTime = String.valueOf(System.currentTimeMillis() + 7 * 86400000L);
		d.videos = new ArrayList<>(Arrays.asList(videos));
		synchronized (server.db) {
			server.db.docPlans.add(d);
		}
		return d;
	}

	protected static UserMainActivity logIn(Db.User u) {
		return logIn(u.phone, u.password, UserMainActivity.class);
	}

	/** Clicks the tab button with this index and returns the tab's screen. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(UserMainActivity main, int index) {
		((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(index).performClick();
		// The main looper is run until idle so the tab switch completes before the current
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (T) main.getCurrentActivity();
	}

	/** The shown view with this id and text under root, or null. */
	protected static TextView find(View root, int id, String text) {
		// isShown skips matches that sit in hidden tabs or rows. The text must match exactly.
		if (root.getId() == id && root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static TextView waitFor(Activity screen, int id, String text) {
		waitUntil("「" + text + "」 on " + screen.getClass().getSimpleName(), () -> find(screen.getWindow().getDecorView(), id, text) != null);
		// The view is looked up again because the wait condition cannot hand its result back.
		return find(screen.getWindow().getDecorView(), id, text);
	}

	/** The list row that holds this view. */
	protected static View row(View inRow) {
		View v = inRow;
		// This walks up to the direct child of the AdapterView. If the view is not inside a list,
		// the assertion fails once the walk runs past the root.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
			assertNotNull(v);
		}
		return v;
	}

	/** The view with this id in the same list row as inRow. */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V inRow(View inRow, int id) {
		return (V) row(inRow).findViewById(id);
	}

	/** Clicks a list row as a tap on it does. */
	protected static void clickRow(View inRow) {
		View r = row(inRow);
		// A row with its own click listener takes the tap itself. Otherwise the list's item click
		// gets the row's position and id, as a touch would deliver them.
		if (r.hasOnClickListeners()) {
			r.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) r.getParent();
			int position = list.getPositionForView(r);
			list.performItemClick(r, position, list.getItemIdAtPosition(position));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses a list row. */
	protected static void longClickRow(View inRow) {
		View r = row(inRow);
		AdapterView<?> list = (AdapterView<?>) r.getParent();
		int position = list.getPositionForView(r);
		// The list's long-click listener is called directly, so the list must have one set.
		list.getOnItemLongClickListener().onItemLongClick(list, r, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the open time picker to hour:minute and confirms it. */
	protected static void pickTime(int hour, int minute) {
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The time is set before the positive button, because confirming reports the time the
		// dialog holds.
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the open date picker at the day it offers (today). */
	protected static void pickOfferedDate() {
		// The cast fails if the latest dialog is not a date picker.
		AlertDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
