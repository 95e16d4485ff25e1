/*
 * Shared steps for the technician tests. Each test logs in with technicianTab, seeds its own
 * patient, orders and logs into the shared server.db, and then works the order screens. The order
 * screens are searched by order id or patient name. Camera replies, dialog text and a private
 * image map are read or faked so that the tests can see effects the screen does not show. Every
 * write and read of server.db here holds the lock on server.db. takePhoto needs at least one image
 * already in server.db.images, and a list is read only after orderList or showTab has found its
 * page's fragment with a view.
 */
package com.telraria.app.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.telraria.app.android.technician.ui.DoctorOrderActivity;
import com.telraria.app.android.technician.ui.DoctorOrderInfoActivity;
import com.telraria.app.android.technician.ui.RecoveryLogActivity;
import com.telraria.app.android.user.entity.OrderListItemEntity;
import com.viewpagerindicator.TabPageIndicator;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import ihealth.Db;

/** Shared steps of the technician's job tests: log-in to home visits, the screens' lists and dialogs, data set up in server.db. */
public abstract class TechnicianScreens extends AppTest {

	/** Logs in with the phone, goes on to home visits and returns the tab's screen. */
	static Activity technicianTab(String phone, String tag) {
		com.telraria.app.android.doctor.ui.HomeActivity choose = logIn(phone, "123456", com.telraria.app.android.doctor.ui.HomeActivity.class);
		click(choose, R.id.tv_go_home);
		TechnicianMainActivity main = next(TechnicianMainActivity.class);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_radio);
		// The tag does two jobs. It is the index of the radio button to press, and it is the id
		// the tab's activity is kept under. So "1" presses the second button and expects an
		// activity registered as "1".
		tabs.getChildAt(Integer.parseInt(tag)).performClick();
		waitUntil("tab " + tag, () -> main.getLocalActivityManager().getActivity(tag) != null);
		return main.getLocalActivityManager().getActivity(tag);
	}

	/** A patient of its own, so that no other test's orders or logs meet this one's. */
	static Db.User newPatient(String name) {
		synchronized (server.db) {
			Db.User u = new Db.User();
			u.user_id = 100;
			// The new id is 100 or one past the largest id in use, whichever is larger. With ids
			// 1, 2 and 150 this gives 151. With only ids under 100 it gives 100.
			for (Db.User x : server.db.users) u.user_id = Math.max(u.user_id, x.user_id + 1);
			// The phone number is the id padded to eight digits: id 151 gives "17700000151".
			u.phone = "177" + String.format("%08d", u.user_id);
			u.password = "123456";
			u.realName = name;
			server.db.users.add(u);
			return u;
		}
	}

	/** A paid order (status) of the patient with 李康复, the given days from today at 20:00, an hour no booking can take. */
	static Db.Order newOrder(Db.User patient, int days, int status) {
		synchronized (server.db) {
			Db.Order o = new Db.Order();
			// The new id is one past the largest existing order id. For example, orders 3 and 7
			// give 8. If there are no orders, it is the field's initial value plus one.
			for (Db.Order x : server.db.orders) o.order_id = Math.max(o.order_id, x.order_id);
			o.order_id++;
			// Milliseconds plus the id keep the number distinct. openOrder later matches it as
			// "NO." plus this value.
			o.order_number = "T" + System.currentTimeMillis() + o.order_id;
			o.phone = o.input_phone = patient.phone;
			o.user_id = patient.user_id;
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, days);
			// A negative days value gives a past day, so -30 is thirty days back. The result has
			// the form yyyy-MM-dd 20:00.
			o.service_time = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 20:00";
			o.province_id = 1;
			o.city_id = 101;
			o.county_id = 10101;
			o.service_site = "朝阳区测试路" + o.order_id + "号";
			o.dept_id = 2;
			o.disease_id = 4;
			o.technician_id = 1;
			o.price = o.total_price = 200;
			o.status = status;
			o.create_time = "2026-01-01 09:00:00";
			server.db.orders.add(o);
			return o;
		}
	}

	/** Shows the orders tab of the page by its title in the indicator, and returns its list. */
	static ExpandableListView showTab(DoctorOrderActivity orders, int page) {
		TabPageIndicator indicator = (TabPageIndicator) orders.findViewById(R.id.indicator);
		((LinearLayout) indicator.getChildAt(0)).getChildAt(page).performClick();
		waitUntil("page " + page, () -> ((ViewPager) orders.findViewById(R.id.pager)).getCurrentItem() == page && orderFragment(orders, page) != null);
		return orderList(orders, page);
	}

	static Fragment orderFragment(DoctorOrderActivity orders, int page) {
		// FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<item id>",
		// and the item id defaults to the position.
		Fragment f = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		// A fragment counts as found only once its view exists, so callers can look up views in
		// it.
		return f == null || f.getView() == null ? null : f;
	}

	static ExpandableListView orderList(DoctorOrderActivity orders, int page) {
		waitUntil("page " + page, () -> orderFragment(orders, page) != null);
		// The pull-to-refresh wrapper holds the real ExpandableListView, which is the one with the
		// adapter.
		return ((PullToRefreshExpandableListView) orderFragment(orders, page).getView().findViewById(R.id.list_view)).getRefreshableView();
	}

	/** The day group that lists the order, or null. */
	static String groupOf(ExpandableListView list, Db.Order order) {
		long packed = find(list, order);
		// The group item is cast to String. It is the day label, such as "今天".
		return packed == ExpandableListView.PACKED_POSITION_VALUE_NULL ? null : (String) list.getExpandableListAdapter().getGroup(ExpandableListView.getPackedPositionGroup(packed));
	}

	static long find(ExpandableListView list, Db.Order order) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// If the adapter is not set yet, the order reads as not listed, so this can run inside
		// waitUntil before the first load.
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// Orders are matched by order_id. The result packs the group and child indexes
				// into one long.
				if (((OrderListItemEntity) adapter.getChild(g, c)).order_id == order.order_id) return ExpandableListView.getPackedPositionForChild(g, c);
			}
		}
		return ExpandableListView.PACKED_POSITION_VALUE_NULL;
	}

	/**
	 * Each test names its own patient, so this counts only that test's orders. Unlike find, it
	 * expects the adapter to be set already.
	 */
	static int childCount(ExpandableListView list, String userName) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		int n = 0;
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (userName.equals(((OrderListItemEntity) adapter.getChild(g, c)).user_name)) n++;
			}
		}
		return n;
	}

	/** Taps the order in the list and returns its details, once loaded. */
	static DoctorOrderInfoActivity openOrder(ExpandableListView list, Db.Order order) {
		// The order must be listed: the packed position is turned into a flat row and clicked with
		// no view and id 0.
		list.performItemClick(null, list.getFlatListPosition(find(list, order)), 0);
		DoctorOrderInfoActivity info = next(DoctorOrderInfoActivity.class);
		// The details are taken as loaded once the number shows as "NO." followed by the order
		// number.
		waitUntil("the order", () -> text(info, R.id.tv_order_number).equals("NO." + order.order_number));
		return info;
	}

	/** Taps the camera button; the camera answers with a picture made from a file that the test writes. */
	static void takePhoto(Activity screen, int id) throws Exception {
		click(screen, id);
		// The press must start the capture for a result. The assert checks that the intent is the
		// image-capture action.
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The same start is also queued for the application. Taking it off lets a later check of
		// the next started activity see only new starts, as after the third photo.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		File file = File.createTempFile("camera", ".png");
		// The bytes of the first stored image are written to a temp file so BitmapFactory decodes
		// a real picture. An empty images list throws here.
		Files.write(file.toPath(), server.db.images.get(0).bytes);
		Bitmap picture = BitmapFactory.decodeFile(file.getPath());
		// A capture with no output file returns its thumbnail as a Bitmap in the "data" extra, and
		// this reply copies that.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// Idling the main looper runs the work the result posted before the caller checks
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The image ids of the motor section that the log screen holds: an upload's reply leaves no other mark on the screen. */
	@SuppressWarnings("unchecked")
	static int uploaded(RecoveryLogActivity log) {
		try {
			Field images = RecoveryLogActivity.class.getDeclaredField("images");
			images.setAccessible(true);
			// If there is no entry under this key, no photo is held and the count is 0.
			List<String> ids = ((Map<Integer, ArrayList<String>>) images.get(log)).get(10001);
			return ids == null ? 0 : ids.size();
		} catch (ReflectiveOperationException e) {
			// The failure is wrapped as unchecked so this can be called inside waitUntil
			// conditions.
			throw new RuntimeException(e);
		}
	}

	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A missing or dismissed dialog reads as "", so equals checks on the result cannot hit
		// null.
		return dialog == null || !dialog.isShowing() ? "" : text(dialog.findViewById(R.id.tv_content));
	}

	static void clickDialog(int id) {
		// This presses the latest dialog whether or not it is showing. Idling then runs the
		// press's effects.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void newLog(Db.Order order, String... fields) {
		synchronized (server.db) {
			Db.Log l = new Db.Log();
			l.order_number = order.order_number;
			// The fields come in name and value pairs: ("sex", "2") stores sex=2. An odd count
			// throws on the last name.
			for (int k = 0; k < fields.length; k += 2) l.fields.put(fields[k], fields[k + 1]);
			server.db.logs.add(l);
		}
	}

	static Db.Log logOf(Db.Order order) {
		synchronized (server.db) {
			for (Db.Log l : server.db.logs) {
				// The first log with the order's number wins. null means the order has no log.
				if (l.order_number.equals(order.order_number)) return l;
			}
			return null;
		}
	}

	static int row(ListView list, String userName) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// This returns the first row with the name, or -1 if there is none.
			if (userName.equals(((OrderListItemEntity) list.getAdapter().getItem(i)).user_name)) return i;
		}
		return -1;
	}

	static int count(ListView list, String userName) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (userName.equals(((OrderListItemEntity) list.getAdapter().getItem(i)).user_name)) n++;
		}
		return n;
	}

	static String text(Activity screen, int id) {
		// Each text overload casts to TextView, so a view of any other kind throws
		// ClassCastException.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return text(view.findViewById(id));
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
