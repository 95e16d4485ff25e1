/*
 * Drives the account screens end to end against the test server: log-in for each role,
 * registration of patients and doctors, password reset, and log-out. Each test launches a screen,
 * types into fields and clicks. It then either reads the latest toast at once, for checks made
 * before any request, or uses waitUntil, because a server reply lands on the main looper later.
 * What the server stored is checked by reading server.db directly. The local helpers lock
 * server.db while they read or add users.
 */
package com.telraria.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telraria.app.android.common.ui.FindPwdActivity;
import com.telraria.app.android.doctor.ui.ContinueDoctorInfomationActivity;
import com.telraria.app.android.technician.ui.DoctorMoreActivity;
import com.telraria.app.android.user.ui.ContinueUserInfomationActivity;
import com.telraria.app.android.user.ui.UserMoreActivity;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.views.wheel.wheelcity.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ihealth.Db;

public class AccountJobsTest extends AppTest {

	@Test
	public void doctorLogsInToTheDoctorHomeWhichRefusesHomeVisitsToRole2() {
		// Opening the doctor home and a false getUserModel are the doctor-side results; the
		// patient tests below see true.
		com.telraria.app.android.doctor.ui.HomeActivity home = logIn("13800000002", "123456", com.telraria.app.android.doctor.ui.HomeActivity.class);
		assertFalse(LoginActivity.getUserModel());
		assertEquals(2, StringUtil.getLoginEntity(home).user_info.get(0).role);
		click(home, R.id.tv_go_home);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("上门技师需要审核，请拨打客服电话", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		// No started activity shows the home-visit button only opened the dialog.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		LoginActivity login = launch(LoginActivity.class);
		// An empty field is rejected before any request is made, so each toast is present right
		// after the click.
		click(login, R.id.btn_login);
		assertEquals("请输入手机号码", latestToast());
		type(login, R.id.et_user_phone, "13700000001");
		click(login, R.id.btn_login);
		assertEquals("请输入密码", latestToast());
		type(login, R.id.et_user_pwd, "654321");
		click(login, R.id.btn_login);
		// Only the wrong password reaches the server, so this toast has to be waited for.
		waitUntil("the login reply", () -> "用户名或密码错误".equals(latestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(StringUtil.getLoginEntity(login));
		assertFalse(login.isFinishing());
	}

	@Test
	public void patientRegistersCompletesTheProfileAndLogsIn() {
		String phone = "13600000601";
		RegisterActivity register = openRegister();
		askVerifyCode(register, phone);
		// The code the server issued for this phone is read straight from its codes map.
		type(register, R.id.et_user_verify, server.db.codes.get(phone));
		type(register, R.id.et_user_pwd, "abc123");
		click(register, R.id.btn_next);
		ContinueUserInfomationActivity info = next(ContinueUserInfomationActivity.class);
		// A patient account already exists after the first step, as role 1, while the doctor test
		// below finds no account until the profile is submitted.
		assertEquals(1, user(phone).role);

		type(info, R.id.etName, "周小红");
		((RadioGroup) info.findViewById(R.id.rg_sex)).getChildAt(1).performClick();
		click(info, R.id.et_birthday);
		AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog view's first child is WheelMain's row of year, month and day wheels; indices
		// 90, 4 and 11 mean 1990, May and the 12th, by WheelMain's offsets.
		ViewGroup wheels = (ViewGroup) ((ViewGroup) shadowOf(wheel).getView()).getChildAt(0);
		((WheelView) wheels.getChildAt(0)).setCurrentItem(1990 - 1900);
		((WheelView) wheels.getChildAt(1)).setCurrentItem(4);
		((WheelView) wheels.getChildAt(2)).setCurrentItem(11);
		wheel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs anything the click posted before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-05-12", ((TextView) info.findViewById(R.id.et_birthday)).getText().toString());
		type(info, R.id.etCity, "杭州");
		click(info, R.id.et_zhiye);
		// The job choices are text rows in a dialog; clickText finds the row by its exact text
		// anywhere under the window.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "教师");
		assertEquals("教师", ((TextView) info.findViewById(R.id.et_zhiye)).getText().toString());
		type(info, R.id.et_yi_zhenduan, "腰椎间盘突出");
		click(info, R.id.btnFinish);
		// Finishing the profile returns to the log-in screen instead of logging in.
		next(LoginActivity.class);

		Db.User u = user(phone);
		assertEquals("周小红", u.realName);
		// The second radio button in rg_sex is stored as 2.
		assertEquals(2, u.sex);
		assertEquals("1990-05-12", u.birthDay);
		assertEquals("杭州", u.city);
		assertEquals("教师", u.job);
		assertEquals("腰椎间盘突出", u.issue);
		logIn(phone, "abc123", UserMainActivity.class);
		assertTrue(LoginActivity.getUserModel());
	}

	@Test
	public void doctorRegistersAndLogsIn() {
		String phone = "13600000602";
		RegisterActivity register = openRegister();
		askVerifyCode(register, phone);
		type(register, R.id.et_user_verify, server.db.codes.get(phone));
		type(register, R.id.et_user_pwd, "doc123");
		click(register, R.id.rb_doctor);
		click(register, R.id.btn_next);
		ContinueDoctorInfomationActivity info = next(ContinueDoctorInfomationActivity.class);
		// Unlike a patient, the doctor has no account until the profile is submitted.
		assertNull(user(phone));

		type(info, R.id.etName, "钱医生");
		click(info, R.id.et_birthday);
		// Accepting the wheels untouched keeps the date the dialog opened with; this test does not
		// check the birthday.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(info, R.id.etCity, "苏州");
		click(info, R.id.et_keshi);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "疼痛科");
		type(info, R.id.et_yiyuan, "苏州市立医院");
		click(info, R.id.btnFinish);
		next(LoginActivity.class);
		assertEquals("注册成功!,请重新登录", latestToast());

		Db.User u = user(phone);
		assertEquals(2, u.role);
		assertEquals("钱医生", u.realName);
		assertEquals("疼痛科", u.keshi);
		assertEquals("苏州市立医院", u.hospital);
		logIn(phone, "doc123", com.telraria.app.android.doctor.ui.HomeActivity.class);
		assertFalse(LoginActivity.getUserModel());
	}

	@Test
	public void registrationRefusesMissingFieldsAWrongCodeAndATakenPhone() {
		RegisterActivity register = openRegister();
		// Fields are filled one at a time, because each submit reports only the first failing
		// check.
		click(register, R.id.btn_get_verify);
		assertEquals("请输入手机号码~", latestToast());
		type(register, R.id.et_user_tel, "13600000604");
		click(register, R.id.btn_next);
		assertEquals("验证码不能为空", latestToast());
		type(register, R.id.et_user_verify, "000000");
		// Five characters, one short of the six-character minimum.
		type(register, R.id.et_user_pwd, "12345");
		click(register, R.id.btn_next);
		assertEquals("密码长度至少6位", latestToast());
		type(register, R.id.et_user_pwd, "123456");
		askVerifyCode(register, "13600000604");
		// The x prefix guarantees a code that differs from the one issued.
		type(register, R.id.et_user_verify, "x" + server.db.codes.get("13600000604"));
		click(register, R.id.btn_next);
		waitUntil("the wrong-code reply", () -> "验证码错误".equals(latestToast()));
		// The phone is switched to an account that already exists, and the server's reply changes
		// to the taken-phone message.
		type(register, R.id.et_user_tel, "13700000001");
		click(register, R.id.btn_next);
		waitUntil("the taken-phone reply", () -> "该手机号已注册".equals(latestToast()));
		// None of the attempts created an account or opened another screen.
		assertNull(user("13600000604"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The profile screens are launched directly to check their own order of checks: birthday
		// and city first, then department, name and hospital.
		ContinueUserInfomationActivity patient = launch(ContinueUserInfomationActivity.class);
		click(patient, R.id.btnFinish);
		assertEquals("请填写生日和所在城市", latestToast());
		ContinueDoctorInfomationActivity doctor = launch(ContinueDoctorInfomationActivity.class);
		((TextView) doctor.findViewById(R.id.et_birthday)).setText("1980-01-01");
		type(doctor, R.id.etCity, "苏州");
		click(doctor, R.id.btnFinish);
		assertEquals("请填写科室", latestToast());
		((TextView) doctor.findViewById(R.id.et_keshi)).setText("骨科");
		click(doctor, R.id.btnFinish);
		assertEquals("请填写姓名", latestToast());
		type(doctor, R.id.etName, "钱医生");
		click(doctor, R.id.btnFinish);
		assertEquals("请填写医院", latestToast());
	}

	@Test
	public void forgottenPasswordIsResetWithTheVerifyCodeThenLogsIn() {
		String phone = "13600000603";
		addPatient(phone, "111111");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tv_find_pwd);
		FindPwdActivity find = next(FindPwdActivity.class);
		type(find, R.id.et_user_tel, phone);
		click(find, R.id.btn_get_verify);
		// The verify-code request goes through the server, so its success toast has to be waited
		// for.
		waitUntil("the verify code", () -> "验证码获取成功，请查收手机短信~".equals(latestToast()));
		type(find, R.id.et_tel_verify, server.db.codes.get(phone));
		type(find, R.id.et_user_pwd, "222222");
		type(find, R.id.et_re_password, "222222");
		click(find, R.id.btn_sumit);
		// The reset screen finishing marks success; the toast is read after that.
		waitUntil("the reset reply", () -> find.isFinishing());
		assertEquals("修改成功,请重新登录", latestToast());
		assertEquals("222222", user(phone).password);
		logIn(phone, "222222", UserMainActivity.class);
		// No log line may contain the new password.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("222222"));
		}
	}

	@Test
	public void passwordResetRefusesBadInputAndAWrongCode() {
		String phone = "13600000605";
		addPatient(phone, "111111");
		FindPwdActivity find = launch(FindPwdActivity.class);
		click(find, R.id.btn_sumit);
		assertEquals("请输入手机号码~", latestToast());
		type(find, R.id.et_user_tel, phone);
		type(find, R.id.et_user_pwd, "22222");
		click(find, R.id.btn_sumit);
		assertEquals("密码长度至少6位", latestToast());
		type(find, R.id.et_user_pwd, "222222");
		type(find, R.id.et_re_password, "333333");
		click(find, R.id.btn_sumit);
		assertEquals("两次输入密码不一致", latestToast());
		type(find, R.id.et_re_password, "222222");
		click(find, R.id.btn_sumit);
		assertEquals("验证码不能为空", latestToast());
		type(find, R.id.et_tel_verify, "wrong");
		click(find, R.id.btn_sumit);
		waitUntil("the wrong-code reply", () -> "验证码错误".equals(latestToast()));
		// Clearing both fields after the wrong code shows that the length check runs again on
		// every submit; the stored password is still the old one.
		type(find, R.id.et_user_pwd, "");
		type(find, R.id.et_re_password, "");
		click(find, R.id.btn_sumit);
		assertEquals("密码长度至少6位", latestToast());
		assertFalse(find.isFinishing());
		assertEquals("111111", user(phone).password);

		// a code request that fails gives the button back
		withServerStopped(() -> {
			click(find, R.id.btn_get_verify);
			waitUntil("the failed request", () -> "请求失败".equals(latestToast()));
			assertTrue(find.findViewById(R.id.btn_get_verify).isEnabled());
		});
	}

	@Test
	public void patientLogsOutFromMore() {
		UserMainActivity home = logIn("13700000002", "123456", UserMainActivity.class);
		((RadioGroup) home.findViewById(R.id.main_radio)).getChildAt(4).performClick();
		// Idling lets the tab switch finish before the current activity inside the tab host is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Activity more = home.getCurrentActivity();
		assertTrue(more instanceof UserMoreActivity);
		assertNotNull(StringUtil.getLoginEntity(more));
		click(more, R.id.ll_tuichu_denglu);
		next(LoginActivity.class);
		assertEquals("已退出", latestToast());
		// Logging out clears the stored login entity and finishes the More screen.
		assertNull(StringUtil.getLoginEntity(more));
		assertTrue(more.isFinishing());
	}

	@Test
	public void doctorLogsOutFromTheTechnicianMore() {
		com.telraria.app.android.doctor.ui.HomeActivity choose = logIn("13800000003", "123456", com.telraria.app.android.doctor.ui.HomeActivity.class);
		// This account goes on from the doctor home to the technician main screen, where More is
		// the third tab.
		click(choose, R.id.tv_go_home);
		TechnicianMainActivity home = next(TechnicianMainActivity.class);
		((RadioGroup) home.findViewById(R.id.main_radio)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Activity more = home.getCurrentActivity();
		assertTrue(more instanceof DoctorMoreActivity);
		assertNotNull(StringUtil.getLoginEntity(more));
		click(more, R.id.ll_tuichu_denglu);
		next(LoginActivity.class);
		assertNull(StringUtil.getLoginEntity(more));
		assertTrue(more.isFinishing());
	}

	/**
	 * Searches depth-first from view for the first TextView whose text equals text exactly, clicks
	 * it, idles the main looper and returns true. It returns false when nothing matches; the
	 * callers here ignore the result.
	 */
	private static boolean clickText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static RegisterActivity openRegister() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tv_register);
		return next(RegisterActivity.class);
	}

	private static void askVerifyCode(RegisterActivity register, String phone) {
		type(register, R.id.et_user_tel, phone);
		click(register, R.id.btn_get_verify);
		waitUntil("the verify code", () -> "验证码获取成功，请查收手机短信~".equals(latestToast()));
	}

	/**
	 * Scans users by phone under the db lock; returns null when no user has that phone.
	 */
	private static Db.User user(String phone) {
		synchronized (server.db) {
			for (Db.User u : server.db.users) {
				if (u.phone.equals(phone)) {
					return u;
				}
			}
			return null;
		}
	}

	private static void addPatient(String phone, String password) {
		synchronized (server.db) {
			Db.User u = new Db.User();
			// Ids start at 9000 plus the list size, so 12 existing users give 9012; each add grows
			// the size, so the next id differs.
			u.user_id = 9000 + server.db.users.size();
			u.phone = phone;
			u.password = password;
			server.db.users.add(u);
		}
	}
}
