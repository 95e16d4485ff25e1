package com.telraria.app.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telraria.app.android.views.NumberPicker;
import com.telraria.app.android.views.PickerDialog;

import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ihealth.Db;

/** What the patient's service-job tests share: own patients and orders on the server, tabs, list rows, pickers. */
public abstract class PatientServiceJobs extends AppTest {

	/**
	 * Adds a patient to the server's users with the next free id. The real name is 周 plus the
	 * phone from index 9 on, e.g. "13912345678" gives "周78", so the phone needs at least 9
	 * characters.
	 */
	protected static Db.User addPatient(String phone) {
		Db.User u = new Db.User();
		u.phone = phone;
		u.password = "123456";
		u.realName = "周" + phone.substring(9);
		synchronized (server.db) {
			for (Db.User x : server.db.users) {
				// The id ends one above the highest present. The scan and the add share the lock
				// on server.db, so both see the same list.
				u.user_id = Math.max(u.user_id, x.user_id + 1);
			}
			server.db.users.add(u);
		}
		return u;
	}

	/** A technician of these tests only, in no service area, so that no booking finds him. */
	protected static Db.Tech myTech() {
		synchronized (server.db) {
			for (Db.Tech t : server.db.techs) {
				if (t.id == 80) {
					return t;
				}
			}
			Db.Tech t = new Db.Tech();
			t.id = 80;
			t.phone = "13900000080";
			t.name = "吴康复";
			t.level = "康复治疗师";
			t.hospital = "北京康复医院";
			t.fee = 200;
			server.db.techs.add(t);
			return t;
		}
	}

	/** An order of mine with my technician, created minutesAgo minutes ago, for a visit days ahead at hour. */
	protected static Db.Order addOrder(Db.User me, int status, int minutesAgo, int days, int hour) {
		Db.Order o = new Db.Order();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		o.service_time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
		// The L makes the product a long, so a large minutesAgo does not overflow int.
		o.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - minutesAgo * 60000L);
		o.phone = me.phone;
		o.input_phone = me.phone;
		o.user_id = me.user_id;
		o.province_id = 1;
		o.city_id = 101;
		o.county_id = 10101;
		o.service_site = "朝阳区望京路" + me.phone.substring(9) + "号";
		o.dept_id = 2;
		o.disease_id = 3;
		o.technician_id = myTech().id;
		o.price = 200;
		o.total_price = 200;
		o.status = status;
		synchronized (server.db) {
			// Same rule as for users: one above the highest order id, taken under the lock.
			for (Db.Order x : server.db.orders) {
				o.order_id = Math.max(o.order_id, x.order_id + 1);
			}
			// The number is "T8", the phone from index 7 on, then the id, e.g. "13912345678" with
			// id 5 gives "T856785".
			o.order_number = "T8" + me.phone.substring(7) + o.order_id;
			server.db.orders.add(o);
		}
		return o;
	}

	/**
	 * Orders are matched by phone, not by user_id. The returned list is new, so later server
	 * changes do not alter its length.
	 */
	protected static List<Db.Order> ordersOf(Db.User me) {
		List<Db.Order> list = new ArrayList<>();
		synchronized (server.db) {
			for (Db.Order o : server.db.orders) {
				if (o.phone.equals(me.phone)) {
					list.add(o);
				}
			}
		}
		return list;
	}

	/** Switches the patient's tab bar to the tab and returns that tab's screen. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(UserMainActivity home, int index, Class<T> cls) {
		// Idling the main looper lets the tab's screen be created before it is looked up under the
		// index as a string, e.g. "1".
		home.changeTab(index);
		shadowOf(Looper.getMainLooper()).idle();
		return (T) home.getLocalActivityManager().getActivity(String.valueOf(index));
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The list of the fragment that is shown in the container. */
	protected static ListView shownList(Activity screen, int container, int list) {
		ViewGroup content = (ViewGroup) screen.findViewById(container);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				View found = child.findViewById(list);
				return found instanceof PullToRefreshListView ? ((PullToRefreshListView) found).getRefreshableView() : (ListView) found;
			}
		}
		return null;
	}

	/**
	 * Unwrapping the header adapter keeps counts and indexes to the data rows only, without header
	 * or footer rows.
	 */
	private static Adapter rowsOf(ListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/**
	 * Gives 0 before a list or its adapter exists, so waits can poll it from the start.
	 */
	protected static int rows(ListView list) {
		return list == null || list.getAdapter() == null ? 0 : rowsOf(list).getCount();
	}

	protected static View row(ListView list, int index) {
		// Builds a new view with no view to reuse. Rows scrolled off screen can still be read this
		// way.
		return rowsOf(list).getView(index, null, list);
	}

	/** The index of the first row that shows the text in the view, or -1. */
	protected static int rowWith(ListView list, int id, String text) {
		for (int i = 0; i < rows(list); i++) {
			// A match on part of the text, not the whole text.
			if (text(row(list, i), id).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	protected static void clickRow(ListView list, int index) {
		// The click position counts header rows and the index does not, so the header count is
		// added.
		list.performItemClick(row(list, index), list.getHeaderViewsCount() + index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a picker dialog to show. */
	protected static PickerDialog picker() {
		// Both checks are needed, because the latest dialog may be another kind or one already
		// dismissed.
		waitUntil("a picker", () -> ShadowDialog.getLatestDialog() instanceof PickerDialog && ShadowDialog.getLatestDialog().isShowing());
		return (PickerDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the row under the middle of a picker wheel, times times: each tap moves it one value on. */
	protected static void tapDown(PickerDialog dialog, int wheel, int times) {
		NumberPicker picker = (NumberPicker) dialog.findViewById(wheel);
		for (int i = 0; i < times; i++) {
			// Down and up at the same point with no move between them, so the wheel sees a tap and
			// not a drag.
			picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10000, 0));
			picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10000, 0));
		}
	}

	protected static void confirm(PickerDialog dialog) {
		dialog.findViewById(R.id.btn_confirm).performClick();
		// Runs the work the confirm button posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
