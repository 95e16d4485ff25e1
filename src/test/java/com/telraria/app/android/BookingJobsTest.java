/*
 * Drives booking as a patient: browsing and paging the technician list, picking area, department,
 * disease and time through PickerDialogs, choosing a free technician, and confirming an order,
 * first left unpaid and then paid with a coupon. Inherited helpers do the row and picker steps.
 * pullDown, bookingStepOne and bookUntilConfirm chain those steps into the longer flows. The
 * province, city and extra technicians that two tests add are removed in finally blocks. Two
 * checks hold the db lock across a refresh and assert that the list already reports its rows as
 * gone.
 */
package com.telraria.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telraria.app.android.user.ui.CouponSelectActivity;
import com.telraria.app.android.user.ui.DoctorInfoActivity;
import com.telraria.app.android.user.ui.HomeActivity;
import com.telraria.app.android.user.ui.PayFailedActivity;
import com.telraria.app.android.user.ui.PaySuccessActivity;
import com.telraria.app.android.user.ui.TecherDetailActivity;
import com.telraria.app.android.user.ui.TecherListActivity;
import com.telraria.app.android.user.ui.UserAppointmentStep1Activity;
import com.telraria.app.android.user.ui.UserAppointmentStep2Activity;
import com.telraria.app.android.user.ui.UserOrderConfirmActivity;
import com.telraria.app.android.views.PickerDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import ihealth.Db;

public class BookingJobsTest extends PatientServiceJobs {

	@Test
	public void patientBrowsesTheTechniciansAndOpensOne() {
		UserMainActivity home = logIn("13700000001", "123456", UserMainActivity.class);
		click(tab(home, 0, HomeActivity.class), R.id.button_one);
		TecherListActivity techers = next(TecherListActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) techers.findViewById(R.id.list_techer);
		ListView list = pull.getRefreshableView();
		// Waits until every technician in the db has a row.
		waitUntil("the technicians", () -> rows(list) == server.db.techs.size());
		// While every technician fits on one page, the list offers only pull-from-start.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
		int li = rowWith(list, R.id.tv_doctor_name, "李康复");
		assertEquals("收费标准：150-200元/次", text(row(list, li), R.id.tv_doctor_fee));

		clickRow(list, li);
		TecherDetailActivity detail = next(TecherDetailActivity.class);
		assertEquals("李康复", text(detail, R.id.tv_doctor_name));
		assertEquals("北京康复医院", text(detail, R.id.tv_doctor_hospital));
		assertEquals("从事骨科康复工作十年", text(detail, R.id.tv_doctor_resume));
		assertEquals("150-200元/次", text(detail, R.id.tv_doctor_fee));

		// more technicians than a page: a pull-down empties the list at once and lets the rest be paged in again
		List<Db.Tech> more = new ArrayList<>();
		synchronized (server.db) {
			// Adds technicians, with ids from 8101, until the db holds 31, one more than the first
			// page of 30 waited for below.
			for (int id = 8101; server.db.techs.size() <= 30; id++) {
				Db.Tech t = new Db.Tech();
				t.id = id;
				t.name = "技师" + id;
				more.add(t);
				server.db.techs.add(t);
			}
		}
		try {
			synchronized (server.db) {
				pullDown(pull);
				// The adapter's count matching the list's count shows the ListView was notified
				// when the refresh cleared its rows.
				assertEquals("the list is told its rows are gone", list.getAdapter().getCount(), list.getCount());
			}
			waitUntil("the first page", () -> rows(list) == 30);
			// Once a full page of 30 comes back, the list also offers paging from the end.
			assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
		} finally {
			synchronized (server.db) {
				// removeAll takes out exactly the added technicians, leaving the others for later
				// tests.
				server.db.techs.removeAll(more);
			}
		}
	}

