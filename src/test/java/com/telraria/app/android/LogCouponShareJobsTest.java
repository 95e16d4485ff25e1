/*
 * Drives the patient app end to end: each test seeds logs, orders or coupons straight into
 * server.db while holding its lock, logs in, walks the tabs and screens, and checks what they
 * show. The log test also holds that lock to keep a pull-down refresh unanswered past the client's
 * timeout, then checks that a second refresh loads one page. The coupon test switches between the
 * usable and expired lists. The share test reads the platform log for the WeChat SDK's report.
 */
package com.telraria.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telraria.app.android.technician.ui.CheckLogActivity;
import com.telraria.app.android.user.ui.HomeActivity;
import com.telraria.app.android.user.ui.MyCouponActivity;
import com.telraria.app.android.user.ui.UserLogListActivity;
import com.telraria.app.android.user.ui.UserMoreActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import ihealth.Db;

public class LogCouponShareJobsTest extends PatientServiceJobs {

	/**
	 * Seeds one finished order with a log of three fields. The patient's log list must then show
	 * one row, and the detail screen must show the work and the reminder but hide the note and
	 * title meant for the doctor.
	 */
	@Test
	public void patientReadsTheRehabLogsAboutHimWithoutTheNoteToTheDoctor() throws InterruptedException {
		Db.User me = addPatient("13600800021");
		Db.Order done = addOrder(me, 4, 3000, -2, 9);
		Db.Log log = new Db.Log();
		log.order_number = done.order_number;
		log.fields.put("technician_work_log", "肩关节松动训练");
		log.fields.put("remind_user", "每天热敷两次");
		// This field is meant only for the doctor, so the detail screen must not show it to the
		// patient.
		log.fields.put("technician_matters", "建议医生复查肩关节MRI");
		// server.db is shared with the server's request handling, so each change is made while
		// holding its lock.
		synchronized (server.db) {
			server.db.logs.add(log);
		}
		UserMainActivity home = logIn(me.phone, me.password, UserMainActivity.class);
		click(tab(home, 0, HomeActivity.class), R.id.button_four);
		UserLogListActivity logs = next(UserLogListActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) logs.findViewById(R.id.list_log);
		ListView list = pull.getRefreshableView();
		// The list fills asynchronously, so the row count is polled instead of read at once.
		waitUntil("my logs", () -> rows(list) == 1);
		assertEquals(done.service_time, text(row(list, 0), R.id.tv_date));
		assertEquals("吴康复", text(row(list, 0), R.id.tv_doctor_name));

		clickRow(list, 0);
		CheckLogActivity check = next(CheckLogActivity.class);
		waitUntil("the log", () -> text(check, R.id.tv_work_content).equals("肩关节松动训练"));
		assertEquals("每天热敷两次", text(check, R.id.tv_attention));
		assertEquals(me.realName, text(check, R.id.tv_patient_name));
		// GONE rather than INVISIBLE, so the doctor's note and its title take no space on the
		// patient's screen.
		assertEquals(View.GONE, check.findViewById(R.id.tv_attention_for_doctor).getVisibility());
		assertEquals(View.GONE, check.findViewById(R.id.tv_attention_for_doctor_title).getVisibility());

		// more logs than a page; a pull-down that the server leaves unanswered past the client's 15 s, then one it answers
		for (int i = 1; i <= 10; i++) {
			Db.Log more = new Db.Log();
			more.order_number = addOrder(me, 4, 3000, -2 - i, 9).order_number;
			synchronized (server.db) {
				server.db.logs.add(more);
			}
		}
		// The 15 500 ms sleep ends half a second after the client's 15 s limit, so the client
		// gives up while this lock still holds the server back.
		synchronized (server.db) {
			BookingJobsTest.pullDown(pull);
			// The adapter and the ListView must agree on the count right after the pull-down,
			// which shows the list was notified when the rows were dropped.
			assertEquals("the list is told its rows are gone", list.getAdapter().getCount(), list.getCount());
			Thread.sleep(15500);
		}
		waitUntil("the failed refresh to end", () -> !pull.isRefreshing());
		BookingJobsTest.pullDown(pull);
		// Ten rows out of eleven shows the page limit, and Mode.BOTH means pulling from the list's
		// end is enabled for the next page.
		waitUntil("the first page of my logs", () -> rows(list) == 10);
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
	}

	/**
	 * Three coupons: one unused with a far-off expiry, one unused and already expired, and one
	 * with use_status 1. Only the first shows as usable and only the second as expired, so the
	 * used one appears in neither list.
	 */
	@Test
	public void patientSeesTheUsableAndTheExpiredCoupons() {
		Db.User me = addPatient("13600800022");
		addCoupon(me, 8031, "2099-12-31", 0);
		addCoupon(me, 8032, "2020-01-01", 0);
		addCoupon(me, 8033, "2099-12-31", 1);
		UserMainActivity home = logIn(me.phone, me.password, UserMainActivity.class);
		click(tab(home, 4, UserMoreActivity.class), R.id.ll_coupon_info);
		MyCouponActivity coupons = next(MyCouponActivity.class);
		// A one-element array lets the waitUntil lambda keep the list it found, because a lambda
		// may only capture effectively final locals.
		ListView[] list = new ListView[1];
		waitUntil("the usable coupons", () -> rows(list[0] = shownList(coupons, R.id.main_content, R.id.list_coupons)) == 1);
		assertEquals("编号：YHQ8031", text(row(list[0], 0), R.id.tv_coupon_number));
		assertEquals("有效期至2099-12-31", text(row(list[0], 0), R.id.tv_expire_date));

		// button_two switches to the expired tab, and the list is looked up again in the wait that
		// follows.
		click(coupons, R.id.button_two);
		waitUntil("the expired coupons", () -> rows(list[0] = shownList(coupons, R.id.main_content, R.id.list_coupons)) == 1);
		assertEquals("编号：YHQ8032", text(row(list[0], 0), R.id.tv_coupon_number));
		assertEquals("已过期", text(row(list[0], 0), R.id.tv_expire_date));
	}

	/**
	 * Logs in with a seeded account and passes once the WeChat SDK logs a failed sendReq, which
	 * shows the share click reached the SDK.
	 */
	@Test
	public void patientSharesTheAppToWeixinMoments() {
		UserMainActivity home = logIn("13700000001", "123456", UserMainActivity.class);
		click(tab(home, 4, UserMoreActivity.class), R.id.ll_share_wx);
		boolean reported = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
			// The |= keeps the flag true once any matching entry has been seen, whatever the
			// entries after it say.
			reported |= item.msg.startsWith("sendReq failed");
		}
		assertTrue("the WeChat SDK got the request and found no WeChat", reported);
	}

	/**
	 * The price is fixed at 15 and the coupon number is YHQ followed by the id, so 8031 gives
	 * YHQ8031, the number shown after 编号：. The value used is stored as use_status, and these tests
	 * pass 0 for unused.
	 */
	private static void addCoupon(Db.User me, int id, String validDate, int used) {
		Db.Coupon c = new Db.Coupon();
		c.id = id;
		c.phone = me.phone;
		c.coupon_number = "YHQ" + id;
		c.price = 15;
		c.valid_date = validDate;
		c.use_status = used;
		synchronized (server.db) {
			server.db.coupons.add(c);
		}
	}
}
