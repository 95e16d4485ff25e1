/*
 * Logs in as a technician and checks the technician screens against orders seeded with newPatient
 * and newOrder. It covers today's task list, the order tabs grouped by status and date, the
 * subjects grid and the profile. Lists fill from server replies, so each check first waits for the
 * patient's name or order to show through the row, groupOf and childCount helpers. Two tests build
 * the screens directly with Robolectric after logIn, so they can pause and resume or recreate the
 * activity, and then check that the lists load again without duplicates.
 */
package com.telraria.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telraria.app.android.technician.ui.DoctorKeMuActivity;
import com.telraria.app.android.technician.ui.DoctorMoreActivity;
import com.telraria.app.android.technician.ui.DoctorOrderActivity;
import com.telraria.app.android.technician.ui.DoctorOrderInfoActivity;
import com.telraria.app.android.technician.ui.HomeActivity;
import com.telraria.app.android.technician.ui.TechInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ihealth.Db;

/** The technician's lists and profile after a technician's log-in, against the stand-in server. */
public class TechnicianJobsTest extends TechnicianScreens {

	@Test
	public void todaysTasksListTodaysOrdersAndOpenOne() {
		Db.User patient = newPatient("周今天");
		Db.Order today = newOrder(patient, 0, 1);
		newOrder(patient, 1, 1);
		HomeActivity tasks = (HomeActivity) technicianTab("13900000001", "0");
		ListView list = (ListView) tasks.findViewById(R.id.list_task);
		// row gives the index of the row that shows the name, and a negative value until the reply
		// has filled the list.
		waitUntil("today's task", () -> row(list, patient.realName) >= 0);
		int row = row(list, patient.realName);
		// The cell is built from the adapter and not read from the laid-out list, so it does not
		// depend on what is on screen.
		View cell = list.getAdapter().getView(row, null, list);
		assertEquals("20:00", text(cell, R.id.tv_service_time));
		assertEquals("待服务", text(cell, R.id.tv_order_status));
		// Two orders were made for this patient, yet exactly one of them appears among today's
		// tasks.
		assertEquals(1, count(list, patient.realName));

		list.performItemClick(cell, row, row);
		DoctorOrderInfoActivity info = next(DoctorOrderInfoActivity.class);
		// The order number is shown with a "NO." prefix.
		waitUntil("the order", () -> text(info, R.id.tv_order_number).equals("NO." + today.order_number));
		assertEquals(patient.realName, text(info, R.id.tv_patient_name));
		assertEquals("开始", text(info, R.id.btn_confirm));
	}

	@Test
	public void ordersTabsListMyOrdersByStatusAndRefreshOnTheBroadcast() {
		Db.User patient = newPatient("周订单");
		Db.Order waiting = newOrder(patient, 1, 1);
		Db.Order serving = newOrder(patient, 0, 2);
		Db.Order toLog = newOrder(patient, 0, 3);
		Db.Order done = newOrder(patient, 0, 4);
		DoctorOrderActivity orders = (DoctorOrderActivity) technicianTab("13900000001", "1");
		ExpandableListView list0 = orderList(orders, 0);
		waitUntil("待服务", () -> groupOf(list0, waiting) != null);
		// A waiting group header starts with the service date (the first ten characters of
		// service_time) followed by " 星期", and the serving order is absent from this tab.
		assertTrue(groupOf(list0, waiting).startsWith(waiting.service_time.substring(0, 10) + " 星期"));
		assertNull(groupOf(list0, serving));

		// Both arrays are indexed by tab page. Index 0 stays null because page 0 is checked above.
		String[] groups = { null, "服务中", "今天", "今天" };
		Db.Order[] mine = { null, serving, toLog, done };
		for (int page = 1; page < 4; page++) {
			ExpandableListView list = showTab(orders, page);
			Db.Order order = mine[page];
			waitUntil("tab " + page, () -> groupOf(list, order) != null);
			assertEquals(groups[page], groupOf(list, order));
			assertEquals(1, childCount(list, patient.realName));
		}

		// 已完成 is shown; another order of mine is done, and the broadcast that the log screen sends refreshes the tab
		Db.Order doneLater = newOrder(patient, 0, 4);
		// The action string must match the receiver registered by the orders screen, or the tab
		// would not reload.
		orders.sendBroadcast(new Intent("cn.abel.action.doctor"));
		// The done tab's list is fetched again after the broadcast, and its count must rise to 2
		// to take in the new order.
		ExpandableListView list3 = orderList(orders, 3);
		waitUntil("the refreshed tab", () -> groupOf(list3, doneLater) != null);
		assertEquals(2, childCount(list3, patient.realName));
	}

