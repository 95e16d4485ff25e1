/*
 * Robolectric tests for the doctor's side of the app: choosing between plans and home visits,
 * building a plan from videos and sending it to a patient, searching diseases, and reading case
 * records and the follow-up calendar. The tab screens inside `DoctorMainActivity` are reached
 * through its `LocalActivityManager` (`tab`), and list rows are found by their visible text
 * (`row`, `find`, `holds`). Tests add their own patients and plans to the shared `server.db`.
 * `Constants.yiShengChildList` is static state holding the plan being built, so the tests that add
 * videos clear it first. Dates are compared as yyyy-MM-dd strings in the default time zone.
 */
package com.telraria.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telraria.app.android.config.Constants;
import com.telraria.app.android.doctor.ui.DoctorGeRenBingLiActivity;
import com.telraria.app.android.doctor.ui.DoctorScfaActivity;
import com.telraria.app.android.doctor.ui.DoctorSendFangAnActivity;
import com.telraria.app.android.doctor.ui.FanganDetailActivity;
import com.telraria.app.android.doctor.ui.HomeActivity;
import com.telraria.app.android.user.ui.ShouDongXuanquActivity;
import com.telraria.app.android.user.ui.UserHomePageActivity;
import com.telraria.app.android.user.ui.UserLsfaActivity;
import com.telraria.app.android.user.ui.UserLsfaDetailActivity;
import com.telraria.app.android.user.ui.UserMoreActivity;
import com.telraria.app.android.user.ui.UserVideoDetailActivity;
import com.telraria.app.android.views.KCalendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import ihealth.Db;

public class DoctorJobsTest extends AppTest {

	@Test
	public void doctorChoosesPlansOrHomeVisits() {
		// This seeded doctor account may do home visits: its `tv_go_home` leads straight to the
		// technician screens, unlike the account in the next test.
		HomeActivity home = logIn("13800000003", "123456", HomeActivity.class);
		assertFalse(LoginActivity.getUserModel());
		// `tv_send_video` finishes the home screen and opens the doctor's tabbed shell.
		click(home, R.id.tv_send_video);
		assertTrue(home.isFinishing());
		DoctorMainActivity main = next(DoctorMainActivity.class);
		// Tab 4 reuses `UserMoreActivity`. For a doctor, the header is shown and the coupon row is
		// hidden.
		UserMoreActivity more = (UserMoreActivity) tab(main, 4);
		assertEquals(View.VISIBLE, more.findViewById(R.id.layout_header).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.ll_coupon_info).getVisibility());

		UserHomePageActivity page = (UserHomePageActivity) tab(main, 0);
		assertEquals("首页", text(page, R.id.tv_title_Text));
		// On the doctor's home tab, `button_three` is hidden. The header's left button reaches the
		// technician screens, just like `tv_go_home`.
		assertEquals(View.GONE, page.findViewById(R.id.button_three).getVisibility());
		click(page, R.id.tv_header_left);
		next(TechnicianMainActivity.class);

