/*
 * Runs the technician's visit work end to end against the server data, checking both the screens
 * and server.db. A paid order is started on its day and then finished, which moves it from status
 * 1 to 2 and then 3. The log screen is filled from the patient's last log, takes two camera photos
 * that are uploaded, and saves the log, which brings the order to status 4. Other tests check that
 * a start before the day is refused, that a visit can be finished without a log, that the log
 * button stays inert when the details fail to load, and that a patient's earlier logs show the
 * note to the doctor.
 */
package com.telraria.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telraria.app.android.technician.ui.CheckLogActivity;
import com.telraria.app.android.technician.ui.DoctorOrderActivity;
import com.telraria.app.android.technician.ui.DoctorOrderInfoActivity;
import com.telraria.app.android.technician.ui.RecoveryLogActivity;
import com.telraria.app.android.user.ui.UserLogListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import ihealth.Db;

/** The technician's visits and a patient's earlier logs after a technician's log-in, against the stand-in server. */
public class TechnicianVisitJobsTest extends TechnicianScreens {

	/**
	 * An earlier finished order with a log, thirty days back, provides what the new log screen is
	 * filled from.
	 */
	@Test
	public void aVisitGoesFromPaidToDoneWithItsLog() throws Exception {
		Db.User patient = newPatient("周上门");
		Db.Order earlier = newOrder(patient, -30, 4);
		// The screen is expected to show sex "2" as "女" and nutrition "2" as the good-nutrition
		// choice, as checked below.
		newLog(earlier, "user_name", patient.realName, "sex", "2", "old", "61", "disease_main", "腰椎间盘突出", "education", "高中", "nutrition", "2");
		Db.Order visit = newOrder(patient, 0, 1);
		// Tab "1" is the orders screen.
		DoctorOrderActivity orders = (DoctorOrderActivity) technicianTab("13900000001", "1");

		// start the visit from 待服务, then finish it from 服务中
		ExpandableListView waiting = orderList(orders, 0);
		// The list loads asynchronously, so the test waits for the order's day group before
		// asserting it.
		waitUntil("待服务", () -> groupOf(waiting, visit) != null);
		assertEquals("今天", groupOf(waiting, visit));
		DoctorOrderInfoActivity info = openOrder(waiting, visit);
		assertEquals("开始", text(info, R.id.btn_confirm));
		click(info, R.id.btn_confirm);
		waitUntil("the start", info::isFinishing);
		// visit is the very object held in server.db, so its status shows what the server
		// recorded.
		assertEquals(2, visit.status);
		// The waiting list must reload and drop the started order.
		waitUntil("待服务 refreshed", () -> childCount(waiting, patient.realName) == 0);

		ExpandableListView serving = showTab(orders, 1);
		waitUntil("服务中", () -> groupOf(serving, visit) != null);
		DoctorOrderInfoActivity info2 = openOrder(serving, visit);
		assertEquals("完成", text(info2, R.id.btn_confirm));
		click(info2, R.id.btn_confirm);
		waitUntil("the log question", () -> dialogText().equals("是否去写康复日志"));
		// The finish is recorded before the log question is answered.
		assertEquals(3, visit.status);
		clickDialog(R.id.btn_confirm);

		// the log screen, filled from the patient's last log
		RecoveryLogActivity log = next(RecoveryLogActivity.class);
		assertEquals(visit.service_time, text(log, R.id.tv_date));
		// 李康复 is the doctor newOrder gives every order.
		assertEquals("李康复", text(log, R.id.tv_doctor_name));
		waitUntil("the last log", () -> text(log, R.id.et_patient_name).equals("周上门"));
		assertEquals("女", text(log, R.id.et_patient_sex));
		assertEquals("61", text(log, R.id.et_patient_age));
		assertEquals("高中", text(log, R.id.et_education));
		assertTrue(((RadioButton) log.findViewById(R.id.rb_nutrition_good)).isChecked());

		// two photos of the motor section from the camera (the phone has its SD card), uploaded; a third is refused
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This takes a baseline, because images from setup or other tests may already be stored.
		int images = server.db.images.size();
		takePhoto(log, R.id.iv_motor_performance);
		// Both counts must rise, because the upload's reply changes nothing visible on the screen.
		waitUntil("the first upload", () -> server.db.images.size() == images + 1 && uploaded(log) == 1);
		takePhoto(log, R.id.iv_motor_performance);
		waitUntil("the second upload", () -> server.db.images.size() == images + 2 && uploaded(log) == 2);
		assertEquals(3, ((LinearLayout) log.findViewById(R.id.ll_motor_performance)).getChildCount());
		click(log, R.id.iv_motor_performance);
		assertEquals("最多上传2张图片", dialogText());
		// With two photos held, the third press only shows the limit dialog and starts no camera.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		clickDialog(R.id.btn_confirm);

		type(log, R.id.et_heart_rate, "76");
		type(log, R.id.et_motor_performance, "右下肢肌力4级");
		type(log, R.id.et_work_content, "腰背肌训练与步态训练");
		type(log, R.id.et_attention_for_doctor, "建议复查腰椎MRI");
		click(log, R.id.btn_confirm);
		// Submitting asks for confirmation first. Nothing is saved until the dialog's confirm is
		// pressed.
		assertEquals("确认提交，保存后不可修改", dialogText());
		clickDialog(R.id.btn_confirm);
		waitUntil("the saved log", log::isFinishing);
		assertEquals("编辑日志成功", latestToast());

		assertEquals(4, visit.status);
		Db.Log saved = logOf(visit);
		assertEquals("周上门", saved.fields.get("user_name"));
		assertEquals("2", saved.fields.get("sex"));
		assertEquals("高中", saved.fields.get("education"));
		// The server's field names differ from the screen's: heart rate is "heart", motor
		// performance is "sport_function" and the work log is "technician_work_log".
		assertEquals("76", saved.fields.get("heart"));
		assertEquals("右下肢肌力4级", saved.fields.get("sport_function"));
		assertEquals("腰背肌训练与步态训练", saved.fields.get("technician_work_log"));
		assertEquals("建议复查腰椎MRI", saved.fields.get("technician_matters"));
		// Photo ids are stored in upload order as sport_function_img1 and sport_function_img2.
		assertEquals(String.valueOf(server.db.images.get(images).id), saved.fields.get("sport_function_img1"));
		assertEquals(String.valueOf(server.db.images.get(images + 1).id), saved.fields.get("sport_function_img2"));
		// The camera file was a PNG, but the stored image name ends in .jpg.
		assertTrue(server.db.images.get(images).name.endsWith(".jpg"));
	}