	@Test
	public void patientBooksAtSevenInTheEveningInACityWithoutCounties() {
		Db.Province province = new Db.Province();
		province.province_id = 3;
		province.province_name = "天津市";
		Db.City city = new Db.City();
		city.city_id = 301;
		city.province_id = 3;
		city.city_name = "天津市";
		synchronized (server.db) {
			server.db.provinces.add(province);
			server.db.cities.add(city);
		}
		TimeZone zone = TimeZone.getDefault();
		// Picks a GMT offset that puts local time at 19:00 now, wrapped into the range -11 to +12:
		// at 03:00 UTC, 16 becomes 16 - 24 = -8.
		int offset = 19 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset < -11 ? offset + 24 : offset)));
		try {
			Db.User me = addPatient("13600800003");
			UserAppointmentStep1Activity step1 = bookingStepOne(me);
			click(step1, R.id.rl_check_city);
			PickerDialog area = picker();
			// Two taps down reach the added province; its single city has no counties, so the text
			// ends at the city.
			tapDown(area, R.id.numberPicker1, 2);
			confirm(area);
			assertEquals("天津市-天津市", text(step1, R.id.tv_check_city));
			click(step1, R.id.rl_check_city);
			// Confirming the picker untouched brings back the first province's default area, with
			// its county.
			confirm(picker());
			assertEquals("北京市-北京市-朝阳区", text(step1, R.id.tv_check_city));
			click(step1, R.id.rl_check_department);
			PickerDialog dept = picker();
			tapDown(dept, R.id.numberPicker1, 1);
			confirm(dept);
			click(step1, R.id.rl_check_disease);
			confirm(picker());
			type(step1, R.id.et_detailed_address, "朝阳区建国路99号");
			click(step1, R.id.rl_check_date);
			confirm(picker());
			// At 19:00 local time, the untouched date picker starts at 9:00 tomorrow.
			assertEquals("明天 9:00", text(step1, R.id.tv_check_date));
			click(step1, R.id.btn_next);

			UserAppointmentStep2Activity step2 = next(UserAppointmentStep2Activity.class);
			ListView techs = (ListView) step2.findViewById(R.id.list_doctors);
			waitUntil("the free technicians", () -> rows(techs) > 0);
			// Idling 100ms of looper time lets the list lay out its rows, including the last child
			// after them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			View spacer = techs.getChildAt(techs.getChildCount() - 1);
			// The last child sits at a position equal to the row count, past the data, and
			// clicking it must start nothing.
			techs.performItemClick(spacer, rows(techs), 0);
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

			Calendar tomorrow = Calendar.getInstance();
			tomorrow.add(Calendar.DAY_OF_MONTH, 1);
			tomorrow.set(Calendar.HOUR_OF_DAY, 9);
			tomorrow.set(Calendar.MINUTE, 0);
			synchronized (server.db) {
				click(step2, R.id.rl_check_date);
				confirm(picker());
				// The new date picker starts at 09:00 tomorrow in the shifted zone, shown as
				// yyyy-MM-dd HH:mm.
				assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(tomorrow.getTime()), text(step2, R.id.tv_date));
				assertEquals("the list is told its rows are gone", techs.getAdapter().getCount(), techs.getCount());
			}
			waitUntil("the technicians free then", () -> rows(techs) > 0);
		} finally {
			// Restores the JVM's default zone and removes the added area even when a step fails.
			TimeZone.setDefault(zone);
			synchronized (server.db) {
				server.db.provinces.remove(province);
				server.db.cities.remove(city);
			}
		}
	}

	/** Pulls the list down from its top and lets go, as a finger does. */
	static void pullDown(PullToRefreshListView pull) {
		// All events share one timestamp; the finger goes down near the top, moves in steps to y =
		// 2000 and lifts there, nearly 2000 pixels below where it started.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (float y : new float[] {60, 70, 2000}) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 2000, 0));
	}

	@Test
	public void patientBooksAVisitAndAlipayLeavesItUnpaid() {
		Db.User me = addPatient("13600800001");
		UserOrderConfirmActivity confirm = bookUntilConfirm(me, 10);
		// With no coupon, the actual price is the full 200.
		assertEquals("无可用券", text(confirm, R.id.tv_coupon_info));
		assertEquals("￥200", text(confirm, R.id.tv_actual_price));

		// An 11-digit number the app rejects; the toast comes before any order exists.
		type(confirm, R.id.et_user_phone, "12345678901");
		click(confirm, R.id.btn_confirm);
		assertEquals("请输入正确的手机号", latestToast());
		assertTrue(ordersOf(me).isEmpty());

		type(confirm, R.id.et_user_phone, "13600800009");
		click(confirm, R.id.btn_confirm);
		// Without the success answer set in the coupon test, payment ends on the failed screen;
		// the order is still created, with status 0.
		PayFailedActivity failed = next(PayFailedActivity.class);
		assertEquals("支付结果", text(failed, R.id.tv_title_Text));
		assertTrue(confirm.isFinishing());
		List<Db.Order> mine = ordersOf(me);
		assertEquals(1, mine.size());
		Db.Order order = mine.get(0);
		assertEquals(0, order.status);
		assertEquals(1, order.technician_id);
		assertEquals("13600800009", order.input_phone);
		assertEquals("朝阳区建国路88号", order.service_site);
		assertTrue(order.service_time.endsWith(" 10:00"));
		assertEquals(200, order.total_price, 0);

		// Launching step one again shows the last booking's city and address already filled in.
		UserAppointmentStep1Activity again = launch(UserAppointmentStep1Activity.class);
		assertEquals("北京市-北京市-朝阳区", text(again, R.id.tv_check_city));
		assertEquals("朝阳区建国路88号", text(again, R.id.et_detailed_address));
	}

	@Test
	public void patientBooksAVisitWithACouponAndPays() {
		Db.User me = addPatient("13600800002");
		Db.Coupon coupon = new Db.Coupon();
		coupon.id = 802;
		coupon.phone = me.phone;
		coupon.coupon_number = "YHQ8002";
		coupon.price = 30;
		// A validity date far ahead keeps the coupon usable whenever the test runs.
		coupon.valid_date = "2099-12-31";
		synchronized (server.db) {
			server.db.coupons.add(coupon);
		}
		UserOrderConfirmActivity confirm = bookUntilConfirm(me, 11);
		waitUntil("my coupon", () -> text(confirm, R.id.tv_coupon_info).equals("有可用券"));
		click(confirm, R.id.ll_coupon);
		// The for-result request is taken from the confirm screen's shadow, so that its intent can
		// carry the chosen coupon back into the confirm screen by hand below.
		ShadowActivity.IntentForResult request = shadowOf(confirm).getNextStartedActivityForResult();
		CouponSelectActivity select = next(CouponSelectActivity.class);
		ListView coupons = (ListView) select.findViewById(R.id.list_coupons);
		clickRow(coupons, 0);
		click(select, R.id.btn_confirm);
		shadowOf(confirm).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("立减30.0元", text(confirm, R.id.tv_coupon_info));
		// 200 minus the 30 coupon gives 170.0.
		assertEquals("￥170.0", text(confirm, R.id.tv_actual_price));

		// With the answer 9000, payment leads to the success screen; 4000 is put back in finally
		// for later tests.
		PayTask.setAnsweredStatusForTest("9000");
		try {
			click(confirm, R.id.btn_confirm);
			next(PaySuccessActivity.class);
		} finally {
			PayTask.setAnsweredStatusForTest("4000");
		}
		Db.Order order = ordersOf(me).get(0);
		assertEquals(1, order.status);
		assertEquals("YHQ8002", order.coupon_number);
		assertEquals(170, order.total_price, 0);
		// Paying marks the coupon used and ties it to the order's number.
		assertEquals(1, coupon.use_status);
		assertEquals(order.order_number, coupon.use_order_number);
	}

	/** Logs in and goes from the home tab's booking button, past the technician list, to the first booking step. */
	private static UserAppointmentStep1Activity bookingStepOne(Db.User me) {
		UserMainActivity home = logIn(me.phone, me.password, UserMainActivity.class);
		click(tab(home, 0, HomeActivity.class), R.id.button_one);
		// The list's jump link skips choosing a technician and goes straight to step one.
		click(next(TecherListActivity.class), R.id.tv_jump);
		return next(UserAppointmentStep1Activity.class);
	}

	/** From the home tab through both booking steps and the technician's page to the order to confirm, for the day after tomorrow at hour. */
	private static UserOrderConfirmActivity bookUntilConfirm(Db.User me, int hour) {
		UserAppointmentStep1Activity step1 = bookingStepOne(me);
		click(step1, R.id.btn_next);
		assertEquals("请选择省市", latestToast());

		click(step1, R.id.rl_check_city);
		confirm(picker());
		assertEquals("北京市-北京市-朝阳区", text(step1, R.id.tv_check_city));
		click(step1, R.id.rl_check_department);
		PickerDialog dept = picker();
		tapDown(dept, R.id.numberPicker1, 1);
		confirm(dept);
		assertEquals("骨科康复科", text(step1, R.id.tv_check_department));
		click(step1, R.id.rl_check_disease);
		PickerDialog disease = picker();
		confirm(disease);
		assertEquals("颈椎病", text(step1, R.id.tv_check_disease));
		type(step1, R.id.et_detailed_address, "朝阳区建国路88号");
		click(step1, R.id.rl_check_date);
		PickerDialog date = picker();
		tapDown(date, R.id.numberPicker1, 3);
		// The hour wheel starts at 9, so hour 10 is one tap down and hour 11 is two.
		tapDown(date, R.id.numberPicker2, hour - 9);
		confirm(date);
		assertEquals("大后天 " + hour + ":00", text(step1, R.id.tv_check_date));
		click(step1, R.id.btn_next);

		UserAppointmentStep2Activity step2 = next(UserAppointmentStep2Activity.class);
		ListView techs = (ListView) step2.findViewById(R.id.list_doctors);
		waitUntil("the free technicians", () -> rows(techs) > 0);
		clickRow(techs, rowWith(techs, R.id.tv_doctor_name, "李康复"));
		DoctorInfoActivity info = next(DoctorInfoActivity.class);
		waitUntil("the technician's hours", () -> text(info, R.id.tv_price_one).equals("200元/次"));
		assertEquals("150-200元/次", text(info, R.id.tv_doctor_fee));
		click(info, R.id.tv_day_4);
		// For hour 10 the slot text is in tv_time_9, and for hour 11 it is in tv_time_10.
		assertEquals(hour + "点\n可预约", text(info, hour == 10 ? R.id.tv_time_9 : R.id.tv_time_10));
		click(info, R.id.btn_next);

		UserOrderConfirmActivity confirm = next(UserOrderConfirmActivity.class);
		assertEquals("北京市-北京市-朝阳区", text(confirm, R.id.tv_city_info));
		assertEquals("骨科康复科-颈椎病", text(confirm, R.id.tv_disease_info));
		assertEquals("李康复", text(confirm, R.id.tv_doctor_name));
		// The contact phone is filled in with the logged-in patient's own number.
		assertEquals(me.phone, text(confirm, R.id.et_user_phone));
		return confirm;
	}
}