		home = launch(HomeActivity.class);
		click(home, R.id.tv_go_home);
		next(TechnicianMainActivity.class);
	}

	@Test
	public void homeVisitsOfADoctorWithoutApprovalAskForACall() {
		HomeActivity home = logIn("13800000002", "123456", HomeActivity.class);
		click(home, R.id.tv_go_home);
		// Without approval, `tv_go_home` shows a dialog instead, and the home screen stays open.
		assertEquals("上门技师需要审核，请拨打客服电话", dialogText());
		assertFalse(home.isFinishing());
		assertEquals("tel:4000000000", callFromDialog());
		DoctorMainActivity main = launch(DoctorMainActivity.class);
		// Resetting the shadow makes `dialogText` read the dialog opened by this click, not the
		// one before. The two dialogs dial different numbers, as the two `tel:` values show.
		ShadowDialog.reset();
		click(tab(main, 0), R.id.tv_header_left);
		assertEquals("上门技师需要审核，请拨打客服电话", dialogText());
		assertEquals("tel:4001234567", callFromDialog());
	}

	@Test
	public void doctorBuildsAPlanAndSendsItToAPatient() {
		Db.User patient = patient("13700000091", "周测试");
		// The plan under construction lives in a static list, so videos from earlier tests are
		// cleared first.
		Constants.yiShengChildList.clear();
		logIn("13800000003", "123456", HomeActivity.class);
		DoctorMainActivity main = launch(DoctorMainActivity.class);
		ShouDongXuanquActivity pick = videosFor(main, "肩周炎");
		View video = row((ListView) pick.findViewById(R.id.groupList), "爬墙练习");
		video.findViewById(R.id.tvAddFangan).performClick();
		// The second click on the same video is refused with a toast, and the plan keeps a single
		// entry, video 1006.
		video.findViewById(R.id.tvAddFangan).performClick();
		assertEquals("已在生成方案，不能重复添加", latestToast());
		assertEquals(1, Constants.yiShengChildList.size());
		assertEquals("1006", Constants.yiShengChildList.get(0).videoid);
		RadioButton planTab = (RadioButton) ((ViewGroup) main.findViewById(R.id.main_radio)).getChildAt(1);
		// The plan tab's text turns orange once the plan holds a video.
		assertEquals(main.getResources().getColor(R.color.orange), planTab.getCurrentTextColor());

		DoctorScfaActivity plan = (DoctorScfaActivity) tab(main, 1);
		ListView chosen = (ListView) plan.findViewById(R.id.list);
		((TextView) row(chosen, "爬墙练习").findViewById(R.id.et_ri_ci)).setText("3");
		type(plan, R.id.et_jibingmingcheng, "肩周炎");
		// The follow-up day seven days ahead is kept as yyyy-MM-dd, to compare with the stored
		// `rTime`.
		String followUp = pickDay(plan, 7);
		click(plan, R.id.add);
		DoctorSendFangAnActivity send = next(DoctorSendFangAnActivity.class);
		type(send, R.id.et_user_phone, patient.phone);
		click(send, R.id.send);
		waitUntil("the plan sent", send::isFinishing);
		assertEquals("发送成功", latestToast());

		// The sent plan is found by the patient's phone. `rTime` is an epoch-millisecond string,
		// turned back into a day for the comparison.
		Db.DocPlan sent = server.db.docPlans.stream().filter(d -> d.userPhone.equals(patient.phone)).findFirst().get();
		assertEquals("13800000003", sent.docPhone);
		assertEquals("肩周炎", sent.issueName);
		assertEquals(followUp, day(Long.parseLong(sent.rTime)));
		assertEquals(1, sent.videos.size());
		assertEquals("1006", sent.videos.get(0).videoid);
		assertEquals("3", sent.videos.get(0).tpd);
		assertEquals("15", sent.videos.get(0).tp);
		assertEquals(1, patient.newPlans);
		// Both sends hand the plan screen a `RESULT_CANCELED`. The form is cleared after this one,
		// which reached the server, but keeps its text after the next one, which never sent.
		shadowOf(plan).receiveResult(send.getIntent(), Activity.RESULT_CANCELED, null);
		assertTrue(Constants.yiShengChildList.isEmpty());
		assertEquals("", text(plan, R.id.et_jibingmingcheng));

		// the next plan's send screen is left without sending: the form keeps what was typed
		type(plan, R.id.et_jibingmingcheng, "腰痛");
		pickDay(plan, 3);
		click(plan, R.id.add);
		shadowOf(plan).receiveResult(next(DoctorSendFangAnActivity.class).getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("腰痛", text(plan, R.id.et_jibingmingcheng));
	}

	@Test
	public void diseaseSearchOffersEachNameOnceAndOpensThePickedOne() {
		Db.Issue longer = new Db.Issue();
		longer.id = "11103";
		longer.name = "陈旧性膝关节炎";
		// An extra issue, 11103, is inserted at the front so the search has two names containing
		// 膝关节.
		server.db.issues.add(0, longer);
		try {
			logIn("13800000003", "123456", HomeActivity.class);
			AutoCompleteTextView search = null;
			// the disease list opened twice, as each new doctor's home does
			for (int k = 0; k < 2; k++) {
				UserHomePageActivity page = (UserHomePageActivity) tab(launch(DoctorMainActivity.class), 0);
				click(page, R.id.button_two);
				search = (AutoCompleteTextView) page.findViewById(R.id.al_user_search);
				AutoCompleteTextView loaded = search;
				// The lambda needs an effectively final variable, hence the copy `loaded` of
				// `search`.
				waitUntil("the suggestions", () -> loaded.getAdapter() != null);
			}
			// After the list was opened twice, the suggestions still hold each server issue once:
			// their count equals `server.db.issues.size()`.
			assertEquals(server.db.issues.size(), search.getAdapter().getCount());

			search.requestFocus();
			search.setText("膝关节");
			AutoCompleteTextView typed = search;
			waitUntil("the names with 膝关节", () -> typed.getAdapter().getCount() == 2);
			search.performClick();
			// The application's latest `ListPopupWindow` is the autocomplete drop-down. Its rows
			// are laid out only after a wait.
			ListView dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
			waitUntil("the drop-down", () -> dropDown.getChildCount() == 2);
			assertEquals("膝关节炎", ((TextView) dropDown.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
			// Row 1 is the seeded 膝关节炎, issue 11102. Its click starts a screen with the extras
			// `issuse_id` and `issuse_name`, spelled as they stand.
			dropDown.performItemClick(dropDown.getChildAt(1), 1, dropDown.getItemIdAtPosition(1));
			Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("11102", open.getStringExtra("issuse_id"));
			assertEquals("膝关节炎", open.getStringExtra("issuse_name"));
		} finally {
			// The added issue is removed even on failure, because later tests share `server.db`.
			server.db.issues.remove(longer);
		}
	}

	/** A phone's height, so that the stroke's four videos have room. */
	@Test
	@Config(qualifiers = "h800dp")
	public void aVideoTakenOutOfThePlanBeingBuiltLeavesTheOthersTimes() {
		// Three stroke videos are added, and the first is then removed with `kffa_jian`.
		Constants.yiShengChildList.clear();
		logIn("13800000003", "123456", HomeActivity.class);
		DoctorMainActivity main = launch(DoctorMainActivity.class);
		ShouDongXuanquActivity pick = videosFor(main, "脑卒中");
		for (String name : new String[] { "颈部前屈后伸", "颈部旋转", "靠墙收下颌" }) {
			row((ListView) pick.findViewById(R.id.groupList), name).findViewById(R.id.tvAddFangan).performClick();
		}
		DoctorScfaActivity plan = (DoctorScfaActivity) tab(main, 1);
		ListView chosen = (ListView) plan.findViewById(R.id.list);
		row(chosen, "颈部前屈后伸").findViewById(R.id.kffa_jian).performClick();
		waitUntil("the video taken out", () -> find(chosen, "颈部前屈后伸") == null);
		// Switching away and back redraws the plan list. The remaining video must still show its
		// own defaults of 1 per day and 15, not values shifted from the removed row.
		tab(main, 0);
		tab(main, 1);
		View turning = row(chosen, "颈部旋转");
		assertEquals("1", ((TextView) turning.findViewById(R.id.et_ri_ci)).getText().toString());
		assertEquals("15", ((TextView) turning.findViewById(R.id.et_fen_zhong_ci)).getText().toString());
	}

	@Test
	public void aPlanWithoutDiseaseNamePhoneOrVideosIsRefused() {
		Constants.yiShengChildList.clear();
		logIn("13800000003", "123456", HomeActivity.class);
		int plans = server.db.docPlans.size();
		DoctorScfaActivity plan = launch(DoctorScfaActivity.class);
		// A follow-up date without a disease name is refused locally, and no screen is started.
		pickDay(plan, 3);
		click(plan, R.id.add);
		assertEquals("复诊时间和疾病名称必须！", latestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		type(plan, R.id.et_jibingmingcheng, "腰痛");
		click(plan, R.id.add);
		DoctorSendFangAnActivity send = next(DoctorSendFangAnActivity.class);
		// A missing phone is caught on the send screen. With a phone but no videos, the server
		// answers 请选择视频, the screen stays open and no plan is stored.
		click(send, R.id.send);
		assertEquals("手机号码必填", latestToast());
		type(send, R.id.et_user_phone, "13700000002");
		click(send, R.id.send);
		waitUntil("the server's answer", () -> "请选择视频".equals(latestToast()));
		assertFalse(send.isFinishing());
		assertEquals(plans, server.db.docPlans.size());
	}

	@Test
	public void doctorReadsAPatientsCaseRecord() {
		Db.User patient = patient("13700000092", "吴病历");
		// This plan's `ctime` is now, so it is newer than the seed record. `indexOfChild` then
		// compares the on-screen order of the two rows.
		docPlan("13800000002", patient, "腰痛", tomorrow(), "1005");
		logIn("13800000002", "123456", HomeActivity.class);
		DoctorMainActivity main = launch(DoctorMainActivity.class);
		ListView records = (ListView) tab(main, 2).findViewById(R.id.list);
		// the newest record first: the seed's 陈小明 has an older one
		assertTrue(records.indexOfChild(row(records, "吴病历")) < records.indexOfChild(row(records, "陈小明")));
		row(records, "吴病历").performClick();
		DoctorGeRenBingLiActivity personal = next(DoctorGeRenBingLiActivity.class);
		assertEquals("吴病历", text(personal, R.id.tv_title_Text));
		row((ListView) personal.findViewById(R.id.list), "腰痛").performClick();
		FanganDetailActivity detail = next(FanganDetailActivity.class);
		assertEquals("诊断疾病:腰痛", text(detail, R.id.tvName));
		// The follow-up time shows as the date of the start of tomorrow, the `rTime` given to
		// `docPlan`.
		assertEquals("复诊时间:" + day(tomorrow()), text(detail, R.id.tvTime));
		row((ListView) detail.findViewById(R.id.list), "钟摆运动").performClick();
		UserVideoDetailActivity video = next(UserVideoDetailActivity.class);
		// `row` serves as the check here: the video's step text must appear in the detail list.
		row((ListView) video.findViewById(R.id.groupList), "身体前倾，手臂自然下垂");
	}

	/** A phone's height, so that the day's list below the month has room. */
	@Test
	@Config(qualifiers = "h800dp")
	public void doctorsCalendarListsADaysFollowUps() {
		Db.User patient = patient("13700000093", "郑复诊");
		docPlan("13800000002", patient, "膝关节炎", tomorrow(), "1010");
		logIn("13800000002", "123456", HomeActivity.class);
		DoctorMainActivity main = launch(DoctorMainActivity.class);
		Activity calendarTab = tab(main, 3);
		KCalendar calendar = (KCalendar) calendarTab.findViewById(R.id.popupwindow_calendar);
		ListView list = (ListView) calendarTab.findViewById(R.id.list);
		// The calendar's marks map is read by reflection. The test waits until it has tomorrow's
		// yyyy-MM-dd key.
		waitUntil("the marked days", () -> marks(calendar).containsKey(day(tomorrow())));
		// If today is also marked, the screen fills the list with today's follow-ups. That is
		// waited for first, so the list is settled before tomorrow is tapped.
		if (marks(calendar).containsKey(day(System.currentTimeMillis()))) {
			waitUntil("today's follow-ups", () -> list.getAdapter().getCount() > 0);
		}
		tap(calendar, tomorrow());
		// A follow-up row shows the patient's name followed by 复诊.
		row(list, "郑复诊复诊").performClick();
		UserLsfaActivity history = next(UserLsfaActivity.class);
		assertEquals("郑复诊", text(history, R.id.tv_title_Text));
		ListView plans = (ListView) history.findViewById(R.id.list);
		View plan = row(plans, "膝关节炎");
		// `performItemClick` needs the adapter position, not the child index, so the position is
		// looked up from the row view.
		int position = plans.getPositionForView(plan);
		plans.performItemClick(plan, position, plans.getItemIdAtPosition(position));
		UserLsfaDetailActivity detail = next(UserLsfaDetailActivity.class);
		assertEquals("膝关节炎", text(detail, R.id.tv_title_Text));
		assertEquals(day(tomorrow()), text(detail, R.id.tvTime));
		row((ListView) detail.findViewById(R.id.list), "足趾抓毛巾");
	}

	/** A patient of this test's own, put on the server. */
	private static Db.User patient(String phone, String name) {
		Db.User user = new Db.User();
		// The id is 900 plus the current user count: with 12 users, the new id is 912.
		user.user_id = 900 + server.db.users.size();
		user.phone = phone;
		user.password = "123456";
		user.realName = name;
		server.db.users.add(user);
		return user;
	}

	/** A doctor's plan for the patient, put on the server, made now. */
	private static void docPlan(String doctor, Db.User patient, String issue, long rTime, String videoId) {
		Db.DocPlan plan = new Db.DocPlan();
		// The project id is 1000 plus the plan count. The plan carries one video, done 2 times a
		// day for 10.
		plan.projectid = String.valueOf(1000 + server.db.docPlans.size());
		plan.docPhone = doctor;
		plan.userPhone = patient.phone;
		plan.issueName = issue;
		plan.rTime = String.valueOf(rTime);
		plan.ctime = String.valueOf(System.currentTimeMillis());
		Db.PlanVideo video = new Db.PlanVideo();
		video.videoid = videoId;
		video.tp = "10";
		video.tpd = "2";
		plan.videos.add(video);
		server.db.docPlans.add(plan);
	}

	/** The start of tomorrow. */
	private static long tomorrow() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		// A day is added, then the hours, minutes and seconds are reset, and the milliseconds on
		// the next line. At 21:30 on the 31st, this gives 00:00 on the 1st of the next month,
		// local time.
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	private static String day(long time) {
		// The default time zone is used, the same as `tomorrow` and `pickDay`, so their days
		// agree.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** Picks the day so many days from today in the follow-up date's picker, and returns it. */
	private static String pickDay(DoctorScfaActivity plan, int days) {
		click(plan, R.id.et_fuzhenshijian);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		// `Calendar.MONTH` is zero-based, as `updateDate` expects. Idling after the OK click lets
		// the date listener fill the field.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return day(day.getTimeInMillis());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Integer> marks(KCalendar calendar) {
		try {
			Field marks = KCalendar.class.getDeclaredField("marks");
			marks.setAccessible(true);
			return (Map<String, Integer>) marks.get(calendar);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** A finger's tap on the day's cell of the month shown (six weeks from the Sunday before its first day). */
	private static void tap(KCalendar calendar, long time) {
		Calendar first = Calendar.getInstance();
		first.clear();
		// The calendar's month is 1-based, so 1 is subtracted. The date then moves back to the
		// Sunday on or before the 1st: `DAY_OF_WEEK` for Sunday is 1, so a month starting on a
		// Wednesday (4) moves back 3 days.
		first.set(calendar.getCalendarYear(), calendar.getCalendarMonth() - 1, 1);
		first.add(Calendar.DATE, 1 - first.get(Calendar.DAY_OF_WEEK));
		// Rounding absorbs an hour gained or lost across a daylight-saving change. For example,
		// cell 10 is column 3 (10 % 7) of week row 1 (10 / 7).
		int cell = (int) Math.round((time - first.getTimeInMillis()) / 86400000.0);
		// The cell grid starts 28dp below the top. The remaining height is split into six rows and
		// the width into seven columns, and the tap lands at a cell's centre.
		float header = 28 * calendar.getResources().getDisplayMetrics().density;
		float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7;
		float y = header + (cell / 7 + 0.5f) * (calendar.getHeight() - header) / 6;
		// A down and an up event at the same point, 10 ms apart, make the tap. The looper is then
		// idled so the day's list starts loading.
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the home tab's disease list, the video list of this disease. */
	private static ShouDongXuanquActivity videosFor(DoctorMainActivity main, String disease) {
		UserHomePageActivity page = (UserHomePageActivity) tab(main, 0);
		// `button_two` shows the disease list. Clicking a disease opens its video list in
		// `ShouDongXuanquActivity`.
		click(page, R.id.button_two);
		row((ListView) page.findViewById(R.id.list), disease).performClick();
		return next(ShouDongXuanquActivity.class);
	}

	/** The activity of a tab of the doctor's shell, after a click on its button. */
	private static Activity tab(DoctorMainActivity main, int index) {
		((ViewGroup) main.findViewById(R.id.main_radio)).getChildAt(index).performClick();
		// The shell keys each tab activity by its index as a string. The tab's activity may not
		// exist until the click has been processed, hence the wait.
		waitUntil("tab " + index, () -> main.getLocalActivityManager().getActivity(index + "") != null);
		return main.getLocalActivityManager().getActivity(index + "");
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("a dialog", dialog);
		// The latest dialog must still be showing, not just have been created.
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
	}

	/** The number that the dialog's confirm button calls; it is the only screen started. */
	private static String callFromDialog() {
		// Confirming must start exactly one screen, a direct `ACTION_CALL`. The number comes from
		// its data string.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return call.getDataString();
	}

	/** The row of a list that shows the text, once the list holds it. */
	private static View row(ListView list, String text) {
		waitUntil("a row " + text, () -> find(list, text) != null);
		return find(list, text);
	}

	private static View find(ListView list, String text) {
		// Only laid-out children are searched, so rows scrolled out of view are never found. That
		// is why two tests ask for an 800dp-tall screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (holds(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean holds(View view, String text) {
		// Only the view's own visibility is checked, not its ancestors', unlike `shows` in
		// `CommonJobsTest`.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (holds(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}

