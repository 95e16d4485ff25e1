/*
 * Robolectric tests for the profile screens, the avatar picker, the password change, the
 * customer-service calls and a few screens that nothing else starts. Each test drives the UI and
 * then checks both the text on screen and the records in the in-process server's `Db`. The helpers
 * at the bottom build that state: `addUser` adds an account to `server.db`, `openProfile` logs it
 * in and opens the profile the way the More screen does, and `modify`/`saved` finish each edit
 * before the next step. Profile tests read back the same `Db.User` object they added, and its
 * fields show the server's updates.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telraria.app.android.common.ui.UserInfoActivity;
import com.telraria.app.android.dialog.CommonDialog;
import com.telraria.app.android.doctor.ui.DoctorBingLiDiseaseActivity;
import com.telraria.app.android.doctor.ui.DoctorBingLiSummary;
import com.telraria.app.android.doctor.ui.DoctorDiseaseFenQiActivity;
import com.telraria.app.android.doctor.ui.DoctorIndexActivity;
import com.telraria.app.android.entity.BingliDangan;
import com.telraria.app.android.technician.ui.DoctorMoreActivity;
import com.telraria.app.android.user.ui.ChoiceJobActivity;
import com.telraria.app.android.user.ui.ChoiceSexActivity;
import com.telraria.app.android.user.ui.ModifyInfoActivity;
import com.telraria.app.android.user.ui.PhotoActivity;
import com.telraria.app.android.user.ui.SelectorInfoActivity;
import com.telraria.app.android.user.ui.UserAppointmentStep1Activity;
import com.telraria.app.android.user.ui.UserIndexActivity;
import com.telraria.app.android.user.ui.UserJsfActivity;
import com.telraria.app.android.user.ui.UserModifyPwdActivity;
import com.telraria.app.android.user.ui.UserMoreActivity;
import com.telraria.app.android.user.ui.UserSettingActivity;
import com.telraria.app.android.user.ui.ViewPicActivity;
import com.telraria.app.android.util.StringUtil;
import com.telraria.app.android.views.NumberPicker;
import com.telraria.app.android.views.PickerDialog;
import com.telraria.app.android.views.wheel.wheelcity.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import ihealth.Db;

public class CommonJobsTest extends AppTest {

	@Test
	public void patientEditsTheProfileFieldsAndEachReplyReplacesTheStoredLogin() {
		// Role 1 gets the patient layout. Its job and pain rows are titled 职业 and 已诊断疾病, while
		// role 2 below sees 医院 and 科室 in the same rows.
		Db.User me = addUser("13500110001", 1);
		ActivityController<com.telraria.app.android.user.ui.UserInfoActivity> screen = openProfile(me);
		com.telraria.app.android.user.ui.UserInfoActivity info = screen.get();
		assertEquals("职业", text(info, R.id.tv_job_title));
		assertEquals("已诊断疾病", text(info, R.id.tv_pain_title));

		// Each row opens its own editor. Every editor must finish, which `saved` waits for, before
		// the next row is clicked, so the edits reach the server in this order.
		click(info, R.id.rl_nickname);
		modify(next(ModifyInfoActivity.class), "孙二");
		click(info, R.id.rl_city);
		modify(next(ModifyInfoActivity.class), "杭州");
		click(info, R.id.rl_pain);
		ModifyInfoActivity pain = next(ModifyInfoActivity.class);
		assertEquals("已诊断疾病", text(pain, R.id.tv_title));
		modify(pain, "肩周炎");
		click(info, R.id.rl_sex);
		ChoiceSexActivity sex = next(ChoiceSexActivity.class);
		click(sex, R.id.rb_women);
		saved(sex, R.id.tv_yes);
		click(info, R.id.rl_birthday);
		SelectorInfoActivity birthday = next(SelectorInfoActivity.class);
		// The birthday picker's first child holds three wheels: year, month and day. Their indexes
		// are zero-based offsets: year 80 from 1900 gives 1980, month 4 gives May and day 11 gives
		// the 12th, which is the "1980-05-12" asserted below.
		ViewGroup wheels = (ViewGroup) ((ViewGroup) birthday.findViewById(R.id.timePicker1)).getChildAt(0);
		((WheelView) wheels.getChildAt(0)).setCurrentItem(1980 - 1900);
		((WheelView) wheels.getChildAt(1)).setCurrentItem(4);
		((WheelView) wheels.getChildAt(2)).setCurrentItem(11);
		saved(birthday, R.id.tv_confim);
		click(info, R.id.rl_job);
		ChoiceJobActivity job = next(ChoiceJobActivity.class);
		click(job, R.id.rb_teacher);
		saved(job, R.id.tv_confim);

		// The pause/resume cycle runs the screen's resume path again, so the labels are read after
		// it rather than right after the last editor closed.
		screen.pause().resume();
		assertEquals(Arrays.asList("孙二", "女", "1980-05-12", "杭州", "教师", "肩周炎"), Arrays.asList(text(info, R.id.tv_nickname),
				text(info, R.id.tv_sex), text(info, R.id.tv_birthday), text(info, R.id.tv_city), text(info, R.id.tv_job), text(info, R.id.tv_pain)));
		// The server stores sex as the number 2 for the 女 choice, so it is compared as a string
		// built from the field.
		assertEquals(Arrays.asList("孙二", "2", "1980-05-12", "杭州", "教师", "肩周炎"),
				Arrays.asList(me.realName, "" + me.sex, me.birthDay, me.city, me.job, me.issue));
		// The login entity kept on the device also carries the last reply's job. Without this
		// check, only the screen and the server would be tested.
		assertEquals("教师", StringUtil.getLoginEntity(info).user_info.get(0).job);
	}

	@Test
	public void patientChangesTheAvatarWithAPictureFromTheGallery() throws Exception {
		Db.User me = addUser("13500110002", 1);
		com.telraria.app.android.user.ui.UserInfoActivity info = openProfile(me).get();
		click(info, R.id.eiv_icon);
		// Tapping the avatar starts `PhotoActivity`. Its intent is used both to build the real
		// screen and, further down, as the request the profile's result belongs to.
		Intent photoRequest = started(PhotoActivity.class);
		PhotoActivity photo = launch(PhotoActivity.class, photoRequest);
		click(photo, R.id.tv_wxd_photo);
		Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The screen has to read a real image, so a 200×200 PNG is written to the cache directory
		// and returned as a file Uri.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(photo.isFinishing());
		// 6034 is the result code sent back with a picture here. The next test shows 6077 when the
		// picked item has no readable path.
		assertEquals(6034, shadowOf(photo).getResultCode());

		// The image count is taken first, so the upload can be checked as exactly one new entry at
		// index `images`.
		int images = server.db.images.size();
		shadowOf(info).receiveResult(photoRequest, 6034, shadowOf(photo).getResultIntent());
		// The upload happens in the background. The test waits until the stored login's photo is
		// no longer empty, and only then compares it with the server.
		waitUntil("the new photo in the stored login", () -> !StringUtil.getLoginEntity(info).user_info.get(0).photo.isEmpty());
		assertEquals(images + 1, server.db.images.size());
		// The user's photo field holds the new image's id as a string.
		assertEquals(String.valueOf(server.db.images.get(images).id), me.photo);
		assertEquals(me.photo, StringUtil.getLoginEntity(info).user_info.get(0).photo);
		waitUntil("the avatar from the server", () -> ((ImageView) info.findViewById(R.id.eiv_icon)).getDrawable() != null);
	}

	@Test
	public void photoScreenSendsNoMissingFileAndSurvivesMissingPaths() throws Exception {
		// a gallery picture whose path cannot be looked up
		PhotoActivity gallery = photoScreen(false);
		click(gallery, R.id.tv_wxd_photo);
		Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
		// This is a media-store Uri that no file stands behind, so the screen cannot resolve a
		// path for it.
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertTrue(gallery.isFinishing());
		assertEquals(6077, shadowOf(gallery).getResultCode());

		// cropping cancelled
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// With `isCrop` true, a picked picture goes on to the system crop action, as the next
		// assertion shows, instead of ending the screen.
		PhotoActivity crop = photoScreen(true);
		click(crop, R.id.tv_wxd_photo);
		pick = shadowOf(crop).getNextStartedActivityForResult().intent;
		shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent cropping = shadowOf(crop).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", cropping.getAction());
		// A cancelled crop leaves the screen open, so the user can choose again.
		shadowOf(crop).receiveResult(cropping, Activity.RESULT_CANCELED, null);
		assertFalse(crop.isFinishing());

		// the screen is recreated while the gallery is open
		ActivityController<PhotoActivity> again = Robolectric.buildActivity(PhotoActivity.class, photoIntent(false)).setup();
		click(again.get(), R.id.tv_wxd_photo);
		pick = shadowOf(again.get()).getNextStartedActivityForResult().intent;
		// The gallery result arrives at the recreated instance. The assertions below need that
		// instance to still save the picture and return its path.
		again.recreate();
		shadowOf(again.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(6034, shadowOf(again.get()).getResultCode());
		// The "file" extra is a path to a file that exists on disk.
		assertTrue(new File(shadowOf(again.get()).getResultIntent().getStringExtra("file")).exists());

		// no pictures folder can be made
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File folder = new File(pictures, "PaipaiApp");
		// This empties the app's folder under Pictures and removes both directories. A plain file
		// then takes the place of Pictures, so no pictures folder can be made.
		for (File f : folder.isDirectory() ? folder.listFiles() : new File[0]) {
			f.delete();
		}
		folder.delete();
		pictures.delete();
		// `createNewFile` returning true proves the directory is gone and the blocking file is in
		// place.
		assertTrue(pictures.createNewFile());
		try {
			PhotoActivity full = photoScreen(false);
			click(full, R.id.tv_wxd_camera);
			assertEquals("无法保存图片", latestToast());
			assertNull(shadowOf(full).getNextStartedActivityForResult());
		} finally {
			pictures.delete();
		}
	}

	private static PhotoActivity photoScreen(boolean crop) {
		return launch(PhotoActivity.class, photoIntent(crop));
	}

	/**
	 * Both photo launches ask for a 120×120 target. Only `isCrop` differs between them.
	 */
	private static Intent photoIntent(boolean crop) {
		return new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
				.putExtra("targetWidth", 120).putExtra("targetHeight", 120).putExtra("isCrop", crop);
	}

	@Test
	public void doctorModeShowsAndEditsHospitalAndDepartment() {
		// Role 2 gets the doctor layout. Here the job row edits the hospital (editor title 设置医院)
		// and the pain row edits the department, stored as `hospital` and `keshi`.
		Db.User me = addUser("13500110003", 2);
		ActivityController<com.telraria.app.android.user.ui.UserInfoActivity> screen = openProfile(me);
		com.telraria.app.android.user.ui.UserInfoActivity info = screen.get();
		assertEquals("医院", text(info, R.id.tv_job_title));
		assertEquals("科室", text(info, R.id.tv_pain_title));
		click(info, R.id.rl_job);
		ModifyInfoActivity hospital = next(ModifyInfoActivity.class);
		assertEquals("设置医院", text(hospital, R.id.tv_title));
		modify(hospital, "杭州康复医院");
		click(info, R.id.rl_pain);
		modify(next(ModifyInfoActivity.class), "骨科");
		screen.pause().resume();
		assertEquals("杭州康复医院", text(info, R.id.tv_job));
		assertEquals("骨科", text(info, R.id.tv_pain));
		assertEquals("杭州康复医院", me.hospital);
		assertEquals("骨科", me.keshi);
	}

	@Test
	public void role3SeesTheProfileReadOnly() {
		// This is a seeded account that lands on the doctor home. Its profile shows the hospital
		// and department from the seed data.
		logIn("13800000003", "123456", com.telraria.app.android.doctor.ui.HomeActivity.class);
		com.telraria.app.android.user.ui.UserInfoActivity info = launch(com.telraria.app.android.user.ui.UserInfoActivity.class);
		assertEquals("上海第一康复医院", text(info, R.id.tv_job));
		assertEquals("神经康复科", text(info, R.id.tv_pain));
		// Every editable row, plus the avatar, is clicked. The null check below proves that none
		// of the seven clicks started a screen.
		for (int id : new int[] { R.id.eiv_icon, R.id.rl_nickname, R.id.rl_sex, R.id.rl_birthday, R.id.rl_city, R.id.rl_job, R.id.rl_pain }) {
			click(info, id);
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The avatar still loads from the server even though the profile is read-only.
		waitUntil("the avatar from the server", () -> ((ImageView) info.findViewById(R.id.eiv_icon)).getDrawable() != null);
	}

	@Test
	public void patientChangesThePasswordAndLogsInWithTheNewOne() {
		Db.User me = addUser("13500110004", 1);
		UserMainActivity main = logIn(me.phone, "123456", UserMainActivity.class);
		((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(main.getCurrentActivity(), R.id.ll_setting);
		click(next(UserSettingActivity.class), R.id.set_modifypwd);
		UserModifyPwdActivity pwd = next(UserModifyPwdActivity.class);
		click(pwd, R.id.btn_get_verify);
		waitUntil("the verify code", () -> "验证码获取成功，请查收手机短信~".equals(latestToast()));
		// The code comes from `server.db.codes`, keyed by phone number, which is what the text
		// message would carry.
		type(pwd, R.id.et_user_verify, server.db.codes.get(me.phone));
		// As the outcome shows, `et_user_pwd` takes the current password and `et_re_password` the
		// new one: `me.password` becomes "abc789".
		type(pwd, R.id.et_user_pwd, "123456");
		type(pwd, R.id.et_re_password, "abc789");
		click(pwd, R.id.btn_sumit);
		waitUntil("the password reply", () -> "修改成功,请重新登录".equals(latestToast()));
		assertEquals("abc789", me.password);
		// Logging in with the new password is the final proof that the change took effect.
		logIn(me.phone, "abc789", UserMainActivity.class);
	}

	@Test
	public void passwordChangeRefusesAnEmptyOrWrongCodeAShortNewPasswordAndAWrongOldPassword() {
		Db.User me = addUser("13500110005", 1);
		logIn(me.phone, "123456", UserMainActivity.class);
		ActivityController<UserModifyPwdActivity> screen = Robolectric.buildActivity(UserModifyPwdActivity.class).setup();
		UserModifyPwdActivity pwd = screen.get();
		// No code has been typed, so the submit is refused with 验证码不能为空 before anything else is
		// checked.
		type(pwd, R.id.et_user_pwd, "654321");
		type(pwd, R.id.et_re_password, "abc789");
		click(pwd, R.id.btn_sumit);
		assertEquals("验证码不能为空", latestToast());
		type(pwd, R.id.et_user_verify, "1234");
		click(pwd, R.id.btn_sumit);
		// This refusal is asserted without waiting, so it comes before any reply. No code had been
		// requested yet.
		assertEquals("验证码错误", latestToast());
		click(pwd, R.id.btn_get_verify);
		waitUntil("the verify code", () -> "验证码获取成功，请查收手机短信~".equals(latestToast()));
		// `recreate` returns a new instance, so `pwd` is reassigned and later typing reaches the
		// live screen. The code requested before the recreation must still be accepted.
		pwd = screen.recreate().get(); // turned while the code arrives by SMS
		type(pwd, R.id.et_user_verify, server.db.codes.get(me.phone));
		click(pwd, R.id.btn_sumit);
		// The code is now right but the current password is still "654321", so the server answers
		// 原密码错误.
		waitUntil("the password reply", () -> "原密码错误".equals(latestToast()));
		type(pwd, R.id.et_user_pwd, "123456");
		// "abc" is three characters, below the six-character minimum. Like the empty fields after
		// it, it is refused at once with the same toast.
		type(pwd, R.id.et_re_password, "abc");
		click(pwd, R.id.btn_sumit);
		assertEquals("密码长度至少6位", latestToast());
		type(pwd, R.id.et_user_pwd, "");
		type(pwd, R.id.et_re_password, "");
		click(pwd, R.id.btn_sumit);
		assertEquals("密码长度至少6位", latestToast());
		// None of the refused attempts changed the stored password.
		assertEquals("123456", me.password);
	}

	@Test
	public void theVerifyCodeButtonComesBackWhenTheRequestFails() {
		Db.User me = addUser("13500110006", 1);
		logIn(me.phone, "123456", UserMainActivity.class);
		UserModifyPwdActivity pwd = launch(UserModifyPwdActivity.class);
		withServerStopped(() -> {
			click(pwd, R.id.btn_get_verify);
			waitUntil("the failed request", () -> "请求失败".equals(latestToast()));
			// After the failed request the verify-code button is enabled again, so the user can
			// retry.
			assertTrue(pwd.findViewById(R.id.btn_get_verify).isEnabled());
		});
	}

	@Test
	public void customerServiceDialsTheNumberTheCodeGives() {
		// The patient and the technician More screens both show the same customer-service dialog.
		// Its positive button opens the dialer (`ACTION_DIAL`) rather than placing a call.
		for (Activity more : new Activity[] { launch(UserMoreActivity.class), launch(DoctorMoreActivity.class) }) {
			click(more, R.id.ll_yuyue);
			AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("客服电话:4000000000", shadowOf(call).getMessage().toString());
			call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertCall(Intent.ACTION_DIAL);
		}

		UserAppointmentStep1Activity step1 = launch(UserAppointmentStep1Activity.class);
		click(step1, R.id.rl_check_department);
		// The department picker only appears once the departments have loaded, so the test waits
		// for a `PickerDialog`.
		waitUntil("the departments", () -> ShadowDialog.getLatestDialog() instanceof PickerDialog);
		Dialog departments = ShadowDialog.getLatestDialog();
		((NumberPicker) departments.findViewById(R.id.numberPicker1)).setValue(2);
		departments.findViewById(R.id.btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("其他", text(step1, R.id.tv_check_department));
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(call instanceof CommonDialog);
		assertTrue(((TextView) call.findViewById(R.id.tv_content)).getText().toString().endsWith("客服电话 4000000000"));
		call.findViewById(R.id.btn_confirm).performClick();
		assertCall(Intent.ACTION_CALL);
	}

	@Test
	public void aboutUsOpensTheAboutPage() {
		click(launch(UserMoreActivity.class), R.id.ll_about_us);
		WebActivity web = next(WebActivity.class);
		assertEquals("关于我们", text(web, R.id.tv_title_Text));
		assertEquals("http://www.app.example/about.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void feedbackGoesToTheFeedbackAgent() {
		UserMoreActivity more = launch(UserMoreActivity.class);
		click(more, R.id.ll_yijianfankui);
		assertEquals("意见反馈", latestToast());
		assertFalse(more.isFinishing());
	}

	@Test
	public void screensThatNothingStartsOpenWithTheExtrasTheyRead() {
		assertShows(launch(DoctorIndexActivity.class), "首页");
		assertShows(launch(UserIndexActivity.class), "完善个人信息");
		assertShows(launch(UserJsfActivity.class), "健身房");

		DoctorDiseaseFenQiActivity fenqi = launch(DoctorDiseaseFenQiActivity.class);
		assertShows(fenqi, "颈椎病");
		ExpandableListView phases = (ExpandableListView) fenqi.findViewById(R.id.groupList);
		// The first group is expanded and the looper idled, so the phase rows are laid out before
		// their text is searched.
		phases.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(fenqi, "急性期");
		assertShows(fenqi, "颈部制动，必要时佩戴颈托");

		// There are two groups holding one record each. The disease list shows one row per group,
		// so it has 2 children.
		ArrayList<ArrayList<BingliDangan.Dangan>> bingli = new ArrayList<>();
		bingli.add(new ArrayList<>(Arrays.asList(dangan())));
		bingli.add(new ArrayList<>(Arrays.asList(dangan())));
		DoctorBingLiDiseaseActivity disease = launch(DoctorBingLiDiseaseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DoctorBingLiDiseaseActivity.class).putExtra("bingli", bingli));
		assertEquals(2, ((ListView) disease.findViewById(R.id.list)).getChildCount());
		assertShows(disease, "病历");

		DoctorBingLiSummary summary = launch(DoctorBingLiSummary.class,
				new Intent(RuntimeEnvironment.getApplication(), DoctorBingLiSummary.class).putExtra("dangans", bingli.get(0)));
		assertShows(summary, "病历");
		assertShows(summary, "陈小明");

		// The unqualified `UserInfoActivity` is the imported `common.ui` one, while the profile
		// tests above use the `user.ui` class by its full name. A patient's login shows a name
		// line and a doctor's a hospital line.
		logIn("13700000001", "123456", UserMainActivity.class);
		assertShows(launch(UserInfoActivity.class), "姓名：陈小明");
		logIn("13800000002", "123456", com.telraria.app.android.doctor.ui.HomeActivity.class);
		assertShows(launch(UserInfoActivity.class), "医院：北京康复医院");

		ViewPicActivity pic = launch(ViewPicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ViewPicActivity.class).putExtra("video_id", "1"));
		assertShows(pic, "图片预览");
		waitUntil("the picture from the server", () -> ((ImageView) pic.findViewById(R.id.img)).getDrawable() != null);
	}

	/**
	 * Every added user starts with the password "123456" and the same real name, which
	 * `openProfile` checks.
	 */
	private static Db.User addUser(String phone, int role) {
		Db.User u = new Db.User();
		u.phone = phone;
		u.password = "123456";
		u.role = role;
		u.realName = "孙一";
		// The id scan and the insert run under one lock on `server.db`. For example, ids 1, 2 and
		// 5 give the new user id 6; with no users, the id stays at what `new Db.User()` set.
		synchronized (server.db) {
			for (Db.User x : server.db.users) {
				u.user_id = Math.max(u.user_id, x.user_id + 1);
			}
			server.db.users.add(u);
		}
		return u;
	}

	/** Logs in and opens my profile from the More screen. */
	private static ActivityController<com.telraria.app.android.user.ui.UserInfoActivity> openProfile(Db.User me) {
		// Role 1 lands on `UserMainActivity` after login, and every other role on the doctor
		// `HomeActivity`.
		Class<? extends Activity> home = me.role == 1 ? UserMainActivity.class : com.telraria.app.android.doctor.ui.HomeActivity.class;
		logIn(me.phone, me.password, home);
		click(launch(UserMoreActivity.class), R.id.ll_person_info);
		// The profile is built from the intent the More screen actually started, so it receives
		// exactly the extras the app sends.
		ActivityController<com.telraria.app.android.user.ui.UserInfoActivity> screen = Robolectric.buildActivity(
				com.telraria.app.android.user.ui.UserInfoActivity.class, started(com.telraria.app.android.user.ui.UserInfoActivity.class)).setup();
		// `tv_name` shows the phone number, and the nickname starts as the real name `addUser`
		// set.
		assertEquals(me.phone, text(screen.get(), R.id.tv_name));
		assertEquals("孙一", text(screen.get(), R.id.tv_nickname));
		return screen;
	}

	private static void modify(ModifyInfoActivity screen, String value) {
		// `et_date` is the one text field of `ModifyInfoActivity`, whatever field is being edited.
		type(screen, R.id.et_date, value);
		saved(screen, R.id.tv_save);
	}

	private static void saved(Activity screen, int button) {
		click(screen, button);
		// The editing screen finishes only once its save has gone through. The wait message names
		// the screen's class, so a timeout shows which editor hung.
		waitUntil("the saved " + screen.getClass().getSimpleName(), screen::isFinishing);
	}

	private static Intent started(Class<?> expected) {
		// This takes the next intent started from the application and checks that it targets
		// `expected`. It also removes the intent from the queue, so the following check sees the
		// next one.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void assertCall(String action) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		// Both the dial and the call paths must carry the same `tel:` number.
		assertEquals("tel:4000000000", intent.getDataString());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void assertShows(Activity screen, String text) {
		assertTrue(screen.getClass().getSimpleName() + " shows " + text, shows(screen.getWindow().getDecorView(), text));
	}

	/**
	 * This is a depth-first search for a `TextView` whose whole text equals `text`. `isShown` also
	 * rejects views hidden through any ancestor, not just the view itself.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static BingliDangan.Dangan dangan() {
		BingliDangan.Dangan d = new BingliDangan.Dangan();
		d.issueName = "颈椎病";
		d.userName = "陈小明";
		d.ctime = "2024-05-01";
		// The `videos` list is set to an empty list, not left unset, so the case-record screens
		// get a list to read.
		d.videos = new ArrayList<>();
		return d;
	}
}