	/**
	 * Tomorrow's order is paid (1), and today's is already being served (2).
	 */
	@Test
	public void aVisitIsNotStartedBeforeItsDayAndMayBeFinishedWithoutTheLog() {
		Db.User patient = newPatient("周明天");
		Db.Order tomorrow = newOrder(patient, 1, 1);
		Db.Order serving = newOrder(patient, 0, 2);
		DoctorOrderActivity orders = (DoctorOrderActivity) technicianTab("13900000001", "1");

		ExpandableListView waiting = orderList(orders, 0);
		waitUntil("待服务", () -> groupOf(waiting, tomorrow) != null);
		DoctorOrderInfoActivity info = openOrder(waiting, tomorrow);
		click(info, R.id.btn_confirm);
		// The refused start leaves the screen open and the status at 1.
		assertEquals("还没到服务时间哦", dialogText());
		assertFalse(info.isFinishing());
		assertEquals(1, tomorrow.status);

		ExpandableListView list = showTab(orders, 1);
		waitUntil("服务中", () -> groupOf(list, serving) != null);
		DoctorOrderInfoActivity info2 = openOrder(list, serving);
		click(info2, R.id.btn_confirm);
		waitUntil("the log question", () -> dialogText().equals("是否去写康复日志"));
		// Cancelling the log question closes the details without opening the log screen. The order
		// still ends at status 3 with no log.
		clickDialog(R.id.btn_cancel);
		assertTrue(info2.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(3, serving.status);
		assertNull(logOf(serving));
	}

	@Test
	public void theFillLogButtonWaitsForTheOrderDetails() {
		logIn("13900000001", "123456", com.telraria.app.android.doctor.ui.HomeActivity.class);
		// Order 99999 is asked for directly. The server replies that it does not exist, so no
		// details ever load.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorOrderInfoActivity.class).putExtra("order_id", 99999).putExtra("order_status", 3);
		DoctorOrderInfoActivity info = launch(DoctorOrderInfoActivity.class, intent);
		waitUntil("the failed request", () -> dialogText().equals("订单不存在"));
		click(info, R.id.tv_header_right_btn);
		// Pressing the log button before the details load neither closes the screen nor starts
		// another.
		assertFalse(info.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aPatientsEarlierLogsShowTheNoteToTheDoctor() {
		Db.User patient = newPatient("周日志");
		Db.Order done = newOrder(patient, 0, 4);
		// technician_matters is the note to the doctor that must show on the log screen.
		newLog(done, "user_name", patient.realName, "sex", "1", "old", "58", "disease_main", "脑卒中", "technician_work_log", "上肢功能训练",
				"technician_matters", "肩关节半脱位，请医生评估");
		DoctorOrderActivity orders = (DoctorOrderActivity) technicianTab("13900000001", "1");
		// Page 3 is the 已完成 tab.
		ExpandableListView list = showTab(orders, 3);
		waitUntil("已完成", () -> groupOf(list, done) != null);
		DoctorOrderInfoActivity info = openOrder(list, done);
		assertEquals("查看日志", text(info, R.id.tv_header_right_btn));
		click(info, R.id.tv_header_right_btn);

		UserLogListActivity logs = next(UserLogListActivity.class);
		ListView rows = ((PullToRefreshListView) logs.findViewById(R.id.list_log)).getRefreshableView();
		// The wait ends once there is a row beyond the header and footer rows.
		waitUntil("the logs", () -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		// The first data row follows the headers.
		int row = rows.getHeaderViewsCount();
		assertEquals(done.service_time, text(rows.getAdapter().getView(row, null, rows), R.id.tv_date));
		rows.performItemClick(null, row, row);

		CheckLogActivity check = next(CheckLogActivity.class);
		waitUntil("the log", () -> text(check, R.id.tv_work_content).equals("上肢功能训练"));
		assertEquals("周日志", text(check, R.id.tv_patient_name));
		assertEquals("脑卒中", text(check, R.id.tv_patient_disease));
		assertEquals("肩关节半脱位，请医生评估", text(check, R.id.tv_attention_for_doctor));
		assertEquals(View.VISIBLE, check.findViewById(R.id.tv_attention_for_doctor).getVisibility());
		// Both the note and its title must be visible, not only filled in.
		assertEquals(View.VISIBLE, check.findViewById(R.id.tv_attention_for_doctor_title).getVisibility());
	}
}
