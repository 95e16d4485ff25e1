/*
 * Drives the patient's orders screen end to end under Robolectric. Each test seeds orders for a
 * new patient through helpers of PatientServiceJobs, logs in, switches status tabs and follows a
 * row or its button into the pay, details or cancel screens. It then checks both the screen text
 * and the order's status field in the shared Db. Tab switching and waiting go through list(),
 * which clicks a radio button of rg_order_type and polls until the shown list has the wanted row
 * count. Tests that change PayTask's answered status set it back to 4000 in a finally block, and
 * drag() and pull() feed synthetic touches to the pull-to-refresh list.
 */
package com.telraria.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telraria.app.android.dialog.CommonDialog;
import com.telraria.app.android.user.ui.PayFailedActivity;
import com.telraria.app.android.user.ui.PaySuccessActivity;
import com.telraria.app.android.user.ui.UserOrderActivity;
import com.telraria.app.android.user.ui.UserOrderConfirm2Activity;
import com.telraria.app.android.user.ui.UserOrderInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ihealth.Db;

/**
 * Inherits the patient, order, login and waiting helpers (addPatient, addOrder, logIn, tab, next,
 * waitUntil, text, row, rows) from PatientServiceJobs; each test makes its patient with its own
 * phone number.
 */
public class PatientOrderJobsTest extends PatientServiceJobs {