	@Test
	public void todaysTasksAreReloadedWhenTheScreenComesBack() {
		Db.User patient = newPatient("周回来");
		newOrder(patient, 0, 1);
		logIn("13900000001", "123456", com.telraria.app.android.doctor.ui.HomeActivity.class);
		// Building HomeActivity through a controller lets the test drive pause and resume itself.
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.list_task);
		waitUntil("today's task", () -> row(list, patient.realName) >= 0);
		screen.pause().resume();
		// the list is laid out again before the reply comes
		list.layout(0, 0, 480, 800);
		waitUntil("today's task again", () -> row(list, patient.realName) >= 0);
		// A count of 1 after resume shows the reload replaces the rows and does not append a
		// second copy.
		assertEquals(1, count(list, patient.realName));
	}

	@Test
	public void ordersTabsListAndRefreshAfterTheScreenIsRecreated() {
		Db.User patient = newPatient("周重建");
		Db.Order waiting = newOrder(patient, 1, 1);
		Db.Order serving = newOrder(patient, 0, 2);
		logIn("13900000001", "123456", com.telraria.app.android.doctor.ui.HomeActivity.class);
		// recreate() rebuilds the activity before get(), so the lists checked belong to the new
		// instance.
		DoctorOrderActivity orders = Robolectric.buildActivity(DoctorOrderActivity.class).setup().recreate().get();
		ExpandableListView list0 = orderList(orders, 0);
		waitUntil("待服务", () -> groupOf(list0, waiting) != null);
		ExpandableListView list1 = showTab(orders, 1);
		waitUntil("服务中", () -> groupOf(list1, serving) != null);
	}

	@Test
	public void mySubjectsAreTheDiseasesIServe() {
		// 王医生 is a doctor (role 3) who also makes home visits; he serves diseases 1 and 2
		DoctorMoreActivity more = (DoctorMoreActivity) technicianTab("13800000003", "2");
		click(more, R.id.ll_subject);
		DoctorKeMuActivity subjects = next(DoctorKeMuActivity.class);
		LinearLayout grid = (LinearLayout) subjects.findViewById(R.id.ll_content);
		waitUntil("the subjects", () -> grid.getChildCount() > 0);
		// The grid holds three cells per row. Two diseases fill a single row, and the spare third
		// cell is left INVISIBLE.
		assertEquals(1, grid.getChildCount());
		LinearLayout row = (LinearLayout) grid.getChildAt(0);
		assertEquals("脑卒中", text(row.getChildAt(0)));
		assertEquals("脑外伤", text(row.getChildAt(1)));
		assertEquals(View.INVISIBLE, row.getChildAt(2).getVisibility());
	}

	@Test
	public void myProfileComesFromTheLoginWithThePhotoFromTheServer() {
		DoctorMoreActivity more = (DoctorMoreActivity) technicianTab("13900000001", "2");
		click(more, R.id.ll_person_info);
		TechInfoActivity info = next(TechInfoActivity.class);
		assertEquals("李康复", text(info, R.id.tv_doctor_name));
		assertEquals("主管康复师", text(info, R.id.tv_doctor_level));
		assertEquals("北京康复医院", text(info, R.id.tv_doctor_company));
		assertEquals("13900000001", text(info, R.id.tv_doctor_phone));
		ImageView photo = (ImageView) info.findViewById(R.id.iv_doctor_picture);
		waitUntil("the photo", () -> photo.getDrawable() instanceof BitmapDrawable);
		// A width of 16 shows the bitmap was decoded from the photo the server sent, and is not a
		// placeholder drawable.
		assertEquals(16, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}
}