	@Test
	public void patientSeesTheOrdersByStatusAndTheirDetails() {
		Db.User me = addPatient("13600800011");
		Db.Order unpaid = addOrder(me, 0, 5, 1, 9);
		Db.Order booked = addOrder(me, 1, 60, 1, 10);
		UserOrderActivity orders = openOrders(me);
		ListView list = list(orders, 0, 1);
		assertEquals(unpaid.order_number, text(row(list, 0), R.id.tv_order_number));
		assertEquals("￥200.0", text(row(list, 0), R.id.tv_order_price));
		assertEquals("去支付", text(row(list, 0), R.id.btn_operation));
		clickRow(list, 0);
		UserOrderConfirm2Activity toPay = next(UserOrderConfirm2Activity.class);
		// The confirm screen fills in later, so the test waits on the doctor name before reading
		// any other field of it.
		waitUntil("the unpaid order", () -> text(toPay, R.id.tv_doctor_name).equals("吴康复"));
		assertEquals(unpaid.service_site, text(toPay, R.id.tv_detail_address));
		assertEquals("骨科康复科-颈椎病", text(toPay, R.id.tv_disease_info));
		assertEquals("200.0", text(toPay, R.id.tv_actual_price));

		// Reusing orders switches to the booked tab; list() clicks the radio button only if it is
		// not already checked.
		list = list(orders, 1, 1);
		assertEquals("订单状态：待服务", text(row(list, 0), R.id.tv_order_status));
		clickRow(list, 0);
		UserOrderInfoActivity info = next(UserOrderInfoActivity.class);
		waitUntil("the booked order", () -> text(info, R.id.tv_order_number).equals("NO." + booked.order_number));
		assertEquals(booked.service_time, text(info, R.id.tv_time));
		assertEquals("北京市-北京市-朝阳区", text(info, R.id.tv_city_info));
		assertEquals("支付宝支付", text(info, R.id.tv_pay_type));
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_confirm).getVisibility());
		// Opening the pay and info screens leaves both statuses as they were.
		assertEquals(0, unpaid.status);
		assertEquals(1, booked.status);
	}

	@Test
	public void patientPaysAnUnpaidOrderLaterAndRetriesAfterAFailedPayment() {
		Db.User me = addPatient("13600800012");
		Db.Order unpaid = addOrder(me, 0, 5, 1, 11);
		UserOrderActivity orders = openOrders(me);
		clickRow(list(orders, 0, 1), 0);
		UserOrderConfirm2Activity toPay = next(UserOrderConfirm2Activity.class);
		waitUntil("the unpaid order", () -> text(toPay, R.id.tv_doctor_name).equals("吴康复"));
		// With PayTask's answer at 4000 the pay attempt lands on PayFailedActivity and the order
		// stays unpaid.
		click(toPay, R.id.btn_confirm);
		PayFailedActivity failed = next(PayFailedActivity.class);
		assertEquals(0, unpaid.status);

		// 9000 makes the next pay attempt succeed; the finally puts back 4000 so a failing step
		// here does not leave later tests paying successfully.
		PayTask.setAnsweredStatusForTest("9000");
		try {
			click(failed, R.id.btn_confirm);
			next(PaySuccessActivity.class);
		} finally {
			PayTask.setAnsweredStatusForTest("4000");
		}
		assertEquals(1, unpaid.status);
		assertTrue(failed.isFinishing());
		// Passing -1 makes list() return as soon as the booked tab is shown, so the wait for
		// exactly one row is done here, calling list() again on each poll until the reloaded tab
		// holds the paid order.
		waitUntil("the paid order among the booked ones", () -> rows(list(orders, 1, -1)) == 1);
	}

	@Test
	public void patientPaysAnUnpaidOrderFromTheList() {
		Db.User me = addPatient("13600800015");
		Db.Order unpaid = addOrder(me, 0, 5, 1, 14);
		UserOrderActivity orders = openOrders(me);
		ListView list = list(orders, 0, 1);
		PayTask.setAnsweredStatusForTest("9000");
		try {
			// Pressing the row's operation button, not the row itself, pays straight from the list
			// without the confirm screen.
			row(list, 0).findViewById(R.id.btn_operation).performClick();
			next(PaySuccessActivity.class);
		} finally {
			PayTask.setAnsweredStatusForTest("4000");
		}
		assertEquals(1, unpaid.status);
		// The same ListView object is polled, so the unpaid tab is expected to reload in place
		// once payment succeeds.
		waitUntil("the unpaid list without it", () -> rows(list) == 0);
	}

	@Test
	public void anOrderLeftUnpaidForMoreThanHalfAnHourCannotBePaid() {
		Db.User me = addPatient("13600800013");
		// Differs from the payable orders only in the third argument, 31 instead of 5, which the
		// test name ties to an order unpaid for more than half an hour.
		Db.Order expired = addOrder(me, 0, 31, 1, 12);
		UserOrderActivity orders = openOrders(me);
		ListView list = list(orders, 0, 1);
		row(list, 0).findViewById(R.id.btn_operation).performClick();
		// The refusal shows as a toast, and the order stays at status 0.
		waitUntil("the refusal", () -> "订单支付已超时".equals(latestToast()));
		assertEquals(0, expired.status);
	}

	@Test
	public void patientCancelsABookedOrder() {
		Db.User me = addPatient("13600800014");
		Db.Order booked = addOrder(me, 1, 60, 1, 13);
		UserOrderActivity orders = openOrders(me);
		ListView list = list(orders, 1, 1);
		assertEquals("退单", text(row(list, 0), R.id.btn_operation));
		// On a booked row the operation button opens the info screen; the cancellation itself
		// happens only through its btn_confirm.
		row(list, 0).findViewById(R.id.btn_operation).performClick();
		UserOrderInfoActivity info = next(UserOrderInfoActivity.class);
		waitUntil("the booked order", () -> info.findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE);
		click(info, R.id.btn_confirm);
		waitUntil("the cancellation", () -> "退单成功".equals(latestToast()));
		assertTrue(info.isFinishing());
		// Cancellation sets status 5, and the order moves from the booked tab (index 1) to the tab
		// at index 3.
		assertEquals(5, booked.status);
		waitUntil("the booked list without it", () -> rows(list(orders, 1, -1)) == 0);
		assertEquals("订单状态：已退单", text(row(list(orders, 3, 1), 0), R.id.tv_order_status));
	}

	@Test
	public void pullingTheUnpaidListDownLoadsItAgain() {
		Db.User me = addPatient("13600800016");
		addOrder(me, 0, 5, 1, 15);
		UserOrderActivity orders = openOrders(me);
		ListView list = list(orders, 0, 1);
		PullToRefreshListView pull = pull(list);
		// With a single order the list offers only pull-down refresh.
		assertEquals(Mode.PULL_FROM_START, pull.getMode());
		// Ten more orders, one per hour from 8 to 17, bring the patient to eleven unpaid orders,
		// one more than the ten rows list(orders, 0, 10) waits for.
		for (int hour = 8; hour < 18; hour++) {
			addOrder(me, 0, 5, 2, hour);
		}
		// The drag and the count check run while this thread holds server.db's lock, so nothing
		// that takes the same lock can change the Db between them.
		synchronized (server.db) {
			drag(pull, 10, 610);
			assertEquals("the list is told its rows are gone", list.getAdapter().getCount(), list.getCount());
		}
		// Waits until the reloaded unpaid tab shows ten rows.
		list(orders, 0, 10);
		waitUntil("the refresh done", () -> !pull.isRefreshing());
		// ten of eleven: the rest are a pull up away
		assertEquals(Mode.BOTH, pull.getMode());

		// a pull-down that fails ends too
		withServerStopped(() -> {
			// With the server stopped the reload fails; a CommonDialog must be showing and the
			// pull must have left its refreshing state, so the list can be pulled again.
			drag(pull, 10, 610);
			waitUntil("the failure", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
			assertFalse(pull.isRefreshing());
		});
	}

	@Test
	public void theBookedTabKeepsItsOrdersWhenTheScreenIsRecreated() {
		Db.User me = addPatient("13600800017");
		addOrder(me, 0, 5, 1, 16);
		addOrder(me, 1, 60, 1, 17);
		logIn(me.phone, me.password, UserMainActivity.class);
		// The orders screen is built on its own rather than as a tab of the main screen, so
		// ActivityController.recreate() can destroy and rebuild it as a configuration change does.
		ActivityController<UserOrderActivity> screen = Robolectric.buildActivity(UserOrderActivity.class).setup();
		// Selects the booked tab and waits for its one row before the rebuild.
		list(screen.get(), 1, 1);
		ViewGroup content = (ViewGroup) screen.recreate().get().findViewById(R.id.main_content);
		// the system gives both tabs back first (待付款, then 待服务); the screen then adds its own
		ListView booked = ((PullToRefreshListView) content.getChildAt(1).findViewById(R.id.list_view)).getRefreshableView();
		// The restored list is taken from the view tree, not through list(), and must reload its
		// one booked order by itself.
		waitUntil("the restored tab's orders", () -> rows(booked) == 1);
		assertEquals("订单状态：待服务", text(row(booked, 0), R.id.tv_order_status));
	}

	/** A finger dragged over the list from one height to another. */
	private static void drag(PullToRefreshListView pull, int fromY, int toY) {
		// Touches run down the horizontal middle of the list.
		float x = pull.getWidth() / 2f;
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// Ten ACTION_MOVE steps 10 ms apart, each a tenth of the way: for 10 to 610 the y values
		// are 70, 130, up to 610; integer division rounds when the distance is not a multiple of
		// 10. The ACTION_UP at 120 ms ends the gesture at toY.
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x, fromY + i * (toY - fromY) / 10, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x, toY, 0));
	}

	private static PullToRefreshListView pull(View list) {
		// Climbs parents until it meets the PullToRefreshListView wrapping the inner ListView; the
		// view must sit inside one, as no other stopping point is coded.
		return list instanceof PullToRefreshListView ? (PullToRefreshListView) list : pull((View) list.getParent());
	}

	/** Logs in and opens the orders tab. */
	private static UserOrderActivity openOrders(Db.User me) {
		UserMainActivity home = logIn(me.phone, me.password, UserMainActivity.class);
		// The orders screen is tab index 2 of the main screen.
		return tab(home, 2, UserOrderActivity.class);
	}

	/** Shows the status tab of my orders and waits for rows rows in its list, or for none when rows is -1. */
	private static ListView list(UserOrderActivity orders, int status, int rows) {
		RadioGroup group = (RadioGroup) orders.findViewById(R.id.rg_order_type);
		// Clicks the radio button at index status only if it is not already checked, so calling
		// again on the same tab just polls the list again.
		if (group.getCheckedRadioButtonId() != group.getChildAt(status).getId()) {
			group.getChildAt(status).performClick();
		}
		// A one-element array lets the lambda hand back the list it found, since a lambda cannot
		// assign a local.
		ListView[] list = new ListView[1];
		waitUntil("the orders of tab " + status, () -> {
			// The list is fetched again on each poll, as the list shown inside main_content can
			// change after a tab switch.
			list[0] = shownList(orders, R.id.main_content, R.id.list_view);
			// With rows below zero the first list found ends the wait; otherwise the row count
			// must match exactly, so 2 rows when 1 is asked keeps waiting.
			return rows < 0 || rows(list[0]) == rows;
		});
		return list[0];
	}
}
